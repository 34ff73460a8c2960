/*
 * Reads and writes the poller's saved list of BackgroundPollerEntry objects. The list comes from
 * an XML settings file parsed with SAX or, when that file is absent, from a Preferences tree that
 * is then rewritten as XML. During a parse, startElement builds the current entry in newentry and
 * attaches nested command and trigger elements to it, while named schedule and results profiles
 * are collected separately. endElement commits each entry. After the parse, loadSettingsXML links
 * each entry's profile names to the collected profiles, which is why saveSettings can write the
 * entries first and the shared profiles after them.
 */
package garrovo.poller;

import garrovo.MainOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class PollerContentHandler extends XMLFilterImpl {
	/**
	 * Entries committed by endElement, in document order; loadSettingsXML returns this list.
	 */
	private Vector newentries = new Vector();
	/**
	 * Named profiles from scheduleprofile and resultsprofile elements, looked up by name only once
	 * parsing has finished.
	 */
	private Vector scheduleProfiles = new Vector();
	private Vector resultsProfiles = new Vector();
	/**
	 * Scratch count shared by every attribute loop, including the one in loadProfileData; each
	 * loop reloads it before use.
	 */
	private int attrsLength;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	/**
	 * Set at each pollentry start; command and trigger elements are added to whatever entry it
	 * holds.
	 */
	private BackgroundPollerEntry newentry = null; // current entry being loaded
	
	/**
	 * Chooses the source by whether the file exists. An existing file is parsed as XML; otherwise
	 * the preferences are read, and that path also writes the default settings file, so later
	 * calls take the XML path. A fresh handler is created so its collected entries and profiles
	 * start empty.
	 */
	public static Vector loadSettings(File overrideSettingsFile, Preferences prefs) {
		File f = overrideSettingsFile == null ? getSettingsFile() : overrideSettingsFile;
		PollerContentHandler content = new PollerContentHandler();
		if (f.exists()) {
			return content.loadSettingsXML(f);
		} else {
			return content.loadSettingsFromPreferences(prefs);
		}
	}
	
	// Load settings from XML file
	public Vector loadSettingsXML(File context) {
		// Parses the file with this object as the SAX content handler, then resolves profile
		// names. Any exception, whether from opening, parsing or a handler callback, discards
		// everything read so far and yields an empty Vector.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			// The parser drives startElement and endElement, which fill newentries,
			// scheduleProfiles and resultsProfiles.
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(new FileInputStream(context)));
			// Fix imported entries
			for (int i=0; i<newentries.size(); i++) {
				// Names are resolved only after the whole parse, because profile elements may
				// follow the entries that use them, and saveSettings writes them in that order.
				BackgroundPollerEntry entry = (BackgroundPollerEntry)newentries.get(i);
				// An entry whose name is "Custom" (any case), or whose name has no match, keeps
				// the profile built from its own pollentry attributes. Matching is exact, and the
				// first profile with that name wins.
				if (entry.scheduleProfileName != null && !entry.scheduleProfileName.equalsIgnoreCase("Custom")) {
					// match scheduleProfileName to scheduleProfiles
					for (int j=0; j<scheduleProfiles.size(); j++) {
						if (((ScheduleProfile)scheduleProfiles.get(j)).profileName.equals(entry.scheduleProfileName)) {
							entry.sprofile = (ScheduleProfile)scheduleProfiles.get(j);
							break;
						}
					}
				}
				if (entry.resultsProfileName != null && !entry.resultsProfileName.equalsIgnoreCase("Custom")) {
					// match resultsProfileName to resultsProfiles
					for (int j=0; j<resultsProfiles.size(); j++) {
						if (((ResultsProfile)resultsProfiles.get(j)).profileName.equals(entry.resultsProfileName)) {
							entry.rprofile = (ResultsProfile)resultsProfiles.get(j);
							break;
						}
					}
				}
			}
			return newentries;
		} catch (Exception e) {
			return new Vector();
		}
	}
	
	/**
	 * Each element name is tested case-insensitively in its own if-block. Command and trigger
	 * elements go into newentry, so they attach to the pollentry most recently started.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		
		// Process <pollentry> tags
		if (localName.equalsIgnoreCase("pollentry")) {
			// Starts a new entry. A URL-decoding failure on any attribute marks the entry invalid
			// instead of skipping it.
			newentry = new BackgroundPollerEntry();
			boolean invalid = false;
			attrsLength = attributes.getLength();
			// Collects the legacy single-command attributes (command, filter, regex). The command
			// is added to the entry only if a command attribute was present.
			PollCommand oldformatCommand = new PollCommand();
			for (int i=0; i<attrsLength; i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("name")) {
					try {
						newentry.name = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (Exception e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("devices")) {
					try {
						newentry.devices = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (Exception e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("command")) {
					// Old single-command format
					try {
						oldformatCommand.command = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (Exception e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("filter")) {
					// The legacy filter is taken as written, without URL decoding.
					oldformatCommand.filter = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("regex")) {
					// Only the value "false" (any case) gives SIMPLEFILTER; any other value, such
					// as "true" or "yes", gives REGEXFILTER.
					oldformatCommand.filtermode = (attributes.getValue(i).equalsIgnoreCase("false")) ? PollCommand.SIMPLEFILTER : PollCommand.REGEXFILTER;
				} else if (attributes.getLocalName(i).equalsIgnoreCase("enabled")) {
					// Any value other than "true" (any case) disables the entry.
					newentry.enabled = attributes.getValue(i).equalsIgnoreCase("true");
				} else if (attributes.getLocalName(i).equalsIgnoreCase("scheduleprofile")) {
					newentry.scheduleProfileName = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("resultsprofile")) {
					newentry.resultsProfileName = attributes.getValue(i);
				}
			}
			// Scheduling and results attributes on the pollentry itself fill the entry's own
			// profiles, which loadSettingsXML may later replace with a named profile.
			if (!loadProfileData(attributes, newentry.sprofile, newentry.rprofile)) {
				invalid = true;
			}
			if (oldformatCommand.command != null) {
				newentry.commands.add(oldformatCommand);
				// This runs after loadProfileData, so for the legacy format the computed value
				// replaces any logoutbetween attribute. The rule is: interval times unit
				// multiplier, integer-divided by 1000, must exceed 120. With a multiplier of
				// 60000, an interval of 5 gives 300000/1000 = 300, so true; an interval of 2 gives
				// 120, so false.
				newentry.sprofile.logoutBetween = newentry.sprofile.pollInterval * BackgroundPoller.intervalUnitMultipliers[newentry.sprofile.pollIntervalUnits]/1000 > 120;
			}
			// An invalid entry is still kept; it is only disabled.
			if (invalid)
				newentry.enabled = false;
		}
		
		// Process <command> entry, added to the current entry
		if (localName.equalsIgnoreCase("command")) {
			
			// Nested command element. The command and filter attributes use the one-argument
			// URLDecoder.decode, which decodes with the platform default charset.
			PollCommand newCommand = new PollCommand();
			boolean invalid = false;
			attrsLength = attributes.getLength();
			for (int i=0; i<attrsLength; i++) {
				
				// Process attributes of <command>
				if (attributes.getLocalName(i).equalsIgnoreCase("command")) {
					newCommand.command = URLDecoder.decode(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("filter")) {
					newCommand.filter = URLDecoder.decode(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("filtermode")) {
					try {
						newCommand.filtermode = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("enabled")) {
					newCommand.enabled = attributes.getValue(i).equalsIgnoreCase("true");
				}
			}
			// Unlike a pollentry, a command with a non-numeric filtermode is dropped rather than
			// kept disabled. A valid command is appended to the entry most recently started.
			if (!invalid)
				newentry.commands.add(newCommand);
		}
		
		// Process <scheduleprofile> tags
		if (localName.equalsIgnoreCase("scheduleprofile")) {
			// A profile is built only if a name attribute exists; if there are several, the last
			// one wins. The other attributes are applied after the loop, so their order does not
			// matter.
			ScheduleProfile newprofile = null;
			attrsLength = attributes.getLength();
			for (int i=0; i<attrsLength; i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("name")) {
					newprofile = new ScheduleProfile(attributes.getValue(i));
				}
			}
			if (newprofile != null) {
				// Passing null for the results side sends results attributes into the null-pointer
				// catch in loadProfileData, so they are ignored. The returned validity flag is not
				// used, so a profile with bad values is still added.
				loadProfileData(attributes, newprofile, null);
				scheduleProfiles.add(newprofile);
			}
		}
		
		// Process <resultsprofile> tags
		if (localName.equalsIgnoreCase("resultsprofile")) {
			ResultsProfile newprofile = null;
			attrsLength = attributes.getLength();
			for (int i=0; i<attrsLength; i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("name")) {
					newprofile = new ResultsProfile(attributes.getValue(i));
				}
			}
			if (newprofile != null) {
				// Mirror of the schedule case: schedule attributes are ignored through the null
				// sprofile.
				loadProfileData(attributes, null, newprofile);
				resultsProfiles.add(newprofile);
			}
		}
		
		// Process <trigger>
		if (localName.equalsIgnoreCase("trigger")) {
			
			// Text attributes are stored as given and numeric ones are parsed. Any unparsable
			// number drops the whole trigger.
			MDMAlarmTrigger newTrigger = new MDMAlarmTrigger();
			boolean invalid = false;
			attrsLength = attributes.getLength();
			for (int i=0; i<attrsLength; i++) {
				
				// Process attributes of <trigger>
				if (attributes.getLocalName(i).equalsIgnoreCase("attribute")) {
					newTrigger.attribute = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("type")) {
					try {
						newTrigger.triggertype = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("threshold")) {
					try {
						newTrigger.threshold = Double.parseDouble(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("thresholdmode")) {
					try {
						newTrigger.thresholdmode = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("value")) {
					newTrigger.value = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("server")) {
					newTrigger.server = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("faultcode")) {
					newTrigger.faultcode = attributes.getValue(i);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("severity")) {
					try {
						newTrigger.severity = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("event")) {
					try {
						newTrigger.event = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("state")) {
					try {
						newTrigger.state = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("comment")) {
					newTrigger.comment = attributes.getValue(i);
				}
			}
			// A valid trigger is appended to the entry most recently started.
			if (!invalid)
				newentry.triggers.add(newTrigger);
		}
	}
	/**
	 * Commits the current entry when its pollentry closes. An entry without a name is not added,
	 * and newentry then stays set until the next pollentry start replaces it.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Add new <pollentry> to entries
		if (localName.equalsIgnoreCase("pollentry") && newentry != null && newentry.name != null) {
			newentries.add(newentry);
			newentry = null;
		}
	}
	
	/**
	 * Per-user file in the data folder: a user name of u1 gives poller_u1.xml.
	 */
	public static File getSettingsFile() {
		File dataDirectory = MainOptions.getDataFolder();
		return new File(dataDirectory, "poller_" + System.getProperty("user.name")+".xml");
	}
	
	// load all persistent data from the preference store
	public Vector loadSettingsFromPreferences(Preferences prefs) {
		try {
			// Local list that shadows the field of the same name. Each child node of
			// datacollection becomes one entry.
			Vector newentries = new Vector();
			Preferences datacollectionNode = prefs.node("datacollection");
			// One interval and one unit type, defaulting to 15 and 1, apply to every entry's
			// schedule profile.
			int interval = (int)datacollectionNode.getLong("interval", 15);
			int intervalUnitType = datacollectionNode.getInt("intervalunittype", 1);
			// Reverses the stored unit type into an intervalNames index: 0 becomes 2, 1 stays 1, 2
			// becomes 0. A stored value outside 0..2 throws an out-of-bounds exception, which the
			// outer catch turns into an empty result.
			int[] unitTypeMapping = new int[] {2, 1, 0};
			String[] prefnodenames = datacollectionNode.childrenNames();
			for (int i=0; i<prefnodenames.length; i++) {
				Preferences entryNode = datacollectionNode.node(prefnodenames[i]);
				// A missing name, devices or status defaults to an empty string.
				BackgroundPollerEntry entry = new BackgroundPollerEntry(entryNode.get("name", ""), entryNode.get("devices", ""), entryNode.get("status", ""));
				// The single stored command becomes the entry's only command. The stored regex
				// flag gives SIMPLEFILTER when true and REGEXFILTER when false.
				entry.commands.add(new PollCommand(entryNode.get("command", ""), entryNode.get("filter", ""), entryNode.getBoolean("regex", false)?PollCommand.SIMPLEFILTER:PollCommand.REGEXFILTER));
				entry.setEnabled(entryNode.getBoolean("enabled", true));
				entry.sprofile.pollInterval = interval;
				entry.sprofile.pollIntervalUnits = unitTypeMapping[intervalUnitType];
				entry.lastPollTime = entryNode.get("lastpoll", "");
				entry.rprofile.saveAsWAT = entryNode.getBoolean("saveaswat", true);
				entry.rprofile.saveAsCSV = entryNode.getBoolean("saveascsv", false);
				entry.rprofile.ratemode = entryNode.getBoolean("csvratemode", true);
				entry.rprofile.csvFilename = entryNode.get("csvfilename", "");
				entry.rprofile.csvDump = entryNode.getBoolean("csvdump", false);
				entry.rprofile.csvDumpInterval = entryNode.getInt("csvdumpinterval", 1);
				// For example, a stored 0 becomes index 1 and a stored 2 becomes 3.
				entry.rprofile.csvDumpIntervalUnits = entryNode.getInt("csvdumpintervalunits", 0)+1; // match up values with appropriate index of intervalNames
				entry.rprofile.csvDumpRunProgram = entryNode.getBoolean("csvdumprunprogram", false);
				entry.rprofile.csvDumpProgram = entryNode.get("csvdumpprogram", "");
			// Same rule as for legacy XML entries: true when interval times multiplier,
			// integer-divided by 1000, exceeds 120.
			entry.sprofile.logoutBetween = entry.sprofile.pollInterval * BackgroundPoller.intervalUnitMultipliers[entry.sprofile.pollIntervalUnits]/1000 > 120;
				newentries.add(entry);
			}
			
			// Save new XML file for next time
			saveSettings(newentries);
			
			// The XML write just above always goes to the default settings file. If that write
			// throws, the catch below returns an empty Vector even though the entries were read.
			return newentries;
		} catch (Exception exc) {
			return new Vector();
		}
	}
	
	/**
	 * Writes to the default per-user settings file.
	 */
	public static void saveSettings(Vector entries) throws IOException {
		saveSettings(entries, null);
	}
	
	// Save new XML file
	public static void saveSettings(Vector entries, File overrideSettingsFile) throws IOException {
		// FileOutputStream truncates an existing file, so the whole settings document is rewritten
		// on each save.
		File f = overrideSettingsFile==null ? getSettingsFile() : overrideSettingsFile;
		PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<pollentries>");
		int len = entries.size();
		for (int i=0; i<len; i++) {
			BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(i);
			// Each entry writes its own markup, passed nesting level 1.
			entry.saveEntry(out, 1);
		}
		
		// Collect all used schedule profiles, and save profile properties
		Vector profiles = PollerContentHandler.getScheduleProfiles(entries);
		// Only non-custom profiles are written, each once, after all entries. The loader links
		// entries to them by name after parsing ends.
		for (int i=0; i<profiles.size(); i++) {
			// Profile names are written with XML escaping and no URL encoding; getValue returns
			// them unescaped.
			out.print("    <scheduleprofile name=\""+BackgroundPollerEntry.quote(((ScheduleProfile)profiles.get(i)).profileName)+"\"");
			((ScheduleProfile)profiles.get(i)).saveProfileAttributes(out);
			out.println(" />");
		}
		
		// Collect all used results profiles, and save profile properties
		profiles = PollerContentHandler.getResultsProfiles(entries);
		for (int i=0; i<profiles.size(); i++) {
			out.print("    <resultsprofile name=\""+BackgroundPollerEntry.quote(((ResultsProfile)profiles.get(i)).profileName)+"\"");
			((ResultsProfile)profiles.get(i)).saveProfileAttributes(out);
			out.println(" />");
		}
		
		out.println("</pollentries>");
		// Closing flushes the buffered stream; without it, the end of the document could stay
		// unwritten.
		out.close();
	}
	
	/**
	 * Applies profile attributes to whichever profiles are non-null. Each attribute has its own
	 * try, so an attribute for a null profile throws a NullPointerException that is caught, and
	 * the loop moves on to the next attribute. The result is the negation of one flag shared by
	 * all attributes.
	 */
	private boolean loadProfileData(Attributes attributes, ScheduleProfile sprofile, ResultsProfile rprofile) {
		boolean invalid = false;
		attrsLength = attributes.getLength();
		for (int i=0; i<attrsLength; i++) {
			try {			// Process profile attributes
				if (attributes.getLocalName(i).equalsIgnoreCase("logoutbetween")) {
					sprofile.logoutBetween = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("saveaswat")) {
					rprofile.saveAsWAT = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("saveascsv")) {
					rprofile.saveAsCSV = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvratemode")) {
					rprofile.ratemode = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("autocsvfilename")) {
					rprofile.autoCsvFilename = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvfilename")) {
					try {
						rprofile.csvFilename = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (Exception e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("cachecsv")) {
					rprofile.cacheCSV = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvdump")) {
					rprofile.csvDump = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvdumpinterval")) {
					// The value "midnight" is stored as the sentinel -1 instead of a count.
					if (!attributes.getValue(i).equals("midnight")) {
						try {
							rprofile.csvDumpInterval = Integer.parseInt(attributes.getValue(i));
						} catch (NumberFormatException e) {
							invalid = true;
						}
					} else {
						rprofile.csvDumpInterval = -1;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvdumpintervalunits")) {
					// Unit names must equal an intervalNames entry exactly, case included. The
					// flag is set first and cleared on a match, and the matching index is stored.
					// The unit attributes below follow the same pattern.
					invalid = true;
					for (int j=0; j<BackgroundPoller.intervalNames.length; j++) {
						if (BackgroundPoller.intervalNames[j].equals(attributes.getValue(i))) {
							invalid = false;
							rprofile.csvDumpIntervalUnits = j;
							break;
						}
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvdumprunprogram")) {
					rprofile.csvDumpRunProgram = (attributes.getValue(i).equalsIgnoreCase("true"));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("csvdumpprogram")) {
					try {
						rprofile.csvDumpProgram = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (Exception e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("startnow")) {
					// startnow also clears any start time, so its order relative to starttime
					// decides which one takes effect.
					sprofile.startNow = attributes.getValue(i).equalsIgnoreCase("true");
					sprofile.startTime = null;
				} else if (attributes.getLocalName(i).equalsIgnoreCase("starttime")) {
					// The value "now" means no fixed start time. A value that
					// BackgroundPoller.dateFormat cannot parse falls back to the current time and
					// sets the invalid flag.
					if (!attributes.getValue(i).equals("now")) {
						try {
							sprofile.startTime = BackgroundPoller.dateFormat.parse(attributes.getValue(i));
						} catch (ParseException e) {
							sprofile.startTime = new Date();
							invalid = true;
						}
					} else {
						sprofile.startTime = null;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("interval")) {
					try {
						sprofile.pollInterval = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("intervalunits")) {
					invalid = true;
					for (int j=0; j<BackgroundPoller.intervalNames.length; j++) {
						if (BackgroundPoller.intervalNames[j].equals(attributes.getValue(i))) {
							invalid = false;
							sprofile.pollIntervalUnits = j;
							break;
						}
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("autostop")) {
					sprofile.autoStop = attributes.getValue(i).equalsIgnoreCase("true");
				} else if (attributes.getLocalName(i).equalsIgnoreCase("stopafter")) {
					try {
						sprofile.stopAfter = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("stopafterunits")) {
					invalid = true;
					for (int j=0; j<BackgroundPoller.intervalNames.length; j++) {
						if (BackgroundPoller.intervalNames[j].equals(attributes.getValue(i))) {
							invalid = false;
							sprofile.stopAfterUnits = j;
							break;
						}
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("repeat")) {
					sprofile.repeat = attributes.getValue(i).equalsIgnoreCase("true");
				} else if (attributes.getLocalName(i).equalsIgnoreCase("repeatinterval")) {
					try {
						sprofile.repeatInterval = Integer.parseInt(attributes.getValue(i));
					} catch (NumberFormatException e) {
						invalid = true;
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("repeatunits")) {
					invalid = true;
					for (int j=0; j<BackgroundPoller.intervalNames.length; j++) {
						if (BackgroundPoller.intervalNames[j].equals(attributes.getValue(i))) {
							invalid = false;
							sprofile.repeatUnits = j;
							break;
						}
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("repeatdays")) {
					// A comma-separated list of day indices: "1,3" clears every day, then sets
					// days 1 and 3. An index at or past the array length sets the flag and is
					// skipped. A non-numeric token stops the loop, leaving the days set before it.
					String[] days = attributes.getValue(i).split(",");
					try {
						Arrays.fill(sprofile.repeatDays, false);
						for (int j=0; j<days.length; j++) {
							int day = Integer.parseInt(days[j]);
							if (day < sprofile.repeatDays.length) {
								sprofile.repeatDays[day] = true;
							} else {
								invalid = true;
							}
						}
					} catch (NumberFormatException e) {
						invalid = true;
					}
				}
			} catch (NullPointerException e) {
				// sprofile or rprofile is null when loading a single profile
			}
		}
		return !invalid;
	}
	
	/**
	 * Returns each distinct non-custom schedule profile in first-use order. Duplicates are
	 * detected with Vector.contains, which compares using the profile's equals.
	 */
	public static Vector getScheduleProfiles(Vector entries) {
		Vector scheduleProfiles = new Vector();
		for (int i=0; i<entries.size(); i++) {
			BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(i);
			if (!entry.sprofile.isCustom() && !scheduleProfiles.contains(entry.sprofile))
				scheduleProfiles.add(entry.sprofile);
		}
		return scheduleProfiles;
	}
	
	/**
	 * Same collection as getScheduleProfiles, but for results profiles.
	 */
	public static Vector getResultsProfiles(Vector entries) {
		Vector resultsProfiles = new Vector();
		for (int i=0; i<entries.size(); i++) {
			BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(i);
			if (!entry.rprofile.isCustom() && !resultsProfiles.contains(entry.rprofile))
				resultsProfiles.add(entry.rprofile);
		}
		return resultsProfiles;
	}
}
