/*
 * Runs MoveCard's background test thread. Each test connects a device, opens the Move Card tab,
 * ticks the steps the thread should repeat, starts it and waits. It then reads the total, failed
 * and failure-rate counters that the thread posts to the screen. tearDown clicks Stop when an
 * activity exists and waits for the thread before disconnecting. threadEnded also lets the looper
 * run what the thread posted before anything is asserted. Stop, an empty card box and the
 * unsupported IC move each end the thread and turn Start back on.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import devicestub.K720Device;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Move Card tab's test thread against the dispenser stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoveCardTest {
	@After
	public void tearDown() throws Exception {
		// Stop is clicked only when an activity exists; threadEnded runs either way.
		if (Host.activity != null)
			Host.step("click:btnmovecardStopTest");
		threadEnded();
		Host.disconnect();
	}

	/** Waits until MoveCard's test thread has ended, then lets the looper show what it posted. */
	private static void threadEnded() throws InterruptedException {
		// The thread is found by its class among all live threads, since the test holds no
		// reference to it. join waits up to 30 s, and the assertion fails if the thread is still
		// alive.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MoveCard.RunThread) {
				t.join(30000);
				assertFalse("MoveCard's test thread is still running", t.isAlive());
			}
		Host.idle(0);
	}

	private static void start(K720Device device, boolean usb) throws Exception {
		Host.attach(device);
		Host.start();
		Host.connect(usb);
		Host.step("tab:movecard");
	}

	/** Sets a box as a user would; its listener runs either way (the flags it sets are static). */
	private static void tick(String box, boolean on) {
		// Trace for on = true: a box already checked is clicked off and then back on, while an
		// unchecked box gets only the second click. Either way the box ends in the requested
		// state, and its listener has run at least once.
		if (((CheckBox) Host.view(box)).isChecked() == on)
			Host.step("click:" + box);
		Host.step("click:" + box);
	}


	@Test
	public void runCountsRoundsUntilStop() throws Exception {
		start(new K720Device(), false);
		tick("movecardMoveToRfCardPosition_CheckBox", true);
		tick("movecardMoveToIcCardPosition_CheckBox", false);
		tick("movecardGetRfCardNum_CheckBox", true);
		tick("movecardMoveToClipPosition_CheckBox", true);
		Host.step("click:btnmovecardClearRecord");
		Host.step("click:btnmovecardStartTest");
		assertFalse(Host.view("btnmovecardStartTest").isEnabled());
		Host.step("wait:8000");
		assertEquals("总数：1", Host.text("movecardMoveToRfCardPositionTotal_TextView"));
		assertEquals("失败：0", Host.text("movecardMoveToRfCardPositionFailed_TextView"));
		assertEquals("总数：1", Host.text("movecardGetRfCardNumTotal_TextView"));
		assertEquals("失败：0", Host.text("movecardGetRfCardNumFailed_TextView"));
		// The total is parsed by stripping the 总数： prefix, because only a lower bound of 3 clip
		// rounds is checked.
		int clips = Integer.parseInt(Host.text("movecardMoveToClipPositionTotal_TextView").replace("总数：", ""));
		assertTrue("clip rounds: " + clips, clips >= 3);
		assertEquals("失败：0", Host.text("movecardMoveToClipPositionFailed_TextView"));
		assertEquals("失败率：0%", Host.text("movecardMoveToClipPositionFailedRate_TextView"));
		byte[] u = Host.device.mifare.uid;
		// Reads the first four UID bytes as an unsigned number both ways: be takes u[0] as the
		// high byte, le takes u[3]. Masking the top byte with 0xffL makes the shift a long, so a
		// byte of 0x80 or more cannot turn the value negative.
		long be = (u[0] & 0xffL) << 24 | (u[1] & 0xff) << 16 | (u[2] & 0xff) << 8 | u[3] & 0xff;
		long le = (u[3] & 0xffL) << 24 | (u[2] & 0xff) << 16 | (u[1] & 0xff) << 8 | u[0] & 0xff;
		// The view shows the four bytes in hex, then both numbers, each after a '/'.
		assertEquals(String.format("%02X %02X %02X %02X /%d/%d", u[0], u[1], u[2], u[3], be, le),
				Host.text("movecardRfBankCardInfo_TextView"));
		assertEquals("卡片位置：前端夹卡位置有卡", Host.text("movecardMachineStatusInfo_TextView"));
		Host.step("click:btnmovecardStopTest");
		threadEnded();
		assertTrue(Host.log(), Host.log().contains("自动测试已停止"));
		assertTrue(Host.view("btnmovecardStartTest").isEnabled());
		assertFalse(Host.view("btnmovecardStopTest").isEnabled());
		assertEquals("失败：0", Host.text("movecardMoveToClipPositionFailed_TextView"));
		assertTrue(Host.dialogs().toString(), Host.dialogs().isEmpty());
	}

	@Test
	public void icMoveIsUnsupportedAndClearZeroesTheRecord() throws Exception {
		start(new K720Device(), true);
		tick("movecardMoveToRfCardPosition_CheckBox", true);
		tick("movecardGetRfCardNum_CheckBox", false);
		tick("movecardMoveToIcCardPosition_CheckBox", true);
		tick("movecardMoveToClipPosition_CheckBox", true);
		Host.step("click:btnmovecardStartTest");
		Host.step("wait:3000");
		threadEnded();
		// The IC move fails with the unsupported-interface message, and the thread ends within the
		// 3 s wait with no Stop click.
		assertEquals("[移动Ic卡位置失败，错误信息：不支持的命令接口]", Host.dialogs().toString());
		assertEquals("失败：1", Host.text("movecardMoveToIcCardPositionFailed_TextView"));
		assertTrue(Host.view("btnmovecardStartTest").isEnabled());
		Host.step("click:btnmovecardClearRecord");
		// After Clear, all six steps read 总数 0, 失败 0 and 0%, even though the IC move had recorded
		// one failure.
		for (String field : new String[] { "MoveToRfCardPosition", "GetRfCardNum", "MoveToIcCardPosition",
				"MoveToClipPosition", "MoveToNonClipPosition", "RetainCard" }) {
			assertEquals(field, "总数：0", Host.text("movecard" + field + "Total_TextView"));
			assertEquals(field, "失败：0", Host.text("movecard" + field + "Failed_TextView"));
			assertEquals(field, "失败率：0%", Host.text("movecard" + field + "FailedRate_TextView"));
		}
	}

	@Test
	public void emptyCardBoxStopsTheTest() throws Exception {
		start(K720Device.fromArgs("-empty"), false);
		tick("movecardMoveToRfCardPosition_CheckBox", true);
		Host.step("click:btnmovecardStartTest");
		Host.step("wait:1500");
		threadEnded();
		assertTrue(Host.log(), Host.log().contains("发卡箱已空，停止发卡操作"));
		assertEquals("[发卡箱已空，停止发卡操作]", Host.dialogs().toString());
		// With the box empty, the thread stops before any command with the bytes 46 43 37 is sent.
		assertFalse(Host.device.commands.contains("46 43 37"));
		assertTrue(Host.view("btnmovecardStartTest").isEnabled());
		assertFalse(Host.view("btnmovecardStopTest").isEnabled());
	}

	@Test
	public void stopWhileWaitingForAFrontCardEndsTheTest() throws Exception {
		K720Device device = new K720Device();
		// With insertMs set to -1 and only the IC move ticked, the thread reaches the prompt to
		// insert a card at the front, and Stop must end it from that wait.
		device.insertMs = -1;
		start(device, false);
		tick("movecardMoveToRfCardPosition_CheckBox", false);
		tick("movecardMoveToClipPosition_CheckBox", false);
		tick("movecardMoveToIcCardPosition_CheckBox", true);
		Host.step("click:btnmovecardStartTest");
		Host.step("wait:1500");
		assertTrue(Host.log(), Host.log().contains("请从前端插入卡片，并回收到发卡箱"));
		Host.step("click:btnmovecardStopTest");
		threadEnded();
		assertTrue(Host.log(), Host.log().contains("自动测试已停止"));
		assertTrue(Host.view("btnmovecardStartTest").isEnabled());
		assertFalse(Host.view("btnmovecardStopTest").isEnabled());
	}
}
