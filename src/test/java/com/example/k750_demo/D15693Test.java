/*
 * Drives the 15693 tab. Each test connects, opens the tab and reads the tag's UID first, then
 * exercises choose-card, system info, block write and read, locking, and AFI and DSFID through
 * Host's steps. It checks the text fields, the log and the dialogs. setUp attaches a device that
 * holds a card, and tests that replace the tag do so while holding the device's monitor.
 * assertFailed needs its message both in the log and among the dialogs.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devicestub.Iso15693Tag;
import devicestub.K720Device;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 15693 tab against the stand-in's tag at the read position (UID 6A 2F 53 1B 50 01 04 E0). */
@RunWith(RobolectricTestRunner.class)
public class D15693Test {
	@Before
	public void setUp() throws Exception {
		Host.attach(K720Device.fromArgs("-card"));
		Host.start();
	}

	@After
	public void tearDown() {
		Host.disconnect();
	}

	/** Connects, opens the 15693 tab and gets the UID, which the other jobs address the tag with. */
	private void openWithUid(boolean usb) {
		Host.connect(usb);
		Host.step("tab:d15693");
		Host.step("click:btn15963GetUid");
	}


	private static void assertFailed(String message) {
		assertTrue(Host.log(), Host.log().contains(message));
		assertTrue(Host.dialogs().toString(), Host.dialogs().contains(message));
	}

	@Test
	public void uidIsShownAndChooseCardNeedsIt() {
		openWithUid(false);
		// The text field shows the UID as hex without spaces, while the log line has spaced pairs
		// with a trailing space.
		assertEquals("6A2F531B500104E0", Host.text("d15693Uid_TextView"));
		assertTrue(Host.log(), Host.log().contains("获取Uid成功，Uid：6A 2F 53 1B 50 01 04 E0 "));
		Host.step("click:btn15963ChooseCard");
		assertTrue(Host.log(), Host.log().contains("选择卡片成功"));

		// Another tag now lies at the read position: the stored UID is wrong for it.
		synchronized (Host.device) {
			// Replacing the tag while holding Host.device's monitor means any code that
			// synchronizes on the device sees either the old tag or the new one, never a mix. The
			// new UID differs from the stored one in its first five bytes.
			Host.device.iso15693 = new Iso15693Tag(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x01, 0x04, (byte) 0xE0 }, 28);
		}
		Host.step("click:btn15963ChooseCard");
		assertFailed("选择卡片失败，错误信息：");

