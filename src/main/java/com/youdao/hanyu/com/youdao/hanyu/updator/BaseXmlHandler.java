/*
 * Accumulates SAX character data into buffer and clears it at every element start and end, so the
 * buffer holds only the text read since the last tag.
 */
package com.youdao.hanyu.com.youdao.hanyu.updator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the text of the element being read in buffer.
 */
public class BaseXmlHandler extends DefaultHandler {

    protected StringBuilder buffer = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        buffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A subclass overriding endElement must read buffer before calling this, or it sees an
        // empty buffer.
        buffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A parser may deliver one text node over several calls, so pieces are appended rather
        // than assigned.
        buffer.append(ch, start, length);
    }

    protected String trimBuffer(StringBuilder buffer) {
        return buffer.toString().trim();
    }
}
