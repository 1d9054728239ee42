/*
 * Gson sends this body as link_access_token, idfv and system_info, the last as a JSON object with
 * the map's keys and values; AuthCore fills it from AimingLinkConfig and its systemInfo.
 */
package com.norlanex.link.common.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request body that identifies the game and the device
 */
public class CommonRequestBody {

	@SerializedName("link_access_token")
	final String linkAccessToken;
	@SerializedName("idfv")
	final String idfv;
	@SerializedName("system_info")
	final Map<String, String> systemInfo;

	public CommonRequestBody(String linkAccessToken, String idfv, Map<String, String> systemInfo) {
		this.linkAccessToken = linkAccessToken;
		this.idfv = idfv;
		this.systemInfo = systemInfo;
	}
}
