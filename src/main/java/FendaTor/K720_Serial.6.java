/*
 * Frames single commands for a device at serial address 0 to 15 and interprets each reply, for a
 * halt command and a UL group of detect, ID, block read, block write and halt commands. Every
 * public method builds a local frame of STX, two ASCII address digits, a two-byte length, command
 * bytes, 0x03 and a trailing byte from CalXOR. It then calls SendData, records the sent bytes in
 * RecordInfo[0], and calls CommandEX_Addr to fill RecvBuf and RecvLength. Every method judges the
 * reply with the same three checks. The methods are synchronized, so on one instance each send and
 * its reply finish before another command starts.
 */
package FendaTor;

public class K720_Serial
{
	/**
	 * Return codes shared by all methods. A device-reported error comes back as the raw signed
	 * value of RecvBuf[8], so callers can also see values from -128 to 127 besides these.
	 */
	static int ERR = -1;
	static int OK = 0;

	/**
	 * Returned for an address or sector outside 0 to 15, before anything is sent. It is also
	 * returned when the reply carries status 0x4E with a zero code byte.
	 */
	static int Bad_Parameter = -200;

	/**
	 * First byte of every frame built here.
	 */
	static byte STX = 0x02;
	private static String TAG1 = "Call Function";
	/**
	 * When false, every LogUtiltemp1 call is skipped, so the string building inside them never
	 * runs.
	 */
	private static boolean Debug = false;


	/**
	 * Sends the command bytes 0x3C 0x38 and reports only success or failure; no reply data is
	 * copied out. RecordInfo must have at least one slot, since element 0 is overwritten.
	 */
	public synchronized int K720_S70Halt(byte MacAddr, String[] RecordInfo)
	{
		int nRet;
		byte SendBuf[] = new byte[10], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		// Bytes 3 and 4 hold the number of bytes between them and the 0x03 end byte. Here that is
		// just the two command bytes, so 0 and 2.
		SendBuf[3] = 0;
		SendBuf[4] = (byte) 0x02;

		// The address is sent as two ASCII decimal digits: 7 becomes 0x30 0x37 ("07") and 12
		// becomes 0x31 0x32 ("12"). Anything outside 0 to 15, including negative byte values, is
		// rejected before any I/O.
		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[5] = 0x3C;
			SendBuf[6] = 0x38;
			SendBuf[7] = (byte) 0x03;

			// CalXOR receives the index of the slot it fills, so it is given every byte before it,
			// from STX through 0x03. The frame length is that index plus one.
			SendBuf[8] = CalXOR(SendBuf, 8);
			nSendLen = 9;
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		// RecordInfo[0] is reset to a "TX: " line only after a successful send. On failure it is
		// left as the caller passed it, and the SendData code is returned unchanged.
		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		// Reply bytes land in RecvBuf and the reply length in RecvLength[0]. Any nonzero result
		// from this call is passed straight to the caller.
		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		// The reply must echo the first command byte at index 6. A different value means it
		// answers some other command, and ERR is returned.
		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		// A status byte of 0x4E at index 5 with a zero code at index 8 maps to Bad_Parameter. 0x4E
		// with a nonzero code falls through to the next check and returns that code.
		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		// Only status 0x50 counts as success. For any other status, the code byte at index 8 is
		// returned as a sign-extended int.
		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return OK");
		return OK;
	}

	// UL --------------------------------------------------

	public synchronized int K720_ULDetectCard(byte MacAddr, String[] RecordInfo)
	{
		// Same frame and reply handling as K720_S70Halt, but with command bytes 0x3D 0x30. Only
		// the status is checked, and nothing from the reply is returned.
		int nRet;
		byte SendBuf[] = new byte[10], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		SendBuf[3] = 0;
		SendBuf[4] = (byte) 0x02;

		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[5] = 0x3D;
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) 0x03;

