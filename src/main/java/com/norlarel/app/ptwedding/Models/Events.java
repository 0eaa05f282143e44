/*
 * Wraps a map of events keyed by string for Firebase. toMap returns that same map instance, so
 * changes made through the result also change the wrapper.
 */
package com.norlarel.app.ptwedding.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Events {

    public HashMap<String, Event> map;

    public Events() {}

    public Events(HashMap<String, Event> map) {
        this.map = map;
    }

    @Exclude
    public Map<String, Event> toMap() {
        return this.map;
    }

}
