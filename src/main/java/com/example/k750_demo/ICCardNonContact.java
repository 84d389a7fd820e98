/*
 * Activity that shows the iccardnonconact layout; the static Init keeps a Handler and Context in
 * class-wide fields, set without any instance and shared by every instance of this activity.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class ICCardNonContact extends Activity {
	public static String TAG = "ICCardNonContact";
	public static Handler m_handler = null;
	public static Context m_context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iccardnonconact);
	}

	public static void Init(Handler handler, Context context) {
		m_handler = handler;
		m_context = context;
	}
}
