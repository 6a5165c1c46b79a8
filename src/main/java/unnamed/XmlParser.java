/*
 * Wraps the platform SAX parser. Tasks set the shared responseType, then parse a reply into their
 * own handler and read the results from it.
 */
package unnamed;

import android.util.Xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 报文解析类
 *
 */
public class XmlParser {
	public static String responseType;
	public static String encodedValue = "nzvjdPBfbRK5p7XGgg0vhQ==";
	/**
	 * 解析报文函数
	 */
	public static final DefaultHandler parseXml(String xmlStr, DefaultHandler handler) {
		if (xmlStr != null && handler != null) {
			try {
				// A SAXException is printed and swallowed, and the handler is returned anyway with
				// whatever it gathered. Null input skips parsing entirely.
				Xml.parse(xmlStr, handler);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return handler;
	}
}
