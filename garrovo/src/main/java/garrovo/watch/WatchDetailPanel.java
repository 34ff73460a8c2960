/*
 * Shows the details of one graph sample in a bordered Swing panel: a series header above a
 * two-column grid that pairs bold captions with the sample's date, time and value and the series'
 * max and min. The constructor builds the whole component tree once through lazily created
 * getters, and setDetails then fills it in, writing to labels those getters created. The header is
 * either a plain label or a button, chosen by the owning graph panel's clitablemode and livedata
 * flags. The button asks that graph panel to rename the stored series, and the caption texts
 * follow the mode passed in: rate, value or change.
 */
package garrovo.watch;

import java.awt.Font;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Detail panel layer - displays details about a sample from a graph panel with
 * multiple data series. The mode tells the panel whether the topic being
 * monitored is of type rate, value or change.
 */
@SuppressWarnings("serial")
public class WatchDetailPanel extends JPanel
{
    /**
     * Root content panel, with the series header in the north and the caption/value grid in the
     * center.
     */
    private javax.swing.JPanel jPanel = null;

    /**
     * Shows the series name and legend icon when the header is not a button; setDetails makes
     * exactly one of this label and seriesButton visible.
     */
    private javax.swing.JLabel seriesLabel = null;

    private javax.swing.JPanel jPanel1 = null;

    private javax.swing.JPanel jPanel2 = null;

    private javax.swing.JPanel jPanel3 = null;

    /**
     * jLabel1, jLabel2 and jLabel4 are the value, max and min captions; they start with rate
     * wording, and setDetails rewrites them for the mode.
     */
    private javax.swing.JLabel jLabel1 = null;

    private javax.swing.JLabel jLabel2 = null;
    private javax.swing.JLabel jLabel4 = null;

    private javax.swing.JLabel minLabel = null;
    private javax.swing.JLabel maxLabel = null;

    private javax.swing.JLabel valueLabel = null;

    private javax.swing.JLabel timeLabel = null;

    private javax.swing.JLabel jLabel10 = null;

    /**
     * Both formats are applied in setDetails to the same sample time, giving a short month-and-day
     * date and a 24-hour clock time whose hours run 1 to 24.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat ("MMM d");

    private SimpleDateFormat timeformat = new SimpleDateFormat ("kk:mm:ss");
    private javax.swing.JLabel jLabel = null;
    private javax.swing.JLabel dateLabel = null;

    private javax.swing.JButton seriesButton = null;
    private javax.swing.JPanel jPanel4 = null;

    /**
     * Owning graph panel: its flags choose the header style and it handles renaming.
     */
    private WatchGraphPanel watchGraphPanel;
    /**
     * Series most recently passed to setDetails, read later by the rename button's listener; null
     * until the first call.
     */
    private WatchGraphSeries series = null;

    /**
     * Creates the detail panel for the given graph panel.
     */
    public WatchDetailPanel (WatchGraphPanel watchGraphPanel)
    {
        this.watchGraphPanel = watchGraphPanel;
        // Builds every label here, so setDetails can write to them without null checks.
        initialize ();
    }
    
