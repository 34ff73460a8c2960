/*
 * Stand-in for the CIM client API (javax.wbem.client.CIMListener): a type only, as the project uses it.
 */
package javax.wbem.client;

public interface CIMListener {
}
