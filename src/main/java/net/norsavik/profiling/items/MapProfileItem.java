/*
 * Merges string key/value pairs into one map and prints one "name-key" line per entry. For XML,
 * getMap() builds an array of MapEntry elements and setMap() reads one back.
 */
package net.norsavik.profiling.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "mapItem")
public class MapProfileItem extends ProfileItem {
	private static final char NAME_KEY_SEPARATOR = '-';
	/**
	 * This field has no JAXB annotation, so XML goes through the getMap()/setMap() property.
	 */
	private HashMap<String, String> value = null;

	protected MapProfileItem() {

	}

	public MapProfileItem(String name) {
		super(name);
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void reset() {
		value = null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean add(Object value) {
		boolean success = true;
		// An empty map is ignored but returns true. A non-empty one is copied and merged, with
		// later keys overwriting earlier ones: {a=1}, then {a=2, b=3}, gives {a=2, b=3}.
		if (value instanceof Map && !((Map) value).isEmpty()) {
			HashMap<String, String> newValue = new HashMap<String, String>((Map) value);
			if (this.value == null) {
				this.value = newValue;
			} else {
				this.value.putAll(newValue);
			}
		} else if (value != null && !(value instanceof Map)) {
			logInvalidArgument(this, this.name, value);
			success = false;
		}
		return success;
	}

	@Override
	protected String toString(String separator) {
		// Entry order follows the HashMap and is not defined. With name "hits" and the CSV
		// separator, entry a=1 prints "hits-a|1".
		if (value == null) {
			return "";
		} else {
			StringBuilder res = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : value.entrySet()) {
				if (first) {
					first = false;
				} else {
					res.append("\n");
				}
				res.append(getName()).append(NAME_KEY_SEPARATOR)
						.append(entry.getKey()).append(separator)
						.append(String.valueOf(entry.getValue()));
			}
			return res.toString();
		}
	}

	
	@XmlElement(name="value")
	public MapEntry[] getMap(){
		List<MapEntry> list = new ArrayList<MapEntry>();
		if (value != null){
			for(String key: value.keySet()){
				MapEntry mapEntry = new MapEntry();
				mapEntry.key = key;
				mapEntry.value = String.valueOf(value.get(key));
				list.add(mapEntry);
			}
		}
		return list.toArray(new MapEntry[list.size()]);
	}
	
	/**
	 * Replaces the whole map rather than merging; an empty array leaves an empty, non-null map.
	 */
	public void setMap(MapEntry[] arr){
		this.value = new HashMap<String, String>();
		for(MapEntry entry: arr){
			value.put(entry.key, entry.value);
		}
		
	}
	
	public static class MapEntry{
		@XmlAttribute
		public String key;
		@XmlValue
		public String value;
	}
}
