/*
 * Formats integer microdegree coordinates as text in one of three styles, chosen by the value
 * stored under SELECTED_COORDINATES (default 2), and parses such text back into a LatLng. The
 * convertLatLngToString overloads reduce their input to microdegree ints and pass each axis to
 * convertE6ToString. convertStringToLatLng splits the input into two parts, cleans them, runs each
 * through convert, then range-checks the results. Parse failures surface as
 * CoordinateFormatException.
 */
package com.taldatra.app.util;

import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.mileagecalc.LatLngE6;
import com.taldatra.app.util.Exceptions.CoordinateFormatException;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Tools for handling coordinates.
 * <p>
 * The app handles 3 formats: DD.DDDDDD, DD:MM.MMMMM, and DD:MM:SS.SSSS
 */
public final class Coordinates {
	/**
	 * Multiplies centimetres by the metres-to-feet factor, divides by 100, truncates to an integer
	 * and formats it with the default locale. For example, 30480 cm gives about 1000.00003, shown
	 * in an English locale as "1,000 ft".
	 */
	public static String eleme2ToFeet(int elevation_in_cm) {
		// 1 meter = 3.28084 feet
		// 1 foot = .3048 meters
		float coversionFactor = 3.28084F;
		double feet = (elevation_in_cm * coversionFactor) / 100d;
		NumberFormat format = NumberFormat.getIntegerInstance();
		String result = format.format((int) feet) + " " + "ft";
		return result;
	}

	/**
	 * Both ints are microdegrees (degrees times 1,000,000). The result is the latitude text, one
	 * space, then the longitude text, which is the layout convertStringToLatLng expects.
	 */
	public static String convertLatLngToString(int lat, int lon) {
		String latitude = convertE6ToString(lat);
		String longitude = convertE6ToString(lon);
		return latitude + " " + longitude;
	}

	/**
	 * Returns lat/lng as string formatted based on user preference.
	 */
	public static String convertLatLngToString(LatLng latlng) {
		// The int cast truncates toward zero, so 47.6062095 becomes 47606209 and anything past the
		// sixth decimal is dropped.
		String latitude = convertE6ToString((int) (latlng.latitude * 1e6));
		String longitude = convertE6ToString((int) (latlng.longitude * 1e6));
		return latitude + " " + longitude;
	}

	public static String convertLatLngToString(LatLngE6 latLngE6) {
		String latitude = convertE6ToString(latLngE6.mLate6);
		String longitude = convertE6ToString(latLngE6.mLone6);
		return latitude + " " + longitude;
	}

	/**
	 * Converts a coordinate format name to the index of that option
	 */
	public static int coordinateFormatToInt(String coordinateFormat) {

		// Indices match the SELECTED_COORDINATES values read in convertE6ToString. Any other name
		// throws, and a null name throws NullPointerException from the string switch.
		int value = 0;

		switch(coordinateFormat) {
			case "DD.DDDDDD":
				value = 0;
				break;
			case "DD:MM.MMMMM":
				value = 1;
				break;
			case "DD:MM:SS.SSSS":
				value = 2;
				break;
			default:
				throw new IllegalStateException("Unknown format");

		}

		return value;
	}

