// Stand-in for the Umeng push SDK: logs the enabling of push.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void enable() {
		Log.d("PushAgent", "enable push for " + context.getPackageName());
	}
}
