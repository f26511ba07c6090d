/*
 * Holds a rectangle's corner coordinates and its page as strings, and parses the coordinates to
 * int on demand. The no-argument constructor fills all five fields with the EMPTY_STRING constant.
 * The four-argument constructor leaves page null until setPage is called.
 */
package de.talnovik.fellowkv2extractplugin.model;

import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;

public class CoordsObject {

	private String x0 = null;
	private String y0 = null;
	private String x1 = null;
	private String y1 = null;
	private String page = null;
	
	public CoordsObject( String x0, String y0, String x1, String y1 ) {
		
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}
	public CoordsObject() {
		
		this.x0 = EnumConstants.EMPTY_STRING.getStringValue();
		this.y0 = EnumConstants.EMPTY_STRING.getStringValue();
		this.x1 = EnumConstants.EMPTY_STRING.getStringValue();
		this.y1 = EnumConstants.EMPTY_STRING.getStringValue();
		this.page = EnumConstants.EMPTY_STRING.getStringValue();
	}
	
	public String getX0() {
		
		return this.x0;
	}
	
	/**
	 * Integer.parseInt also throws NumberFormatException for null, so null, "", "1.5" and " 12"
	 * all yield 0, while "12" yields 12. Because of this, callers cannot tell a missing value from
	 * a real zero.
	 */
	private int getTextAsInt( String value ) {
		
		try {
			return Integer.parseInt( value );
		} catch ( NumberFormatException e ) {
			return 0;
		}
	}
	
	public int getX0Int() {
		
		return getTextAsInt( x0 );
	}
	
	public void setX0( String x0 ) {
		
		this.x0 = x0;
	}
	
	public String getY0() {
		
		return this.y0;
	}
	
	public int getY0Int() {
		
		return getTextAsInt( y0 );
	}
	
	public void setY0( String y0 ) {
		
		this.y0 = y0;
	}
	
	public String getX1() {
		
		return this.x1;
	}
	
	public int getX1Int() {
		
		return getTextAsInt( x1 );
	}
	
	public void setX1( String x1 ) {
		
		this.x1 = x1;
	}
	
	public String getY1() {
		
		return this.y1;
	}
	
	public int getY1Int() {
		
		return getTextAsInt( y1 );
	}
	
	public void setY1( String y1 ) {
		
		this.y1 = y1;
	}
	public String getPage() {
		
		return page;
	}
	
	public void setPage( String page ) {
		
		this.page = page;
	}

}
