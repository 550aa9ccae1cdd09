/*
 * Plays a profiled program end to end: it registers one item of each type with mixed persistent
 * and summarizable flags, records values, and prints the CSV, summary and XML. It then resets the
 * broker and restores from that XML to show what survives.
 */
package net.norsavik.profiling;

import java.util.Collections;
import java.util.Date;

import net.norsavik.profiling.items.BooleanProfileItem;
import net.norsavik.profiling.items.CountProfileItem;
import net.norsavik.profiling.items.DateProfileItem;
import net.norsavik.profiling.items.IntegerProfileItem;
import net.norsavik.profiling.items.MapProfileItem;
import net.norsavik.profiling.items.StringProfileItem;

/**
 * Plays the part of a program being profiled: registers one item of each type, records values,
 * prints the CSV, summary and XML, then resets and restores from that XML.
 */
public class ProfileExample {
	public static void main(String[] args) {
		ProfileBroker broker = ProfileBroker.getProfileBroker();
		broker.initializeItems(
				new StringProfileItem("user").setPersistent(true).setSummarizable(true),
				new IntegerProfileItem("threads").setSummarizable(true),
				new CountProfileItem("runs").setPersistent(true).setSummarizable(true),
				new BooleanProfileItem("licensed").setPersistent(true),
				new DateProfileItem("started").setPersistent(true).setSummarizable(true),
				new MapProfileItem("features").setPersistent(true));
		broker.add("user", "alice");
		broker.add("threads", 4);
		broker.add("runs", 1);
		// A count item adds each value, so runs holds 3 after these two calls.
		broker.add("runs", 2);
		broker.add("licensed", true);
		broker.add("started", new Date());
		broker.add("features", Collections.singletonMap("export", "on"));

		System.out.println(broker.convertProfileToCSV());
		System.out.println(broker.getSummary());
		String xml = broker.convertPersistentToXML();
		System.out.println(xml);

		// Only persistent items come back from the XML, so the last CSV has no threads line and
		// shows runs as 3.
		broker.reset();
		broker.restorePersistentFromXML(xml);
		System.out.println(broker.convertProfileToCSV());
	}
}
