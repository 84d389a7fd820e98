/*
 * Drives the S50, S70 and UL tabs through helpers that each test combines. open attaches a device
 * with a card, connects and switches to the tab, and verify loads a key. writeAndRead, value and
 * halt then work the tab's buttons. The tab name serves as the prefix of view ids (s50 gives
 * btns50ReadData), and in upper case as the start of each log message. Most tests go over serial;
 * three repeat the write-and-read path over USB.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import devicestub.K720Device;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The S50, S70 and UL tabs against a card at the stand-in's read position. */
@RunWith(RobolectricTestRunner.class)
public class MifareCardTest {
	private static final String DATA = "00112233445566778899AABBCCDDEEFF";

	@After
	public void tearDown() {
		Host.disconnect();
	}

	/** A card at the read position (S50 and UL, or S70 and UL), connected, on the tab t. */
	private static void open(String t, boolean usb) throws Exception {
		Host.attach(K720Device.fromArgs("-card", t.equals("s70") ? "-s70" : ""));
		Host.start();
		Host.connect(usb);
		// Connect being disabled shows the connection succeeded before the tabs are opened.
		assertFalse(Host.log(), Host.view("btnConnect").isEnabled());
		Host.step("tab:iccardnonconact");
		Host.step("tab:" + t);
	}


	private static void assertLogged(String message) {
		assertTrue(Host.log(), Host.log().contains(message));
	}

	/** Chooses sector and block and verifies the key typed (key type: position 0 = A, 1 = B). */
	private static void verify(String t, int sector, int keyType, String key) {
		Host.step("select:" + t + "SectorAddr_Spinner=" + sector);
		// Block 1 of the chosen sector is the block the later write, read and value jobs use.
		Host.step("select:" + t + "BlockAddr_Spinner=1");
		Host.step("select:" + t + "KeyType_Spinner=" + keyType);
		Host.step("type:" + t + "Password_EditText=" + key);
		Host.step("click:btn" + t + "VerifyPassword");
	}

	private static void detectAndId(String t, String uid) throws Exception {
		open(t, false);
		Host.step("click:btn" + t + "DetectCard");
		Host.step("click:btn" + t + "GetCardID");
		String name = t.toUpperCase();
		assertLogged(name + "寻卡成功");
		assertLogged(name + "卡获取序列号成功");
		// Compared after trim, so spaces at either end of the view's text do not matter.
		assertEquals(uid, Host.text(t + "CardID_TextView").trim());
	}

	private static void key(String t, int sector, int keyType) throws Exception {
		open(t, false);
		verify(t, sector, keyType, "FFFFFFFFFFFF");
		String name = t.toUpperCase();
		assertLogged(name + "验证秘钥成功");
		Host.step("click:btn" + t + "ModifyPassword");
		// The key change must fail with the unsupported-interface message even though the verify
		// just before it succeeded.
		assertLogged(name + "修改秘钥失败，错误信息：不支持的命令接口");
	}

	/** Writes DATA to the chosen block or page, clears the field, reads it back. */
	private static void writeAndRead(String t) {
		Host.step("type:" + t + "ReadAndWriteData_EditText=" + DATA);
		Host.step("click:btn" + t + "WriteData");
		Host.step("type:" + t + "ReadAndWriteData_EditText=");
		Host.step("click:btn" + t + "ReadData");
		String name = t.toUpperCase();
		assertLogged(name + "写入块数据成功");
		assertLogged(name + "卡读取块数据成功，块数据为：" + DATA);
		assertEquals(DATA, Host.text(t + "ReadAndWriteData_EditText"));
	}

	private static void mifareWriteAndRead(String t, int sector, boolean usb) throws Exception {
		open(t, usb);
		verify(t, sector, 0, "FFFFFFFFFFFF");
		writeAndRead(t);
	}

	private static void ulWriteAndRead(boolean usb) throws Exception {
		open("ul", usb);
		// UL takes no key: page 5 is chosen through the sector spinner and written without a
		// verify.
		Host.step("select:ulSectorAddr_Spinner=5");
		writeAndRead("ul");
	}

