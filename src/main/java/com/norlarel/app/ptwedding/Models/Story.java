/*
 * Pairs a story's text with an optional image name for Firebase storage. The image name is handed
 * out without a common file extension.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Story {

    public String img;
    public String text;

    public Story() {}

    public Story(String text) {
        this.img = null;
        this.text = text;
    }

    public Story(String img, String text) {
        this.img = img;
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Strips a trailing jpg, jpeg or png, case-insensitively, by cutting at the first dot:
     * "photo.JPG" gives "photo". Math.max keeps the substring start at zero for names shorter than
     * the extension, and a null image yields "".
     */
    public String getImage() {
        if (this.img == null) return "";
        String extension = this.img.substring(Math.max(0, this.img.length() - 3));
        String longExtension = this.img.substring(Math.max(0, this.img.length() - 4));
        String img = this.img;
        if (extension.equalsIgnoreCase("jpg") || longExtension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png"))
            img = this.img.substring(0, this.img.indexOf('.'));
        return img;
    }

    public void setImage(String img) {
        this.img = img;
    }

    /**
     * Writes the raw img field with its extension, not the stripped value from getImage.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("img", img);
        result.put("text", text);
        return result;
    }

}
