package com.zalrolia.hkflight.model;

import com.zalrolia.hkflight.loader.FlightLoader.FlightType;
import com.zalrolia.hkflight.util.FlightUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One flight of a day's list, as the data server gives it. The date is "yyyy-M-d" and the times
 * are "HH:mm" in UTC+8.
 */
public class Flight {

    private static final Pattern TIME = Pattern.compile("\\d{1,2}:\\d{2}");

    protected final JSONObject json;

    protected Flight(JSONObject json) {
        this.json = json;
    }

    /** Builds the flight of the given type, keeping its type and date so it can be refreshed. */
    public static Flight create(FlightType type, String date, JSONObject json) throws JSONException {
        json.put("flightType", type.name());
        json.put("date", date);
        switch (type) {
            case DEP:
                return new DepartureFlight(json);
            case CARARR:
            case CARDEP:
                return new CargoFlight(json);
            default:
                return new Flight(json);
        }
    }

    public static Flight fromJson(JSONObject json) throws JSONException {
        return create(FlightType.valueOf(json.getString("flightType")), json.getString("date"), json);
    }

    public JSONObject toJson() {
        return json;
    }

    public FlightType getFlightType() {
        return FlightType.valueOf(json.optString("flightType"));
    }

    public String getFlightNo() {
        return json.optString("flightNo");
    }

    /** "CX251" is shown as "CX 251". */
    public String getDisplayFlightNo() {
        String no = getFlightNo();
        return no.length() > 2 ? no.substring(0, 2) + " " + no.substring(2) : no;
    }

    public String getType() {
        FlightType type = getFlightType();
        return type == FlightType.ARR || type == FlightType.CARARR ? "arr" : "dep";
    }

    public String getDate() {
        return json.optString("date");
    }

    /** "HH:mm" */
    public String getTime() {
        return json.optString("time");
    }

    /** The origin of an arrival, the destination of a departure. */
    public String getPort() {
        return json.optString("port");
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getTrackingId() {
        return json.optString("trackingId");
    }

    public String getAircraftType() {
        return json.optString("aircraft");
    }

    public String getGate() {
        return json.optString("gate");
    }

    public Date getScheduledTime() {
        try {
            return FlightUtils.parseTime(getTime(), this);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /** The time that the status gives ("Est at 14:30", "Dep 14:05"), else the scheduled time. */
    public Date getDateTime() {
        Matcher m = TIME.matcher(getStatus());
        if (m.find()) {
            try {
                return FlightUtils.parseTime(m.group(), this);
            } catch (ParseException e) {
                // falls back to the scheduled time
            }
        }
        return getScheduledTime();
    }

    /** A flight is one number on one date in one list. */
    public String getKey() {
        return getFlightType() + " " + getDate() + " " + getFlightNo();
    }
}
