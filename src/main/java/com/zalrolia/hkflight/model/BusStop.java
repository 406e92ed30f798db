package com.zalrolia.hkflight.model;

/** A bus route from or to the airport, with the stop at its other end. */
public class BusStop {

    private final String route;
    private final String term;
    private final String fare;
    private final String detail;

    public BusStop(String route, String term, String fare, String detail) {
        this.route = route;
        this.term = term;
        this.fare = fare;
        this.detail = detail;
    }

    public String getRoute() {
        return route;
    }

    public String getTerm() {
        return term;
    }

    public String getFare() {
        return fare;
    }

    public String getDetail() {
        return detail;
    }
}
