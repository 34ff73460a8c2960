/*
 * Om1000 takes all of its behavior from Nncli and adds nothing.
 */
package garrovo.node;

public class Om1000 extends Nncli {
}