	private static String convertE6ToString(int e6) {
		String coordinate = "";
		// DD:MM:SS.SSSS
		if(SP.getDef().getInt("SELECTED_COORDINATES", 2) == 2) {
			// Traced for -122419400: 122.4194 degrees gives deg 122, min floor(25.164) = 25 and
			// sec (0.4194 - 25/60) * 3600 = 9.84, so the text is "-122:25:09.8400". The sign is
			// written separately because every part comes from the absolute value, and only parts
			// under 10 get a leading zero.
			int deg = (int) Math.floor(Math.abs(e6 / 1e6));
			int min = (int) Math.floor((Math.abs((e6 / 1e6)) - deg) * 60);
			double sec = (Math.abs((e6 / 1e6)) - deg - (min / 60.0)) * 60 * 60;
			String strSec = String.format(Locale.US, "%.4f", sec);
			coordinate = (e6 < 0 ? "-" : "") + (deg < 10 ? "0" : "") + deg + ":"
					+ (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + strSec;
		}
		// DD:MM.MMMMM
		else if(SP.getDef().getInt("SELECTED_COORDINATES", 2) == 1) {
			// The same input gives deg -122 and min 25.164, so the text is "-122:25.16400";
			// degrees are not zero-padded in this style.
			int deg = (int) (Math.signum(e6) * Math.floor(Math.abs(e6) / 1e6));
			double min = (Math.abs(e6) / 1e6 - Math.abs(deg)) * 60;
			String strMin = String.format(Locale.US, "%.5f", min);
			coordinate = (e6 < 0 ? "-" : "") + Math.abs(deg) + ":" + (min < 10 ? "0" : "") + strMin;
		}
		// DD.DDDDDD
		else if(SP.getDef().getInt("SELECTED_COORDINATES", 2) == 0) {
			// Here the sign comes from the double itself, for example "-122.419400".
			double lat = e6 / 1e6;
			coordinate = String.format(Locale.US, "%.6f", lat);
		}

		// Returns an empty string when the stored style is none of 0, 1 or 2.
		return coordinate;
	}

	/**
	 * Returns coordinates as LatLng given a formatted string of coordinates
	 */
	public static LatLng convertStringToLatLng(String Latlngstring) throws CoordinateFormatException {
		// Split string into separate string of lat and lng coordinates
		if(android.text.TextUtils.isEmpty(Latlngstring)) {
			throw new CoordinateFormatException(ERROR_EMPTY_STRING);
		}

		// Splits on single spaces, so exactly one space must separate the two values. Extra spaces
		// produce more parts and reach the error branch, whose message names the currently
		// selected style.
		String Coordspace[] = Latlngstring.split(" ");
		if(Coordspace.length != 2) {
			String err = ERROR_INVALID_FORMAT;
			int coord_input = SP.getDef().getInt("SELECTED_COORDINATES", 2);
			if(coord_input == 2)
				err += "DD:MM:SS.SSSS DD:MM:SS.SSSS";
			else if(coord_input == 1)
				err += "DD:MM.MMMMM DD:MM.MMMMM";
			else if(coord_input == 0)
				err += "DD.DDDDDD DD.DDDDDD";
			throw new CoordinateFormatException(err);
		}

		Coordspace[0] = Coordspace[0].trim();
		Coordspace[1] = Coordspace[1].trim();

		// Commas are removed after trimming, so an input typed as "47.6, -122.3" still parses.
		Coordspace[0] = Coordspace[0].replaceAll(",", "");
		Coordspace[1] = Coordspace[1].replaceAll(",", "");

		// Convert each coordinate though the convert() function.
		double lat = convert(Coordspace[0]);
		double lng = convert(Coordspace[1]);
		// convert bounds degrees only to 0..179 (or exactly -180), so latitude needs its own
		// tighter -90..90 check here.
		if(lat < -90 || lat > 90) {
			throw new CoordinateFormatException("Latitude must be " + -90 + ".." + 90);
		}
		if(lng < -180 || lng > 180) {
			throw new CoordinateFormatException("Longitude must be " + -180 + ".." + 180);
		}
		// Return a new LatLng object where lat and lng equal the respective calculated values
		return new LatLng(lat, lng);
	}

	/**
	 * The selected style's sample layout is appended to this text when the input does not split
	 * into exactly two parts.
	 */
	private static final String ERROR_INVALID_FORMAT = "Coordinate format invalid. Please use ";
	private static final String ERROR_EMPTY_STRING = "Please enter coordinates...";

	/**
	 * Converts coordinate string to double.
	 *
	 * @param coord_string
	 * @return coordinate double
	 * @throws CoordinateFormatException
	 */
	private static double convert(String coord_string)
			throws CoordinateFormatException {
		if(coord_string == null) {
			throw new CoordinateFormatException("Coordinate is null");
		}
		if(coord_string.isEmpty()) {
			throw new CoordinateFormatException("Invalid coordinate: " + coord_string);
		}
		boolean isNegative = false;
		// The sign is stripped first so that each component is parsed and range-checked as
		// non-negative; it is reapplied to the total at the end.
		if(coord_string.charAt(0) == '-') {
			coord_string = coord_string.substring(1);
			isNegative = true;
		}

		// String.split drops trailing empty strings, so an input made only of colons yields zero
		// tokens and is rejected, as is one with more than three tokens.
		String[] token = coord_string.split("\\:");
		int count = token.length;
		if(count == 0 || count > 3) {
			throw new CoordinateFormatException("Invalid coordinate: "
					+ coord_string);
		}
		try {
			double degrees = 0, minutes = 0, seconds = 0;

			String degreesString = token[0];
			if(TextUtils.isEmpty(degreesString)) {
				throw new CoordinateFormatException(
						"Must specify coordinate degrees: " + coord_string
								+ " is invalid");
			}
			// A single token is read as decimal degrees with no range check here;
			// convertStringToLatLng applies the latitude and longitude limits afterwards.
			if(count == 1) {
				degrees = Double.parseDouble(degreesString);
				return isNegative ? -degrees : degrees;
			}

			String minutesString = token[1];
			if(TextUtils.isEmpty(minutesString)) {
				throw new CoordinateFormatException(
						"Must specify coordinate minutes: " + coord_string
								+ " is invalid");
			}

			// With two or three tokens the degrees must be a whole number, so "47.5:30" throws
			// NumberFormatException, which the catch below turns into CoordinateFormatException.
			// Minutes are whole numbers when seconds follow and decimal otherwise.
			degrees = Integer.parseInt(degreesString);
			if(count == 3) {
				minutes = Integer.parseInt(minutesString);
				String secondsString = token[2];
				if(TextUtils.isEmpty(secondsString)) {
					throw new CoordinateFormatException("Must specify coordinate seconds: " + coord_string + " is invalid");
				}
				seconds = Double.parseDouble(secondsString);
			} else {
				minutes = Double.parseDouble(minutesString);
			}

			// Exactly -180:00:00 is allowed even though degrees above 179 are not
			boolean special180 = isNegative && degrees == 180 && minutes == 0
					&& seconds == 0;
			if(degrees < 0 || (degrees > 179 && !special180)) {
				throw new CoordinateFormatException(
						"Coordinate degrees must be " + -180 + ".." + 180 + ": "
								+ coord_string + " is invalid");
			}
			if(minutes < 0 || minutes >= 60) {
				throw new CoordinateFormatException(
						"Coordinate minutes must be 0..60: " + coord_string + " is invalid");
			}
			if(seconds < 0 || seconds >= 60) {
				throw new CoordinateFormatException("Coordinate seconds must be 0..60: " + coord_string + " is invalid");
			}

			// For example, "-122:25:09.84" gives (122*3600 + 25*60 + 9.84) / 3600 = 122.4194,
			// returned as -122.4194.
			double temp = (degrees * 3600 + minutes * 60 + seconds) / 3600;
			return isNegative ? -temp : temp;
		} catch(NumberFormatException ignored) {
			// The message shows the input after its leading minus has been removed.
			throw new CoordinateFormatException("Invalid coordinate: " + coord_string);
		}
	}
}
