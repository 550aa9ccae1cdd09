/*
 * Converts persistent profile items to and from JAXB XML holding a version element and a
 * parameters element, with each item under its own subclass element. The broker builds one from
 * its collection to marshal. To restore, it gets one from fromXMLString() and calls
 * storeInProfileCollection(), which feeds the parsed values into the live items.
 */
package net.norsavik.profiling.items;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

@XmlRootElement(name="profilingData")
public class XmlStreamer {
	private static final Logger logger = Logger.getLogger(XmlStreamer.class);
	
	/**
	 * The element reference lets each entry marshal and unmarshal as its concrete subclass, chosen
	 * by element name such as counterItem or mapItem.
	 */
	private static class Items{
		@XmlElementRef
		ArrayList<ProfileItem> list = new ArrayList<ProfileItem>();
		Items(){					
		}
	}
	
	@XmlElement(name="version")
	private String version;
	@XmlElement(name="parameters")	
	private Items items;
	
	protected XmlStreamer(){
		this.items = new Items();
	}
	
	public XmlStreamer(String version, Map<String, ProfileItem> allItems){
		this.version = version;
		this.items = new Items();
		for (ProfileItem item: allItems.values()) {
			if (item.isPersistent()) {
				items.list.add(item);
			}
		}
	}

	/**
	 * A version mismatch is only logged, and loading goes on. Each value passes through the live
	 * item's add(), so it merges by that item's rules: a persistent counter holding 2 that reads 5
	 * ends at 7. Unregistered names are skipped silently; non-persistent ones are logged and
	 * skipped.
	 */
	public void storeInProfileCollection(String version, Map<String, ProfileItem> allItems){		
		if (!this.version.equals(version)){
			logger.warn("PROFILING - Attempting to read profiling data of different version. " +
					"Parser version=\""+this.version+"\", data version=\""+version+"\"");

		}
		
		for (ProfileItem item: items.list) {
			ProfileItem targItem = allItems.get(item.getName());
			if (targItem != null) {
				if (targItem.isPersistent()) {
					targItem.add(item.getValue());
				} else {
					logger.info("PROFILING - Parameter \""
							+ item.getName()
							+ " is not persistent in the profile.");
				}
			}
		}
	}
	
	public String toXMLString(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JAXBContext jaxbContext;
		try {
			jaxbContext = JAXBContext.newInstance("net.norsavik.profiling.items");
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			// The fragment flag leaves out the XML declaration, so the output can be embedded in a
			// larger document.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			jaxbMarshaller.marshal(this, baos);			
		} catch (JAXBException e) {
			logger.error("PROFILING - Failed to serialise profiling data",e);
		}
					
		// On a JAXB failure the error is logged, and whatever bytes were written, possibly none,
		// come back as the string.
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}
	
	public static XmlStreamer fromXMLString(String in){
		XmlStreamer xs = null;
		try{
			JAXBContext jaxbContext = JAXBContext.newInstance("net.norsavik.profiling.items");
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// UTF-8, as the marshaller writes and toXMLString() decodes.
			ByteArrayInputStream bais = new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8));
			// Parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xif.createXMLStreamReader(bais);
			xs = (XmlStreamer) jaxbUnmarshaller.unmarshal(reader);
		}catch(Exception e){
			logger.error("PROFILING - Failed to de-serialise profiling data",e);
		}
		// Any failure, including a null input, is logged and returns null.
		return xs;
	}
		
}
