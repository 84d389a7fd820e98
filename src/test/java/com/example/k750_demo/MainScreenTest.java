/*
 * Checks the main screen after start: the tab titles of both tab hosts, the clear option that a
 * long press on the log offers, and LocalCat copying the logcat output into a day file under
 * MainActivity.LogPath.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import devicestub.K720Device;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		Host.attach(new K720Device());
		Host.start();
	}

	/**
	 * Joins all tab titles, each followed by '|', so one assertEquals checks their order and
	 * count.
	 */
	private static String titles(int tabHost) {
		TabWidget tabs = ((TabHost) Host.activity.findViewById(tabHost)).getTabWidget();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
			sb.append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append('|');
		return sb.toString();
	}

	@Test
	public void screenShowsTheDefaultTabs() {
		assertEquals("控制命令|15693|非接触式卡|移动测试|", titles(R.id.tabhost));
		assertEquals("S50|S70|UL|TypeA|", titles(R.id.rftabhost));
	}

	@Test
	public void longPressOnTheLogOffersClear() {
		// Selecting USB puts a line in the log, so the empty log after 清空 shows that the clear
		// actually ran.
		Host.step("select:ConnectType_Spinner=USB");
		Host.step("longpress:LogMessage_TextView");
		assertEquals("[清空]", Host.dialogs().get(0));
		Host.step("choose:清空");
		assertEquals("", Host.log());
	}

	@Test
	public void localCatCopiesTheLogIntoTheDayFile() throws Exception {
		Host.step("select:ConnectType_Spinner=USB");
		File[] files = new File[0];
		// Polls up to 100 times, idling the looper 50 ms each time (about 5 s), until the first
		// file in the log folder holds the USB line. LocalCat writes from its own thread, so the
		// file can appear late.
		for (int i = 0; i < 100 && files.length == 0; i++) {
			Host.idle(50);
			File[] f = new File(MainActivity.LogPath).listFiles();
			if (f != null && f.length > 0 && new String(Files.readAllBytes(f[0].toPath())).contains("choose Usb communication"))
				files = f;
		}
		assertEquals(1, files.length);
		assertTrue(files[0].getParentFile().getPath().endsWith("/ttce/Log"));
	}
}
