/*
 * Callback interface receiving each tag and message that the logger emits.
 */
package com.norlanex.link;

public interface LogListener {
	void onLog(String tag, String log);
}
