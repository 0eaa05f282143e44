/*
 * Routes incoming links to LoginActivity. The URI comes from the intent's data, or from a "url"
 * extra when one is present. For host "user" with id and eventId query parameters, it first reads
 * users / id / eventId once to find guestId, then stores id, eventId, familyId and guestId in the
 * User singleton before opening login. Any other input opens login at once.
 */
package com.norlarel.app.ptwedding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;
import java.util.Set;

public class UriActivity extends AppCompatActivity {

    /**
     * Set only when a user link is handled.
     */
    private DatabaseReference mDatabase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the intent that started this activity
        Intent intent = getIntent();

        //Get the intent's data
        Uri data = intent.getData();

        //Get the bundle
        Bundle extras = intent.getExtras();
        // A "url" extra, matched ignoring case, replaces the intent's data; if several keys match,
        // the last one iterated wins.
        if(extras != null) {

            // get keys of the bundle
            Set<String> keys = extras.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equalsIgnoreCase("url")) {
                    String url = extras.get(key).toString();
                    data = Uri.parse(url);
                }
            }
        }

        //Get the host

        String host = null;
        if(data != null) {
            host = data.getHost();
        }

        // A missing data URI or host falls through to the plain login launch at the end.
        if(host != null) {

            //If we were called with user info, extract the parameters
            if(host.equalsIgnoreCase("user") && data.getQueryParameter("id") != null && data.getQueryParameter("eventId") != null) {
                String id = data.getQueryParameter("id");
                String eventId = data.getQueryParameter("eventId");
                String familyId = data.getQueryParameter("familyId");

                // connect to db = firebase
                mDatabase = FirebaseDatabase.getInstance().getReference();

                mDatabase.child("users").child(id).child(eventId).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // get the guest id
                                String guestId = "";

                                // guestId stays empty when the user node has no guestId child; the
                                // value is turned into a string whatever its stored type.
                                for (DataSnapshot object : dataSnapshot.getChildren()) {
                                    if ("guestId".equals(object.getKey())) {
                                        guestId = object.getValue().toString();
                                    }
                                }

                                User user = User.getInstance();
                                user.setQRInfo(id, eventId, familyId, guestId);

                                // go to login page
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // A failed read is only logged and login is not opened, because
                                // onCreate already returned without starting it.
                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                            }
                        }
                );
                // the read's answer opens LoginActivity
                return;
            }
        }
        //Start the launcher activity
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // Reached for links without a usable user host and parameters, and for plain launches.
        startActivity(loginIntent);
    }
}
