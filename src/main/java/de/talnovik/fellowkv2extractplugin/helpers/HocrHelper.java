package de.talnovik.fellowkv2extractplugin.helpers;

import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.EnumAdjacentWordLocation;
import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.dao.AutoKVRuleRow;
import de.talnovik.fellowkv2extractplugin.model.CoordsObject;
import de.talnovik.fellowkv2extractplugin.model.HocrMatch;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Helpers for searching HOCR span elements by value text and coordinates. Coordinates are integer
 * pixel extents, x0,y0 to x1,y1.
 */
public class HocrHelper {

	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(HocrHelper.class);

	// HOCR Helper Class
	
    // Determine the best match
	public static HocrMatch updateHighestMatch(HocrMatch hocrMatch, HocrMatch highestMatch, String ruleID, int matchScore) {
	
        // Check the match score
        if (highestMatch.getMatchScore() < matchScore) {
            // Set the new highest match
        	highestMatch = new HocrMatch(hocrMatch);
        	
        	// Set the Rule ID in the newly set highest match and update the match score
        	highestMatch.setRuleID(ruleID);
        	highestMatch.setMatchScore(matchScore);
        }
                                     
	    return highestMatch;
	}
	
	// Get the nearest non-numeric, non-currency word from the HOCR document given a HocrMatch result coordinates and the direction to the adjacent word
	public static String getNonNumericAdjacentWord(Document hocrDoc, HocrMatch hocrMatch, EnumAdjacentWordLocation direction) {
		
		// Create the Coords Object
		CoordsObject coordsObj = new CoordsObject(hocrMatch.getExtentX0(), hocrMatch.getExtentY0(), hocrMatch.getExtentX1(), hocrMatch.getExtentY1()); 
		
		return getNonNumericAdjacentWord(hocrDoc, coordsObj, direction);
	}
	
	// Get the nearest non-numeric, non-currency word from the HOCR document given the coordinates and the direction to the adjacent word
	private static String getNonNumericAdjacentWord(Document hocrDoc, CoordsObject dlfCoords, EnumAdjacentWordLocation direction) {

		// Passing TRUE skips spans whose value is only numbers or only currency.
		return getSPANValueText(getAdjacentSPAN(hocrDoc, dlfCoords, direction, Boolean.TRUE));
		
	}
	
	// Get the SPAN Value, return an Empty String if there is none
	private static String getSPANValueText(Element span) {
		if (null == span) {
			return EnumConstants.EMPTY_STRING.getStringValue();
		}
		
		String spanValueText = span.getChildText(EnumConstants.VALUE.getStringValue());
	
		// A span with no value child returns an empty string instead of null.
		return (null == spanValueText) ? EnumConstants.EMPTY_STRING.getStringValue() : spanValueText;
	}
	
	// Get the adjacent word from the HOCR document given the coordinates and the direction to the adjacent word
	private static String getAdjacentWord(Document hocrDoc, CoordsObject dlfCoords, EnumAdjacentWordLocation direction) {

		// Passing FALSE takes the nearest span of any kind, including numeric and currency values.
		return getSPANValueText(getAdjacentSPAN(hocrDoc, dlfCoords, direction, Boolean.FALSE));
		
	}	

