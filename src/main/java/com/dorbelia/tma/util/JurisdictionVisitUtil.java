/*
 * Reports whether a storage, camera or location permission is already granted, without ever asking
 * the user for it.
 */
package com.dorbelia.tma.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class JurisdictionVisitUtil {

	/** 读写权限判断 **/
	public static boolean jurisdictionStorage(Activity activity) {
		// Below API 23 (M), permissions are granted at install time, so on those versions this
		// returns true without checking.
		boolean res = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//权限已申请
				res = true;
			} else {//权限申请
				res = false;
			}
		} else {
			res = true;
		}
		return res;
	}

	/** 相机权限判断 **/
	public static boolean jurisdictionCamera(Activity activity) {
		boolean res = false;
		// Same version split as the storage check: true below API 23, otherwise the granted state
		// of CAMERA.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//权限已申请
				res = true;
			} else {//权限申请
				res = false;
			}
		} else {
			res = true;
		}
		return res;

	}

	/** 定位权限判断 **/
	public static boolean jurisdictionMap(Activity activity) {
		// This check has no version branch, so its answer always comes from
		// ContextCompat.checkSelfPermission for fine location.
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {//权限已经申请
			return true;
		} else {//权限申请
			return false;
		}
	}
}
