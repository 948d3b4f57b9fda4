package com.emc.mobileapps.elabnavigator.net.model;

import java.util.LinkedHashMap;

/**
 * Request parameters (key/value, in insertion order). HttpUtils.getQuerys creates one while its only
 * parameter, the page size, is written into the URL.
 */
public class OKHttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
}
