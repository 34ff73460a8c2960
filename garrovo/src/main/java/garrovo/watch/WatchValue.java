/*
 * Holds the public, mutable state of one watched value. This covers sample count, start, current,
 * min and max readings with their previous "last" copies, and rate figures. It also holds a
 * running total, graph position, id and colour, an active flag and its WatchCommand.
 */
package garrovo.watch;

import java.awt.Color;

/**
 * State of one watched value: samples, rates, extremes and graph settings.
 */
public class WatchValue {
    public int screeny;
    public int startx;
    public int endx;
    public int numSamples;
    public long startValue;
    public float rate;
    public float lastRate;
    public float minrate;
    public float lastMinrate;
    public float maxrate;
    public float lastMaxrate;
    public long current;
    public long lastCurrent;
    public long min;
    public long lastMin;
    public long max;
    public long lastMax;
    public long total;
    public float totalRate;
    public int graphId = -1;
    public Color graphColor = null;
    public boolean active = true;
    public WatchCommand watchCommand = null;
}
