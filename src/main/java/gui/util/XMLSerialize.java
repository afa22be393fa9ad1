package gui.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Turns catalog records between DOM documents and XML text.
 */
public final class XMLSerialize {

	private XMLSerialize() {
	}

	/**
	 * @param doc
	 *            the document
	 * @param declaration
	 *            true to begin the text with the XML declaration
	 * @return the document as XML text
	 */
	public static String serializeXML(Document doc, boolean declaration) {
		try {
			// A new transformer is made for each call, so calls from several threads share none.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The property names what is left out, so true maps to "no".
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Every failure becomes unchecked, with the cause kept.
			throw new IllegalStateException("cannot write the document", e);
		}
	}

	/**
	 * @param xml
	 *            XML text
	 * @return the document parsed from the text
	 * @throws IllegalArgumentException
	 *             if the text is not XML
	 */
	public static Document deserializeXML(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
					new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any failure from building or parsing ends here, including a null text, which
			// StringReader refuses.
			throw new IllegalArgumentException("not an XML record", e);
		}
	}
}
