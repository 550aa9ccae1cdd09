/*
 * Makes the integer item a running total, so each add sums into the stored value instead of
 * replacing it.
 */
package net.norsavik.profiling.items;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="counterItem")
public class CountProfileItem extends IntegerProfileItem {
	public CountProfileItem() {
		super();
	}

	public CountProfileItem(String name) {
		super(name);
	}

	@Override
	public boolean add(Object value) {
		boolean success = true;
		// Zero and null change nothing. A first add starts from 0, so add(3), add(0), add(4)
		// leaves 7.
		if (value instanceof Integer && ((Integer) value) != 0) {
			if (this.value == null) {
				this.value = new Integer(0);
			}
			this.value += ((Integer) value);
		} else if (value != null && !(value instanceof Integer)) {
			logInvalidArgument(this, this.name, value);
			success = false;
		}
		return success;
	}

}