			SendBuf[8] = CalXOR(SendBuf, 8);
			nSendLen = 9;
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return OK");
		return OK;
	}

	/**
	 * Command 0x3D 0x31; on success the reply payload is copied into CardID.
	 */
	public synchronized int K720_ULGetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo)
	{
		int nRet;
		byte SendBuf[] = new byte[10], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		SendBuf[3] = 0;
		SendBuf[4] = (byte) 0x02;

		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[5] = 0x3D;
			SendBuf[6] = 0x31;
			SendBuf[7] = (byte) 0x03;

			SendBuf[8] = CalXOR(SendBuf, 8);
			nSendLen = 9;
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		// The payload starts at RecvBuf[8] and is RecvLength[0] minus 10 bytes long, so a 14-byte
		// reply yields 4 ID bytes. CardID must be large enough for that count. The debug line
		// prints only the first 4 bytes.
		CopyArray(CardID, 0, RecvBuf, 8, RecvLength[0] - 10);
		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
		return OK;
	}

	/**
	 * Command 0x3D 0x32 followed by one sector byte. The reply payload is copied into BlockData by
	 * the same rule as in K720_ULGetCardID.
	 */
	public synchronized int K720_ULReadBlock(byte MacAddr, byte SectorAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nRet;
		byte SendBuf[] = new byte[11], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		SendBuf[3] = 0;
		// A length of 3 covers the two command bytes plus the sector byte.
		SendBuf[4] = (byte) 0x03;

		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			// SectorAddr is checked only after the address bytes are written, but a value outside
			// 0 to 15 still returns before any send.
			if ((SectorAddr <= 15) && (SectorAddr >= 0)) {
				SendBuf[5] = 0x3D;
				SendBuf[6] = 0x32;
				SendBuf[7] = SectorAddr;
				SendBuf[8] = (byte) 0x03;

				// The frame is 10 bytes here because the sector byte pushes 0x03 to index 8 and
				// the CalXOR byte to index 9.
				SendBuf[9] = CalXOR(SendBuf, 9);
				nSendLen = 10;
			}
			else {
				return Bad_Parameter;
			}
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		// Same payload rule as for the card ID: a 26-byte reply gives 16 bytes, the count the
		// debug line prints.
		CopyArray(BlockData, 0, RecvBuf, 8, RecvLength[0] - 10);
		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
		return OK;
	}

	/**
	 * Sends command 0x3D 0x33, a sector byte and 16 data bytes from BlockData. On return only the
	 * status is checked.
	 */
	public synchronized int K720_ULWriteBlock(byte MacAddr, byte SectorAddr, byte[] BlockData, String[] RecordInfo)
	{
		int nRet;
		byte SendBuf[] = new byte[30], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		SendBuf[3] = 0;
		// 19 is the sum of two command bytes, one sector byte and 16 data bytes.
		SendBuf[4] = (byte) 19;

		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((SectorAddr <= 15) && (SectorAddr >= 0)) {
				SendBuf[5] = 0x3D;
				SendBuf[6] = 0x33;
				SendBuf[7] = SectorAddr;

				// Copies BlockData[0..15] into SendBuf[8..23], so BlockData must hold at least 16
				// bytes. The 0x03 end byte follows at 24 and the CalXOR byte at 25, giving a
				// 26-byte frame.
				CopyArray(SendBuf, 8, BlockData, 0, 16);

				SendBuf[24] = (byte) 0x03;
				SendBuf[25] = CalXOR(SendBuf, 25);
				nSendLen = 26;
			}
			else {
				return Bad_Parameter;
			}
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
		return OK;
	}

	/**
	 * Sends command 0x3D 0x34 in the same nine-byte frame as K720_ULDetectCard and returns only
	 * the status.
	 */
	public synchronized int K720_ULHalt(byte MacAddr, String[] RecordInfo)
	{
		int nRet;
		byte SendBuf[] = new byte[27], RecvBuf[] = new byte[40];
		int nSendLen=0, RecvLength[] = new int[2];

		SendBuf[0] = STX;

		SendBuf[3] = 0;
		SendBuf[4] = (byte) 0x02;

		if ((MacAddr <= 15) && (MacAddr >= 0)) {
			if ((MacAddr < 10) && (MacAddr >= 0)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}
			else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			// Only the second command byte distinguishes this from the other UL commands; the
			// reply check still compares against 0x3D.
			SendBuf[5] = 0x3D;
			SendBuf[6] = 0x34;
			SendBuf[7] = (byte) 0x03;

			SendBuf[8] = CalXOR(SendBuf, 8);
			nSendLen = 9;
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";
		}
		else {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return OK");
		return OK;
	}

	// UL --------------------------------------------------

}
