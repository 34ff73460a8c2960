/*
 * Provides a user button that holds free-form notes and opens them in a non-modal NoteEditorDialog
 * when run.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;

public class NotesButton extends UserButton {

	static final long serialVersionUID = -2894129594868664210L;
	
	public String notes = null;
	
	public NotesButton(MainFrame mainFrame, String label, String tooltip, String notes) {
		this.mainFrame = mainFrame;
		this.label = label;
		this.tooltip = tooltip;
		this.notes = notes;
	}

	public String getNotes() {
		return (notes);
	}
	
	/**
	 * Saves the owning group if one is set. A failed save is ignored, and the notes then stay only
	 * in memory.
	 */
	public void setNotes(String notes) {
		this.notes = notes;
		if (group != null) {
			try {
				group.save();
			} catch (Exception e) {}
		}
	}
	
	public void run() {
		new NoteEditorDialog(mainFrame, this, false).show();
	}
	
}
