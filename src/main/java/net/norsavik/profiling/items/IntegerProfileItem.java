/*
 * Keeps the last non-zero Integer given to it; subclasses such as the counter reuse the protected
 * field.
 */
package net.norsavik.profiling.items;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="integerItem")
public class IntegerProfileItem extends ProfileItem {
	@XmlAttribute(name = "value")
	protected Integer value = null;

	protected IntegerProfileItem() {

	}

	public IntegerProfileItem(String name) {
		super(name);
	}

	@Override
	public boolean add(Object value) {
		boolean success = true;
		// Zero and null leave the stored value alone and return true, so add(5) then add(0) still
		// holds 5; other types are logged and rejected.
		if (value instanceof Integer && ((Integer) value) != 0) {
			this.value = (Integer) value;
		} else if (value != null && !(value instanceof Integer)) {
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
