/*
 * Stand-in for the CIM client API (javax.wbem.client.UserPrincipal): the user name sent with a CIM connection.
 */
package javax.wbem.client;

public class UserPrincipal {

    private final String value;

    public UserPrincipal(String value) {
        this.value = value;
    }

    public String getUserName() {
        return value;
    }
}
