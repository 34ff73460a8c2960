/*
 * Holds the state of one batch job run: the ordered prompt variable names, their values, the
 * related jobs started during the run and the per-node return values, and it opens the script
 * itself. Values come from user entry, from a tab-separated data file read one record at a time,
 * from saved preferences, or from built-in names that getValue computes on request. A run resets
 * state and loads the script with getBatchStream. It then either calls openDataFile once and
 * parseNextRecord for each record, or takes values from a dialog, and calls closeDataFile at the
 * end. Registered listeners are told about related jobs, return values and target title changes.
 */
package garrovo.batch;

import garrovo.AddressBook;
import garrovo.Controller;
import garrovo.PasswordIncorrectException;
import garrovo.PasswordRequiredException;
import garrovo.licensing.License;
import garrovo.texteditor.TextEditorPanel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class BatchJobManager {
   /**
    * Prompt variable names in prompt order; data file columns and positional parameters map onto
    * this order.
    */
   public Vector vars = new Vector();
   /**
    * Maps variable name to value; an entry here takes precedence over every built-in name computed
    * in getValue.
    */
   public Hashtable userVariables = new Hashtable();
   public boolean readingFromFile = false;
   public boolean gettingPromptsFromUser = true;
   public String originalFileName = null;
   public String batchFileName = null;
   public String dataFileName = null;
   BufferedReader dataFile;
   Controller controller;
   public boolean canceled = false;
   BatchParameterDialog dialog = null;
   /**
    * Holds the user's password with AddressBook.staticpassword appended, as built by
    * setBatchJobPassword.
    */
   char[] batchJobPassword = null;
   public Vector relatedJobs = new Vector();
   /**
    * Maps node name to a Hashtable of variable name to value, filled by addReturnValue.
    */
   public Hashtable returnValues = new Hashtable();
   private Vector batchJobListeners = new Vector();
   public boolean cliScriptMode = false;
   public boolean failed = false;
   /**
    * Set when getBatchStream wraps a script; getMetaData creates an empty one if it is still null.
    */
   private MetaData metaData = null;
   
   public BatchJobManager(Controller c) {
      controller = c;
   }

   /**
    * Starts a new job named name; unlike reset, it also sets both file names, clears cliScriptMode
    * and can drop all prompt names and values.
    */
   public void resetBatchJob(String name, boolean clearvars) {
      this.originalFileName = name;
      this.batchFileName = name;
      if (clearvars) {
         vars.removeAllElements();
         userVariables.clear();
      }
      cliScriptMode = false;
      readingFromFile = false;
      gettingPromptsFromUser = true;
      dataFileName = null;
      canceled = false;
      relatedJobs.clear();
      returnValues.clear();
      // Only a password identical to AddressBook.staticpassword is discarded; any other stored
      // password survives the reset.
      if (Arrays.equals(batchJobPassword, AddressBook.staticpassword))
         batchJobPassword = null;
   }

   /**
    * Clears per-run state but keeps the job name, the prompt names and values and cliScriptMode,
    * so the same job can run again.
    */
   public void reset() {
      readingFromFile = false;
      gettingPromptsFromUser = true;
      dataFileName = null;
      canceled = false;
      relatedJobs.clear();
      returnValues.clear();
      if (Arrays.equals(batchJobPassword, AddressBook.staticpassword))
         batchJobPassword = null;
   }

   public void setBatchJobPassword(char[] password) {
      if (password != null) {
         // The static value is appended so that getBatchStream builds its cipher from the combined
         // characters; a null password clears the stored one.
         batchJobPassword = (new String(password)+new String(AddressBook.staticpassword)).toCharArray();
      } else {
         batchJobPassword = null;
      }
   }

   /**
    * Switches value entry from user prompts to the data file; openDataFile must still be called
    * before parseNextRecord.
    */
   public void setDataFile(String filename) {
      dataFileName = filename;
      readingFromFile = true;
      gettingPromptsFromUser = false;
   }

   public void addField(String varname) {
      vars.add(varname);
   }
   public int getNumberOfPrompts() {
      return vars.size();
   }
   

   /**
    * A stored user value wins. Otherwise, names starting with lastresponse are parsed as
    * extraction commands over controller.lastResponse, and nowdate, nowtime, nodelist, nodecount
    * and logtofile are computed. Returns null when nothing applies and no default was given.
    */
   public String getValue(Object var) {
      String value = (String) userVariables.get(var);
      boolean delimflag = false;
      String delims = " \t";
      String defaultvalue = null;

      if (value == null) {
         if (var.toString().toLowerCase().startsWith("lastresponse")) {
            StringTokenizer tok = new StringTokenizer(var.toString());
            try {
               String word = tok.nextToken();
               if (!tok.hasMoreTokens()) {
                  value = controller.lastResponse.toString();
               }
               else {
                  while (tok.hasMoreTokens()) {
                     word = tok.nextToken(" ");
                     // findline "text" returns the whole trimmed line of the response that
                     // contains text, or an empty string if text does not occur.
                     if (word.equalsIgnoreCase("findline")) {
                        // The first call consumes the gap up to the opening quote; the second
                        // returns the quoted text.
                        word = tok.nextToken("\"");
                        word = tok.nextToken("\"");
                        if (controller.lastResponse.indexOf(word)!=-1) {
                           int foundindex = controller.lastResponse.indexOf(word);
                           int startindex = controller.lastResponse.lastIndexOf("\n", foundindex);
                           int endindex = controller.lastResponse.indexOf("\n", foundindex);
                           if (startindex==-1) startindex=0;
                           if (endindex==-1) endindex = controller.lastResponse.length();
                           // startindex points at the preceding newline, which trim removes.
                           value = controller.lastResponse.substring(startindex, endindex).trim();
                        } else
                           value = "";
                     }

                     // delim "chars" sets the characters that a following word modifier splits on,
                     // in place of space and tab.
                     if (word.equalsIgnoreCase("delim")) {
                        word = tok.nextToken("\"");
                        word = tok.nextToken("\"");
                        if (word.startsWith("\"") && !word.endsWith("\"")) {
                           String restofdelim = tok.nextToken("\"");
                           if (restofdelim!=null) word += restofdelim;
                        }
                        word = word.replaceAll("\"", "");
                        delims = word;
                        delimflag = true;
                     }
                     if (word.equalsIgnoreCase("line")) {
                        word = tok.nextToken(" ");
                        int linenumber = Integer.parseInt(word) - 1;
                        int scanindex = 0;
                        int responselinenumber = 0;
                        if (linenumber > 0) {
                           while (responselinenumber < linenumber && scanindex != -1) {
                              scanindex = controller.lastResponse.indexOf("\n", scanindex + 1);
                              responselinenumber++;
                           }
                           // A response with too few lines leaves value unchanged; continue goes
                           // on to the next modifier.
                           if (scanindex == -1) continue;
                           if (responselinenumber == linenumber) {
                              int endofline = controller.lastResponse.indexOf("\n", scanindex + 1);
                              if (endofline>=0) {
                                 value = controller.lastResponse.substring(scanindex, endofline).trim();
                              } else {
                                 value = controller.lastResponse.substring(scanindex).trim();
                              }
                           }
                        }
                     }
                     // word N picks the Nth token, counted from 1, of the value produced so far,
                     // or of the whole response when nothing has been produced yet.
                     if (word.equalsIgnoreCase("word")) {
                        word = tok.nextToken(" ");
                        int wordnumber = Integer.parseInt(word);
                        StringTokenizer words;
                        int scanindex = 0;
                        if (wordnumber > 0) {
                           if (value == null) value = controller.lastResponse.toString();
                           if (delimflag)
                              words = new StringTokenizer(value, delims);
                           else
                              words = new StringTokenizer(value);
                           String responseWord = null;
                           try {
                              while (scanindex < wordnumber) {
                                 responseWord = words.nextToken();
                                 scanindex++;
                              }
                              if (scanindex == wordnumber) value = responseWord;
                           } catch (NoSuchElementException e) {
                              // Too few tokens yields the default, which is still null unless a
                              // default modifier came earlier.
                              value = defaultvalue;
                           }
                        }
                     }
                     // default "text" supplies a value that is used when the earlier modifiers
                     // produced nothing, and also, further down, when they produced an empty
                     // string.
                     if (word.equalsIgnoreCase("default")) {
                        word = tok.nextToken("\"");
                        defaultvalue = tok.nextToken("\"");
                        if (value==null) value = defaultvalue;
                     }
                  }
               }

            } catch (NoSuchElementException e) {
               value = null;
            } catch (NumberFormatException e) {
               value = null;
            }

         }

         if (var.toString().equalsIgnoreCase("nowdate")) {
            // The pattern gives the month abbreviation and two-digit day, an underscore, then the
            // two-digit year, in the default locale.
            value = new SimpleDateFormat("MMMdd_yy").format(new Date());
         }
         if (var.toString().equalsIgnoreCase("nowtime")) {
            value = new SimpleDateFormat("HH:mm:ss").format(new Date());
         }
         if (var.toString().toLowerCase().equals("nodelist")) {
            value = controller.controllerTabName;
         }
         if (var.toString().toLowerCase().equals("nodecount")) {
            value = Integer.toString(controller.nodeManager.getSelectedNodeCount());
         }
         if (var.toString().toLowerCase().equals("logtofile")) {
            try {
               if (controller.logfilename[1].length() == 0)
                  value = "off";
               else
                  value = controller.logfilename[1];
            } catch (NullPointerException e) {
               value = "off";
            }
         }
      }
      // An empty result is replaced by the default when one was given, so findline on absent text
      // followed by default "none" gives none.
      if (value!=null && value.length()==0 && defaultvalue!=null)
         value = defaultvalue;
      
      if (value==null) 
         value = defaultvalue;      
      return value;
   }

   public void setValue(Object var, String value) {
      // Null names or values are ignored, so a null never replaces a stored value.
      if (var == null || value == null) return;
      userVariables.put(var, value);
   }

   /**
    * Assigns parameters to prompt variables by position; extra parameters are ignored, and missing
    * ones leave the remaining variables unchanged.
    */
   public void setParameters(String[] parameters) {
      if (parameters == null) return;
      for (int i=0; i<parameters.length && i<vars.size(); i++) {
         setValue(vars.get(i), parameters[i]);
      }
   }
   
   /**
    * Replaces the prompt list while keeping the stored values.
    */
   public void setVariableNames(String[] varnames) {
      if (varnames == null) return;
      vars.clear();
      for (int i=0; i<varnames.length; i++)
         addField(varnames[i]);
   }
   
   public String[] getVariableNames() {
      Vector parameters = new Vector();
      for (int i=0; i<vars.size(); i++) {

         parameters.add(vars.get(i));
      }
      return (String[]) parameters.toArray(new String[0]);
      
   }
   /**
    * Returns a value for each prompt in order, taking an unset one from the dialog when one is
    * open; entries may still be null.
    */
   public String[] getVariableValues() {
      Vector parameters = new Vector();
      for (int i=0; i<vars.size(); i++) {
         String value = getValue(vars.get(i));
         if (value==null && dialog!=null)
            value = dialog.getValueFromGUI(vars.get(i));
         parameters.add(value);
      }
      return (String[]) parameters.toArray(new String[0]);
      
   }
   
   /**
    * Built-in names and defaults count as set, since this goes through getValue.
    */
   public boolean isValueSet(Object var) {
      if (getValue(var) == null)
         return false;
      else
         return true;
   }

   /**
    * Returns true for an empty prompt list.
    */
   public boolean allValuesReady() {
      for (int i = 0; i < vars.size(); i++)
         if (!isValueSet(vars.get(i)))
            return false;
      return true;
   }

   public void unsetValue(Object var) {
      userVariables.remove(var);
   }

   /**
    * Counts every line, including a header row that openDataFile may skip, and returns -1 when the
    * file cannot be opened or read. The name is tried as a URL first, then as a local path if it
    * does not parse as one.
    */
   public int getDataFileLength() {
      int returnValue = 0;
      try {
         BufferedReader data;
         try {
            data = new BufferedReader(
                     new InputStreamReader(
                     new URL(dataFileName)
                     .openStream()));
         } catch (MalformedURLException e) {
            data =
                     new BufferedReader(
                     new InputStreamReader(
                     new FileInputStream(dataFileName)));
         }
         while (data.readLine() != null)
            returnValue++;
         data.close();
         return returnValue;
      } catch (FileNotFoundException exc) {
         exc.printStackTrace();
         return -1;
      } catch (IOException exc) {
         exc.printStackTrace();
         return -1;
      }
   }

   /**
    * Opens dataFileName as a URL or local path for parseNextRecord. When the batchdataheaderrow
    * preference is true, which is the default, the first line is discarded as a header. Returns
    * false on any I/O failure.
    */
   public boolean openDataFile() {
      try {
         Preferences prefs = controller.options.getPreferences();
         boolean skipHeader = prefs.getBoolean("batchdataheaderrow", true);
         InputStream inputStream;
         try {
            inputStream =
                     new URL(dataFileName)
                    .openStream();
         } catch (MalformedURLException e) {
            inputStream = new FileInputStream(dataFileName);
         }
         dataFile =
                  new BufferedReader(
                  new InputStreamReader(inputStream));
         if (skipHeader) dataFile.readLine();
         return true;
      } catch (FileNotFoundException exc) {
         return false;
      } catch (IOException exc) {
         return false;
      }
   }

   /**
    * Requires a prior successful openDataFile; errors on close are ignored.
    */
   public void closeDataFile() {
      try {
         dataFile.close();
      } catch (IOException exc) {
      }
   }

   /**
    * Reads the next tab-separated line into the prompt variables in order. If a line has fewer
    * fields than there are prompts, the next line is read and assignment restarts at the first
    * variable. With prompts a, b, c, the lines "x\ty" then "p\tq\tr" leave a=p, b=q, c=r and
    * return true. Returns false at end of file, on a read error, or when there are no prompts.
    */
   public boolean parseNextRecord() {
      if (vars.size() == 0) return false;
      int fieldIndex = 0;
      try {
         while (fieldIndex < vars.size()) {
            String recordString = dataFile.readLine();
            if (recordString == null) return false;
            // StringTokenizer merges adjacent tabs, so an empty field shifts later values to the
            // left.
            StringTokenizer record = new StringTokenizer(recordString, "\t");
            fieldIndex = 0;
            while (record.hasMoreTokens() &&
                     fieldIndex < vars.size()) {
               setValue(vars.get(fieldIndex), record.nextToken());
               fieldIndex++;
            }
         }
         if (fieldIndex < vars.size())
            return false;
         else
            return true;
      } catch (IOException exc) {
         return false;
      }
   }

   /**
    * Returns the script contents, decrypting them when the file starts with
    * TextEditorPanel.encryptionHeader. An encrypted file with no password set throws
    * PasswordRequiredException. If decryption does not reproduce the header,
    * PasswordIncorrectException is thrown. Expiry is checked in getBatchFileInputStream.
    */
   public InputStream getBatchStream()
           throws 	java.io.IOException,
           PasswordRequiredException,
           PasswordIncorrectException,
           ScriptExpiredException {
      boolean encrypted=false;
      try {
         byte[] buf = new byte[1024];
         int bytesRead=0;
         int totalBytesRead=0;
         // A name that parses as a URL is first downloaded to a temporary file;
         // MalformedURLException means the name is a local path, and the copy is skipped.
         BufferedInputStream bis = new BufferedInputStream(new URL(batchFileName).openStream());
         File tempFile = File.createTempFile("batch", ".txt");
         tempFile.deleteOnExit();
         BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
         boolean encryptionCheckDone=false;
            while(bytesRead>=0){
               totalBytesRead+=(bytesRead=bis.read(buf));
               if(bytesRead>0){
                  if(!encryptionCheckDone && totalBytesRead>=TextEditorPanel.encryptionHeader.length) {
                     encryptionCheckDone=true;
                     
                     encrypted=true;
                     for (int i=0; i<TextEditorPanel.encryptionHeader.length; i++)
                        if (buf[i]!=TextEditorPanel.encryptionHeader[i]) encrypted=false;
                     bos.write(buf,0,bytesRead);
                  } else {
                     bos.write(buf,0,bytesRead);
                  }
               }
            }
            bos.close();
            bis.close();
            // From here on batchFileName names the local copy, so later calls treat it as a local
            // path.
            batchFileName = tempFile.getAbsolutePath();
      } catch (MalformedURLException e) {
      }
      FileInputStream fis = new FileInputStream(batchFileName);
      byte firstSegment[] = new byte[TextEditorPanel.encryptionHeader.length];

      try {
         fis.read(firstSegment, 0, TextEditorPanel.encryptionHeader.length);
         // Decided anew from the first bytes of the local file.
         encrypted = true;
         for (int i = 0; i < TextEditorPanel.encryptionHeader.length; i++)
            if (firstSegment[i] != TextEditorPanel.encryptionHeader[i]) {
               encrypted = false;
               break;
            }
         if (encrypted) {
            if (batchJobPassword != null) {
		        Cipher cipher;
               cipher = AddressBook.buildCipher(Cipher.DECRYPT_MODE, batchJobPassword);
               CipherInputStream cis = new CipherInputStream(fis, cipher);
               byte[] temp = new byte[TextEditorPanel.encryptionHeader.length];
               // With the right password, the decrypted stream starts with the same header bytes;
               // reading them here also leaves the stream positioned after them for the caller.
               cis.read(temp, 0, TextEditorPanel.encryptionHeader.length);
               boolean passwordCorrect = true;
               for (int i = 0; i < temp.length; i++) {
                  if (temp[i] != TextEditorPanel.encryptionHeader[i]) {
                     passwordCorrect = false;
                     break;
                  }
               }
               if (!passwordCorrect) throw new PasswordIncorrectException();
               return getBatchFileInputStream(cis);
            }
            throw new PasswordRequiredException();
         }
         else
            return getBatchFileInputStream(new FileInputStream(batchFileName));
      } catch (IOException e) {
         // If reading the header fails, the file is treated as plain.
         return getBatchFileInputStream(new FileInputStream(batchFileName));
      }
   }

   /**
    * The metadata is stored before the expiry check, so getMetaData reflects the script even when
    * ScriptExpiredException is thrown; License.isInternal() lifts the expiry.
    */
   private BatchFileInputStream getBatchFileInputStream(InputStream is)
           throws ScriptExpiredException{
      BatchFileInputStream bfis = new BatchFileInputStream(is);
      this.metaData = bfis.getMetaData();
      if(Calendar.getInstance().getTime().after(metaData.getExpiryDate())
              && !License.isInternal()){
         throw new ScriptExpiredException(metaData);
      }
      return bfis;
   }
   /**
    * Replaces the lastbatchjob preferences node with the job name, the remember flag, every user
    * variable and every prompt value, for loadPromptValues to restore for the same job. Removing
    * the node first drops keys left by earlier jobs.
    */
   public void savePromptValues(boolean remember) {
      Preferences prefs = controller.options.getPreferences();

      // Clear the old node
      Preferences jobNode = prefs.node("lastbatchjob");
      try {
         jobNode.removeNode();
      } catch (BackingStoreException e) {
      }

      // Make a new node
      jobNode = prefs.node("lastbatchjob");
      jobNode.put("_batchjob", originalFileName);
      jobNode.putBoolean("_remembervalues", remember);

      // Save user variable values
      Enumeration e = userVariables.keys();
      while (e.hasMoreElements()) {
         String uservarname = (String) e.nextElement();
         jobNode.put(uservarname, getValue(uservarname));
      }

      for (int i = 0; i < vars.size(); i++) {
         try {
            String value = getValue(vars.get(i));
            if (value==null && dialog!=null)
               value = dialog.getValueFromGUI(vars.get(i));
            // Preferences.put rejects a null value with NullPointerException, so prompts with no
            // value are skipped.
            jobNode.put((String)vars.get(i), value);
         } catch (NullPointerException e1) {
         } // Ignore null values
          
         try {
            prefs.flush();
         } catch (BackingStoreException e1) {
            e1.printStackTrace();
         }
      }
   }

   /**
    * Restores saved values only when the saved job name matches originalFileName and remembering
    * is enabled, which defaults to true. A saved value fills a variable only if getValue still
    * returns null for it, so current values and built-in names are kept. The resulting value is
    * also pushed into the open dialog.
    */
   public void loadPromptValues() {
      Preferences prefs = controller.options.getPreferences();
      Preferences jobNode = prefs.node("lastbatchjob");
      String lastName = jobNode.get("_batchjob", null);
      if (lastName == null ||
               !lastName.equals(originalFileName)) {
         // Different batch job
      } else {
         try {
            if (jobNode.getBoolean("_remembervalues", true)) {
               String[] keys = jobNode.keys();
               for (int i = 0; i < keys.length; i++) {
                  // Special meta keys that are not prompt values
                  if (keys[i].equals("_batchjob"))
                     continue;
                  if (keys[i].equals("_remembervalues")) continue;

                  if (getValue(keys[i])==null) 
                     setValue(keys[i], jobNode.get(keys[i], null));
                  if (dialog!=null) dialog.setValueInGUI(keys[i], getValue(keys[i]));
               }
            }
         } catch (BackingStoreException e) {
         }
      }

   }

   /**
    * Records a job started from this one and tells each listener.
    */
   public void addRelatedJob(String name, String filename) {
      BatchJobInfo job;
      relatedJobs.add(
               job = new BatchJobInfo(name, filename));
      fireRelatedJobAdded(job);
   }

   /**
    * Stores varname=varvalue under each node in nodenames, creating that node's table on first
    * use, and notifies listeners once per node. A later value for the same node and name replaces
    * the earlier one. A null name or value is ignored.
    */
   public void addReturnValue(String[] nodenames, String varname, String varvalue) {
      if (varvalue==null || varname==null) return;
      for (int i=0; i<nodenames.length; i++) {
         Hashtable valuesForNode=(Hashtable) returnValues.get(nodenames[i]);
         if (valuesForNode == null) {
            returnValues.put(nodenames[i], valuesForNode = new Hashtable());
         }
         valuesForNode.put(varname, varvalue);
         fireReturnValueChanged(nodenames[i], varname, varvalue);
      }
   }
   
   public void fireReturnValueChanged(String nodename, String varname, String varvalue) {
      for (int i=0; i<batchJobListeners.size(); i++)
         ((BatchJobListener)batchJobListeners.get(i)).returnValueChanged(nodename, varname, varvalue);
   }
   public void fireRelatedJobAdded(BatchJobInfo job) {
      for (int i=0; i<batchJobListeners.size(); i++)
         ((BatchJobListener)batchJobListeners.get(i)).relatedJobAdded(job);
   }
   /**
    * Only forwards the title to listeners; nothing is stored here.
    */
   public void setTargetTitle(String s) {
      for (int i=0; i<batchJobListeners.size(); i++)
         ((BatchJobListener)batchJobListeners.get(i)).targetTitleChanged(s);
   }
   public void addBatchJobListener(BatchJobListener l) {
      batchJobListeners.add(l);
   }
   public void removeBatchJobListener(BatchJobListener l) {
      batchJobListeners.remove(l);
   }
   
   /**
    * Never returns null; before any script is opened, this creates an empty MetaData and keeps it.
    */
   public MetaData getMetaData(){
      if(this.metaData == null){
         metaData = new MetaData();
      }
      return this.metaData;
   }

   /**
    * Names come in Hashtable enumeration order, which is unspecified.
    */
   public String[] getUserVariableNames() {
      Vector userVariableNames = new Vector();
      Enumeration e = userVariables.keys();
      while (e.hasMoreElements())
         userVariableNames.add((String)e.nextElement());
      return (String[]) userVariableNames.toArray(new String[0]);
   }

   public String[] getUserVariableValues() {
      Vector userVariableValues = new Vector();
      Enumeration e = userVariables.elements();
      while (e.hasMoreElements())
         userVariableValues.add((String)e.nextElement());
      return (String[]) userVariableValues.toArray(new String[0]);
   }
}
