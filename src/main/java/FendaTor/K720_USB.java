package FendaTor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// USB driver for the K720 card dispenser
public class K720_USB {
	static UsbEndpoint epIn;
	static UsbEndpoint epOut;
	static int OK = 0;

	static int ERR = -1;

	static byte STX = 2;
	static int ETX = 3;
	static int NOUSBSERVICE = -99;
	static int NOHIDDEVICE = -100;
	static int NOHIDINTERFACE = -101;
	static int OPENHIDHANDLEFAILED = -102;
	static int HIDDEVICEHASCLOSED = -103;
	static int CLOSEHIDDEVICEFAILED = -104;
	static int SENDDATATIMEOUT = -105;
	static int RECEIVEDATATIMEOUT = -106;
	static int WRONG_BCC = -113;
	static int RECEIVEACKTIMEOUT = -109;
	static int HIDDEVICEHASOOPENED = -107;
	static int WRONGBAGHEAD = -108;
	static int SENDENQTIMEOUT = -110;
	static int ACKERR = -111;
	static int Bad_Parameter = -114;
	static int HasNoRight = -115;

	static int APDUCMDFAILED = -123;
	static int APDUCMDFAILED_WrongCardType = -124;

	static byte[] RandData = new byte[100];
	static byte[] Data_95 = new byte[20];
	static byte[] timearray = new byte[20];
	static byte[] CDOL1_Data = new byte[100];
	static int CDOLlength = 0;
	static byte[] Track_2Data = new byte[100];
	static byte[] AIP = new byte[4];
	static byte[] Data_7C = new byte[2];
	static int Track_2length = 0;
	static byte[] PBOC_5F34 = new byte[10];
	static byte[] PBOC_5F24 = new byte[10];
	static byte[] PBOC_9B02 = new byte[3];
	static int len10 = 0;
	static byte MeoneyType = 0;
	static boolean TeZhiVersion = false;

	static UsbDeviceConnection HidHandle = null;

	static int Vendor_ID = 0x5131;
	static int Product_ID = 0x2007;
	static int ReadTimeOut = 8000;
	static int WriteTimeOut = 2000;
	static int BulkTransfer_Length = 64;
	static String TAG = "K720_USB";

	// Card movement results
	static int CardBoxEmpty = 0xA0;
	static int CardBoxFull = 0xA1;
	static int RetainBoxFull = 0xA2;
	static int HaveCard = 0xA3;
	static int HaveNoCard = 0xA4;
	static int MoveCardTimeOut = 0xA5;
	static int EnterCardTimeOut = 0xA6;

	static int SendCard_Time = 15000;// ms
	static int EjectCard_Time = 4000;
	static int RetainCard_Time = 4000;

	static byte IDLE = 0x30;
	static byte FAULT = 0x31;
	static byte READY_FAILED = 0x32;
	static byte SENDINGCARD = 0x33;
	static byte RETAININGCARD = 0x34;
	static byte SENDCARD_FAILED = 0x35;
	static byte RETAINCARD_FAILED = 0x36;
	static byte OVERLAP = 0x30;
	static byte JAM = 0x31;
	static byte MEDIAPRESENT = 0x32;
	static byte MEDIANOTPRESENT = 0x33;
	static byte MEDIAENTERING = 0x34;
	static byte CARDBOXEMPTY = 0x30;
	static byte CARDBOXLESS = 0x31;
	static byte CARDBOXMORE = 0x32;
	static byte CARDBOXNOTFULL = 0x33;
	static byte CARDBOXFULL = 0x34;
	static byte RETAINBOXNOTFULL = 0x30;
	static byte RETAINBOXFULL = 0x31;

	private static boolean Debug = false;
	public static byte m_MacAddr = 0x00;
	private static int m_sleeptime = 300;

	// Opens the device with the given vendor and product id and claims its first interface
	private synchronized int Open_Hid_Device(Context context, int Vendor_id,
			int Product_id) {
		UsbDevice mUsbDevice = null;
		UsbInterface mInterface = null;
		UsbDeviceConnection connection;
		UsbManager manager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		ArrayList<String> USBDeviceList;
		if (manager != null) {
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			USBDeviceList = new ArrayList<>();

			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				USBDeviceList.add(String.valueOf(device.getVendorId()));
				USBDeviceList.add(String.valueOf(device.getProductId()));

				if (device.getVendorId() == Vendor_id
						&& device.getProductId() == Product_id) {
					mUsbDevice = device;
					break;
				}
			}

			if (mUsbDevice == null) {
				return NOHIDDEVICE;
			}

			if (mUsbDevice.getInterfaceCount() > 0) {
				mInterface = mUsbDevice.getInterface(0);
			}

			if (mInterface == null) {
				return NOHIDINTERFACE;
			}

			if (!manager.hasPermission(mUsbDevice)) {

				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
						context,
						0,
						new Intent(
								"com.android.example.USB_PERMISSION"), 0);

				manager.requestPermission(mUsbDevice, mPermissionIntent);
			}

			connection = manager.openDevice(mUsbDevice);
			if (connection == null) {
				return OPENHIDHANDLEFAILED;
			}

