// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

import java.math.BigInteger;

public class Coordinates {

	private BigInteger x0;
	private BigInteger y0;
	private BigInteger x1;
	private BigInteger y1;
	private String value;

	public BigInteger getX0() {
		return x0;
	}

	public void setX0(BigInteger x0) {
		this.x0 = x0;
	}

	public BigInteger getY0() {
		return y0;
	}

	public void setY0(BigInteger y0) {
		this.y0 = y0;
	}

	public BigInteger getX1() {
		return x1;
	}

	public void setX1(BigInteger x1) {
		this.x1 = x1;
	}

	public BigInteger getY1() {
		return y1;
	}

	public void setY1(BigInteger y1) {
		this.y1 = y1;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
