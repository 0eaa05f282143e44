/*
 * Keeps the signed-in guest's state in one process-wide User object and calls the wedding server's
 * REST endpoints for that guest. Each network method builds a form body or query string, sends it
 * through HttpRequest and waits for the reply. Object replies are checked with checkResponse, and
 * array replies go to a matching set… parser that rebuilds a field or list. The loginAuth token,
 * stored by setUser or setLoginAuth, is appended to most later requests, so it must be filled
 * before they are made. Failures return false and record the cause in errorValue and errorMessage.
 * The object also geocodes an address into coordinates, holds event, locale, colour and QR data,
 * and keeps two admin screens so they can be told to reload.
 */
package com.norlarel.app.ptwedding;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.Qr;
import com.norlarel.app.ptwedding.Models.Story;
import com.norlarel.app.ptwedding.Models.UserEvent;

import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable state shared by every screen through getInstance; the fields are changed in place by the
 * network and setter methods, and nothing here synchronises them.
 */
public class User
{
    /**
     * Built once in the static block below, so getInstance never returns null; the public
     * constructor can still make separate instances that share nothing with this one.
     */
    private static User ourInstance;

    static
    {
        ourInstance = new User();
    }

    /**
     * Every server endpoint path is appended to this base, for example "user/login" or
     * "social?loginAuth=…"; the geocoding lookup builds its own full URL instead.
     */
    private static String url = "https://www.wedding-app.example/wp-json/wp/v2/";

    private String data;
    /**
     * Each network method first resets this to 0, so an old value does not outlive the next call;
     * 9 means the host could not be resolved.
     */
    private long errorValue;
    /**
     * Set from the server's "message" field when a reply is not OK, or to a fixed text on a
     * connection or parse failure.
     */
    private String errorMessage;

    /**
     * When not blank, this is sent as eventId with the login form, and setUser(…) overwrites it
     * with the event the caller passes.
     */
    private String currentEvent;

    private String id;
    private String familyId;
    private String username;
    private String primary;
    private String secondary;
    private ArrayList<String> registries;
    private String password;
    /**
     * Token sent unencoded as a query or form parameter with the table, RSVP, comment, Instagram
     * and social requests.
     */
    private String loginAuth;
    private String firstName;
    private String lastName;
    private String accessCode;
    /**
     * For each RSVP kind, true means the guest still has to answer; the has… getters return the
     * negation.
     */
    private boolean needRSVPWedding;
    private boolean needRSVPWeddingLater;
    /**
     * Seats allowed and seats already reserved for the wedding, copied from the server's
     * rsvp_wedding_amount and rsvp_wedding_reserved.
     */
    private long rsvpWeddingMax;
    private long rsvpWeddingReserved;
    private boolean needRSVPPool;
    private long rsvpPoolMax;
    private long rsvpPoolReserved;
    private boolean needRSVPMixed;
    private long rsvpMixedMax;
    private long rsvpMixedReserved;
    private String editingFamilyId;
    private long table;
    private String guestId;
    /**
     * Cleared and refilled by setTable with one "first last" string per person at the guest's
     * table.
     */
    private ArrayList<String> tablePeople;
    private ArrayList<Comment> comments;
    private ArrayList<Instagram> instagrams;
    private ArrayList<Social> socials;
    private boolean didSurvey;
    private boolean isAdmin;
    private String locale;
    private String lang;
    private Story story;
    private boolean hasEventVideo;
    private boolean videoInPortrait;
    private ArrayList<UserEvent> events;
    /**
     * Package-private references, null until the matching setter runs; the refresh methods call
     * straight into them.
     */
    AdminGuestActivity adminGuestActivity;
    AdminActivity adminActivity;

    private Address address;
    private Address address2;
    /**
     * Filled by setDegrees from the geocoder's doubles, narrowed to float; getDegrees resets both
     * to 0 before each lookup.
     */
    private float latitude;
    private float longitude;

    /**
     * Becomes true when setQRInfo stores the four scanned ids; setHasQRInfo can clear it without
     * erasing them.
     */
    private boolean hasQRInfo;
    private String qrUserId;
    private String qrEventId;
    private String qrFamilyId;
    private String qrGuestId;

    public static User getInstance()
    {
        return ourInstance;
    }

    public long getErrorValue() { return errorValue; }

