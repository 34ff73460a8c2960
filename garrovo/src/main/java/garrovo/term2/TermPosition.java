/*
 * Holds a mutable row and column pair; before and after test row and column independently, so both
 * must satisfy the comparison.
 */
package garrovo.term2;

public class TermPosition {
	public int row, col;

	public TermPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	public boolean before(TermPosition tp) {
		return ((row <= tp.row) && (col <= tp.col));
	}
	
	public boolean after(TermPosition tp) {
		return ((row >= tp.row) && (col >= tp.col));
	}
}
