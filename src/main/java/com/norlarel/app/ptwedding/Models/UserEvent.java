/*
 * Links a user to one event through family and guest IDs, an admin flag and a login value, and
 * records RSVP and survey progress. Every field starts at "" or false, and each constructor
 * overload sets a different subset. toMap writes only some fields, so id, didSurvey and device
 * stay on the object and are not written through it.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class UserEvent {

    private String id = "";
    private boolean isAdmin = false;
    private String guestId = "";
    private String familyId = "";
    private String loginAuth = "";
    private boolean rsvpCompleted = false;
    private boolean didSurvey = false;
    private String device = "";

    public UserEvent() {}

    public UserEvent (String familyId, String loginAuth) {
        this.familyId = familyId;
        this.loginAuth = loginAuth;
    }

    public UserEvent (String familyId, String loginAuth, String guestId) {
        this.familyId = familyId;
        this.loginAuth = loginAuth;
        this.guestId = guestId;
    }

    public UserEvent (String familyId, String loginAuth, boolean rsvpCompleted) {
        this.familyId = familyId;
        this.loginAuth = loginAuth;
        this.rsvpCompleted = rsvpCompleted;
    }

    /**
     * Argument order differs from the other overloads: rsvpCompleted and isAdmin come before
     * loginAuth.
     */
    public UserEvent (String familyId, boolean rsvpCompleted, boolean isAdmin, String loginAuth) {
        this.familyId = familyId;
        this.isAdmin = isAdmin;
        this.loginAuth = loginAuth;
        this.rsvpCompleted = rsvpCompleted;
    }

    public UserEvent (String familyId, boolean rsvpCompleted, boolean isAdmin, String loginAuth, boolean didSurvey) {
        this.familyId = familyId;
        this.isAdmin = isAdmin;
        this.loginAuth = loginAuth;
        this.rsvpCompleted = rsvpCompleted;
        this.didSurvey = didSurvey;
    }

    public UserEvent (boolean isAdmin, String loginAuth) {
        this.isAdmin = isAdmin;
        this.loginAuth = loginAuth;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) { this.id = id; }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }

    public String getFamilyId() {
        return this.familyId;
    }

    public boolean rsvpCompleted() {
        return this.rsvpCompleted;
    }

    public String getDevice() { return this.device; }

    public boolean getDidSurvey() { return this.didSurvey; }

    public void setDidSurvey(boolean didSurvey) { this.didSurvey = didSurvey; }

    /**
     * isAdmin, loginAuth and rsvpCompleted are always written. familyId and guestId are left out
     * only for an admin whose family and guest IDs are both empty. For example, new
     * UserEvent(true, auth) maps to three keys, while a non-admin always maps to five.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("isAdmin", isAdmin);
        if (!isAdmin || familyId.length() > 0 || guestId.length() > 0) {
            result.put("familyId", familyId);
            result.put("guestId", guestId);
        }
        result.put("loginAuth", loginAuth);
        result.put("rsvpCompleted", rsvpCompleted);

        return result;
    }

}
