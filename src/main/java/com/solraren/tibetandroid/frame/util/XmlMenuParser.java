/*
 * Walks an XML resource with a pull parser and hands each item element to a subclass. parse opens
 * the resource, wraps the parser as an AttributeSet and calls parseMenu. Since that attribute set
 * reads from the live parser, parseItem sees the attributes of the item the parser is on. The
 * document must start with a head element; items may sit inside nested heads, and any other
 * element is skipped with all its content. Every exception, including the RuntimeExceptions for a
 * wrong root or an early end, is printed and swallowed, and the parser is always closed.
 */
package com.solraren.tibetandroid.frame.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlMenuParser {
	
	private Context mContext;

	private final String XML_HEAD = "head";
	private final String XML_ITEM = "item";

	public XmlMenuParser(Context context) {
		this.mContext = context;
	}

	public void parse(int xmlId) {

		XmlResourceParser parser = null;
		try {
			parser = mContext.getResources().getXml(xmlId);

			AttributeSet attrs = Xml.asAttributeSet(parser);
			parseMenu(parser, attrs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != parser) {
				parser.close();
				parser = null;
			}
		}

	}

	private void parseMenu(XmlPullParser parser, AttributeSet attrs)
			throws Exception {
		boolean reachedEndOfMenu = false; // 是否到 head 的末尾
		boolean lookingForEndOfUnknownTag = false; // 未知的 Tag
		String unknownTagName = null; // 未知的 Tag 名字
		String tagName; // 当前解析到的 Tag 名称
		// Skips ahead to the first start tag, which must be head; if the document ends first, this
		// loop exits on END_DOCUMENT and the main loop below throws.
		int eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				if (!tagName.equals(XML_HEAD)) {
					throw new RuntimeException("Expecting menu, got " + tagName);
				}
				eventType = parser.next();
				break;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		while (!reachedEndOfMenu) {
			tagName = null;

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// While inside an unknown element, every start tag is ignored, items included,
				// until that element's closing tag is reached.
				if (lookingForEndOfUnknownTag)
					break;

				tagName = parser.getName();
				if (tagName.equals(XML_ITEM)) {
					parseItem(attrs);
				} else if (tagName.equals(XML_HEAD)) {
					// 遇到嵌套的 head
					parseMenu(parser, attrs);
				} else {
					lookingForEndOfUnknownTag = true;
					unknownTagName = tagName;
				}
				break;

			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				// An end tag with the skipped element's name stops skipping; after <foo>,
				// everything up to </foo> is passed over.
				if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName)) {
					lookingForEndOfUnknownTag = false;
					unknownTagName = null;
				} else if (tagName.equals(XML_ITEM)) {
					
				} else if (tagName.equals(XML_HEAD)) {
					reachedEndOfMenu = true;
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				throw new RuntimeException("Unexpected end of document");
			}

			// 到达 head 末尾时停在结束标签上，嵌套时由外层继续读取
			if (!reachedEndOfMenu)
				eventType = parser.next();
		}
	}
	
	/**
	 * Called once per item element in document order, while the parser is positioned on that
	 * element's start tag.
	 */
	protected abstract void parseItem(AttributeSet attrs);

}
