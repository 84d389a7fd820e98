/*
 * Stand-in for a Mifare Classic card (S50 = 1K, 16 sectors; S70 = 4K, 40 sectors) lying at the
 * read position, used by the device stand-in K720Device; it is NOT a real card. It answers the
 * request bodies of k720-protocol.md 3.2 (CM 0x3B) and 3.3 (CM 0x3C) from its own memory.
 *
 * Memory: one 16-byte block per address byte as the drivers send it. Sectors 0..31 have 4 blocks
 * (address sector*4+block), sectors 32..39 (S70) 16 blocks (address 0x80+(sector-32)*16+block),
 * so an S50 has addresses 0..63 and an S70 0..255. Block 0 holds UID, BCC, SAK, ATQA and maker
 * bytes and is read-only. Each sector's last block is its trailer: key A (0..5), access bits
 * (6..9, FF 07 80 69), key B (10..15); keys start as FFFFFFFFFFFF. Key A reads back as zeros, as
 * on a real card; writing a trailer changes the keys; access bits are kept but not enforced (key A
 * and key B may do everything).
 *
 * Jobs (PM): '0' detect (wakes a halted card, re-selects it, drops the authentication), '1' UID,
 * '2' sector keytype key[6] (keytype 0 or '0' = key A, 1 or '1' = key B, as the app sends it):
 * the right key authenticates that sector, a wrong one fails and drops the authentication;
 * '3' read, '4' write, '5' value init (v ~v v a ~a a ~a), '6' increment, '7' decrement (value:
 * signed 32 bits, little-endian, as Mifare stores it: the app's typed "64000000" is 100), '8'
 * halt. Reads, writes and value jobs work only on blocks of the sector authenticated last.
 * A halted card answers nothing but detect (and halt).
 *
 * Failure codes (each job has one): detect 65, UID 66, key 67, read 69, write and value init 70,
 * increment 73, decrement 74; a command for the other Mifare type (0x3C to an S50, 0x3B to an
 * S70) or any other CM: 65 (no such card); an unknown PM or a too short body: 1 (parameter).
 */
package devicestub;

import java.util.Arrays;

public class MifareCard {
	public final int sectors;
	public final byte[] uid;
	private final byte[][] mem;
	private int authSector = -1;
	private boolean halted;

	/** sectors: 16 (S50) or 40 (S70); a fixed UID. */
	public MifareCard(int sectors) {
		if (sectors != 16 && sectors != 40)
			throw new IllegalArgumentException("16 (S50) or 40 (S70) sectors");
		this.sectors = sectors;
		uid = sectors == 40 ? new byte[] { (byte) 0xC4, 0x5E, 0x19, 0x73 } : new byte[] { (byte) 0xA1, 0x2C, 0x3E, 0x47 };
		mem = new byte[sectors == 16 ? 64 : 256][16];
		byte[] b0 = mem[0];
		System.arraycopy(uid, 0, b0, 0, 4);
		b0[4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
		b0[5] = (byte) (sectors == 16 ? 0x08 : 0x18); // SAK
		b0[6] = (byte) (sectors == 16 ? 0x04 : 0x02); // ATQA
		for (int i = 8; i < 16; i++)
			b0[i] = (byte) (0x60 + i); // maker data
		byte[] ff = new byte[6];
		Arrays.fill(ff, (byte) 0xFF);
		for (int s = 0; s < sectors; s++) {
			byte[] t = mem[trailer(s)];
			t[6] = (byte) 0xFF;
			t[7] = 0x07;
			t[8] = (byte) 0x80;
			t[9] = 0x69;
			setKeys(s, ff, ff);
		}
	}

	/** Sets both keys of a sector (6 bytes each). */
	public void setKeys(int sector, byte[] keyA, byte[] keyB) {
		byte[] t = mem[trailer(sector)];
		System.arraycopy(keyA, 0, t, 0, 6);
		System.arraycopy(keyB, 0, t, 10, 6);
	}

	public byte[] command(byte[] body) {
		int cm = body.length > 0 ? body[0] & 0xFF : 0, pm = body.length > 1 ? body[1] & 0xFF : 0;
		if (cm != (sectors == 16 ? 0x3B : 0x3C))
			return fail(body, 65);
		if (pm < '0' || pm > '8')
			return fail(body, 1);
		int code = new int[] { 65, 66, 67, 69, 70, 70, 73, 74, 65 }[pm - '0'];
		int need = new int[] { 2, 2, 10, 3, 19, 19, 7, 7, 2 }[pm - '0'];
		if (body.length < need)
			return fail(body, 1);
		if (pm == '0') {
			halted = false;
			authSector = -1;
			return ok(body);
		}
		if (pm == '8') {
			halted = true;
			authSector = -1;
			return ok(body);
		}
		if (halted)
			return fail(body, code);
		if (pm == '1')
			return ok(body, uid);
		if (pm == '2') {
			int s = body[2] & 0xFF, type = body[3] & 0xFF;
			authSector = -1;
			if (s >= sectors || (type != 0 && type != 1 && type != '0' && type != '1'))
				return fail(body, code);
			int at = (type & 1) == 0 ? 0 : 10;
			if (!Arrays.equals(Arrays.copyOfRange(body, 4, 10), Arrays.copyOfRange(mem[trailer(s)], at, at + 6)))
				return fail(body, code);
			authSector = s;
			return ok(body);
		}
		int a = body[2] & 0xFF;
		if (a >= mem.length || sectorOf(a) != authSector)
			return fail(body, code);
		byte[] blk = mem[a];
		boolean isTrailer = a == trailer(authSector);
		switch (pm) {
		case '3':
			byte[] out = blk.clone();
			if (isTrailer)
				Arrays.fill(out, 0, 6, (byte) 0);
			return ok(body, out);
		case '4':
		case '5':
			byte[] data = Arrays.copyOfRange(body, 3, 19);
			if (a == 0 || (pm == '5' && (isTrailer || !isValue(data))))
				return fail(body, code);
			System.arraycopy(data, 0, blk, 0, 16);
			return ok(body);
		default: // '6', '7'
			if (isTrailer || !isValue(blk))
				return fail(body, code);
			long v = le(blk, 0), op = le(body, 3), r = pm == '6' ? v + op : v - op;
			if (r != (int) r)
				return fail(body, code);
			for (int i = 0; i < 4; i++) {
				byte x = (byte) (r >> (8 * i));
				blk[i] = x;
				blk[4 + i] = (byte) ~x;
				blk[8 + i] = x;
			}
			return ok(body);
		}
	}

	private int trailer(int s) {
		return s < 32 ? s * 4 + 3 : 0x80 + (s - 32) * 16 + 15;
	}

	private static int sectorOf(int a) {
		return a < 0x80 ? a / 4 : 32 + (a - 0x80) / 16;
	}

	/** Value block format: v[4] ~v[4] v[4] a ~a a ~a. */
	private static boolean isValue(byte[] b) {
		for (int i = 0; i < 4; i++)
			if (b[i] != b[8 + i] || b[i] != (byte) ~b[4 + i])
				return false;
		return b[12] == b[14] && b[13] == b[15] && b[12] == (byte) ~b[13];
	}

	private static long le(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24;
	}

	static byte[] ok(byte[] req, byte... data) {
		byte[] r = new byte[3 + data.length];
		r[0] = 'P';
		r[1] = req[0];
		r[2] = req[1];
		System.arraycopy(data, 0, r, 3, data.length);
		return r;
	}

	static byte[] fail(byte[] req, int code) {
		return new byte[] { 'N', req.length > 0 ? req[0] : 0, req.length > 1 ? req[1] : 0, (byte) code };
	}
}
