/*
 * Each test builds its own K720Device, connects it over serial or USB and clicks one button on the
 * Control tab. The result is checked three ways: the log text, the last dialog, and the device's
 * own state (channel position, card and retain box counts, commands received). connect returns the
 * very device that Host was given, so the test can read that device's fields after each click.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import devicestub.K720Device;

import host.Host;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Control tab's buttons against the dispenser stand-in, some over serial, some over USB. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	@After
	public void tearDown() {
		Host.disconnect();
	}

	private static K720Device connect(K720Device device, boolean usb) throws Exception {
		Host.attach(device);
		Host.start();
		Host.connect(usb);
		return device;
	}

	/**
	 * Returns an empty string when no dialog was shown, so the startsWith and equals checks fail
	 * with a message instead of an index exception.
	 */
	private static String lastDialog() {
		List<String> dialogs = Host.dialogs();
		return dialogs.isEmpty() ? "" : dialogs.get(dialogs.size() - 1);
	}

	@Test
	public void resetShowsTheVersion() throws Exception {
		K720Device device = connect(new K720Device(), false);
		// Counting the commands with bytes 'R','S' before and after the click shows that Reset
		// sent exactly one.
		int resets = device.count('R', 'S');
		Host.step("click:btncontrolReset");
		assertEquals(resets + 1, device.count('R', 'S'));
		assertTrue(lastDialog(), lastDialog().startsWith("复位上传版本成功，固件版本信息：" + device.version));
	}

	@Test
	public void entryLetsThePersonPutACardInOnceTheChannelIsFree() throws Exception {
		K720Device device = connect(K720Device.fromArgs("-card"), true);
		Host.step("click:btncontrolEnterCard");
		assertTrue(Host.log(), Host.log().contains("前端进卡成功"));
		assertTrue(device.commands.contains("46 43 38"));
		// Waits the device's insertMs plus a 500 ms margin before the next click, and again before
		// checking where the card lies.
		Host.step("wait:" + (device.insertMs + 500));
		Host.step("click:btncontrolNonClipPosiion");
		assertTrue(Host.log(), Host.log().contains("移动到前端不夹卡位置成功"));
		Host.step("wait:" + (device.insertMs + 500));
		assertEquals(K720Device.READ, device.channel());
		// The card ends at the read position while the box still holds 50, so it came in at the
		// front and none was taken from the box. In rfMoveSendsACardFromTheBox, by contrast, the
		// box drops to 49.
		assertEquals(50, device.cardBox);
	}

	@Test
	public void rfMoveSendsACardFromTheBox() throws Exception {
		K720Device device = connect(new K720Device(), false);
		Host.step("click:btncontrolRFCardPosiion");
		assertTrue(Host.log(), Host.log().contains("移动到射频卡位置成功"));
		assertEquals(K720Device.READ, device.channel());
		// One card left the box: 50 before the move, 49 after.
		assertEquals(49, device.cardBox);
	}

	@Test
	public void clipMoveHoldsTheCardAtTheGate() throws Exception {
		K720Device device = connect(K720Device.fromArgs("-card"), true);
		Host.step("click:btncontrolClipPosiion");
		assertTrue(Host.log(), Host.log().contains("移动到前端夹卡位置成功"));
		assertEquals(K720Device.GATE, device.channel());
	}

	@Test
	public void nonClipMoveThrowsTheCardOut() throws Exception {
		K720Device device = connect(K720Device.fromArgs("-card"), false);
		Host.step("click:btncontrolNonClipPosiion");
		assertTrue(Host.log(), Host.log().contains("移动到前端不夹卡位置成功"));
		assertEquals(K720Device.NONE, device.channel());
		assertEquals(1, device.cardsOut);
	}

	@Test
	public void retainMovePutsTheCardInTheRetainBox() throws Exception {
		K720Device device = connect(K720Device.fromArgs("-card"), true);
		Host.step("click:btncontrolRetainCard");
		assertTrue(Host.log(), Host.log().contains("移动到回收箱成功"));
		assertEquals(K720Device.NONE, device.channel());
		assertEquals(1, device.retainBox);
	}

	@Test
	public void ejectWithNoCardFails() throws Exception {
		K720Device device = connect(new K720Device(), false);
		Host.step("click:btncontrolClipPosiion");
		assertTrue(Host.log(), Host.log().contains("移动到前端夹卡位置失败，错误信息："));
		// The dialog equals the message exactly, so the error text after the colon is empty.
		assertEquals("移动到前端夹卡位置失败，错误信息：", lastDialog());
		// The move failed without the device ever receiving a command with the bytes 46 43 34.
		assertFalse(device.commands.contains("46 43 34"));
	}

	@Test
	public void positionQueryShowsTheBoxesAndTheChannel() throws Exception {
		K720Device device = new K720Device();
		// With cardBox one above cardBoxLow, the box reads as having enough cards. The RF move
		// below takes one card, leaving it at cardBoxLow, and the box then reads as low. retainBox
		// set to its capacity reads as full in both queries.
		device.cardBox = device.cardBoxLow + 1;
		device.retainBox = device.retainBoxCapacity;
		connect(device, false);
		Host.step("click:btncontrolCheckCardPosition");
		assertEquals("查询设备状态成功\r\n设备状态：空闲\r\n通道状态：通道无卡\r\n卡箱状态：卡箱足卡\r\n回收箱状态：回收箱已满\r\n",
				lastDialog());
		Host.step("click:btncontrolRFCardPosiion");
		Host.step("click:btncontrolCheckCardPosition");
		assertEquals("查询设备状态成功\r\n设备状态：空闲\r\n通道状态：读卡位有卡\r\n卡箱状态：卡箱少卡\r\n回收箱状态：回收箱已满\r\n",
				lastDialog());
	}

	@Test
	public void sensorQueryListsTheSensorValues() throws Exception {
		K720Device device = connect(new K720Device(), true);
		// With a card placed at GATE, sensor 4 alone reads 0x31 (有卡), and sensors 1 to 3 read
		// 0x30.
		device.placeCard(K720Device.GATE);
		Host.step("click:btncontrolCheckSensorStatus");
		assertEquals("查询设备传感器状态成功\r\n传感器1状态：Value = 0x30 无卡\r\n传感器2状态：Value = 0x30 无卡\r\n"
				+ "传感器3状态：Value = 0x30 无卡\r\n传感器4状态：Value = 0x31 有卡\r\n", lastDialog());
	}
}
