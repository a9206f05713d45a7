/*
 * Builds one HTML page of release notes for the files an update replaced. The template
 * html/releasenotes.html is parsed, and for every entry whose result is UPDATED the remote file
 * URL plus .html is downloaded and merged into the template's body. Each merged section gets a
 * heading from the title in the default language, plus the items in that language dated no earlier
 * than the day of the entry's oldDate. A single DocumentBuilder created in the constructor parses
 * both the template and the notes, and the finished document is serialized to a string.
 */
package org.cymeren.bootloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReleaseNotesProcessor {
	
	private final Logger logger = Logger.getLogger("updater");
	
	private DocumentBuilder builder;
	
	/**
	 * Parses the date attribute of list items; output dates use the locale's medium style instead.
	 */
	private static DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	//--------------------------------------------------------------------
	public ReleaseNotesProcessor() {
		DocumentBuilderFactory fact= DocumentBuilderFactory.newInstance();
		fact.setValidating(false);
		try {
			// Release notes are downloaded - don't resolve external entities
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The external DTD is not fetched either, so a DOCTYPE in the notes causes no further
			// download.
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fact.setExpandEntityReferences(false);
			builder = fact.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// If this fails, builder stays null: parseReleaseNotes then returns false, and
			// searchReleaseNotes fails at its first parse and returns an empty string.
			logger.error("Failed initiating document builder for release notes: "+e);
		}
		
	}
	
	//--------------------------------------------------------------------
    private String loadReleaseNotes(URL website) {
    	try (BufferedInputStream in = new BufferedInputStream(website.openStream())) {
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		
    	   // Reads the whole response into memory in 1024-byte chunks before decoding it as UTF-8.
    	   byte[] data = new byte[1024];
    	   int count;
    	   while ((count = in.read(data, 0, 1024)) != -1) {
    	      out.write(data, 0, count);
    	   }
    	   out.close();
       
    	   return new String(out.toByteArray(), "UTF-8");
    	} catch (FileNotFoundException e) {
    		// A missing notes file, which is how an HTTP 404 surfaces, is expected and only logged
    		// at debug level.
    		logger.debug("  No release notes "+website);
    	} catch (IOException e) {
    		logger.warn("Failed loading release notes: "+e);
    	}
    	
    	// null tells the caller that this entry has no notes.
    	return null;
    }

	//--------------------------------------------------------------------
	private boolean parseReleaseNotes(Document doc, UpdateEntry entry, String xmlContent) {
		if (builder==null)
			return false;
		
		String searchLocale = Locale.getDefault().getLanguage();
		
		// The template must contain a body element; each section is appended after its existing
		// content.
		Element body = (Element) doc.getElementsByTagName("body").item(0);
		
		String jarName = entry.getLocalFile().getFileName().toString();
		// The class attribute uses the name up to the first dot, e.g. core.jar gives core. A name
		// without a dot makes substring throw outside the try, and that exception ends the whole
		// search in searchReleaseNotes.
		String jarID = jarName.substring(0, jarName.indexOf("."));
		body.appendChild( doc.createComment("JAR "+jarName));
		Element table = doc.createElement("table");
		table.setAttribute("class", jarID);
		body.appendChild( table);
		
		// A heading row and a content row are appended to the table; th and ul are filled below.
		Element tr = (Element) table.appendChild( doc.createElement("tr")); 
		Element th = (Element) tr.appendChild(doc.createElement("th")); 
		tr = (Element) table.appendChild( doc.createElement("tr")); 
		Element td = (Element) tr.appendChild(doc.createElement("td")); 
		td.setAttribute("style", "width: 100%");
		Element ul = doc.createElement("ul");
		td.appendChild(ul);

		try {
			// The skeleton is already in doc at this point, so notes that fail to parse still
			// leave an empty section behind.
			Document parsed = builder.parse(new InputSource(new StringReader(xmlContent)));
			
			// Select heading
			NodeList titles = parsed.getElementsByTagName("title");
			boolean found = false;
			for (int i=0; i<titles.getLength(); i++) {
				Element title = (Element) titles.item(i);
				// Only a title whose lang equals the default locale's language code, e.g. de, is
				// taken here.
				if (!title.hasAttribute("lang") || !title.getAttribute("lang").equals(searchLocale)) {
					continue;
				}
				found = true;
				NodeList tmp = title.getChildNodes();
				for (int z=0; z<tmp.getLength(); z++) {
					th.appendChild(doc.importNode(tmp.item(z), true));
				}
				break;
			}
			// Falls back to the first title in any language, or to the jar file name when the
			// notes have no title at all.
			if (!found) {
				if (titles.getLength()==0) {
					th.appendChild(doc.createTextNode(jarName));
				} else {
					NodeList tmp = titles.item(0).getChildNodes();
					for (int z=0; z<tmp.getLength(); z++) {
						th.appendChild(doc.importNode(tmp.item(z), true));
					}
				}					
			}
			
			NodeList list = parsed.getElementsByTagName("li");
			for (int j=0; j< list.getLength(); j++) {
				Node listNode = list.item(j);
				if (listNode.getNodeType()==Node.ELEMENT_NODE) {
					Element importElem = (Element) listNode;
					String lang = importElem.getAttribute("lang");
					// Items without lang, with lang "all" or with the current language are kept;
					// all others are skipped.
					if (lang!=null && !lang.isEmpty() && !lang.equals("all") && !lang.equals(searchLocale)) {
						logger.debug("Ignore "+listNode+" because not "+searchLocale);
						continue;
					}
					String date_s   = importElem.getAttribute("date");
					String ticket =importElem.getAttribute("ticket");
					String link   = importElem.getAttribute("link");

					if (date_s==null || date_s.isEmpty()) {
						logger.warn("Release message with no date: "+importElem);
						continue;
					}
						
					// The cutoff is midnight at the start of oldDate's day in the default time
					// zone, so an item dated that same day is kept and only earlier ones are
					// dropped.
					Calendar cal = Calendar.getInstance(Locale.GERMANY);
					cal.setTimeInMillis(entry.getOldDate());
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Date oldDate = cal.getTime();
					Date date = FORMAT.parse(date_s);

					if (date.before(oldDate)) {
						logger.debug("Ignore too old  (Entry date "+date+" is older than "+oldDate+")");
						continue;
					}
					// Passed all checks - add
					Element innerLI = doc.createElement("li"); 
					ul.appendChild(innerLI);
					// With a link, the anchor text is "(#ticket) " or "(Link) "; without a link, a
					// ticket still gets a plain "(#ticket) " prefix.
					if (link!=null && !link.isEmpty()) {
						Element a = (Element)innerLI.appendChild( doc.createElement("a"));
						a.setAttribute("href", link);
						a.setAttribute("target", "_new");
						if (ticket!=null && !ticket.isEmpty())
							a.appendChild(doc.createTextNode("(#"+ticket+") "));
						else 
							a.appendChild(doc.createTextNode("(Link) "));
					} else if (ticket!=null && !ticket.isEmpty()) {
						// No link, but a ticket number
						innerLI.appendChild(doc.createTextNode("(#"+ticket+") "));
					}
					
					// Copy children of LI
					NodeList items = importElem.getChildNodes();
					for (int x=0; x<items.getLength(); x++) {
						Node toImport = items.item(x);
						innerLI.appendChild(doc.importNode(toImport, true));
					}
					
					// The parsed date is appended in parentheses in the default locale's medium
					// format.
					innerLI.appendChild(doc.createTextNode(" ("+DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)+")"));
				}
			}
		} catch (Exception e) {
			// Any parse or date error stops this note at that point; items already appended stay
			// in doc.
			logger.error("Failed parsing release notes for "+entry.getRemoteFile()+": "+e.getMessage());
			System.out.println("Failed parsing release notes for "+entry.getRemoteFile()+": "+e.getMessage());
			return false;
		}
		
		return true;
	}

	//--------------------------------------------------------------------
	public String searchReleaseNotes(List<UpdateEntry> updated) {
		logger.debug("  START: search release notes");
		StringWriter out = new StringWriter();
		try {
			// Each call starts from a fresh parse of the template, so sections from earlier calls
			// never accumulate.
			Document doc = builder.parse(new InputSource(ClassLoader.getSystemResourceAsStream("html/releasenotes.html")));
			
			List<String> relNotes = new ArrayList<String>();
			for (UpdateEntry entry : updated) {
				// Only entries the update actually replaced are looked up; ignored and failed ones
				// are skipped.
				if (entry.getResult()!=UpdateEntry.UpdateResult.UPDATED)
					continue;
			
				// The notes URL is the remote file URL with .html appended, e.g. core.jar becomes
				// core.jar.html.
				URL relNoteURL = new URL(entry.getRemoteFile()+".html");
				String content = loadReleaseNotes(relNoteURL);
				if (content!=null) {
					if (parseReleaseNotes(doc, entry, content)) {
						relNotes.add(content);
						logger.info("Found release notes for "+relNoteURL.toString().substring(0, relNoteURL.toString().length()-4));
					} else {
						logger.warn("Error parsing release notes "+relNoteURL);
						logger.trace(content);
					}
				}
			}
		
			// The document is serialized as XML without a declaration, indented by four spaces.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");	
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");	
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");	
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");	
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");	

			
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			// On any failure, whatever was written so far, often nothing, is returned instead of
			// an exception.
			logger.error("Failed building release notes: "+e);
			e.printStackTrace();
		}
		logger.debug("  STOP : search release notes");
		return out.toString();
	}
	
}
