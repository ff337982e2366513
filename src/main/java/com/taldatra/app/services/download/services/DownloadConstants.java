package com.taldatra.app.services.download.services;

/**
 * Integer status codes for downloads. They are written to the "status" column of the downloads
 * table and passed to TaskQueue.setTaskStatus. statusToString turns a code into text for display.
 * Some codes get a readable label such as "Queued" or "Server error ...", and others get their
 * constant name. Each value must be unique, because statusToString uses every constant as a switch
 * case and a duplicate case label will not compile.
 */
public final class DownloadConstants {

	/**
	 * In-progress and paused states take values from 190 to 199, FINISHED is 200, and error states
	 * are 400 or higher.
	 */
	public static final int QUEUED = 190;
	public static final int PREPARING = 191;
	public static final int DOWNLOADING = 192;
	public static final int FINISHED = 200;

	public static final int WAITING_FOR_NETWORK = 195;
	public static final int CANCELED = 490;

	/**
	 * Constants that begin with Paused_ print without that prefix: 196 becomes "QUEUED_FOR_WIFI"
	 * and 194 becomes "WAITING_TO_RETRY".
	 */
	public static final int Paused_QUEUED_FOR_WIFI = 196;
	public static final int INSUFFICIENT_SPACE_ERROR = 198;
	/**
	 * This download couldn't be completed because there is no external storage
	 * (SD card) device found.
	 */
	public static final int DEVICE_NOT_FOUND_ERROR = 199;
	public static final int Paused_WAITING_FOR_RETRY = 194;
	public static final int BAD_REQUEST = 400;
	public static final int NOT_ACCEPTABLE = 406;
	public static final int LENGTH_REQUIRED = 411;
	public static final int PRECONDITION_FAILED = 412;
	public static final int FILE_ALREADY_EXISTS_ERROR = 488;
	public static final int Paused_BY_APP = 193;
	public static final int CANNOT_RESUME = 489;
	public static final int UNKNOWN_ERROR = 491;
	public static final int FILE_ERROR = 492;
	public static final int UNHANDLED_REDIRECT = 493;
	public static final int UNHANDLED_HTTP_CODE = 494;
	public static final int HTTP_DATA_ERROR = 495;
	public static final int HTTP_EXCEPTION = 496;
	public static final int TOO_MANY_REDIRECTS = 497;
	public static final int INTERNAL_SERVER_ERROR = 500;
	/**
	 * CANCELLED_BY_USER (1931) is separate from CANCELED (490). DownloadService passes 1931 when a
	 * user cancels, which prints as "Cancelled", while 490 prints as "CANCELED".
	 */
	public static final int CANCELLED_BY_USER = 1931;
	public static final int WIPED = 1941;
	public static final int NEED_LOGIN_TO_WIFI = 1932;

	/**
	 * Each case sets returnValue and breaks, so exactly one label is chosen. For example,
	 * statusToString(1932) returns "Sign in to wifi ...".
	 */
	public static String statusToString(int status) {
		String returnValue;
		switch (status) {
			case Paused_BY_APP:
				returnValue = "PAUSED_BY_APP";
				break;
			case PRECONDITION_FAILED:
				returnValue = "PRECONDITION_FAILED";
				break;
			case CANCELLED_BY_USER:
				returnValue = "Cancelled";
				break;
			case Paused_WAITING_FOR_RETRY:
				returnValue = "WAITING_TO_RETRY";
				break;
			case BAD_REQUEST:
				returnValue = "BAD_REQUEST";
				break;
			case Paused_QUEUED_FOR_WIFI:
				returnValue = "QUEUED_FOR_WIFI";
				break;
			case QUEUED:
				returnValue = "Queued";
				break;
			case NOT_ACCEPTABLE:
				returnValue = "NOT_ACCEPTABLE";
				break;
			case LENGTH_REQUIRED:
				returnValue = "LENGTH_REQUIRED";
				break;
			case NEED_LOGIN_TO_WIFI:
				returnValue = "Sign in to wifi ...";
				break;
			case CANCELED:
				returnValue = "CANCELED";
				break;
			case PREPARING:
				returnValue = "Preparing";
				break;
			case WAITING_FOR_NETWORK:
				returnValue = "Waiting for network ...";
				break;
			case CANNOT_RESUME:
				returnValue = "CANNOT_RESUME";
				break;
			case INSUFFICIENT_SPACE_ERROR:
				returnValue = "Insufficient space ...";
				break;
			case FINISHED:
				returnValue = "Finished";
				break;
			case TOO_MANY_REDIRECTS:
				returnValue = "TOO_MANY_REDIRECTS";
				break;
			case HTTP_EXCEPTION:
				returnValue = "HTTP_EXCEPTION";
				break;
			case WIPED:
				returnValue = "Wiped all tiles";
				break;
			case UNKNOWN_ERROR:
				returnValue = "Unknown error ...";
				break;
			case UNHANDLED_REDIRECT:
				returnValue = "UNHANDLED_REDIRECT";
				break;
			case HTTP_DATA_ERROR:
				returnValue = "HTTP_DATA_ERROR";
				break;
			case FILE_ERROR:
				returnValue = "FILE_ERROR";
				break;
			case DEVICE_NOT_FOUND_ERROR:
				returnValue = "DEVICE_NOT_FOUND_ERROR";
				break;
			case INTERNAL_SERVER_ERROR:
				returnValue = "Server error ...";
				break;
			case FILE_ALREADY_EXISTS_ERROR:
				returnValue = "FILE_ALREADY_EXISTS_ERROR";
				break;
			case UNHANDLED_HTTP_CODE:
				returnValue = "UNHANDLED_HTTP_CODE";
				break;
			case DOWNLOADING:
				returnValue = "Downloading";
				break;
			// Unrecognized codes fall back to their decimal text, so 12345 returns "12345".
			default:
				returnValue = Integer.toString(status);
				break;
		}
		return returnValue;
	}
}
