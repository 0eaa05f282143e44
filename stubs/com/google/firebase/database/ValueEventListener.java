// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.database;

/** Stand-in for Firebase's listener of a node's value. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