	// Get an Adjacent Span, optionally skipping numeric-only and currency-only values; null if none is found
	private static Element getAdjacentSPAN(Document hocrDoc, CoordsObject dlfCoords, EnumAdjacentWordLocation direction, boolean ignoreNumeric) {

		// Check that we can get the SPANS
        List<Element> spanList;
		
		try {
			// The scan relies on the document order of the selected spans. LEFT and ABOVE return
			// the last qualifying span seen before the search area is reached.
			spanList = XPath.selectNodes(hocrDoc, EnumConstants.HOCR_SPANS_SPAN_XPATH.getStringValue());
			
	    } catch (JDOMException jde) {
	    	LOGGER.error("Unable to Find SPANS in HOCR File, returning empty Adjacent Word");
			return null;
	    }

		Element lastSPAN = null;
		
		for (Element span : spanList ) {

			// Every span is expected to have a coordinates child with integer x0, y0, x1 and y1
			// values.
			int x0 = Integer.parseInt(span.getChild(EnumConstants.COORDINATES.getStringValue()).getChildText(EnumConstants.X0.getStringValue()));
			int y0 = Integer.parseInt(span.getChild(EnumConstants.COORDINATES.getStringValue()).getChildText(EnumConstants.Y0.getStringValue()));
			int x1 = Integer.parseInt(span.getChild(EnumConstants.COORDINATES.getStringValue()).getChildText(EnumConstants.X1.getStringValue()));
			int y1 = Integer.parseInt(span.getChild(EnumConstants.COORDINATES.getStringValue()).getChildText(EnumConstants.Y1.getStringValue()));
 
			switch ( direction ) {
			case LEFT: 
				// A span counts as being on the same line when its vertical range overlaps the
				// target's range at all, with edges inclusive.
				if (  (y0 <= dlfCoords.getY1Int()) && (y1 >= dlfCoords.getY0Int()) ) {
					
					// The first same-line span that does not end left of the target stops the
					// search. Whatever was last recorded, possibly null, is then returned.
					if ( x1 <= dlfCoords.getX0Int() ) {
						// The current SPAN X1 <= Captured SPAN X0
						// The current SPAN is a TRANSITIONAL Match
						if (  ignoreNumeric ) {
							if ( spanValueIsNumericOnly(span) || spanValueIsCurrencyOnly( span ) ) {
								// Continue Iterating, we have a <value>Numeric or Amount only</value> so ignore it
								continue;
							} else { 
								lastSPAN = span;
							}
						} else {
							lastSPAN = span;
						}
					} else {
						// We've reached the Captured SPAN on this line,
						// so the prior ( transitional ) SPAN hit is our direct Adjacent Hit
						return lastSPAN;
					}
				}

				break;
			case RIGHT: 
				if (  (y0 <= dlfCoords.getY1Int()) && (y1 >= dlfCoords.getY0Int()) ) {
					// Returns the first same-line span that starts at or after the target's right
					// edge.
					if ( x0 >= dlfCoords.getX1Int() ) {

						if (  ignoreNumeric ) {
							if ( spanValueIsNumericOnly(span) || spanValueIsCurrencyOnly( span )) {
								// Continue Iterating, we have a <Value> Numeric or Amount only value so ignore it
								continue; 
							} else {
								return span;
							}
						} else {
							return span;
						}		
					}
				} 	
				
				break;
			case ABOVE: 

				// A span counts as being in the same column when its horizontal range overlaps the
				// target's range, with edges inclusive.
				if (  (x0 <= dlfCoords.getX1Int()) && (x1 >= dlfCoords.getX0Int()) ) {
					// The first same-column span that reaches below the target's top ends the
					// ABOVE search.
					if ( y1 > dlfCoords.getY0Int() ) {
						// The current SPAN Y1 > Captured SPAN Y0, so return the match we have
						return lastSPAN; 
					} else {
						if (  ignoreNumeric ) {
							if ( spanValueIsNumericOnly(span) || spanValueIsCurrencyOnly( span )) {
								// Continue Iterating, we have a Numeric or Amount Only, ignore it
								continue;
							} else { 
								lastSPAN = span;
							}
						} else {
							// Y1 is <= Captured SPAN Y0 AND we're Not Ignoring Numbers
							// The current SPAN is a transitional match
							lastSPAN = span;
						}
					}
				}
				
				break;
			case BELOW: 
				
				if (  (x0 <= dlfCoords.getX1Int()) && (x1 >= dlfCoords.getX0Int()) ) {

					// Returns the first same-column span that starts at or below the target's
					// bottom edge.
					if ( y0 >= dlfCoords.getY1Int() ) {
						if (  ignoreNumeric ) {
							if ( spanValueIsNumericOnly(span) || spanValueIsCurrencyOnly( span )) {
								// Continue Iterating, we have a Numeric or Amount Only value to Ignore
								continue;
							} else {
								return span;
							}
						} else {
							return span;
						}
					}
				}
				
				break;
			}
		}
		
        // No adjacent SPAN found
        return null;
	}
	
	// Get the adjacent word from the HOCR document given a HocrMatch result coordinates and the direction to the adjacent word
	public static String getAdjacentWord(Document hocrDoc, HocrMatch hocrMatch, EnumAdjacentWordLocation direction) {

		CoordsObject coordsObj = new CoordsObject(hocrMatch.getExtentX0(), hocrMatch.getExtentY0(), hocrMatch.getExtentX1(), hocrMatch.getExtentY1()); 
		
        return getAdjacentWord(hocrDoc, coordsObj, direction);
	}
	
	// Little utility to indicate whether a HOCR Match overlaps the rule's coordinates
	public static boolean coordinatesIntersect(HocrMatch hocrMatch, AutoKVRuleRow autoKVRuleRow ) {
		
		// Note this uses 'weak' logic, so if *ANY* other coordinates touch we'll consider it a match!
		
        boolean verticalIntersect = (hocrMatch.getExtentY0Int() <= autoKVRuleRow.getCoordsY1Int()) 
                && (hocrMatch.getExtentY1Int() >= autoKVRuleRow.getCoordsY0Int());
        boolean horizontalIntersect = (hocrMatch.getExtentX0Int() <= autoKVRuleRow.getCoordsX1Int()) 
                && (hocrMatch.getExtentX1Int() >= autoKVRuleRow.getCoordsX0Int());
        
        return (verticalIntersect && horizontalIntersect);
	}


