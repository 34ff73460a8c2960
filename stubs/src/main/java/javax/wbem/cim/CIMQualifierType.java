/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMQualifierType): a type only, as the project uses it.
 */
package javax.wbem.cim;

public class CIMQualifierType {
}
