/*
 * Parses XML into DOM documents and reads or updates elements, text and attributes in them. Every
 * document is built through newDocumentBuilderFactory, including the one that
 * getValue(InputStream) parses through initDocument before running XPath. Most lookups use
 * getElementsByTagName, which searches descendants in document order, so they act on the first
 * match unless a list is asked for. A single result is null when nothing is found. The list
 * helpers differ: some return null on no match and others return an empty list.
 */
package com.lantaria.magpie.module.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParserUitls {

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading
	 * for every parser built here. A parser that does not know one of these features throws
	 * ParserConfigurationException. That exception is skipped, so the remaining features are still
	 * applied.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not known to this parser
			}
		}
		return factory;
	}

	public static Document initDocument(InputStream inputStream) throws Exception {
		// The stream is first read fully into a string, then reopened from that string before it
		// is parsed.
		String domString = IOUtils.convertStreamToString(inputStream);
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(IOUtils.convertStringToInputStream(domString));
			return doc;
	}
	
	public static Document initDocument(File file) throws Exception{
		InputStream inputStream = new FileInputStream(file.getAbsolutePath());
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(inputStream);
		return doc;
	}
	
	public static Document initDocument(String XMLstring) throws Exception {
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(IOUtils.convertStringToInputStream(XMLstring));
		return doc;
}

/**
 * Attribute values are compared without regard to case. DOM getAttribute returns "" for an absent
 * attribute, so a serchString of "" also matches elements that lack it. The search covers the
 * whole document, root included.
 */
public static Element getElement(Document Doc, String tagName, String attributeName, String serchString){
	NodeList statusResNList = Doc.getElementsByTagName(tagName);
	if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
		for (int i = 0; i < statusResNList.getLength(); i++) {
			Element   statusResEle = (Element)statusResNList.item(i);
    		if (statusResEle.getAttribute(attributeName).equalsIgnoreCase(serchString))
    			return statusResEle;
    	}
    }
	
	return null;
}

/**
 * Works like the Document overload but searches only the descendants of element, never element
 * itself.
 */
public static Element getElement(Element element, String tagName, String attributeName, String serchString){
	NodeList statusResNList = element.getElementsByTagName(tagName);
	if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
		for (int i = 0; i < statusResNList.getLength(); i++) {
			Element   statusResEle = (Element)statusResNList.item(i);
    		if (statusResEle.getAttribute(attributeName).equalsIgnoreCase(serchString))
    			return statusResEle;
    	}
    }
	
	return null;
}

/**
 * Starts at the root element and searches its descendants, so the root is never returned even when
 * its own name is tagName.
 */
public static Element getElement(Document Doc, String tagName){
	Element root=Doc.getDocumentElement();
	
	NodeList statusResNList = root.getElementsByTagName(tagName);
	if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
		Element   statusResEle = (Element)statusResNList.item(0);
		if (statusResEle != null)
			return statusResEle;
    }
	return null;
}

public static Element getElement(Element element, String tagName){
	Element statusResEle = null;
	if (element == null ) {
		return statusResEle;
	}

	NodeList statusResNList = element.getElementsByTagName(tagName);
	if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
		   statusResEle = (Element)statusResNList.item(0);
    }
	return statusResEle;
}


/**
 * Returns null for a null parent or when nothing matches, and otherwise a list of all matching
 * descendants. Callers must therefore test for null rather than for an empty list.
 */
public static List<Element> getElementSet(Element parent, String tagName) {
	List<Element> list = null;
	if (parent == null ) {
		return list;
	}
	
	list = new ArrayList<Element>();
    NodeList tagNList = parent.getElementsByTagName(tagName);
	if ((tagNList != null) && (tagNList.getLength() > 0))
	{
		for (int i = 0; i < tagNList.getLength(); i++)
		{ 
			Element statusResEle = (Element)tagNList.item(i);			
			list.add(statusResEle);
		}	
			 
	}
	else
		return null;
   
	return list;
}



/**
 * Joins the node values of all direct children of the first match. Returns null when element is
 * null, when nothing matches, or when the first match has no children, so <name/> gives null
 * rather than "".
 */
