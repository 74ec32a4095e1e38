// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the overlays it is given so they can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus mapStatus;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.getMapStatus();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }
}
