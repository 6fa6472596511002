/*
 * Implementations answer canTranslate and translate. hasReason and getReason are default methods
 * that forward to them, so an implementation need supply only the first two.
 */
package reason;

/**
 * Turns the server's failure reason codes of a recipient into text for the user.
 */
public interface ReasonTranslator {
    boolean canTranslate(String code);

    String translate(String code);

    default boolean hasReason(String code) {
        return canTranslate(code);
    }

    default String getReason(String code) {
        return translate(code);
    }
}
