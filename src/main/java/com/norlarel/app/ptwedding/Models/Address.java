/*
 * Holds one location record for Firebase Realtime Database: street address, coordinates, timezone,
 * contact details and a venue/hotel type. Firebase fills it through the no-argument constructor
 * and the getters, and toMap builds the outgoing key/value form. The id is kept apart from that
 * form and is set separately through setId. The type checks and hasUber treat null and empty
 * values as absent instead of failing.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Unknown keys in the stored data are skipped on read instead of causing a mapping error.
 */
@IgnoreExtraProperties
public class Address {

    /**
     * Not written by toMap, so it exists only on the object once a caller sets it.
     */
    private String id;

    private long date;

    private String city;
    private String country;
    private float latitude;
    private String locationName;
    private float longitude;
    private String name;
    private String state;
    private String street;
    private String timezone;
    private String uber;
    private String phone;
    private String type;

    /**
     * Needed by Firebase to create the object before filling its fields; type, uber and phone stay
     * null here.
     */
    public Address() {}

    public Address (long date) {
        this.date = date;
    }


    /**
     * Defaults uber and phone to empty strings and type to "venue", so isVenue is true and hasUber
     * is false until these values change.
     */
    public Address (long date, String timezone) {
        this.date = date;
        this.timezone = timezone;
        this.uber = "";
        this.phone = "";
        this.type = "venue";
    }


    public Address (long date, String city, String country, float latitude, String locationName, float longitude, String name, String state, String street, String timezone) {
        this.date = date;
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.locationName = locationName;
        this.longitude = longitude;
        this.name = name;
        this.state = state;
        this.street = street;
        this.timezone = timezone;
        this.uber = "";
        this.phone = "";
        this.type = "venue";
    }

    public Address (long date, String city, String country, float latitude, String locationName, float longitude, String name, String state, String street, String timezone, String uber) {
        this.date = date;
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.locationName = locationName;
        this.longitude = longitude;
        this.name = name;
        this.state = state;
        this.street = street;
        this.timezone = timezone;
        this.uber = uber;
        this.phone = "";
        this.type = "venue";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public String getLocationName() {return locationName;}

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getUber() { return uber; }

    public String getPhone() { return phone; }

    public String getType() { return type; }

    /**
     * Null-guarded: an Address built with the no-argument or date-only constructor has a null type
     * and is neither a venue nor a hotel.
     */
    public boolean isVenue() {
        return getType() != null && getType().equals("venue");
    }

    public boolean isHotel() {
        return getType() != null && getType().equals("hotel");
    }

    /**
     * Returns "" instead of null, so callers can show or compare the name without a null check.
     */
    public String getName() {return this.name != null ? this.name : ""; }

    public String getTimezone() { return timezone; }

    /**
     * True only for a non-empty value; null and "" both count as no Uber entry.
     */
    public boolean hasUber() {
        return getUber() != null && getUber().length() > 0;
    }

    @Override
    public String toString() {
        return "id:" + id;
    }

    /**
     * Excluded so Firebase does not treat the map as a stored property. The result has thirteen
     * keys named after the fields, and id is left out.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("city", city);
        result.put("country", country);
        result.put("date", date);
        result.put("latitude", latitude);
        result.put("locationName", locationName);
        result.put("longitude", longitude);
        result.put("name", name);
        result.put("state", state);
        result.put("street", street);
        result.put("timezone", timezone);
        result.put("uber", uber);
        result.put("phone", phone);
        result.put("type", type);

        return result;
    }

}
