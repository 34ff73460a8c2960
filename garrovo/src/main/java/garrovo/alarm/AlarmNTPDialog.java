/*
 * Shows text built up by the caller in a read-only scrolling area with an OK button. The caller
 * sets the font, appends text with addText as often as needed, then calls finishText, which sizes
 * the dialog to the text and centers it on the parent. finishText must come after the last
 * addText, because pack measures the content present at that moment.
 */
package garrovo.alarm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class AlarmNTPDialog extends JDialog
{
    private Frame parent;
	
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JButton okButton;
    private JTextArea ntpTextArea;

        
    public AlarmNTPDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        this.parent = parent;
        initComponents();
        // Pressing Enter anywhere in the dialog triggers OK and closes it.
        getRootPane().setDefaultButton(okButton);
    }
       

    public void setNTPFont(Font f)
    {
    	ntpTextArea.setFont(f);
    }
    

    /**
     * Text is appended as given, so the caller supplies any line breaks.
     */
    public void addText(String s)
    {
    	ntpTextArea.append(s);
    }
    

    public void finishText()
    {
        // Sizing happens here rather than in the constructor because the text area is empty until
        // addText has run.
        pack();
        setLocationRelativeTo(parent);    
    }
    
    
    private void initComponents()
    {
    	mainPanel = new JPanel();
    	scrollPane = new JScrollPane();
    	ntpTextArea = new JTextArea();
    	buttonPanel = new JPanel();
    	okButton = new JButton();

    	addWindowListener(new WindowAdapter() {
    	    public void windowClosing(WindowEvent evt) {
    	        closeDialog(evt);
    	    }
    	});

    	mainPanel.setLayout(new BorderLayout(0, 10));

    	mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    	// The vertical bar is shown even when the text fits, so the layout does not shift as text
    	// grows.
    	scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    	scrollPane.setMaximumSize(new Dimension(32767, 400));
    	ntpTextArea.setEditable(false);
    	scrollPane.setViewportView(ntpTextArea);

    	mainPanel.add(scrollPane, BorderLayout.CENTER);

    	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

    	okButton.setText("OK");
    	okButton.addActionListener(new ActionListener() {
    	    public void actionPerformed(ActionEvent evt) {
    	        okButtonActionPerformed(evt);
    	    }
    	});

    	buttonPanel.add(okButton);

    	mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    	getContentPane().add(mainPanel, BorderLayout.CENTER);
    }
    
        
    private void okButtonActionPerformed(ActionEvent evt)
    {
        // The event argument is not used by closeDialog, so passing null is enough.
        closeDialog(null);
    }
    
    
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
}
