/*
 * Fluent key-value bag with an enabled flag. Setters return this for chaining, and getters give
 * defaults for missing keys.
 */
package com.evnelia.sharer.api.response;

import java.util.HashMap;

public class Params {

    public boolean enabled = false;
    private HashMap<String, Object> values = new HashMap<>();

    public Params setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * A missing key gives 0. A present key must hold an Integer, or the cast throws.
     */
    public int getInt(String key) {
        return values.containsKey(key) ? (int) values.get(key) : 0;
    }

    public Params put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * A missing key gives an empty string; a present key must hold a String.
     */
    public String getString(String key) {
        return values.containsKey(key) ? (String) values.get(key) : "";
    }

}