    public String getId()
    {
        return this.id;
    }
    public void setId(String id) { this.id = id; }

    public String getEventId()
    {
        return this.currentEvent;
    }
    public void setCurrentEvent(String event) { this.currentEvent = event; }
    public ArrayList<UserEvent> getEvents() { return this.events; }
    public void setEvents(ArrayList<UserEvent> events) { this.events = events; }

    public String getLocale() { return this.locale; }
    /**
     * lang is lowercased but the locale keeps lan as given: ("pt", "BR") gives lang "pt" and
     * locale "pt_BR", while ("en", " ") gives locale "en". A null country throws.
     */
    public void setLocale(String lan, String country)
    {
        this.lang = lan.toLowerCase();
        if(country.trim().length()>0)
        {
            this.locale = lan+"_"+country;
        }
        else{

            this.locale = lan;
        }
    }
    /**
     * Only Spanish gets a regional suffix: lang "es" returns "es_419", and any other value,
     * including the default "", comes back unchanged.
     */
    public String getLang()
    {
        String thisLang = this.lang;
        if(lang.equals("es"))
        {
            thisLang = this.lang+"_419";
        }
        return thisLang;
    }

    public Story getStory() { return this.story; }
    public void setStory(Story s)
    {
        this.story = s;
    }

    public Address getAddress() { return this.address; }
    public void setAddress(Address address)
    {
        this.address = address;
    }

    public Address getAddress2() { return this.address2; }
    public void setAddress2(Address address)
    {
        this.address2 = address;
    }

    public boolean getDidSurvey() { return didSurvey; }
    public void setDidSurvey(boolean didSurvey) { this.didSurvey = didSurvey; }

    /**
     * Defaults that take effect before any login: grey and black theme colours, empty strings
     * instead of nulls, and every need… flag true, so hasRSVPWedding and hasRSVPPool report false
     * until the server says otherwise.
     */
    public User()
    {
        data = "";
        errorValue = 0;
        errorMessage = "";
        currentEvent = "";

        id = "";
        familyId = "";
        username = "";
        primary = "#999999";
        secondary = "#000000";
        registries = new ArrayList<>();
        password = "";
        loginAuth = "";
        firstName = "";
        lastName = "";
        accessCode = "";
        needRSVPWedding = true;
        needRSVPWeddingLater = false;
        rsvpWeddingMax = 0;
        rsvpWeddingReserved = 0;
        needRSVPPool = true;
        rsvpPoolMax = 0;
        rsvpPoolReserved = 0;
        needRSVPMixed = true;
        rsvpMixedMax = 0;
        rsvpMixedReserved = 0;
        editingFamilyId = "";
        table = 0;
        guestId = "";
        tablePeople = new ArrayList<>();
        comments = new ArrayList<>();
        instagrams = new ArrayList<>();
        socials = new ArrayList<>();
        didSurvey = false;
        isAdmin = false;
        locale = "";
        lang = "";
        story = new Story();
        hasEventVideo = false;
        videoInPortrait = false;
        events = new ArrayList<>();
        adminGuestActivity = null;
        adminActivity = null;

        address = new Address();
        address2 = new Address();
        latitude = 0;
        longitude = 0;

        hasQRInfo = false;
        qrUserId = "";
        qrEventId = "";
        qrFamilyId = "";
        qrGuestId = "";
    }

