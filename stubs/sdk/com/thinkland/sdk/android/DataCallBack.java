// Stand-in for the JuheData SDK: answer of JuheData.executeWithAPI, called on the main thread.
package com.thinkland.sdk.android;

public interface DataCallBack {

	void onSuccess(int statusCode, String responseString);

	void onFinish();

	void onFailure(int statusCode, String responseString, Throwable throwable);
}
