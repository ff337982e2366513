/*
 * Enumerates five badge kinds, each tied to a fixed Thrift integer value from 1 to 5.
 */
package com.taldatra.hamp.type;

public enum BadgeType implements org.apache.thrift.TEnum {
	INFORMED(1),
	PUBLICIST(2),
	AUTOBIOGRAPHER(3),
	COMMENTATOR(4),
	PUNDIT(5);

	public final int value;
	public final int getValue() { return value; }

	private BadgeType(int value) {
		this.value = value;
	}

	/**
	 * Maps a wire integer back to its constant; any value outside 1..5 yields null, which callers
	 * must handle.
	 */
	public static BadgeType findByValue(int value) {
		BadgeType type;
		switch (value) {
			case 1:
				type = INFORMED;
				break;
			case 2:
				type = PUBLICIST;
				break;
			case 3:
				type = AUTOBIOGRAPHER;
				break;
			case 4:
				type = COMMENTATOR;
				break;
			case 5:
				type = PUNDIT;
				break;
			default:
				type = null;
		}

		return type;
	}
}
