/*
 * Holds a car park's name and its vacancy, both as text fixed at construction.
 */
package com.zalrolia.hkflight.model;

public class CarPark {

    private final String name;
    private final String vacancy;

    public CarPark(String name, String vacancy) {
        this.name = name;
        this.vacancy = vacancy;
    }

    public String getName() {
        return name;
    }

    public String getVacancy() {
        return vacancy;
    }
}
