// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes a MapStatusUpdate from a MapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
