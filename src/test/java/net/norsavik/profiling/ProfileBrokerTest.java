/*
 * Drives the shared broker from the caller's side: six items, one of each type, are registered
 * once, and each test records values through add() and checks one output (CSV, XML save and
 * restore, summary or report flag). Items are static and the broker comes from getProfileBroker,
 * so values left by one test reach the next; most tests therefore begin with reset(), and the one
 * that does not matches its CSV loosely.
 */
package net.norsavik.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.norsavik.profiling.items.BooleanProfileItem;
import net.norsavik.profiling.items.CountProfileItem;
import net.norsavik.profiling.items.DateProfileItem;
import net.norsavik.profiling.items.IntegerProfileItem;
import net.norsavik.profiling.items.MapProfileItem;
import net.norsavik.profiling.items.ProfileItem;
import net.norsavik.profiling.items.StringProfileItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per job of the library, run through the singleton broker as a caller does.
 */
public class ProfileBrokerTest {
	private static ProfileBroker broker;
	/**
	 * The flags decide each output: jobInteger is summarizable but not persistent, so it must be
	 * absent from the XML, while jobCount is persistent but not summarizable, so it must be absent
	 * from the summary.
	 */
	private static ProfileItem string = new StringProfileItem("jobString").setPersistent(true).setSummarizable(true);
	private static ProfileItem integer = new IntegerProfileItem("jobInteger").setSummarizable(true);
	private static ProfileItem count = new CountProfileItem("jobCount").setPersistent(true);
	private static ProfileItem bool = new BooleanProfileItem("jobBoolean").setPersistent(true).setSummarizable(true);
	private static ProfileItem date = new DateProfileItem("jobDate").setPersistent(true);
	private static ProfileItem map = new MapProfileItem("jobMap").setPersistent(true);

	@BeforeClass
	public static void register() {
		// Names start with job so they stay apart from items registered by other test classes,
		// because a repeated name throws IllegalArgumentException.
		broker = ProfileBroker.getProfileBroker();
		broker.initializeItems(string, integer, count, bool, date, map);
	}

	@Test
	public void registersItemsInOrderAndRefusesDuplicates() {
		broker.add("jobString", "s");
		broker.add("jobInteger", 5);
		broker.add("jobBoolean", false);
		// CSV lines follow registration order as name|value, and false prints as no; the .* parts
		// absorb the version header, jobCount's line and values left by earlier tests.
		assertTrue(broker.convertProfileToCSV().matches("(?s).*\njobString\\|s\njobInteger\\|5\n.*jobBoolean\\|no\n.*"));
		try {
			broker.initializeItems(new StringProfileItem("jobString"));
			fail("duplicate name registered");
		} catch (IllegalArgumentException e) {
			// expected
		}
		// The session ID goes in through the ordinary add() and is read back by getSessionID.
		assertTrue(broker.add(ProfileConstants.SESSION_ID, "abc"));
		assertEquals("abc", broker.getSessionID());
	}

	@Test
	public void addRecordsAndRefusesWrongTypeOrUnknownName() {
		assertTrue(broker.add("jobString", "a"));
		assertTrue(broker.add("jobString", "b"));
		// An Integer offered to the string item is refused with false and leaves b in place.
		assertFalse(broker.add("jobString", 3));
		assertFalse(broker.add("noSuchItem", "x"));
		assertEquals("b", string.getValue());
		assertTrue(broker.add("jobBoolean", true));
		assertEquals(Boolean.TRUE, bool.getValue());
	}

	@Test
	public void resetClearsItemsAndStoresNewSessionID() {
		broker.add("jobInteger", 7);
		broker.reset();
		String first = broker.getSessionID();
		// Each reset() stores a fresh session ID of one to sixteen lowercase hex digits, so a
		// second reset() must give another.
		assertTrue(first.matches("[0-9a-f]{1,16}"));
		assertNull(integer.getValue());
		broker.reset();
		assertNotEquals(first, broker.getSessionID());
		broker.add("jobInteger", 7);
		broker.reset("jobInteger");
		assertNull(integer.getValue());
	}

