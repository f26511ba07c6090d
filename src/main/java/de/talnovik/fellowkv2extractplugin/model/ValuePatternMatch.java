/*
 * Mutable holder for one text match and its start position. It can also hold the located
 * HocrMatch, the neighbouring words on four sides, and a tested flag. The constructor sets only
 * the text and the start. All other fields stay null or false until their setters are called, so
 * readers must allow for null.
 */
package de.talnovik.fellowkv2extractplugin.model;

public class ValuePatternMatch {

	private String matchText;
	private int matchStart;
	/**
	 * Stays null until a caller links this match to its located OCR match.
	 */
	private HocrMatch hocrMatch = null;
	private String wordAbove = null;
	private String wordLeft = null;
	private String wordRight = null;
	private String wordBelow = null;
	/**
	 * Starts false; only setMatchTested changes it.
	 */
	private boolean matchTested = false;
	
	public ValuePatternMatch( String matchText, int matchStart ) {
		
		this.matchText = matchText;
		this.matchStart = matchStart;
	}
	
	public String getMatchText() {
		
		return matchText;
	}
	
	public void setMatchText( String matchText ) {
		
		this.matchText = matchText;
	}
	
	public int getMatchStart() {
		
		return matchStart;
	}
	
	public void setMatchStart( int matchStart ) {
		
		this.matchStart = matchStart;
	}
	
	public HocrMatch getHocrMatch() {
		
		return hocrMatch;
	}
	
	public void setHocrMatch( HocrMatch hocrMatch ) {
		
		this.hocrMatch = hocrMatch;
	}
	
	public String getWordAbove() {
		
		return wordAbove;
	}
	
	public void setWordAbove( String wordAbove ) {
		
		this.wordAbove = wordAbove;
	}
	
	public String getWordLeft() {
		
		return wordLeft;
	}
	
	public void setWordLeft( String wordLeft ) {
		
		this.wordLeft = wordLeft;
	}
	
	public String getWordRight() {
		
		return wordRight;
	}
	
	public void setWordRight( String wordRight ) {
		
		this.wordRight = wordRight;
	}
	
	public String getWordBelow() {
		
		return wordBelow;
	}
	
	public void setWordBelow( String wordBelow ) {
		
		this.wordBelow = wordBelow;
	}
	
	public boolean isMatchTested() {
		
		return matchTested;
	}
	
	public void setMatchTested( boolean matchTested ) {
		
		this.matchTested = matchTested;
	}
}
