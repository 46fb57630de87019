/*
 * A topic carrying only its id, filled from JSON by Gson.
 */
package com.garsania.cion.model;

public class Topic {

    private String id;

    public String getId() {
        return id;
    }
}