	@Test
	public void needsToReportOnlyWhenPersistentWithoutAutosave() {
		broker.reset();
		broker.makePersistant();
		// makePersistant alone leaves needsToReport false; a report is needed only once autosave
		// is switched off, and reset() drops the need again.
		assertFalse(broker.needsToReport());
		broker.setAutosaveFlag(false);
		assertTrue(broker.needsToReport());
		broker.reset();
		assertFalse(broker.needsToReport());
	}

	@Test
	public void savesPersistentItemsAsXml() {
		broker.reset();
		broker.add("jobString", "s\u00f8ved");
		broker.add("jobInteger", 9);
		broker.add("jobCount", 2);
		broker.add("jobBoolean", true);
		broker.add("jobDate", new Date());
		broker.add("jobMap", Collections.singletonMap("k", "v"));
		String xml = broker.convertPersistentToXML();
		assertTrue(xml.startsWith("<" + broker.getXMLtag() + "><version>1.5.0</version>"));
		assertTrue(xml.contains("<stringItem value=\"s\u00f8ved\" name=\"jobString\">"));
		assertTrue(xml.contains("<counterItem value=\"2\" name=\"jobCount\">"));
		assertTrue(xml.contains("<booleanItem value=\"true\" name=\"jobBoolean\">"));
		assertTrue(xml.contains("<dateItem value=\""));
		assertTrue(xml.contains("<value key=\"k\">v</value></mapItem>"));
		// jobInteger holds 9 but is not persistent, so no element is written for it.
		assertFalse(xml.contains("jobInteger"));
	}

	@Test
	public void restoresPersistentItemsFromXml() {
		broker.reset();
		Date when = new Date(1700000000000L);
		broker.add("jobString", "k\u00e9pt");
		broker.add("jobCount", 2);
		broker.add("jobBoolean", true);
		broker.add("jobDate", when);
		broker.add("jobMap", Collections.singletonMap("a", "1"));
		String xml = broker.convertPersistentToXML();
		broker.reset();
		// Restore merges into current values instead of replacing them: the count 5 plus the saved
		// 2 gives 7, and map {b=2} gains the saved a=1.
		broker.add("jobCount", 5);
		broker.add("jobMap", Collections.singletonMap("b", "2"));
		broker.restorePersistentFromXML(xml);
		assertEquals("k\u00e9pt", string.getValue());
		assertEquals(7, count.getValue());
		assertEquals(Boolean.TRUE, bool.getValue());
		assertEquals(when.getTime(), ((GregorianCalendar) date.getValue()).getTimeInMillis());
		Map<String, String> merged = new HashMap<String, String>();
		merged.put("a", "1");
		merged.put("b", "2");
		assertEquals(merged, map.getValue());
	}

	@Test
	public void exportsCsv() {
		broker.reset();
		broker.add("jobString", "c");
		broker.add("jobMap", Collections.singletonMap("k", "v"));
		String csv = broker.convertProfileToCSV();
		assertTrue(csv.startsWith("#VERSION: 1.5.0\n"));
		assertTrue(csv.contains("\njobString|c\n"));
		// Each map entry gets its own line as name-key|value.
		assertTrue(csv.contains("\njobMap-k|v\n"));
		assertFalse(csv.contains("jobInteger"));
	}

	@Test
	public void summarizesSummarizableItemsWithValues() {
		broker.reset();
		broker.add("jobString", "c");
		broker.add("jobBoolean", true);
		broker.add("jobCount", 4);
		String summary = broker.getSummary();
		assertTrue(summary.startsWith("version: 1.5.0\n"));
		assertTrue(summary.contains("\njobString: c"));
		assertTrue(summary.contains("\njobBoolean: yes"));
		// jobCount has a value but is not summarizable, and jobInteger is summarizable but empty
		// after reset(), so neither appears; true prints as yes.
		assertFalse(summary.contains("jobCount"));
		assertFalse(summary.contains("jobInteger"));
	}
}