	/** Value 100, +5, -3, read: 102 as v ~v v a ~a a ~a (little-endian), a = the block address. */
	private static void value(String t, int sector, String address) throws Exception {
		open(t, false);
		verify(t, sector, 0, "FFFFFFFFFFFF");
		// Each job is a button name and its data. The data is typed into the shared field, then
		// btn plus the tab plus the button name is clicked. Values are little-endian: 64000000 is
		// 100, 05000000 is 5 and 03000000 is 3.
		for (String job : new String[] { "InitData=64000000", "Increase=05000000", "Decrease=03000000" }) {
			String[] op = job.split("=");
			Host.step("type:" + t + "ReadAndWriteData_EditText=" + op[1]);
			Host.step("click:btn" + t + op[0]);
		}
		Host.step("click:btn" + t + "ReadData");
		// 100 + 5 - 3 = 102 = 0x66, so v is 66000000 and ~v is 99FFFFFF. The caller's address
		// supplies a ~a a ~a; for sector 2, block 1 is block 9, which gives 09 F6.
		assertEquals("6600000099FFFFFF66000000" + address + address, Host.text(t + "ReadAndWriteData_EditText"));
	}

	/** Halt reaches the card, which then answers nothing but detect: the ID read fails. */
	private static void halt(String t, int cm, int pm) throws Exception {
		open(t, false);
		Host.step("click:btn" + t + "Halt");
		assertLogged(t.toUpperCase() + "停止激活成功");
		// Exactly one command with the tab's bytes cm and pm reached the device.
		assertEquals(1, Host.device.count(cm, pm));
		Host.step("click:btn" + t + "GetCardID");
		assertLogged(t.toUpperCase() + "卡获取序列号失败");
	}

	@Test
	public void s50DetectAndIdShowTheUid() throws Exception {
		detectAndId("s50", "A1 2C 3E 47");
	}

	@Test
	public void s50RightKeyVerifiesAndKeyChangeIsUnsupported() throws Exception {
		key("s50", 2, 0);
	}

	@Test
	public void s50WrongKeyFailsAndTheSectorStaysLocked() throws Exception {
		open("s50", false);
		verify("s50", 2, 0, "A0A1A2A3A4A5");
		Host.step("click:btns50ReadData");
		assertLogged("S50验证秘钥失败");
		assertLogged("S50卡读取块数据失败");
		// The verify failure is the first dialog shown, ahead of anything from the read.
		assertTrue(Host.dialogs().toString(), Host.dialogs().get(0).startsWith("S50验证秘钥失败"));
	}

	@Test
	public void s50WrittenBlockReadsBack() throws Exception {
		mifareWriteAndRead("s50", 2, false);
	}

	@Test
	public void s50ValueCountsUpAndDown() throws Exception {
		value("s50", 2, "09F6");
	}

	@Test
	public void s50HaltReachesTheCard() throws Exception {
		halt("s50", 0x3B, '8');
	}

	@Test
	public void s70DetectAndIdShowTheUid() throws Exception {
		detectAndId("s70", "C4 5E 19 73");
	}

	@Test
	public void s70KeyBVerifiesInSector20AndKeyChangeIsUnsupported() throws Exception {
		key("s70", 20, 1);
	}

	@Test
	public void s70WrittenBlockInSector20ReadsBack() throws Exception {
		mifareWriteAndRead("s70", 20, false);
	}

	@Test
	public void s70ValueCountsUpAndDownInSector20() throws Exception {
		// In sector 20, block 1 is block 81 = 0x51, and its complement is 0xAE.
		value("s70", 20, "51AE");
	}

	@Test
	public void s70HaltReachesTheCard() throws Exception {
		halt("s70", 0x3C, '8');
	}

	@Test
	public void ulDetectAndIdShowTheUid() throws Exception {
		// The UL's UID has seven bytes, against four for S50 and S70.
		detectAndId("ul", "04 5A 3B 12 6C 80 21");
	}

	@Test
	public void ulWrittenPagesReadBack() throws Exception {
		ulWriteAndRead(false);
	}

	@Test
	public void ulHaltReachesTheCard() throws Exception {
		halt("ul", 0x3D, '4');
	}

	@Test
	public void usbS50WrittenBlockReadsBack() throws Exception {
		mifareWriteAndRead("s50", 2, true);
	}

	@Test
	public void usbS70WrittenBlockInSector20ReadsBack() throws Exception {
		mifareWriteAndRead("s70", 20, true);
	}

	@Test
	public void usbUlWrittenPagesReadBack() throws Exception {
		ulWriteAndRead(true);
	}
}
