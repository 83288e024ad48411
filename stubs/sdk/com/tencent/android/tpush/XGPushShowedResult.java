// Stand-in for the Tencent XG push SDK: parameter type of an XGPushBaseReceiver callback.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
