package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's XGPushShowedResult (passed to callbacks the app leaves empty). */
public class XGPushShowedResult {
}
