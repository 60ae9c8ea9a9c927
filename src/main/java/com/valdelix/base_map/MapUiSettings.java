package com.valdelix.base_map;

/**
 * Controls the map shows on top of itself.
 */
public class MapUiSettings {
    /** A button that moves the map to the phone's position. */
    private boolean myLocationButtonEnabled = false;

    public MapUiSettings() {
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean myLocationButtonEnabled) {
        this.myLocationButtonEnabled = myLocationButtonEnabled;
    }
}
