package com.norlarel.app.ptwedding;

/**
 * One comment of the comment feed, as the server lists it.
 */
public class Comment {

    private String comment = "";
    private String firstName = "";
    private String lastName = "";
    private String posted = "";

    public Comment(String comment, String firstName, String lastName, String posted) {
        this.comment = comment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.posted = posted;
    }
}
