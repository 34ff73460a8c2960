/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package garrovo;

public class PasswordIncorrectException extends Exception {

    public PasswordIncorrectException() {
        super();
    }

}
