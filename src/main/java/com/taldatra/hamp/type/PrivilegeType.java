package com.taldatra.hamp.type;

/**
 * User privilege type.
 */
public enum PrivilegeType implements org.apache.thrift.TEnum {

	/**
	 * Create new point.
	 */
	NEW_POINT(101),
	/**
	 * Delete point.
	 */
	DELETE_POINT(102),
	/**
	 * Edit point attributes.
	 */
	EDIT_POINT_ATTRIBUTES(103),
	/**
	 * Edit point's name.
	 */
	EDIT_POINT_NAME(104),
	/**
	 * Edit point's description.
	 */
	EDIT_POINT_DESCRIPTION(105),
	/**
	 * Edit point's coordinates.
	 */
	EDIT_POINT_COORDINATES(106),
	/**
	 * Edit point's presets.
	 */
	EDIT_POINT_PRESETS(107),
	/**
	 * Edit point's junctions.
	 */
	EDIT_POINT_JUNCTIONS(108),
	/**
	 * Edit point's town access.
	 */
	EDIT_POINT_TOWN_ACCESS(109),
	/**
	 * Add point to a selector's point list.
	 */
	POINT_ADD_TO_SELECTOR_LIST(110),
	/**
	 * Delete point from a selector's point list.
	 */
	POINT_DELETE_FROM_SELECTOR_LIST(111),
	/**
	 * Create new town.
	 */
	NEW_TOWN(201),
	/**
	 * Delete town.
	 */
	DELETE_TOWN(202),
	/**
	 * Edit town's name.
	 */
	EDIT_TOWN_NAME(203),
	/**
	 * Edit town's description.
	 */
	EDIT_TOWN_DESCRIPTION(204),
	/**
	 * Edit town's coordinates.
	 */
	EDIT_TOWN_COORDINATES(205),
	/**
	 * Edit town's size.
	 */
	EDIT_TOWN_SIZE(206),
	/**
	 * Edit town's priority.
	 */
	EDIT_TOWN_PRIORITY(207),
	/**
	 * Edit town's presets.
	 */
	EDIT_TOWN_PRESETS(208),
	/**
	 * Add town to a selector's town list.
	 */
	TOWN_ADD_TO_SELECTOR_LIST(209),
	/**
	 * Delete town from a selector's town list.
	 */
	TOWN_DELETE_FROM_SELECTOR_LIST(210),
	/**
	 * Create new track.
	 */
	NEW_TRACK(301),
	/**
	 * Delete track.
	 */
	DELETE_TRACK(302),
	/**
	 * Edit track's name.
	 */
	EDIT_TRACK_NAME(303),
	/**
	 * Edit track's description.
	 */
	EDIT_TRACK_DESCRIPTION(304),
	/**
	 * Edit track's tags.
	 */
	EDIT_TRACK_TAGS(305),
	/**
	 * Edit track's points.
	 */
	EDIT_TRACK_POINTS(306),
	/**
	 * Add track to a selector's track list.
	 */
	TRACK_ADD_TO_SELECTOR_LIST(307),
	/**
	 * Delete track from a selector's track list.
	 */
	TRACK_DELETE_FROM_SELECTOR_LIST(308),
	/**
	 * Create new photo.
	 */
	NEW_PHOTO(401),
	/**
	 * Delete photo.
	 */
	DELETE_PHOTO(402),
	/**
	 * Edit photo bytes.
	 */
	EDIT_PHOTO_BYTES(403),
	/**
	 * Edit photo's metadata.
	 */
	EDIT_PHOTO_METADATA(404),
	/**
	 * Star photo.
	 */
	STAR_PHOTO(405),
	/**
	 * Flag photo.
	 */
	FLAG_PHOTO(406),
	/**
	 * Select cover photos.
	 */
	SELECT_COVER_PHOTOS(407),
	/**
	 * Create new comment.
	 */
	NEW_COMMENT(501),
	/**
	 * Edit comment.
	 */
	EDIT_COMMENT(502),
	/**
	 * Delete comment.
	 */
	DELETE_COMMENT(503),
	/**
	 * Flag comment.
	 */
	FLAG_COMMENT(504),
	/**
	 * Create new selector.
	 */
	NEW_SELECTOR(601),
	/**
	 * Delete selector.
	 */
	DELETE_SELECTOR(602),
	/**
	 * Edit selector's name.
	 */
	EDIT_SELECTOR_NAME(603),
	/**
	 * Edit selector's wiki description.
	 */
	EDIT_SELECTOR_WIKI(604),
	/**
	 * Edit selector's tags.
	 */
	EDIT_SELECTOR_TAGS(605),
	/**
	 * Edit selector's preview path.
	 */
	EDIT_SELECTOR_PREVIEW_PATH(606),
	/**
	 * Edit user's privilege list.
	 */
	EDIT_USER_PRIVILEGES(701),
	/**
	 * Create or edit contest.
	 */
	NEW_OR_EDIT_CONTEST(801);

