package de.talnovik.fellowkv2extractplugin.utils;

import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.Field;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Utility methods for fields.
 *
 */
public class FieldUtils {

	/**
	 * Reads the coordinates from the JSON field, scales them and builds a
	 * Coordinates List holding them together with the field value.
	 * 
	 * @param field JSONObject with a "coords" object and a "value"
	 * @param xScale factor applied to the x coordinates
	 * @param yScale factor applied to the y coordinates
	 * @return Field.CoordinatesList
	 */
	public static Field.CoordinatesList getCoordinatesListFromJSON(final JSONObject field, final double xScale, final double yScale) {
		Field.CoordinatesList coordsList = new Field.CoordinatesList();
		List<Coordinates> listOfCoords = new ArrayList<>();
		// A missing "coords" object gives null here, so the reads below would fail with a
		// NullPointerException.
		JSONObject coords = field.optJSONObject("coords");
		Coordinates coordsObj = new Coordinates();

		// Each coordinate string is parsed as a double, scaled, then rounded half up to a whole
		// number, e.g. "10.4" with scale 2.5 gives 26. A missing key yields an empty string, which
		// makes parseDouble throw.
		coordsObj.setX0(BigInteger.valueOf(Math.round(Double.parseDouble(coords.optString("x0")) * xScale)));
		coordsObj.setX1(BigInteger.valueOf(Math.round(Double.parseDouble(coords.optString("x1")) * xScale)));
		coordsObj.setY0(BigInteger.valueOf(Math.round(Double.parseDouble(coords.optString("y0")) * yScale)));
		coordsObj.setY1(BigInteger.valueOf(Math.round(Double.parseDouble(coords.optString("y1")) * yScale)));
		coordsObj.setValue(field.optString("value"));
		// The list always holds exactly one Coordinates entry per field.
		listOfCoords.add(coordsObj);
		coordsList.setCoordinates(listOfCoords);
		return coordsList;
	}

}
