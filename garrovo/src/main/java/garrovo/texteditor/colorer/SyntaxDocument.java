/*
 * Adds nothing, so it behaves as DefaultStyledDocument.
 */
package garrovo.texteditor.colorer;

import javax.swing.text.DefaultStyledDocument;

public class SyntaxDocument extends DefaultStyledDocument {
}
