/*
 * Implementers return, through one method, the control key characters they handle.
 */
package garrovo.node;

public interface KeyInterceptor {
    public char[] getSpecialControlKeys();
}
