/*
 * The drivers' debug log. K720_Serial.open calls init when its Debug switch is on, and every
 * driver method then hands its trace lines to i. Lines go to Android's log, where LocalCat picks
 * them up with the rest of the app's log.
 */
package FendaTor;

import android.content.Context;
import android.util.Log;

public class LogUtil {
	private static boolean m_enabled = false;
	/** Android log priority the lines are written at (the drivers pass 5, Log.WARN). */
	private static int m_priority = Log.INFO;

	public static void init(Context context, boolean enabled, int priority) {
		m_enabled = enabled;
		m_priority = priority;
	}

	public static void i(String tag, String msg) {
		if (m_enabled)
			Log.println(m_priority, tag, msg);
	}
}
