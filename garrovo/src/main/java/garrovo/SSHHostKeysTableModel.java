package garrovo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The known SSH host keys (GarroVo.sshKnownHostsFilename, OpenSSH known_hosts lines
 * "host type key").  Removals are written by save().
 */
public class SSHHostKeysTableModel extends AbstractTableModel {
    private static final String[] columns = { "Host", "Type", "Key" };
    private Vector<String[]> keys = new Vector<String[]>();

    public SSHHostKeysTableModel() {
        File f = new File(GarroVo.sshKnownHostsFilename);
        if (!f.exists()) return;
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.trim().split("\\s+", 3);
                if (fields.length == 3 && !fields[0].startsWith("#")) keys.add(fields);
            }
            in.close();
        } catch (IOException e) {
        }
    }

    public int getColumnCount() { return columns.length; }
    public int getRowCount() { return keys.size(); }
    public String getColumnName(int col) { return columns[col]; }
    public Object getValueAt(int row, int col) { return keys.get(row)[col]; }

    public void removeKey(int row) {
        keys.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void save() {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(GarroVo.sshKnownHostsFilename));
            for (int i = 0; i < keys.size(); i++) {
                String[] k = keys.get(i);
                out.println(k[0] + " " + k[1] + " " + k[2]);
            }
            out.close();
        } catch (IOException e) {
            System.err.println("Unable to save " + GarroVo.sshKnownHostsFilename + ": " + e.getMessage());
        }
    }
}
