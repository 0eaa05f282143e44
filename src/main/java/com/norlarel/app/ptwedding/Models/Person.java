/*
 * Holds one guest's name and two flags, whether they have an account and whether they completed
 * the survey. Only the five-argument constructor sets the id or the survey flag. After
 * construction, only the survey flag can be changed.
 */
package com.norlarel.app.ptwedding.Models;

/**
 * One guest of a family, read from guests/<eventId>/<familyId>/<guestId>. The id is the guest's
 * key and stays "" when the caller does not give it.
 */
public class Person {

    /**
     * Left as "" by the two shorter constructors, so getId is never null unless null is passed in.
     */
    private String id = "";
    private String firstName;
    private String lastName;
    /**
     * False unless the three- or five-argument constructor sets it.
     */
    private boolean hasAccount = false;
    private boolean completedSurvey = false;

    public Person(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public Person(String firstName, String lastName, boolean hasAccount) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.hasAccount = hasAccount;
    }

    public Person(String id, String firstName, String lastName, boolean hasAccount, boolean completedSurvey) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.hasAccount = hasAccount;
        this.completedSurvey = completedSurvey;
    }

    public String getId() { return id; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public boolean hasAccount() { return hasAccount; }

    public boolean completedSurvey() { return completedSurvey; }

    /**
     * Only this setter changes a Person after construction, so the survey flag can be updated in
     * place.
     */
    public void setCompletedSurvey(boolean completedSurvey) { this.completedSurvey = completedSurvey; }
}
