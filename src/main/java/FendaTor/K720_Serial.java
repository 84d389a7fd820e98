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

	static int CardBoxEmpty = 0xA0;
	static int CardBoxFull = 0xA1;
	static int RetainBoxFull = 0xA2;
	static int HaveCard = 0xA3;
	static int HaveNoCard = 0xA4;
	static int MoveCardTimeOut = 0xA5;
	static int EnterCardTimeOut = 0xA6;

	static int SendCard_Time = 15000;
	static int EjectCard_Time = 4000;
	static int RetainCard_Time = 4000;

	static byte IDLE = '0';
	static byte FAULT = '1';
	static byte READY_FAILED = '2';
	static byte SENDINGCARD = '3';
	static byte RETAININGCARD = '4';
	static byte SENDCARD_FAILED = '5';
	static byte RETAINCARD_FAILED = '6';

	static byte OVERLAP = '0';
	static byte JAM = '1';
	static byte MEDIAPRESENT = '2';
	static byte MEDIANOTPRESENT = '3';
	static byte MEDIAENTERING = '4';

	static byte CARDBOXEMPTY = '0';
	static byte CARDBOXLESS = '1';
	static byte CARDBOXMORE = '2';
	static byte CARDBOXNOTFULL = '3';
	static byte CARDBOXFULL = '4';

	static byte RETAINBOXNOTFULL = '0';
	static byte RETAINBOXFULL = '1';

	private static String VERSION = "K720_Dll_Andriod_V1.0.0";
	private static InputStream mInputStream = null;
	private static OutputStream mOutputStream = null;
	private static Context contex = null;

	private static String TAG = "Serial Data";
	private static String TAG1 = "Call Function";

	/**
	 * When true, open initialises LogUtiltemp1 with contex and the API methods log each call and
	 * its result.
	 */
	private static boolean Debug = false;

	public static byte m_MacAddr = 0;

	private static int m_sleeptime = 300;

	/**
	 * Must run before open when Debug is true, because open passes this context to the logger.
	 */
	public static void CopyContext(Context context) {
		contex = context;
	}

	public static void open(String StrPort, int Baudate)
			throws SecurityException, IOException, InvalidParameterException {

		// Exceptions from opening reach the caller before the streams are reassigned, so a failed
		// open leaves any earlier streams in place.
		open_Serial = new SerialPort(new File(StrPort), Baudate, 0);

		mOutputStream = open_Serial.getOutputStream();
		mInputStream = open_Serial.getInputStream();

		if (Debug) {
			LogUtiltemp1.init(contex, true, 5);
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
				mOutputStream.write((byte) Send_Data[i]);
			}

			if (Debug) {
				LogUtiltemp1.i(TAG, "Send Data: "
						+ ByteArrayToString(Send_Data, SendLength));
			}

			System.out.println("TX:" + ByteArrayToString(Send_Data, SendLength));

		} catch (IOException e) {
			e.printStackTrace();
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
				LogUtiltemp1.i(TAG, "Recv Data: "
						+ ByteArrayToString(RecvData, Recvlength));
			}

			System.out.println("TX:" + ByteArrayToString(RecvData, Recvlength));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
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
				LogUtiltemp1.i(TAG, "Recv Data: "
						+ ByteArrayToString(RecvData, Recvlength));
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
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
		if (RecvBuf[0] == 21) {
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

		if (RecvBuf[0] == 21) {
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
				LogUtiltemp1.i(TAG1, "K720_CommOpen(" + StrPort + ")");
			}
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return re;
	}

	public synchronized int K720_CommOpenWithBaud(String StrPort, int Baudate) {

		int re = OK;
		try {
			open(StrPort, Baudate);
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_CommOpenWithBaud(" + StrPort + ", "
						+ Baudate + ")");
			}
		} catch (InvalidParameterException e) {
			System.out.println("Open SecurityException");
			e.printStackTrace();
		} catch (SecurityException e) {
			System.out.println("Open IOException");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Open InvalidParameterException");
			e.printStackTrace();
		}
		return re;
	}

	public synchronized int K720_CommClose() {

		// If no port was opened, the port is left as is and OK is still returned.
		if (open_Serial != null) {
			open_Serial.close();
		}

		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_CommClose()");
		}

		open_Serial = null;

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
				LogUtiltemp1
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
					LogUtiltemp1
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
					LogUtiltemp1
							.i(TAG1, "K720_S50DetectCard("
									+ MacAddr
									+ ", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}

			// A status of 'N' with a zero code byte is reported as Bad_Parameter.
			if (RecvBuf[5] == 'N' && RecvBuf[8] == 0x00) {
				if (Debug) {
					LogUtiltemp1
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
					LogUtiltemp1
							.i(TAG1, "K720_S50DetectCard(" + MacAddr
									+ ", RecordInfo) return " + RecvBuf[8]);
				}
				return RecvBuf[8];
			}

		} else {
			if (Debug) {
				LogUtiltemp1.i(TAG1, "K720_S50DetectCard(" + MacAddr
						+ ", RecordInfo)->SendData return " + nRet);
			}
			return nRet;
		}
		if (Debug) {
			LogUtiltemp1.i(TAG1, "K720_S50DetectCard(" + MacAddr
					+ ", RecordInfo) return OK");
		}
		return OK;
	}

}
