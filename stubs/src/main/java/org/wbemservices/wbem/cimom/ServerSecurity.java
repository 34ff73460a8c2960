/*
 * Stand-in for the WBEM server API (org.wbemservices.wbem.cimom.ServerSecurity): a type only, as the
 * project uses it.
 */
package org.wbemservices.wbem.cimom;

public class ServerSecurity {
}
