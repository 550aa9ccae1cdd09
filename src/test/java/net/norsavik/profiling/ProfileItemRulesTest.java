/*
 * Pins down the rules the broker's jobs rest on: how each item type's add() treats zero, wrong
 * types and mutable input, how reset() treats a non-resetable item, and which entries restore
 * skips. The rule prefix keeps these names apart from other tests' items on the same broker. Each
 * test resets first because the items are static and shared.
 */
package net.norsavik.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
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
 * The rules that the jobs rest on: each item type's add(), reset() of a non-resetable item, and
 * what restore skips.
 */
public class ProfileItemRulesTest {
	private static ProfileBroker broker;
	private static ProfileItem integer = new IntegerProfileItem("ruleInteger");
	private static ProfileItem count = new CountProfileItem("ruleCount").setPersistent(true);
	/**
	 * Marked non-resetable, so a plain reset() keeps its value.
	 */
	private static ProfileItem kept = new CountProfileItem("ruleKept").setResetable(false);
	private static ProfileItem bool = new BooleanProfileItem("ruleBoolean");
	private static ProfileItem date = new DateProfileItem("ruleDate");
	private static ProfileItem map = new MapProfileItem("ruleMap");
	private static ProfileItem saved = new StringProfileItem("ruleSaved").setPersistent(true);
	private static ProfileItem transientItem = new StringProfileItem("ruleTransient");

	@BeforeClass
	public static void register() {
		broker = ProfileBroker.getProfileBroker();
		broker.initializeItems(integer, count, kept, bool, date, map, saved, transientItem);
	}

	@Test
	public void integerIgnoresZeroAndCounterAdds() {
		broker.reset();
		assertTrue(broker.add("ruleInteger", 5));
		// Adding 0 to an integer item returns true but keeps 5; a count item ignores 0 too, then
		// sums 2 and 3 to 5.
		assertTrue(broker.add("ruleInteger", 0));
		assertEquals(5, integer.getValue());
		assertTrue(broker.add("ruleCount", 0));
		assertNull(count.getValue());
		broker.add("ruleCount", 2);
		broker.add("ruleCount", 3);
		assertEquals(5, count.getValue());
	}

	@Test
	public void mapAndDateCopyTheirInput() {
		broker.reset();
		Map<String, String> input = new HashMap<String, String>();
		input.put("a", "1");
		broker.add("ruleMap", input);
		// The map item copies its input, so this later change does not reach it; entries from each
		// add() merge, and an empty map is accepted without change.
		input.put("a", "changed");
		broker.add("ruleMap", Collections.singletonMap("b", "2"));
		assertTrue(broker.add("ruleMap", Collections.emptyMap()));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "2");
		assertEquals(expected, map.getValue());

		GregorianCalendar calendar = new GregorianCalendar(2020, 0, 1);
		broker.add("ruleDate", calendar);
		// The date item keeps its own copy, so moving the caller's calendar to 2021 leaves 2020
		// (month 0 is January).
		calendar.add(GregorianCalendar.YEAR, 1);
		assertEquals(2020, ((GregorianCalendar) date.getValue()).get(GregorianCalendar.YEAR));
	}

	@Test
	public void wrongTypesAreRefusedAndChangeNothing() {
		broker.reset();
		broker.add("ruleInteger", 4);
		broker.add("ruleCount", 4);
		broker.add("ruleBoolean", true);
		assertFalse(broker.add("ruleInteger", "4"));
		// A Long is refused even though its value matches, so the count stays 4.
		assertFalse(broker.add("ruleCount", 4L));
		assertFalse(broker.add("ruleBoolean", 1));
		assertFalse(broker.add("ruleDate", "2020-01-01"));
		assertFalse(broker.add("ruleMap", "a=1"));
		assertEquals(4, integer.getValue());
		assertEquals(4, count.getValue());
		assertEquals(Boolean.TRUE, bool.getValue());
		assertNull(date.getValue());
		assertNull(map.getValue());
	}

	@Test
	public void resetKeepsNonResetableItemButResetByNameClearsIt() {
		// Cleared by name first because a plain reset() does not touch this item, and an earlier
		// test run could have left a value.
		broker.reset("ruleKept");
		broker.add("ruleKept", 2);
		broker.reset();
		assertEquals(2, kept.getValue());
		broker.reset("ruleKept");
		assertNull(kept.getValue());
	}

	@Test
	public void restoreSkipsItemsNotPersistentHereEvenAcrossVersions() {
		broker.reset();
		// Version 1.4.0 differs from 1.5.0 yet ruleSaved is still restored; ruleTransient is
		// skipped as not persistent here, and ruleUnknown as unregistered.
		broker.restorePersistentFromXML("<profilingData><version>1.4.0</version><parameters>"
				+ "<stringItem name=\"ruleSaved\" value=\"s\"/>"
				+ "<stringItem name=\"ruleTransient\" value=\"t\"/>"
				+ "<stringItem name=\"ruleUnknown\" value=\"u\"/>"
				+ "</parameters></profilingData>");
		assertEquals("s", saved.getValue());
		assertNull(transientItem.getValue());
	}

	@Test
	public void unreadableXmlChangesNothing() {
		broker.reset();
		broker.add("ruleSaved", "before");
		broker.add("ruleCount", 1);
		broker.restorePersistentFromXML("not xml");
		// Neither plain text nor a lone item without the profilingData root changes anything, so
		// the count stays 1 and does not grow.
		broker.restorePersistentFromXML("<stringItem name=\"ruleSaved\" value=\"after\"/>");
		assertEquals("before", saved.getValue());
		assertEquals(1, count.getValue());
	}
}
