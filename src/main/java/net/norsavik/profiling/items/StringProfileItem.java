/*
 * Holds the last String given to add(), and an empty string counts as a value. null is ignored and
 * succeeds; any other type is logged and rejected with false.
 */
package net.norsavik.profiling.items;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="stringItem")
public class StringProfileItem extends ProfileItem {
	@XmlAttribute(name = "value")
	private String value;
	
	protected StringProfileItem(){}
	
	public StringProfileItem(String name){
		super(name);
	}

	@Override
	public boolean add(Object value) {
		boolean success = true;
		if (value instanceof String) {
			this.value = (String) value;
		} else if (value != null) {
			logInvalidArgument(this, this.name, value);
			success = false;			
		}
		return success;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public void reset() {
		this.value = null;
	}
	
}
