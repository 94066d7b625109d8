// Stand-in for the Google Maps Android API: the map's controls and gestures. The stand-in's plain
// view has neither, so the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compass = true, myLocationButton = true, rotate = true, scroll = true, tilt = true, zoomControls;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