			if (connection.claimInterface(mInterface, true)) {
				HidHandle = connection;
				if (mInterface.getEndpoint(1) != null) {
					epOut = mInterface.getEndpoint(1);
				}

				if (mInterface.getEndpoint(0) != null) {
					epIn = mInterface.getEndpoint(0);
				}

				return OK;
			} else {
				connection.close();
				return OPENHIDHANDLEFAILED;
			}
		}
		return NOUSBSERVICE;
	}

	// Closes the USB connection
	private synchronized int Close_Hid_Device(UsbDeviceConnection connection) {
		int re;
		if (connection != null) {
			connection.close();
			re = OK;
		} else {
			re = HIDDEVICEHASCLOSED;
		}

		return re;
	}

	// Copies length bytes from data[offset] to dest[destoffset]
	private synchronized void CopyArray(byte[] dest, int destoffset,
			byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++)
			dest[i + destoffset] = data[i + offset];
	}

	private synchronized void InitArray(byte[] ArrayData) {
		for (int i = 0; i < ArrayData.length; i++)
			ArrayData[i] = 0;
	}

	// XOR checksum over the first length bytes
	private synchronized byte CalXOR(byte[] Data, int length) {
		byte value = 0;
		int i = 0;
		for (i = 0; i < length; i++) {
			value = (byte) (Data[i] ^ value);
		}
		return value;
	}

	// Sends a frame, waits for ACK, sends ENQ and reads the response frame
	private synchronized int SendAndRecvData(byte[] SendBuf, int SendLength,
			byte[] RecvBuf, int[] RecvLen)

	{
		int re;

		int i = 0;

		byte[] SendData = new byte[BulkTransfer_Length + 1];
		byte[] RecvData = new byte[500];
		InitArray(RecvBuf);

		Log.e(TAG, "Send:" + K720_Serial.ByteArrayToString(SendBuf, SendLength));

		if (HidHandle == null) {

			return HIDDEVICEHASCLOSED;
		} else {
			if (SendLength >= BulkTransfer_Length) {
				for (i = 0; i < (SendLength / BulkTransfer_Length); i++) {
					CopyArray(SendData, 0, SendBuf, i * BulkTransfer_Length,
							BulkTransfer_Length);
					re = HidHandle.bulkTransfer(epOut, SendData,
							BulkTransfer_Length, WriteTimeOut);

					if (re != BulkTransfer_Length) {

						return SENDDATATIMEOUT;
					}
				}

				if ((SendLength % BulkTransfer_Length != 0)) {
					CopyArray(SendData, 0, SendBuf, i * BulkTransfer_Length,
							SendLength % BulkTransfer_Length);
					re = HidHandle.bulkTransfer(epOut, SendData,
							BulkTransfer_Length, WriteTimeOut);
					if (re < 0) {
						return SENDDATATIMEOUT;
					}
				}
			} else {
				CopyArray(SendData, 0, SendBuf, 0, SendLength);
				re = HidHandle.bulkTransfer(epOut, SendData,
						BulkTransfer_Length, WriteTimeOut);

				if (re != BulkTransfer_Length) {

					return SENDDATATIMEOUT;
				}

			}

			re = HidHandle.bulkTransfer(epIn, RecvData, BulkTransfer_Length,
					ReadTimeOut);

			if (re < 0) {
				return RECEIVEACKTIMEOUT;
			}

			Log.e(TAG, "Recv:" + K720_Serial.ByteToString(RecvData[0]));

			if (RecvData[0] != 6) {

				return ACKERR;
			}

			InitArray(SendData);
			SendData[0] = 5;
			SendData[1] = SendBuf[1];
			SendData[2] = SendBuf[2];
			re = HidHandle.bulkTransfer(epOut, SendData, BulkTransfer_Length,
					WriteTimeOut);

			if (re < 0) {

				return SENDDATATIMEOUT;
			}

			Log.e(TAG, "Send:" + K720_Serial.ByteArrayToString(SendData, 3));

			InitArray(RecvData);

			re = HidHandle.bulkTransfer(epIn, RecvData, BulkTransfer_Length,
					ReadTimeOut);

			if (re < 0) {
				return RECEIVEDATATIMEOUT;
			}

			// payload length plus 5 header bytes, ETX and BCC
			int RecvLength = 0;
			if (RecvData[3] < 0 && RecvData[4] >= 0) {
				RecvLength = (256 + RecvData[3]) * 256 + RecvData[4]
						+ 5 + 2;
			} else if (RecvData[3] >= 0 && RecvData[4] < 0) {
				RecvLength = RecvData[3] * 256 + (256 + RecvData[4]) + 5 + 2;
			} else if (RecvData[3] < 0 && RecvData[4] < 0) {
				RecvLength = (256 + RecvData[3]) * 256 + (256 + RecvData[4])
						+ 5 + 2;
			} else {
				RecvLength = RecvData[3] * 256 + RecvData[4] + 5 + 2;
			}

			if (RecvLength > RecvBuf.length) {
				return WRONGBAGHEAD;
			}

			if (RecvLength > BulkTransfer_Length) {
				CopyArray(RecvBuf, 0, RecvData, 0, BulkTransfer_Length);
				for (i = 0; i < (RecvLength - BulkTransfer_Length)
						/ BulkTransfer_Length; i++) {

					InitArray(RecvData);

					re = HidHandle.bulkTransfer(epIn, RecvData,
							BulkTransfer_Length, ReadTimeOut);
					if (re == BulkTransfer_Length) {
						CopyArray(RecvBuf, (i + 1) * BulkTransfer_Length,
								RecvData, 0, BulkTransfer_Length);
					} else {

						return RECEIVEDATATIMEOUT;
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (RecvLength % BulkTransfer_Length != 0) {
					InitArray(RecvData);
					re = HidHandle.bulkTransfer(epIn, RecvData,
							BulkTransfer_Length, ReadTimeOut);
					if (re < 0) {
						return RECEIVEDATATIMEOUT;
					}
					CopyArray(RecvBuf, (i + 1) * BulkTransfer_Length, RecvData,
							0, RecvLength % BulkTransfer_Length);
				}

			} else {
				CopyArray(RecvBuf, 0, RecvData, 0, RecvLength);
			}

			RecvLen[0] = RecvLength;
			Log.e(TAG, "Recv:" + K720_Serial.ByteArrayToString(RecvBuf, RecvLength));

			if (RecvBuf[0] != STX) {

				return WRONGBAGHEAD;
			}

			return OK;

		}
	}

	// Sends a frame, waits for ACK and answers with ENQ
	private synchronized int K720_AckEnq(byte[] SendBuf, int SendLength)

	{
		int re;
		int i = 0;
		byte[] SendData = new byte[BulkTransfer_Length + 1];
		byte[] RecvData = new byte[500];
		Log.e(TAG, "Send:" + K720_Serial.ByteArrayToString(SendBuf, SendLength));
		if (HidHandle == null) {
			return HIDDEVICEHASCLOSED;
		} else {
			if (SendLength >= BulkTransfer_Length) {
				for (i = 0; i < (SendLength / BulkTransfer_Length); i++) {
					CopyArray(SendData, 0, SendBuf, i * BulkTransfer_Length,
							BulkTransfer_Length);
					re = HidHandle.bulkTransfer(epOut, SendData,
							BulkTransfer_Length, WriteTimeOut);
					if (re != BulkTransfer_Length) {
						return SENDDATATIMEOUT;
					}
				}
				if ((SendLength % BulkTransfer_Length != 0)) {
					CopyArray(SendData, 0, SendBuf, i * BulkTransfer_Length,
							SendLength % BulkTransfer_Length);
					re = HidHandle.bulkTransfer(epOut, SendData,
							BulkTransfer_Length, WriteTimeOut);
					if (re < 0) {
						return SENDDATATIMEOUT;
					}
				}
			} else {
				CopyArray(SendData, 0, SendBuf, 0, SendLength);
				re = HidHandle.bulkTransfer(epOut, SendData,
						BulkTransfer_Length, WriteTimeOut);
				if (re != BulkTransfer_Length) {
					return SENDDATATIMEOUT;
				}
			}

			re = HidHandle.bulkTransfer(epIn, RecvData, BulkTransfer_Length,
					ReadTimeOut);

			if (re < 0) {
				return RECEIVEACKTIMEOUT;
			}

			Log.e(TAG, "Recv:" + K720_Serial.ByteArrayToString(RecvData, 3));
			if (RecvData[0] != 6) {
				return ACKERR;
			}

			InitArray(SendData);
			SendData[0] = 5;
			SendData[1] = SendBuf[1];
			SendData[2] = SendBuf[2];
			re = HidHandle.bulkTransfer(epOut, SendData, BulkTransfer_Length,
					WriteTimeOut);

			if (re < 0) {
				return SENDDATATIMEOUT;
			}

			Log.e(TAG, "Send:" + K720_Serial.ByteArrayToString(SendData, 3));
			return OK;
		}
	}

	public synchronized int K720_OpenRU(Context context) {
		int re;
		re = Open_Hid_Device(context, Vendor_ID, Product_ID);

		return re;
	}

	public synchronized int K720_CloseRU() {
		int re;
		re = Close_Hid_Device(HidHandle);
		HidHandle = null;

		return re;
	}

	public synchronized int K720_GetVersion(byte MacAddr, byte[] Version) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 71; // 'G'
			SendBuf[6] = 86; // 'V'
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, Version, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}

						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_GetHardVersion(byte MacAddr, byte[] Version) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 0x31;
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, Version, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// S50 (M1) cards
	public synchronized int K720_S50DetectCard(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {

						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50GetCardID(byte MacAddr, byte[] _CardID) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x31;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _CardID, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50LoadSecKey(byte MacAddr, byte SectorAddr,
			byte _KEYType, byte[] _KEY) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x0A;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x32;
			SendBuf[7] = SectorAddr;
			SendBuf[8] = _KEYType;

			try {
				System.arraycopy(_KEY, 0, SendBuf, 9, 6);
			} catch (Exception ex) {
			}

			SendBuf[15] = (byte) ETX;
			SendBuf[16] = CalXOR(SendBuf, 16);

			int nSendLen = 17;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50ReadBlock(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x03;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x33;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
			SendBuf[8] = (byte) ETX;
			SendBuf[9] = CalXOR(SendBuf, 9);

			int nSendLen = 10;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _BlockData, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}

						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50WriteBlock(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x13;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x34;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);

			try {
				System.arraycopy(_BlockData, 0, SendBuf, 8, 16);
			} catch (Exception ex) {
			}

			SendBuf[24] = (byte) ETX;
			SendBuf[25] = CalXOR(SendBuf, 25);

			int nSendLen = 26;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50InitValue(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x13;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x35;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);

			// value block: value, inverted value, value
			try {
				System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
			} catch (Exception ex) {
			}

			for (int i = 0; i < 4; i++)
				SendBuf[12 + i] = (byte) (~_BlockData[i]);

			try {
				System.arraycopy(_BlockData, 0, SendBuf, 16, 4);
			} catch (Exception ex) {
			}

			// address, inverted address, address, inverted address
			for (int i = 0; i < 4; i++) {
				if (i % 2 == 0)
					SendBuf[20 + i] = (byte) (SectorAddr * 4 + BlockAddr);
				else
					SendBuf[20 + i] = (byte) (~(SectorAddr * 4 + BlockAddr));
			}

			SendBuf[24] = (byte) ETX;
			SendBuf[25] = CalXOR(SendBuf, 25);

			int nSendLen = 26;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50Increment(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x07;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x36;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);

			try {
				System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
			} catch (Exception ex) {
			}

			SendBuf[12] = (byte) ETX;
			SendBuf[13] = CalXOR(SendBuf, 13);

			int nSendLen = 14;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50Decrement(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x07;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x37;
			SendBuf[7] = (byte) (SectorAddr * 4 + BlockAddr);
			try {
				System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
			} catch (Exception ex) {
			}

			SendBuf[12] = (byte) ETX;
			SendBuf[13] = CalXOR(SendBuf, 13);

			int nSendLen = 14;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S50Halt(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) ';';
			SendBuf[6] = 0x38;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// S70 cards
	public synchronized int K720_S70DetectCard(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '<';
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {

						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70GetCardID(byte MacAddr, byte[] _CardID) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '<';
			SendBuf[6] = 0x31;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _CardID, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70LoadSecKey(byte MacAddr, byte SectorAddr,
			byte _KEYType, byte[] _KEY) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x0A;
			SendBuf[5] = (byte) '<';
			SendBuf[6] = 0x32;
			SendBuf[7] = SectorAddr;
			SendBuf[8] = _KEYType;

			try {
				System.arraycopy(_KEY, 0, SendBuf, 9, 6);
			} catch (Exception ex) {
			}

			SendBuf[15] = (byte) ETX;
			SendBuf[16] = CalXOR(SendBuf, 16);

			int nSendLen = 17;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70ReadBlock(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((BlockAddr >= 0) && (BlockAddr <= 15)) {
				if ((SectorAddr >= 0) && (SectorAddr <= 39)) {
					// sectors 0-31 have 4 blocks, sectors 32-39 have 16
					byte Addr;
					if ((SectorAddr >= 0) && (SectorAddr <= 31)) {
						if (BlockAddr > 3) {
							nRet = Bad_Parameter;
							return nRet;
						}
						Addr = (byte) (SectorAddr * 4 + BlockAddr);
					} else {
						Addr = (byte) (128 + (SectorAddr - 32) * 16
								+ BlockAddr);
					}

					SendBuf[0] = STX;
					SendBuf[3] = 0x00;
					SendBuf[4] = 0x03;
					SendBuf[5] = (byte) '<';
					SendBuf[6] = 0x33;
					SendBuf[7] = Addr;
					SendBuf[8] = (byte) ETX;
					SendBuf[9] = CalXOR(SendBuf, 9);

					int nSendLen = 10;
					nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
					if (nRet == OK)// OK
					{
						if (RecvBuf[6] != SendBuf[5]) {
							nRet = ERR;
						} else {
							if (RecvBuf[5] != 80) {
								nRet = RecvBuf[8];
							} else {
								try {
									System.arraycopy(RecvBuf, 8, _BlockData, 0,
											Recvlen[0] - 10);
								} catch (Exception ex) {
								}
								nRet = OK;
							}
						}
					}
				} else {
					nRet = Bad_Parameter;
				}
			} else {
				nRet = Bad_Parameter;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70WriteBlock(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((BlockAddr >= 0) && (BlockAddr <= 15)) {
				if ((SectorAddr >= 0) && (SectorAddr <= 39)) {
					byte Addr;
					if ((SectorAddr >= 0) && (SectorAddr <= 31)) {
						if (BlockAddr > 3) {
							nRet = Bad_Parameter;
							return nRet;
						}
						Addr = (byte) (SectorAddr * 4 + BlockAddr);
					} else {
						Addr = (byte) (128 + (SectorAddr - 32) * 16
								+ BlockAddr);
					}

					SendBuf[0] = STX;
					SendBuf[3] = 0x00;
					SendBuf[4] = 0x13;
					SendBuf[5] = (byte) '<';
					SendBuf[6] = 0x34;
					SendBuf[7] = Addr;

					try {
						System.arraycopy(_BlockData, 0, SendBuf, 8, 16);
					} catch (Exception ex) {
					}

					SendBuf[24] = (byte) ETX;
					SendBuf[25] = CalXOR(SendBuf, 25);

					int nSendLen = 26;
					nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
					if (nRet == OK) {
						if (RecvBuf[6] != SendBuf[5]) {
							nRet = ERR;
						} else {
							if (RecvBuf[5] != 80) {
								nRet = RecvBuf[8];
							} else {
								nRet = OK;
							}
						}
					}
				} else {
					nRet = Bad_Parameter;
				}
			} else {
				nRet = Bad_Parameter;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70InitValue(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((BlockAddr >= 0) && (BlockAddr <= 15)) {
				if ((SectorAddr >= 0) && (SectorAddr <= 39)) {
					byte Addr;
					if ((SectorAddr >= 0) && (SectorAddr <= 31)) {
						if (BlockAddr > 3) {
							nRet = Bad_Parameter;
							return nRet;
						}
						Addr = (byte) (SectorAddr * 4 + BlockAddr);
					} else {
						Addr = (byte) (128 + (SectorAddr - 32) * 16
								+ BlockAddr);
					}

					SendBuf[0] = STX;
					SendBuf[3] = 0x00;
					SendBuf[4] = 0x13;
					SendBuf[5] = (byte) '<';
					SendBuf[6] = 0x35;
					SendBuf[7] = Addr;

					// value block: value, inverted value, value
					try {
						System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
					} catch (Exception ex) {
					}

					for (int i = 0; i < 4; i++)
						SendBuf[12 + i] = (byte) (~_BlockData[i]);

					try {
						System.arraycopy(_BlockData, 0, SendBuf, 16, 4);
					} catch (Exception ex) {
					}

					// address, inverted address, address, inverted address
					for (int i = 0; i < 4; i++) {
						if (i % 2 == 0)
							SendBuf[20 + i] = Addr;
						else
							SendBuf[20 + i] = (byte) (~Addr);
					}

					SendBuf[24] = (byte) ETX;
					SendBuf[25] = CalXOR(SendBuf, 25);

					int nSendLen = 26;
					nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
					if (nRet == OK)// OK
					{
						if (RecvBuf[6] != SendBuf[5]) {
							nRet = ERR;
						} else {
							if (RecvBuf[5] != 80) {
								nRet = RecvBuf[8];
							} else {
								nRet = OK;
							}
						}
					}
				} else {
					nRet = Bad_Parameter;
				}
			} else {
				nRet = Bad_Parameter;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70Increment(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((BlockAddr >= 0) && (BlockAddr <= 15)) {
				if ((SectorAddr >= 0) && (SectorAddr <= 39)) {
					byte Addr;
					if ((SectorAddr >= 0) && (SectorAddr <= 31)) {
						if (BlockAddr > 3) {
							nRet = Bad_Parameter;
							return nRet;
						}
						Addr = (byte) (SectorAddr * 4 + BlockAddr);
					} else {
						Addr = (byte) (128 + (SectorAddr - 32) * 16
								+ BlockAddr);
					}

					SendBuf[0] = STX;
					SendBuf[3] = 0x00;
					SendBuf[4] = 0x07;
					SendBuf[5] = (byte) '<';
					SendBuf[6] = 0x36;
					SendBuf[7] = Addr;
					try {
						System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
					} catch (Exception ex) {
					}

					SendBuf[12] = (byte) ETX;
					SendBuf[13] = CalXOR(SendBuf, 13);

					int nSendLen = 14;
					nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
					if (nRet == OK)// OK
					{
						if (RecvBuf[6] != SendBuf[5]) {
							nRet = ERR;
						} else {
							if (RecvBuf[5] != 80) {
								nRet = RecvBuf[8];
							} else {
								nRet = OK;
							}
						}
					}
				} else {
					nRet = Bad_Parameter;
				}
			} else {
				nRet = Bad_Parameter;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70Decrement(byte MacAddr, byte SectorAddr,
			byte BlockAddr, byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			if ((BlockAddr >= 0) && (BlockAddr <= 15)) {
				if ((SectorAddr >= 0) && (SectorAddr <= 39)) {
					byte Addr;
					if ((SectorAddr >= 0) && (SectorAddr <= 31)) {
						if (BlockAddr > 3) {
							nRet = Bad_Parameter;
							return nRet;
						}
						Addr = (byte) (SectorAddr * 4 + BlockAddr);
					} else {
						Addr = (byte) (128 + (SectorAddr - 32) * 16
								+ BlockAddr);
					}

					SendBuf[0] = STX;
					SendBuf[3] = 0x00;
					SendBuf[4] = 0x07;
					SendBuf[5] = (byte) '<';
					SendBuf[6] = 0x37;
					SendBuf[7] = Addr;
					try {
						System.arraycopy(_BlockData, 0, SendBuf, 8, 4);
					} catch (Exception ex) {
					}

					SendBuf[12] = (byte) ETX;
					SendBuf[13] = CalXOR(SendBuf, 13);

					int nSendLen = 14;
					nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
					if (nRet == OK)// OK
					{
						if (RecvBuf[6] != SendBuf[5]) {
							nRet = ERR;
						} else {
							if (RecvBuf[5] != 80) {
								nRet = RecvBuf[8];
							} else {
								nRet = OK;
							}
						}
					}
				} else {
					nRet = Bad_Parameter;
				}
			} else {
				nRet = Bad_Parameter;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_S70Halt(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '<';
			SendBuf[6] = 0x38;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// Ultralight cards
	public synchronized int K720_ULDetectCard(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '=';
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {

						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_ULGetCardID(byte MacAddr, byte[] _CardID) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '=';
			SendBuf[6] = 0x31;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _CardID, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_ULReadBlock(byte MacAddr, byte BlockAddr,
			byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x03;
			SendBuf[5] = (byte) '=';
			SendBuf[6] = 0x32;
			SendBuf[7] = BlockAddr;

			SendBuf[8] = (byte) ETX;
			SendBuf[9] = CalXOR(SendBuf, 9);

			int nSendLen = 10;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _BlockData, 0,
									Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_WriteBlock(byte MacAddr, byte SectorAddr,
			byte[] _BlockData) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x13;
			SendBuf[5] = (byte) '=';
			SendBuf[6] = 0x33;
			SendBuf[7] = SectorAddr;

			try {
				System.arraycopy(_BlockData, 0, SendBuf, 8, 16);
			} catch (Exception ex) {
			}

			SendBuf[24] = (byte) ETX;
			SendBuf[25] = CalXOR(SendBuf, 25);

			int nSendLen = 26;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_ULHalt(byte MacAddr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) '=';
			SendBuf[6] = 0x34;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// CPU cards
	public synchronized int K720_CPUCardPowerOn(byte MacAddr, byte[] _Atr) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 0x47;
			SendBuf[6] = 0x30;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK)// OK
			{
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 8, _Atr, 0, Recvlen[0] - 10);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_CPUAPDU(byte MacAddr, byte SCH, int _dataLen,
			byte[] _APDUData, byte[] RCH, byte[] _exData, int[] _exdataLen) {
		byte[] SendBuf = new byte[500];
		byte[] RecvBuf = new byte[500];

		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = (byte) ((_dataLen + 5) / 256);
			SendBuf[4] = (byte) ((_dataLen + 5) % 256);
			SendBuf[5] = 0x47;
			SendBuf[6] = 0x33;
			SendBuf[7] = SCH;
			SendBuf[8] = (byte) (_dataLen / 256);
			SendBuf[9] = (byte) (_dataLen % 256);

			try {
				System.arraycopy(_APDUData, 0, SendBuf, 10, _dataLen);
			} catch (Exception ex) {
			}

			SendBuf[_dataLen + 10] = (byte) ETX;
			SendBuf[_dataLen + 11] = CalXOR(SendBuf, _dataLen + 11);

			int nSendLen = _dataLen + 12;
			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 80) {
						nRet = RecvBuf[8];
					} else {

						try {
							RCH[0] = RecvBuf[8];
							_exdataLen[0] = Recvlen[0] - 11;
							System.arraycopy(RecvBuf, 9, _exData, 0,
									Recvlen[0] - 11);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// Wraps a raw command in a frame and sends it with ACK/ENQ handshake
	public synchronized int K720_SendCmd(byte MacAddr, byte[] p_Cmd, int CmdLen) {
		byte[] SendBuf = new byte[50];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[0] = STX;
			SendBuf[3] = (byte) (CmdLen / 256);
			SendBuf[4] = (byte) (CmdLen % 256);
			try {
				System.arraycopy(p_Cmd, 0, SendBuf, 5, CmdLen);
			} catch (Exception ex) {
			}
			SendBuf[CmdLen + 5] = (byte) ETX;
			SendBuf[CmdLen + 6] = CalXOR(SendBuf, CmdLen + 6);
			int nSendLen = CmdLen + 7;
			nRet = K720_AckEnq(SendBuf, nSendLen);
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_Query(byte MacAddr, byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];
		int[] Recvlen = new int[2];
		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 0x52;
			SendBuf[6] = 0x46;
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;

			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != 0x46) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 83) {
						nRet = RecvBuf[8];
					} else {
						try {
							System.arraycopy(RecvBuf, 7, StateInfo, 0,
									Recvlen[0] - 9);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_SensorQuery(byte MacAddr, byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];
		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'A';
			SendBuf[6] = 'P';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;

			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != 0x46) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != 83) {
						nRet = RecvBuf[8];
					} else {
						try {
							Log.e(TAG, "Recvlen[0] - 9 = " + (Recvlen[0] - 9));
							System.arraycopy(RecvBuf, 7, StateInfo, 0,
									Recvlen[0] - 9);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_CheckSetting(byte MacAddr, byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		byte[] RecvBuf = new byte[100];
		int[] Recvlen = new int[2];

		int nRet = 0;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) (MacAddr + 0x30 - 10);
			}
			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'F';
			SendBuf[6] = 'R';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;

			nRet = SendAndRecvData(SendBuf, nSendLen, RecvBuf, Recvlen);
			if (nRet == OK) {
				if (RecvBuf[6] != SendBuf[6]) {
					nRet = ERR;
				} else {
					if (RecvBuf[5] != SendBuf[5]) {
						nRet = RecvBuf[8];
					} else {
						try {
							Log.e(TAG, "Recvlen[0] - 9 = " + (Recvlen[0] - 9));
							System.arraycopy(RecvBuf, 7, StateInfo, 0, 5);
						} catch (Exception ex) {
						}
						nRet = OK;
					}
				}
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// Sends the 'RS' command directly with its own short read timeout
	public synchronized int K720_AutoTestMac(byte MacAddr) {
		byte[] SendBuf = new byte[BulkTransfer_Length];
		byte[] SendBuf1 = new byte[BulkTransfer_Length];
		byte[] RecvBuf = new byte[100];
		int re;
		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'R';
			SendBuf[6] = 'S';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);
			int nSendLen = 9;

			Log.e(TAG, "Send:" + K720_Serial.ByteArrayToString(SendBuf, nSendLen));
			if (HidHandle == null) {
				re = HIDDEVICEHASCLOSED;
			} else {
				re = HidHandle.bulkTransfer(epOut, SendBuf,
						BulkTransfer_Length, WriteTimeOut);

				if (re != BulkTransfer_Length) {
					re = SENDDATATIMEOUT;
				} else {
					re = HidHandle.bulkTransfer(epIn, RecvBuf,
							BulkTransfer_Length, 800);

					if (re < 0) {
						re = RECEIVEACKTIMEOUT;
					} else {
						if (RecvBuf[0] != 6) {
							re = ACKERR;
						} else {
							SendBuf1[0] = 5;
							SendBuf1[1] = SendBuf[1];
							SendBuf1[2] = SendBuf[2];
							re = HidHandle.bulkTransfer(epOut, SendBuf1,
									BulkTransfer_Length, WriteTimeOut);

							if (re != BulkTransfer_Length) {
								re = SENDDATATIMEOUT;
							} else {
								re = OK;
								m_MacAddr = MacAddr;
							}
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}
		return re;
	}

	public synchronized int K720_GetCountSum(byte MacAddr, byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		int nRet = 0;
		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'C';
			SendBuf[6] = 'N';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = K720_AckEnq(SendBuf, nSendLen);
			if (nRet == OK) {
				nRet = OK;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_ClearSendCount(byte MacAddr, byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		int nRet = 0;
		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'C';
			SendBuf[6] = 'L';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = K720_AckEnq(SendBuf, nSendLen);
			if (nRet == OK) {
				nRet = OK;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	public synchronized int K720_ClearRecycleCount(byte MacAddr,
			byte[] StateInfo) {
		byte[] SendBuf = new byte[50];
		int nRet = 0;
		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			}

			if ((MacAddr >= 10) && (MacAddr <= 15)) {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			SendBuf[0] = STX;
			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = 'C';
			SendBuf[6] = 'L';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);

			int nSendLen = 9;
			nRet = K720_AckEnq(SendBuf, nSendLen);
			if (nRet == OK) {
				nRet = OK;
			}
		} else {
			nRet = Bad_Parameter;
		}

		return nRet;
	}

	// Moves a card from the card box into the channel
	private synchronized int K720_SendCard(long TimeOut) {
		byte[] cmd = new byte[3];
		byte[] Recv = new byte[10];
		long m_startTime = System.currentTimeMillis();
		long m_endTime = System.currentTimeMillis();

		int nRet = K720_SensorQuery(m_MacAddr, Recv);
		if (nRet == OK) {
			// reset the device when it reports a fault
			if ((Recv[0] & 0x04) == 0x04) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cmd[0] = 'R';
				cmd[1] = 'S';
				nRet = K720_SendCmd(m_MacAddr, cmd, 2);
				if (nRet != OK) {
					return nRet;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if ((Recv[3] & 0x03) != 0) {
				return HaveCard;
			}

			if ((Recv[3] & 0x08) == 0x08) {
				return CardBoxEmpty;
			}

			try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cmd[0] = 'F';
			cmd[1] = 'C';
			cmd[2] = 0x37;
			nRet = K720_SendCmd(m_MacAddr, cmd, 3);
			if (nRet != OK) {
				return nRet;
			}
			// poll the sensors until the card arrives or the time runs out
			m_startTime = System.currentTimeMillis();
			m_endTime = System.currentTimeMillis();
			while ((m_endTime - m_startTime) < TimeOut) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_endTime = System.currentTimeMillis();

				K720_SensorQuery(m_MacAddr, Recv);
				if ((Recv[3] & 0x02) == 0x02) {
					break;
				}
			}
			if ((Recv[3] & 0x02) != 0x02) {
				return MoveCardTimeOut;
			}
			return OK;
		} else {
			return nRet;
		}
	}

	private synchronized int K720_Eject(byte _PM, long TimeOut) {
		byte[] cmd = new byte[3];
		byte[] Recv = new byte[10];
		long m_startTime = System.currentTimeMillis();
		long m_endTime = System.currentTimeMillis();

		int nRet = K720_SensorQuery(m_MacAddr, Recv);
		if (nRet == OK) {
			// reset the device when it reports a fault
			if ((Recv[0] & 0x04) == 0x04) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cmd[0] = 'R';
				cmd[1] = 'S';
				nRet = K720_SendCmd(m_MacAddr, cmd, 2);
				if (nRet != OK) {
					return nRet;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if ((Recv[3] & 0x03) == 0) {
				return HaveNoCard;
			}

			try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			cmd[0] = 'F';
			cmd[1] = 'C';
			if (_PM == 0x30) {
				cmd[2] = 0x34;
			} else {
				cmd[2] = 0x30;
			}
			nRet = K720_SendCmd(m_MacAddr, cmd, 3);
			if (nRet != OK) {
				return nRet;
			}
			m_startTime = System.currentTimeMillis();
			m_endTime = System.currentTimeMillis();
			while ((m_endTime - m_startTime) < TimeOut) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_endTime = System.currentTimeMillis();

				K720_SensorQuery(m_MacAddr, Recv);

				if (_PM == 0x30) {
					if ((Recv[3] & 0x03) == 1)
						break;
				} else {
					if ((Recv[3] & 0x03) == 0)
						break;
				}
			}

			if (_PM == 0x30) {
				if ((Recv[3] & 0x03) != 1) {
					return MoveCardTimeOut;
				}
			} else {
				if ((Recv[3] & 0x03) != 0) {
					return MoveCardTimeOut;
				}
			}

			return OK;
		} else {
			return nRet;
		}
	}

	// Moves the card in the channel into the retain box
	private synchronized int K720_RetainToRetainBox(long TimeOut) {
		byte[] cmd = new byte[3];
		byte[] Recv = new byte[10];
		long m_startTime = System.currentTimeMillis();
		long m_endTime = System.currentTimeMillis();

		int nRet = K720_SensorQuery(m_MacAddr, Recv);
		if (nRet == OK) {
			// reset the device when it reports a fault
			if ((Recv[0] & 0x04) == 0x04) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cmd[0] = 'R';
				cmd[1] = 'S';
				nRet = K720_SendCmd(m_MacAddr, cmd, 2);
				if (nRet != OK) {
					return nRet;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if ((Recv[3] & 0x03) == 0) {
				return HaveNoCard;
			}

			if ((Recv[0] & 0x08) == 0x08) {
				return RetainBoxFull;
			}
			try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			cmd[0] = 'C';
			cmd[1] = 'P';

			nRet = K720_SendCmd(m_MacAddr, cmd, 2);
			if (nRet != OK) {
				return nRet;
			}

			m_startTime = System.currentTimeMillis();
			m_endTime = System.currentTimeMillis();
			while ((m_endTime - m_startTime) < TimeOut) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_endTime = System.currentTimeMillis();

				K720_SensorQuery(m_MacAddr, Recv);
				if ((Recv[3] & 0x03) == 0)
					break;
			}
			if ((Recv[3] & 0x03) != 0) {
				return MoveCardTimeOut;
			}
			return OK;
		} else {
			return nRet;
		}
	}

	// Moves the card back into the card box; with flag set, first takes a card in
	public synchronized int K720_RetainToCardBox(boolean flag,
			long EnterTimeOut, long TimeOut) {
		byte[] cmd = new byte[3];
		byte[] Recv = new byte[10];
		long m_startTime = System.currentTimeMillis();
		long m_endTime = System.currentTimeMillis();

		int nRet = K720_SensorQuery(m_MacAddr, Recv);
		if (nRet == OK) {
			// reset the device when it reports a fault
			if ((Recv[0] & 0x04) == 0x04) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cmd[0] = 'R';
				cmd[1] = 'S';
				nRet = K720_SendCmd(m_MacAddr, cmd, 2);
				if (nRet != OK) {
					return nRet;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if ((Recv[2] & 0x08) == 0x08) {
				return CardBoxFull;
			}

			if ((Recv[3] & 0x03) == 0) {
				if (flag) {

					try {
						Thread.sleep(m_sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cmd[0] = 'F';
					cmd[1] = 'C';
					cmd[2] = 0x38;
					nRet = K720_SendCmd(m_MacAddr, cmd, 3);
					if (nRet != OK) {
						return nRet;
					}
					m_startTime = System.currentTimeMillis();
					m_endTime = System.currentTimeMillis();
					while ((m_endTime - m_startTime) < EnterTimeOut) {
						try {
							Thread.sleep(m_sleeptime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						m_endTime = System.currentTimeMillis();

						K720_SensorQuery(m_MacAddr, Recv);
						if ((Recv[3] & 0x02) == 0x02)
							break;
					}
					if ((Recv[3] & 0x02) != 0x02) {
						return EnterCardTimeOut;
					}
				} else
					return HaveNoCard;
			}

			try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			cmd[0] = 'D';
			cmd[1] = 'B';

			nRet = K720_SendCmd(m_MacAddr, cmd, 2);
			if (nRet != OK) {
				return nRet;
			}

			m_startTime = System.currentTimeMillis();
			m_endTime = System.currentTimeMillis();
			while ((m_endTime - m_startTime) < TimeOut) {
				try {
					Thread.sleep(m_sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_endTime = System.currentTimeMillis();

				K720_SensorQuery(m_MacAddr, Recv);
				if ((Recv[3] & 0x03) == 0)
					break;
			}

			if ((Recv[3] & 0x03) != 0) {
				return MoveCardTimeOut;
			}
			return OK;
		} else {
			return nRet;
		}
	}

	// _PM: '0' send card, '1' and '2' eject, '3' retain to retain box, '4' retain to card box
	public synchronized int K720_MoveCard(byte _PM) {
		int nRet;

		if (_PM == 0x30)
		{
			nRet = K720_SendCard(SendCard_Time);
		} else if (_PM == 0x31)
		{
			nRet = K720_Eject((byte) 0x30, EjectCard_Time);
		} else if (_PM == 0x32)
		{
			nRet = K720_Eject((byte) 0x31, EjectCard_Time);
		} else if (_PM == 0x33)
		{
			nRet = K720_RetainToRetainBox(RetainCard_Time);
		} else if (_PM == 0x34)
		{
			nRet = K720_RetainToCardBox(false, 0, RetainCard_Time);
		} else {
			return Bad_Parameter;
		}

		return nRet;
	}

	// Decodes the sensor bits into device, transport, card box and retain box states
	public synchronized int K720_CheckCardPosition(byte[] DeviceStatus,
			byte[] TransportStatus, byte[] CardBoxStatus, byte[] RetainBoxStatus) {
		byte[] Recv = new byte[10];
		int nRet;
		nRet = K720_SensorQuery(m_MacAddr, Recv);
		if (nRet == OK) {
			if ((Recv[0] & 0x04) == 0x04) {
				DeviceStatus[0] = FAULT;
			} else if ((Recv[0] & 0x02) == 0x02) {
				DeviceStatus[0] = READY_FAILED;
			} else if ((Recv[1] & 0x08) == 0x08) {
				DeviceStatus[0] = SENDINGCARD;
			} else if ((Recv[1] & 0x04) == 0x04) {
				DeviceStatus[0] = RETAININGCARD;
			} else if ((Recv[1] & 0x02) == 0x02) {
				DeviceStatus[0] = SENDCARD_FAILED;
			} else if ((Recv[1] & 0x01) == 0x01) {
				DeviceStatus[0] = RETAINCARD_FAILED;
			} else {
				DeviceStatus[0] = IDLE;
			}

			if ((Recv[2] & 0x04) == 0x04) {
				TransportStatus[0] = OVERLAP;
			} else if ((Recv[2] & 0x02) == 0x02) {
				TransportStatus[0] = JAM;
			} else if ((Recv[3] & 0x02) == 0x02) {
				TransportStatus[0] = MEDIAPRESENT;
			} else if ((Recv[3] & 0x03) == 0) {
				TransportStatus[0] = MEDIANOTPRESENT;
			} else if ((Recv[3] & 0x03) == 1) {
				TransportStatus[0] = MEDIAENTERING;
			}

			if ((Recv[3] & 0x08) == 0x08) {
				CardBoxStatus[0] = CARDBOXEMPTY;
			} else if ((Recv[2] & 0x01) == 0x01) {
				CardBoxStatus[0] = CARDBOXLESS;
			} else if ((Recv[0] & 0x01) == 0x01 && (Recv[2] & 0x08) == 0) {
				CardBoxStatus[0] = CARDBOXNOTFULL;
			} else if ((Recv[2] & 0x08) == 0x08) {
				CardBoxStatus[0] = CARDBOXFULL;
			} else if ((Recv[3] & 0x08) == 0 && (Recv[2] & 0x01) == 0) {
				CardBoxStatus[0] = CARDBOXMORE;
			}

			if ((Recv[0] & 0x08) == 0x08) {
				RetainBoxStatus[0] = RETAINBOXFULL;
			} else {
				RetainBoxStatus[0] = RETAINBOXNOTFULL;
			}
		}

		return nRet;
	}

	// ISO 15693 cards
	public synchronized int K720_15693GetUid(byte MacAddr, byte[] Uid) {
		int re;

		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			SendBuf[3] = 0x00;
			SendBuf[4] = 0x02;
			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '0';
			SendBuf[7] = (byte) ETX;
			SendBuf[8] = CalXOR(SendBuf, 8);
			int nSendLen = 9;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							CopyArray(Uid, 0, RecvBuf, 8,
									Math.min(msgDataLen[0] - 10, Uid.length));
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693ReadData(byte MacAddr, boolean bUid,
			byte[] Uid, byte BlockAddr, byte BlockLen, byte[] _BlockData,
			byte[] ReadBlockLen) {
		int re;
		int n = 0;

		byte[] SendBuf = new byte[30];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = 0x00;
			SendBuf[4] = (byte) (5 + n);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '1';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else

				SendBuf[7] = 0x02;

			SendBuf[8 + n] = BlockAddr;
			SendBuf[9 + n] = BlockLen;
			SendBuf[10 + n] = (byte) ETX;
			SendBuf[11 + n] = CalXOR(SendBuf, 11 + n);
			int nSendLen = 12 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							int ReLen = ((RecvBuf[3] & 0xff) * 256)
									+ (RecvBuf[4] & 0xff);
							CopyArray(_BlockData, 0, RecvBuf, 8,
									Math.min(ReLen - 4, _BlockData.length));
							ReadBlockLen[0] = RecvBuf[ReLen + 4];
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693WriteData(byte MacAddr, boolean bUid,
			byte[] Uid, byte BlockAddr, byte BlockLen, byte[] _BlockData,
			byte[] WriteBlockLen) {
		int re;
		int n = 0;

		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) (((5 + n) + BlockLen * 4) / 256);
			SendBuf[4] = (byte) (((5 + n) + BlockLen * 4) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '2';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = BlockAddr;
			SendBuf[9 + n] = BlockLen;

			try {
				System.arraycopy(_BlockData, 0, SendBuf, 10 + n, BlockLen * 4);
			} catch (Exception ex) {
				return Bad_Parameter;
			}

			SendBuf[10 + n + BlockLen * 4] = (byte) ETX;
			SendBuf[11 + n + BlockLen * 4] = CalXOR(SendBuf, 11 + n
					+ BlockLen * 4);
			int nSendLen = 12 + n + BlockLen * 4;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							WriteBlockLen[0] = RecvBuf[8];
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693ChooseCard(byte MacAddr, boolean bUid,
			byte[] Uid) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((3 + n) / 256);
			SendBuf[4] = (byte) ((3 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '3';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = (byte) ETX;
			SendBuf[9 + n] = CalXOR(SendBuf, 9 + n);
			int nSendLen = 10 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);
			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693GetMessage(byte MacAddr, boolean bUid,
			byte[] Uid, byte[] Message) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((3 + n) / 256);
			SendBuf[4] = (byte) ((3 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '4';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = (byte) ETX;
			SendBuf[9 + n] = CalXOR(SendBuf, 9 + n);
			int nSendLen = 10 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);
			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							try {
								System.arraycopy(RecvBuf, 8, Message, 0, 15);
							} catch (Exception ex) {
							}
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693ReadSafeBit(byte MacAddr, boolean bUid,
			byte[] Uid, byte BlockAddr, byte BlockLen, byte[] ReadBlockLen,
			byte[] BlockLockStatus) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((5 + n) / 256);
			SendBuf[4] = (byte) ((5 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '5';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = BlockAddr;
			SendBuf[9 + n] = BlockLen;
			SendBuf[10 + n] = (byte) ETX;
			SendBuf[11 + n] = CalXOR(SendBuf, 11 + n);
			int nSendLen = 12 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							int ReLen = ((RecvBuf[3] & 0xff) * 256)
									+ (RecvBuf[4] & 0xff);
							try {
								System.arraycopy(RecvBuf, 8, BlockLockStatus, 0,
										ReLen - 4);
							} catch (Exception ex) {
							}
							ReadBlockLen[0] = RecvBuf[ReLen + 4];
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693WriteDSFID(byte MacAddr,
			boolean bUid, byte[] Uid, byte WriteBit) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((4 + n) / 256);
			SendBuf[4] = (byte) ((4 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '6';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = WriteBit;
			SendBuf[9 + n] = (byte) ETX;
			SendBuf[10 + n] = CalXOR(SendBuf, 10 + n);
			int nSendLen = 11 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693WriteAFI(byte MacAddr, boolean bUid,
			byte[] Uid, byte WriteBit) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((4 + n) / 256);
			SendBuf[4] = (byte) ((4 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '7';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = WriteBit;
			SendBuf[9 + n] = (byte) ETX;
			SendBuf[10 + n] = CalXOR(SendBuf, 10 + n);
			int nSendLen = 11 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693LockBlock(byte MacAddr, boolean bUid,
			byte[] Uid, byte LockAddress) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((4 + n) / 256);
			SendBuf[4] = (byte) ((4 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) ':';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = LockAddress;
			SendBuf[9 + n] = (byte) ETX;
			SendBuf[10 + n] = CalXOR(SendBuf, 10 + n);

			int nSendLen = 11 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693LockAFI(byte MacAddr, boolean bUid,
			byte[] Uid) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((3 + n) / 256);
			SendBuf[4] = (byte) ((3 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) ';';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = (byte) ETX;
			SendBuf[9 + n] = CalXOR(SendBuf, 9 + n);
			int nSendLen = 10 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}

	public synchronized int K720_15693LockDSFID(byte MacAddr, boolean bUid,
			byte[] Uid) {
		int re;
		int n = 0;
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];

		SendBuf[0] = STX;

		if ((MacAddr >= 0) && (MacAddr <= 15)) {
			if ((MacAddr >= 0) && (MacAddr <= 9)) {
				SendBuf[1] = 0x30;
				SendBuf[2] = (byte) (MacAddr + 0x30);
			} else {
				SendBuf[1] = 0x31;
				SendBuf[2] = (byte) ((MacAddr + 0x30) - 10);
			}

			if (bUid)
				n = 8;
			else
				n = 0;

			SendBuf[3] = (byte) ((3 + n) / 256);
			SendBuf[4] = (byte) ((3 + n) % 256);

			SendBuf[5] = (byte) 'H';
			SendBuf[6] = (byte) '<';
			if (bUid) {
				SendBuf[7] = 0x22;
				try {
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
				} catch (Exception ex) {
				}
			} else
				SendBuf[7] = 0x02;
			SendBuf[8 + n] = (byte) ETX;
			SendBuf[9 + n] = CalXOR(SendBuf, 9 + n);
			int nSendLen = 10 + n;
			re = SendAndRecvData(SendBuf, nSendLen, RecvBuf, msgDataLen);

			if (re == OK) {
				if (RecvBuf[6] != SendBuf[5]) {
					re = ERR;
				} else {
					if (RecvBuf[5] == (byte) 'N' && RecvBuf[8] == 0) {
						re = Bad_Parameter;
					} else {
						if (RecvBuf[5] != 80) {
							re = RecvBuf[8];
						} else {
							re = OK;
						}
					}
				}
			}
		} else {
			re = Bad_Parameter;
		}

		return re;
	}
}
