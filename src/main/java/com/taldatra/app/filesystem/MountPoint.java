/*
 * Holds one storage location's path, its flags, its ordinal number and its byte counts, and
 * renders a short label for showing to the user.
 */
package com.taldatra.app.filesystem;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.taldatra.app.util.format.Strings;

public final class MountPoint {
	public final String path;
	private final boolean readonly;
	private final boolean removable;
	private final int number;
	private final long bytesTotal;
	public final long bytesFree;

	MountPoint(String path, boolean readonly, boolean removable, int number, long bytesTotal, long bytesFree) {
		this.path = path;
		this.readonly = readonly;
		this.removable = removable;
		this.number = number;
		this.bytesTotal = bytesTotal;
		this.bytesFree = bytesFree;
	}

	@Override
	public String toString() {
		return path;
	}

	/**
	 * The label is "Internal" for a non-removable mount, "SD Card 2" for removable mount number 2,
	 * or plain "SD Card" for number 1. A free-space suffix follows, drawn at 75% size.
	 */
	public CharSequence getPrettyString() {
		SpannableStringBuilder res = new SpannableStringBuilder();
		if (!removable) {
			res.append("Internal");
		} else if (number > 1) {
			res.append("SD Card ").append(Integer.toString(number));
		} else {
			res.append("SD Card");
		}
		int start = res.length();
		String free = "  (" + Strings.prettyBytes(bytesFree) + " free)";
		res.append(free);
		int end = res.length();
		res.setSpan(new RelativeSizeSpan(0.75f), start, end, 0);
		return res;
	}
}
