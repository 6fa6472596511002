/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package fax.app;

/**
 * A picked or stored file the app cannot use; the message is shown to the user.
 */
public class InvalidFileException extends Exception {
    public InvalidFileException(String message) {
        super(message);
    }
}
