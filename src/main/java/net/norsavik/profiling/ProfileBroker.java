/*
 * Keeps the one process-wide registry of named profile items and hands values to them by name.
 * Callers get the instance from getProfileBroker(), register items with initializeItems(), and
 * feed values through add(). reset() starts a new session with a fresh random session ID. The
 * registry can be written as CSV, as a summary, or as XML of its persistent items through
 * XmlStreamer, which can also restore it. add() and both reset methods change items only while
 * holding one shared lock object.
 */
package net.norsavik.profiling;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import net.norsavik.profiling.items.ProfileItem;
import net.norsavik.profiling.items.StringProfileItem;
import net.norsavik.profiling.items.XmlStreamer;

import org.apache.log4j.Logger;

/**
 * This singleton code manages "persistent Profiles". This is a profile of the
 * execution of the I.C.E. engine in general. This profile can be saved out
 * and restored again.
 * 
 */
public class ProfileBroker {
	private static final String VERSION = "1.5.0";
	private static ProfileBroker _instance = null;
	private static Logger logger = Logger.getLogger(ProfileBroker.class);

	private SecureRandom _random;
	private Object modificationLock;
	/**
	 * Insertion order is kept, so CSV lines, summary lines and XML items follow registration
	 * order.
	 */
	private Map<String, ProfileItem> profileCollection;
	private boolean isPersistant = false;
	private boolean isAutosave = false;
	private ProfileBroker() {
		profileCollection = new LinkedHashMap<String, ProfileItem>();
		long seed = System.currentTimeMillis();
		_random = new SecureRandom(String.valueOf(seed).getBytes());		
		modificationLock = new Object();
		logger.info("PROFILING - ProfileBroker created");
		// The session ID item exists from here on but holds null until the first reset(), so
		// getSessionID() returns null before then.
		initDefaultProfileItems();
	}

	private void initDefaultProfileItems() {
		ProfileItem[] items = {
		new StringProfileItem(ProfileConstants.SESSION_ID).setSummarizable(true) };
		initializeItems(items);

	}

	/**
	 * A duplicate name throws IllegalArgumentException. Items earlier in the same call stay
	 * registered, because each one is stored before the next is checked.
	 */
	public void initializeItems(ProfileItem ... profileItems) {
		for (ProfileItem item: profileItems) {
			if (this.profileCollection.containsKey(item.getName())) {
				throw new IllegalArgumentException("Profile item "+item.getName()+" has already been registered");
			}
			profileCollection.put(item.getName(), item);			
		}
	}
	public static synchronized ProfileBroker getProfileBroker() {
		if (_instance == null) {
			_instance = new ProfileBroker();
		}
		return _instance;
	}

	public void reset() {
		logger
				.info("PROFILING - Resetting profile"
						);

		synchronized (modificationLock) {
			Iterator<ProfileItem> valueSetI = profileCollection.values().iterator();
			while (valueSetI.hasNext()) {
				ProfileItem item = valueSetI.next();
				// Non-resetable items keep their value across a session reset; reset(String) below
				// does not check this flag.
				if (item.isResetable()) {
					item.reset();
				}
			}
		}
		this.isPersistant = false;
		this.isAutosave = true;
		// The loop has just cleared the session ID item, so the new ID is stored after it: a
		// random long in hex, up to 16 digits.
		add(ProfileConstants.SESSION_ID, Long.toHexString(_random.nextLong()));
	}

	/**
	 * Returns false for an unknown name, which is logged as an error; otherwise it returns the
	 * item's own add() result, which is false when the item rejects the value's type.
	 */
	public boolean add(String name, Object value) {
		boolean result = false;
		synchronized (modificationLock) {
			ProfileItem item = profileCollection.get(name);
			if (item != null) {
				logger
						.info("PROFILING - Adding to \"" + name + "\" "
								+ value);
				result = item.add(value);
			} else {
				logger.error("PROFILING - Parameter \"" + name
						+ "\" doesn't exist in the Profile collection");
			}
		}
		return result;
	}

	public void reset(String name) {
		synchronized (modificationLock) {
			ProfileItem item = profileCollection.get(name);
			if (item != null) {
				logger.info("PROFILING - resetting \"" + name + "\"");
				item.reset();
			} else {
				logger.error("PROFILING - Parameter \"" + name
						+ "\" doesn't exist in the Profile collection");
			}
		}
	}

	public void makePersistant() {
		this.isPersistant = true;
	}

	public void setAutosaveFlag(boolean autosave) {
		this.isAutosave = autosave;
	}

	/**
	 * True only after makePersistant() and setAutosaveFlag(false) have both been called since the
	 * last reset(), because reset() turns autosave back on.
	 */
	public boolean needsToReport() {
		if (this.isPersistant && !this.isAutosave) {
			return true;
		}
		return false;
	}

	/**
	 * Read from XmlStreamer's annotation, so it matches the root tag written by
	 * convertPersistentToXML().
	 */
	public String getXMLtag() {
		XmlRootElement typeAnn = XmlStreamer.class
				.getAnnotation(XmlRootElement.class);
		return typeAnn.name();
	}

	public String getSessionID() {
		return (String) profileCollection.get(ProfileConstants.SESSION_ID)
				.getValue();
	}

	public String convertPersistentToXML() {
		XmlStreamer xmlOut = new XmlStreamer(VERSION, profileCollection);
		return xmlOut.toXMLString();
	}

	/**
	 * Unparseable input makes fromXMLString() return null, and the collection is left untouched.
	 */
	public void restorePersistentFromXML(String section) {
		XmlStreamer xmlIn = XmlStreamer.fromXMLString(section);
		if (xmlIn != null) {
			xmlIn.storeInProfileCollection(VERSION, this.profileCollection);
		}
	}

	/**
	 * Map items add one line per entry; items holding null are skipped.
	 */
	public String convertProfileToCSV() {
		StringBuilder buf = new StringBuilder();
		buf.append("#VERSION: " + VERSION + "\n");
		for (ProfileItem item: profileCollection.values()) {
			if (item.getValue() != null) {
			buf.append(item.toCsvString() + "\n");
			}
		}
		return buf.toString();
	}
	
	public String getSummary(){
		StringBuilder buf = new StringBuilder();
		buf.append("version: " + VERSION);
		for (ProfileItem item: profileCollection.values()) {
			if (item.isSummarizable()&&item.getValue() != null) {
			buf.append("\n"+item.toHtmlString());
			}
		}		
		return buf.toString();	
	}

}
