package ru.priridex.cesarconnect.view.custom.map;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a route in the encoded polyline format. decodeLine() turns it into points; before
 * that the list of coordinates is empty.
 */
public class Polyline {
    private String encodedLine;
    private List<GeoPoint> coordinates = new ArrayList<GeoPoint>();

    public Polyline(String encodedLine) {
        this.encodedLine = encodedLine;
    }

    /**
     * Decodes the line: each point is a pair of signed deltas of 1E-5 degrees, written in 5-bit
     * chunks (low chunk first, 0x20 marks a following chunk) plus 63. GeoPoint takes 1E-6 degrees,
     * so each value is multiplied by 10.
     */
    public void decodeLine() {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        int index = 0;
        int length = encodedLine.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encodedLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encodedLine.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            points.add(new GeoPoint(lat * 10, lng * 10));
        }
        coordinates = points;
    }

    public List<GeoPoint> getCoordinates() {
        return coordinates;
    }
}
