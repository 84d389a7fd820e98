package com.example.k750_demo;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static String titles(TabWidget tabs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
			sb.append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append('|');
		return sb.toString();
	}

	@Test
	public void screenShowsTheDefaultTabs() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TabHost th = activity.findViewById(R.id.tabhost);
		assertEquals("控制命令|15693|非接触式卡|移动测试|", titles(th.getTabWidget()));
		TabHost rf = activity.findViewById(R.id.rftabhost);
		assertEquals("S50|S70|UL|TypeA|", titles(rf.getTabWidget()));
	}
}
