/*
 * The app's local log: started by MainActivity.InitLog with the log folder, it reads what
 * Android's logcat prints and appends each line to that day's file in the folder
 * (yyyy-MM-dd.log), creating the folder first.
 */
package com.example.k750_demo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalCat extends Thread {
	private final File m_dir;

	public LocalCat(Context context, String path) {
		m_dir = new File(path);
		setDaemon(true);
	}

	@Override
	public void run() {
		m_dir.mkdirs();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Process logcat = null;
		try {
			logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				try (Writer out = new FileWriter(new File(m_dir, day.format(new Date()) + ".log"), true)) {
					out.write(line + "\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (logcat != null)
				logcat.destroy();
		}
	}
}
