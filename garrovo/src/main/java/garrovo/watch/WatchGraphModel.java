/*
 * Holds a list of graph series and serves them to a Swing table as a legend grid. Series are laid
 * out row-major across columns; the column count is the panel width divided by the widest name
 * plus 35 pixels. Incoming samples go through addValue to their series and widen the shared time,
 * value, rate and change limits. After toggles or trimming, rescale and findLimits rebuild those
 * limits from the enabled series. Layout changes post their table events with invokeLater, and
 * setMetrics must be called before recalculateLegend whenever series exist.
 */
package garrovo.watch;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class WatchGraphModel extends AbstractTableModel
{
  /**
   * Series kept in insertion order; the index is both the value addSeries returns and the
   * row-major legend position row*columnCount+col.
   */
  private Vector seriesList = new Vector();
  private int panelWidth = 800;
  private int columnWidth;
  private int columnCount;
  /**
   * Stays null until setMetrics is called; while it is null, addSeries never widens the columns.
   */
  private FontMetrics metrics = null;

  private boolean hideNearZero = false;
  private int mode = WatchGraphPanel.MODE_RATE;

  /**
   * -1 means no sample yet, so addValue takes the first time it sees.
   */
  public long minTime;  // Millisecond time of first data point
  public long maxTime;  // Millisecond time of latest data point
  public long minValue; // Minimum value seen
  public long maxValue; // Maximum value seen
  public float maxRate; // Maximum rate seen
  public long maxChange; // Maximum change from starting values
  public long minChange; // Minimum change from starting values
  public float minRate; // Minimum rate observed

  public WatchGraphModel()
  {
    clearAll();
  }

  public boolean isCellEditable(int row, int column) { return false; }

  public int getColumnCount() { return columnCount; }
  /**
   * Rounds up so a partial last row shows, e.g. 9 series in 4 columns give 3 rows; the max guards
   * a column count of 0 after a very wide name.
   */
  public int getRowCount() { return (int)Math.ceil((double)seriesList.size()/Math.max(1, columnCount)); }
  public int getSeriesCount() { return seriesList.size(); }
  public WatchGraphSeries getSeries(int index) { return (WatchGraphSeries)seriesList.get(index);  }

  public Object getValueAt(int row, int col)
  {
    // Cells past the last series, such as index 9 in a 3x4 grid holding 9 series, return null.
    try { return seriesList.get(row*columnCount+col); }
    catch (ArrayIndexOutOfBoundsException e) { return null; }
  }

  public int addSeries(WatchCommand wc, String name, int id, Color c, long startingValue)
  {
    seriesList.addElement(new WatchGraphSeries(wc, name, id, c, startingValue));
    // Each legend cell needs the name width plus 35 pixels; a wider name, e.g. 165+35=200 on an
    // 800 pixel panel, resets the grid to 4 columns.
    if(metrics != null && (metrics.stringWidth(name) + 35) > columnWidth) {
      columnWidth = metrics.stringWidth(name) + 35;
      columnCount = panelWidth/columnWidth;
      // Table events are posted to the Swing event thread rather than fired on the caller's
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
          public void run() { fireTableStructureChanged(); }
      });
    }

    SwingUtilities.invokeLater(new Runnable() {
        public void run() { fireTableDataChanged(); }
    });

    // The new series is last, so its index is size-1, the index addValue expects.
    return seriesList.size()-1;
  }

  public void recalculateLegend()
  {
    // Starts from 4 columns of 50 pixels, which are kept when there are no series; metrics must be
    // set when any exist.
    columnWidth = 50;
    columnCount = 4;

    int maxwidth = 0;
    int seriescount = seriesList.size();
    for(int i=0; i < seriescount; i++) {
      String name = ((WatchGraphSeries)seriesList.get(i)).name;
      int width = metrics.stringWidth(name) + 35;
      if(width > maxwidth) maxwidth = width;
    }
    if(maxwidth > 0) {
      columnCount = panelWidth/maxwidth;
      columnWidth = maxwidth;
    }

    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fireTableStructureChanged();
          fireTableDataChanged();
        }
    });
  }

  public void setTableWidth(int width)
  {
    panelWidth = width;
    // E.g. 800/50 gives 16 columns; a width below columnWidth gives 0 columns.
    columnCount = panelWidth/columnWidth;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { fireTableStructureChanged(); }
     });
  }

  public void setMetrics(FontMetrics metrics) { this.metrics = metrics; }
  public void setSeriesEnabled(int index, boolean b) { ((WatchGraphSeries)seriesList.get(index)).enabled = b; }

  public void setAllEnabled(boolean b)
  {
    int len = getSeriesCount();
    for(int i=0; i < len; i++) ((WatchGraphSeries)seriesList.get(i)).enabled = b;
    // Limits are rebuilt from the newly enabled set before the table redraws.
    rescale();
    fireTableDataChanged();
  }

  public void setMode(int mode) { this.mode = mode; }

  public void setHideNearZero(boolean b)
  {
    hideNearZero = b;
    hideNearZeroSeries();
    fireTableDataChanged();
  }

  public void hideNearZeroSeries()
  {
    // Only hiding is done here: matching series get enabled=false, and clearing the flag leaves
    // them as they are. Modes other than rate and value disable nothing.
    if(hideNearZero) {
      int len = getSeriesCount();

      if(mode == WatchGraphPanel.MODE_RATE) {
        for(int i=0; i < len; i++) {
          ((WatchGraphSeries)seriesList.get(i)).setNearZeroRateEnabled(!hideNearZero, minRate, maxRate);
        }
      }

      if(mode == WatchGraphPanel.MODE_VALUE) {
        for(int i=0; i < len; i++) {
          ((WatchGraphSeries)seriesList.get(i)).setNearZeroValueEnabled(!hideNearZero, minValue, maxValue);
        }
      }

      fireTableDataChanged();
    }
  }

  public WatchGraphSeries getSeries(int row, int col)
  {
    try { return (WatchGraphSeries)seriesList.get(row*columnCount+col); }
    catch (ArrayIndexOutOfBoundsException e) { return null; }
  }

  public void toggleSeriesEnabled(int row, int col)
  {
    // A click past the last series is ignored, but the limits are still rescaled.
    try { ((WatchGraphSeries)seriesList.get(row*columnCount+col)).toggleEnabled(); }
    catch (ArrayIndexOutOfBoundsException e) { }
    rescale();
  }

  public void filterLegendForCommand(WatchCommand wc)
  {
      // Null enables every series; otherwise only series whose command equals wc stay enabled.
      // Limits are not rescaled here.
      if(wc == null) {
          for(int i=0; i < seriesList.size() ; i++) {
              ((WatchGraphSeries)seriesList.get(i)).enabled = true;
          }
          fireTableDataChanged();
      }
      else {
          for(int i=0; i < seriesList.size() ; i++) {
              WatchGraphSeries wgs = (WatchGraphSeries)seriesList.get(i);
              wgs.enabled = wgs.watchCommand.equals(wc);
          }
          fireTableDataChanged();
      }
  }

  public void rescale()
  {
    int len = getSeriesCount();
    // The seeds keep the scale at least 0..10: a series ranging 2..4 leaves 0..10, while one
    // reaching -5 lowers the minimum to -5.
    long newMinValue = 0;
    long newMaxValue = 10;
    float newMaxRate = 10;
    float newMinRate = 0;
    long newMinChange = 0;
    long newMaxChange = 10;
    boolean rescaled=false;

    for(int i=0; i < len; i++) {
      WatchGraphSeries series = (WatchGraphSeries)seriesList.get(i);
      if(series.enabled) {
        rescaled=true;
        newMinValue = Math.min(newMinValue, series.minValue);
        // -999 marks a missing rate
        if(series.minRate != -999.0F) newMinRate = Math.min(newMinRate, series.minRate);
        newMaxValue = Math.max(newMaxValue, series.maxValue);
        newMaxRate = Math.max(newMaxRate, series.maxRate);
        newMinChange = Math.min(newMinChange, series.minChange);
        newMaxChange = Math.max(newMaxChange, series.maxChange);
      }
    }

    // With no enabled series, the previous limits are kept.
    if(rescaled) {
      minValue = newMinValue;
      maxValue = newMaxValue;
      minRate = newMinRate;
      maxRate = newMaxRate;
      minChange = newMinChange;
      maxChange = newMaxChange;
    }
  }

  public void addValue(int series, long value, float rate, long time)
  {
    // Rates below -100000 drop the whole sample; the -999 missing-rate marker passes this check.
    if(rate < -100000) return;

    // An unknown series index, or any other exception, drops the sample silently.
    try {
      WatchGraphSeries s = (WatchGraphSeries)seriesList.get(series);
      s.addValue(value, rate, time);
      if(time > maxTime) maxTime = time;
      if(minTime == -1 || time < minTime) minTime = time;

      if(s.enabled) {
        // The minimum only moves once it is already negative, so from the 0 floor a value of 3
        // leaves it at 0.
        if(minValue < 0) minValue = Math.min(minValue, value);
        if(minRate < 0 && rate != -999.0F) minRate = Math.min(minRate, rate);
        if(value < s.startingValue) minChange = Math.min(minChange, value-s.startingValue);
        maxValue = Math.max(maxValue, value);
        maxRate = Math.max(maxRate, rate);
        maxChange = Math.max(maxChange , value-s.startingValue);
      }
    }
    catch(Exception e) {}
  }

  public void trimBefore(long time)
  {
    int len = getSeriesCount();
    long newMinTime = -1;
    for(int i=0; i < len; i++) {
      WatchGraphSeries series = (WatchGraphSeries)seriesList.get(i);
      series.trimBefore(time);
      // Empty series report the current time as their earliest, so with all series empty minTime
      // becomes now; with no series it stays -1.
      if(newMinTime== -1 || series.getEarliestTime() < newMinTime) newMinTime = series.getEarliestTime();
    }
    minTime = newMinTime;
    findLimits();
  }

  public boolean trimToCount(int count)
  {
    int len = getSeriesCount();
    long newMinTime = -1;
    boolean removed = false;
    for(int i=0; i < len; i++) {
      WatchGraphSeries series = (WatchGraphSeries)seriesList.get(i);
      // The result is true if any series lost samples.
      if(series.trimToCount(count)) removed=true;
      if(newMinTime== -1 || series.getEarliestTime() < newMinTime) newMinTime = series.getEarliestTime();
    }
    minTime = newMinTime;
    findLimits();

    return removed;
  }

  public boolean findLimits()
  {
    // With no series, the limits are left alone and false is returned.
    if(seriesList.size() == 0) return false;

    WatchGraphSeries series = (WatchGraphSeries)seriesList.get(0);
    long newMinValue = 0;
    long newMaxValue = 10;
    float newMinRate = 0;
    float newMaxRate = 10;
    long newMinChange = 0;
    long newMaxChange = 10;
    boolean firstSeries = true;
    boolean limitsChanged = false;

    int len = seriesList.size();
    for(int i=0; i < len; i++) {
      series = (WatchGraphSeries)seriesList.get(i);

      if(series.enabled) {
        limitsChanged = true;

        if(firstSeries) {
          firstSeries = false;
          if(series.minValue < 0) newMinValue = series.minValue;
          // Only negative minima are taken, skipping the -999 marker, so the 0 floor holds.
          if(series.minRate < 0 && series.minRate != -999.0F) newMinRate = series.minRate;
          if(series.minChange < 0) newMinChange = series.minChange;
          newMaxValue = Math.max(newMaxValue, series.maxValue);
          newMaxRate = Math.max(newMaxRate, series.maxRate);
          newMaxChange = Math.max(newMaxChange, series.maxChange);
        }
        else {
          if(series.minValue < 0) newMinValue = Math.min(newMinValue, series.minValue);
          if(series.minRate < 0 && series.minRate != -999.0F) newMinRate = Math.min(newMinRate, series.minRate);
          if(series.minChange < 0) newMinChange = Math.min(newMinChange, series.minChange);
          newMaxValue = Math.max(newMaxValue, series.maxValue);
          newMaxRate = Math.max(newMaxRate, series.maxRate);
          newMaxChange = Math.max(newMaxChange, series.maxChange);
        }
      }
    }

    if(limitsChanged) {
      minValue = newMinValue;
      maxValue = newMaxValue;
      minRate = newMinRate;
      maxRate = newMaxRate;
      minChange = newMinChange;
      maxChange = newMaxChange;
    }

    // True when at least one series is enabled and the limits were replaced.
    return limitsChanged;
  }

  public int getSampleCount()
  {
    // Returns the longest series' sample count, or 0 when there are no series.
    int maxCount =0;
    int len = getSeriesCount();
    for(int i=0; i < len ; i++) {
      WatchGraphSeries series = (WatchGraphSeries)seriesList.get(i);
      if(series.getSampleCount() > maxCount) maxCount = series.getSampleCount();
    }
    return maxCount;
  }

  public int findSeries(String name)
  {
    int len = getSeriesCount();
    for(int i=0; i < len; i++) {
      // The first exact name match wins; -1 when there is none.
      if(((WatchGraphSeries)seriesList.get(i)).name.compareTo(name) == 0) return i;
    }

    return -1;
  }

  public int findSeries(int id)
  {
    int len = getSeriesCount();
    for(int i=0; i < len; i++) {
      if(((WatchGraphSeries)seriesList.get(i)).id==id) return i;
    }

    return -1;
  }

  public void clearVisibleData()
  {
    int len = getSeriesCount();
    for(int i=0; i < len; i++) {
      ((WatchGraphSeries)seriesList.get(i)).clearVisibleData();
    }

    // Samples are dropped, but the series and their own limits stay; the model limits return to
    // their defaults.
    minTime=-1;
    maxTime=1;

    minValue=0;
    maxValue=10;
    maxRate=10;
    minRate=0;

    minChange=0;
    maxChange=10;
  }

  public void clearAll()
  {
    // maxTime gets 20000 here, versus 1 in clearVisibleData.
    seriesList.removeAllElements();

    columnWidth = 50;
    columnCount = 4;
    minTime=-1;
    maxTime=20000;

    minValue=0;
    maxValue=10;
    maxRate=10;
    minRate=0;

    minChange=0;
    maxChange=10;
  }

  public GraphInfo getGraphInfo()
  {
    GraphInfo graphInfo = new GraphInfo();
    for(int i=0; i < seriesList.size(); i++) {
      graphInfo.addSeries((WatchGraphSeries)seriesList.get(i));
    }
    graphInfo.cleanup();
    return graphInfo;
  }

  public void setGraphInfo(GraphInfo graphInfo)
  {
    // Replaces the list outright; legend layout and limits are not recomputed here.
    seriesList = graphInfo.seriesInfo;
  }

  public Vector getSeriesList() {
    // Returns the model's own Vector, so changes made by the caller show in the table.
    return seriesList;
  }
}
