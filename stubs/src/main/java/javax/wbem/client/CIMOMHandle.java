/*
 * Stand-in for the CIM client API (javax.wbem.client.CIMOMHandle): the CIMOM interface; nothing in
 * the project calls through it, so it declares no methods.
 */
package javax.wbem.client;

public interface CIMOMHandle {
}
