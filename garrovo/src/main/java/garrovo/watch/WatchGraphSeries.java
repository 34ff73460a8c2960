package garrovo.watch;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

// A data series consists of a unique ID, a name string, and a vector of samples.

public class WatchGraphSeries implements Serializable
{
  static final long serialVersionUID = 3422529217536221239L;

  public int id;
  public String name = null;
  public Color color;
  public long startingValue;

  /**
   * Transient fields are not serialized; readObject sets enabled and valuesAdded again after
   * loading.
   */
  public transient boolean enabled = true;

  public long minValue;
  public long maxValue;
  public transient long change;
  public transient long minChange;
  public transient long maxChange;
  public float maxRate;
  public float minRate;

  private transient Vector data = new Vector();
  private transient boolean valuesAdded = false;
    public transient WatchCommand watchCommand = null;

  public WatchGraphSeries(WatchCommand wc, String name, int id, Color c, long startingValue)
  {
      watchCommand =  wc;
      this.name = name;
      this.id = id;
      this.startingValue = startingValue;
      color = c;
  }

  public void toggleEnabled() { enabled=!enabled; }

  public void addValue(long value, float rate, long time)
  {
    // The first sample seeds every limit. A missing rate on the first sample leaves the rate
    // limits at their previous values.
    if(!valuesAdded) {
      maxValue = value;
      minValue = value;

      // -999 marks a missing rate
      if(rate != -999.0F) {
        maxRate = rate;
        minRate = rate;
      }
      minChange = maxChange = value - startingValue;
    }

    data.add(new WatchGraphSample(value, rate, time));

    if(value < minValue) minValue = value;
    if(value > maxValue) maxValue = value;

    if(rate != -999.0F) {
      if(rate > maxRate) maxRate = rate;
      if(rate < minRate) minRate = rate;
    }

    change = value - startingValue;
    if(change < minChange) minChange = change;
    if(change > maxChange) maxChange = change;
    valuesAdded = true;
  }

  public int getSampleCount() { return data.size(); }
  public WatchGraphSample getSample(int index) { return  (WatchGraphSample)data.get(index); }

  public void clearVisibleData() { data.clear(); }

  // Used to trim samples when moving the window.

  public void trimBefore(long time)
  {
    int len = getSampleCount();
    while(len > 0) {
      WatchGraphSample sample = (WatchGraphSample)data.get(0);
      // Samples are kept in time order, so trimming stops at the first one that is not older than
      // the cutoff.
      if(sample.time >= time) return;
      data.remove(0);
      len--;

      // If we removed the currently-min or -max data point,
      // we need to update the min and max.

      if(sample.rate == maxRate || sample.value == maxValue
         || sample.rate == minRate || sample.value == minValue) findLimits();
    }
  }

  // Used to trim samples when graphing large amounts of data.

  public boolean trimToCount(int count)
  {
    int deleteCount = getSampleCount() - count;
    if(deleteCount > 0) {
      for(int i=0; i < deleteCount; i++) {
        WatchGraphSample sample = (WatchGraphSample)data.get(0);
        data.remove(0);
        if(sample.rate == maxRate || sample.value == maxValue
           || sample.rate == minRate || sample.value == minValue) findLimits();
      }

      return true;
    }
    return false;
  }

  public void findLimits()
  {
    // When the series is empty the old limits stay as they are.
    if(data.size() == 0) return;

    WatchGraphSample sample = (WatchGraphSample)data.get(0);
    minValue = maxValue = sample.value;
    // -999 marks a missing rate; the rate limits are seeded from the first sample that has one.
    boolean rateFound = sample.rate != -999.0F;
    if(rateFound) minRate = maxRate = sample.rate;
    minChange = maxChange = sample.value - startingValue;

    int len = data.size();
    for(int i=1; i < len; i++) {
      try {
        sample = (WatchGraphSample)data.get(i);
        minValue = Math.min(minValue, sample.value);
        // This loop skips the -999 missing-rate marker.
        if(sample.rate != -999.0F) {
          if(!rateFound) { minRate = maxRate = sample.rate; rateFound = true; }
          minRate = Math.min(minRate, sample.rate);
          maxRate = Math.max(maxRate, sample.rate);
        }
        minChange = Math.min(minChange, sample.value-startingValue);
        maxValue = Math.max(maxValue, sample.value);
        maxChange = Math.max(maxChange, sample.value-startingValue);
      } catch (ArrayIndexOutOfBoundsException e) { }
    }
  }

  public int compareTo(Object o)
  {
    if(o.getClass() != getClass()) return 1;
    // Compares the other name against this one, which reverses the usual order. Objects of any
    // other class compare as greater.
    return ((WatchGraphSeries)o).name.compareTo(name);
  }

  public long getEarliestTime()
  {
    // An empty series reports the current time as its earliest time.
    if(getSampleCount() == 0) return new Date().getTime(); // now
    return ((WatchGraphSample)data.get(0)).time;
  }

  public void setNearZeroRateEnabled(boolean b, float min, float max)
  {
    // The cutoff for hiding/graphing a series is 1/90 of scale.

    if(Math.abs(maxRate) < (max-min) / 90 && Math.abs(minRate) < (max-min) / 90) {
      enabled = b;
    }
  }

  // This one is used for the absolute value graphs.

  public void setNearZeroValueEnabled(boolean b, long min, long max)
  {
    // The cutoff for hiding/graphing a series is 1/90 of scale.

    if(Math.abs(maxValue) < (max-min) / 90 && Math.abs(minValue) < (max-min) / 90) {
      enabled = b;
    }
  }

  private void readObject(ObjectInputStream stream)
          throws IOException, ClassNotFoundException
  {
      stream.defaultReadObject();
      if(data == null) data = new Vector();
    enabled=true;
    valuesAdded = true;
  }

    public boolean equals(Object o)
    {
        try {
            WatchGraphSeries other = (WatchGraphSeries)o;
            // Two series are equal when their names match. A null or non-series argument gives
            // false.
            return other.name.equals(name);
        }
        catch(Exception e) {
            return false;
        }
    }
}