	// Find the coordinates of the phrase's words within the HOCR SPANs, starting at spanStart.
	// Returns the full match, otherwise the single-word partial match list (possibly empty), or null on invalid input
	public static ArrayList<Element> getCoordsForPhrase(String phrase, Element spansCollEl, boolean allowSingleWordPartialMatch, int spanStart) {

        // Null and empty parameter check		
		if ( (null == phrase) || phrase.trim().isEmpty() || (null == spansCollEl) ) {
			return null;
		}
		
		// Create the Arraylist that will be used to store the words when Matched
		ArrayList<Element> coordsList = new ArrayList<Element>();
		// Holds at most one entry: the first span whose text contains the single search word.
		ArrayList<Element> partialMatchCoordsList = new ArrayList<Element>();
		
		// Iterate through all the SPAN Elements and check if there is a word match
		List<Element> spans = spansCollEl.getChildren(EnumConstants.SPAN.getStringValue());
 	      
    	// There's no point doing anything if there's no SPANs!
    	if (spans.size() == 0) {
    		// When there are no spans, the method returns null rather than an empty list.
    		return null;
    	}
    	
    	int wordsFound = 0;
    	
    	// Split the phrase up into words
    	String[] phraseWords = phrase.split(EnumConstants.WHITE_SPACE.getStringValue());
    	int wordsToFind = phraseWords.length;
    	
    	// Keep an eye open for the word, and when found set the partial match, although we still plod along to the end
    	for (int i = spanStart; i < spans.size(); i++ ) {
    		
    		Element span = spans.get(i);

    		Element spanValueEl = span.getChild(EnumConstants.VALUE.getStringValue());
    		String spanValue = spanValueEl.getText();
    		
    		// wordsFound always stays below wordsToFind here, because reaching wordsToFind returns
    		// before the next loop pass.
    		String wordToFind = phraseWords[wordsFound];
    	
    		// This word matches
    		if (null != spanValue && spanValue.equals(wordToFind)) {
    			
    	    	wordsFound++;

    	    	// Create a new element to store the Co-ordinate and Value  
    	    	Element expandedCoordsEl = (Element) span.getChild(EnumConstants.COORDINATES.getStringValue()).clone();
    	        expandedCoordsEl.addContent( (Element) spanValueEl.clone());
    	        
    	    	coordsList.add(expandedCoordsEl);
    	    	
    	    	// All the words of the phrase have been matched in sequence
	            if (wordsFound == wordsToFind) {
	                return coordsList;
	            }
    		}	
    		// Check for partial word match, only for single word searches and when we don't already have a partial match
    		else if (null != spanValue && allowSingleWordPartialMatch && (wordsToFind == 1) && spanValue.contains(wordToFind)
    				&& partialMatchCoordsList.size() == 0) {
	            partialMatchCoordsList.add((Element) span.getChild(EnumConstants.COORDINATES.getStringValue()).clone());
    		}
    		// No match
    		else if ( wordsFound > 0 ) {
    		    // A subsequent word of the phrase doesn't match, so the search begins again from the beginning,
    		    // at the span after the one where this attempt started
                i -= wordsFound;
                wordsFound = 0;
                
                // And reset the saved coordinates
                coordsList.clear();
    		}
    	}
    	
    	// We didn't get a full match
		return partialMatchCoordsList;
	}
	
	// No Span Value text equates to TRUE
	private static boolean spanValueIsNumericOnly(Element span) { 
	    // A missing or empty value counts as numeric-only, so ignoring numeric spans also skips
	    // spans with no text.
	    boolean isNumericOnly = Boolean.TRUE;
	    
	    String valueText  = span.getChildText(EnumConstants.VALUE.getStringValue()); 

		if (null != valueText && !valueText.isEmpty()) {
			isNumericOnly = valueText.matches(EnumConstants.NUMERIC_AND_AMOUNT_SEPARATORS_REGEX.getStringValue());
		}
		
	    return isNumericOnly;
	}

	// Empty Span Value text equates to TRUE, otherwise the upper-cased value is matched against the currency regex
	private static boolean spanValueIsCurrencyOnly( Element span ) {
		
	    String valueText  = span.getChildText(EnumConstants.VALUE.getStringValue());  

        // Currency matching is done on the upper-cased text.
        valueText = valueText.toUpperCase();
		
		return null == valueText || valueText.isEmpty() || valueText.matches(EnumConstants.CURRENCY_REGEX.getStringValue());
	}

}
