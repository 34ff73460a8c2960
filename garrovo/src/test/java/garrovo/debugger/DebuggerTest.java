package garrovo.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.GarroVo;
import garrovo.node.ResponsePrinter;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script debugger (a window: run under xvfb-run): "script -debug" stops on the first line,
 * steps, shows variables and watch expressions, evaluates in the console, and resumes to the end.
 */
public class DebuggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object field(Object o, String name) throws Exception {
        Field f = DebugDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void click(final Object button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) button).doClick();
            }
        });
    }

    private static DebugDialog findDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof DebugDialog && windows[j].isShowing())
                    return (DebugDialog) windows[j];
            Thread.sleep(100);
        }
        throw new AssertionError("no debugger window");
    }

    /** Waits until the variables view lists name with the value. */
    private static void waitForVariable(DebugDialog dialog, String name, String value) throws Exception {
        String seen = "";
        for (int i = 0; i < 100; i++) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((VariableTreeModel) field(dialog, "varTreeModel")).getRoot();
            seen = "";
            for (int j = 0; j < root.getChildCount(); j++)
                seen += ((DefaultMutableTreeNode) root.getChildAt(j)).getUserObject() + ";";
            if (seen.contains(name) && seen.contains(value))
                return;
            Thread.sleep(100);
        }
        throw new AssertionError(name + "=" + value + " not in " + seen);
    }

    @Test(timeout = 120000)
    public void stepInspectEvaluateAndResume() throws Exception {
        GarroVo garrovo = new GarroVo(new String[] { "-noab", "-log", new File(tmp.getRoot(), "debug.log").getPath(), "-script", "none" });
        garrovo.options.runBatchJobAndQuit = false;
        Controller controller = new Controller(garrovo, new ResponsePrinter());
        File result = new File(tmp.getRoot(), "result.txt");
        File script = new File(tmp.getRoot(), "debug.js");
        FileWriter w = new FileWriter(script);
        w.write("// cliscript2\nvar a = 1;\nvar b = a + 41;\nvar c = b * 2;\n"
                + "var f = new File('" + result.getPath() + "'); f.open(); f.writeln(String(c)); f.close();\n");
        w.close();
        controller.issueCommand("script -debug \"" + script.getPath() + "\"");

        DebugDialog dialog = findDialog();
        ExpressionTreeModel expressions = (ExpressionTreeModel) field(dialog, "expTreeModel");
        expressions.addExpression("b + 1");
        expressions.addExpression(" b + 1 ");
        assertEquals(1, expressions.expressions.size());
        click(field(dialog, "stepOverButton"));
        click(field(dialog, "stepOverButton"));
        waitForVariable(dialog, "a", "1");
        click(field(dialog, "stepOverButton"));
        waitForVariable(dialog, "b", "42");
        Expression watched = (Expression) expressions.expressions.get(0);
        for (int i = 0; i < 100 && !new Double(43).equals(watched.value); i++)
            Thread.sleep(100);
        assertEquals(new Double(43), watched.value);

        final JTextField eval = (JTextField) field(dialog, "evalTextField");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                eval.setText("b * 10");
                eval.postActionEvent();
            }
        });
        JTextArea console = (JTextArea) field(dialog, "consoleTextArea");
        for (int i = 0; i < 100 && !console.getText().contains("420"); i++)
            Thread.sleep(100);
        assertTrue(console.getText(), console.getText().contains("420"));

        click(field(dialog, "resumeToggleButton"));
        for (int i = 0; i < 100 && !result.exists(); i++)
            Thread.sleep(100);
        Thread.sleep(500);
        assertEquals("84\n", new String(Files.readAllBytes(result.toPath())));
    }

    @Test(timeout = 120000)
    public void stepOutPausesInTheCaller() throws Exception {
        GarroVo garrovo = new GarroVo(new String[] { "-noab", "-log", new File(tmp.getRoot(), "debug.log").getPath(), "-script", "none" });
        garrovo.options.runBatchJobAndQuit = false;
        Controller controller = new Controller(garrovo, new ResponsePrinter());
        File result = new File(tmp.getRoot(), "result.txt");
        File script = new File(tmp.getRoot(), "stepout.js");
        FileWriter w = new FileWriter(script);
        w.write("// cliscript2\nfunction f() {\n  var x = 1;\n  var y = 2;\n  return x + y;\n}\nvar r = f();\nvar s = r * 2;\n"
                + "var out = new File('" + result.getPath() + "'); out.open(); out.writeln(String(s)); out.close();\n");
        w.close();
        controller.issueCommand("script -debug \"" + script.getPath() + "\"");

        final DebugDialog dialog = findDialog();
        ((BreakpointManager) field(dialog, "breakpointManager")).addBreakpoint(script, 3);
        final DefaultListModel stack = (DefaultListModel) field(dialog, "stackListModel");
        click(field(dialog, "resumeToggleButton"));
        // stopped in f on its first line; step out of it
        for (int i = 0; i < 100 && !(stack.size() == 2 && dialog.getCurrentLineNumber() == 3); i++)
            Thread.sleep(100);
        assertEquals(3, dialog.getCurrentLineNumber());
        click(field(dialog, "stopOutButton"));
        // the caller stops on its next line, before the result is written
        for (int i = 0; i < 100 && !(stack.size() == 1 && dialog.getCurrentLineNumber() == 8); i++)
            Thread.sleep(100);
        assertEquals(8, dialog.getCurrentLineNumber());
        waitForVariable(dialog, "r", "3");
        assertFalse(result.exists());

        click(field(dialog, "resumeToggleButton"));
        for (int i = 0; i < 100 && !result.exists(); i++)
            Thread.sleep(100);
        Thread.sleep(500);
        assertEquals("6\n", new String(Files.readAllBytes(result.toPath())));
    }
}
