// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

import java.util.ArrayList;
import java.util.List;

public class DocField extends Field {

	private String name;
	private boolean forceReview;
	private AlternateValues alternateValues;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isForceReview() {
		return forceReview;
	}

	public void setForceReview(boolean forceReview) {
		this.forceReview = forceReview;
	}

	public AlternateValues getAlternateValues() {
		return alternateValues;
	}

	public void setAlternateValues(AlternateValues alternateValues) {
		this.alternateValues = alternateValues;
	}

	public static class AlternateValues {

		private final List<Field> alternateValue = new ArrayList<Field>();

		public List<Field> getAlternateValue() {
			return alternateValue;
		}
	}
}
