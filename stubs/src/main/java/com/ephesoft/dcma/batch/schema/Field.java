// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

import java.util.ArrayList;
import java.util.List;

public class Field {

	private String value;
	private CoordinatesList coordinatesList;
	private String page;
	private float confidence;
	private String extractionName;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public CoordinatesList getCoordinatesList() {
		return coordinatesList;
	}

	public void setCoordinatesList(CoordinatesList coordinatesList) {
		this.coordinatesList = coordinatesList;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public String getExtractionName() {
		return extractionName;
	}

	public void setExtractionName(String extractionName) {
		this.extractionName = extractionName;
	}

	public static class CoordinatesList {

		private List<Coordinates> coordinates = new ArrayList<Coordinates>();

		public List<Coordinates> getCoordinates() {
			return coordinates;
		}

		public void setCoordinates(List<Coordinates> coordinates) {
			this.coordinates = coordinates;
		}
	}
}
