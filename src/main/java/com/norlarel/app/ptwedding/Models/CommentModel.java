/*
 * Carries one posted comment with its author's names, a type, a timestamp and an optional image
 * URL, mapped to and from Firebase Realtime Database. toMap renames several fields on the way out,
 * so the stored keys differ from the Java names.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class CommentModel {

    private String userId;
    private String type;
    private String comment;
    private String firstName;
    private String lastName;
    private long timestamp;
    private String imageUrl;

    /**
     * Required by Firebase to create the object before it fills the fields on read.
     */
    public CommentModel() {}

    /**
     * Sets imageUrl to an empty string, so a text-only comment still carries the "imageUrl" key in
     * toMap.
     */
    public CommentModel(String userId, String type, String comment, String firstName, String lastName, long timestamp) {
        this.userId = userId;
        this.type = type;
        this.comment = comment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.timestamp = timestamp;
        this.imageUrl = "";
    }

    public CommentModel(String userId, String type, String comment, String firstName, String lastName, long timestamp, String imageUrl) {
        this.userId = userId;
        this.type = type;
        this.comment = comment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.timestamp = timestamp;
        this.imageUrl = imageUrl;
    }

    public String getType() { return type; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getComment() { return comment; }
    /**
     * Exposes imageUrl under the name image.
     */
    public String getImage() { return imageUrl; }

    @Override
    public String toString() {
        return "Comment: " + userId + " " + type + " " + firstName + " " + lastName + " " + timestamp + " " + comment + " " + imageUrl;
    }

    /**
     * Keys follow the stored layout: userId goes out as "user", firstName and lastName as
     * "first_name" and "last_name", and timestamp as "posted".
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("user", userId);
        result.put("type", type);
        result.put("comment", comment);
        result.put("first_name", firstName);
        result.put("last_name", lastName);
        result.put("posted", timestamp);
        result.put("imageUrl", imageUrl);
        return result;
    }

}
