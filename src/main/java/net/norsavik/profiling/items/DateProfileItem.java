/*
 * Holds one optional point in time as a GregorianCalendar. It accepts a Date or a calendar and
 * prints it as an ISO-like timestamp with a zone name.
 */
package net.norsavik.profiling.items;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="dateItem")
public class DateProfileItem extends ProfileItem {
	/**
	 * Shared by all instances, so toString() formats with a clone, since SimpleDateFormat keeps
	 * mutable state between calls.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:sszzz");
	@XmlAttribute(name = "value")
	private GregorianCalendar value = null;

	protected DateProfileItem() {

	}

	public DateProfileItem(String name) {
		super(name);
	}
	
	@Override
	protected String toString(String separator) {
		return getName()+separator+(value != null ? ((SimpleDateFormat) format.clone()).format(value.getTime()):"");
	}

	@Override
	public boolean add(Object value) {
		boolean success = true;
		// A Date is set into the existing calendar, or into a new default calendar on first use. A
		// calendar argument is cloned, so later changes by the caller do not reach the stored
		// value.
		if (value instanceof Date) {
			if (this.value == null) {
				this.value = new GregorianCalendar();
			}
			this.value.setTime((Date) value);
		} else if (value instanceof GregorianCalendar) {
			this.value = (GregorianCalendar) ((GregorianCalendar) value)
					.clone();
		} else if (value != null) {
			logInvalidArgument(this, this.name, value);
			success = false;
		}
		return success;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void reset() {
		this.value = null;
	}

}
