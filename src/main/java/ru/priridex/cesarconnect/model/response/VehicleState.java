/*
 * Maps a vehicle status reply from the server, through Jackson, onto a row that ORMLite stores in
 * VehicleStates. Annotated String setters turn the reply's text into typed fields: timestamps
 * through UTC date patterns, and the ignition, doors and security flags through exact word
 * matches. The typed setters, including those ending in 2, assign already converted values
 * directly. Pending commands live in a child table and come back through incompleteCommands.
 */
package ru.priridex.cesarconnect.model.response;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.priridex.cesarconnect.model.Identifiable;
import ru.priridex.cesarconnect.model.LocationItem;

/**
 * Vehicle current state
 */
@SuppressLint("SimpleDateFormat")
@DatabaseTable(tableName = "VehicleStates")
public class VehicleState implements Identifiable, LocationItem{
    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Read from the JSON "lat" key. getLatitude also serves the LocationItem contract.
     */
    @DatabaseField
    @JsonProperty("lat")
    private float latitude;

    @DatabaseField
    @JsonProperty("lon")
    private float longitude;

    @DatabaseField
    private int speed;

    /**
     * Set from the JSON "updated" text by setUpdated(String). It stays null if that text does not
     * parse.
     */
    @DatabaseField
    private Date updated;

    /**
     * Filled from the JSON "datefix" key, not from a key named after the field.
     */
    @DatabaseField
    private Date updateCoordinate;

    @DatabaseField
    private boolean ignitionEnabled;

    @DatabaseField
    private boolean doorsOpened;

    @DatabaseField
    private boolean securityEnabled;

    @DatabaseField
    private String attention;

    @DatabaseField
    private boolean serviceState;

    @DatabaseField
    private Date serviceStateUntil;

    @DatabaseField
    private Date serviceStateFrom;

    @DatabaseField
    private String addressString;

    /**
     * ORMLite fills this from VehicleIncompleteCommands rows whose vehicleState points at this
     * row. Jackson fills it from "incompleteCmds".
     */
    @ForeignCollectionField
    @JsonProperty("incompleteCmds")
    private Collection<VehicleIncompleteCommand> incompleteCommands;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getUpdateCoordinate() {
        return updateCoordinate;
    }

    public void setUpdateCoordinate(Date updateCoordinate) {
        this.updateCoordinate = updateCoordinate;
    }

    public boolean isIgnitionEnabled() {
        return ignitionEnabled;
    }

    public void setIgnitionEnabled(boolean ignitionEnabled) {
        this.ignitionEnabled = ignitionEnabled;
    }

    public boolean isDoorsOpened() {
        return doorsOpened;
    }

    public void setDoorsOpened(boolean doorsOpened) {
        this.doorsOpened = doorsOpened;
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public boolean isServiceState() {
        return serviceState;
    }

    public void setServiceState(boolean serviceState) {
        this.serviceState = serviceState;
    }

    public Date getServiceStateUntil() {
        return serviceStateUntil;
    }

    public void setServiceStateUntil(Date serviceStateUntil) {
        this.serviceStateUntil = serviceStateUntil;
    }

    public Date getServiceStateFrom() {
        return serviceStateFrom;
    }

    public void setServiceStateFrom(Date serviceStateFrom) {
        this.serviceStateFrom = serviceStateFrom;
    }

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public Collection<VehicleIncompleteCommand> getIncompleteCommands() {
        return incompleteCommands;
    }

    public void setIncompleteCommands(Collection<VehicleIncompleteCommand> incompleteCommands) {
        this.incompleteCommands = incompleteCommands;
    }

    /**
     * Jackson calls this String overload, while the Date overload sets the field directly. Text
     * that does not match MM/dd/yyyy HH:mm:ss leaves updated null rather than failing.
     */
    @JsonProperty("updated")
    public void setUpdated(String updated1){
        this.updated = getDateFromString(updated1);
    }

    @JsonProperty("datefix")
    public void setUpdateCoordinate(String updateCoordinate1) { this.updateCoordinate = getDateFromString(updateCoordinate1); }

    /**
     * Uses only the seconds pattern, so unlike serviceStateFrom, a value without seconds ends up
     * null.
     */
    @JsonProperty("serviceStateUntil")
    public void setServiceStateUntil(String serviceStateUntil1){
        this.serviceStateUntil = getDateFromString(serviceStateUntil1);
    }

    /**
     * Assigns a Date as it is, skipping the parsing done by setServiceStateUntil(String).
     */
    public void setServiceStateUntil2(Date serviceStateUntil1){
        this.serviceStateUntil = serviceStateUntil1;
    }

    /**
     * The seconds pattern is tried first. A value without seconds fails to parse there and gives
     * null, and the minutes-only pattern is then applied. If both fail, the field stays null.
     */
    @JsonProperty("serviceStateFrom")
    public void setServiceStateFrom(String serviceStateFrom1) {
        this.serviceStateFrom = getDateFromString(serviceStateFrom1);

        // fall back to the format without seconds
        if (this.serviceStateFrom == null)
            this.serviceStateFrom = getDateFromString2(serviceStateFrom1);
    }

    public void setServiceStateFrom2(Date serviceStateFrom1) {
        this.serviceStateFrom = serviceStateFrom1;
    }

    @JsonProperty("ignition")
    public void setIgnitionEnabled(String ignitionEnabled1){
        this.ignitionEnabled = ignitionEnabled1.equals("enabled");
    }

    /**
     * Has the same effect as setIgnitionEnabled(boolean) and assigns the value with no text
     * conversion.
     */
    public void setIgnitionEnabled2(boolean ignitionEnabled1){
        this.ignitionEnabled = ignitionEnabled1;
    }

    @JsonProperty("doors")
    public void setDoorsOpened(String doorsOpened1){
        this.doorsOpened = doorsOpened1.equals("opened");
    }

    public void setDoorsOpened2(boolean doorsOpened1){
        this.doorsOpened = doorsOpened1;
    }

    @JsonProperty("security")
    public void setSecurityEnabled(String securityEnabled1) { this.securityEnabled = securityEnabled1.equals("enabled"); }

    public void setSecurityEnabled2(boolean securityEnabled1){
        this.securityEnabled = securityEnabled1;
    }

    /**
     * Each call builds a new formatter, so no SimpleDateFormat instance is shared across threads.
     * The string carries no zone and is read as UTC. The formatter is lenient, so an out-of-range
     * field such as month 13 rolls over instead of failing. Null input (JSON null) yields null.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String dateStr){
        Date d = null;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (dateStr != null)
                d = format.parse(dateStr);
        } catch (ParseException e) {
            // unparseable date yields null
        }
        return d;
    }

    /**
     * Works like getDateFromString, also lenient and in UTC, but with the pattern MM/dd/yyyy
     * HH:mm, so parsed seconds are 0. Only setServiceStateFrom(String) uses it, as a fallback.
     */
    private Date getDateFromString2(String dateStr){
        Date d = null;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (dateStr != null)
                d = format.parse(dateStr);
        } catch (ParseException e) {
            // unparseable date yields null
        }
        return d;
    }

}
