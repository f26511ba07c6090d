package de.talnovik.fellowkv2extractplugin.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Set of generic utility methods related to String.
 *
 *
 */
public class StringUtils {


	/**
	 * Returns the integer value for the string passed as input.
	 * 
	 * @param value
	 *            Integer as String.
	 * @return Integer - Integer value of the String passed. In exception cases returns default integer value as
	 *         zero.
	 */
	public static int getTextAsInt(String value) {
		int retVal = 0;
		try {
			// Only NumberFormatException is caught, and Integer.parseInt reports null input that
			// way too, so null, empty, decimal or out-of-range text all give 0.
			retVal = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return retVal;
	}

	/**
	 * Returns the float value for the string passed as input.
	 * 
	 * @param value
	 *            String formatted of the Float value.
	 * @return float value as extracted from the String. In failure cases float value as zero.
	 */
	public static float getTextAsFloat(String value) {
		float retVal = 0;
		try {
			// Null is caught here as well, so any unparseable input gives 0.
			retVal = Float.parseFloat(value);
		} catch (NumberFormatException | NullPointerException ne) {
		}
		return retVal;
	}

	/**
	 * 
	 * Gets the appropriate value for the passed text and converts it to Big Integer.
	 * 
	 * @param value
	 * @return BigInteger representation of the value passed. In failure cases returns BigInteger Zero.
	 */
	public static BigInteger getTextAsBigInt(String value) {
		BigInteger retVal = BigInteger.ZERO;
		try {
			// Only NumberFormatException is caught; a null value is not, so it is thrown to the
			// caller rather than returned as zero.
			retVal = new BigInteger(value);
		} catch (NumberFormatException ne) {
		}
		return retVal;
	}

	/**
	 * Reads XML file from the given path passed.
	 * 
	 * @param path
	 *            Path to be read
	 * @return An XML {@link Document} object
	 * @throws JDOMException If any JDOM exception occurs
	 * @throws IOException If any IO exception occurs
	 */
	public static Document readXml(final String path) throws JDOMException, IOException {

		File filePath = new File(path);
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// With external entities and external DTD loading turned off, building the document only
		// reads the given file.
		return builder.build(filePath);
	}

}
