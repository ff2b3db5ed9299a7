// Stand-in for the Umeng push SDK's logger: passes to android.util.Log.
package com.umeng.common.message;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
