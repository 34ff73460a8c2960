/*
 * Holds one logged sample (series index, time, value and rate) along with a series count.
 */
package garrovo.watch;

public class WatchLogRecord implements Comparable
{
    public int seriescount;
    public int series;
    public long time;
    public long value;
    public float rate;

    public WatchLogRecord(int seriescount, int series, long time, long value, float rate)
    {
        this.seriescount = seriescount;
        this.series = series;
        this.time = time;
        this.value = value;
        this.rate = rate;
    }


    /**
     * Orders by series index only, so records for one series compare equal whatever their time.
     */
    public int compareTo(Object o)
    {
        if(series < ((WatchLogRecord)o).series) return -1;
        if(series > ((WatchLogRecord)o).series) return 1;
        return 0;
    }
}
