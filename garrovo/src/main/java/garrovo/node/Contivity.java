/*
 * Nncli node type with no added fields or methods of its own.
 */
package garrovo.node;

public class Contivity extends Nncli {}
