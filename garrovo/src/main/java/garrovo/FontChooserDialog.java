/*
 * Shows a modal dialog in which the user picks a monospaced font family and a point size, with a
 * read-only sample text area redrawn in the chosen font whenever either combo box changes. Panels
 * and controls are built lazily by the getter chain that initialize starts: the font and size row
 * sits above the sample, and the OK and Cancel buttons sit below. When the caller shows the
 * dialog, the call blocks until a button closes it; the caller then reads isCancelled and, when
 * that is false, getSelectedFont. The font passed to the constructor must be non-null, because its
 * family and size pick the initial selections.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class FontChooserDialog extends JDialog
{
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel1 = null;
	private JScrollPane jScrollPane = null;
	private JTextArea sampleTextArea = null;
	private JPanel jPanel2 = null;
	private JComboBox fontComboBox = null;
	private JComboBox sizeComboBox = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JPanel jPanel5 = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	/**
	 * Stays true unless OK is pressed, so closing with Cancel or the window's close control
	 * reports a cancel.
	 */
	private boolean cancelled=true;
	private Font initial_font;
	
	public FontChooserDialog(JDialog parent,Font f)
	{
		super(parent);
		initial_font=f;
		initialize();
		// Runs again once every control exists. The selection events fired while the font combo
		// box was being filled came before the size box and sample area were built, and the null
		// handling below dropped them.
		updateSample();
		pack();
		// Done after pack so that the sample opens scrolled to its first line.
		jScrollPane.getVerticalScrollBar().setValue(0);
    	setLocationRelativeTo(parent);
    	// Pressing Enter in the dialog then acts as OK.
    	getRootPane().setDefaultButton(okButton);
	}


	public boolean isCancelled()
	{
		return cancelled;
	}


	public Font getSelectedFont()
	{
		Font f;
		// Returns null while either combo box or its selection is missing, which happens during
		// construction; the size text is one of the digit strings added in getSizeComboBox.
		try{f=new Font(fontComboBox.getSelectedItem().toString(),Font.PLAIN,
				new Integer(sizeComboBox.getSelectedItem().toString()).intValue());}
		catch(NullPointerException e){return null;}
		
		return f;
	}


	private void updateSample()
	{
		// A NullPointerException here means the sample area or the size box does not exist yet;
		// the constructor's later call applies the font.
		try{sampleTextArea.setFont(getSelectedFont());}
		catch(NullPointerException e){;}
	}


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Modal, so showing the dialog blocks the caller until closeDialog hides it.
		this.setModal(true);
		this.setTitle("Font Chooser");
		this.setContentPane(getJContentPane());
	}


	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			BorderLayout borderLayout = new BorderLayout();
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			borderLayout.setVgap(10);
			// The font and size row plus the sample go in the centre, and the buttons go along the
			// bottom.
			jContentPane.add(getJPanel1(),BorderLayout.CENTER);
			jContentPane.add(getJPanel(),BorderLayout.SOUTH);
		}
		return jContentPane;
	}


	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if(jPanel == null)
		{
			FlowLayout flowLayout1 = new FlowLayout();
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout1);
			flowLayout1.setVgap(0);
			jPanel.add(getOkButton(),null);
			jPanel.add(getCancelButton(),null);
		}
		return jPanel;
	}


	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton()
	{
		if(okButton == null)
		{
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only this path marks the choice as accepted before closing.
					cancelled=false;
					closeDialog();
				}
			});
		}
		return okButton;
	}


	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton()
	{
		if(cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					closeDialog();
				}
			});
		}
		return cancelButton;
	}


	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if(jPanel1 == null)
		{
			BorderLayout borderLayout3 = new BorderLayout();
			jPanel1 = new JPanel();
			jPanel1.setLayout(borderLayout3);
			borderLayout3.setVgap(10);
			jPanel1.add(getJPanel2(),BorderLayout.NORTH);
			jPanel1.add(getJPanel3(),BorderLayout.CENTER);
		}
		return jPanel1;
	}


	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if(jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getSampleTextArea());
			jScrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// With horizontal scrolling off, long sample lines are cut at the right edge, and the
			// preferred size keeps the sample box a few lines tall.
			jScrollPane.setPreferredSize(new Dimension(300,75));
		}
		return jScrollPane;
	}


	/**
	 * This method initializes sampleTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getSampleTextArea()
	{
		if(sampleTextArea == null)
		{
			sampleTextArea = new JTextArea();
			// The sample mixes letters, digits and a prompt-like last line, so glyph width and
			// spacing can be judged.
			sampleTextArea.setText("Command Line Interface Manager "+
				GarroVo.versionString+"\nby Alex Carter - Acme Systems / "+
				"Information Services\nCopyright (c) ACME SYSTEMS"+"\n\n"+
				"NODE1 NODE2> ");
			sampleTextArea.setEditable(false);
		}
		return sampleTextArea;
	}


	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2()
	{
		if(jPanel2 == null)
		{
			BorderLayout borderLayout4 = new BorderLayout();
			jPanel2 = new JPanel();
			jPanel2.setLayout(borderLayout4);
			borderLayout4.setHgap(10);
			jPanel2.add(getJPanel4(),BorderLayout.CENTER);
			jPanel2.add(getJPanel5(),BorderLayout.EAST);
		}
		return jPanel2;
	}


	/**
	 * This method initializes fontComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getFontComboBox()
	{
		if(fontComboBox == null)
		{
			fontComboBox = new JComboBox()
				{
					protected void selectedItemChanged()
					{
						// Replaces the combo box's selection hook so that every change of family
						// redraws the sample.
						updateSample();
					}
				};

    		String families[]=GraphicsEnvironment.getLocalGraphicsEnvironment().
      			getAvailableFontFamilyNames();
    		Font f;
			boolean initial_found=false;
    		for(int i=0; i<families.length; i++)
    		{
      			// select monospaced fonts only
      			FontMetrics fm=getFontMetrics(f=new Font(families[i],Font.PLAIN,12));
      			// A family is listed only if three tests pass at 12 points: 'i' and 'W' have equal
      			// advance widths, as in a monospaced font; the font can draw every character of
      			// the test string; and the combo box's own font can draw the family name, so the
      			// entry is legible.
      			if (fm.charWidth('i')==fm.charWidth('W') &&
        			f.canDisplayUpTo("abcdefgABCDEFG1234567890 -+*>")==-1 &&
        			fontComboBox.getFont().canDisplayUpTo(families[i])==-1)
      			{
        			fontComboBox.addItem(families[i]);
					// Matching the initial family selects it while the list is built; the early
					// updateSample this fires does nothing, as noted in the constructor.
					if (families[i].equals(initial_font.getFamily()))
					{
						fontComboBox.setSelectedIndex(fontComboBox.getItemCount()-1);
						initial_found=true;
					}
      			}
    		}
			//////////// if initial font is not in this list
			if (!initial_found)
			{
				// An initial family that failed the filter is still offered, placed first and
				// selected, so opening the dialog and pressing OK keeps the caller's family.
				fontComboBox.insertItemAt(initial_font.getFamily(),0);
				fontComboBox.setSelectedIndex(0);
			}
		}
		return fontComboBox;
	}


	/**
	 * This method initializes sizeComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getSizeComboBox()
	{
		if(sizeComboBox == null)
		{
			sizeComboBox = new JComboBox()
				{
					protected void selectedItemChanged()
					{
						updateSample();
					}
				};

			sizeComboBox.addItem("8");
			sizeComboBox.addItem("9");
			sizeComboBox.addItem("10");
			sizeComboBox.addItem("11");
			sizeComboBox.addItem("12");
			sizeComboBox.addItem("14");
			sizeComboBox.addItem("16");

			// maps a point size to its index in the size list
			int size_items[]=
				{0,0,0,0,0,0,0,0,0,1,2,3,4,0,5,0,6};
			// size_items is indexed by point size and gives a position in the list above. Size 14
			// reads size_items[14]=5, the "14" item; an unlisted size up to 16, such as 13, reads
			// 0 and falls back to "8"; sizes above 16 overrun the table, and the catch also
			// selects "8".
			try{sizeComboBox.setSelectedIndex(size_items[initial_font.getSize()]);}
			catch(IllegalArgumentException|ArrayIndexOutOfBoundsException exc){sizeComboBox.setSelectedIndex(0);}
		}
		return sizeComboBox;
	}


	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3()
	{
		if(jPanel3 == null)
		{
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.setBorder(BorderFactory.createTitledBorder(null,
				"Sample",TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,null,null));
			jPanel3.add(getJScrollPane(),BorderLayout.CENTER);
		}
		return jPanel3;
	}


	/**
	 * This method initializes jPanel4
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4()
	{
		if(jPanel4 == null)
		{
			jLabel = new JLabel();
			BorderLayout borderLayout5 = new BorderLayout();
			jPanel4 = new JPanel();
			jPanel4.setLayout(borderLayout5);
			jLabel.setText("Font:");
			borderLayout5.setHgap(5);
			jPanel4.add(jLabel,BorderLayout.WEST);
			jPanel4.add(getFontComboBox(),BorderLayout.CENTER);
		}
		return jPanel4;
	}


	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5()
	{
		if(jPanel5 == null)
		{
			jLabel1 = new JLabel();
			BorderLayout borderLayout6 = new BorderLayout();
			jPanel5 = new JPanel();
			jPanel5.setLayout(borderLayout6);
			jLabel1.setText("Size:");
			borderLayout6.setHgap(5);
			jPanel5.add(jLabel1,BorderLayout.WEST);
			jPanel5.add(getSizeComboBox(),BorderLayout.CENTER);
		}
		return jPanel5;
	}


	private void closeDialog()
	{
		// Hiding ends the caller's modal wait; dispose then releases the window, while the combo
		// boxes keep their selections for getSelectedFont.
		setVisible(false);
		dispose();
	}
}
