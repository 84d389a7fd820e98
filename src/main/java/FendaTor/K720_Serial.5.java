/*
 * Builds framed serial commands that set, increase or decrease a four-byte value in one card
 * block, sends each through SendData and judges the reply read back by CommandEX_Addr. Every
 * public method follows the same path: it validates the device number, block and sector, maps
 * sector and block to a one-byte Addr, fills a fixed frame ending in 0x03 and a CalXOR byte, sends
 * it, records the sent bytes in RecordInfo[0], then reads and checks the reply. The methods share
 * only static constants and the Debug switch, and each builds its own buffers. Because the methods
 * are synchronized, calls on one instance run one at a time.
 */
package FendaTor;

public class K720_Serial {

	/**
	 * These are the return codes: ERR for a reply whose echoed byte does not match, OK on success,
	 * and Bad_Parameter for rejected arguments or for an 'N' reply with status byte zero.
	 */
	static int ERR = -1;
	static int OK = 0;
	static byte STX = (byte) 0x02;
	static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";
	/**
	 * This gates every log call; while it is false, the log strings, including the
	 * ByteArrayToString calls inside them, are never built.
	 */
	private static boolean Debug = false;

	/**
	 * Writes BlockData as the starting value of one block. RecordInfo needs at least one slot and
	 * BlockData at least four bytes. All range checks run before anything is sent, so bad
	 * addresses return Bad_Parameter with no traffic. Otherwise the result is SendData's or
	 * CommandEX_Addr's nonzero result, ERR, Bad_Parameter, the reply's status byte, or OK.
	 */
	public synchronized int K720_S70InitValue(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] BlockData, String[] RecordInfo) {
		int nRet = 0;
		// 27 bytes are allocated but only the first 26 are sent; RecvBuf receives the reply
		// through CommandEX_Addr.
		byte SendBuf[] = new byte[27];
		byte RecvBuf[] = new byte[40];
		int msgDataLen[] = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr < 0) || (MacAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		} else {
			// MacAddr goes out as two ASCII digits: 7 gives '0','7' (0x30,0x37) and 12 gives
			// '1','2' (0x31,0x32).
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (0x30 + MacAddr);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (0x30 + MacAddr - 10);
			}
		}

		// This runs before the sector check, so any block above 15 fails early; the tighter 0..3
		// limit for low sectors is applied later.
		if ((BlockAddr < 0) || (BlockAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		byte Addr = 0;
		// Sectors 0..31 hold four blocks each and map to 0..127, while sectors 32..39 hold sixteen
		// blocks and start at 128. For example, sector 5 block 2 gives 22, and sector 33 block 7
		// gives 16+128+7 = 151, which the byte stores as -105 but sends as the same bits. Sector
		// 39 block 15 gives 255.
		if (((SectorAddr >= 0) && (SectorAddr <= 31))) {
			if (BlockAddr > 3) { // S70 is 0 ~ 3
				nRet = Bad_Parameter;
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
							+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo) return Bad_Parameter");
				}
				return nRet;
			}
			Addr = (byte) ((SectorAddr) * 4 + BlockAddr); // S70 0~31S
		} else {
			Addr = (byte) ((SectorAddr - 32) * 16 + 128 + BlockAddr); // S70
																		// 32~39S
		}

		SendBuf[3] = 0;
		SendBuf[4] = 0x13;
		SendBuf[5] = (byte) 0x3C;
		SendBuf[6] = (byte) 0x35;
		SendBuf[7] = Addr;

		// Bytes 8..11 take the value, 12..15 its bitwise inverse, 16..19 the value again, and
		// 20..23 alternate Addr and ~Addr. For Addr 22 (0x16) that tail is 16 E9 16 E9.
		CopyArray(SendBuf, 8, BlockData, 0, 4);

		for (int i = 0; i < 4; i++) {
			// BlockData[0..3] is read directly here, so a shorter or null array throws rather than
			// returning an error code.
			SendBuf[12 + i] = (byte) (~BlockData[i]);
		}

		CopyArray(SendBuf, 16, BlockData, 0, 4);

		for (int i = 0; i < 4; i++) {
			if ((i % 2) == 0) {
				SendBuf[20 + i] = Addr;
			} else {
				SendBuf[20 + i] = (byte) ~Addr;
			}
		}

		SendBuf[24] = 0x03;
		// CalXOR is given the buffer and 25, the count of bytes already filled, so every earlier
		// field, including the 0x03 at 24, must be set before this line.
		SendBuf[25] = CalXOR(SendBuf, 25);

		int nSendLen = 26;

		// Only an exact OK from SendData lets the method continue; any other result is returned as
		// is, and RecordInfo[0] is left untouched.
		nRet = SendData(SendBuf, nSendLen);

		if (!(nRet == OK)) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->SendData return " + nRet);
			}
			return nRet;
		}

		// RecordInfo[0] is overwritten, not appended, with the sent frame as rendered by
		// ByteToString. It is then handed to CommandEX_Addr together with the reply buffers.
		RecordInfo[0] = "TX: ";
		for (int i = 0; i < nSendLen; i++) {
			RecordInfo[0] += ByteToString(SendBuf[i]);

		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (!(nRet == 0)) {

			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
			}
			return nRet;
		}

		// The reply's byte 6 must echo SendBuf[5]; a mismatch means the reply does not answer this
		// command, and the method returns ERR.
		if (!(RecvBuf[6] == SendBuf[5])) {
			nRet = ERR;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return nRet;
		}

		// An 'N' reply with status 0 is mapped to Bad_Parameter rather than returned as 0, which
		// callers would take as OK.
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		// Any other non-'P' reply returns byte 8 widened to int, so status bytes above 0x7F come
		// back negative.
		if (!(RecvBuf[5] == 'P')) {
			nRet = RecvBuf[8];
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
					+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return nRet;
	}

	/**
	 * Uses the same checks, address mapping, sending and reply handling as K720_S70InitValue; only
	 * the command bytes at 4 and 6 and the frame differ. The first four bytes of BlockData are
	 * sent as they are, followed by 0x03 and the CalXOR byte.
	 */
	public synchronized int K720_S70Increment(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] BlockData, String[] RecordInfo) {
		int nRet = 0;
		byte SendBuf[] = new byte[27];
		byte RecvBuf[] = new byte[40];
		int msgDataLen[] = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr < 0) || (MacAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		} else {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (0x30 + MacAddr);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (0x30 + MacAddr - 10);
			}
		}

		if ((BlockAddr < 0) || (BlockAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}
		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		byte Addr = 0;
		if (((SectorAddr >= 0) && (SectorAddr <= 31))) {
			if (BlockAddr > 3) { // S70 is 0 ~ 3
				nRet = Bad_Parameter;
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
							+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo) return Bad_Parameter");
				}
				return nRet;
			}
			Addr = (byte) ((SectorAddr) * 4 + BlockAddr); // S70 0~31S
		} else {
			Addr = (byte) ((SectorAddr - 32) * 16 + 128 + BlockAddr); // S70
																		// 32~39S
		}

		SendBuf[3] = 0;
		SendBuf[4] = 0x07;
		SendBuf[5] = (byte) 0x3C;
		SendBuf[6] = (byte) 0x36;
		SendBuf[7] = Addr;

		CopyArray(SendBuf, 8, BlockData, 0, 4);

		SendBuf[12] = 0x03;
		// The check byte sits right after the 0x03 at 12, so nSendLen is 14; the rest of the
		// 27-byte buffer stays zero and is not sent.
		SendBuf[13] = CalXOR(SendBuf, 13);

		int nSendLen = 14;
		nRet = SendData(SendBuf, nSendLen);
		if (!(nRet == OK)) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->SendData return " + nRet);
			}
			return nRet;
		}

		// The sent bytes are recorded only after SendData succeeds, exactly as in
		// K720_S70InitValue.
		RecordInfo[0] = "TX: ";
		for (int i = 0; i < nSendLen; i++) {
			RecordInfo[0] += ByteToString(SendBuf[i]);

		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (!(nRet == 0)) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
			}
			return nRet;
		}

		if (!(RecvBuf[6] == SendBuf[5])) {
			nRet = ERR;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return nRet;
		}

		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if (!(RecvBuf[5] == 'P')) {
			nRet = RecvBuf[8];
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
					+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return nRet;
	}

	/**
	 * Mirrors K720_S70Increment byte for byte except SendBuf[6], which is 0x37 here instead of
	 * 0x36. The reply goes through the same echo, 'N' and 'P' checks.
	 */
	public synchronized int K720_S70Decrement(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] BlockData, String[] RecordInfo) {
		int nRet = 0;
		byte SendBuf[] = new byte[27];
		byte RecvBuf[] = new byte[40];
		int msgDataLen[] = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr < 0) || (MacAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		} else {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (0x30 + MacAddr);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (0x30 + MacAddr - 10);
			}
		}

		if ((BlockAddr < 0) || (BlockAddr > 15)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}
		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		byte Addr = 0;
		if (((SectorAddr >= 0) && (SectorAddr <= 31))) {
			if (BlockAddr > 3) { // S70 is 0 ~ 3
				nRet = Bad_Parameter;
				if (Debug) {
					LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
							+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo) return Bad_Parameter");
				}
				return nRet;
			}
			// Sector 31 block 3 gives 127, the last address below 128, where sector 32 starts.
			Addr = (byte) ((SectorAddr) * 4 + BlockAddr); // S70 0~31S
		} else {
			Addr = (byte) ((SectorAddr - 32) * 16 + 128 + BlockAddr); // S70
																		// 32~39S
		}

		SendBuf[3] = 0;
		SendBuf[4] = 0x07;
		SendBuf[5] = (byte) 0x3C;
		SendBuf[6] = (byte) 0x37;
		SendBuf[7] = Addr;

		CopyArray(SendBuf, 8, BlockData, 0, 4);

		SendBuf[12] = 0x03;
		SendBuf[13] = CalXOR(SendBuf, 13);

		int nSendLen = 14;
		nRet = SendData(SendBuf, nSendLen);

		if (!(nRet == OK)) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->SendData return " + nRet);
			}
			return nRet;
		}

		RecordInfo[0] = "TX: ";
		for (int i = 0; i < nSendLen; i++) {
			RecordInfo[0] += ByteToString(SendBuf[i]);

		}
		RecordInfo[0] += "\r\n";

		nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
		if (!(nRet == 0)) {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
			}
			return nRet;
		}

		if (!(RecvBuf[6] == SendBuf[5])) {
			nRet = ERR;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return nRet;
		}

		// As in the other two methods, status 0 under 'N' becomes Bad_Parameter so it cannot be
		// confused with OK.
		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if (!(RecvBuf[5] == 'P')) {
			nRet = RecvBuf[8];
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
					+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return nRet;
	}
}
