/*
 * Fixed request fields that are merged into a caller's parameter map and then serialized with
 * fastjson to build a JSON request body; gainPostdata simply runs escapeMap and converts its
 * result to a string.
 */
package com.dorbelia.tma.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {
    /**
     * 请求标识
     */
    public static final String globalPlatformId = "SX*HSY*0001";
    /**
     * 用户角色
     */
    public static final String globalUserType = "GS";
    /**
     * 用户区分
     */
    public static final String globalUserPart = "ZC";
    /**
     * 请求来源
     */
    public static final String globalFromType = "app";
    /**
     * 角色类型
     */
    public static final String globalRoleType = "FHR";
    /**
     * 主要登录类型
     */
    public static final String globalLoginType = "WEB";


    /**
     * Changes and returns the map it is given rather than a new one, and a null argument becomes a
     * fresh HashMap, so the result is never null. Any existing entries under these six keys are
     * overwritten with the constants.
     */
    public static Map escapeMap(Map data) {
        if (data == null)
            data = new HashMap();
        data.put("globalPlatformId", globalPlatformId);
        data.put("globalUserType", globalUserType);
        data.put("globalUserPart", globalUserPart);
        data.put("globalFromType", globalFromType);
        data.put("globalRoleType", globalRoleType);
        data.put("globalLoginType", globalLoginType);
        return data;
    }

    public static String gainPostdata(Map params) {
        // For example, a map holding only "a"→1 becomes a JSON object with "a" plus the six global
        // keys.
        return JSON.toJSONString(escapeMap(params));
    }
}
