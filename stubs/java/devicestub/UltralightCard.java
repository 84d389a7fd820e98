/*
 * Stand-in for a Mifare Ultralight card (16 pages of 4 bytes) lying at the read position, used by
 * the device stand-in K720Device; it is NOT a real card. It answers the request bodies of
 * k720-protocol.md 3.4 (CM 0x3D) from its own memory.
 *
 * Pages 0..2 hold the 7-byte UID as an Ultralight does (UID0 UID1 UID2 BCC0 / UID3..UID6 /
 * BCC1 internal lock0 lock1) and are read-only; page 3 (OTP) and 4..15 are plain memory.
 * Jobs (PM): '0' detect (wakes a halted card), '1' UID (7 bytes), '2' page: 16 bytes, the 4 pages
 * from that page on (wrapping after page 15, as an Ultralight reads), '3' page data[16]: the 16
 * bytes go to the same 4 pages a read of that page returns, so reading the page back shows
 * exactly what was written; a write that would touch pages 0..2 fails whole. '4' halt: until the
 * next detect only detect and halt are answered.
 * Failure codes: detect 65, UID 66, read 69, write 70; a page above 15 fails the same way; any
 * CM but 0x3D: 65 (no such card); an unknown PM or a too short body: 1 (parameter).
 */
package devicestub;

public class UltralightCard {
	public final byte[] uid;
	private final byte[][] page = new byte[16][4];
	private boolean halted;

	/** The UID: 7 bytes, UID0 first. */
	public UltralightCard() {
		uid = new byte[] { 0x04, 0x5A, 0x3B, 0x12, 0x6C, (byte) 0x80, 0x21 };
		page[0] = new byte[] { uid[0], uid[1], uid[2], (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]) };
		page[1] = new byte[] { uid[3], uid[4], uid[5], uid[6] };
		page[2] = new byte[] { (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]), 0x48, 0, 0 };
	}

	public byte[] command(byte[] body) {
		int cm = body.length > 0 ? body[0] & 0xFF : 0, pm = body.length > 1 ? body[1] & 0xFF : 0;
		if (cm != 0x3D)
			return MifareCard.fail(body, 65);
		if (pm < '0' || pm > '4')
			return MifareCard.fail(body, 1);
		int code = new int[] { 65, 66, 69, 70, 65 }[pm - '0'];
		if (body.length < new int[] { 2, 2, 3, 19, 2 }[pm - '0'])
			return MifareCard.fail(body, 1);
		if (pm == '0' || pm == '4') {
			halted = pm == '4';
			return MifareCard.ok(body);
		}
		if (halted)
			return MifareCard.fail(body, code);
		if (pm == '1')
			return MifareCard.ok(body, uid);
		int p = body[2] & 0xFF;
		if (p > 15)
			return MifareCard.fail(body, code);
		if (pm == '2') {
			byte[] out = new byte[16];
			for (int i = 0; i < 4; i++)
				System.arraycopy(page[(p + i) % 16], 0, out, 4 * i, 4);
			return MifareCard.ok(body, out);
		}
		for (int i = 0; i < 4; i++)
			if ((p + i) % 16 < 3)
				return MifareCard.fail(body, code);
		for (int i = 0; i < 4; i++)
			System.arraycopy(body, 3 + 4 * i, page[(p + i) % 16], 0, 4);
		return MifareCard.ok(body);
	}
}
