/*
 * Holds a fixed catalogue of 22 achievements, each a display title paired with an "achievement:"
 * tag key. Loading the class creates the single instance, and its private constructor fills the
 * static list in the order written. Because of this, getAchievementList returns the full list even
 * if getInstance is never called.
 */
package com.taldatra.app.util;

import java.util.ArrayList;
import java.util.List;

public final class Achievements {

	/**
	 * Shared static list filled by the constructor. It must be declared before sInstance so that
	 * it already exists when the constructor runs during class initialisation.
	 */
	private static final List<Achievement> sAchList = new ArrayList<Achievement>();

	/**
	 * Created exactly once at class initialisation; constructing another instance would append
	 * every entry a second time.
	 */
	private static Achievements sInstance = new Achievements();

	public static Achievements getInstance() {
		return sInstance;
	}

	/**
	 * Returns the shared list itself, not a copy, so any change a caller makes is seen by every
	 * other caller.
	 */
	public static List<Achievement> getAchievementList() {
		return sAchList;
	}

	/**
	 * The order of these calls sets the list order callers see, and each title is what toString
	 * shows for that entry.
	 */
	private Achievements() {
		sAchList.add(new Achievement("Points Added", "achievement:num_points_added"));
		sAchList.add(new Achievement("Photos Added", "achievement:num_photos_added"));
		sAchList.add(new Achievement("Field Reports Added", "achievement:num_field_reports_added"));
		sAchList.add(new Achievement("Photo Comments Added", "achievement:num_photo_comments_added"));
		sAchList.add(new Achievement("Point Names Edited", "achievement:num_point_names_edited"));
		sAchList.add(new Achievement("Point Descriptions Edited", "achievement:num_point_descriptions_edited"));
		sAchList.add(new Achievement("Point Coordinates Edited", "achievement:num_point_coordinates_edited"));
		sAchList.add(new Achievement("Point Attributes Edited", "achievement:num_point_attributes_edited"));
		sAchList.add(new Achievement("Phone Numbers Added", "achievement:num_phone_numbers_added"));
		sAchList.add(new Achievement("Phone Numbers Edited", "achievement:num_phone_numbers_edited"));
		sAchList.add(new Achievement("Website URLs Added", "achievement:num_urls_added"));
		sAchList.add(new Achievement("Website URLs Edited", "achievement:num_urls_edited"));
		sAchList.add(new Achievement("Emails Added", "achievement:num_emails_added"));
		sAchList.add(new Achievement("Emails Edited", "achievement:num_emails_edited"));
		sAchList.add(new Achievement("Facebook Links Added", "achievement:num_facebook_links_added"));
		sAchList.add(new Achievement("Facebook Links Edited", "achievement:num_facebook_links_edited"));
		sAchList.add(new Achievement("Opening Hours Added", "achievement:num_opening_hours_added"));
		sAchList.add(new Achievement("Opening Hours Edited", "achievement:num_opening_hours_edited"));
		sAchList.add(new Achievement("Street Addresses Added", "achievement:num_street_addresses_added"));
		sAchList.add(new Achievement("Street Addresses Edited", "achievement:num_street_addresses_edited"));
		sAchList.add(new Achievement("Photos Rated", "achievement:num_photos_starred"));
		sAchList.add(new Achievement("Comments Flagged", "achievement:num_comments_flagged"));
	}

}