public static String getValue(Element element, String tagName){
    String value = "";
	if (element == null ) {
		return null;
	}
		
	NodeList tagNList = element.getElementsByTagName(tagName);
    if ((tagNList != null) && (tagNList.getLength() > 0) && (tagNList.item(0).hasChildNodes()))
    {
        NodeList list = tagNList.item(0).getChildNodes();
        for(int i=0; i<list.getLength(); i++){
        	value = value + list.item(i).getNodeValue();             
        }
    }
    else
        return null;

    return value;
}

	/**
	 * Returns the text of the first element below the root named tagName, or null when none matches.
	 */
	public static String getValue(Document Doc, String tagName){
		String strResult = null;
		Element root=Doc.getDocumentElement();
		
		NodeList statusResNList = root.getElementsByTagName(tagName);
		if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
			Element   statusResEle = (Element)statusResNList.item(0);
			strResult = statusResEle.getTextContent();
	    }
		return strResult;
   }
	
	
	
	
	/**
	 * tagName is evaluated as an XPath expression against the document parsed from the stream. Returns
	 * the text of the first element it selects.
	 */
	public static String getValue(InputStream is, String tagName) throws Exception {
		String strResult = null;
		
		XPathFactory factory = XPathFactory.newInstance();
	    XPath xPath = factory.newXPath();
	    
	    // Parses the whole stream again on each call; the first selected node is cast to Element
	    // before its text is read.
	    NodeList statusResNList = (NodeList) xPath.evaluate(tagName, initDocument(is), XPathConstants.NODESET);
		if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
			Element   statusResEle = (Element)statusResNList.item(0);
			strResult = statusResEle.getTextContent();
	    }
		
		
		return strResult;
	}

	
	/**
	 * Reads only the first child node of each match, so <v>a<b/>c</v> adds just "a". Matches with
	 * no children are skipped, and no match at all gives an empty list.
	 */
	public static List<String> getValueSet(Element element, String tagName) {
		List<String> list =  new ArrayList<String>();
		if (element == null ) {
			return null;
		}
		
		NodeList tagNList = element.getElementsByTagName(tagName);
		if ((tagNList != null) && (tagNList.getLength() > 0)){
			for(int i=0; i < tagNList.getLength(); i++){
				if (tagNList.item(i).hasChildNodes())
					list.add(tagNList.item(i).getFirstChild().getNodeValue());
			}
		}
		return list;
	}
	
	/**
	 * Collects, as name and value pairs, the direct children that are elements whose first child
	 * has a node value. For example, <p><a>1</a><b/></p> gives [a=1]. The loop also stops after as
	 * many steps as parent had children when it began.
	 */
	public static List<NameValuePair> getNameValuePairsSet(Element parent){
		List<NameValuePair> list =  new ArrayList<NameValuePair>();
		if (parent == null ) {
			return null;
		}
		
		int i=0;
		int ChildrenCount = (parent.getChildNodes() == null) ? 0 : parent.getChildNodes().getLength();
		Node child = parent.getFirstChild();
			while (child != null){
				if(child.getNodeType() == Node.ELEMENT_NODE && child.getFirstChild() != null && child.getFirstChild().getNodeValue() != null ){
						list.add(new BasicNameValuePair(child.getNodeName(), child.getFirstChild().getNodeValue()));
				}
				child = child.getNextSibling();
				i++;
				if(i >= ChildrenCount)
					break;
			}	
		return list;
	}


	/**
	 * Returns null for a null document or no match. When the first match, which may be the root,
	 * lacks the attribute, the result is "".
	 */
	public static String getAttribute(Document Doc, String tagName, String attributeName){
		String strResult = null;
		if (Doc == null ) {
			return null;
		}
		
		NodeList tagNList = Doc.getElementsByTagName(tagName);
		if ((tagNList != null) && (tagNList.getLength() > 0)){
			Element statusResEle = (Element)tagNList.item(0);
			strResult = statusResEle.getAttribute(attributeName);
		}
		
		return strResult;
	}
	

	/**
	 * Collects the attribute from every match, with "" for matches that lack it. Returns null
	 * rather than an empty list when nothing matches.
	 */
	public static List<String> getAttributeSet(Element element, String tagName, String attributeName){
		List<String> Items = null;
		if (element == null ) {
			return null;
		}
		
		NodeList tagNList = element.getElementsByTagName(tagName);
		if ((tagNList != null) && (tagNList.getLength() > 0)){
			Items = new ArrayList<String>();
			for (int i = 0; i < tagNList.getLength(); i++)
			{   
				Element statusResEle = (Element)tagNList.item(i);
				Items.add(statusResEle.getAttribute(attributeName));
			}
		}
		
		return Items;
	}
	


/**
 * Replaces only the value of the first child node of the first match and keeps any other children.
 * When that child is a text node, its text becomes value. A match with no children, such as <a/>,
 * returns false instead of gaining text.
 */
public static boolean setValue(Element element, String tagName, String value){
	boolean valueSet = false;
	if (element == null ) {
		return valueSet;
	}
		
	NodeList tagNList = element.getElementsByTagName(tagName);
    if ((tagNList != null) && (tagNList.getLength() > 0) && (tagNList.item(0).hasChildNodes()))
    {
        tagNList.item(0).getFirstChild().setNodeValue(value);
        valueSet = true;
    }
    return valueSet;
}

/**
 * Sets the text of the first element named tagName, the root included. Returns false when none matches.
 */
public static boolean setValue(Document Doc, String tagName, String value){
	boolean Result = false;
	NodeList statusResNList = Doc.getElementsByTagName(tagName);
	if ((statusResNList != null) && (statusResNList.getLength() > 0)) {
		Element   statusResEle = (Element)statusResNList.item(0);
		// setTextContent removes every existing child of the element, child elements included, and
		// puts one text node holding value in their place.
		statusResEle.setTextContent(value);
		Result = true;
    }
	return Result;
}


}
