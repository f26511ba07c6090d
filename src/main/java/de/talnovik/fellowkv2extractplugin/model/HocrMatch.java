/*
 * Records one text match located on an OCR page: the matched string, its page, a list of JDOM
 * coordinate elements, and a score, rule ID and perfect-match flag that callers set. The list
 * constructor copies the elements and derives a bounding extent from their child texts. The extent
 * is stored as strings and parsed by the int getters. getCoordinatesList converts the same
 * elements into batch-schema Coordinates for a Field. Elements added later through addCoords do
 * not update the extent.
 */
package de.talnovik.fellowkv2extractplugin.model;

import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.Field;

import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class HocrMatch {
	
	//extents spanned by the coordinate elements
	private String extentY0 = null;
	private String extentX0 = null;
	private String extentY1 = null;
	private String extentX1 = null;
	
	private String matchedString;
	/**
	 * The reference is final but the contents are mutable, and the copy constructor shares this
	 * same list instance with its source.
	 */
	private final List<Element> coordsElements;
	private String page;
	private int matchScore = 0;
	private String ruleID = null;
	/**
	 * Boolean.FALSE is unboxed, so a new match starts out as not perfect.
	 */
	private boolean perfectMatch = Boolean.FALSE;
	
	public HocrMatch( List<Element> coordsElementList, String page, String matchedString ) {
		
		// Copying the list means later changes to the caller's list do not reach this match.
		this.coordsElements = new ArrayList<Element>( coordsElementList );
		this.page = page;
		this.matchedString = matchedString;
		// The extent is computed only here, because nothing else recomputes it.
		generateCoordsExtents( this.coordsElements );
	}
	
	public HocrMatch() {
		
		this.coordsElements = new ArrayList<Element>();
		this.page = EnumConstants.EMPTY_STRING.getStringValue();
		this.matchedString = EnumConstants.EMPTY_STRING.getStringValue();
		// The extents stay null here, so the int extent getters parse null.
		this.matchScore = 0;
	}
	
	public HocrMatch( HocrMatch baseMatch ) {
		
		this.matchedString = baseMatch.getMatchedString();
		this.matchScore = baseMatch.getMatchScore();
		// The list itself is shared, so addCoords on either match changes both. ruleID and
		// perfectMatch are not copied and keep their defaults.
		this.coordsElements = baseMatch.getCoordsElements();
		this.page = baseMatch.getPage();
		this.extentX0 = baseMatch.getExtentX0();
		this.extentX1 = baseMatch.getExtentX1();
		this.extentY0 = baseMatch.getExtentY0();
		this.extentY1 = baseMatch.getExtentY1();
	}
	
	private void generateCoordsExtents( List<Element> coordsEls ) {
		
		// With no elements, every extent stays null; with one element, its four child texts are
		// copied directly.
		switch ( coordsEls.size() ) {
			case 0:
				return;
			case 1:
				Element coordsEl = coordsEls.get( 0 );
				extentX0 = coordsEl.getChildText( EnumConstants.X0.getStringValue() );
				extentY0 = coordsEl.getChildText( EnumConstants.Y0.getStringValue() );
				extentX1 = coordsEl.getChildText( EnumConstants.X1.getStringValue() );
				extentY1 = coordsEl.getChildText( EnumConstants.Y1.getStringValue() );
				break;
			default:
				for ( Element coordsElItem : coordsEls ) {
					// Seeding repeats until all four texts are present, since getChildText returns
					// null for a missing child. An element that lacks any of them is replaced by
					// the next one.
					if ( null == extentX0 || null == extentX1 || null == extentY0 || null == extentY1 ) {
						extentX0 = coordsElItem.getChildText( EnumConstants.X0.getStringValue() );
						extentY0 = coordsElItem.getChildText( EnumConstants.Y0.getStringValue() );
						extentX1 = coordsElItem.getChildText( EnumConstants.X1.getStringValue() );
						extentY1 = coordsElItem.getChildText( EnumConstants.Y1.getStringValue() );
						continue;
					}
					String x0Text = coordsElItem.getChildText( EnumConstants.X0.getStringValue() );
					String y0Text = coordsElItem.getChildText( EnumConstants.Y0.getStringValue() );
					String x1Text = coordsElItem.getChildText( EnumConstants.X1.getStringValue() );
					String y1Text = coordsElItem.getChildText( EnumConstants.Y1.getStringValue() );
					int x0 = StringUtils.getTextAsInt( x0Text );
					int y0 = StringUtils.getTextAsInt( y0Text );
					int x1 = StringUtils.getTextAsInt( x1Text );
					int y1 = StringUtils.getTextAsInt( y1Text );
					// Each test compares the element's far edge with the opposite extent edge, so
					// only an element lying wholly beyond an edge widens it. Example: with extent
					// x0 10, y0 20, x1 30, y1 40 and an element at x0 50, y0 22, x1 80, y1 38,
					// only x0 50 > 30 holds, so extentX1 becomes "80". An element at x0 25, x1 60
					// changes nothing.
					if ( y1 < getExtentY0Int() ) {
						extentY0 = y0Text;
					}
					if ( x1 < getExtentX0Int() ) {
						extentX0 = x0Text;
					}
					if ( y0 > getExtentY1Int() ) {
						extentY1 = y1Text;
					}
					if ( x0 > getExtentX1Int() ) {
						extentX1 = x1Text;
					}
				}
			break;
		}
	}
	
	public void addCoords( Element coordsElement ) {
		
		// A clone is stored so the element is detached from its source document. The extent is
		// left as it was.
		this.coordsElements.add( (Element) coordsElement.clone() );
	}
	
	public List<Element> getCoordsElements() {
		
		return this.coordsElements;
	}
	
	public Field.CoordinatesList getCoordinatesList() {
		
		Field.CoordinatesList coordsList = new Field.CoordinatesList();
		List<Coordinates> listOfCoords = new ArrayList<Coordinates>();
		// One Coordinates is built per element, in list order, and the element's VALUE child text
		// is copied as its value.
		for ( Element coordsEl : this.coordsElements ) {
			Coordinates coordsObj = new Coordinates();
			coordsObj.setX0( StringUtils.getTextAsBigInt( coordsEl.getChildText( EnumConstants.X0.getStringValue() ) ) );
			coordsObj.setX1( StringUtils.getTextAsBigInt( coordsEl.getChildText( EnumConstants.X1.getStringValue() ) ) );
			coordsObj.setY0( StringUtils.getTextAsBigInt( coordsEl.getChildText( EnumConstants.Y0.getStringValue() ) ) );
			coordsObj.setY1( StringUtils.getTextAsBigInt( coordsEl.getChildText( EnumConstants.Y1.getStringValue() ) ) );
			coordsObj.setValue( coordsEl.getChildText( EnumConstants.VALUE.getStringValue() ) );
			listOfCoords.add( coordsObj );
		}
		coordsList.setCoordinates( listOfCoords );
		return coordsList;
	}
	
	public String getPage() {
		
		return page;
	}
	
	public void setPage( String page ) {
		
		this.page = page;
	}
	
	public String getExtentY0() {
		
		return this.extentY0;
	}
	
	public String getExtentY1() {
		
		return this.extentY1;
	}
	public String getExtentX0() {
		
		return this.extentX0;
	}
	
	public String getExtentX1() {
		
		return this.extentX1;
	}
	
	public int getExtentX0Int() {
		
		return StringUtils.getTextAsInt( extentX0 );
	}
	
	public int getExtentX1Int() {
		
		return StringUtils.getTextAsInt( extentX1 );
	}
	
	public int getExtentY0Int() {
		
		return StringUtils.getTextAsInt( extentY0 );
	}
	
	public int getExtentY1Int() {
		
		return StringUtils.getTextAsInt( extentY1 );
	}
	
	public String getMatchedString() {
		
		return matchedString;
	}
	
	public int getMatchScore() {
		
		return matchScore;
	}
	
	public void setMatchedString( String matchedString ) {
		
		this.matchedString = matchedString;
	}
	
	public void setMatchScore( int matchScore ) {
		
		this.matchScore = matchScore;
	}
	public String getRuleID() {
		
		return ruleID;
	}
	
	public void setRuleID( String ruleID ) {
		
		this.ruleID = ruleID;
	}
	
	public boolean isPerfectMatch() {
		
		return perfectMatch;
	}
	
	public void setPerfectMatch( boolean perfectMatch ) {
		
		this.perfectMatch = perfectMatch;
	}

}
