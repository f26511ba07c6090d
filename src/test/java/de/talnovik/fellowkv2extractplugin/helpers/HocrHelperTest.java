/*
 * Tests HocrHelper on small HOCR trees built in memory. One test checks which neighbouring word is
 * found on each side of a matched phrase. The other checks where a multi-word phrase search starts
 * and how it restarts.
 */
package de.talnovik.fellowkv2extractplugin.helpers;

import static org.junit.Assert.assertEquals;

import de.talnovik.fellowkv2extractplugin.constants.EnumAdjacentWordLocation;
import de.talnovik.fellowkv2extractplugin.model.HocrMatch;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class HocrHelperTest {

	// Each word is "value x0 y0 x1 y1"
	private static Document hocr(String... words) {
		// Builds HocrPages/HocrPage/Spans, with each Span holding Coordinates (x0, y0, x1, y1) and
		// a Value.
		Element spans = new Element("Spans");
		for (String word : words) {
			String[] parts = word.split(" ");
			Element coordinates = new Element("Coordinates");
			String[] names = { "x0", "y0", "x1", "y1" };
			for (int i = 0; i < names.length; i++) {
				coordinates.addContent(new Element(names[i]).setText(parts[i + 1]));
			}
			spans.addContent(new Element("Span").addContent(coordinates).addContent(new Element("Value").setText(parts[0])));
		}
		return new Document(new Element("HocrPages").addContent(new Element("HocrPage").addContent(spans)));
	}

	private static Element spans(Document hocr) {
		return hocr.getRootElement().getChild("HocrPage").getChild("Spans");
	}

	/**
	 * Shows each returned element as Value@x0. The expected strings show that the returned
	 * elements carry both as direct children.
	 */
	private static String values(List<Element> coordinates) {
		StringBuilder values = new StringBuilder();
		for (Element element : coordinates) {
			values.append(element.getChildText("Value")).append('@').append(element.getChildText("x0")).append(' ');
		}
		return values.toString().trim();
	}

	@Test
	public void leftAndAboveNeighboursSkipNumbersAndCurrenciesRightAndBelowDoNot() {
		// The row at y 100 to 120 reads Summe, EUR, 19, 357,00, EUR. 100,00 and Betrag lie above
		// it and 200,00 below. The nearest left word is the number 19, and skipping numbers and
		// currencies (19, then EUR) reaches Summe. Above, skipping 100,00 reaches Betrag.
		Document hocr = hocr("Betrag 130 50 190 70", "100,00 130 80 190 95", "Summe 0 100 50 120", "EUR 60 100 90 120",
				"19 95 100 120 120", "357,00 130 100 190 120", "EUR 200 100 230 120", "200,00 130 130 190 150");
		HocrMatch match = new HocrMatch(HocrHelper.getCoordsForPhrase("357,00", spans(hocr), false, 0), "PG0", "357,00");

		assertEquals("Summe", HocrHelper.getNonNumericAdjacentWord(hocr, match, EnumAdjacentWordLocation.LEFT));
		assertEquals("19", HocrHelper.getAdjacentWord(hocr, match, EnumAdjacentWordLocation.LEFT));
		assertEquals("Betrag", HocrHelper.getNonNumericAdjacentWord(hocr, match, EnumAdjacentWordLocation.ABOVE));
		assertEquals("100,00", HocrHelper.getAdjacentWord(hocr, match, EnumAdjacentWordLocation.ABOVE));
		assertEquals("EUR", HocrHelper.getAdjacentWord(hocr, match, EnumAdjacentWordLocation.RIGHT));
		assertEquals("200,00", HocrHelper.getAdjacentWord(hocr, match, EnumAdjacentWordLocation.BELOW));
	}

	@Test
	public void phraseIsFoundFromTheStartIndexAndSearchStartsOverAfterABrokenSequence() {
		// The row reads A B A C D from left to right.
		Element spans = spans(hocr("A 0 0 10 10", "B 20 0 30 10", "A 40 0 50 10", "C 60 0 70 10", "D 80 0 90 10"));

		// Starting at index 0, A@0 is followed by B, which breaks "A C", so the search starts over
		// and finds A@40 C@60.
		assertEquals("A@40 C@60", values(HocrHelper.getCoordsForPhrase("A C", spans, false, 0)));
		assertEquals("C@60 D@80", values(HocrHelper.getCoordsForPhrase("C D", spans, false, 1)));
		// "A B" occurs only from index 0, so a start index of 1 finds nothing and gives an empty
		// list.
		assertEquals("", values(HocrHelper.getCoordsForPhrase("A B", spans, false, 1)));
	}
}
