/*
 * Reads an XML log configuration once and turns it into a subdirectory and a file name for each
 * queued log file. The constructor runs a SAX parse with this object as content handler.
 * startElement stores a directory format, a filename format and an enabled flag for each log type,
 * and the LogConfiguration element supplies the defaults. getDirectory and getFilename choose the
 * format for the file's logType code and expand it through parseFormat, which replaces each
 * {field} with file details or date text. Both getters return null until a parse has finished.
 */
package garrovo.log;

import garrovo.MainOptions;
import garrovo.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class LogFormat extends XMLFilterImpl {
   /**
    * Per-type formats stay null unless their element carries the attribute, and null means the
    * default format is used.
    */
   private String defaultDir = "";
   private String sessionDir = null;
   private String deviceDir = null;
   private String alarmDir = null;
   private String spatDir = null;
   private String pollDir = null;
   private String userDir = null;
   private String traceDir = null;
   private String watchDir = null;

   private String defaultFilename = null;
   private String sessionFilename = null;
   private String deviceFilename = null;
   private String alarmFilename = null;
   private String spatFilename = null;
   private String pollFilename = null;
   private String userFilename = null;
   private String traceFilename = null;
   private String watchFilename = null;

   /**
    * Every type is enabled until its element sets enabled to something other than true.
    */
   private boolean defaultEnabled = true;
   private boolean sessionEnabled = true;
   private boolean deviceEnabled = true;
   private boolean alarmEnabled = true;
   private boolean spatEnabled = true;
   private boolean pollEnabled = true;
   private boolean userEnabled = true;
   private boolean traceEnabled = true;
   private boolean watchEnabled = true;

   public boolean loaded = false;

   public LogFormat(File configFile) {
      BufferedReader in = null;
      try {
         in = new BufferedReader(new FileReader(configFile));
         SAXParserFactory spf = SAXParserFactory.newInstance();
         spf.setNamespaceAware(true);
         // External entities and external DTDs are not loaded, so the parse reads only the given
         // file.
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         XMLReader xmlReader = spf.newSAXParser().getXMLReader();
         xmlReader.setContentHandler(this);

         InputSource is = new InputSource(in);
         xmlReader.parse(is);
         // Reached only when the whole document parsed without an exception; any failure leaves
         // loaded false, and the getters then return null.
         loaded = true;
      } catch (Exception e) {
         // configuration could not be read; loaded stays false
      } finally {
         // If the file could not be opened, in is still null; the exception from closing it is
         // caught and ignored.
         try {
            in.close();
         } catch (Exception e) {
         }
      }
   }

   public String getDirectory(QueuedFile file) {
      if (loaded) {
         String dirFormat = null;
         // Codes 1, 2 and 4 to 9 have their own formats. Code 3, any other code, or a type whose
         // element gave no subdirectoryFormat uses defaultDir.
         switch (file.logType) {
         case 1:
            dirFormat = sessionDir;
            break;
         case 2:
            dirFormat = deviceDir;
            break;
         case 4:
            dirFormat = alarmDir;
            break;
         case 5:
            dirFormat = spatDir;
            break;
         case 6:
            dirFormat = watchDir;
            break;
         case 7:
            dirFormat = pollDir;
            break;
         case 8:
            dirFormat = userDir;
            break;
         case 9:
            dirFormat = traceDir;
            break;
         default:
         }
         if (dirFormat == null) dirFormat = defaultDir;
         // An empty format gives the empty string, meaning no subdirectory, so null stays reserved
         // for the unloaded case.
         return dirFormat.length() > 0 ? parseFormat(file, dirFormat) : "";
      } else return null;
   }

   public String getFilename(QueuedFile file) {
      if (loaded) {
         String extension = "";
         // Keeps only the text after the last dot of the source name: poll.tmp.txt gives .txt, and
         // a name without a dot gets no extension.
         if (file.file.getName().lastIndexOf('.') != -1) extension = "." + file.file.getName().substring(file.file.getName().lastIndexOf('.') + 1);

         String nameFormat = null;
         // A disabled type returns null at once, without trying the default format.
         switch (file.logType) {
         case 1:
            if (sessionEnabled) nameFormat = sessionFilename; else return null;
            break;
         case 2:
            if (deviceEnabled) nameFormat = deviceFilename; else return null;
            break;
         case 4:
            if (alarmEnabled) nameFormat = alarmFilename; else return null;
            break;
         case 5:
            if (spatEnabled) nameFormat = spatFilename; else return null;
            break;
         case 6:
            if (watchEnabled) nameFormat = watchFilename; else return null;
            break;
         case 7:
            if (pollEnabled) nameFormat = pollFilename; else return null;
            break;
         case 8:
            if (userEnabled) nameFormat = userFilename; else return null;
            break;
         case 9:
            if (traceEnabled) nameFormat = traceFilename; else return null;
            break;
         default:
         }
         // Unknown codes and types without filenameFormat fall back to the default, which can
         // itself be disabled.
         if (nameFormat == null) {
            if (defaultEnabled) nameFormat = defaultFilename; else return null;
         }

         String filename = Utils.cleanupFilename(nameFormat.length() > 0 ? parseFormat(file, nameFormat) : "");
         // A name that comes out empty yields null, so callers get null both for disabled types
         // and for formats that expand to nothing.
         return filename.length() > 0 ? filename + extension : null;
      } else return null;
   }

   /**
    * Splits on braces and keeps the braces as tokens, so log_{devicename}_{site} yields log_, {,
    * devicename, }, _, {, site, }. Text outside braces is copied as is, and text inside is a field
    * name. With nodeName " R7 " and nodeSite null, that example expands to log_R7_NOSITE.
    */
   private String parseFormat(QueuedFile file, String format) {
      String returnValue = "";
      StringTokenizer tok = new StringTokenizer(format, "{}", true);
      boolean field = false;
      while (tok.hasMoreTokens()) {
         String token = tok.nextToken();
         if (token.equals("{")) {
            field = true;
            continue;
         }
         if (token.equals("}")) {
            field = false;
            continue;
         }

         if (!field) {
            returnValue += token;
            continue;
         }

         // Field names are matched without regard to case. Log type codes map to the same words as
         // the configuration elements, and a code not listed gives unknown.
         if (token.equalsIgnoreCase("logtype")) {
            switch (file.logType) {
            case 1:
               returnValue += "session";
               break;
            case 2:
               returnValue += "device";
               break;
            case 4:
               returnValue += "alarm";
               break;
            case 5:
               returnValue += "spat";
               break;
            case 6:
               returnValue += "watch";
               break;
            case 7:
               returnValue += "poll";
               break;
            case 8:
               returnValue += "user";
               break;
            case 9:
               returnValue += "trace";
               break;
            default:
               returnValue += "unknown";
            }
         }
         if (token.equalsIgnoreCase("username")) {
            // Comes from the shared user preference rather than from the file, and adds nothing
            // while that preference is unset.
            if (MainOptions.prefsUser != null) returnValue += MainOptions.prefsUser.trim();
            continue;
         }
         if (token.equalsIgnoreCase("devicename")) {
            // A missing device detail inserts a fixed placeholder such as NONAME rather than being
            // left out.
            returnValue += file.nodeName != null ? file.nodeName.trim() : "NONAME";
            continue;
         }
         if (token.equalsIgnoreCase("deviceaddress")) {
            returnValue += file.nodeAddress != null ? file.nodeAddress.trim() : "NOADDRESS";
            continue;
         }
         if (token.equalsIgnoreCase("devicetype")) {
            returnValue += file.nodeType != null ? file.nodeType.trim() : "NOTYPE";
            continue;
         }
         if (token.equalsIgnoreCase("region")) {
            returnValue += file.nodeRegion != null ? file.nodeRegion.trim() : "NOREGION";
            continue;
         }
         if (token.equalsIgnoreCase("site")) {
            returnValue += file.nodeSite != null ? file.nodeSite.trim() : "NOSITE";
            continue;
         }
         if (token.equalsIgnoreCase("siteid")) {
            returnValue += file.nodeSiteid != null ? file.nodeSiteid.trim() : "NOSITEID";
            continue;
         }
         if (token.equalsIgnoreCase("siteid2")) {
            returnValue += file.nodeSiteid2 != null ? file.nodeSiteid2.trim() : "NOSITEID2";
            continue;
         }
         if (token.equalsIgnoreCase("clli")) {
            // Prefers the second site id and otherwise uses the node name.
            returnValue += file.nodeSiteid2 != null ? file.nodeSiteid2.trim() : file.nodeName.trim();
            continue;
         }
         if (token.equalsIgnoreCase("cllistart")) {
            // Adds one character only: the first of siteid2 when it has non-blank text, otherwise
            // the first of the node name.
            returnValue += file.nodeSiteid2 != null && file.nodeSiteid2.trim().length() > 0 ? file.nodeSiteid2.trim().substring(0, 1) : file.nodeName.trim().substring(0, 1);
            continue;
         }
         if (token.equalsIgnoreCase("book")) {
            returnValue += file.nodeBook != null ? file.nodeBook.trim() : "NOBOOK";
            continue;
         }

         // Any other field name is treated as a SimpleDateFormat pattern, so {yyyy} gives the
         // four-digit year.
         returnValue += getDateField(file, token);
      }

      return returnValue;
   }

   private String getDateField(QueuedFile file, String format) {
      // The node's own time takes precedence over the queued file's date.
      Date date = file.nodeTime != null ? file.nodeTime : file.date;
      try {
         // A pattern that SimpleDateFormat rejects adds nothing instead of failing the whole name.
         return new SimpleDateFormat(format).format(date);
      } catch (Exception e) {
         // invalid date format.
         return "";
      }
   }

   public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {

      // The attributes are read for every element, but only the element names matched below store
      // them.
      String dir = attributes.getValue("subdirectoryFormat");
      String file = attributes.getValue("filenameFormat");
      // A missing enabled attribute counts as true, and any value other than true, in any letter
      // case, disables the type.
      boolean enabled = attributes.getValue("enabled") == null || attributes.getValue("enabled").equalsIgnoreCase("true");

      // Element names match without regard to case. A repeated element overwrites what an earlier
      // one stored.
      if (localName.equalsIgnoreCase("LogConfiguration")) {
         defaultDir = dir;
         defaultFilename = file;
         defaultEnabled = enabled;
      }

      // An element without one of the attributes stores null for it, which makes the getters use
      // the default for that part.
      if (localName.equalsIgnoreCase("SessionLog")) {
         sessionDir = dir;
         sessionFilename = file;
         sessionEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("DeviceLog")) {
         deviceDir = dir;
         deviceFilename = file;
         deviceEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("AlarmLog")) {
         alarmDir = dir;
         alarmFilename = file;
         alarmEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("SpatLog")) {
         spatDir = dir;
         spatFilename = file;
         spatEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("PollLog")) {
         pollDir = dir;
         pollFilename = file;
         pollEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("UserLog")) {
         userDir = dir;
         userFilename = file;
         userEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("TraceLog")) {
         traceDir = dir;
         traceFilename = file;
         traceEnabled = enabled;
      }

      if (localName.equalsIgnoreCase("WatchLog")) {
         watchDir = dir;
         watchFilename = file;
         watchEnabled = enabled;
      }

      // Missing attributes in the config fall back to empty defaults instead of null.
      if (defaultDir == null) defaultDir = "";
      if (defaultFilename == null) defaultFilename = "";
   }

   public boolean isLoaded() {
      return loaded;
   }
}
