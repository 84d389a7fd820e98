/*
 * Stand-in for a contactless CPU card (a PBOC/EMV bank card, ISO 14443-4 type A) lying at the
 * read position, used by the device stand-in K720Device; it is NOT a real card. It answers the
 * request bodies of k720-protocol.md 3.6 (CM 0x47): '0' power on -> `P 47 30 ATS`, '3'
 * `SCH lenH lenL apdu[len]` -> `P 47 33 RCH response SW1 SW2` with RCH = SCH. Every APDU answer
 * is built from the card's state and the one bank-card record below (simple TLV, short lengths).
 *
 * Files: the payment system environment 1PAY.SYS.DDF01 (FCI with its directory SFI 1 in tag 88;
 * SFI 1 record 1 = directory entry 70{61{4F AID, 50 label}}) and the application A000000333010101
 * (FCI 6F{84 AID, A5{50 label, 9F38 PDOL}}; SFI 1 record 1 = 70{57 track 2, 5F20 name}, record 2 =
 * 70{5A PAN, 5F24 expiry YYMMDD}). Instructions: 00 A4 04 00 (select by name; else 6A82),
 * 00 B2 (read record of the selected DF; no such file 6A82, no such record 6A83), 80 A8 (GET
 * PROCESSING OPTIONS with 83 + the PDOL values: 80{AIP, AFL} and the transaction counter + 1;
 * application not selected 6985, wrong length 6700), 80 CA 9F36 (GET DATA of the transaction
 * counter; other tags 6A88), 00 84 00 00 04|08 (GET CHALLENGE: fresh random bytes), anything else
 * 6D00; a known instruction with the wrong class 6E00.
 * Failure replies (`N 47 PM code`): an APDU before power on 65; any CM but 0x47 65; an unknown PM
 * or a body whose length does not match 1.
 */
package devicestub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Arrays;

public class CpuCard {
	/** The bank-card record: PAN digits, expiry YYMM, name (2..26 characters), track 2 rest. */
	public String pan = "6222021234567890123", expiry = "3012", name = "ZHANG/SAN";
	public String serviceCode = "220", discretionary = "12345";
	/** PDOL: tag, length pairs (qPBOC options, amounts, country, TVR, currency, date, type, UN). */
	public int[] pdol = { 0x9F66, 4, 0x9F02, 6, 0x9F03, 6, 0x9F1A, 2, 0x95, 5, 0x5F2A, 2, 0x9A, 3, 0x9C, 1, 0x9F37, 4 };

