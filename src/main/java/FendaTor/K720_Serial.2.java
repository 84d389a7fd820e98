/*
 * Builds command frames for a card device reached on channel 0–15, sends each with SendData, reads
 * the reply with CommandEX_Addr and turns the reply into a status code. Every public method takes
 * the same path: check the address, encode it as two ASCII digits, fill in a length, two command
 * bytes and the command's arguments, end with 0x03 and a CalXOR byte, send, record the sent bytes
 * in RecordInfo[0], then receive and classify the reply. The methods share only the static
 * constants and the Debug switch. Because they are synchronized, one call on an object finishes
 * its send and receive before another call on it starts.
 */
package FendaTor;

public class K720_Serial {
	/**
	 * These are the status values handed back to callers. Other values can also come back, taken
	 * from the reply byte or passed through from SendData and CommandEX_Addr. The fields are
	 * static and not final, so changing one alters the results of every method.
	 */
	static int ERR = -1;
	static int OK = 0;
	static byte STX = 2;
	static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";
	/**
	 * Debug is false and nothing shown sets it, so every LogUtiltemp1 call below is skipped unless
	 * this is changed.
	 */
	private static boolean Debug = false;
	
	// 函数: K720_S50GetCardID
	// 依据提供的通道地址读取当前天线感应范围内的Mifare One卡的序列号ID
	// 输入:
	// [00..15]设备使用通道地址依赖于硬件开关的配置(4个开关)
	//
	// 输出:
	// [Card ID]读取到的Mifare One卡的序列号ID(4字节数组)
	// [RecordInfo]通讯记录信息(字符转)
	//
	// 返回:
	// OK(0):操作成功,同时输出参数有效
	// ERR(-1):通讯出错,同时输出参数悬空
	// 其他返回值：操作出错,同时输出参数悬空
	public synchronized int K720_S50GetCardID(byte MacAddr, byte[] CardID, String[] RecordInfo) {
		int nRet, i;
		int nSendLen = 0;
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		// msgDataLen is an array so that CommandEX_Addr can hand back the reply length through it.
		// Only element 0 is read.
		int[] msgDataLen = new int[2];

		// 发送命令
		SendBuf[0] = STX;

		// An address outside 0..15, including any negative byte, skips all I/O and returns
		// Bad_Parameter without touching RecordInfo or CardID.
		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			// 提供的设备地址参数有效
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				// The address is sent as two ASCII decimal digits: 7 gives 0x30, 0x37, and 12
				// gives 0x31, 0x32 (12 + 0x30 - 10).
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			// Bytes 3 and 4 hold the count of bytes from index 5 up to, but not including, the
			// 0x03 byte. Here it is 2, the two command bytes 0x3B and 0x31.
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 0x3B;
			SendBuf[6] = 0x31;
			SendBuf[7] = 0x03;
			// CalXOR's second argument is the same index its result is stored at, placing it just
			// after the 0x03 terminator. Every method keeps this pattern, and nSendLen counts that
			// byte, so this frame is 9 bytes long.
			SendBuf[8] = CalXOR(SendBuf, 8);
			nSendLen = 9;
			nRet = SendData(SendBuf, nSendLen);
			if (nRet == K720_Serial.OK) {
				// The record is rebuilt on each successful send, so text from an earlier call is
				// replaced. If the send fails, RecordInfo[0] keeps whatever it held before.
				RecordInfo[0] = "TX: ";
				for (i = 0; i < nSendLen; i++)
					RecordInfo[0] += ByteToString(SendBuf[i]);
				RecordInfo[0] += "\r\n";
				// 接收应答
				nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
				if (nRet == 0) {
					// The reply is checked in a fixed order. RecvBuf[6] must echo the 0x3B sent at
					// SendBuf[5], or the call fails with ERR whatever else the reply says. Only
					// then is RecvBuf[5] tested for 0x4E with a zero code, and then for 0x50.
					if (RecvBuf[6] != SendBuf[5]) {
						// 命令不符
						nRet = ERR;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet + "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 读取Mifare 卡号码错
						nRet = Bad_Parameter;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0] - 10);
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", \""
									+ ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
								+ ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtiltemp1.i(TAG1, "K720_S50GetCardID(" + MacAddr
						+ ", CardID, RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}

	// 函数: K720_S50LoadSecKey
	// 依据提供的通道地址把密钥存入到K720指定扇区中
	// 输入:
	// [00..15] 设备使用通道地址依赖于硬件开关的配置(4个开关)
	// [SectorAddr] Mifare 1卡扇区号（0-15）
	// [_KeyType] 密码 A ( 0 ) / 密码 B ( 1 )
	// [_Key]把密钥存入到K720指定扇区中
	//
	// 输出:
	// [RecordInfo]通讯记录信息(字符转)
	//
	// 返回:
	// OK(0):操作成功,同时输出参数有效
	// ERR(-1):通讯出错,同时输出参数悬空
	// 其他返回值：操作出错,同时输出参数悬空
	public synchronized int K720_S50LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte _Key[],
			String[] RecordInfo) {
		int nRet, i;
		int nSendLen = 0;
		byte[] SendBuf = new byte[18];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];

		// 发送命令
		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			// 提供的设备地址参数有效
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[3] = 0x00;
			// The length 0x0A = 10 counts 0x3B, 0x32, the sector, the key type and six key bytes.
			SendBuf[4] = 0x0A;
			SendBuf[5] = 0x3B;
			SendBuf[6] = 0x32;
			// SectorAddr and _KeyType go out exactly as given. The only range test in this method
			// is on MacAddr, so the device's reply decides the outcome for any other value.
			SendBuf[7] = SectorAddr;

			SendBuf[8] = _KeyType;
			// Exactly six bytes of _Key fill SendBuf[9..14], so _Key needs at least six elements.
			CopyArray(SendBuf, 9, _Key, 0, 6);
			// The terminator at index 15 and the check byte at index 16 give a 17-byte frame.
			SendBuf[15] = 0x03;
			SendBuf[16] = CalXOR(SendBuf, 16);
			nSendLen = 17;

			nRet = SendData(SendBuf, nSendLen);
			if (nRet == K720_Serial.OK) {
				RecordInfo[0] = "TX: ";
				for (i = 0; i < nSendLen; i++)
					RecordInfo[0] += ByteToString(SendBuf[i]);
				RecordInfo[0] += "\r\n";
				// 接收应答
				nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
				if (nRet == 0) {
					// The reply checks match the card-ID read, but success copies nothing back. OK
					// only means the device answered 0x50 to this command.
					if (RecvBuf[6] != SendBuf[5]) {
						// 命令不符
						nRet = ERR;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
								+ ", " + SectorAddr + ", " + _KeyType + ", \""
								+ ByteArrayToString(_Key, 6) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
							+ ", " + SectorAddr + ", " + _KeyType + ", \""
							+ ByteArrayToString(_Key, 6) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtiltemp1.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", "
						+ SectorAddr + ", " + _KeyType + ", \""
						+ ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}

	// 函数: K720_S50ReadBlock
	// 依据提供的通道地址读取Mifare 1卡指定地址的块数据
	// 输入:
	// [00..15] 设备使用通道地址依赖于硬件开关的配置(4个开关)
	// [SectorAddr] Mifare 1卡扇区号（0-15）
	// [BlockAddr] Mifare 1卡快号（4为一个扇区0,1,2,3）
	//
	// 输出:
	// [BlockData] Mifare 1卡响应块数据
	// [RecordInfo]通讯记录信息(字符转)
	//
	// 返回:
	// OK(0):操作成功,同时输出参数有效
	// ERR(-1):通讯出错,同时输出参数悬空
	// 其他返回值：操作出错,同时输出参数悬空
	public synchronized int K720_S50ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr,
			byte[] BlockData, String[] RecordInfo) {
		 
		int nRet, i;
		int nSendLen = 0;
		byte[] SendBuf = new byte[11];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];

		// 发送命令
		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			// 提供的设备地址参数有效
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[3] = 0x00;
			// The length 3 covers 0x3B, 0x33 and the single block-number byte.
			SendBuf[4] = 0x03;
			SendBuf[5] = 0x3B;
			SendBuf[6] = 0x33;
			// The block number is absolute: sector 2, block 1 gives 2*4+1 = 9, and sector 15,
			// block 3 gives 63. The device sees only the sum, so sector 0 block 4 and sector 1
			// block 0 both send 4.
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
			SendBuf[8] = 0x03;
			SendBuf[9] = CalXOR(SendBuf, 9);
			nSendLen = 10;
			nRet = SendData(SendBuf, nSendLen);
			if (nRet == K720_Serial.OK) {
				RecordInfo[0] = "TX: ";
				for (i = 0; i < nSendLen; i++)
					RecordInfo[0] += ByteToString(SendBuf[i]);
				RecordInfo[0] += "\r\n";
				// 接收应答
				nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
				if (nRet == 0) {
					// A mismatched command echo returns ERR before RecvBuf[5] is looked at, and
					// BlockData is left as it was.
					if (RecvBuf[6] != SendBuf[5]) {
						// 命令不符
						nRet = ERR;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet + "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0] - 10);
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr
								+ ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr
							+ ", BlockData, RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtiltemp1.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", "
						+ SectorAddr + ", " + BlockAddr
						+ ", BlockData, RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}

	// 函数: K720_S50WriteBlock
	// 依据提供的通道地址写数据到Mifare 1卡指定地址的块
	// 输入:
	// [00..15] 设备使用通道地址依赖于硬件开关的配置(4个开关)
	// [SectorAddr] Mifare 1卡扇区号（0-15）
	// [BlockAddr] Mifare 1卡快号（4为一个扇区0,1,2,3）
	// [BlockData] Mifare 1卡向该扇区块中写入的数据
	//
	// 输出:
	// [RecordInfo]通讯记录信息(字符转)
	//
	// 返回:
	// OK(0):操作成功,同时输出参数有效
	// ERR(-1):通讯出错,同时输出参数悬空
	// 其他返回值：操作出错,同时输出参数悬空
	public synchronized int K720_S50WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr,
			byte[] BlockData, String[] RecordInfo) {
		 
		int nRet, i;
		int nSendLen = 0;
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];

		// 发送命令
		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			// 提供的设备地址参数有效
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[3] = 0x00;
			// 0x13 = 19 counts 0x3B, 0x34, the block number and 16 data bytes.
			SendBuf[4] = 0x13;
			SendBuf[5] = 0x3B;
			SendBuf[6] = 0x34;
			// The block number uses the same SectorAddr * 4 + BlockAddr sum as the read, so a
			// write and a later read of the same pair target the same block.
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
			// BlockData needs at least 16 elements, since all of SendBuf[8..23] is taken from it.
			CopyArray(SendBuf, 8, BlockData, 0, 16);
			SendBuf[24] = 0x03;
			// The terminator at index 24 and the check byte at index 25 make a 26-byte frame.
			SendBuf[25] = CalXOR(SendBuf, 25);
			nSendLen = 26;

			nRet = SendData(SendBuf, nSendLen);
			if (nRet == K720_Serial.OK) {
				RecordInfo[0] = "TX: ";
				for (i = 0; i < nSendLen; i++)
					RecordInfo[0] += ByteToString(SendBuf[i]);
				RecordInfo[0] += "\r\n";
				// 接收应答
				nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
				if (nRet == 0) {
					if (RecvBuf[6] != SendBuf[5]) {
						// 命令不符
						nRet = ERR;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr + ", \""
								+ ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtiltemp1.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", "
						+ SectorAddr + ", " + BlockAddr + ", \""
						+ ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}

	// 函数: K720_S50InitValue
	// 依据提供的通道地址把Mifare 1卡指定地址的块初始化为数值块
	// 输入:
	// [00..15] 设备使用通道地址依赖于硬件开关的配置(4个开关)
	// [SectorAddr] Mifare 1卡扇区号（0-15）
	// [BlockAddr] Mifare 1卡快号（4为一个扇区0,1,2,3）
	// [BlockData] Mifare 1卡向该扇区块中写入数值数据（4字节）
	//
	// 输出:
	// [RecordInfo]通讯记录信息(字符转)
	//
	// 返回:
	// OK(0):操作成功,同时输出参数有效
	// ERR(-1):通讯出错,同时输出参数悬空
	// 其他返回值：操作出错,同时输出参数悬空
	public synchronized int K720_S50InitValue(byte MacAddr, byte SectorAddr, byte BlockAddr,
			byte[] BlockData, String[] RecordInfo) {
		 
		int nRet, i;
		int nSendLen = 0;
		byte[] SendBuf = new byte[27];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];

		// 发送命令
		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			// 提供的设备地址参数有效
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[3] = 0x00;
			// This is the same 19-byte length as a block write, because the four value bytes are
			// expanded into a full 16-byte block before sending.
			SendBuf[4] = 0x13;
			SendBuf[5] = 0x3B;
			SendBuf[6] = 0x35;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
			// 数值块格式: 数值, 数值取反, 数值, 地址/地址取反交替
			CopyArray(SendBuf, 8, BlockData, 0, 4);
			for (i = 0; i < 4; i++) {
				// ~ inverts every bit of the widened int, and the cast keeps the low 8 bits, so
				// 0x01 becomes 0xFE and 0x00 becomes 0xFF.
				SendBuf[12 + i] = (byte) ~BlockData[i];
			}
			// The value is repeated here in 16..19. Only BlockData[0..3] are ever read, so a
			// 4-byte array is enough.
			CopyArray(SendBuf, 16, BlockData, 0, 4);
			for (i = 0; i < 4; i++) {
				// Even slots get the block number and odd slots get its complement, so 9
				// alternates with 0xF6.
				if (i % 2 == 0)
					SendBuf[20 + i] = (byte) (SectorAddr * 4 + BlockAddr);
				else
					SendBuf[20 + i] = (byte) ~(SectorAddr * 4 + BlockAddr);
			}
			SendBuf[24] = 0x03;
			SendBuf[25] = CalXOR(SendBuf, 25);
			nSendLen = 26;
			nRet = SendData(SendBuf, nSendLen);
			if (nRet == K720_Serial.OK) {
				RecordInfo[0] = "TX: ";
				for (i = 0; i < nSendLen; i++)
					RecordInfo[0] += ByteToString(SendBuf[i]);
				RecordInfo[0] += "\r\n";
				// 接收应答
				nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
				if (nRet == 0) {
					// The reply is handled exactly as in the block write. OK means only that the
					// device answered 0x50, and nothing is copied back.
					if (RecvBuf[6] != SendBuf[5]) {
						// 命令不符
						nRet = ERR;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr + ", \""
								+ ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtiltemp1.i(TAG1, "K720_S50InitValue(" + MacAddr + ", "
						+ SectorAddr + ", " + BlockAddr + ", \""
						+ ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}
}
