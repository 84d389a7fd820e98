/*
 * Exercises the TypeA tab: power-on and ATR, raw APDU exchange, and the bank-card number read,
 * with each test connecting a device that holds a card. apdu types hex into the send field, clicks
 * the button and returns the response field, so responses are compared as spaced hex with a
 * trailing space. The bank-card tests change the card's PAN, discretionary data, PDOL or presence
 * before the click. One test also checks that neither System.out nor the pboc log tag carries the
 * PAN's bytes or the cardholder name.
 */
package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import devicestub.K720Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TypeATest {
	@Before
	public void setUp() throws Exception {
		Host.attach(K720Device.fromArgs("-card"));
		Host.start();
	}

	@After
	public void tearDown() {
		Host.disconnect();
	}

	/** The stand-in card's 8-byte ATS, then the zeros of the 16 bytes that the tab shows. */
	private static final String ATR = "08 78 80 70 02 80 31 80 00 00 00 00 00 00 00 00 ";

	private void open(boolean usb) {
		Host.connect(usb);
		Host.step("tab:iccardnonconact");
		Host.step("tab:typea");
	}


	private static String apdu(String hex) {
		Host.step("type:typeaSApdu_EditText=" + hex);
		Host.step("click:btntypeaApduCommand");
		return Host.text("typeaRApdu_TextView");
	}

	@Test
	public void powerOnShowsTheAtr() {
		open(false);
		Host.step("click:btntypeaRfCardPowerOn");
		assertTrue(Host.log(), Host.log().contains("TypeA卡激活成功，复位应答信息：08 78 80 70 02 80 31 80 "));
		assertEquals(ATR, Host.text("typeaAtr_TextView"));
	}

	@Test
	public void apduGetsTheCardsResponse() {
		open(false);
		Host.step("click:btntypeaRfCardPowerOn");
		String challenge = apdu("0084000008");
		// GET CHALLENGE for 8 bytes must return 8 hex pairs and then status 90 00. The second call
		// must give a different answer, so a fixed reply would fail.
		assertTrue(challenge, challenge.matches("([0-9A-F]{2} ){8}90 00 "));
		assertNotEquals(challenge, apdu("0084000008"));
		// A SELECT by name (A4 04 00 with 14 data bytes) returns the card's FCI followed by 90 00.
		assertEquals("6F 15 84 0E 31 50 41 59 2E 53 59 53 2E 44 44 46 30 31 A5 03 88 01 01 90 00 ",
				apdu("00A404000E315041592E5359532E4444463031"));
		// The unknown instruction FF returns the status 6D 00 alone, and the log still records the
		// exchange as a success.
		assertEquals("6D 00 ", apdu("00FF000000"));
		assertTrue(Host.log(), Host.log().contains("TypeA卡Apdu命令交互成功，返回数据：6D 00"));
	}

	@Test
	public void apduOverUsb() {
		open(true);
		Host.step("click:btntypeaRfCardPowerOn");
		assertEquals(ATR, Host.text("typeaAtr_TextView"));
		assertTrue(apdu("0084000008").matches("([0-9A-F]{2} ){8}90 00 "));
	}

	@Test
	public void getBankCardNumberReadsTheRecord() {
		open(false);
		Host.step("click:btntypeaGetICCardNum");
		assertEquals(Host.device.cpu.pan, Host.text("typeaRApdu_TextView"));
		assertTrue(Host.log(), Host.log().contains("获取银行卡卡号成功，银行卡卡号：6222021234567890123"));
	}

	/** Over USB, whose driver prints no frames: the bank-card reader's log and output keep none of the card's data. */
	@Test
	public void getBankCardNumberKeepsTheCardDataOutOfTheLog() {
		open(true);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out goes to the buffer only during the click; the finally block restores it even
		// if the step throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Host.step("click:btntypeaGetICCardNum");
		} finally {
			System.setOut(out);
		}
		assertEquals(Host.device.cpu.pan, Host.text("typeaRApdu_TextView"));
		StringBuilder logged = new StringBuilder(printed.toString());
		// ShadowLog keeps what was written through android.util.Log. The messages under the pboc
		// tag are appended to the captured output before the search.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pboc"))
			logged.append(item.msg).append('\n');
		// The PAN's digits in spaced pairs, the form a hex dump of the card's bytes would print
		// them in.
		assertFalse(logged.toString(), logged.toString().contains("62 22 02 12 34 56 78 90 12"));
		assertFalse(logged.toString(), logged.toString().contains(Host.device.cpu.name));
	}

	/** Each card shows its own number: none for a track 2 the reader does not take, and a number beginning with 9. */
	@Test
	public void getBankCardNumberOfTheNextCards() {
		open(false);
		Host.step("click:btntypeaGetICCardNum");
		assertEquals(Host.device.cpu.pan, Host.text("typeaRApdu_TextView"));
		// 16 digits and no discretionary data: a 12-byte track 2, under the 14 bytes the reader takes
		Host.device.cpu.pan = "6222020987654321";
		Host.device.cpu.discretionary = "";
		Host.step("click:btntypeaGetICCardNum");
		// Nothing is shown for the short track 2, and the number from the previous card is
		// cleared.
		assertEquals("", Host.text("typeaRApdu_TextView"));
		// A 19-digit PAN starting with 9, plus five discretionary digits, is read in full.
		Host.device.cpu.pan = "9559980212345678901";
		Host.device.cpu.discretionary = "12345";
		Host.step("click:btntypeaGetICCardNum");
		assertEquals(Host.device.cpu.pan, Host.text("typeaRApdu_TextView"));
	}

	/** The card's PDOL asks for the terminal type and the binary amount too, which the reader fills with zeros. */
	@Test
	public void getBankCardNumberWithPdolTagsTheReaderDoesNotKnow() {
		int[] pdol = Host.device.cpu.pdol;
		// Grows the PDOL by two tag-and-length pairs: 0x9F35 with length 1, and 0x81 with length
		// 4.
		pdol = Arrays.copyOf(pdol, pdol.length + 4);
		pdol[pdol.length - 4] = 0x9F35;
		pdol[pdol.length - 3] = 1;
		pdol[pdol.length - 2] = 0x81;
		pdol[pdol.length - 1] = 4;
		Host.device.cpu.pdol = pdol;
		open(false);
		Host.step("click:btntypeaGetICCardNum");
		assertEquals(Host.device.cpu.pan, Host.text("typeaRApdu_TextView"));
	}

	@Test
	public void getBankCardNumberWithNoCardFails() {
		// With NONE placed before the tab opens, no card is at the read position. The dialog's
		// error part is empty, and the advice to check the card follows it.
		Host.device.placeCard(K720Device.NONE);
		open(false);
		Host.step("click:btntypeaGetICCardNum");
		assertEquals("", Host.text("typeaRApdu_TextView"));
		assertEquals("[获取银行卡卡号失败，错误信息：，请确认卡片是否是银行卡或具备闪付功能]", Host.dialogs().toString());
	}
}
