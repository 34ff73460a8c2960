package garrovo.node;

public class PromptAnswer
{
	/**
	 * The text of the prompt to be recognized. Ends should be escaped already.
	 */
	String prompt;
	
	/**
	 * The text to be sent. A caret sequence like ^C is converted to the
	 * control character it represents.
	 */
	String answer;

	/**
	 * Whether to terminate the answer with a newline. Cleared when the answer
	 * contains a caret sequence.
	 */
	boolean useNewline = true;
	
	/**
	 * Each caret is replaced with the character code of the following character minus 64; for
	 * example ^C gives 'C' (67) - 64 = 3. Everything after that character is dropped, and
	 * useNewline is cleared.
	 */
	public PromptAnswer(String prompt, String answer)
	{
		this.prompt = prompt;
		
		// fix up any ^C escape sequences in the answer string
		int caretIndex = answer.indexOf('^');
		// A caret in the last position is left unchanged.
		while (caretIndex != -1 && caretIndex < answer.length() - 1)
		{
			// convert the prompt format to the ASCII character it represents
			answer = answer.substring(0, caretIndex) + (char)(answer.charAt(caretIndex + 1) - 64);
			
			// cancels the default newline
			useNewline = false;
		}
		
		this.answer = answer;
	}

	public String toString()
	{
		return "PromptAnswer \"" + prompt + "\" with \"" + answer + "\"";
	}
	
	
}
