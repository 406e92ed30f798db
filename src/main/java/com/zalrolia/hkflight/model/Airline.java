/*
 * Holds an airline's code and name as two fixed strings set once.
 */
package com.zalrolia.hkflight.model;

public class Airline {

    private final String code;
    private final String name;

    public Airline(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
