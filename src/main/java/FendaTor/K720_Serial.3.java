/*
 * Builds fixed-layout command frames for a device addressed 0–15, sends each one, and turns the
 * reply into an int status code. Every public method follows the same path: check the address,
 * fill the frame, send it with SendData, write a hex trace of the sent bytes into RecordInfo[0],
 * read the reply with CommandEX_Addr, then classify the reply. A frame is STX, two address bytes,
 * a two-byte length, the command bytes and any payload, ETX, and a CalXOR check byte. The methods
 * are synchronized on the instance, so one exchange on an object finishes before another starts.
 */
package FendaTor;

public class K720_Serial {
	/**
	 * Returned when the reply's command byte at RecvBuf[6] does not match the one sent at
	 * SendBuf[5].
	 */
	static int ERR = -1;
	static int OK = 0;
	static byte STX = 0x02;
	/**
	 * Returned without any I/O when MacAddr is outside 0–15. Also returned when the reply status
	 * byte is 0x4E and RecvBuf[8] is zero.
	 */
	static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";
	/**
	 * While this is false, every logging block is skipped and the methods only build, send and
	 * classify frames.
	 */
	private static boolean Debug = false;

	/**
	 * Writes a 4-byte payload to the block at index SectorAddr*4+BlockAddr, using command bytes
	 * 0x3B 0x36. Returns OK, ERR, Bad_Parameter, a negative code from SendData or CommandEX_Addr,
	 * or the reply's detail byte. RecordInfo must have at least one element, because element 0 is
	 * overwritten once the send succeeds.
	 */
	public synchronized  int K720_S50Increment(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] BlockData, String[] RecordInfo) {
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];
		int nSendLen, i;
		int nRet;

		SendBuf[0] = STX;
		// MacAddr is a signed byte, so negative values fail this check as well as values above 15.
		// In both cases the method goes straight to Bad_Parameter.
		if (MacAddr>=0&&MacAddr<=15){
		// The address is sent as two ASCII decimal digits. For example, 7 becomes 0x30 0x37
		// ("07"), and 12 becomes 0x31 and 12+0x30-10 = 0x32 ("12"). Addresses 10–15 therefore give
		// "10"–"15", not letters.
		if (MacAddr >= 0 && MacAddr <= 9) {
			// 0-9
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte) (MacAddr + 0x30);
		} else {
			// A-F
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
		}

		SendBuf[3] = 0x00;
		// The length counts the bytes from index 5 through 11: two command bytes, one block byte
		// and four data bytes, 7 in all.
		SendBuf[4] = 0x07;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x36;
		// Sector and block are not range-checked. Sector 2, block 1 gives 9. Results above 255
		// wrap in the byte cast, so sector 64, block 0 gives 0.
		SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
		// Copies BlockData[0..3] into SendBuf[8..11], so BlockData must hold at least 4 bytes.
		CopyArray(SendBuf, 8, BlockData, 0, 4);
		SendBuf[12] = 0x03; // ETX
		// The check byte comes from CalXOR over the buffer and the count 13, which is the number
		// of bytes before it. If the layout changes, this index, the count and nSendLen must all
		// change together.
		SendBuf[13] = CalXOR(SendBuf, 13);
		nSendLen = 14;

		// The trace is built only after a successful send. If the send fails, RecordInfo[0] keeps
		// its old value and SendData's code falls through to the final return.
		if ((nRet = SendData(SendBuf, nSendLen)) == OK) {
			RecordInfo[0] = "TX: ";
			for (i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			// CommandEX_Addr fills RecvBuf and msgDataLen and gets RecordInfo. Any nonzero result
			// from it is passed back to the caller unchanged.
			if ((nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,
					RecordInfo)) != 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Increment(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			// The status byte at RecvBuf[5] decides the result in this order. 0x4E with RecvBuf[8]
			// zero maps to Bad_Parameter; 0x50 maps to OK; any other value returns RecvBuf[8].
			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(
							TAG1,
							"K720_S50Increment("
									+ MacAddr
									+ ", "
									+ SectorAddr
									+ ", "
									+ BlockAddr
									+ ", \""
									+ ByteArrayToString(BlockData, 4)
									+ "\", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtiltemp1
							.i(TAG1,
									"K720_S50Increment("
											+ MacAddr
											+ ", "
											+ SectorAddr
											+ ", "
											+ BlockAddr
											+ ", \""
											+ ByteArrayToString(BlockData, 4)
											+ "\", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtiltemp1
							.i(TAG1,
									"K720_S50Increment("
											+ MacAddr
											+ ", "
											+ SectorAddr
											+ ", "
											+ BlockAddr
											+ ", \""
											+ ByteArrayToString(BlockData, 4)
											+ "\", RecordInfo) return "
											+ RecvBuf[8]);
				}
				// The detail byte widens to a signed int. For example, 0x05 returns 5 and 0x85
				// returns -123.
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtiltemp1
						.i(TAG1,
								"K720_S50Increment("
										+ MacAddr
										+ ", "
										+ SectorAddr
										+ ", "
										+ BlockAddr
										+ ", \""
										+ ByteArrayToString(BlockData, 4)
										+ "\", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtiltemp1
						.i(TAG1,
								"K720_S50Increment("
										+ MacAddr
										+ ", "
										+ SectorAddr
										+ ", "
										+ BlockAddr
										+ ", \""
										+ ByteArrayToString(BlockData, 4)
										+ "\", RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;

			return  nRet;
		}
		// Reached only when SendData did not return OK, so nRet holds SendData's own result.
		return nRet;
	}

	/**
	 * Same frame and reply handling as K720_S50Increment, except the second command byte is 0x37.
	 */
	public synchronized  int K720_S50Decrement(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] BlockData, String[] RecordInfo) {
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];
		int nSendLen, i;
		int nRet;

		SendBuf[0] = STX;
		if (MacAddr>=0&&MacAddr<=15){
		if (MacAddr >= 0 && MacAddr <= 9) {
			// 0-9
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte) (MacAddr + 0x30);
		} else {
			// A-F
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
		}

		SendBuf[3] = 0x00;
		SendBuf[4] = 0x07;
		SendBuf[5] = 0x3B;
		// This byte is the only difference from the increment frame. The reply check at RecvBuf[6]
		// compares only the 0x3B at SendBuf[5].
		SendBuf[6] = 0x37;
		SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
		CopyArray(SendBuf, 8, BlockData, 0, 4);
		SendBuf[12] = 0x03; // ETX
		SendBuf[13] = CalXOR(SendBuf, 13);
		nSendLen = 14;

		if ((nRet = SendData(SendBuf, nSendLen)) == OK) {
			RecordInfo[0] = "TX: ";
			for (i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			if ((nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,
					RecordInfo)) != 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Decrement(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(
							TAG1,
							"K720_S50Decrement("
									+ MacAddr
									+ ", "
									+ SectorAddr
									+ ", "
									+ BlockAddr
									+ ", \""
									+ ByteArrayToString(BlockData, 4)
									+ "\", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtiltemp1
							.i(TAG1,
									"K720_S50Decrement("
											+ MacAddr
											+ ", "
											+ SectorAddr
											+ ", "
											+ BlockAddr
											+ ", \""
											+ ByteArrayToString(BlockData, 4)
											+ "\", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtiltemp1
							.i(TAG1,
									"K720_S50Decrement("
											+ MacAddr
											+ ", "
											+ SectorAddr
											+ ", "
											+ BlockAddr
											+ ", \""
											+ ByteArrayToString(BlockData, 4)
											+ "\", RecordInfo) return "
											+ RecvBuf[8]);
				}
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtiltemp1
						.i(TAG1,
								"K720_S50Decrement("
										+ MacAddr
										+ ", "
										+ SectorAddr
										+ ", "
										+ BlockAddr
										+ ", \""
										+ ByteArrayToString(BlockData, 4)
										+ "\", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtiltemp1
						.i(TAG1,
								"K720_S50Decrement("
										+ MacAddr
										+ ", "
										+ SectorAddr
										+ ", "
										+ BlockAddr
										+ ", \""
										+ ByteArrayToString(BlockData, 4)
										+ "\", RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;
			return nRet;
		}

		return nRet;
	}

	/**
	 * Sends a frame with command bytes 0x3B 0x38 and no payload, then classifies the reply with
	 * the same rules as the block commands.
	 */
	public synchronized int K720_S50Halt(byte MacAddr, String[] RecordInfo) {
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];
		int nSendLen, i;
		int nRet;

		SendBuf[0] = STX;
		if (MacAddr>=0&&MacAddr<=15){
		if (MacAddr >= 0 && MacAddr <= 9) {
			// 0-9
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte) (MacAddr + 0x30);
		} else {
			// A-F
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
		}

		SendBuf[3] = 0x00;
		// The length is 2 because only the two command bytes lie between the length field and ETX.
		// The frame is therefore 9 bytes, with the check byte at index 8 computed over 8 bytes.
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3B;
		SendBuf[6] = 0x38;
		SendBuf[7] = 0x03; // ETX
		SendBuf[8] = CalXOR(SendBuf, 8);
		nSendLen = 9;

		if ((nRet = SendData(SendBuf, nSendLen)) == OK) {
			RecordInfo[0] = "TX: ";
			for (i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			if ((nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,
					RecordInfo)) != 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return " + RecvBuf[8]);
				}
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S50Halt(" + MacAddr
						+ ", RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;
			return nRet;
		}

		return nRet;
	}

	/**
	 * Sends the 9-byte frame with command bytes 0x3C 0x30. The reply yields only a status code,
	 * and no reply data is copied out.
	 */
	public synchronized int K720_S70DetectCard(byte MacAddr, String[] RecordInfo) {
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];
		int nSendLen, i;
		int nRet;

		SendBuf[0] = STX;
		if (MacAddr>=0&&MacAddr<=15){
		if (MacAddr >= 0 && MacAddr <= 9) {
			// 0-9
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte) (MacAddr + 0x30);
		} else {
			// A-F
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
		}

		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3C;
		SendBuf[6] = 0x30;
		SendBuf[7] = 0x03; // ETX
		SendBuf[8] = CalXOR(SendBuf, 8);
		nSendLen = 9;

		if ((nRet = SendData(SendBuf, nSendLen)) == OK) {
			RecordInfo[0] = "TX: ";
			for (i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			if ((nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,
					RecordInfo)) != 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return " + RecvBuf[8]);
				}
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S70DetectCard(" + MacAddr
						+ ", RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;
			return nRet;
		}
		return nRet;
	}

	/**
	 * Sends the 9-byte frame with command bytes 0x3C 0x31. On a 0x50 status it copies the reply
	 * bytes from RecvBuf[8] into CardID. CardID is written only on success, so on any other result
	 * it keeps its previous contents.
	 */
	public synchronized  int K720_S70GetCardID(byte MacAddr, byte[] CardID,
			String[] RecordInfo) {
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];
		int nSendLen, i;
		int nRet;

		SendBuf[0] = STX;
		if (MacAddr>=0&&MacAddr<=15){
		if (MacAddr >= 0 && MacAddr <= 9) {
			// 0-9
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte) (MacAddr + 0x30);
		} else {
			// A-F
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
		}

		SendBuf[3] = 0x00;
		SendBuf[4] = 0x02;
		SendBuf[5] = 0x3C;
		SendBuf[6] = 0x31;
		SendBuf[7] = 0x03; // ETX
		SendBuf[8] = CalXOR(SendBuf, 8);
		nSendLen = 9;

		if ((nRet = SendData(SendBuf, nSendLen)) == OK) {
			RecordInfo[0] = "TX: ";
			for (i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			if ((nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,
					RecordInfo)) != 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->CommandEX_Addr return "
							+ nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				// The number of bytes copied is msgDataLen[0] minus 10, where msgDataLen[0] comes
				// from CommandEX_Addr. For example, a value of 14 copies 4 bytes into
				// CardID[0..3]. CardID must be at least that long, and the debug line prints only
				// its first 4 bytes.
				CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0] - 10);
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", \"" + ByteArrayToString(CardID, 4)
							+ "\", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
				// For any status other than 0x4E or 0x50, CardID is left untouched and the detail
				// byte is returned as a signed int.
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
						+ ", CardID, RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtiltemp1.i(TAG1, "K720_S70GetCardID(" + MacAddr
						+ ", CardID, RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;
			return nRet;
		}
		return nRet;
	}

}
