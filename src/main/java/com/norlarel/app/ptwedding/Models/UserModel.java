/*
 * Represents a user profile with first and last names, a locale and a list of event links, with
 * shortcuts to the first entry of that list. toMap writes only the profile fields plus a fixed
 * device value; the event list and id are not part of it.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserModel {

    private String id;
    /**
     * Starts empty; the one-event constructors clear it and add their event, so it holds exactly
     * one entry after them.
     */
    private ArrayList<UserEvent> events = new ArrayList<>();
    private String firstName;
    private String lastName;
    private String locale;

    public UserModel() {}

    public UserModel(String firstName, String lastName, UserEvent userEvent) {
        this.firstName = firstName;
        this.lastName = lastName;
        events.clear();
        events.add(userEvent);
    }

    public UserModel(String firstName, String lastName, UserEvent userEvent, String locale) {
        this.firstName = firstName;
        this.lastName = lastName;
        events.clear();
        events.add(userEvent);
        this.locale = locale;
    }

    /**
     * Stores the caller's list itself, so changes made through either reference are seen by both.
     */
    public UserModel(String firstName, String lastName, ArrayList<UserEvent> userEvents) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.events = userEvents;
    }

    /**
     * Precondition: events must be non-empty, or get(0) throws IndexOutOfBoundsException. This
     * happens, for example, after the no-argument constructor when addEvent has not been called.
     */
    public String getFirstEventId() {
        return events.get(0).getId();
    }
    public UserEvent getFirstEvent() {
        return events.get(0);
    }
    public ArrayList<UserEvent> getEvents() {
        return events;
    }

    public void addEvent(UserEvent ue) {
        events.add(ue);
    }

    /**
     * device is always "android" in the output, and events are not included.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("firstName", firstName);
        result.put("lastName", lastName);
        result.put("locale", locale);
        result.put("device", "android");

        return result;
    }

}
