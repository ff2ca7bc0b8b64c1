/*
 * Wraps a dom4j Document that is loaded from a file or a string, or created empty, and offers
 * XPath lookups, root replacement, pretty or compact serialisation, and re-ordering of sibling
 * elements by an attribute. Both loading paths build their reader with createReader, and a failed
 * read falls back to an empty document instead of throwing. close writes the document back to the
 * file recorded by open. The class acts as its own Comparator: each sort call stores the attribute
 * name in attrName before Collections.sort calls compare, so sorts running at the same time on one
 * instance would share that field.
 */
package com.fenridor.office;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class TXml implements Comparator<Element> {
	
	/**
	 * Recorded by open and used by close as the write target; null when the instance was built
	 * from a string or with no argument.
	 */
	private File xmlFile;
	private Document doc;
	/**
	 * Attribute that compare reads; each sort call sets it just before sorting.
	 */
	private String attrName;
	
	public TXml() {
		this.doc = DocumentHelper.createDocument();
	}

	/**
	 * 解析XML字符串，如失败则创建新的XML
	 * @param xmlStr
	 */
	public TXml(String xmlStr) {
		parse(xmlStr);
	}

	/**
	 * 打开XML文件，如失败则创建新的XML
	 * @param xmlFile
	 */
	public TXml(File xmlFile) {
		open(xmlFile);
	}
	
	/**
	 * 打开XML文件，如失败则创建新的XML
	 * @param xmlFile
	 */
	public void open(File xmlFile){
		this.xmlFile = xmlFile;
		try {
			SAXReader reader = createReader();
			this.doc = reader.read(xmlFile);
		} catch (DocumentException e2) {
			// The file stays recorded even when the read fails, so a later close writes the new,
			// empty-rooted document over that path.
			this.doc = DocumentHelper.createDocument();
		}
	}
	
	/**
	 * 打开XML文件，如失败则创建新的XML
	 * @param path
	 */
	public void open(String path){
		open(new File(path));
	}

	public void parse(String xml){
		StringReader inXml = new StringReader(xml);
		try{
			SAXReader reader = createReader();
			doc = reader.read(inXml);
			inXml.close();
		}catch (Exception e) {
			e.printStackTrace();
			// Any parse error is printed, and the document becomes empty rather than keeping the
			// previous one.
			doc = DocumentHelper.createDocument();
		}
	}
	
	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		try {
			// These features stop the reader from loading external entities and external DTDs that
			// the XML refers to; a parser that rejects a feature throws SAXException, which is
			// ignored.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持这些特性时按默认设置继续
		}
		return reader;
	}
	
	public void close() {
		try {
			// Overwrites xmlFile with pretty-printed UTF-8 XML; write errors are only printed.
			FileOutputStream fos = new FileOutputStream(xmlFile);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter xmlWriter = new XMLWriter(fos, format);
			xmlWriter.write(doc);
			xmlWriter.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getXmlStr(){
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("utf-8");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			XMLWriter xmlWriter = new XMLWriter(os, format);
			xmlWriter.write(doc);
			xmlWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Decoded as UTF-8 to match the encoding set on the format above.
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}
	
	public String getXmlStrNoFromat(){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// Uses dom4j's default output format, so no indentation or newlines are added.
			XMLWriter xmlWriter = new XMLWriter(os);
			xmlWriter.write(doc);
			xmlWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}
	
	public List<Element> elements(String xpath){
		// Raw-type cast, because selectNodes returns Node items; a match that is not an Element
		// still enters the list and only fails when read as an Element.
		return (List<Element>) (List) doc.selectNodes(xpath);
	}
	
	public Element element(String xpath) {
		Element ele = null;
		try {
			// Yields null when nothing matches (get(0) throws and is swallowed) or when the first
			// match is not an Element.
			ele = (Element) doc.selectNodes(xpath).get(0);
		} catch (Exception e) {
		}
		return ele;
	}
	
	public Element parentElement(Element ele) {
		return ele.getParent();
	}
	
	public void setRootElement(String name){
		Element ele = DocumentHelper.createElement(name);
		// Replaces any existing root, dropping the old tree from the document.
		doc.setRootElement(ele);
	}
	
	public void setRootElement(Element root){
		doc.setRootElement(root);
	}
	
	public Element getRootElement(){
		return doc.getRootElement();
	}
	
	/**
	 * xpath 获取的元素都是同一父节点<br/>
	 * 如:C:/Row
	 * @param xpath
	 * @param attr
	 */
	public void sort(String xpath, String attr){
		List<Element> eles = (List<Element>) (List) doc.selectNodes(xpath);
		// The parent of the first match is used for all matches, so they must be siblings; an
		// xpath that matches nothing makes get(0) throw.
		Element pNode = eles.get(0).getParent();
		for(Node ele : eles){
			// Matches are detached first and later re-added at the end of the parent, so other
			// children keep their places, e.g. [A, r2, B, r1] sorted by id gives [A, B, r1, r2].
			pNode.remove(ele);
		}
		attrName = attr;
		Collections.sort(eles, this);
		for(Element ele : eles){
			pNode.add(ele);
		}
	}
	
	public void sort(Element pOrg, String xpath, String attr){
		// The xpath is evaluated relative to pOrg, and the result is re-added under pOrg itself.
		List<Element> eles = (List) pOrg.selectNodes(xpath);
		attrName = attr;
		Collections.sort(eles, this);
		for(Node ele : eles){
			pOrg.remove(ele);
		}
		for(Element ele : eles){
			pOrg.add(ele);
		}
	}
	
	@Override
	public int compare(Element ele1, Element ele2) {
		// Plain String comparison, so the order is lexicographic ("10" sorts before "9"); an
		// element without the attribute makes this throw NullPointerException.
		return ele1.attributeValue(attrName).compareTo(
				ele2.attributeValue(attrName));
	}
}
