/*
 * Checks that FieldUtils scales a JSON field's coordinates and rounds them half up, keeping the
 * value and accepting numbers written as strings.
 */
package de.talnovik.fellowkv2extractplugin.utils;

import static org.junit.Assert.assertEquals;

import com.ephesoft.dcma.batch.schema.Coordinates;

import org.json.JSONObject;
import org.junit.Test;

public class FieldUtilsTest {

	@Test
	public void coordinatesAreScaledAndRoundedHalfUp() {
		JSONObject field = new JSONObject("{value: '357,00', coords: {x0: 10.5, y0: 10.4, x1: '20.2', y1: 7}}");

		// X is scaled by 1.0 and Y by 2.5: x0 10.5 becomes 11, y0 10.4 becomes 26, x1 "20.2"
		// becomes 20, and y1 7 gives 17.5, which rounds to 18.
		Coordinates coordinates = FieldUtils.getCoordinatesListFromJSON(field, 1.0, 2.5).getCoordinates().get(0);

		assertEquals("11,26,20,18", coordinates.getX0() + "," + coordinates.getY0() + "," + coordinates.getX1() + ","
				+ coordinates.getY1());
		assertEquals("357,00", coordinates.getValue());
	}
}
