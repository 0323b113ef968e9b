/*
 * Read-only access to a latitude and longitude pair as floats.
 */
package ru.priridex.cesarconnect.model;

public interface LocationItem {
    float getLatitude();
    float getLongitude();
}