		// Without the UID (unaddressed) the system info comes from whatever tag is there.
		Host.step("click:d15693IsTakeUid_CheckBox");
		Host.step("click:btn15963SystemInfo");
		Host.step("click:d15693IsTakeUid_CheckBox");
		// The info carries the new tag's UID 11223344550104E0 right after the leading 000F, which
		// shows the unaddressed request reached the replaced tag.
		assertEquals("000F11223344550104E000001B0301", Host.text("d15693SafeBitData_TextView"));
	}

	@Test
	public void blocksAreWrittenReadLockedAndShownLocked() {
		openWithUid(false);
		writeTwoBlocksAndReadBack(2);
		assertTrue(Host.log(), Host.log().contains("获取块数据成功，数据：00 11 22 33 44 55 66 77 "));
		writingMoreBlocksThanTheDataFillsChangesNothing();

		Host.step("click:btn15963LockData");
		assertTrue(Host.log(), Host.log().contains("锁定块数据成功"));
		Host.step("type:d15693Data_EditText=8899AABBCCDDEEFF");
		Host.step("click:btn15963WriteBlockData");
		// Block 2 was locked just above, so writing new data to it fails, and the read below still
		// returns the old bytes.
		assertFailed("写入块数据失败，错误信息：");
		Host.step("click:btn15963ReadBlockData");
		assertEquals("0011223344556677", Host.text("d15693Data_EditText"));

		Host.step("type:d15693SafeBitStartAddress_EditText=0");
		Host.step("type:d15693SafeBitLength_EditText=5");
		Host.step("click:btn15963ReadSafeBitData");
		// Of the five security bytes read from block 0, only the third, which is block 2, is 01:
		// that is the block locked above.
		assertEquals("0000010000", Host.text("d15693SafeBitData_TextView"));
		assertTrue(Host.log(), Host.log().contains("获取安全数据成功，数据：00 00 01 00 00 "));
	}

	@Test
	public void blocksAbove127AreReachedAndAnEmptyAddressFails() {
		synchronized (Host.device) {
			// Keeps the same UID but gives the tag 256 blocks, so start address 200 exists.
			Host.device.iso15693 = new Iso15693Tag(Host.device.iso15693.uid, 256);
		}
		openWithUid(false);
		writeTwoBlocksAndReadBack(200);

		// Counting commands with the bytes 0x48,'1' before and after the click shows the empty
		// address is rejected before any read is sent.
		int reads = Host.device.count(0x48, '1');
		Host.step("type:d15693BlockStartAddress_EditText=");
		Host.step("click:btn15963ReadBlockData");
		assertFailed("获取块数据失败，错误信息：");
		assertEquals(reads, Host.device.count(0x48, '1'));
	}

	@Test
	public void afiAndDsfidAreWrittenShownInSystemInfoAndLocked() {
		openWithUid(false);
		Host.step("click:btn15963SystemInfo");
		// The text reads as 000F, then the eight UID bytes, then 00 00. Those last two become 09
		// 07 once DSFID 9 and AFI 7 are written, so the first of the pair is DSFID and the second
		// is AFI.
		assertEquals("000F6A2F531B500104E000001B0301", Host.text("d15693SafeBitData_TextView"));

		Host.step("type:d15693AFI_EditText=7");
		Host.step("click:btn15963WriteAFIData");
		assertTrue(Host.log(), Host.log().contains("写入AFI数据成功"));
		Host.step("type:d15693DSFID_EditText=9");
		Host.step("click:btn15963WriteDSFIDData");
		assertTrue(Host.log(), Host.log().contains("写入DSFID数据成功"));
		Host.step("click:btn15963SystemInfo");
		assertEquals("000F6A2F531B500104E009071B0301", Host.text("d15693SafeBitData_TextView"));
		assertTrue(Host.log(), Host.log().contains("获取卡片信息成功，数据：00 0F 6A 2F 53 1B 50 01 04 E0 09 07 1B 03 01 "));

		Host.step("click:btn15963LockAFIData");
		assertTrue(Host.log(), Host.log().contains("锁定AFI数据成功"));
		Host.step("click:btn15963LockDSFIDData");
		assertTrue(Host.log(), Host.log().contains("锁定DSFID数据成功"));
		Host.step("type:d15693AFI_EditText=8");
		Host.step("click:btn15963WriteAFIData");
		assertFailed("写入AFI数据失败，错误信息：");
		Host.step("type:d15693DSFID_EditText=10");
		Host.step("click:btn15963WriteDSFIDData");
		assertFailed("写入DSFID数据失败，错误信息：");
		Host.step("click:btn15963SystemInfo");
		// After both locks, the refused writes of 8 and 10 leave 09 07 in place.
		assertEquals("000F6A2F531B500104E009071B0301", Host.text("d15693SafeBitData_TextView"));
	}

	@Test
	public void usbWritesAndReadsBlocks() {
		openWithUid(true);
		assertEquals("6A2F531B500104E0", Host.text("d15693Uid_TextView"));
		writeTwoBlocksAndReadBack(2);
		writingMoreBlocksThanTheDataFillsChangesNothing();
	}

	/** Writes 8 bytes to the two blocks from start and reads them back into the data field. */
	private static void writeTwoBlocksAndReadBack(int start) {
		Host.step("type:d15693BlockStartAddress_EditText=" + start);
		Host.step("type:d15693BlockAddress_EditText=2");
		Host.step("type:d15693Data_EditText=0011223344556677");
		Host.step("click:btn15963WriteBlockData");
		// endsWith rather than contains: the success line must be the newest text in the log, not
		// one left over from an earlier write.
		assertTrue(Host.log(), Host.log().endsWith("写入块数据成功，数据：00 11 22 33 44 55 66 77 "));
		Host.step("type:d15693Data_EditText=");
		Host.step("click:btn15963ReadBlockData");
		assertEquals("0011223344556677", Host.text("d15693Data_EditText"));
	}

	/** Blocks 2 and 3 hold the field's 8 bytes: a write of 3 blocks with them fails, and sends nothing. */
	private static void writingMoreBlocksThanTheDataFillsChangesNothing() {
		// Three blocks of 4 bytes need 12 bytes, but the field holds 8.
		Host.step("type:d15693BlockAddress_EditText=3");
		Host.step("click:btn15963WriteBlockData");
		assertFailed("写入块数据失败，错误信息：");
		Host.step("type:d15693BlockAddress_EditText=2");
		Host.step("click:btn15963ReadBlockData");
		assertEquals("0011223344556677", Host.text("d15693Data_EditText"));
	}
}
