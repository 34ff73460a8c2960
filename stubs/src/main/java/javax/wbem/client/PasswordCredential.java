/*
 * Stand-in for the CIM client API (javax.wbem.client.PasswordCredential): the password sent with a CIM connection.
 */
package javax.wbem.client;

public class PasswordCredential {

    private final String value;

    public PasswordCredential(String value) {
        this.value = value;
    }

    public String getUserPassword() {
        return value;
    }
}