    /**
     * Posts the URL-encoded credentials and, on an OK reply, hands the whole reply to
     * setUser(String), whose result becomes the return value. A reply without status OK copies its
     * "message" into errorMessage. An unknown host sets errorValue 9, and any other exception is
     * only printed; all three return false.
     */
    public boolean login(String u, String p)
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "user/login");

            String event = "";
            // A blank event adds nothing; for currentEvent "42" the body ends in "&eventId=42".
            if(currentEvent.trim().length() > 0)
            {
                event = "&eventId=" + currentEvent;
            }

            String data = "username=" + Uri.encode(u) + "&password=" +  Uri.encode(p) + event;

            JSONObject response = httpReq.prepare( HttpRequest.Method.POST ).withData(data)
                    .sendAndReadJSON();

            if(checkResponse(response))
            {
                return setUser(response.toString());

            }
            else{
                errorMessage = response.getString("message");
            }
        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the fields from values the caller has already parsed, with no network call. The mixed
     * RSVP is always marked as not needed, with zero seats. Password, colours and registries are
     * left as they were. Always returns true.
     */
    public boolean setUser(String id, String familyId, String username, boolean isAdmin, String loginAuth, String firstName, String lastName, String eventId, boolean needRSVPWedding, long amountRSVPWedding, long amountReservedWedding, boolean needRSVPPool, long amountRSVPPool, long amountReservedPool, long table)
    {
        this.id = id;
        this.familyId = familyId;
        this.username = username;
        this.isAdmin = isAdmin;
        this.loginAuth = loginAuth;
        this.firstName = firstName;
        this.lastName = lastName;
        this.currentEvent = eventId;
        this.needRSVPWedding = needRSVPWedding;
        this.rsvpWeddingMax = amountRSVPWedding;
        this.rsvpWeddingReserved = amountReservedWedding;
        this.needRSVPPool = needRSVPPool;
        this.rsvpPoolMax = amountRSVPPool;
        this.rsvpPoolReserved = amountReservedPool;
        this.needRSVPMixed = false;
        this.rsvpMixedMax = 0;
        this.rsvpMixedReserved = 0;
        this.table = table;
        return true;
    }

    /**
     * Reads the login reply's keys in order. A missing key or a value of the wrong type throws a
     * JSONException, which is caught and returns false, but fields assigned before that key keep
     * their new values. For each RSVP kind, a flag of exactly 1 means still needed: rsvp_pool 0
     * gives needRSVPPool false, so hasRSVPPool returns true.
     */
    public boolean setUser(String json)
    {
        try
        {
            // Todo: create a user class
            JSONObject user = new JSONObject( json );

            this.id = user.getString("id");
            this.username = user.getString("username");
            this.password = user.getString("password");
            this.loginAuth = user.getString("loginAuth");
            this.firstName = user.getString("first_name");
            this.lastName = user.getString("last_name");

            this.needRSVPWedding = (user.getLong("rsvp_wedding") == 1);
            this.rsvpWeddingMax = user.getLong("rsvp_wedding_amount");
            this.rsvpWeddingReserved = user.getLong("rsvp_wedding_reserved");

            this.needRSVPPool = (user.getLong("rsvp_pool") == 1);
            this.rsvpPoolMax = user.getLong("rsvp_pool_amount");
            this.rsvpPoolReserved = user.getLong("rsvp_pool_reserved");

            this.needRSVPMixed = (user.getLong("rsvp_mixed") == 1);
            this.rsvpMixedMax = user.getLong("rsvp_mixed_amount");
            this.rsvpMixedReserved = user.getLong("rsvp_mixed_reserved");

            table = user.getLong("table");

            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    /**
     * Reads results[0].geometry.location from a geocoding reply. Only the first match is used, and
     * an empty results array throws here, returning false with the coordinates unchanged.
     */
    public boolean setDegrees(String json)
    {
        try
        {
            // Geocode response: results[0].geometry.location holds lat/lng
            JSONObject reply = new JSONObject( json );

            JSONArray results = reply.getJSONArray("results");
            JSONObject res = results.getJSONObject(0);
            JSONObject geometry = res.getJSONObject("geometry");
            JSONObject loc = geometry.getJSONObject("location");

            latitude = (float) loc.getDouble("lat");
            longitude = (float) loc.getDouble("lng");

            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    public String getUsername()
    {
        return username;
    }
    public void setUsername(String username) { this.username = username; }


    /**
     * True only when the object has a "status" key equal to "OK" in any letter case. The same test
     * is used for server replies and geocoding replies, and a reply without status counts as a
     * failure.
     */
    public boolean checkResponse(JSONObject response)
    {
        try
        {
            if(response.has("status") && response.getString("status").equalsIgnoreCase("OK"))
            {
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public String getFamilyId() { return familyId; }
    public void setFamilyId(String family) { this.familyId = family; }

    /**
     * Capitalises only the first letter and lowercases the rest, so "mARIA" returns "Maria"; an
     * empty name is returned as is, which avoids substring on an empty string.
     */
    public String getFirstName() {
        if(firstName.length() == 0) return firstName;
        return firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
    }

    public void setFirstName(String fName) {
        this.firstName = fName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String code) {
        accessCode = code;
    }

    public String getPrimary() {
        return primary;
    }
    /**
     * Null or empty values are ignored, so the previous colour, or the "#999999" default, stays.
     */
    public void setPrimary(String color)
    {
        if(color != null && color.length()>0) {
            primary = color;
        }
    }

    public String getSecondary() {
        return secondary;
    }
    public void setSecondary(String color)
    {
        // Same guard as setPrimary: the "#000000" default survives a null or empty value.
        if(color != null && color.length()>0) {
            secondary = color;
        }
    }

    public boolean hasEventVideo() { return hasEventVideo; }
    public void setEventVideo(boolean hasVideo) { hasEventVideo = hasVideo; }

    public boolean isVideoInPortrait() { return videoInPortrait; }
    public void setVideoInPortrait(boolean videoInPortrait) { this.videoInPortrait = videoInPortrait; }

    public ArrayList<String> getRegistries() { return registries; }
    public void setRegistries(ArrayList<String> reg) { registries = reg; }

    public long getTableNumber() { return table; }

    // Wedding
    public void setRSVPWedding(boolean need) { needRSVPWedding = need; }
    /**
     * Inverted: true once the wedding RSVP no longer needs answering.
     */
    public boolean hasRSVPWedding() { return !needRSVPWedding; }

    public boolean getNeedRSVPWeddingLater() { return needRSVPWeddingLater; }
    public void setNeedRSVPWeddingLater(boolean later) { needRSVPWeddingLater = later; }

    // Pool
    public void setRSVPPool(boolean need) { needRSVPPool = need; }
    /**
     * Inverted like hasRSVPWedding, for the pool RSVP.
     */
    public boolean hasRSVPPool() { return !needRSVPPool; }

    public long getRsvpWeddingMax() {
        return rsvpWeddingMax;
    }

    public void setRsvpWeddingMax(long amt) {
        rsvpWeddingMax = amt;
    }

    public long getRsvpWeddingReserved() {
        return rsvpWeddingReserved;
    }

    public void setRsvpWeddingReserved(long rsvpWeddingReserved) {
        this.rsvpWeddingReserved = rsvpWeddingReserved;
    }

    public long getRsvpPoolMax() {
        return rsvpPoolMax;
    }

    public long getRsvpPoolReserved() {
        return rsvpPoolReserved;
    }

    public void setRsvpPoolReserved(long rsvpPoolReserved) {
        this.rsvpPoolReserved = rsvpPoolReserved;
    }

    public String getEditingFamilyId() {
        return this.editingFamilyId;
    }
    public void setEditingFamilyId(String editingFamilyId) {
        this.editingFamilyId = editingFamilyId;
    }

    public ArrayList<String> getTablePeople() { return tablePeople; }
    public ArrayList<Comment> getCommentsList() { return comments; }

    public ArrayList<Instagram> getInstagramsList() { return instagrams; }

    public ArrayList<Social> getSocialsList() { return socials; }

    public float getLatitude() {return latitude;}
    public float getLongitude() {return longitude;}

    public boolean isAdmin()
    {
        return isAdmin;
    }
    public void setAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    public void setLoginAuth(String auth) { this.loginAuth = auth; }

    public void setAdminGuestActivity(AdminGuestActivity act)
    {
        this.adminGuestActivity = act;
    }

    /**
     * setAdminGuestActivity must run first; otherwise this throws NullPointerException.
     */
    public void refreshAdminGuestActivity()
    {
        this.adminGuestActivity.loadGuests();
    }

    public void setAdminMainActivity(AdminActivity act)
    {
        this.adminActivity = act;
    }

    /**
     * setAdminMainActivity must run first; otherwise this throws NullPointerException.
     */
    public void refreshAdminMainActivity()
    {
        this.adminActivity.loadData();
    }

    /**
     * Fetches the guest's table list as a JSON array, logs it and re-serialises it for setTable,
     * whose result becomes the return value.
     */
    public boolean getTableInfo()
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "user/table?loginAuth="+this.loginAuth);

            JSONArray response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSONArray();

            Log.d("dev.test", response.toString());

            return setTable(response.toString());

        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    public void setTableNumber(long num)
    {
        table = num;
    }
    /**
     * Clears the list before parsing, so a parse failure leaves only the entries read before the
     * bad one. Each entry needs first_name and last_name and is stored as "First Last".
     */
    public boolean setTable(String json)
    {
        tablePeople.clear();
        try
        {
            JSONArray people = new JSONArray( json );

            for(int i=0; i<people.length();i++)
            {
                JSONObject user = new JSONObject( people.get(i).toString() );
                String first = user.getString("first_name");
                String last = user.getString("last_name");
                tablePeople.add(first+ " "+last);
            }
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    /**
     * Posts the answer for one RSVP kind. On an OK reply, only type "wedding" or "pool" (any case)
     * marks that kind as answered locally, and other types change no local state. For a pool
     * answer of "1", the guestId argument is also written into rsvpPoolReserved. A reply that is
     * not OK copies its message into errorMessage.
     */
    public boolean setRSVP(String type, String rsvp, long guestId)
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "user/rsvp");

            // type, rsvp and loginAuth go into the body unencoded, so they must already be safe
            // for a form body; guestId is a number.
            String data = "loginAuth=" + this.loginAuth + "&type=" + type + "&rsvp=" + rsvp + "&guest=" + guestId;

            JSONObject response = httpReq.prepare( HttpRequest.Method.POST ).withData(data)
                    .sendAndReadJSON();

            Log.d("dev.test", response.toString());
            boolean result = checkResponse(response);

            if(result)
            {
                if(type.equalsIgnoreCase("wedding")) {
                    setRSVPWedding(false);
                }
                else if(type.equalsIgnoreCase("pool")) {
                    setRSVPPool(false);

                    if(rsvp.equalsIgnoreCase("1")) {
                        setRsvpPoolReserved(guestId);
                    }
                }

                return result;
            }
            else{
                errorMessage = response.getString("message");
            }
        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the comment text, URL-encoded, with the login token; an OK reply returns true, and
     * otherwise the server's message is stored.
     */
    public boolean postComment(String c)
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "user/comment");

            String data = "loginAuth=" + this.loginAuth + "&comment=" + Uri.encode(c);

            JSONObject response = httpReq.prepare( HttpRequest.Method.POST ).withData(data)
                    .sendAndReadJSON();

            Log.d("dev.test", response.toString());
            boolean result = checkResponse(response);

            if(result)
            {
                return result;
            }
            else{
                errorMessage = response.getString("message");
            }
        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the event's comments as an array, logs it and passes it to setComments.
     */
    public boolean getComments()
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "user/comment?loginAuth="+this.loginAuth);

            JSONArray response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSONArray();

            Log.d("dev.test", response.toString());

            return setComments(response.toString());

        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the list from scratch. Each entry needs comment, first_name, last_name and posted,
     * and one missing key stops the parse, returning false with a partly filled list.
     */
    public boolean setComments(String json)
    {
        comments.clear();
        try
        {
            JSONArray users = new JSONArray( json );

            for(int i=0; i<users.length();i++)
            {
                JSONObject user = new JSONObject( users.get(i).toString() );

                comments.add(new Comment(user.getString("comment"),user.getString("first_name"),user.getString("last_name"), user.getString("posted")));

            }
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    /**
     * Fetches the Instagram feed as an array, logs it and passes it to setInstagrams.
     */
    public boolean getInstagrams()
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "instagram?loginAuth="+this.loginAuth);

            JSONArray response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSONArray();

            Log.d("dev.test", response.toString());

            return setInstagrams(response.toString());

        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each entry must have caption and thumbnail_src; the list is cleared first, as in
     * setComments.
     */
    public boolean setInstagrams(String json)
    {
        instagrams.clear();
        try
        {
            JSONArray insta = new JSONArray( json );

            for(int i=0; i<insta.length();i++)
            {
                JSONObject entry = new JSONObject( insta.get(i).toString() );

                instagrams.add(new Instagram(entry.getString("caption"),entry.getString("thumbnail_src")));

            }
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    /**
     * Fetches the combined social feed as an array, logs it and passes it to setSocials.
     */
    public boolean getSocials()
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "social?loginAuth="+this.loginAuth);

            JSONArray response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSONArray();

            Log.d("dev.test", response.toString());

            return setSocials(response.toString());

        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one list from two kinds of entry, chosen by "type" in any case. Comment entries use
     * five fields, and Instagram entries use six, ending with an empty string. Entries of any
     * other type are skipped without error.
     */
    public boolean setSocials(String json)
    {
        socials.clear();
        try
        {
            JSONArray users = new JSONArray( json );

            for(int i=0; i<users.length();i++)
            {
                JSONObject user = new JSONObject( users.get(i).toString() );
                String type = user.getString("type");
                if(type.equalsIgnoreCase("comment")) {
                    socials.add(new Social(
                            "comment",
                            user.getString("comment"),
                            user.getString("posted"),
                            user.getString("first_name"),
                            user.getString("last_name")
                    ));
                }
                else if(type.equalsIgnoreCase("instagram")) {

                    socials.add(new Social(
                            "instagram",
                            user.getString("caption"),
                            user.getString("timestamp"),
                            user.getString("name"),
                            user.getString("thumbnail_src"),
                            ""
                    ));
                }
            }
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        errorMessage = "Error: Please contact support for help";
        return false;
    }

    /**
     * Requests the event list and only logs it; true means the request and array parse succeeded,
     * and no field is changed.
     */
    public boolean getWeddings()
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "event");

            JSONArray response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSONArray();

            Log.d("dev.test", response.toString());

            return true;
        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts a URL-encoded name, email and phone without the login token, so it works before login;
     * the result follows checkResponse, and a reply that is not OK stores the server's message.
     */
    public boolean addContact(String name, String email, String phone)
    {
        errorValue = 0;
        try
        {
            HttpRequest httpReq = new HttpRequest(url + "contact/");
            String data = "name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&phone=" +  Uri.encode(phone);
            JSONObject response = httpReq.prepare( HttpRequest.Method.POST ).withData( data)
                    .sendAndReadJSON();
            Log.d("dev.test", response.toString());

            if(checkResponse(response))
            {
                return true;
            }
            else{
                errorMessage = response.getString("message");
            }
        }
        catch ( UnknownHostException e )
        {
            errorValue = 9;
            errorMessage = "Internet error. Please try again or contact Alex or Sam if it continues.";
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Geocodes an address into latitude and longitude. Both are zeroed first, so a failed lookup
     * leaves 0,0 rather than the previous place. The return value is the geocoder's status check;
     * setDegrees does the parsing. Unlike the server calls, failures here set neither errorValue
     * nor errorMessage.
     */
    public boolean getDegrees(String street, String city, String state, String zip)
    {
        boolean result = false;
        longitude = 0;
        latitude = 0;

        try
        {
            // Each part is URL-encoded on its own and the parts are joined with "+".
            String encodeAddress = Uri.encode(street).replace(" ","+") + "+" +
                Uri.encode(city).replace(" ","+") + "+" +
                Uri.encode(state).replace(" ","+") + "+" +
                Uri.encode(zip).replace(" ","+");

            String loc = "https://maps.googleapis.com/maps/api/geocode/json?address="+encodeAddress+"&key=YOUR_API_KEY";

            HttpRequest httpReq = new HttpRequest(loc);

            JSONObject response = httpReq.prepare( HttpRequest.Method.GET )
                    .sendAndReadJSON();

            Log.d("dev.test", response.toString());
            result = checkResponse(response);

            if(result)
            {
                setDegrees(response.toString());
                return result;
            }
        }
        catch ( UnknownHostException e )
        {
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Draws each of the n characters independently from the 62 letters and digits using
     * SecureRandom; for example, n = 3 might give "aZ7". An n of 0 or less returns "".
     */
    public static String getRandomString(int n)
    {
        final String allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<n;i++) {
            int randomInt =  random.nextInt(allowedCharacters.length());
            sb.append(allowedCharacters.substring(randomInt, randomInt +1));
        }

        return sb.toString();

    }

    /**
     * Android 7.0 (API 24) and later keep a list of locales, and the first is the user's preferred
     * one; older versions expose a single deprecated locale field.
     */
    public static Locale getCurrentLocale(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    public boolean hasQRInfo()
    {
        return hasQRInfo;
    }

    public void setHasQRInfo(boolean b)
    {
        hasQRInfo = b;
    }

    /**
     * Builds a new Qr from the stored ids on each call; before setQRInfo they are all "".
     */
    public Qr getQRInfo()
    {
        return new Qr(qrUserId, qrEventId, qrFamilyId, qrGuestId);
    }

    /**
     * Stores all four scanned ids together and marks QR data as present.
     */
    public void setQRInfo(String u_id, String e_id, String f_id, String g_id)
    {
        hasQRInfo = true;
        qrUserId = u_id;
        qrEventId = e_id;
        qrFamilyId = f_id;
        qrGuestId = g_id;
    }
}
