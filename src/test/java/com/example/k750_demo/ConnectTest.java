/*
 * Drives MainActivity's connect and disconnect flow through Host against a K720Device, over both
 * serial and USB. It checks the log text and the enabled state of the Connect and Disconnect
 * buttons. setUp attaches a fresh device and starts the activity before each test, and tearDown
 * disconnects after it. The failure cases cover a device address where nothing answers, a port
 * path that cannot be opened, and the Bluetooth choice. The open for Bluetooth fails with the
 * unsupported-interface message whether the paired list is empty or no adapter exists.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import devicestub.K720Device;

import host.Host;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Before
	public void setUp() throws Exception {
		Host.attach(new K720Device());
		Host.start();
	}

	@After
	public void tearDown() {
		Host.disconnect();
	}

	private void connectAndDisconnect(boolean usb) {
		Host.connect(usb);
		// The whole log is the assertion message, so a failure shows what was logged instead of
		// the expected firmware line.
		assertTrue(Host.log(), Host.log().contains("设备连接成功，固件版本号：" + Host.device.version));
		assertFalse(Host.view("btnConnect").isEnabled());
		assertTrue(Host.view("btnDisConnect").isEnabled());
		Host.step("click:btnDisConnect");
		assertTrue(Host.log().contains("设备断开成功"));
		assertTrue(Host.view("btnConnect").isEnabled());
	}

	@Test
	public void serialConnectsAndDisconnects() {
		connectAndDisconnect(false);
	}

	@Test
	public void usbConnectsAndDisconnects() {
		connectAndDisconnect(true);
		assertTrue(Host.log().contains("你选择的是Usb通讯"));
	}

	@Test
	public void noDeviceAnsweringLeavesConnectEnabled() {
		// With the device moved to address 16, the connect finds nothing. It must log the
		// not-found message and leave Connect usable.
		Host.device.address = 16;
		Host.connect(false);
		assertTrue(Host.log(), Host.log().contains("连接设备失败，未找到设备"));
		assertTrue(Host.view("btnConnect").isEnabled());
	}

	@Test
	public void aPortThatCannotBeOpenedFails() {
		// Calls the reader's open directly, with no UI involved, so only its return code is
		// checked: any value other than Reader.Success passes.
		assertNotEquals(Reader.Success, MainActivity.m_reader.open(Host.activity, 0, "/dev/no-such-port", 9600));
	}

	@Test
	public void bluetoothIsUnsupported() {
		Host.step("select:ConnectType_Spinner=蓝牙");
		Host.step("click:btnConnect");
		assertTrue(Host.log(), Host.log().contains("你选择的是蓝牙通讯"));
		assertTrue(Host.log(), Host.log().contains("通讯端口打开失败，错误信息：不支持的命令接口"));
	}

	@Test
	public void noPairedDeviceListedFailsTheBluetoothOpenAndUsbStillConnects() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		// Selecting USB first and then 蓝牙 changes the spinner's selection, so its listener runs
		// for the Bluetooth choice, here with an empty paired list.
		Host.step("select:ConnectType_Spinner=USB");
		Host.step("select:ConnectType_Spinner=蓝牙");
		Host.step("click:btnConnect");
		assertTrue(Host.log(), Host.log().contains("通讯端口打开失败，错误信息：不支持的命令接口"));
		// A failed Bluetooth open must not block a later USB connect and disconnect in the same
		// activity.
		connectAndDisconnect(true);
	}

	@Test
	public void noBluetoothAdapterFailsTheBluetoothOpen() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Host.step("select:ConnectType_Spinner=USB");
		Host.step("select:ConnectType_Spinner=蓝牙");
		// With no adapter, the empty-pairing message is logged when 蓝牙 is selected, before Connect
		// is clicked.
		assertTrue(Host.log(), Host.log().contains("蓝牙配对列表为空"));
		Host.step("click:btnConnect");
		assertTrue(Host.log(), Host.log().contains("通讯端口打开失败，错误信息：不支持的命令接口"));
	}
}
