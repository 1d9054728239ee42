/*
 * Gson target of ApiClient.parseError; getErrorContent is null when the reply has no
 * error_content.
 */
package com.norlanex.link.common.request;

import com.google.gson.annotations.SerializedName;

/**
 * Error reply of the Link server
 */
public class ErrorResponse {

	@SerializedName("error_content")
	private String errorContent;

	public String getErrorContent() {
		return errorContent;
	}
}
