package com.norlarel.app.ptwedding.Models;

/**
 * One question of an event's survey, read from surveys/<eventId>/<surveyId>/<questionId>. The
 * type is "checkbox" or "file"; the response starts as "" and holds "true"/"false" or a file URL.
 */
public class QuestionModel {

    private String id;
    private String text;
    private String type;
    private String response = "";

    public QuestionModel(String id, String text, String type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

    public String getId() { return id; }

    public String getText() { return text; }

    public String getType() { return type; }

    public String getResponse() { return response; }

    public void setResponse(String response) { this.response = response; }
}
