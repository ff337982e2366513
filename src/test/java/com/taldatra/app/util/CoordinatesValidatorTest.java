/*
 * Checks Coordinates and Validator under Robolectric. For each of the three SELECTED_COORDINATES
 * formats, an E6 pair is turned into text and parsed back, and a latitude past 90 must raise
 * CoordinateFormatException. Validator must accept a newline in a description tag but reject a
 * two-letter point title and a name tag with a newline, each time with its HAMP error code and the
 * parameter named.
 */
package com.taldatra.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.util.Exceptions.CoordinateFormatException;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Tag;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coordinates typed and shown in the three formats, and the rules a point's title and tags must keep. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatesValidatorTest {

    @Test
    public void coordinatesReadBackInEachFormatAndOutOfRangeIsRefused() throws Exception {
        // In E6, 47500000 and -500000 are 47.5 and -0.5 degrees, and 0.5 degrees is 30 minutes.
        // The three strings therefore read as degrees with six decimals, degrees:minutes, and
        // degrees:minutes:seconds, the last one padding the longitude's degrees to 00.
        final String[] shown = {"47.500000 -0.500000", "47:30.00000 -0:30.00000", "47:30:00.0000 -00:30:00.0000"};
        for (int format = 0; format < 3; format++) {
            SP.getDef().edit().putInt("SELECTED_COORDINATES", format).commit();
            assertEquals(shown[format], Coordinates.convertLatLngToString(47500000, -500000));
            final LatLng back = Coordinates.convertStringToLatLng(shown[format]);
            // Parsing each shown string must give back the same degrees within 1e-9.
            assertEquals(47.5, back.latitude, 1e-9);
            assertEquals(-0.5, back.longitude, 1e-9);
        }
        try {
            // 91 degrees lies outside the latitude range, so the parse must throw before returning
            // any value.
            Coordinates.convertStringToLatLng("91:00:00 10:00:00");
            fail();
        } catch (CoordinateFormatException e) {
            assertEquals("Latitude must be -90..90", e.getMessage());
        }
    }

    @Test
    public void shortTitleAndMultiLineTagAreRefusedButAMultiLineDescriptionIsNot() throws Exception {
        // Must pass without throwing, because a newline in a description value is allowed.
        Validator.validateTags(List.of(new Tag().setK("description").setV("Cold water.\nFilter it.")));
        try {
            Validator.validatePointTitle("Sp");
            fail();
        } catch (HAMPUserException e) {
            assertEquals(HAMPErrorCode.LEN_TOO_SHORT, e.errorCode);
            assertEquals("Point.name", e.parameter);
        }
        try {
            Validator.validateTags(List.of(new Tag().setK("name").setV("Bear\nSpring")));
            fail();
        } catch (HAMPUserException e) {
            assertEquals(HAMPErrorCode.BAD_DATA_FORMAT, e.errorCode);
            assertEquals("Tag.v", e.parameter);
        }
    }
}
