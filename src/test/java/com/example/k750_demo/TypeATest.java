package com.example.k750_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import devicestub.K720Device;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(challenge, challenge.matches("([0-9A-F]{2} ){8}90 00 "));
		assertNotEquals(challenge, apdu("0084000008"));
		assertEquals("6F 15 84 0E 31 50 41 59 2E 53 59 53 2E 44 44 46 30 31 A5 03 88 01 01 90 00 ",
				apdu("00A404000E315041592E5359532E4444463031"));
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

	@Test
	public void getBankCardNumberWithNoCardFails() {
		Host.device.placeCard(K720Device.NONE);
		open(false);
		Host.step("click:btntypeaGetICCardNum");
		assertEquals("", Host.text("typeaRApdu_TextView"));
		assertEquals("[获取银行卡卡号失败，错误信息：，请确认卡片是否是银行卡或具备闪付功能]", Host.dialogs().toString());
	}
}
