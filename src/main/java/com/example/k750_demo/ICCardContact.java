/*
 * Activity that shows the iccardconact layout; the static Init stores a Handler and Context in
 * class-wide fields, so they are set without an instance and outlive any one activity.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class ICCardContact extends Activity {
	public static String TAG = "ICCardContact";
	public static Handler m_handler = null;
	public static Context m_context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iccardconact);
	}

	public static void Init(Handler handler, Context context) {
		m_handler = handler;
		m_context = context;
	}
}
