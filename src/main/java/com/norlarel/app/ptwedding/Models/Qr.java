/*
 * Groups a user, event, family and guest ID as one value with no setters. Every field starts as an
 * empty string, so the no-argument constructor yields four empty IDs rather than nulls.
 */
package com.norlarel.app.ptwedding.Models;

public class Qr {

    private String userId = "";
	private String eventId = "";
	private String familyId = "";
    private String guestId = "";
	
	public Qr() {}
	
	public Qr (String userId, String eventId, String familyId, String guestId) {
	    this.userId = userId;
        this.eventId = eventId;
        this.familyId = familyId;
        this.guestId = guestId;
		
    }
	
	public String getUserId() { return userId; }
	public String getEventId() { return eventId; }
	public String getFamilyId() { return familyId; }
	public String getGuestId() { return guestId; }
	
}
