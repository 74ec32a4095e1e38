// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the result of a position-to-address lookup (never made here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
