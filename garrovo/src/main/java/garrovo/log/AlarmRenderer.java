/*
 * Paints each cell of an alarm table with a background color picked from the severity of its row,
 * as reported by the table model given at construction. One JLabel is reused for every cell: each
 * call resets its text and colors and returns itself. Unselected rows get light colors with black
 * text; selected rows get dark shades of the same hue with white text.
 */
package garrovo.log;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AlarmRenderer extends JLabel implements TableCellRenderer {
   /**
    * Light backgrounds for unselected rows; the sel_ colors below are the darker shades used once
    * a row is selected.
    */
   private Color defaultColor = new Color(153, 153, 255);
   private Color criticalColor = new Color(255, 100, 100);
   private Color majorColor = new Color(255, 200, 0);
   private Color minorColor = new Color(255, 255, 0);
   private Color clearColor = new Color(0, 255, 0);
   private Color sel_defaultColor = new Color(0, 0, 98);
   private Color sel_criticalColor = new Color(98, 0, 0);
   private Color sel_majorColor = new Color(98, 43, 0);
   private Color sel_minorColor = new Color(98, 98, 0);
   private Color sel_clearColor = new Color(0, 98, 0);
   /**
    * Consulted on every paint for the row's severity.
    */
   private LoggedAlarmTableModel latm;

   public AlarmRenderer(LoggedAlarmTableModel latm) {
      this.latm = latm;
      // A JLabel is not opaque by default and would not paint its background, so the severity
      // colors would not show without this.
      setOpaque(true);
   }

   public Component getTableCellRendererComponent(JTable thetable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value != null) setText(value.toString());
      else setText("");

      // The value only sets the text. The color comes from the row's severity in the model, so
      // every cell in a row shares one color, and any severity other than the four named ones gets
      // the default color.
      if (!isSelected) {
         setForeground(Color.black);
         switch (latm.getSeverity(row)) {
         case LoggedAlarm.MINOR:
            setBackground(minorColor);
            break;
         case LoggedAlarm.MAJOR:
            setBackground(majorColor);
            break;
         case LoggedAlarm.CRITICAL:
            setBackground(criticalColor);
            break;
         case LoggedAlarm.CLEAR:
            setBackground(clearColor);
            break;
         default:
            setBackground(defaultColor);
            break;
         }
      } else {
         setForeground(Color.white);
         switch (latm.getSeverity(row)) {
         case LoggedAlarm.MINOR:
            setBackground(sel_minorColor);
            break;
         case LoggedAlarm.MAJOR:
            setBackground(sel_majorColor);
            break;
         case LoggedAlarm.CRITICAL:
            setBackground(sel_criticalColor);
            break;
         case LoggedAlarm.CLEAR:
            setBackground(sel_clearColor);
            break;
         default:
            setBackground(sel_defaultColor);
            break;
         }
      }
      return this;
   }
}
