/*
 * Stand-in for an ISO 15693 vicinity tag (28 blocks of 4 bytes by default, like an ICODE SLIX)
 * lying at the read position, used by the device stand-in K720Device; it is NOT a real tag. It
 * answers the request bodies of k720-protocol.md 3.5 (CM 0x48) from its own memory.
 *
 * The UID is kept in the order the tag sends it (least significant byte first, so the last byte
 * is E0); GetUid returns it so, and the app sends it back so. Every request after `48 PM` but
 * GetUid starts with a flag byte: bit 0x20 set (the drivers send 0x22) means the 8-byte UID
 * follows and must be this tag's; clear (0x02) means unaddressed.
 * Jobs (PM): '0' UID; '1' addr count: data[4*count] then the byte count (4*count); '2' addr count
 * data[4*count]: reply data byte = bytes written (4*count, what the app prints); '3' choose
 * (select); '4' system information, the 15 bytes of an ISO 15693 Get System Info answer: flags 00,
 * info flags 0F, UID, DSFID, AFI, blocks-1, block size-1, IC reference; '5' addr count: one
 * security status byte per block (1 = locked) then the count; '6' DSFID value, '7' AFI value;
 * ':' lock block addr, ';' lock AFI, '<' lock DSFID (all permanent).
 * count is the number of blocks (1..63 so the trailing count byte holds 4*count); blocks outside
 * the tag, writing a locked block/AFI/DSFID and locking what is locked already fail.
 * Failure codes (each job has one, also for a wrong UID): reads ('1' '4' '5') 69, writes and locks
 * 70, choose 68; any CM but 0x48: 65 (no such card); unknown PM or a malformed body: 1.
 */
package devicestub;

import java.util.Arrays;

public class Iso15693Tag {
	public final byte[] uid;
	private static final int IC_REFERENCE = 0x01;
	private final byte[][] block;
	private final boolean[] locked;
	private int afi, dsfid;
	private boolean afiLocked, dsfidLocked;

	public Iso15693Tag() {
		this(new byte[] { 0x6A, 0x2F, 0x53, 0x1B, 0x50, 0x01, 0x04, (byte) 0xE0 }, 28);
	}

	/** uid: 8 bytes, least significant first; blocks: 1..256. */
	public Iso15693Tag(byte[] uid, int blocks) {
		this.uid = uid.clone();
		block = new byte[blocks][4];
		locked = new boolean[blocks];
	}

	public byte[] command(byte[] body) {
		int cm = body.length > 0 ? body[0] & 0xFF : 0, pm = body.length > 1 ? body[1] & 0xFF : 0;
		if (cm != 0x48)
			return MifareCard.fail(body, 65);
		if (pm == '0')
			return MifareCard.ok(body, uid);
		int code = pm == '3' ? 68 : pm == '1' || pm == '4' || pm == '5' ? 69 : 70;
		if ("1234567:;<".indexOf(pm) < 0 || body.length < 3)
			return MifareCard.fail(body, 1);
		int at = 3;
		if ((body[2] & 0x20) != 0) {
			if (body.length < 11)
				return MifareCard.fail(body, 1);
			if (!Arrays.equals(uid, Arrays.copyOfRange(body, 3, 11)))
				return MifareCard.fail(body, code);
			at = 11;
		}
		int need = pm == '1' || pm == '2' || pm == '5' ? 2 : pm == '6' || pm == '7' || pm == ':' ? 1 : 0;
		if (body.length < at + need)
			return MifareCard.fail(body, 1);
		// addr: the block address, or the value byte of '6' and '7'
		int addr = need > 0 ? body[at] & 0xFF : 0, count = need > 1 ? body[at + 1] & 0xFF : 0;
		if (need > 1 && (count < 1 || count > 63 || addr + count > block.length))
			return MifareCard.fail(body, code);
		switch (pm) {
		case '1':
		case '5':
			byte[] out = new byte[(pm == '1' ? 4 : 1) * count + 1];
			for (int i = 0; i < count; i++)
				if (pm == '1')
					System.arraycopy(block[addr + i], 0, out, 4 * i, 4);
				else
					out[i] = (byte) (locked[addr + i] ? 1 : 0);
			out[out.length - 1] = (byte) (out.length - 1);
			return MifareCard.ok(body, out);
		case '2':
			if (body.length != at + 2 + 4 * count)
				return MifareCard.fail(body, 1);
			for (int i = 0; i < count; i++)
				if (locked[addr + i])
					return MifareCard.fail(body, code);
			for (int i = 0; i < count; i++)
				System.arraycopy(body, at + 2 + 4 * i, block[addr + i], 0, 4);
			return MifareCard.ok(body, (byte) (4 * count));
		case '3':
			return MifareCard.ok(body);
		case '4':
			byte[] info = new byte[15];
			info[1] = 0x0F;
			System.arraycopy(uid, 0, info, 2, 8);
			info[10] = (byte) dsfid;
			info[11] = (byte) afi;
			info[12] = (byte) (block.length - 1);
			info[13] = 3;
			info[14] = IC_REFERENCE;
			return MifareCard.ok(body, info);
		case '6':
		case '<':
			if (dsfidLocked)
				return MifareCard.fail(body, code);
			if (pm == '6')
				dsfid = addr;
			else
				dsfidLocked = true;
			return MifareCard.ok(body);
		case '7':
		case ';':
			if (afiLocked)
				return MifareCard.fail(body, code);
			if (pm == '7')
				afi = addr;
			else
				afiLocked = true;
			return MifareCard.ok(body);
		default: // ':'
			if (addr >= block.length || locked[addr])
				return MifareCard.fail(body, code);
			locked[addr] = true;
			return MifareCard.ok(body);
		}
	}
}