	/**
	 * This is the integer carried on the wire through TEnum, so changing a number breaks data
	 * already serialized or stored. Numbers are grouped by hundreds per object kind (1xx points,
	 * 2xx towns, 3xx tracks, 4xx photos, 5xx comments, 6xx selectors) and need not be contiguous:
	 * 111 is followed by 201.
	 */
	public final int value;
	public final int getValue() { return value; }

	private PrivilegeType(int value) {
		this.value = value;
	}

	/**
	 * Maps a wire value back to its constant and returns null for any code with no case here, so
	 * callers must handle null for unknown codes. Each case must match the number given to the
	 * constant above.
	 */
	public static PrivilegeType findByValue(int value) {
		// A new constant needs a matching case here, or findByValue returns null for its own
		// value.
		switch (value) {
			case 101:
				return NEW_POINT;
			case 102:
				return DELETE_POINT;
			case 103:
				return EDIT_POINT_ATTRIBUTES;
			case 104:
				return EDIT_POINT_NAME;
			case 105:
				return EDIT_POINT_DESCRIPTION;
			case 106:
				return EDIT_POINT_COORDINATES;
			case 107:
				return EDIT_POINT_PRESETS;
			case 108:
				return EDIT_POINT_JUNCTIONS;
			case 109:
				return EDIT_POINT_TOWN_ACCESS;
			case 110:
				return POINT_ADD_TO_SELECTOR_LIST;
			case 111:
				return POINT_DELETE_FROM_SELECTOR_LIST;
			case 201:
				return NEW_TOWN;
			case 202:
				return DELETE_TOWN;
			case 203:
				return EDIT_TOWN_NAME;
			case 204:
				return EDIT_TOWN_DESCRIPTION;
			case 205:
				return EDIT_TOWN_COORDINATES;
			case 206:
				return EDIT_TOWN_SIZE;
			case 207:
				return EDIT_TOWN_PRIORITY;
			case 208:
				return EDIT_TOWN_PRESETS;
			case 209:
				return TOWN_ADD_TO_SELECTOR_LIST;
			case 210:
				return TOWN_DELETE_FROM_SELECTOR_LIST;
			case 301:
				return NEW_TRACK;
			case 302:
				return DELETE_TRACK;
			case 303:
				return EDIT_TRACK_NAME;
			case 304:
				return EDIT_TRACK_DESCRIPTION;
			case 305:
				return EDIT_TRACK_TAGS;
			case 306:
				return EDIT_TRACK_POINTS;
			case 307:
				return TRACK_ADD_TO_SELECTOR_LIST;
			case 308:
				return TRACK_DELETE_FROM_SELECTOR_LIST;
			case 401:
				return NEW_PHOTO;
			case 402:
				return DELETE_PHOTO;
			case 403:
				return EDIT_PHOTO_BYTES;
			case 404:
				return EDIT_PHOTO_METADATA;
			case 405:
				return STAR_PHOTO;
			case 406:
				return FLAG_PHOTO;
			case 407:
				return SELECT_COVER_PHOTOS;
			case 501:
				return NEW_COMMENT;
			case 502:
				return EDIT_COMMENT;
			case 503:
				return DELETE_COMMENT;
			case 504:
				return FLAG_COMMENT;
			case 601:
				return NEW_SELECTOR;
			case 602:
				return DELETE_SELECTOR;
			case 603:
				return EDIT_SELECTOR_NAME;
			case 604:
				return EDIT_SELECTOR_WIKI;
			case 605:
				return EDIT_SELECTOR_TAGS;
			case 606:
				return EDIT_SELECTOR_PREVIEW_PATH;
			case 701:
				return EDIT_USER_PRIVILEGES;
			case 801:
				return NEW_OR_EDIT_CONTEST;
			default:
				// Also reached for values such as 0 or 112 that fall inside or between the groups
				// but are not assigned.
				return null;
		}
	}
}
