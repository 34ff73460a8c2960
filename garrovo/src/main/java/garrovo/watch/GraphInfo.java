package garrovo.watch;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class GraphInfo implements Serializable {

	static final long serialVersionUID = -3063967320091390246L;
	public Vector seriesInfo = new Vector();
	public Vector watchCommands = new Vector();
	public Hashtable initialValues = null;

	public void addSeries(WatchGraphSeries series) {
		seriesInfo.add(series);
	}

	public void addWatchCommand(WatchCommand wc) {
		watchCommands.add(wc);
	}

	public int getSeriesCount() {
		return seriesInfo.size();
	}

	/**
	 * Trims both vectors to their current size so a serialized instance carries no spare capacity.
	 */
	public void cleanup() {

		seriesInfo.trimToSize();
		watchCommands.trimToSize();
	}

	public boolean equals(Object o) {

		try {

			GraphInfo other = (GraphInfo) o;
			// Any cast failure or null vector field is caught and reported as unequal;
			// initialValues is equal when null on both objects.
			return other.seriesInfo.equals(seriesInfo) &&
				other.watchCommands.equals(watchCommands) &&
				(other.initialValues == null ? initialValues == null : other.initialValues.equals(initialValues));

		} catch (Exception e) {
			return false;
		}

	}

}
