/*
 * Describes one event record: bride and groom names, a code, a background, primary and secondary
 * values and a type, plus flags for video, survey, RSVP data and portrait video. Firebase reads
 * these through the getters, but toMap writes only the seven string fields. As a result, the flags
 * and id never reach storage through this class.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Event {

    private String id;
    private String background;
    private String bride;
    private String code;
    private String groom;
    private String primary;
    private String secondary;
    private String type;
    private boolean hasVideo;
    private boolean hasSurvey;
    private boolean needRSVPData;
    private boolean videoInPortrait;

    public Event() {}

    /**
     * All four flags start false with this constructor.
     */
    public Event(String background, String bride, String code, String groom, String primary, String secondary, String type) {
        this.background = background;
        this.bride = bride;
        this.code = code;
        this.groom = groom;
        this.primary = primary;
        this.secondary = secondary;
        this.type = type;
        this.hasVideo = false;
        this.hasSurvey = false;
        this.needRSVPData = false;
        this.videoInPortrait = false;
    }

    /**
     * id is not part of toMap; it is carried only on the object.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCode() { return code; }

    public String getPrimary() { return primary; }

    public String getSecondary() { return secondary; }

    public String getGroom() { return groom; }

    public String getBride() { return bride; }

    /**
     * The get prefix makes bean-style mapping see a property called hasVideo, and the other three
     * flag getters follow the same pattern.
     */
    public boolean getHasVideo() { return hasVideo; }

    public boolean getHasSurvey() { return hasSurvey; }

    public boolean getNeedRSVPData() { return needRSVPData; }

    public boolean getVideoInPortrait() { return videoInPortrait; }

    /**
     * Omits id and the four boolean flags, so a record written from this map lacks those values.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("background", background);
        result.put("bride", bride);
        result.put("code", code);
        result.put("groom", groom);
        result.put("primary", primary);
        result.put("secondary", secondary);
        result.put("type", type);

        return result;
    }

    /**
     * Delegates to toMap, so the output shows only the string fields, in HashMap order.
     */
    @Override
    public String toString() {
        return this.toMap().toString();
    }

}
