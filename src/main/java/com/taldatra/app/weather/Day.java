/*
 * Carries one forecast day between Android components as a Parcelable. The private Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR is what
 * the platform calls to rebuild single instances and arrays. getDate turns the stored epoch
 * milliseconds into a Calendar.
 */
package com.taldatra.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One day of a forecast: temperatures in °F, weather description and OpenWeatherMap icon code,
 * humidity (%), pressure (hPa) and wind speed.
 */
public final class Day implements Parcelable {
    public long dateInMillis;
    public double tempMax;
    public double tempMin;
    public String weatherDescription;
    public String iconCode;
    public double humidity;
    public double pressure;
    public double wind;

    public Day() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; adding or swapping a field on
     * one side only would shift every value after it.
     */
    private Day(final Parcel in) {
        dateInMillis = in.readLong();
        tempMax = in.readDouble();
        tempMin = in.readDouble();
        weatherDescription = in.readString();
        iconCode = in.readString();
        humidity = in.readDouble();
        pressure = in.readDouble();
        wind = in.readDouble();
    }

    /**
     * Builds a new Calendar in the default time zone on each call, so a caller may change it
     * without touching dateInMillis.
     */
    public final Calendar getDate() {
        final Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateInMillis);
        return date;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(dateInMillis);
        dest.writeDouble(tempMax);
        dest.writeDouble(tempMin);
        dest.writeString(weatherDescription);
        dest.writeString(iconCode);
        dest.writeDouble(humidity);
        dest.writeDouble(pressure);
        dest.writeDouble(wind);
    }

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(final Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(final int size) {
            return new Day[size];
        }
    };
}
