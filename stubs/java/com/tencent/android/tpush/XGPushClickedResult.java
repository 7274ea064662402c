package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's XGPushClickedResult (passed to callbacks the app leaves empty). */
public class XGPushClickedResult {
}
