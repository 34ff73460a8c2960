package garrovo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * An embedded button holding a series of timed values; pressing it shows them as a graph.
 */
public class CLIGraphButton extends CLIButton {
    private String seriesName;
    private Vector<long[]> values = new Vector<long[]>();

    public CLIGraphButton(String label, String seriesName, Controller controller) {
        super(label);
        this.seriesName = seriesName;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showGraph();
            }
        });
    }

    /** Adds a value taken at a time (ms). */
    public void addValue(long value, long time) {
        values.add(new long[] { value, time });
    }

    public int getValueCount() {
        return values.size();
    }

    private void showGraph() {
        JPanel graph = new JPanel() {
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (values.size() < 2) return;
                long minT = Long.MAX_VALUE, maxT = Long.MIN_VALUE, maxV = 1;
                for (int i = 0; i < values.size(); i++) {
                    minT = Math.min(minT, values.get(i)[1]);
                    maxT = Math.max(maxT, values.get(i)[1]);
                    maxV = Math.max(maxV, values.get(i)[0]);
                }
                int w = getWidth() - 20, h = getHeight() - 20;
                g.setColor(Color.blue);
                for (int i = 1; i < values.size(); i++) {
                    long[] a = values.get(i - 1), b = values.get(i);
                    g.drawLine(10 + (int) ((a[1] - minT) * w / Math.max(1, maxT - minT)), 10 + h - (int) (a[0] * h / maxV),
                        10 + (int) ((b[1] - minT) * w / Math.max(1, maxT - minT)), 10 + h - (int) (b[0] * h / maxV));
                }
            }
        };
        graph.setBackground(Color.white);
        graph.setPreferredSize(new Dimension(400, 200));
        JOptionPane.showMessageDialog(this, graph, getText() + (seriesName != null ? ": " + seriesName : ""), JOptionPane.PLAIN_MESSAGE);
    }
}
