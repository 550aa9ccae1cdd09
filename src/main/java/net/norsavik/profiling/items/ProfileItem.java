/*
 * Base type for named profile values. Each subclass stores one value and defines how add() takes
 * input and how reset() clears it. This class keeps the name, the persistence, summary and reset
 * flags, and the text rendering used for CSV and summaries.
 */
package net.norsavik.profiling.items;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement
public abstract class ProfileItem {
	private static final Logger logger = Logger.getLogger(ProfileItem.class);
	
	public static final String CSV_SEPARATOR     = "|";
	public static final String HTML_SEPARATOR    = ": ";

	@XmlAttribute(name="name")
	protected String name = null;
	/**
	 * By default an item is left out of XML and summaries and is cleared by a broker-wide reset.
	 * The setters return this, so flags can be chained at construction.
	 */
	protected boolean persistent = false;
	protected boolean isSummarizable = false;
	protected boolean isResetable = true;
	
	protected ProfileItem(){
		
	}
	protected ProfileItem(String name){
		this.name = name;		
	}
	/**
	 * Log data type mismatches
	 * @param source
	 * @param name
	 * @param val
	 */
	protected void logInvalidArgument(Object source, String name, Object val) {
		logger.error("PROFILING - Invalid argument "
				+ (val != null ? val.getClass().getSimpleName():"<null>")
				+ " passed to function add() of " + source.getClass().getSimpleName()
				+ " for parameter \"" + name + "\"");
	}
	
	public String getName() {
		return name;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public ProfileItem setPersistent(boolean persistent) {
		this.persistent = persistent;
		return this;
	}

	public boolean isResetable() {
		return isResetable;
	}

	public ProfileItem setResetable(boolean isResetable) {
		this.isResetable = isResetable;
		return this;
	}

	public boolean isSummarizable() {
		return isSummarizable;
	}

	public ProfileItem setSummarizable(boolean isSummarizable) {
		this.isSummarizable = isSummarizable;
		return this;
	}
	
	public String toCsvString(){
		return toString(CSV_SEPARATOR);
	}
	
	public String toHtmlString(){
		return toString(HTML_SEPARATOR);
	}
	/**
	 * Renders the name, the separator, then the value or nothing when null, e.g. "count|4" for CSV
	 * or "count: 4" for HTML; subclasses override it for their own formats.
	 */
	protected String toString(String separator){
		Object val = getValue();
		return getName()+separator+(val != null ? val:"");
	}
	
	public abstract Object getValue();
	public abstract void reset();
	public abstract boolean add(Object value);
	
	public String toString(){
		return getName()+"="+getValue();
	}
	
}
