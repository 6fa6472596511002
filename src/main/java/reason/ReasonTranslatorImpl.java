/*
 * Looks codes up in a fixed map filled once in a static block. Matching is exact and
 * case-sensitive, so "busy" is not a known code.
 */
package reason;

import java.util.HashMap;
import java.util.Map;

/**
 * The reasons the fax service gives for a recipient that was not sent.
 */
public class ReasonTranslatorImpl implements ReasonTranslator {
    /**
     * Shared by every instance and filled only in the static block below.
     */
    static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("BUSY", "The line was busy.");
        TEXTS.put("NO_ANSWER", "The fax machine did not answer.");
        TEXTS.put("FAILED", "The transmission failed.");
        TEXTS.put("CANCELLED", "The fax was cancelled.");
    }

    @Override
    public boolean canTranslate(String code) {
        // A null code is checked first, so it is never looked up.
        return code != null && TEXTS.containsKey(code);
    }

    /** The code itself when it is not known. */
    @Override
    public String translate(String code) {
        // An unknown code such as "X" comes back unchanged, and a null code returns null.
        String text = code == null ? null : TEXTS.get(code);
        return text != null ? text : code;
    }
}
