/*
 * Carries one posted image with its author's names, a type, a caption and a timestamp, using the
 * same stored key layout as the comment model. Unlike that model, this class has only one full
 * constructor, and that constructor requires the image URL.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class ImageModel {

    private String userId;
    private String type;
    private String comment;
    private String firstName;
    private String lastName;
    private long timestamp;
    private String imageUrl;

    /**
     * Required by Firebase to create the object before it fills the fields.
     */
    public ImageModel() {}

    public ImageModel(String userId, String type, String comment, String firstName, String lastName, long timestamp, String imageUrl) {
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
     * Returns imageUrl under a different name than the field.
     */
    public String getImage() { return imageUrl; }

    /**
     * Leaves the comment text out of the output.
     */
    @Override
    public String toString() {
        return "Image: " + userId + " " + type + " " + firstName + " " + lastName + " " + timestamp + " " + imageUrl;
    }

    /**
     * Renames fields on output: userId becomes "user", the names become "first_name" and
     * "last_name", and timestamp becomes "posted".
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