	private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] AID = { (byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1 };
	private static final String LABEL = "PBOC DEBIT";
	private static final int SFI = 1, AIP = 0x7C00;
	private static final int NONE = 0, PSE_DF = 1, APP_DF = 2;

	private final SecureRandom random = new SecureRandom();
	private boolean powered;
	private int df = NONE, atc;

	public byte[] command(byte[] body) {
		int cm = body.length > 0 ? body[0] & 0xFF : 0, pm = body.length > 1 ? body[1] & 0xFF : 0;
		if (cm != 0x47)
			return MifareCard.fail(body, 65);
		if (pm == '0') {
			powered = true;
			df = NONE;
			// ATS: TL, T0 (TA TB TC follow, FSCI 8), TA (106 kbit/s only), TB (FWI 7, SFGI 0),
			// TC (CID supported), historical bytes: category 80, card service data (select by full DF name)
			byte[] hist = { (byte) 0x80, 0x31, (byte) 0x80 };
			return MifareCard.ok(body, cat(new byte[] { (byte) (5 + hist.length), 0x78, (byte) 0x80, 0x70, 0x02 }, hist));
		}
		if (pm != '3' || body.length < 5 || body.length != 5 + ((body[3] & 0xFF) << 8 | body[4] & 0xFF))
			return MifareCard.fail(body, 1);
		if (!powered)
			return MifareCard.fail(body, 65);
		return MifareCard.ok(body, cat(new byte[] { body[2] }, apdu(Arrays.copyOfRange(body, 5, body.length))));
	}

	/** One short APDU (cases 1-4) -> response data + SW1 SW2. */
	private byte[] apdu(byte[] c) {
		if (c.length < 4)
			return sw(0x6700);
		int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF, le = -1;
		byte[] data = {};
		if (c.length == 5)
			le = c[4] & 0xFF;
		else if (c.length > 5) {
			int lc = c[4] & 0xFF;
			if (lc == 0 || c.length < 5 + lc || c.length > 6 + lc)
				return sw(0x6700);
			data = Arrays.copyOfRange(c, 5, 5 + lc);
			if (c.length == 6 + lc)
				le = c[5 + lc] & 0xFF;
		}
		if (ins != 0x84 && ins != 0xA4 && ins != 0xB2 && ins != 0xA8 && ins != 0xCA)
			return sw(0x6D00);
		if (cla != (ins == 0xA8 || ins == 0xCA ? 0x80 : 0x00))
			return sw(0x6E00);
		switch (ins) {
		case 0x84: // GET CHALLENGE
			if (le != 4 && le != 8)
				return sw(0x6700);
			byte[] r = new byte[le];
			random.nextBytes(r);
			return cat(r, sw(0x9000));
		case 0xA4: // SELECT by DF name
			if (p1 == 4 && Arrays.equals(data, PSE)) {
				df = PSE_DF;
				return cat(tlv(0x6F, tlv(0x84, PSE), tlv(0xA5, tlv(0x88, new byte[] { SFI }))), sw(0x9000));
			}
			if (p1 == 4 && Arrays.equals(data, AID)) {
				df = APP_DF;
				return cat(tlv(0x6F, tlv(0x84, AID), tlv(0xA5, tlv(0x50, ascii(LABEL)), tlv(0x9F38, pdol()))), sw(0x9000));
			}
			return sw(0x6A82);
		case 0xB2: // READ RECORD p1 of SFI p2 >> 3
			if ((p2 & 7) != 4)
				return sw(0x6A86);
			byte[][] file = file(p2 >> 3);
			if (file == null)
				return sw(0x6A82);
			if (p1 < 1 || p1 > file.length)
				return sw(0x6A83);
			return cat(file[p1 - 1], sw(0x9000));
		case 0xA8: // GET PROCESSING OPTIONS
			if (df != APP_DF)
				return sw(0x6985);
			int need = 0;
			for (int i = 1; i < pdol.length; i += 2)
				need += pdol[i];
			if (data.length != need + 2 || (data[0] & 0xFF) != 0x83 || (data[1] & 0xFF) != need)
				return sw(0x6700);
			atc++;
			byte[] afl = { SFI << 3, 1, (byte) file(SFI).length, 0 };
			return cat(tlv(0x80, new byte[] { (byte) (AIP >> 8), (byte) AIP }, afl), sw(0x9000));
		default: // 0xCA GET DATA
			if ((p1 << 8 | p2) != 0x9F36)
				return sw(0x6A88);
			return cat(tlv(0x9F36, new byte[] { (byte) (atc >> 8), (byte) atc }), sw(0x9000));
		}
	}

	/** The records of a short file of the selected DF, or null. */
	private byte[][] file(int sfi) {
		if (sfi != SFI || df == NONE)
			return null;
		if (df == PSE_DF)
			return new byte[][] { tlv(0x70, tlv(0x61, tlv(0x4F, AID), tlv(0x50, ascii(LABEL)))) };
		int yy = Integer.parseInt(expiry.substring(0, 2)), mm = Integer.parseInt(expiry.substring(2, 4));
		String track2 = pan + "D" + expiry + serviceCode + discretionary;
		return new byte[][] {
			tlv(0x70, tlv(0x57, bcd(track2)), tlv(0x5F20, ascii(name))),
			tlv(0x70, tlv(0x5A, bcd(pan)), tlv(0x5F24, bcd(expiry + YearMonth.of(2000 + yy, mm).lengthOfMonth())))
		};
	}

	private byte[] pdol() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < pdol.length; i += 2) {
			if (pdol[i] > 0xFF)
				o.write(pdol[i] >> 8);
			o.write(pdol[i]);
			o.write(pdol[i + 1]);
		}
		return o.toByteArray();
	}

	/** Tag (1 or 2 bytes), one length byte, the value. */
	private static byte[] tlv(int tag, byte[]... value) {
		byte[] v = cat(value);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (tag > 0xFF)
			o.write(tag >> 8);
		o.write(tag);
		o.write(v.length);
		o.writeBytes(v);
		return o.toByteArray();
	}

	/** Digits (and D) packed two to a byte, padded with F. */
	private static byte[] bcd(String digits) {
		String s = digits.length() % 2 == 0 ? digits : digits + "F";
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.writeBytes(p);
		return o.toByteArray();
	}
}
