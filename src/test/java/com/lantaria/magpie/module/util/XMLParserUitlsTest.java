/*
 * Checks the XMLParserUitls lookups on one small response document: reading and setting a text
 * element by tag name on a parsed Document, and reading the same element by an XPath expression
 * from a stream of the XML.
 */
package com.lantaria.magpie.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;

/** The document-wide value lookups of XMLParserUitls on plain XML. */
public class XMLParserUitlsTest {
	/**
	 * One code and one name element, so a lookup of "name" has a single match to read or rewrite.
	 */
	private static final String XML = "<response><code>0</code><name>Family</name></response>";

	@Test
	public void theValueOfATextElementIsReadFromTheDocument() throws Exception {
		assertEquals("Family", XMLParserUitls.getValue(XMLParserUitls.initDocument(XML), "name"));
	}

	@Test
	public void theValueOfATextElementIsSetInTheDocument() throws Exception {
		Document doc = XMLParserUitls.initDocument(XML);
		assertTrue(XMLParserUitls.setValue(doc, "name", "Home"));
		// The new text is read through the DOM itself, not through getValue, so the check shows
		// that the node was changed in the parsed document.
		assertEquals("Home", doc.getElementsByTagName("name").item(0).getTextContent());
	}

	@Test
	public void anXPathReadsTheValueFromTheStream() throws Exception {
		assertEquals("Family", XMLParserUitls.getValue(IOUtils.convertStringToInputStream(XML), "/response/name"));
	}
}
