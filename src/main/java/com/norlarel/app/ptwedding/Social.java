/*
 * Holds one social feed entry: its type, comment, timestamp, names and image, each starting as an
 * empty string. Getters return the type, comment and image as stored and the first and last names
 * with capitalisation applied.
 */
package com.norlarel.app.ptwedding;

public class Social {

    private String type = "";
    private String comment = "";
    private String timestamp = "";
    private String name = "";
    private String firstName = "";
    private String lastName = "";

    private String image = "";

    /**
     * Sets only the first and last names, so name and image stay empty.
     */
    public Social(String type, String comment, String timestamp, String firstName, String lastName) {
        this.type = type;
        this.comment = comment;
        this.timestamp = timestamp;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Sets name and image, so firstName and lastName stay empty.
     */
    public Social(String type, String comment, String timestamp, String name, String image, String extra) {
        this.type = type;
        this.comment = comment;
        this.timestamp = timestamp;
        this.name = name;
        this.image = image;
    }

    /**
     * Sets every field, including both the display name and the separate first and last names.
     */
    public Social(String type, String comment, String timestamp, String name, String firstName, String lastName, String image) {
        this.type = type;
        this.comment = comment;
        this.timestamp = timestamp;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public String getImage() {
        return image;
    }

    /**
     * Upper-cases the first character and lower-cases the rest; "aNNA" gives "Anna".
     */
    public String getFirstName() {
        return this.firstName.substring(0, 1).toUpperCase() + this.firstName.substring(1).toLowerCase();
    }

    /**
     * Uses the same rule as getFirstName; "SMITH" gives "Smith".
     */
    public String getLastName() {
        return this.lastName.substring(0, 1).toUpperCase() + this.lastName.substring(1).toLowerCase();
    }
}
