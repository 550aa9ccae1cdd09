/*
 * Stores one optional Boolean, shown as "yes" or "no" in text and as a value attribute in XML.
 */
package net.norsavik.profiling.items;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="booleanItem")
public class BooleanProfileItem extends ProfileItem {
	@XmlAttribute(name = "value")
	private Boolean value = null;

	protected BooleanProfileItem() {

	}

	public BooleanProfileItem(String name) {
		super(name);
	}

	/**
	 * null is ignored and still returns true; any non-Boolean is logged and rejected with false.
	 */
	@Override
	public boolean add(Object value) {
		boolean success = true;
		if (value instanceof Boolean) {
			this.value = (Boolean) value;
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
	
	@Override
	protected String toString(String separator) {
		return getName()+separator+(value != null ? (value ? "yes":"no"):"");
	}

}
