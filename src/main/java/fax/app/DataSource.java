/*
 * Saves and loads the cover page list as UTF-8 JSON through Gson, at coverpages/records.json under
 * the app's files directory. saveRecords takes the caller's context and throws write errors back
 * to the caller. loadRecords uses FlowManager's context and turns any read or parse failure into
 * null.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.RecordList;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The cover page list last fetched from the service, kept beside the cover page files, for when
 * no loaded data is at hand.
 */
public class DataSource {
    static File recordsFile(Context context) {
        return new File(new File(context.getFilesDir(), "coverpages"), "records.json");
    }

    public static void saveRecords(Context context, RecordList records) throws IOException {
        File file = recordsFile(context);
        // Creates the coverpages directory on the first save. The result is ignored because a
        // failure surfaces as an IOException when the file is opened.
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(records, out);
        }
    }

    /** Null when no list was kept or it cannot be read. */
    public static RecordList loadRecords() {
        File file = recordsFile(FlowManager.getContext());
        if (!file.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, RecordList.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
