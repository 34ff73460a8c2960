package garrovo.watch;

import java.io.Serializable;

// Each series has a list of WatchGraphSamples (time and value).

public class WatchGraphSample implements Serializable
{
    static final long serialVersionUID = -8179898375746904210L;
  /**
   * The rate is -999 when no rate is available for the sample.
   */
  float rate;
  long value;

  long time;

  public WatchGraphSample(long value, float rate, long time)
  {
    this.value=value;
    this.rate = rate;
    this.time=time;
  }

  public String toString()
  {
    // The rate is left out of this text.
    return "Sample value=" + value + " time=" + time;
  }
}
