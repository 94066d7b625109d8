// Stand-in for the Google Maps Android API: a line kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> mapLines;
    final PolylineOptions options;

    public Polyline(List<Polyline> mapLines, PolylineOptions options) {
        this.mapLines = mapLines;
        this.options = options;
    }

    public void remove() {
        mapLines.remove(this);
    }
}
