/*
 * Callback for a download's percent progress, completion and failure.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

public interface DownloadListener {
	void onProgress(int percent);

	void onFinish();

	void onError();
}
