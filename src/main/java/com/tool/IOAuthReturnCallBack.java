package com.tool;

import com.google.gson.Gson;

/**
 * AsyncHttpUtils 的回调：onSuccess 收到 200 时的内容，onFailure 收到错误信息
 */
public interface IOAuthReturnCallBack {
	/**
	 * result is the raw 200 body. Parsing it with the given Gson is left to the implementer.
	 */
	void onSuccess(String result, Gson gson);

	void onFailure(String code, String msg);
}
