/*
 * Runs a proxy's CLI script for node n before the node's own login, with the node's connection
 * settings exposed as script variables. A CLIScript2 is built from the proxy's script reader, and
 * a new BatchJobManager (plus a dialog when there is a main frame and not running from batch
 * targets) temporarily replaces the controller's own. Proxy fields, the node's custom data and its
 * address, phone and serial settings are then added as predefined variables. The script flags are
 * raised before the script runs. Afterwards echo, cleanup, the flags and the original batch
 * objects are restored, and a failed or errored script marks loginFailure and is reported through
 * n.throwException.
 */
package garrovo.node;

import garrovo.Controller;
import garrovo.batch.BatchJobManager;
import garrovo.batch.BatchParameterDialog;
import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptException;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.mozilla.javascript.EcmaError;

/**
 * This class deals with CLI*Scripts that have been added to proxies as part of the accounts files
 */
public class ProxyCLIScript
{

    public static void connectProxyCLIScript(Node n) throws NodeException
    {
        CLIScript2 cs2 = null;
        Controller c = n.controller;
        // Cleared before the run so a cancel from an earlier script does not carry into this one.
        c.scriptCanceled = false;

        /*
         * create a file buffer reader to read the script
         */
        try
        {
            // The modem-pool connect type is set before the script is built, so it is in place
            // while the script runs.
            if(n.proxy.modempool) n.connectType = NodeInfo.CONNECT_MODEMPOOL;
            cs2 = new CLIScript2(c, n.proxy.getScriptReader(), "Proxy Script", null);
        }
        catch (Exception e)
        {
            // A script that cannot be opened counts as a login failure, not just a script error.
            n.loginFailure = true;
            n.throwException("Unable to open proxy CLI*script");
            return;
        }

        // Saved here and put back after the run, so the controller's own batch state outlives the
        // proxy script.
        BatchParameterDialog        origBatchDialog = c.batchDialog;
        BatchJobManager             origBjm = c.bjm;

        c.bjm = new BatchJobManager(c);
        // The dialog variant is used only with a GUI main frame outside batch-target runs;
        // otherwise the new manager is reset directly.
        if(c.mainFrame != null && !c.runningFromBatchTargets)
        {
            c.batchDialog = new BatchParameterDialog(c.mainFrame, true, c.bjm, c.frameManager);
            c.batchDialog.resetBatchJob(cs2.filename, true, true);
        }
        else
            c.bjm.resetBatchJob(cs2.filename, true);

        cs2.proxyNode = n;

        /*
         * give the CLIScript access to the predefined variables
         * for the particular node we're going against
         */
        n.clearScriptVariables();
        if(n.proxy != null)
        {
            // Proxy fields are added first, then custom data, then the fixed connection names
            // below.
            for(int i = 0; i < n.proxy.fields.size(); i++)
            {
                ScriptVariable arg = (ScriptVariable)n.proxy.fields.get(i);
                cs2.addPredefinedVariable(arg.name, arg.value);
            }
        }

        if(n.getNodeInfo().custom_data != null)
        {
        	Vector<ScriptVariable> cd = n.getNodeInfo().custom_data;

        	Iterator<ScriptVariable> it = cd.iterator();

        	while (it.hasNext()) {
        		ScriptVariable arg = it.next();
        		cs2.addPredefinedVariable(arg.name, arg.value);
        	}
        }

        if(n.address != null)
            cs2.addPredefinedVariable("address", n.address);
        if(n.phonenumber != null)
            cs2.addPredefinedVariable("phonenumber", n.phonenumber);
        if(n.serialSpeed != null)
            cs2.addPredefinedVariable("serialspeed", n.serialSpeed);
        if(n.modemPassword != null)
            cs2.addPredefinedVariable("modempassword", n.modemPassword);
        if(n.serialSettings != null)
        {
            cs2.addPredefinedVariable("serialsettings", n.serialSettings);
            // Settings such as "8-N-1" give databits "8", parity "N" and stopbits "1"; a value
            // without dashes sets only serialdatabits.
            String [] words = n.serialSettings.split("-");
            // A value made only of dashes, such as "--", splits to an empty array, so no part
            // variables are added.
            if(words.length > 0)
            {
                cs2.addPredefinedVariable("serialdatabits", words[0]);
                if(words.length > 1)
                    cs2.addPredefinedVariable("serialparity", words[1]);
                if(words.length > 2)
                    cs2.addPredefinedVariable("serialstopbits", words[2]);
            }
        }
        /*
         * set parsing script state
         * to true so nodes know not to
         * do certain things that will
         * not make the script run well
         */
        boolean             origParsingState = c.parsingScript;
        // Both flags are saved so the caller's own values come back after the run.
        boolean             origRunningFromScript = c.runningFromScript;

        c.runningFromScript = true;
        c.setParsingScript(true);
        // The batch job is reset again here, after the script flags are raised and just before the
        // run.
        c.bjm.resetBatchJob(cs2.filename, true);
        c.bjm.cliScriptMode = true;

        /*
         * run the script
         */
        String errorstring = null;
        try { cs2.run(); }
        catch (CLIScriptException e)
        {
            // A failed or ended script reports its own failMessage; an error flag replaces that
            // with the exception text, or a message naming the script file when the text is null.
            if(cs2.failed || cs2.ended)
                errorstring = cs2.failMessage;
            if(cs2.error)
            {
                errorstring = e.getMessage();
                if(errorstring == null) errorstring = "Unknown error while running script \"" + new File(cs2.filename).getName() + "\"";
            }

        }
        catch (EcmaError e)
        {
            cs2.failed = true;
            // col is the error column; that many spaces go before the "^" so it sits under the
            // faulty character of the echoed source line.
            int col = e.columnNumber();
            String errSrc = e.lineSource();

            if(errSrc != null)
            {
                errorstring = e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
                errorstring += e.getErrorMessage() + "\r\n" + errSrc + "\r\n";
                for (int i = 0; i < col; i++) errorstring += " ";
                errorstring += "^\r\n";
            }
            else
            {
                errorstring = e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
                errorstring += e.getErrorMessage() + "\r\n";
            }
        }
        catch(Exception e)
        {
            // Any other exception counts as a failure with its message as the error text.
            errorstring = e.getMessage();
            cs2.failed = true;
        }
        // Echo is turned back on whatever the script left it as.
        c.term.setEcho(true);
        // Cleanup errors are ignored so the state restoration below still runs.
        try { cs2.cleanup(false); } catch(Exception e1) {}

        /*
         * Reset parsing script state back to what it was coming
         * into this method
         */
        c.runningFromScript = origRunningFromScript;
        c.setParsingScript(origParsingState);

        c.batchDialog = origBatchDialog;
        c.bjm = origBjm;

        // Only failed or error raise here; a script that merely ended without either is treated as
        // success.
        if(cs2.failed || cs2.error)
        {
            n.loginFailure = true;
            if(errorstring != null)
                n.throwException("Proxy CLI*script failed: " + errorstring);
            // Generic message for failures that captured no error text.
            n.throwException("Proxy CLI*script failed.");
        }

    }

}
