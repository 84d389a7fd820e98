/*
 * Talks to a device over a serial port using framed commands and an ACK/ENQ handshake, with all
 * port state held in static fields shared by every instance. One of the open methods must run
 * first, because every send and receive helper returns Bad_CommOpen until both streams are set. A
 * command goes out through SendData, then CommandEX_Addr waits for ACK, answers with ENQ plus the
 * address, and reads the reply header and body. Each step appends hex text of the bytes moved to
 * RecordInfo[0], which callers get back as a log. The API methods are synchronized on the
 * instance, while the port and streams they use are static.
 */
package FendaTor;

import android.content.Context;

import android_ttceserialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class K720_Serial {

	/**
	 * The one port shared by all instances; open replaces it and K720_CommClose closes it and sets
	 * it to null.
	 */
	private static SerialPort open_Serial;

	/**
	 * Device-level result codes; OK (0) is success, and K720_S50DetectCard can pass a device error
	 * byte straight through in this range.
	 */
	static int ERR = -1;
	static int OK = 0;
	static int NOCARD = 1;
	static int ERRCARD = 2;
	static int ERRRDCARD = 3;
	static int ERRWRCARD = 4;
	static int ERRCARDSEC = 5;
	static int ERRCARDKEY = 6;
	static int ERRCARDLOCKED = 7;
	static int ERRMSG = 8;
	static int ERRRFCARD = 9;
	static int ERRFORMAT = 10;
	static int ERROVERFLOW = 11;
	static int UNKNOWCARD = 12;
	static int ERRCARDPOSITION = 14;

	static int PAC_ADDRESS = 1021;
	/**
	 * ASCII control-code values used to frame the exchange; ACK and NAK are ints so they can be
	 * compared with received bytes after sign extension.
	 */
	static byte ENQ = 5;
	static int ACK = 6;
	static int NAK = 21;
	static byte EOT = 4;
	static int CAN = 24;
	static byte STX = 2;
	static int ETX = 3;
	static int US = 31;
	static int JINKA_TIMEOUT = -3;

	/**
	 * Negative codes for port and framing failures, kept apart from the device result codes above.
	 */
	static int Bad_CommOpen = -101;
	static int Bad_CommSet = -102;
	static int Bad_CommTimeouts = -999;
	static int Bad_CommQueue = -998;
	static int Bad_CommClose = -105;
	static int Bad_SendByte = -106;
	static int Bad_SendData_Len = -107;
	static int Bad_ReceiveData_ReadFile = -103;
	static int Bad_ReceiveData_Len = -104;
	static int Bad_Parameter = -200;
	static int Bad_CheckAck = -120;
	static int Bad_CheckSTX = -121;
	static int Bad_HaveNoRight = -122;

	// Move Card Status
	static int CardBoxEmpty = 0xA0;
	static int CardBoxFull = 0xA1;
	static int RetainBoxFull = 0xA2;
	static int HaveCard = 0xA3;
	static int HaveNoCard = 0xA4;
	static int MoveCardTimeOut = 0xA5;
	static int EnterCardTimeOut = 0xA6;

	// 送卡時間
	static int SendCard_Time = 15000;
	// 吐/退卡時間
	static int EjectCard_Time = 4000;
	// 回收時間
	static int RetainCard_Time = 4000;

	//设备状态
	static byte IDLE = '0';
	static byte FAULT = '1';
	static byte READY_FAILED = '2';
	static byte SENDINGCARD = '3';
	static byte RETAININGCARD = '4';
	static byte SENDCARD_FAILED = '5';
	static byte RETAINCARD_FAILED = '6';

	//传输通道状态
	static byte OVERLAP = '0';
	static byte JAM = '1';
	static byte MEDIAPRESENT = '2';
	static byte MEDIANOTPRESENT = '3';
	static byte MEDIAENTERING = '4';

	//卡箱状态
	static byte CARDBOXEMPTY = '0';
	static byte CARDBOXLESS = '1';
	static byte CARDBOXMORE = '2';
	static byte CARDBOXNOTFULL = '3';
	static byte CARDBOXFULL = '4';

	//退卡箱状态
	static byte RETAINBOXNOTFULL = '0';
	static byte RETAINBOXFULL = '1';

	private static String VERSION = "K720_Dll_Andriod_V1.0.0";
	private static InputStream mInputStream = null;
	private static OutputStream mOutputStream = null;
	private static Context mContext = null;

	private static String TAG = "Serial Data";
	private static String TAG1 = "Call Function";

	/**
	 * When true, open initialises LogUtil with mContext and the API methods log each call and
	 * its result.
	 */
	private static boolean Debug = false;

	public static byte m_MacAddr = 0;

	private static int m_sleeptime = 300;

	/**
	 * Must run before open when Debug is true, because open passes this context to the logger.
	 */
	public static void CopyContext(Context context) {
		mContext = context;
	}

	public static void open(String StrPort, int Baudate)
			throws SecurityException, IOException, InvalidParameterException {

		// Exceptions from opening reach the caller before the streams are reassigned, so a failed
		// open leaves any earlier streams in place.
		open_Serial = new SerialPort(new File(StrPort), Baudate, 0);

		mOutputStream = open_Serial.getOutputStream();
		mInputStream = open_Serial.getInputStream();

		if (Debug) {
			LogUtil.init(mContext, true, 5);
		}
	}

	/**
	 * A negative length is read as an unsigned byte count, so -1 copies 255 bytes; dest must have
	 * room at destoffset for that many.
	 */
	private static void CopyArray(byte[] dest, int destoffset, byte[] data,
			int offset, int length) {

		if (length < 0) {
			length = length + 256;
		}

		for (int i = 0; i < length; i++) {
			dest[i + destoffset] = data[i + offset];
		}
	}

	/**
	 * Drops any pending input before writing, so the next ReceiveData sees only bytes that arrive
	 * after this command.
	 */
	private static int SendData(byte[] Send_Data, int SendLength) {

		if (mInputStream == null || mOutputStream == null) {
			return Bad_CommOpen;
		}

		try {

			// Same unsigned-byte rule as CopyArray: -100 becomes 156 bytes sent.
			if (SendLength < 0) {
				SendLength = SendLength + 256;
			}

			mOutputStream.flush();

			// Whatever is already buffered is read into a scratch array and thrown away.
			int re = mInputStream.available();

			if (re > 0) {
				byte[] b = new byte[re + 2048];
				mInputStream.read(b, 0, re + 2048);
			}

			for (int i = 0; i < SendLength; i++) {
				mOutputStream.write(Send_Data[i]);
			}

			if (Debug) {
				LogUtil.i(TAG, "Send Data: "
						+ ByteArrayToString(Send_Data, SendLength));
			}

			System.out.println("TX:" + ByteArrayToString(Send_Data, SendLength));

		} catch (IOException e) {
			e.printStackTrace();
			return Bad_SendByte;
		}

		return OK;

	}

	/**
	 * Polls every 10 ms until Recvlength bytes are available, up to 200 polls (about 2 s), then
	 * reads exactly that many into RecvData from index 0.
	 */
	private static int ReceiveData(byte[] RecvData, int Recvlength) {

		if (mInputStream == null || mOutputStream == null) {
			return Bad_CommOpen;
		}

		int re = 0;
		int ntry = 0;
		int lastPos;

		try {
			while (mInputStream.available() < Recvlength) {
				Thread.sleep(10);
				if (++ntry > 200) {
					return Bad_ReceiveData_ReadFile;
				}
			}

			ntry = 0;
			lastPos = 0;

			// read may return fewer bytes than asked, so partial reads are added up; more than
			// five reads counts as failure.
			while (lastPos < Recvlength) {

				re = mInputStream.read(RecvData, lastPos, Recvlength - lastPos);
				lastPos += re;

				if (++ntry > 5) {
					return Bad_ReceiveData_ReadFile;
				}
			}

			if (lastPos < 1) {
				return Bad_ReceiveData_ReadFile;
			}

			if (Debug) {
				LogUtil.i(TAG, "Recv Data: "
						+ ByteArrayToString(RecvData, Recvlength));
			}

			System.out.println("TX:" + ByteArrayToString(RecvData, Recvlength));

		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		}

		return OK;

	}

	/**
	 * Same as ReceiveData except it gives up after 5 polls (about 50 ms) and does not print the
	 * bytes.
	 */
	private static int ReceiveDatatest(byte[] RecvData, int Recvlength) {

		if (mInputStream == null || mOutputStream == null) {
			return Bad_CommOpen;
		}

		int re = 0;
		int ntry = 0;
		int lastPos;

		try {
			while (mInputStream.available() < Recvlength) {
				Thread.sleep(10);
				if (++ntry > 5) {
					return Bad_ReceiveData_ReadFile;
				}
			}

			ntry = 0;
			lastPos = 0;

			while (lastPos < Recvlength) {

				re = mInputStream.read(RecvData, lastPos, Recvlength - lastPos);
				lastPos += re;

				if (++ntry > 5) {
					return Bad_ReceiveData_ReadFile;
				}
			}

			if (lastPos < 1) {
				return Bad_ReceiveData_ReadFile;
			}

			if (Debug) {
				LogUtil.i(TAG, "Recv Data: "
						+ ByteArrayToString(RecvData, Recvlength));
			}

		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		}

		return OK;
	}

	/**
	 * XOR of the first length bytes; for example 0x02 and 0x03 give 0x01. Used as the frame's
	 * final check byte.
	 */
	private static byte CalXOR(byte[] Data, int length) {

		byte XORValue = 0;

		for (int i = 0; i < length; i++) {
			XORValue = (byte) (Data[i] ^ XORValue);
		}

		return XORValue;
	}

	/**
	 * Each byte is sign-extended to a char, so bytes 0x80 and above become chars near 0xFFFF
	 * rather than Latin-1 characters.
	 */
	public static String ByteToString(byte[] by, int len) {

		String str = "";

		for (int i = 0; i < len; i++) {

			char ch = (char) by[i];

			str += ch;

		}
		return str;
	}

	/**
	 * Two uppercase hex digits with no separator, e.g. 0x0A gives "0A" and -1 gives "FF".
	 */
	public static String ByteToString(byte by) {

		String str = "";

		String s = Integer.toHexString(by & 0xFF);

		if (s.length() == 1) {
			s = "0" + s;
		}

		str += s.toUpperCase();

		return str;
	}

	/**
	 * Space-separated hex with a trailing space, e.g. {0x02, 0xAB} with length 2 gives "02 AB ".
	 */
	public static String ByteArrayToString(byte[] by, int length) {
		String str = "";

		for (int i = 0; i < length; i++) {
			String s = Integer.toHexString(by[i] & 0xFF);

			if (s.length() == 1) {
				s = "0" + s;
			}

			str += s.toUpperCase() + " ";
		}
		return str;
	}

	/**
	 * Same ACK check and ENQ reply that begin CommandEX_Addr, without reading a reply frame
	 * afterward.
	 */
	private static int K720_AckEnq(byte MacAddr, String[] RecordInfo) {
		byte[] SendBuf = new byte[3];
		byte[] Address = new byte[2];
		byte[] RecvBuf = new byte[10];

		int re;

		if (mInputStream == null || mOutputStream == null) {
			return Bad_CommOpen;
		}

		if (MacAddr < 0 || MacAddr > 15) {
			return Bad_Parameter;
		}

		// Address 0..15 is sent as two ASCII digits: 7 becomes "07", and 12 becomes "12" because
		// '0' + 12 - 10 is '2'.
		if (MacAddr >= 0 && MacAddr <= 9) {
			Address[0] = '0';
			Address[1] = (byte) (MacAddr + '0');
		} else {
			Address[0] = '1';
			Address[1] = (byte) (MacAddr + '0' - 10);
		}

		re = ReceiveData(RecvBuf, 3);
		if (re == OK) {
			RecordInfo[0] += "RX: ";
			RecordInfo[0] += ByteToString(RecvBuf[0]);
			RecordInfo[0] += ByteToString(RecvBuf[1]);
			RecordInfo[0] += ByteToString(RecvBuf[2]);
			RecordInfo[0] += "\r\n";
		} else {
			return re;
		}

		// NAK (21) yields -11; any other first byte that is not ACK yields Bad_CheckAck.
		if (RecvBuf[0] == NAK) {
			return -11;
		} else if (RecvBuf[0] != ACK) {
			return Bad_CheckAck;
		}

		SendBuf[0] = ENQ;
		SendBuf[1] = Address[0];
		SendBuf[2] = Address[1];

		re = SendData(SendBuf, 3);
		if (re == OK) {
			RecordInfo[0] += "TX: ";
			RecordInfo[0] += ByteToString(SendBuf[0]);
			RecordInfo[0] += ByteToString(SendBuf[1]);
			RecordInfo[0] += ByteToString(SendBuf[2]);
			RecordInfo[0] += "\r\n";
		} else {
			return re;
		}

		return OK;
	}

	/**
	 * Runs after a command frame is sent: reads 3 bytes and checks ACK, sends ENQ plus address,
	 * reads a 5-byte header, then the body. Header and body end up together in RecvData, and
	 * Recvlength[0] gets the total.
	 */
	private static int CommandEX_Addr(byte MacAddr, byte[] RecvData,
			int[] Recvlength, String[] RecordInfo) {
		byte[] Temp = new byte[4];
		byte[] Address = new byte[2];
		byte[] RecvBuf = new byte[500];

		int re;

		if (mInputStream == null || mOutputStream == null) {
			return Bad_CommOpen;
		}

		if (MacAddr < 0 || MacAddr > 15) {
			return Bad_Parameter;
		}

		if (MacAddr >= 0 && MacAddr <= 9) {
			Address[0] = '0';
			Address[1] = (byte) (MacAddr + '0');
		} else {
			Address[0] = '1';
			Address[1] = (byte) (MacAddr + '0' - 10);
		}

		re = ReceiveData(RecvBuf, 3);
		if (re == OK) {
			RecordInfo[0] += "RX: ";
			RecordInfo[0] += ByteToString(RecvBuf[0]);
			RecordInfo[0] += ByteToString(RecvBuf[1]);
			RecordInfo[0] += ByteToString(RecvBuf[2]);
			RecordInfo[0] += "\r\n";

		} else {
			return re;
		}

		if (RecvBuf[0] == NAK) {
			return -11;
		} else if (RecvBuf[0] != ACK) {
			return Bad_CheckAck;
		}

		Temp[0] = ENQ;
		Temp[1] = Address[0];
		Temp[2] = Address[1];

		re = SendData(Temp, 3);
		if (re == OK) {
			RecordInfo[0] += "TX: ";
			RecordInfo[0] += ByteToString(Temp[0]);
			RecordInfo[0] += ByteToString(Temp[1]);
			RecordInfo[0] += ByteToString(Temp[2]);
			RecordInfo[0] += "\r\n";
		} else {
			return re;
		}

		try {
			// Short pause after ENQ before waiting for the reply frame.
			Thread.sleep(30);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		re = ReceiveData(RecvBuf, 5);
		if (re != OK) {
			RecordInfo[0] += "RX: ";
			for (int i = 0; i < 5; i++) {
				RecordInfo[0] += ByteToString(RecvBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			return re;
		}

		// On each header failure the 5 header bytes are logged before returning.
		if (RecvBuf[0] != STX) {
			RecordInfo[0] += "RX: ";
			for (int i = 0; i < 5; i++) {
				RecordInfo[0] += ByteToString(RecvBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			return Bad_CheckSTX;
		}

		// The reply must echo the same two address characters sent with ENQ.
		if (RecvBuf[1] != Address[0] || RecvBuf[2] != Address[1]) {
			RecordInfo[0] += "RX: ";
			for (int i = 0; i < 5; i++) {
				RecordInfo[0] += ByteToString(RecvBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			return ERR;
		}

		// Big-endian payload length plus 2 trailing bytes, matching the ETX and XOR byte that the
		// send side appends. Header bytes 00 04 give len 6, so the full frame is 11 bytes.
		int len = ((RecvBuf[3] & 0xFF) * 256 + (RecvBuf[4] & 0xFF)) + 2;

		// len must fit the 500-byte scratch buffer, and len + 5 must fit the caller's buffer.
		if (len > RecvBuf.length || len + 5 > RecvData.length) {
			RecordInfo[0] += "RX: ";
			for (int i = 0; i < 5; i++) {
				RecordInfo[0] += ByteToString(RecvBuf[i]);
			}
			RecordInfo[0] += "\r\n";
			return Bad_ReceiveData_Len;
		}

		// The header is saved first because RecvBuf is reused for the body.
		CopyArray(RecvData, 0, RecvBuf, 0, 5);
		re = ReceiveData(RecvBuf, len);
		if (re != OK) {
			return re;
		}

		CopyArray(RecvData, 5, RecvBuf, 0, len);

		RecordInfo[0] += "RX: ";
		for (int i = 0; i < len + 5; i++) {
			RecordInfo[0] += ByteToString(RecvData[i]);
		}
		RecordInfo[0] += "\r\n";

		Recvlength[0] = len + 5;

		return OK;
	}

	// API
	public synchronized int K720_CommOpen(String StrPort) {
		int re = OK;

		try {
			// Opens at 9600 baud; K720_CommOpenWithBaud takes any other rate.
			open(StrPort, 9600);

			if (Debug) {
				LogUtil.i(TAG1, "K720_CommOpen(" + StrPort + ")");
			}
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (SecurityException e) {
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (IOException e) {
			e.printStackTrace();
			re = Bad_CommOpen;
		}

		return re;
	}

	public synchronized int K720_CommOpenWithBaud(String StrPort, int Baudate) {

		int re = OK;
		try {
			open(StrPort, Baudate);
			if (Debug) {
				LogUtil.i(TAG1, "K720_CommOpenWithBaud(" + StrPort + ", "
						+ Baudate + ")");
			}
		} catch (InvalidParameterException e) {
			System.out.println("Open SecurityException");
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (SecurityException e) {
			System.out.println("Open IOException");
			e.printStackTrace();
			re = Bad_CommOpen;
		} catch (IOException e) {
			System.out.println("Open InvalidParameterException");
			e.printStackTrace();
			re = Bad_CommOpen;
		}
		return re;
	}

	public synchronized int K720_CommClose() {

		// If no port was opened, the port is left as is and OK is still returned.
		if (open_Serial != null) {
			open_Serial.close();
		}

		if (Debug) {
			LogUtil.i(TAG1, "K720_CommClose()");
		}

		open_Serial = null;
		mInputStream = null;
		mOutputStream = null;

		return OK;
	}

	public synchronized int K720_GetDllVersion(String[] strVersion) {

		// strVersion must have at least one element; element 0 receives the fixed version text.
		strVersion[0] = VERSION;
		return OK;
	}

	public synchronized int K720_S50DetectCard(byte MacAddr, String[] RecordInfo) {

		// SendBuf holds the 9-byte frame: STX, two address characters, two length bytes, payload
		// ';' '0', ETX, then XOR.
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];

		int nSendLen = 0;
		int nRet = 0;

		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;
		if (MacAddr < 0 || MacAddr > 15) {
			if (Debug) {
				LogUtil
						.i(TAG1, "K720_S50DetectCard(" + MacAddr
								+ ", RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}
		if (MacAddr >= 0 && MacAddr <= 9) {
			SendBuf[1] = '0';
			SendBuf[2] = (byte) (MacAddr + '0');
		} else {
			SendBuf[1] = '1';
			SendBuf[2] = (byte) (MacAddr + '0' - 10);
		}
		SendBuf[3] = 0x00;
		// The length field counts only the payload, here the two bytes ';' and '0'.
		SendBuf[4] = 0x02;
		SendBuf[5] = ';';
		SendBuf[6] = '0';
		SendBuf[7] = 0x03;

		// The check byte is the XOR of bytes 0 through 7, from STX to ETX.
		SendBuf[8] = CalXOR(SendBuf, 8);

		nSendLen = 9;

		nRet = SendData(SendBuf, nSendLen);
		if (nRet == OK) {
			// Assignment, not append, so the log starts fresh with this command; the helpers then
			// append to it. RecordInfo must have at least one element.
			RecordInfo[0] = "TX: ";
			for (int i = 0; i < nSendLen; i++) {
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";

			nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

			if (nRet != 0) {
				if (Debug) {
					LogUtil
							.i(TAG1, "K720_S50DetectCard("
									+ MacAddr
									+ ", RecordInfo)->CommandEX_Addr return "
									+ nRet);
				}
				return nRet;
			}

			// The body starts at index 5, and RecvBuf[6] must echo the command byte sent at
			// SendBuf[5].
			if (RecvBuf[6] != SendBuf[5]) {
				if (Debug) {
					LogUtil
							.i(TAG1, "K720_S50DetectCard("
									+ MacAddr
									+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}

			// A status of 'N' with a zero code byte is reported as Bad_Parameter.
			if (RecvBuf[5] == 'N' && RecvBuf[8] == 0x00) {
				if (Debug) {
					LogUtil
							.i(TAG1, "K720_S50DetectCard("
									+ MacAddr
									+ ", RecordInfo) return Bad_Parameter");
				}
				return Bad_Parameter;
			}

			// Any status other than 'P' returns the code byte at index 8, e.g. 'N' with 0x01
			// returns 1, the value of NOCARD. That byte is sign-extended, so codes 0x80 and above
			// come back negative.
			if (RecvBuf[5] != 'P') {
				if (Debug) {
					LogUtil
							.i(TAG1, "K720_S50DetectCard(" + MacAddr
									+ ", RecordInfo) return " + RecvBuf[8]);
				}
				return RecvBuf[8];
			}

		} else {
			if (Debug) {
				LogUtil.i(TAG1, "K720_S50DetectCard(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
			return nRet;
		}
		if (Debug) {
			LogUtil.i(TAG1, "K720_S50DetectCard(" + MacAddr
					+ ", RecordInfo) return OK");
		}
		return OK;
	}


	/*
	 * Builds command frames for a card device reached on channel 0–15, sends each with SendData, reads
	 * the reply with CommandEX_Addr and turns the reply into a status code. Every public method takes
	 * the same path: check the address, encode it as two ASCII digits, fill in a length, two command
	 * bytes and the command's arguments, end with 0x03 and a CalXOR byte, send, record the sent bytes
	 * in RecordInfo[0], then receive and classify the reply. The methods share only the static
	 * constants and the Debug switch. Because they are synchronized, one call on an object finishes
	 * its send and receive before another call on it starts.
	 */
	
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
							LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet + "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 读取Mifare 卡号码错
						nRet = Bad_Parameter;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						CopyArray(CardID, 0, RecvBuf, 8, msgDataLen[0] - 10);
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr + ", \""
									+ ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
									+ ", CardID, RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
								+ ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtil.i(TAG1, "K720_S50GetCardID(" + MacAddr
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
							LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
									+ ", " + SectorAddr + ", " + _KeyType
									+ ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
								+ ", " + SectorAddr + ", " + _KeyType + ", \""
								+ ByteArrayToString(_Key, 6) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr
							+ ", " + SectorAddr + ", " + _KeyType + ", \""
							+ ByteArrayToString(_Key, 6) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtil.i(TAG1, "K720_S50LoadSecKey(" + MacAddr + ", "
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
							LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet + "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0] - 10);
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", BlockData, RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr
								+ ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr
							+ ", BlockData, RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtil.i(TAG1, "K720_S50ReadBlock(" + MacAddr + ", "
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
							LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr + ", \""
								+ ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtil.i(TAG1, "K720_S50WriteBlock(" + MacAddr + ", "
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
							LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + nRet
									+ "");
					} else if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0x00)) {
						// 否定应答(参数错误)
						nRet = Bad_Parameter;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
					} else if (RecvBuf[5] == 0x50) {
						// 正确应答
						nRet = K720_Serial.OK;
						if (Debug)
							LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
					} else {
						// 读取Mifare 卡错误码
						nRet = RecvBuf[8];
						if (Debug)
							LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr
									+ ", " + SectorAddr + ", " + BlockAddr
									+ ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return " + nRet);
					}
				} else {
					if (Debug)
						LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr
								+ ", " + SectorAddr + ", " + BlockAddr + ", \""
								+ ByteArrayToString(BlockData, 4) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
			} else {
				if (Debug)
					LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr + ", "
							+ SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4) + "\", RecordInfo)->SendData return " + nRet);
			}
		} else {
			// 提供的设备地址参数无效
			nRet = K720_Serial.Bad_Parameter;
			if (Debug)
				LogUtil.i(TAG1, "K720_S50InitValue(" + MacAddr + ", "
						+ SectorAddr + ", " + BlockAddr + ", \""
						+ ByteArrayToString(BlockData, 4) + "\", RecordInfo) return Bad_Parameter");
		}

		return nRet;
	}

	/*
	 * Builds fixed-layout command frames for a device addressed 0–15, sends each one, and turns the
	 * reply into an int status code. Every public method follows the same path: check the address,
	 * fill the frame, send it with SendData, write a hex trace of the sent bytes into RecordInfo[0],
	 * read the reply with CommandEX_Addr, then classify the reply. A frame is STX, two address bytes,
	 * a two-byte length, the command bytes and any payload, ETX, and a CalXOR check byte. The methods
	 * are synchronized on the instance, so one exchange on an object finishes before another starts.
	 */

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
					LogUtil.i(TAG1, "K720_S50Increment(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Increment(" + MacAddr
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
					LogUtil.i(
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
					LogUtil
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
					LogUtil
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
				LogUtil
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
				LogUtil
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
					LogUtil.i(TAG1, "K720_S50Decrement(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Decrement(" + MacAddr
							+ ", " + SectorAddr + ", " + BlockAddr + ", \""
							+ ByteArrayToString(BlockData, 4)
							+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtil.i(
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
					LogUtil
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
					LogUtil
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
				LogUtil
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
				LogUtil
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
					LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
							+ ", RecordInfo) return " + RecvBuf[8]);
				}
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S50Halt(" + MacAddr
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
					LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo)->CommandEX_Addr return " + nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return Bad_Parameter");
				}
				nRet = Bad_Parameter;
				return nRet;
			} else if (RecvBuf[5] == 0x50) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
							+ ", RecordInfo) return " + RecvBuf[8]);
				}
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S70DetectCard(" + MacAddr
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
					LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->CommandEX_Addr return "
							+ nRet);
				}
				return nRet;
			} else if (RecvBuf[6] != SendBuf[5]) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return " + ERR);
				}
				nRet = ERR;
				return nRet;
			}

			if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0x00) {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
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
					LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", \"" + ByteArrayToString(CardID, 4)
							+ "\", RecordInfo) return OK");
				}
				nRet = OK;
				return nRet;
			} else {
				if (Debug == true) {
					LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
							+ ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
				// For any status other than 0x4E or 0x50, CardID is left untouched and the detail
				// byte is returned as a signed int.
				nRet = RecvBuf[8];
				return nRet;
			}
		} else {
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
						+ ", CardID, RecordInfo)->SendData return " + nRet);
			}
		}
		}
		else{
			if (Debug == true) {
				LogUtil.i(TAG1, "K720_S70GetCardID(" + MacAddr
						+ ", CardID, RecordInfo) return Bad_Parameter");
			}
			nRet = Bad_Parameter;
			return nRet;
		}
		return nRet;
	}


	/*
	 * Builds and sends three framed commands to a K720 unit over a serial link: loading a six-byte
	 * sector key, reading one block and writing one block. Each method checks its arguments, builds a
	 * frame (STX, a two-digit address, a two-byte length, command bytes, payload, the byte 3, then a
	 * CalXOR check byte) and sends it with SendData. It then waits for a reply through CommandEX_Addr
	 * and turns the reply's status bytes into an int code. RecordInfo[0] gathers a text trace of the
	 * sent bytes, which CommandEX_Addr also receives. Each method is synchronized, so calls on one
	 * instance never interleave their send and reply steps.
	 */

	
    

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte _Key[], String RecordInfo[]){

        byte SendBuf[] = new byte[18];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        // Filled by CommandEX_Addr; element 0 is the reply length used by the read command to size
        // its copy.
        int msgDataLen[] = new int[2];

        int nRet;



        SendBuf[0] = STX;

        // The device address must be 0 to 15, because it is sent as two ASCII digits; anything
        // else returns Bad_Parameter without sending.
        if (MacAddr >= 0 && MacAddr <= 15) {

            // Addresses 0 to 9 become '0' followed by the digit. 10 to 15 become '1' followed by
            // the units digit, so 12 gives 0x31, 0x32.
            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            // The two length bytes count the bytes from offset 5 up to the byte before the
            // trailing 3: 0x3C, 50, the sector, the key type and six key bytes make 10.
            SendBuf[3] = 0;
            SendBuf[4] = 10;
            SendBuf[5] = 0x3C;
            SendBuf[6] = 50;

            // The sector and key type go out unchecked, so their ranges are left to the device.
            SendBuf[7] = SectorAddr;

            SendBuf[8] = _KeyType;

            // Copies _Key[0..5] into offsets 9 to 14, so _Key must hold at least six bytes.
            CopyArray(SendBuf, 9, _Key, 0, 6);

            // The byte 3 (ASCII ETX, pairing with STX) closes the data part, and the check byte
            // follows it.
            SendBuf[15] = 3;

            // The check byte is computed over offsets 0 to 15, the STX and trailing 3 included,
            // and stored at 16.
            SendBuf[16] = CalXOR(SendBuf, 16);

            SendLength = 17;

            // If SendData does not return OK, RecordInfo is left untouched and its code is
            // returned as is.
            nRet = SendData(SendBuf, SendLength);

            if (nRet == OK) {

                // The trace starts only after a successful send, then passes to CommandEX_Addr,
                // which gets the same array.
                RecordInfo[0] = "TX: ";
                for (int i = 0; i < SendLength; i++) {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }

                RecordInfo[0] += "\r\n";
                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                if (nRet == OK) {

                    // Reply offset 6 must echo the 0x3C sent at offset 5; otherwise the reply is
                    // taken as not belonging to this request and ERR is returned.
                    if (RecvBuf[6] == SendBuf[5]) {

                        // A status byte of 0x4E with code 0 at offset 8 means the device refused
                        // the command number, which is reported as Bad_Parameter.
                        if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                            if(Debug){
                                LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                        + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;



                        } else {

                            // Status byte 0x50 means success; any other status returns the device
                            // code from offset 8.
                            if (RecvBuf[5] == 0x50) { //指令執行成功

                                if(Debug){
                                    LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return OK");
                                }
                                return OK;

                            } else {

                                if(Debug){
                                    LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + RecvBuf[8]);
                                }
                                return RecvBuf[8];

                            }
                        }
                    } else {

                        if(Debug){
                            LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                    + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                        }

                        return ERR;
                    }
                }else{

                    if(Debug){
                        LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
                    }

                    // A failure inside CommandEX_Addr is passed up unchanged, so callers see its
                    // code and not ERR.
                    return nRet;

                }
            } else{

                if(Debug){
                    LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->SendData return " + nRet);
                }
            }
        } else{

            if(Debug){
                LogUtil.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                        + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
            }

            // Only the argument-check branch sets nRet here; the failed-send branch falls through
            // with the SendData result.
            nRet=Bad_Parameter;
        }
        return nRet;
    }

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte BlockData[], String RecordInfo[]){

        // A read frame is 10 bytes: header, command 0x3C 51, one address byte, the byte 3 and the
        // check byte.
        byte SendBuf[] = new byte[11];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        int msgDataLen[] = new int[2];

        byte Addr;
        int nRet;


        SendBuf[0] = STX;

        if (MacAddr >= 0 && MacAddr <= 15) {

            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            // Blocks 0 to 15 pass here, but sectors 0 to 31 take only blocks 0 to 3 below.
            if (BlockAddr >= 0 && BlockAddr <= 15) {

                // Sectors above 39 are rejected before anything is sent.
                if (SectorAddr >= 0 && SectorAddr <= 39) {

                    if (SectorAddr >= 0 && SectorAddr <= 31) { //0~31 Sector，每個Sector有4個Block

                        if (BlockAddr <= 3) {
                            // Small sectors map four blocks each onto addresses 0 to 127. For
                            // example, sector 5 block 2 gives 5*4+2 = 22, and sector 31 block 3
                            // gives 127.
                            Addr = (byte)(SectorAddr * 4 + BlockAddr);
                        } else {
                            if(Debug){
                                LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;
                        }

                    } else { //32~39 Sector，每個Sector有16個Block
                        // Sectors 32 to 39 map sixteen blocks each onto addresses from 0x80 up.
                        // For example, sector 33 block 15 gives 1*16+128+15 = 159 (0x9F), and
                        // sector 39 block 15 gives 255, so the byte cast keeps the bit pattern
                        // even though the Java byte reads as negative.
                        Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
                    }

                    SendBuf[3] = 0;
                    // The length 3 counts 0x3C, 51 and the address byte.
                    SendBuf[4] = 3;
                    SendBuf[5] = 0x3C;
                    SendBuf[6] = 51;

                    SendBuf[7] = Addr;
                    // The byte 3 at offset 8 closes the data part; the check byte over offsets 0
                    // to 8 follows at 9.
                    SendBuf[8] = 3;
                    SendBuf[9] = CalXOR(SendBuf, 9);
                    SendLength = 10;

                    nRet = SendData(SendBuf, SendLength);

                    if (nRet == OK) {

                        RecordInfo[0] = "TX: ";
                        for (int i = 0; i < SendLength; i++) {
                            RecordInfo[0] += ByteToString(SendBuf[i]);
                        }

                        RecordInfo[0] += "\r\n";

                        // RecordInfo already holds the TX line when it is handed on for the reply.
                        nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                        if (nRet == OK) {

                            if (RecvBuf[6] == SendBuf[5]) {

                                if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                                    if(Debug){
                                        LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                                    }
                                    return Bad_Parameter;



                                } else {

                                    if (RecvBuf[5] == 0x50) { //指令執行成功
                                        // The block data starts at reply offset 8. The number of
                                        // bytes copied is the reply length less 10 framing bytes,
                                        // so BlockData must be large enough for what the device
                                        // returns; the debug line assumes 16.
                                        CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0] - 10);
                                        if(Debug){
                                            LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
                                        }
                                        return OK;

                                    } else {

                                        if(Debug){
                                            LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", BlockData, RecordInfo) return " + RecvBuf[8]);
                                        }
                                        // Device error codes come back as the raw byte from offset
                                        // 8, widened to int.
                                        return RecvBuf[8];

                                    }
                                }
                            } else {

                                if(Debug){
                                    LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                            + BlockAddr + ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                                }
                                return ERR;
                            }
                        }else{

                            if(Debug){
                                LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
                            }
                            return nRet;
                        }
                    } else{

                        if(Debug){
                            LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                    + BlockAddr + ", BlockData, RecordInfo)->SendData return " + nRet);
                        }
                    }
                } else{

                    if(Debug){
                        LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                    }

                    // Each range failure returns Bad_Parameter and sends nothing to the device.
                    nRet=Bad_Parameter;
                }
            } else{

                if(Debug){
                    LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                            + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                }

                nRet=Bad_Parameter;
            }
        } else{

            if(Debug){
                LogUtil.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                        + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
            }

            nRet=Bad_Parameter;
        }
        // Reached with Bad_Parameter from a range check or with the SendData code after a failed
        // send.
        return nRet;
    }

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte BlockData[], String RecordInfo[]){

        // A write frame is 26 bytes: header, command 0x3C 52, the address, 16 data bytes, the byte
        // 3 and the check byte.
        byte SendBuf[] = new byte[27];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        int msgDataLen[] = new int[2];

        byte Addr;
        int nRet;


        SendBuf[0] = STX;

        if (MacAddr >= 0 && MacAddr <= 15) {

            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            if (BlockAddr >= 0 && BlockAddr <= 15) {

                if (SectorAddr >= 0 && SectorAddr <= 39) {

                    if (SectorAddr >= 0 && SectorAddr <= 31) {

                        if (BlockAddr <= 3) {
                            Addr = (byte)(SectorAddr * 4 + BlockAddr);
                        } else {
                            if(Debug){
                                LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;
                        }

                    } else {
                        // Same address mapping as the read command, so a block written here is
                        // read back with the same sector and block numbers.
                        Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
                    }

                    SendBuf[3] = 0;
                    // The length 19 counts 0x3C, 52, the address byte and 16 data bytes.
                    SendBuf[4] = 19;
                    SendBuf[5] = 0x3C;
                    SendBuf[6] = 52;

                    SendBuf[7] = Addr;

                    // Copies exactly BlockData[0..15] into offsets 8 to 23, so BlockData must hold
                    // at least 16 bytes.
                    CopyArray(SendBuf, 8, BlockData, 0, 16);

                    SendBuf[24] = 3;

                    // The check byte covers offsets 0 to 24, including the byte 3 at 24.
                    SendBuf[25] = CalXOR(SendBuf, 25);

                    SendLength = 26;

                    // Nothing is sent until every range check has passed, so a rejected call
                    // leaves the device untouched.
                    nRet = SendData(SendBuf, SendLength);

                    if (nRet == OK) {

                        RecordInfo[0] = "TX: ";
                        for (int i = 0; i < SendLength; i++) {
                            RecordInfo[0] += ByteToString(SendBuf[i]);
                        }

                        RecordInfo[0] += "\r\n";
                        nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                        if (nRet == OK) {

                            // As with the other commands, a reply whose offset 6 does not echo
                            // 0x3C returns ERR and is not read further.
                            if (RecvBuf[6] == SendBuf[5]) {

                                if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                                    if(Debug){
                                        LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                                    }
                                    return Bad_Parameter;



                                } else {

                                    // A write reply carries no data, so success only returns OK,
                                    // and BlockData is not changed.
                                    if (RecvBuf[5] == 0x50) { //指令執行成功

                                        if(Debug){
                                            LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
                                        }
                                        return OK;

                                    } else {

                                        if(Debug){
                                            LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);
                                        }
                                        return RecvBuf[8];

                                    }
                                }
                            } else {

                                if(Debug){
                                    LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                            + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                                }
                                return ERR;
                            }
                        }else{

                            if(Debug){
                                LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
                            }
                            return nRet;

                        }
                    } else{

                        if(Debug){
                            LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
                        }
                    }
                } else{

                    if(Debug){
                        LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                    }

                    nRet=Bad_Parameter;
                }
            } else{

                if(Debug){
                    LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                            + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                }

                nRet=Bad_Parameter;
            }
        } else{

            if(Debug){
                LogUtil.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
            }

            nRet=Bad_Parameter;
        }
        // Same end path as the read command: Bad_Parameter from a range check or the code from a
        // failed SendData.
        return nRet;
    }

	/*
	 * Builds framed serial commands that set, increase or decrease a four-byte value in one card
	 * block, sends each through SendData and judges the reply read back by CommandEX_Addr. Every
	 * public method follows the same path: it validates the device number, block and sector, maps
	 * sector and block to a one-byte Addr, fills a fixed frame ending in 0x03 and a CalXOR byte, sends
	 * it, records the sent bytes in RecordInfo[0], then reads and checks the reply. The methods share
	 * only static constants and the Debug switch, and each builds its own buffers. Because the methods
	 * are synchronized, calls on one instance run one at a time.
	 */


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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
					LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtil.i(TAG1, "K720_S70InitValue(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}
		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
					LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
			}
			return nRet;
		}

		if (!(RecvBuf[6] == SendBuf[5])) {
			nRet = ERR;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			}
			return nRet;
		}

		if ((RecvBuf[5] == 'N') && (RecvBuf[8] == 0)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if (!(RecvBuf[5] == 'P')) {
			nRet = RecvBuf[8];
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtil.i(TAG1, "K720_S70Increment(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}
		if ((SectorAddr < 0) || (SectorAddr > 39)) {
			nRet = Bad_Parameter;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
					LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo)->CommandEX_Addr return " + nRet);
			}
			return nRet;
		}

		if (!(RecvBuf[6] == SendBuf[5])) {
			nRet = ERR;
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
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
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return Bad_Parameter");
			}
			return nRet;
		}

		if (!(RecvBuf[5] == 'P')) {
			nRet = RecvBuf[8];
			if (Debug) {
				LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
						+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4)
						+ "\", RecordInfo) return " + (int) RecvBuf[8]);
			}
			return nRet;
		}

		nRet = OK;
		if (Debug) {
			LogUtil.i(TAG1, "K720_S70Decrement(" + (int) MacAddr + ", " + (int) SectorAddr + ", "
					+ (int) BlockAddr + ", \"" + ByteArrayToString(BlockData, 4) + "\", RecordInfo) return OK");
		}
		return nRet;
	}

	/*
	 * Frames single commands for a device at serial address 0 to 15 and interprets each reply, for a
	 * halt command and a UL group of detect, ID, block read, block write and halt commands. Every
	 * public method builds a local frame of STX, two ASCII address digits, a two-byte length, command
	 * bytes, 0x03 and a trailing byte from CalXOR. It then calls SendData, records the sent bytes in
	 * RecordInfo[0], and calls CommandEX_Addr to fill RecvBuf and RecvLength. Every method judges the
	 * reply with the same three checks. The methods are synchronized, so on one instance each send and
	 * its reply finish before another command starts.
	 */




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
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		// Reply bytes land in RecvBuf and the reply length in RecvLength[0]. Any nonzero result
		// from this call is passed straight to the caller.
		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		// The reply must echo the first command byte at index 6. A different value means it
		// answers some other command, and ERR is returned.
		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		// A status byte of 0x4E at index 5 with a zero code at index 8 maps to Bad_Parameter. 0x4E
		// with a nonzero code falls through to the next check and returns that code.
		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		// Only status 0x50 counts as success. For any other status, the code byte at index 8 is
		// returned as a sign-extended int.
		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtil.i(TAG1, "K720_S70Halt(" + MacAddr + ", RecordInfo) return OK");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtil.i(TAG1, "K720_ULDetectCard(" + MacAddr + ", RecordInfo) return OK");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		// The payload starts at RecvBuf[8] and is RecvLength[0] minus 10 bytes long, so a 14-byte
		// reply yields 4 ID bytes. CardID must be large enough for that count. The debug line
		// prints only the first 4 bytes.
		CopyArray(CardID, 0, RecvBuf, 8, RecvLength[0] - 10);
		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", \"" + ByteArrayToString(CardID, 4) + "\", RecordInfo) return OK");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", BlockData, RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		// Same payload rule as for the card ID: a 26-byte reply gives 16 bytes, the count the
		// debug line prints.
		CopyArray(BlockData, 0, RecvBuf, 8, RecvLength[0] - 10);
		if (Debug) LogUtil.i(TAG1, "K720_ULReadBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtil.i(TAG1, "K720_ULWriteBlock(" + MacAddr + ", " + SectorAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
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
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->SendData return " + nRet);
			return nRet;
		}

		nRet = CommandEX_Addr(MacAddr, RecvBuf, RecvLength, RecordInfo);
		if (nRet != OK) {
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->CommandEX_Addr return " + nRet);
			return nRet;
		}

		if (RecvBuf[6] != SendBuf[5]) {
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
			return ERR;
		}

		if ((RecvBuf[5] == 0x4E) && (RecvBuf[8] == 0)) {
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return Bad_Parameter");
			return Bad_Parameter;
		}

		if (RecvBuf[5] != 0x50) {
			if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return " + RecvBuf[8]);
			return RecvBuf[8];
		}

		if (Debug) LogUtil.i(TAG1, "K720_ULHalt(" + MacAddr + ", RecordInfo) return OK");
		return OK;
	}

	// UL --------------------------------------------------


	/*
	 * Builds request frames for a card device at a bus address from 0x00 to 0x0F, sends them, and
	 * interprets the reply for five card operations: reading a card number, reading blocks, writing
	 * blocks, selecting a card and reading card information. Every method follows the same sequence.
	 * It encodes the address, sets a two-byte length, the command byte 'H' and a subcommand digit,
	 * adds the payload, 0x03 and a trailing CalXOR byte, and sends the frame with SendData. It then
	 * records the sent bytes in RecordInfo[0] and collects the reply through CommandEX_Addr. Only then
	 * is the reply's status byte checked and its data copied out.
	 */
	
	/**
	 *K720_15693GetUid 获取卡号
	 *@param 0x00~0x0F
	 *@param byte[] 卡号 
	 *@param String[]  执行过程描述
	 *@return int   结果
	 */
	public synchronized int  K720_15693GetUid (byte MacAddr ,byte[] Uid,String[] RecordInfo)
    {
		// Reads the card number. Because the method is synchronized, calls on one instance send
		// and read their frames one at a time, so the shared reply handling cannot interleave.
		// RecvBuf holds 40 bytes, so the reply data copied out must fit within that.
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2] ;
		int nSendLen;
				
		SendBuf[0] = STX;
		   
		// The address goes out as two ASCII digits. For example, 7 becomes '0','7' and 12 becomes
		// '1','2' (12 + '0' - 10). Negative bytes and values above 0x0F are rejected with
		// Bad_Parameter before anything is sent.
		if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
		{		    
		    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
		    {
		    	SendBuf[1] = '0';
		    	SendBuf[2] = (byte) (MacAddr+'0');
		    }
		    else
		    {
		    	SendBuf[1] = '1';
		    	SendBuf[2] = (byte) (MacAddr+'0'-10);
		    }
		    // Big-endian length 0x0002 covers only the 'H' command byte and the '0' subcommand,
		    // because this request has no payload.
		    SendBuf[3] = 0x00;
		    SendBuf[4] = 0x02;
		    SendBuf[5] = 'H';
		    SendBuf[6] = '0';
		    SendBuf[7] = 0x03;
		    // The byte count passed to CalXOR equals the index of its own slot. Here that is the 8
		    // bytes before it, STX through the 0x03 end marker, and the result makes a 9-byte
		    // frame.
		    SendBuf[8] = CalXOR(SendBuf,8);
		    nSendLen = 9;		    
		    
		}
		else
		{
			if(Debug)
			{
				LogUtil.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}      
		
		// If SendData does not return OK, nothing is read and its code is returned at the end of
		// the method unchanged.
		int nRet = SendData(SendBuf , nSendLen);
		
		if(nRet == OK)
		{		
			// RecordInfo[0] is overwritten, not appended to. It is rebuilt as "TX: " followed by
			// each sent byte as ByteToString renders it, and then passed on to CommandEX_Addr. The
			// caller must therefore supply an array with at least one slot.
			RecordInfo[0] = "TX: ";
			
			for(int i = 0 ; i < nSendLen ;i++)
			{
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";	 
			
			// Any nonzero result from reading the reply is passed straight back, before any byte
			// of RecvBuf is examined.
			nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
			
			if(nRet != 0)
        	{ 
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
        		return nRet;
        	}
			
			// The reply must echo the command byte 'H' at offset 6. Otherwise ERR is returned,
			// even though the exchange itself succeeded.
			if(RecvBuf[6] != SendBuf[5])
			{		
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        // A negative reply ('N' at offset 5) whose status byte at offset 8 is zero is reported
	        // as Bad_Parameter rather than as status 0, which would otherwise read as OK.
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        {
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
						
			if(RecvBuf[5] == 'P')
			{
				// The card number starts at reply offset 8 and is ten bytes shorter than the
				// length reported in msgDataLen[0]. For example, a reported 18 copies 8 bytes into
				// Uid.
				CopyArray(Uid,0,RecvBuf,8,msgDataLen[0] - 10);
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
				}
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	// The status byte is widened as a signed byte, so device codes 0x80 to 0xFF arrive
	        	// as -128 to -1.
	        	return RecvBuf[8];
	        }
		}
		if(Debug)
		{
			LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
		return nRet;
    }
	
	/**
	 *K720_15693ReadData 读取数据
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte    读取数据块的首地址
	 *@param byte    读取数据块的数量
	 *@param byte[]  存放读取的数据地址
	 *@param byte[]  读取数据块的实际长度
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized int  K720_15693ReadData 
		(byte MacAddr ,boolean bUid,byte[] Uid,byte BlockAddr,byte BlockLen ,byte[] _BlockData,byte[] ReadBlockLen ,String[] RecordInfo)
    {    	
    	// Reads BlockLen blocks starting at BlockAddr. If bUid is true, the first 8 bytes of Uid
    	// are sent as the card number.
    	byte[] SendBuf = new byte[30];
    	byte[] RecvBuf = new byte[300];
    	int[] msgDataLen = new int[2];
    	int nSendLen;
    	
    	SendBuf[0] = STX;    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    
    	    // n is the extra width of the card-number field, and every offset after it shifts by
    	    // n.
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	        	   
    	    SendBuf[3] = 0x00;
    	    // The payload is 'H','1', the selector byte, address and count, which gives 5. The 8
    	    // card-number bytes make it 13, so the high length byte stays 0x00.
    	    SendBuf[4] = (byte) (n + 5);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '1';
    	    // When Uid is null or shorter than 8 bytes, the copy throws and the exception is
    	    // ignored. Slots 8 to 15 keep their fresh zero values and the frame is still sent.
    	    if(bUid == true)
    	    {
        	    SendBuf[7] = '\"';
        	    try
        	    {
    				System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	    }
        	    catch(Exception e)
    			{

    			}
    	    }
    	    else
    	    {
    	    	SendBuf[7] = 0x02;
    	    }

    	    // Without a card number the block address and count sit at offsets 8 and 9. With one
    	    // they sit at 16 and 17.
    	    SendBuf[8 + n] = BlockAddr;
    	    SendBuf[9 + n] = BlockLen;
    		    
    	    SendBuf[10 + n] = 0x03;
    	    SendBuf[11 + n] = CalXOR(SendBuf,11 + n);
    	    // The frame is 12 bytes without a card number and 20 with one.
    	    nSendLen  = 12 + n;    	    
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtil.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}    
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		 nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
 			
 			if(nRet != 0)
         	{ 
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
 				}
         		return nRet;
         	}
 			
 			if(RecvBuf[6] != SendBuf[5])
 			{		
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
 				}
 				return ERR;
 			}
 			
 	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
 	        {
 	        	if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
 				}
 	        	return Bad_Parameter;
 	        }			
 					
 			if(RecvBuf[5] == 'P')
 			{
 				// The reply length is read back from the big-endian pair at offsets 3 and 4,
 				// masked so that bytes above 0x7F count as positive.
 				int recvLength = (RecvBuf[3] & 0xff) * 256 + (RecvBuf[4] & 0xff);
 				// With recvLength 9, bytes 8 to 12 are copied into _BlockData, and byte 13
 				// (recvLength + 4) is stored as the returned block length. _BlockData must
 				// therefore hold at least recvLength - 4 bytes.
 				CopyArray(_BlockData,0,RecvBuf,8,recvLength - 4);
 				ReadBlockLen[0] = RecvBuf[recvLength + 4];
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
 				}
 				return OK;
 			}
 	        else
 	        {
 	        	if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
 				}
 	        	return RecvBuf[8];
 	        }
    	}
    	if(Debug)
		{
			LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
    }

	/**
	 *K720_15693WriteData 写数据
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte    写入数据块的首地址
	 *@param byte    写入数据块的数量
	 *@param byte[]  写入的数据
	 *@param byte[]  写入的数据个数
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized int  K720_15693WriteData 
		(byte MacAddr ,boolean bUid,byte[] Uid,byte BlockAddr,byte BlockLen,byte[] _BlockData,byte[] WriteBlockLen ,String[] RecordInfo)
	{
		// Writes BlockLen four-byte blocks from _BlockData, starting at BlockAddr. The card number
		// is optional, as in the read.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;
    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	        	   
    	    // The length counts 5 fixed bytes, the optional 8 card-number bytes and four bytes per
    	    // block. For example, BlockLen 70 with a card number gives 293, so 0x01 and 0x25 are
    	    // sent.
    	    SendBuf[3] = (byte) ((n+5+BlockLen*4) / 256);
    	    SendBuf[4] = (byte) ((n+5+BlockLen*4) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '2';
            if(bUid == true)
            {
        	    SendBuf[7] = '\"';
        	    try
        	    {
        	    	System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	    }
        	    catch(Exception e)
        	    {

        	    }
        	}
            else
            {
            	SendBuf[7] = 0x02;	
    	    }
    	    SendBuf[8 + n] = BlockAddr;
    	    SendBuf[9 + n] = BlockLen;  
    		try
    		{
    			// If _BlockData holds fewer than 4 * BlockLen bytes, the copy throws and nothing is
    			// sent.
    			System.arraycopy(_BlockData, 0, SendBuf, 10 + n, 4*BlockLen);
    		}
    		catch(Exception e)
    		{
    			return Bad_Parameter;
    		}
    		// The frame must fit in SendBuf's 300 bytes, since 12 + n + 4 * BlockLen must not
    		// exceed 300. That limits BlockLen to 72 without a card number and 70 with one.
    		SendBuf[10 + n + 4*BlockLen] = 0x03;
    	    SendBuf[11 + n + 4*BlockLen] = CalXOR(SendBuf,11 + n + 4*BlockLen);
    	    nSendLen  = 12 + n + 4*BlockLen;      	    
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtil.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{	    
    		RecordInfo[0] = "TX: ";
    		
    		for(int j = 0 ; j < nSendLen ;j++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[j]);
    		}
    		RecordInfo[0] += "\r\n";
 			
 			nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
 			if(nRet != 0)
         	{ 
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
 				}
         		return nRet;
         	}
 			
 			if(RecvBuf[6] != SendBuf[5])
 			{		
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
 				}
 				return ERR;
 			}
 			
 	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
 	        {
 	        	if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
 				}
 	        	return Bad_Parameter;
 	        }			
 					
 			if(RecvBuf[5] == 'P')
 			{
 				// On success the device's byte at offset 8 is handed back as the written-block
 				// count.
 				WriteBlockLen[0] = RecvBuf[8];
 				if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
 				}
 				return OK;
 			}
 	        else
 	        {
 	        	if(Debug)
 				{
 					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
 				}
 	        	return RecvBuf[8];
 	        }
    	}
    	if(Debug)
		{
			LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}

	/**
	 *K720_15693ChooseCard 选卡
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param String[]  执行过程描述
	 *@return int 结果
	 */
	public synchronized int  K720_15693ChooseCard (byte MacAddr ,boolean bUid,byte[] Uid,String[] RecordInfo)
	{
		// Selects a card by sending subcommand '3'. The card number is added only when bUid is
		// true.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	    
    	    // The length covers 'H', '3' and the selector byte, which gives 3, or 11 with the card
    	    // number. The frame is then 10 or 18 bytes long.
    	    SendBuf[3] = (byte) ((n+3) / 256);
    	    SendBuf[4] = (byte) ((n+3) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '3';
    	    
	    	if(bUid)
	    	{
	    		SendBuf[7] = '"';
	    		try
	    		{
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
	    		}
	    		catch(Exception e)
    			{

    			}
	    	}
	    	else
	    	{
	    		SendBuf[7] = 0x02;
	    	}
	    	
    	    SendBuf[8 + n] = 0x03;   	    
    	    SendBuf[9 + n] = CalXOR(SendBuf,9 + n);
    	    nSendLen  =  10 + n;
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtil.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}   
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);

    		if(nRet != 0)
         	{ 
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
         		return nRet;
         	}
    			
			if(RecvBuf[6] != SendBuf[5])
			{			
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        { 	
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
					
			// A positive reply carries nothing this method reads, so OK is returned without
			// looking past the status.
			if(RecvBuf[5] == 'P')
			{
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	return RecvBuf[8];
	        }  			
    	}
    	if(Debug)
		{
			LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}
	
	/**
	 *K720_15693GetMessage 取得盘信息
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte[]  盘信息
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized  int K720_15693GetMessage(byte MacAddr ,boolean bUid,byte[] Uid,byte[] Message,String[] RecordInfo)
	{
		// Requests card information with subcommand '4'. Its frame is laid out exactly like the
		// selection frame.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;
    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;  	   
    	    SendBuf[3] = (byte) ((n+3) / 256);
    	    SendBuf[4] = (byte) ((n+3) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '4';
    	    
        	if(bUid)
        	{
        		SendBuf[7] = '"';
        		try
        		{
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
        		}
        		catch(Exception e)
    			{

    			}
        	}
        	else
        	{
        		SendBuf[7] = 0x02;
        	}

    	    SendBuf[8 + n] = 0x03;   	    
    	    SendBuf[9 + n] = CalXOR(SendBuf,9 + n);
    	    nSendLen  =  10 + n;  
    	    
    	}
    	else
    	{
    		if(Debug)
			{
    			LogUtil.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);

    		if(nRet != 0)
         	{ 
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
         		return nRet;
         	}
    			
			if(RecvBuf[6] != SendBuf[5])
			{			
				if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        { 	
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
					
			if(RecvBuf[5] == 'P')
			{
				try
				{
					// Exactly 15 bytes from reply offset 8 are copied. If Message is shorter than
					// that, the copy throws and nothing is copied, yet OK is still returned.
					System.arraycopy(RecvBuf, 8, Message, 0, 15);
				}
				catch(Exception e)
    			{

    			}
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	return RecvBuf[8];
	        }  			
    	}
    	if(Debug)
		{
			LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}


	/*
	 * Sends single tag commands to a reader addressed 0 to 15 and turns each reply into an int status.
	 * Every public method builds one frame in a 300-byte buffer: STX, the address as two ASCII digits,
	 * a two-byte big-endian length, the command bytes, a flag byte with an optional 8-byte UID, the
	 * parameters, ETX and a check byte from CalXOR. The frame goes out through SendData. Only if that
	 * succeeds is the frame dumped as hex into RecordInfo[0], and CommandEX_Addr then collects the
	 * reply into RecvBuf. Each method is synchronized on the instance, so one object never runs two
	 * exchanges at once.
	 */

    /**
     * On OK, fills BlockLockStatus with the reply payload and ReadBlockLen[0] with one trailing
     * reply byte. ReadBlockLen and RecordInfo need at least one element.
     */
    public synchronized int K720_15693ReadSafeBit(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte BlockAddr, byte BlockLen, byte[] ReadBlockLen, byte[] BlockLockStatus, String[] RecordInfo)
    {
		// Fresh buffers on each call, so calls share no frame data; every frame built here is well
		// under 300 bytes.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		// The range check runs before any byte is encoded, so a bad address sends nothing and
		// leaves RecordInfo untouched.
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
      
    	// Address as two ASCII digits, e.g. 7 gives 0x30 0x37 ("07") and 12 gives 0x31 0x32
    	// ("12").
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	// n is the UID length and shifts every later index, so with a UID the parameters start at
    	// 16 instead of 8.
    	if (bUid) n = 8; else n = 0; 
    	// Counts the bytes from index 5 up to ETX: 3 command/flag bytes, n UID bytes and 2
    	// parameters. That gives 13 (0x00 0x0D) with a UID and 5 without.
    	SendBuf[03] = (byte)((n+3+1+1)/256);
    	SendBuf[04] = (byte)((n+3+1+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x35;
        // The flag byte is 0x22 when a UID follows and 0x02 when not. If Uid is null or shorter
        // than 8, arraycopy throws before copying, and the frame is still sent with zero UID
        // bytes.
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // Parameters sit right after the UID, or right after the flag byte when no UID is used.
        SendBuf[n+8] = BlockAddr;
        SendBuf[n+9] = BlockLen;
        SendBuf[n+10] = 0x03;//ETX
        // The check byte goes at index n+11, and CalXOR gets the count of the n+11 bytes before
        // it; the frame sent is n+12 bytes.
        SendBuf[n+11] = CalXOR(SendBuf, n+11);  
        nRet = SendData(SendBuf, n+12);
        if(nRet == OK)
        {
        	// RecordInfo[0] is overwritten, not appended, with "TX: " plus every sent byte, and is
        	// then handed to CommandEX_Addr.
        	RecordInfo[0] = "TX: ";
        	int len = n+12;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	// Any nonzero status from the exchange is passed back as is, before RecvBuf is
        	// examined.
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            // The reply must echo the command byte; otherwise ERR.
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            // This test must come before the generic one below. Otherwise a 0x4e reply with code 0
            // would return 0 and look like OK.
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // Any reply other than 0x50 returns its code byte sign-extended, e.g. 0xF0 returns
            // -16.
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return RecvBuf[8];             	
            }        
            // Reply length from two big-endian bytes masked to unsigned, e.g. 0x00 0x0A gives 10.
            int ReLen = (RecvBuf[3]&0xff)*256+(RecvBuf[4]&0xff);
            
            // n is reused as the payload size: ReLen minus 4, copied from RecvBuf[8]. With ReLen
            // 10 that is 6 bytes. If BlockLockStatus is too short, the copy throws before writing
            // and OK is still returned.
            n = ReLen-4;
            try
        	{
        		System.arraycopy(RecvBuf, 8, BlockLockStatus, 0, n); 
        	}catch (Exception e)
        	{
        		
        	}
        	      	
        	// With ReLen 10 this reads RecvBuf[14].
        	ReadBlockLen[0] = RecvBuf[ReLen+4];
        	
       		return OK;
        }
    	else
    	{
    		// Send failures fall through and return SendData's own code.
    		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * Same exchange as the read above with one parameter byte. On success the reply carries
     * nothing but status, so only a code is returned.
     */
    public synchronized int K720_15693WriteDSFID(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte WriteBit, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
   
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// Length counts 3 command/flag bytes, n UID bytes and one parameter: 12 with a UID and 4
    	// without.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x36;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // WriteBit at n+8, ETX at n+9 and the check byte at n+10 make an n+11-byte frame, e.g. 19
        // bytes with a UID.
        SendBuf[n+8] = WriteBit;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	// On this path RecordInfo[0] holds the sent frame before the reply is read.
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // Codes map exactly as in the read: echo mismatch gives ERR, 0x4e with 0 gives
            // Bad_Parameter, any other non-0x50 gives the code byte.
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }
    
    /**
     * Frame layout and reply handling match the DSFID write; only the second command byte differs
     * (0x37).
     */
    public synchronized int K720_15693WriteAFI(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte WriteBit, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
 
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// Same length rule as the DSFID write: 12 with a UID and 4 without.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x37;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // The single parameter byte is placed after the UID, then ETX and the check byte.
        SendBuf[n+8] = WriteBit;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * Sends one block address as its only parameter and returns just the reply status.
     */
    public synchronized int K720_15693LockBlock(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte LockAddress, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
       
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// 3 command/flag bytes, n UID bytes and the address byte: 12 or 4.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x3a;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // LockAddress goes out unchecked; any byte value is sent.
        SendBuf[n+8] = LockAddress;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        // The frame is n+11 bytes, 19 with a UID and 11 without.
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return RecvBuf[8];             	
            }
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * The only command here with no parameter byte, so the frame is one byte shorter than the
     * writes.
     */
    public synchronized int K720_15693LockAFI(byte MacAddr, boolean bUid, byte[] Uid, 
    		String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
     
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// 2 command bytes, the flag byte and n UID bytes: 11 (0x00 0x0B) with a UID and 3 without.
    	SendBuf[03] = (byte)((n+2+1)/256);
    	SendBuf[04] = (byte)((n+2+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x3b;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // ETX follows the flag byte or the UID directly, so the check byte lands at n+9 and the
        // frame is n+10 bytes.
        SendBuf[n+8] = 0x03;
        SendBuf[n+9] = CalXOR(SendBuf, n+9);  
        nRet = SendData(SendBuf, n+10);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+10;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // As in the others, a success reply must be 0x50, and anything else returns the code
            // byte at RecvBuf[8].
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		// Here too RecordInfo is untouched on a send failure, and SendData's code is returned.
    		if (Debug) LogUtil.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

	/*
	 * Builds addressed command frames, sends them with SendData, and turns the reply collected by
	 * CommandEX_Addr into a return code and output arrays. Every frame is STX, a two-character
	 * address, a two-byte high-first length of the command bytes, the command bytes, 0x03, and the
	 * CalXOR check byte computed over everything before it. Each public method runs the same steps in
	 * order: check the address, build the frame, send it, write the sent bytes to RecordInfo[0], then
	 * read and classify the reply. K720_SendCmd sends caller-supplied bytes instead and waits only for
	 * K720_AckEnq. All methods are synchronized on the instance, so only one exchange runs at a time.
	 */



    /**
     * Sends command 'H' '<'. When bUid is set it adds flag 0x22 and an 8-byte UID; otherwise it
     * adds flag 0x02 alone. Only the reply status is reported, and no reply data is copied out.
     */
    public synchronized int  K720_15693LockDSFID(byte MacAddr, boolean bUid, byte Uid[], String[] RecordInfo)
    {
        // The frame here is at most 1+2+2+11+1+1 = 18 bytes, so both 300-byte buffers leave ample
        // room.
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;
        int i = 0;

        SendBuf[MsgLen++] = STX;
        // Addresses 0..15 are sent as two ASCII characters. For 7: '0', then 7+0x30 = 0x37 '7'.
        // For 12: '1' (0x31), then 12+0x30-10 = 0x32 '2'. MacAddr is a signed byte, so negative
        // values fail this test as well.
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }

            if(bUid)
            {
                // LL counts only the command bytes: 'H', '<', the flag and, with a UID, 8 more. So
                // 3+8 = 11 gives 0x00, 0x0B, and without a UID 3 gives 0x00, 0x03.
                SendBuf[MsgLen++] = (byte)((3+8)/256);	// LL
                SendBuf[MsgLen++] = (byte)((3+8)%256);
            }
            else
            {
                SendBuf[MsgLen++] = (byte)((3+0)/256);	// LL
                SendBuf[MsgLen++] = (byte)((3+0)%256);
            }
            SendBuf[MsgLen++] = 0x48; // 'H'
            SendBuf[MsgLen++] = 0x3c; // '<'
            if(bUid)
            {
                SendBuf[MsgLen++] = 0x22;
                try
                {
                    // If Uid is null or shorter than 8 bytes, the copy throws before writing
                    // anything and the exception is dropped. The zero bytes of the fresh buffer go
                    // out in its place. MsgLen still advances by 8, so the frame still matches LL.
                    System.arraycopy(Uid, 0, SendBuf, MsgLen, 8);
                }
                catch(Exception eException)
                {
                }
                MsgLen += 8;
            }
            else
            {
                SendBuf[MsgLen++] = 0x02;
            }
            SendBuf[MsgLen++] = 0x03;
            // CalXOR is given the frame up to and including 0x03. Its byte is stored at MsgLen,
            // and MsgLen is then bumped so SendData's count includes it. Without a UID, the check
            // byte sits at index 9 and 10 bytes are sent.
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            // A non-OK result from SendData is returned unchanged, and RecordInfo[0] is left as
            // the caller had it.
            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                // The TX log replaces whatever RecordInfo[0] held, so RecordInfo needs at least
                // one element. The same array is then passed to CommandEX_Addr.
                RecordInfo[0] = "TX: ";
                for(i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // SendBuf[5] is the first command byte ('H' here). A reply whose byte 6
                    // differs is not taken as an answer to this command and yields ERR.
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        // Byte 5 of the reply holds its status. 'N' with code 0 at byte 8 maps to
                        // Bad_Parameter, and 'P' maps to OK. Any other status returns byte 8
                        // itself, so callers can receive codes that are neither OK nor ERR.
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        nRet = OK;
                    }
                    else
                    {
                        // The device code is a signed byte, so values above 0x7F come back
                        // negative.
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            // An address outside 0..15 sends nothing and leaves RecordInfo untouched.
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Switches the card on with command 'G' '0'. On a 'P' reply it copies the returned bytes into
     * szATR. The frame is always 9 bytes, which fits the 11-byte SendBuf.
     */
    public synchronized int  K720_CPUCardPowerOn(byte MacAddr, byte szATR[], String[] RecordInfo)
    {
        byte[] SendBuf = new byte[11];
        byte[] RecvBuf = new byte[40];
        // CommandEX_Addr fills msgDataLen. Only element 0 is read, and output lengths are derived
        // from it.
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }
            // LL is fixed at 0x00 0x02, covering the two command bytes 'G' and '0'.
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;			// LL
            SendBuf[MsgLen++] = 0x47; // 'G'
            SendBuf[MsgLen++] = 0x30; // '0'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // As with the other card commands, the reply must echo 'G' at byte 6 before
                    // its status at byte 5 is looked at.
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        // The copy length is msgDataLen[0] minus 10, taken from RecvBuf[8] onward.
                        // For example, msgDataLen[0] = 30 copies 20 bytes, so szATR must hold at
                        // least that many.
                        CopyArray(szATR, 0, RecvBuf, 8, msgDataLen[0]-10);
                        nRet = OK;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", \"" + ByteArrayToString(szATR, msgDataLen[0]-10) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Wraps _APDUData in command 'G' '3', followed by SCH and a two-byte data length. On a 'P'
     * reply it returns RCH[0], the response bytes in _exData, and their count in recvlen[0].
     */
    public synchronized int  K720_CPUAPDU(byte MacAddr, byte SCH, int _datalen, byte _APDUData[],
                                  byte RCH[], byte _exData[], int[] recvlen, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        // Example: a 5-byte APDU gives templen 10, LL 0x00 0x0A, and a frame of 1+2+2+10+1+1 = 17
        // bytes. With 12 framing bytes, the 300-byte SendBuf limits _datalen to 288; anything
        // larger throws while the frame is built.
        int templen = _datalen + 5;			// 包含 G 3 SCH len1 len2 data

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
        	if((MacAddr>=0x00)&&(MacAddr<=0x09))
        	{
        		SendBuf[MsgLen++]=0x30;				// '0'
        		SendBuf[MsgLen++]=(byte)(MacAddr+0x30);
        	}
        	else
        	{
        		SendBuf[MsgLen++]=0x31;				// '1'
        		SendBuf[MsgLen++]=(byte)(MacAddr+0x30-10);
        	}

            SendBuf[MsgLen++] = (byte)((templen)/256);		// 计算长度
            SendBuf[MsgLen++] = (byte)((templen)%256);
            SendBuf[MsgLen++] = 0x47; // 'G'
            SendBuf[MsgLen++] = 0x33; // '3'
            SendBuf[MsgLen++] = SCH;							// SCH
            // The APDU length appears a second time, inside the command bytes and after SCH, high
            // byte first.
            SendBuf[MsgLen++] = (byte)((_datalen)/256);		// len
            SendBuf[MsgLen++] = (byte)((_datalen)%256);

            // This call copies _datalen bytes of _APDUData into SendBuf at MsgLen. The destination
            // comes first in CopyArray's arguments, and the reply copies below use the same order.
            CopyArray(SendBuf, MsgLen, _APDUData, 0, _datalen);		// Data
            MsgLen+=_datalen;
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        // On success, byte 8 is RCH and the data starts at byte 9. recvlen is
                        // msgDataLen[0] minus 11, one less than the power-on count because of RCH.
                        // For example, msgDataLen[0] = 15 yields 4 data bytes, and _exData must
                        // hold them.
                        RCH[0] = RecvBuf[8];
                        recvlen[0] = msgDataLen[0]-11;
                        CopyArray(_exData, 0, RecvBuf, 9, recvlen[0]);
                        nRet = OK;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", " + RCH[0] + ", \"" + ByteArrayToString(_exData, recvlen[0]) + "\", " + recvlen[0] + ", RecordInfo) return OK");
                    }
                    else
                    {
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Sends caller-built command bytes inside the usual frame and then waits only for K720_AckEnq,
     * so no reply data is read. The frame is length+7 bytes, so the 20-byte SendBuf fits a length
     * of at most 13.
     */
    public synchronized int K720_SendCmd(byte MacAddr,byte[] p_Cmd,int length, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        int i=0;
        int nRet = ERR;

        // The address is checked before anything is written. An invalid address returns
        // Bad_Parameter, and nothing is sent or recorded.
        if(MacAddr < 0x00 || MacAddr > 0x0F)
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo) return Bad_Parameter");
            return nRet;
        }
        SendBuf[i++] = STX;

        //device addr
        if((MacAddr>=0x00)&&(MacAddr<=0x09))
        {
            SendBuf[i++]=0x30;				// '0'
            SendBuf[i++]=(byte)(MacAddr+0x30);
        }
        else
        {
            SendBuf[i++]=0x31;				// '1'
            SendBuf[i++]=(byte)(MacAddr + 0x30 -10);
        }
        //LL
        SendBuf[i++] = (byte)(length/256);
        SendBuf[i++] = (byte)(length%256);
        // data
        for(i=0; i < length; i++)
        {
            // i restarts at 0 here, so the data is placed at i+5, right after the five header
            // bytes. The sent count is set afterwards as length+7.
            SendBuf[i+5] = p_Cmd[i];
        }
        SendBuf[length+5] = 0x03;
        // The check byte covers indices 0 to length+5. With length 2, ETX goes at index 7 and the
        // check byte at index 8, and 9 bytes are sent.
        SendBuf[length+6] = CalXOR(SendBuf, length+6);
        i = length+7;
        // 数据发送
        nRet = SendData(SendBuf,i);
        if(nRet == OK)
        {
            RecordInfo[0] = "TX: ";
            for(int ii=0; ii<i; ii++)
            {
                RecordInfo[0] += ByteToString(SendBuf[ii]);
            }
            RecordInfo[0] += "\r\n";

            // Success depends on K720_AckEnq returning OK. Any other code it returns is passed
            // back unchanged.
            nRet = K720_AckEnq(MacAddr, RecordInfo);
            if(nRet == OK)
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo) return OK");
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo)->K720_AckEnq return " + nRet);
            }
        }
        else
        {
            if(Debug)
            	LogUtil.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo)->SendData return " + nRet);
        }
        return nRet;
    }

    /**
     * Sends the request 'R' 'F'. When the reply carries 0x53 at byte 5, three state bytes are
     * copied from RecvBuf[7] into StateInfo, which must hold at least three.
     */
    public synchronized int K720_Query(byte MacAddr, byte[] StateInfo, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;			// LL
            SendBuf[MsgLen++] = 0x52; // 'R'
            SendBuf[MsgLen++] = 0x46; // 'F'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // This echo check compares against the fixed value 0x46 rather than a SendBuf
                    // byte. There is no 'N'/Bad_Parameter branch: any status other than 0x53 goes
                    // to the final branch.
                    if(RecvBuf[6] != 0x46)
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                    }
                    else if(RecvBuf[5] == 0x53)
                    {
                        CopyArray(StateInfo, 0, RecvBuf, 7, 3);
                        nRet = OK;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 3) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        // The code returned on a non-0x53 status is byte 7, the same position that
                        // holds the first state byte on success. It is signed, so values above
                        // 0x7F come back negative.
                        nRet = RecvBuf[7];
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Sends the request 'A' 'P' and classifies the reply the same way K720_Query does. On a 0x53
     * status it copies four bytes from RecvBuf[7], so StateInfo must hold at least four.
     */
    public synchronized int K720_SensorQuery(byte MacAddr, byte StateInfo[], String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr + 0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr + 0x30 - 10);
            }

            // LL is fixed at 0x00 0x02, covering the two command bytes 'A' and 'P'. The frame is 9
            // bytes, well within the 20-byte SendBuf.
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;
            SendBuf[MsgLen++] = 0x41; // 'A'
            SendBuf[MsgLen++] = 0x50; // 'P'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    if(RecvBuf[6] != 0x46)
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                    }
                    else if(RecvBuf[5] == 0x53)
                    {
                        CopyArray(StateInfo, 0,RecvBuf, 7, 4);
                        nRet = OK;
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 4) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        // Any status other than 0x53 returns RecvBuf[7] as a signed byte, so it
                        // can collide with ERR (-1) if the device sends 0xFF there.
                        nRet = RecvBuf[7];
                        if(Debug)
                        	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtil.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }


	/*
	 * Drives a K720 card dispenser over a serial link by building fixed nine-byte command frames,
	 * sending them with SendData and reading replies through CommandEX_Addr or ReceiveDatatest.
	 * K720_AutoTestMac checks a device address with a handshake and stores it in m_MacAddr. The
	 * private card-moving routines send their commands through K720_SendCmd to that stored address, so
	 * they depend on an earlier successful handshake. Each move reads the sensor bytes with
	 * K720_SensorQuery, may send an RS command first, checks preconditions, issues one move command
	 * and then polls the sensors until a bit pattern appears or the time limit passes. K720_MoveCard
	 * is the public dispatcher for these moves.
	 */
	
   /**
    * Sends an 'F','R' frame, reads the reply through CommandEX_Addr, checks that it echoes both
    * command letters and copies five reply bytes starting at index 7 into StateInfo, which must
    * hold at least 5 bytes.
    */
   public synchronized int K720_CheckSetting(byte MacAddr, byte[] StateInfo, String[] RecordInfo){
	   int nRet;
	   byte SendBuf[] = new byte[20];
	   byte RecvBuf[] = new byte[40];
	   int[] msgDataLen = new int[2];
	   // Check Parameter  
	   int nSendLen;
	   SendBuf[0]=STX;
	   // MacAddr is a signed byte, so this test also rejects negative values; anything outside
	   // 0..15 returns Bad_Parameter before any I/O.
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   // The address goes out as two ASCII digits: 7 becomes '0','7' and 12 becomes '1', then
		   // 12+'0'-10, which is '2'.
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   // Bytes 3 and 4 give the fixed length 2 for the two command letters, and 0x03 closes
		   // the frame; index 8 holds the check byte.
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'F';
		   SendBuf[6] = 'R';
		   SendBuf[7] = 0x03;
		   // CalXOR is given only indices 0..7, so the check byte never covers itself.
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data 
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }      
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";	
		   nRet=CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
	       if(nRet!=0)
	       {
	    	   if(Debug) LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet) ; 
	    	   return nRet;
	       }	       
	       // The reply must echo the second command letter at index 6, or the call fails with ERR.
	       if (RecvBuf[6] != SendBuf[6])
	       {
	    	   if(Debug) LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1") ; 
	         return ERR;
	       }
	       if (RecvBuf[5] != SendBuf[5])
	       {
	    	   if(Debug) LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1") ; 
	         // When the first letter does not match, the byte at index 7 is returned as the
	         // device's error code; as a signed byte it may be negative or positive.
	         return RecvBuf[7] ; // ERROR Code
	       } 
	       CopyArray(StateInfo,0,RecvBuf,7, 5);
	       if(Debug)
	       LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", \"" + ByteArrayToString(StateInfo,4) +"\", RecordInfo) return OK") ; 
	       return OK;
	   }
	   else {
	    	   if(Debug) LogUtil.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter") ; 
	           return Bad_Parameter;
	  }
   } 
   /**
    * Confirms that a device answers at MacAddr: it sends an 'R','S' frame, expects ACK as the
    * first of three reply bytes and then sends ENQ followed by the two address digits. Each stage
    * replaces RecordInfo[0], so on success it holds only the last TX line.
    */
   public synchronized int K720_AutoTestMac(byte MacAddr, String[] RecordInfo)
   {
       int nRet;
       byte SendBuf[] = new byte[20];
       byte RecvBuf[] = new byte[200];
       // Check Parameter  
	   int nSendLen;
	   SendBuf[0] = STX;
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'R';
		   SendBuf[6] = 'S';
		   SendBuf[7] = 0x03;
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtil.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }     
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";//0d 0a	
		   // 1. Recv ACK
		   nRet=ReceiveDatatest(RecvBuf, 3);
		   if (nRet!=OK){  
			   return nRet;
		   }	
		     // Record
	        RecordInfo[0]="RX: ";
            for(int i=0;i<3;i++)
            	RecordInfo[0]+=ByteToString(RecvBuf[i]);
            RecordInfo[0]+="\r\n";//0d 0a     
            // Check ACK
	        if (RecvBuf[0] != ACK){
	          return Bad_CheckAck;
	        } 
	        // Only index 0 is replaced, so the three bytes sent are ENQ plus the two address
	        // digits still left at indices 1 and 2.
	        SendBuf[0] = ENQ/* ENQ */;
	        // Send Data
	        nRet=SendData(SendBuf, 3);
	      if (nRet!=0) {
	         return nRet;
	      } 
	     // Record
         RecordInfo[0]="TX: ";
         for(int i=0;i<3;i++)
        	RecordInfo[0]+=ByteToString(SendBuf[i]);
        RecordInfo[0]+="\r\n";//0d 0a  
         if(Debug) LogUtil.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo) return OK") ; 
         // 記錄目前使用的MacAddr
         m_MacAddr = MacAddr;
         return OK;
	   }
	   else {
		   if(Debug) LogUtil.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo) return Bad_Parameter") ; 
	       return Bad_Parameter;
	   }
   }   
   /**
    * Sends a 'G','V' frame and copies the variable-length payload of the reply, starting at index
    * 8, into Version.
    */
   public synchronized int K720_GetVersion(byte MacAddr, byte[] Version, String[] RecordInfo)
   {
       byte SendBuf[] = new byte[20];
       byte RecvBuf[] = new byte[50];
       int[] msgDataLen = new int[2];
       // Check Parameter  
	   int nRet,nSendLen;
	   SendBuf[0] = STX;
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'G';
		   SendBuf[6] = 'V';
		   SendBuf[7] = 0x03;
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtil.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }   
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";	//0d 0a
		   // Receive from MacAddr
		   nRet=CommandEX_Addr(MacAddr, RecvBuf, msgDataLen , RecordInfo);
	       if(nRet!=OK)
	       {
	    	   if(Debug) LogUtil.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo)->CommandEX_Addr return " + nRet) ; 
	    	   return nRet;
	       }
	       // The copy length is msgDataLen[0] minus 10; a reported length of 14 copies 4 bytes, so
	       // Version must be large enough for the longest reply.
	       CopyArray(Version,0,RecvBuf, 8, msgDataLen[0]-10);	    
	       if(Debug)
	       LogUtil.i(TAG1, "K720_GetVersion(" +  MacAddr + ", \"" + ByteToString(Version,msgDataLen[0]-10)+ "\", RecordInfo) return OK") ; 
	       return OK; 
	   }
	   else {
		   if(Debug) LogUtil.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo) return Bad_Parameter") ; 
		   return Bad_Parameter;
	   }
  }
   /**
    * Feeds one card out of the card box, using m_MacAddr. The starting sensor snapshot decides the
    * path: HaveCard if a card is already present, CardBoxEmpty if the box-empty bit is set,
    * otherwise send 'F','C','7' and poll.
    */
   private synchronized int K720_SendCard(long TimeOut) 
   {        
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK)          
        {
            // When bit 0x04 of Recv[0] is set, RS is sent and the code waits 1.5 s; the checks
            // below still read the status captured before RS.
            if((Recv[0] & 0x04)==0x04)
            {         
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet;   
               try {
   					Thread.sleep(1500);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}    
            }
            // Any of the two low bits in Recv[3] means a card is already present, so nothing is
            // fed and HaveCard is returned.
            if((Recv[3] & 0x03)!=0) {nRet=HaveCard;}
            else {
            	if((Recv[3] & 0x08)==0x08) {nRet=CardBoxEmpty;}  
            	else{    		
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}     
		  		    cmd[0]='F'; cmd[1]='C'; cmd[2]='7'; // 送卡
		            nRet=K720_SendCmd( m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet==OK){
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis();	            	
		            	// Each pass sleeps, updates the end time and then queries, so the last
		            	// query can land slightly after TimeOut; the query's own return value is
		            	// overwritten by the bit check below.
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}
		            		 m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	if((Recv[3] & 0x02)==0x02) break;		        		    	
		            	}
		            	// Check Timeout
		            	if((Recv[3] & 0x02)==0x02) {nRet=OK;}
	            	 	else { nRet=MoveCardTimeOut; } }
            	}
            }
        }     
        return nRet;   
 }
   // PM:'0':吐卡
   // PM:'1':退卡
   private synchronized int K720_Eject(byte _PM, long TimeOut) 
   {          
        // Moves the card that is already present: _PM '0' sends 'F','C','4' and waits until the
        // two low bits of Recv[3] equal 1, and any other value sends 'F','C','0' and waits until
        // both bits are clear. HaveNoCard is returned when no card is present at the start.
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){        
            if((Recv[0] & 0x04)==0x04) {            
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}  
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
                if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}        
            }
            if((Recv[3] & 0x03)==0) {nRet=HaveNoCard;}
            else {
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}  
		  		    cmd[0]='F'; cmd[1]='C'; 
		            // Only '0' selects '4'; every other _PM value, not just '1', selects '0'.
		            if(_PM=='0') cmd[2]='4'; // 吐卡
		            else         cmd[2]='0'; // 退卡
		            nRet=K720_SendCmd( m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet==OK){
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis();
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}
		            		 m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	// For '0', success needs the pattern 01 exactly, so the value 3
		        		    	// (both bits set) keeps the loop polling until a change or
		        		    	// timeout.
		        		    	if(_PM=='0'){ if((Recv[3] & 0x03)==1) break;}
		        		    	else {if((Recv[3] & 0x03)==0) break;}
		            	}
		            	 // Check Timeout
		            	if(_PM=='0'){if((Recv[3] & 0x03)==1) {nRet=OK;}
		            	 	else { nRet=MoveCardTimeOut; } }
		            	else {if((Recv[3] & 0x03)==0) {nRet=OK;}
		            	 	else { nRet=MoveCardTimeOut; } }
		            	
		               
		            }
            }
        }
        
        return nRet;   
 }
   /**
    * Sends the present card to the retain box with 'C','P' and waits until both low bits of
    * Recv[3] clear; it returns HaveNoCard or RetainBoxFull without moving anything when those
    * preconditions fail.
    */
   private synchronized int K720_RetainToRetainBox( long TimeOut) 
   {        
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis(); 
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){        
            if((Recv[0] & 0x04)==0x04) {           
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}  
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}         
            }
            if((Recv[3] & 0x03)==0) {nRet=HaveNoCard;}
            else {
            	 // The retain-box check reads bit 0x08 of Recv[0], unlike the card-box checks,
            	 // which use Recv[2] and Recv[3].
            	 if((Recv[0] & 0x08)==0x08) {nRet=RetainBoxFull;}  
            	 else { 		    
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}  
		  		    cmd[0]='C'; cmd[1]='P'; // 回收至回收盒
		            nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
		            if(nRet==OK)
		            {    
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis(); 		
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}        		            		 
		            		m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	if((Recv[3] & 0x03)==0) break;		        		    	
		            	}
		            	// Check Timeout
		            	if((Recv[3] & 0x03)==0) {nRet=OK;}
            	 		else { nRet=MoveCardTimeOut; } 		            	            
		            }
            	}
            }
        }   
        return nRet;   
 }
   // FromCardBinFlag:(Flag = true): Get Card From CardBin
   //                 (Flag = false):Get Card From Gate Have Card
   // BinTimeOut: 當FromCardBinFlag=true，等候有卡進入CardBin的TimeOut時間
   public synchronized int K720_RetainToCardBox(boolean FromCardBinFlag, long BinTimeOut, long TimeOut) 
   {        
        // Returns a card to the card box with 'D','B'. With the gate empty and FromCardBinFlag
        // true, it first sends 'F','C','8' and waits up to BinTimeOut for bit 0x02 of Recv[3];
        // with the flag false it returns HaveNoCard at once. A card already in the gate skips
        // straight to the 'D','B' step.
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){      
            if((Recv[0] & 0x04)==0x04) {            
               try {
  					Thread.sleep(m_sleeptime);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				} 
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}        
            }
            // Bit 0x08 of Recv[2] stops the whole routine with CardBoxFull before any card command
            // is sent.
            if((Recv[2] & 0x08)==0x08) {nRet=CardBoxFull;}
            else {
	            if((Recv[3] & 0x03)==0) {
	            	if(FromCardBinFlag==false) return HaveNoCard; // CardGate沒有卡
		            try {
	   					Thread.sleep(m_sleeptime);
	   				} catch (InterruptedException e1) {
	   					e1.printStackTrace();
	   				} 
		            cmd[0]='F'; cmd[1]='C'; cmd[2]='8'; // 進卡
		            nRet=K720_SendCmd(  m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet!=OK) return nRet;
		            m_startTime=System.currentTimeMillis();
		            m_endTime=System.currentTimeMillis(); 
		            // Query results inside this loop are ignored; only bit 0x02 decides, and
		            // EnterCardTimeOut is returned if it is still clear when the window ends.
		            while((m_endTime-m_startTime) < BinTimeOut ){
		            	 try {
		 				Thread.sleep(m_sleeptime);
		 			} catch (InterruptedException e1) {
		 				e1.printStackTrace();
		 			}          		            		 
		            	m_endTime=System.currentTimeMillis();
		        		    K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    if((Recv[3] & 0x02)==0x02) break;		        		    	
		            }
		            // Check Timeout
		            if((Recv[3] & 0x02)!=0x02) return EnterCardTimeOut;
	        }           
             try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}   
             // Reached either with a card already present or after the bin wait succeeded; the
             // wait below succeeds once both low bits of Recv[3] are clear.
             cmd[0]='D'; cmd[1]='B';
             nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);  
             if(nRet==OK) {             
            	m_startTime=System.currentTimeMillis();
            	m_endTime=System.currentTimeMillis();
            	while((m_endTime-m_startTime) < TimeOut ){
            		 try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}           		            		 
            		m_endTime=System.currentTimeMillis();
        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
        		    	if((Recv[3] & 0x03)==0) break;		        		    	
            	}
            	// Check Timeout
            	if((Recv[3] & 0x03)==0) {nRet=OK;}
         	 else { nRet=MoveCardTimeOut; } }	                                        
           }
        }
        return nRet;   
 }

    /**
     * Maps the ASCII code '0'..'4' to feed, eject with '0', eject with '1', retain to the retain
     * box, or return to the card box; any other byte returns Bad_Parameter without I/O.
     */
    public synchronized int K720_MoveCard(byte _PM)
   {
        int nRet=Bad_Parameter;	        
        if(_PM=='0')      nRet=K720_SendCard(SendCard_Time);
     	else if(_PM=='1') nRet=K720_Eject((byte)'0', EjectCard_Time);     // 吐卡
     	else if(_PM=='2') nRet=K720_Eject((byte)'1', EjectCard_Time);     // 退卡
     	else if(_PM=='3') nRet=K720_RetainToRetainBox( RetainCard_Time);
     	else if(_PM=='4') nRet=K720_RetainToCardBox(false, 0, RetainCard_Time);   
        return nRet;
   }

	/*
	 * Decodes the status of a card dispenser. K720_CheckCardPosition calls K720_SensorQuery, then
	 * folds bits from the first four reply bytes into one status byte each for the device, the
	 * transport channel, the card box and the retain box, using the byte constants declared at the
	 * top. ErrorCode is a separate static lookup that turns a numeric result code into Chinese or
	 * English text, including the serial-port failures. The two paths share no state except that the
	 * query always targets the static m_MacAddr, and no call order between them is required.
	 */
    
    
    //查询传感器并解析设备、传输通道、卡箱和回收箱状态
    public synchronized int K720_CheckCardPosition(byte[] DeviceStatus, byte[] TransportStatus,  byte[] CardBoxStatus,  byte[] RetainBoxStatus)
    {
        // A fresh ten-byte buffer is allocated on each call, so no sensor bytes carry over between
        // calls; only Recv[0] through Recv[3] are read below.
        byte[] Recv = new byte[10];
        // RecordInfo is passed to the query but never read here, and it is dropped when the method
        // returns.
        String[] RecordInfo= new String[2];
        // Everything depends on nRet: only a zero result lets the bits be decoded. Because the
        // method is synchronized, two threads calling on the same instance run their queries one
        // after the other.
        int nRet = K720_SensorQuery(m_MacAddr, Recv, RecordInfo);
        
        // Each chain tests bits in priority order and the first match wins. For example,
        // Recv[0]=0x06 has both 0x04 and 0x02 set, so the device gets FAULT rather than
        // READY_FAILED and Recv[1] is never checked. Transport is always set, because failing the
        // Recv[3] 0x02 test leaves its low two bits at 0 or 1. Card box is always set too: the
        // final test runs only after Recv[3] bit 0x08 and Recv[2] bit 0x01 were already found
        // clear, so it always holds.
        if(nRet==0)
        {
            //设备状态
            if((Recv[0]&0x04)==0x04)
                DeviceStatus[0]=FAULT;  //故障
                else if((Recv[0]&0x02)==0x02)
                    DeviceStatus[0]=READY_FAILED; //就绪故障
                    else if((Recv[1]&0x08)==0x08)
                        DeviceStatus[0]=SENDINGCARD;//正在送卡
                        else if((Recv[1]&0x04)==0x04)
                            DeviceStatus[0]=RETAININGCARD; //正在退卡
                            else if((Recv[1]&0x02)==0x02)
                                DeviceStatus[0]=SENDCARD_FAILED; //送卡故障
                                else if((Recv[1]&0x01)==0x01)
                                    DeviceStatus[0]=RETAINCARD_FAILED;  //退卡故障
                                    else   
                                         DeviceStatus[0]=IDLE;    //空闲
            
            //传送通道状态
            if((Recv[2]&0x04)==0x04)
                TransportStatus[0]=OVERLAP;  //重卡
               else if((Recv[2]&0x02)==0x02)
                    TransportStatus[0]=JAM;  //卡片堵塞
                    else if((Recv[3]&0x02)==0x02)
                        TransportStatus[0]=MEDIAPRESENT; //传输通道有卡片
                        else if((Recv[3]&0x03)==0x00)
                            TransportStatus[0]=MEDIANOTPRESENT ;  //传输通道无卡片
                            else if((Recv[3]&0x03)==0x01)                             
                                 TransportStatus[0]=MEDIAENTERING;  //传输通道有卡片通过
            //卡箱状态
            if((Recv[3]&0x08)==0x08)
                CardBoxStatus[0]=CARDBOXEMPTY;  //卡箱空卡
               else if((Recv[2]&0x01)==0x01)
                    CardBoxStatus[0]=CARDBOXLESS;  //卡箱卡片较少
                    else if((Recv[0]&0x01)==0x01&&(Recv[2]&0x08)==0x00)
                        CardBoxStatus[0]=CARDBOXNOTFULL; //卡箱不满卡
                        else if((Recv[2]&0x08)==0x08)
                             CardBoxStatus[0]=CARDBOXFULL;  //卡箱满卡
                             else if((Recv[3]&0x08)==0x00&&(Recv[2]&0x01)==0x00 )                              
                                 CardBoxStatus[0]=CARDBOXMORE;  //卡箱卡片较多
                                 
             //退卡回收箱状态                  
              if((Recv[0]&0x08)==0x08)
                  RetainBoxStatus[0]=RETAINBOXFULL; //回收箱满卡
                 else
                     RetainBoxStatus[0]=RETAINBOXNOTFULL; //回收箱不满卡
                     
        }
        // Returns the query's code unchanged. On any nonzero value none of the four arrays was
        // written, so callers must check the code before reading index 0 of any array, and each
        // array needs at least one element.
        return nRet;
    }
    
    
    //错误代码解释
    public static String ErrorCode(int Error_Code,int LanguageFlag)
    {
        // str starts empty, so a code missing from the Chinese table comes back as an empty
        // string. The English branch replaces unmatched codes with its own default text.
        String str="";
        // LanguageFlag 0 selects the Chinese table; every other value, including negatives,
        // selects English.
        if(LanguageFlag==0)
        {
           // Negative codes cover local failures: -101 to -122 are serial-port and framing steps
           // and -200 is a bad parameter. Zero and positive codes cover command, power, sensor and
           // transport failures, then card-chip failures in blocks: 33-36 CPU, 48-51 SAM, 64-74
           // RF, and 80 upward for contact chips.
           switch (Error_Code) {
            // -999 and -998 are matched only to return empty text, which is the same result as an
            // unknown code in this table.
            case -999:
                str ="";
                break;
            case -998:
                str ="";
                break;
            case -200:
                str = "参数错误";
                break;
            case -122:
                str = "无权限操作串口";
                break;
            case -121:
                str = "STX验证错误";
                break;
            case -120:
                str = "ACK验证错误";
                break;
            case -107:
                str = "串口写入多个字节错误";
                break;
            case -106:
                str = "串口写入单个字节错误";
                break;
            case -105:
                str = "串口关闭错误";
                break;
            case -104:
                str = "串口读取数据长度错误";
                break;
            case -103:
                str = "串口读取数据错误";
                break;
            case -102:
                str = "串口参数设置错误";
                break;
            case -101:
                str = "串口打开错误";
                break;
            // -3 appears only in the Chinese table; with any other LanguageFlag it falls to the
            // English default message.
            case -3:
                str="进卡超时";
                break;
            case -1:
                str = "一般错误";
                break;
            case 0:
                str = "未定义的命令";
                break;
            case 1:
                str = "命令参数错误";
                break;
            case 2:
                str = "命令数据错误";
                break;
            case 3:
                str = "命令不能执行";
                break;
            case 4:
                str = "命令执行失败";
                break;
            case 5:
                str = "电源错误，过高>13v";
                break;
            case 6:
                str = "电源错误，过低<10v";
                break;
            case 7:
                str = "主电源过低或不存在";
                break;
            case 8:
                str = "传感器异常";
                break;
             // There is no case 9. It and the other gaps, such as 71, 72, 84, 85, 108 to 111 and
             // 116 to 127, fall through to the default.
             case 10:
                str = "卡片堵塞";
                break;
            case 11:
                str = "打开闸门失败";
                break;  
            case 12:
                str = "卡片异常，有长卡";
                break;
            case 13:
                str = "卡片异常，有短卡";
                break;  
            case 14:
                str = "后进卡超时";
                break;  
            case 33:
                str = "CPU卡复位失败";
                break;
            case 34:
                str = "T=0的CPU卡片命令执行失败";
                break;
            case 35:
                str = "T=1的CPU卡片容量请求失败";
                break;
            case 36:
                str = "T=1的CPU卡片命令执行失败";
                break;
            case 48:
                str = "SAM卡片复位失败";
                break;
            case 49:
                str = "T=0的SAM卡命令执行失败";
                break;
            case 50:
                str = "T=1的SAM卡容量请求失败";
                break;
            case 51:
                str = "T=1的SAM卡命令执行失败";
                break;
            case 64:
                str = "射频卡位置无卡,射频卡的操作命令不能执行";
                break;
            case 65:
                str = "寻卡失败";
                break;
            case 66:
                str = "读序列号失败";
                break;
            case 67:
                str = "验证密码错误";
                break;
            case 68:
                str = "选择卡片错误";
                break;
            case 69:
                str = "读数据失败";
                break;
            case 70:
                str = "写数据失败";
                break;
            case 73:
                str = "增值失败";
                break;
            case 74:
                str = "减值失败";
                break;
            case 80:
                str = "IC卡位置无卡片，IC卡命令不能执行";
                break;
            case 81:
                str = "AT24系列卡读数据失败";
                break;
            case 82:
                str = "AT24系列卡写数据失败";
                break;
            case 83:
                str = "AT45DB041卡片复位失败";
                break;
            case 86:
                str = "AT88S1608卡片复位失败";
                break;
            case 87:
                str = "AT88S1608卡片密码校验错误";
                break;
            case 88:
                str = "AT88S1608卡片读数据错误";
                break;
            case 89:
                str = "AT88S1608卡片写数据错误";
                break;
            case 90:
                str = "AT88S1608卡片写熔丝错误";
                break;
            case 91:
                str = "AT88S1608卡片初始化认证错误";
                break;
            case 92:
                str = "AT88S1608卡片校验认证错误";
                break;
            case 93:
                str = "AT88S102卡片复位错误";
                break;
            case 94:
                str = "AT88S102卡片校验密码错误";
                break;
            case 95:
                str = "AT88S102卡片报销";
                break;
            case 96:
                str = "AT88S102擦拭操作失败";
                break;
            case 97:
                str = "AT88S102写操作失败";
                break;
            case 98:
                str = "AT88S102设置密码错误";
                break;
            case 99:
                str = "AT88S1604复位错误";
                break;
            case 100:
                str = "AT88S1604校验密码错误";
                break;
            case 101:
                str = "AT88S1604卡片报销";
                break;
            case 102:
                str = "AT88S1604擦除错误";
                break;
            case 103:
                str = "AT88S1604写错误";
                break;
            case 104:
                str = "AT88S1604读错误";
                break;
            case 105:
                str = "SLE4442复位错误";
                break;
            case 106:
                str = "SLE4442卡片报销";
                break;
            case 107:
                str = "SLE4442卡片密码错误";
                break;
            case 112:
                str = "SLE4428复位失败";
                break;
            case 113:
                str = "SLE4428卡片报销";
                break;
            case 114:
                str = "SLE4428卡片密码校验错误";
                break;
            case 115:
                str = "SLE4428设置密码错误";
                break;
            case 128:
                str = "卡片离开射频位置";
                break;
            case 129:
                str = "卡片不支持CID";
                break;
            // An unmatched code leaves str as it was set at the start.
            default:
                break;
        }
    }
        else
        {
             // The English table has no entries for -999, -998 or -3, so those codes get the
             // default message here.
             switch (Error_Code) {
            case -200:
                str = "Bad Parameter";
                break;
            case -122:
                str = "Have No Right Option Serial";
                break;
            case -121:
                str = "STX Check Error";
                break;
            case -120:
                str = "ACK Check Error";
                break;          
            case -107:
                str = "Write data Error";
                break;
            case -106:
                str = "Write one byte Error";
                break;
            case -105:
                str = "Close Serial Error";
                break;
            case -104:
                str = "Read Data length Error";
                break;
            case -103:
                str = "Read Data Error";
                break;
            case -102:
                str = "Set Serial Parameter Error";
                break;
            case -101:
                str = "Open Serial Error";
                break;
            case -1:
                str = "Parameter Error";
                break;
            case 0:
                str = "Undefine Command";
                break;
            case 1:
                str = "Command Parameter Error";
                break;
            case 2:
                str = "Command Data Error";
                break;
            case 3:
                str = "Command Do not Excute";
                break;
            case 4:
                str = "Command Excute Failed";
                break;
            case 5:
                str = "Power Error, Vlotage is exceed 13V";
                break;
            case 6:
                str = "Power Error, Vlotage is less than 10V";
                break;
            case 7:
                str = "Power Error, Main Power is too low or missing";
                break;
            case 8:
                str = "Sensor Error";
                break;
          
            case 10:
                str = "Card jam";
                break;
            case 11:
                str = "Open the valve failure";
                break;
            case 12:
                str = "Card Error,have long Card";
                break;
            case 13:
                str = "Card Error,have short Card";
                break;
            case 14:
                str = "Back Enter Card TimeOut";
                break;
            case 33:
                str = "CPU Card Reset Failed";
                break;
            case 34:
                str = "T=0 CPU Card Command Excute Failed";
                break;
            case 35:
                str = "T=1 CPU Card request Memory Failed";
                break;
            case 36:
                str = "T=1 CPU Card Command Excute Failed";
                break;
            case 48:
                str = "SAM Card Reset Failed";
                break;
            case 49:
                str = "T=0 SAM Card Command Excute Failed";
                break;
            case 50:
                str = "T=1 SAM Card request Memory Failed";
                break;
            case 51:
                str = "T=1 SAM Card Command Excute Failed";
                break;
            case 64:
                str = "No Card in RF Position,RF Option Command  Do not Excute";
                break;
            case 65:
                str = "Detect Card Failed";
                break;
            case 66:
                str = "Get Card ID Failed";
                break;
            case 67:
                str = "Verify PassWord Failed";
                break;
            case 68:
                str = "Choose Card Error";
                break;
            case 69:
                str = "Read Data Failed";
                break;
            case 70:
                str = "Write Data Failed";
                break;
            case 73:
                str = "Increase Value Failed";
                break;
            case 74:
                str = "Decrease Value Failed";
                break;
            case 80:
                str = "IC Card Position have no Card，IC Card Command Do not Excute";
                break;
            case 81:
                str = "AT24 Type Card Read Data Failed";
                break;
            case 82:
                str = "AT24 Type Card Write Data Failed";
                break;
            case 83:
                str = "AT45DB041 Card Reset Failed";
                break;
            case 86:
                str = "AT88S1608 Card Reset Failed";
                break;
            case 87:
                str = "AT88S1608 Card Verify PassWord Error";
                break;
            case 88:
                str = "AT88S1608 Card Read Data Error";
                break;
            case 89:
                str = "AT88S1608 Card Write Data Error";
                break;
            case 90:
                str = "AT88S1608 Card Write Fuse Error";
                break;
            case 91:
                str = "AT88S1608 Card Initialization Verify Error";
                break;
            case 92:
                str = "AT88S1608 Card Verify Authentication Error";
                break;
            case 93:
                str = "AT88S102 Card Reset Error";
                break;
            case 94:
                str = "AT88S102 Card Verify PassWord Error";
                break;
            case 95:
                str = "AT88S102 Card Damage";
                break;
            case 96:
                str = "AT88S102 Card Erase Option Failed";
                break;
            case 97:
                str = "AT88S102 Card Write Option Failed";
                break;
            case 98:
                str = "AT88S102 Card Set PassWord Error";
                break;
            case 99:
                str = "AT88S1604 Card Reset Error";
                break;
            case 100:
                str = "AT88S1604 Card Verify PassWord Error";
                break;
            case 101:
                str = "AT88S1604 Card Damage";
                break;
            case 102:
                str = "AT88S1604 Card Erase Option Failed";
                break;
            case 103:
                str = "AT88S1604 Card Write Option Failed";
                break;
            case 104:
                str = "AT88S1604 Card Read Option Failed";
                break;
            case 105:
                str = "SLE4442 Card Reset Error";
                break;
            case 106:
                str = "SLE4442 Card Damage";
                break;
            case 107:
                str = "SLE4442 Card PassWord Error";
                break;
            case 112:
                str = "SLE4428 Card Reset Error";
                break;
            case 113:
                str = "SLE4428 Card Damage";
                break;
            case 114:
                str = "SLE4428 Card Verify PassWord Error";
                break;
            case 115:
                str = "SLE4428 Card Set PassWord Error";
                break;
           case 128:
                str = "Card leave RF Position";
                break;
           case 129:
                str = "No Suuport CID";
                break;
            // An unmatched code here yields a fixed message, so this branch never returns empty
            // text.
            default:
                str = "Undefine Error Code";
                break;
        }
        }
        // The caller always gets a non-null String; only the Chinese branch can return an empty
        // one.
        return str;
    }
   
}
