/*
 * Picks a paper format: a default name from the device locale, and a PaperSize for a name, with a4
 * as the fallback.
 */
package app.fax;

import android.content.Context;

import app.print.FixedPaperSize;
import app.print.PaperSize;

import java.util.Locale;

public class PaperSizes {
    public static String defaultPaperName(Context context){
        String paperName = "a4";
        Locale locale = context.getResources().getConfiguration().locale;
        // Only exact matches count: en_US and en_CA give letter, while fr_CA or en_GB keep a4.
        if(locale.equals( Locale.US ) || locale.equals( Locale.CANADA )) {
            paperName = "letter";
        }

        return paperName;
    }
    /**
     * Values are each sheet's width and height in millimetres, letter and legal rounded to whole
     * millimetres.
     */
    public static final PaperSize a4Size = new FixedPaperSize(210, 297);
    public static final PaperSize letterSize = new FixedPaperSize(216, 279);
    public static final PaperSize legalSize = new FixedPaperSize(216, 356);

    public static PaperSize paperSizeFor(String paperName){
        // Null, empty and unknown names all give a4; matching ignores case, so "LEGAL" gives
        // legalSize and "b5" gives a4Size.
        PaperSize returnValue = a4Size;
        if(paperName != null) {
            if (!paperName.isEmpty()){
                if(paperName.equalsIgnoreCase("a4")) {
                    // a4 is already the default
                }
                else if(paperName.equalsIgnoreCase("letter")) {
                    returnValue = letterSize;
                }
                else if(paperName.equalsIgnoreCase("legal")) {
                    returnValue = legalSize;
                }
            }
        }
        return returnValue;
    }
}