    /**
     * Set panel mode and details.
     */
    public void setDetails (int mode, WatchGraphSeries series, WatchGraphSample sample)
    {
        // Kept so that a later click on the rename button acts on the series currently shown.
        this.series = series;

        //  Live data outside table mode shows a button so the series can be renamed.
        if (!watchGraphPanel.clitablemode && watchGraphPanel.livedata) {
            seriesButton.setIcon(new LegendIcon (series.color, 10, 10));
        
            // A null or empty name falls back to the placeholder text, in both header branches.
            if (series.name != null && series.name.length() != 0) {
                seriesButton.setText(series.name);
            } else {
                seriesButton.setText("No Series Name");
            }

            seriesLabel.setVisible(false);
            seriesButton.setVisible(true);

        } else {
            if (series.name != null && series.name.length() != 0) {
                seriesLabel.setText(series.name);
            } else {
                seriesLabel.setText("No Series Name");
            }

            // Legend swatch is a 10 by 10 icon in the series color, the same one the button branch
            // uses.
            seriesLabel.setIcon(new LegendIcon (series.color, 10, 10));

            seriesLabel.setVisible(true);
            seriesButton.setVisible(false);
        }

        // sample.time goes to the java.sql.Date constructor, which reads it as milliseconds since
        // the epoch.
        dateLabel.setText(dateformat.format(new Date (sample.time)));
        timeLabel.setText(timeformat.format(new Date (sample.time)));
		
		// For any other mode, the
		// value, max and min labels keep the text from the previous call.
		switch (mode)
		{
		case WatchGraphPanel.MODE_RATE:
			jLabel1.setText("Rate/s:");
			// String concatenation turns the numeric field into its default text form.
			valueLabel.setText(""+sample.rate);
            
            jLabel2.setText("Max Rate/s:");
            maxLabel.setText(""+series.maxRate);

            jLabel4.setText("Min Rate/s:");
            minLabel.setText(""+series.minRate);

			break;
			
		case WatchGraphPanel.MODE_VALUE:
			jLabel1.setText("Value:");
			valueLabel.setText(""+sample.value);
            
            jLabel2.setText("Max Value:");
            maxLabel.setText(""+series.maxValue);

            jLabel4.setText("Min Value:");
            minLabel.setText(""+series.minValue);

            break;
			
		case WatchGraphPanel.MODE_CHANGE:
			jLabel1.setText("Change:");
			// Change is measured from the series' starting value, e.g. a value of 120 with
			// startingValue 100 shows 20.
			valueLabel.setText(""+(sample.value - series.startingValue));
            
            jLabel2.setText("Max Change:");
            maxLabel.setText(""+series.maxChange);

            jLabel4.setText("Min Change:");
            minLabel.setText(""+series.minChange);
			break;
		}
	}	

