package garrovo.debugger;

/**
 * A watch expression of the debugger and its value at the last stop. Two expressions are equal
 * when their text is, so the same text is watched only once.
 */
public class Expression {
	public String expression;
	public Object value;

	public Expression(String expression) {
		this.expression = expression;
	}

	public boolean equals(Object o) {
		return o instanceof Expression && expression.equals(((Expression) o).expression);
	}

	public int hashCode() {
		return expression.hashCode();
	}

	public String toString() {
		return expression;
	}
}