    /**
     * This method initializes this
     * 
     */
    private void initialize ()
    {
        this.setLayout (new java.awt.BorderLayout ());
        // Initial size only; a parent's layout manager may resize the panel.
        this.setSize (300, 200);
       
        this.setBorder (BorderFactory.createLineBorder (java.awt.Color.black, 1));

        this.add (getJPanel (), java.awt.BorderLayout.CENTER);
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanel ()
    {
        // Lazy getter: the panel is created on the first call, and later calls return the same
        // instance.
        if (jPanel == null) {
            java.awt.BorderLayout borderLayout = new java.awt.BorderLayout ();
            // The 5-pixel vertical gap separates the series header from the grid.
            borderLayout.setVgap (5);
            jPanel = new javax.swing.JPanel ();
            jPanel.setLayout (borderLayout);
            jPanel.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
            jPanel.add (getJPanel4 (), java.awt.BorderLayout.NORTH);
            jPanel.add (getJPanel1 (), java.awt.BorderLayout.CENTER);
        }
        return jPanel;
    }

    /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanel1 ()
    {
        if (jPanel1 == null) {
            java.awt.BorderLayout borderLayout1 = new java.awt.BorderLayout ();
            borderLayout1.setHgap (5);
            jPanel1 = new javax.swing.JPanel ();
            // A raised etched frame with 2 pixels of padding inside it surrounds the grid.
            jPanel1.setBorder (javax.swing.BorderFactory.createCompoundBorder (javax.swing.BorderFactory
                    .createEtchedBorder (javax.swing.border.EtchedBorder.RAISED), javax.swing.BorderFactory
                    .createEmptyBorder (2, 2, 2, 2)));
            jPanel1.setLayout (borderLayout1);
            // Captions in WEST keep their preferred width, and the values in CENTER take the rest.
            jPanel1.add (getJPanel2 (), java.awt.BorderLayout.WEST);
            jPanel1.add (getJPanel3 (), java.awt.BorderLayout.CENTER);
        }
        return jPanel1;
    }

    /**
     * This method initializes jPanel2
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanel2 ()
    {
        if (jPanel2 == null) {
        
            jLabel = new javax.swing.JLabel();
			// Bold variant of the default label font, shared by every caption.
			Font font = jLabel.getFont().deriveFont(Font.BOLD);
            jLabel.setFont(font);
        
            jLabel.setText("Date:");

            // The initial captions use rate wording until setDetails sets them for the actual
            // mode.
            jLabel4 = new javax.swing.JLabel();
			jLabel4.setFont(font);
            jLabel4.setText("Min Rate/s:");
            
            jLabel2 = new javax.swing.JLabel();
			jLabel2.setFont(font);
            jLabel2.setText("Max Rate/s:");
            
            jLabel1 = new javax.swing.JLabel();
			jLabel1.setFont(font);
            jLabel1.setText("Rate/s:");
            
            jLabel10 = new javax.swing.JLabel();
			jLabel10.setFont(font);
            jLabel10.setText("Time:");

            java.awt.GridLayout gridLayout = new java.awt.GridLayout ();
            // Five rows, matching jPanel3; the add order below must match jPanel3's (date, time,
            // value, max, min) so each caption lines up with its value.
            gridLayout.setRows (5);
            gridLayout.setVgap (2);
            jPanel2 = new javax.swing.JPanel ();
            jPanel2.setLayout (gridLayout);
            jPanel2.add (jLabel, null);
            jPanel2.add (jLabel10, null);
            jPanel2.add (jLabel1, null);
            jPanel2.add (jLabel2, null);
            jPanel2.add (jLabel4, null);
        }
        return jPanel2;
    }

    /**
     * This method initializes jPanel3
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanel3 ()
    {
        if (jPanel3 == null) {
            // The value labels stay empty until the first setDetails call.
            dateLabel = new javax.swing.JLabel();
            dateLabel.setText("");

            timeLabel = new javax.swing.JLabel();
            timeLabel.setText("");

            valueLabel = new javax.swing.JLabel();
            valueLabel.setText("");

            maxLabel = new javax.swing.JLabel();
            maxLabel.setText("");

            minLabel = new javax.swing.JLabel();
            minLabel.setText("");

            java.awt.GridLayout gridLayout1 = new java.awt.GridLayout ();
            gridLayout1.setRows (5);
            gridLayout1.setVgap (2);
            jPanel3 = new javax.swing.JPanel ();
            jPanel3.setLayout (gridLayout1);
            jPanel3.add (dateLabel, null);
            jPanel3.add (timeLabel, null);
            jPanel3.add (valueLabel, null);
            jPanel3.add (maxLabel, null);
            jPanel3.add (minLabel, null);
        }
        return jPanel3;
    }

    /**
     * This method initializes seriesButton	
     * 	
     * @return javax.swing.JButton	
     */
    private javax.swing.JButton getSeriesButton() {
        if (seriesButton == null) {
            seriesButton = new javax.swing.JButton();
            // Hidden until setDetails selects the button style of header.
            seriesButton.setVisible(false);
            // Left alignment makes the button text line up the way the label's does.
            seriesButton.setHorizontalAlignment(SwingConstants.LEFT);
            seriesButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Uses the series stored by setDetails; after the prompt, the text changes
                    // only if the name is non-empty, so otherwise the previous text stays.
                    watchGraphPanel.promptForSeriesName(series);
                    if(series.name.length() > 0) {
                    	seriesButton.setText(series.name);
                	}
                
                }
            });
        }
        return seriesButton;
    }

    /**
     * This method initializes jPanel4	
     * 	
     * @return javax.swing.JPanel	
     */
    private javax.swing.JPanel getJPanel4() {
        if (jPanel4 == null) {
            jPanel4 = new javax.swing.JPanel();
            jPanel4.setLayout(new java.awt.BorderLayout());
            
            seriesLabel = new javax.swing.JLabel();
            seriesLabel.setText("");
            // Label and button share the header, one above the other, and only one is visible at a
            // time.
            jPanel4.add(seriesLabel, java.awt.BorderLayout.NORTH);
            jPanel4.add(getSeriesButton(), java.awt.BorderLayout.SOUTH);
        }
        return jPanel4;
    }
}
