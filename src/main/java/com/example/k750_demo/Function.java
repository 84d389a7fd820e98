/*
 * Static helpers shared across the demo: switches for which connection types and card kinds are
 * on, a timestamped appender for MainActivity's log view, byte and hex text conversions, and a
 * lookup of a paired Bluetooth device's address by name. Every member is static, so the flags are
 * process-wide mutable state.
 */
package com.example.k750_demo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class Function {
	public static String TAG = "Function";

	/************接口选择*************/
	public static boolean SerialFunction = true;
	public static boolean UsbFunction = true;

	/************接口选择*************/
	public static boolean BluetoothFunction = false;
	public static boolean SocketFunction = false;

	/************读卡方式选择*************/
	public static boolean Manual = false; //手动读卡方式

	/************磁条卡选择*************/
	public static boolean MagCardFunction = false; //磁条卡功能开关

	/************接触式卡选择*************/
	public static boolean IcFunction = false; //接触式卡功能开关

	/************sim卡选择*************/
	public static boolean SimFunction = false; //sim卡功能开关

	/************RF卡选择*************/
	public static boolean RfFunction = true; //RF卡功能开关

	/************15693卡选择*************/
	public static boolean d15693Function = true; //15693卡功能开关
	
	public static void ShowLog(String  str){
		// Each entry gets a "[yyyy-MM-dd HH:mm:ss]: " prefix and is joined to the old text with a
		// newline, so the whole log text is rebuilt on every call.
		SimpleDateFormat  format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");  
		Date curDate = new Date(System.currentTimeMillis());  
		MainActivity.LogMessage.setText(MainActivity.LogMessage.getText().toString()+ '\n' +format.format(curDate)+str);
		// Past MAX_LINES, scroll by the surplus lines times the line height so the newest
		// MAX_LINES stay in view; with a cap of 100 and 120 lines it scrolls down 20 lines.
		if (MainActivity.LogMessage.getLineCount() > MainActivity.MAX_LINES) {
			MainActivity.LogMessage.scrollTo(0, (MainActivity.LogMessage.getLineCount() - MainActivity.MAX_LINES) * MainActivity.LogMessage.getLineHeight());
        }
		// Past 1000 lines the log is wiped entirely rather than trimmed.
		if(MainActivity.LogMessage.getLineCount() > 1000){
		    MainActivity.LogMessage.setText("");
		}
	}
	
	/*
		byte[] 转换16进制字符串
	*/
	public static String ByteArrayToHexString(byte[] inarray, int size, boolean hasSpace) {  
		String out = ""; 
		String tmp = "";
		int i = 0;  
		// size is clamped to the array length, so a too-large size never reads past the end.
		if(inarray.length < size){
			size = inarray.length;
		}
		for (i = 0; i < size; i++) {
			// Masking with 0xFF stops sign extension, so (byte)0xF3 gives "f3", not "fffffff3";
			// with hasSpace even the last byte gets a trailing space, e.g. {0x0A, 0xF3} gives "0A
			// F3 ".
			tmp = Integer.toHexString(0XFF & inarray[i]);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}

			out += tmp.toUpperCase();
			if (hasSpace) {
				out += " "; 
			}
		}  											
		return out;  
	}
	public static String ByteToHexString(byte byte1, boolean hasSpace) {
		String tmp = "";

		tmp = Integer.toHexString(0XFF & byte1);
		// pad to two digits
		if (tmp.length() == 1) {
			tmp = "0" + tmp;
		}
		return tmp.toUpperCase();
	}
	public static String ByteArrayToString(byte[] inarray, int size){
		String s = "";
		if(inarray.length < size){
			size = inarray.length;
		}
		for (int i = 0; i< size; i++){
			// Each byte is cast straight to char, so values above 0x7F sign-extend, e.g.
			// (byte)0xE9 becomes U+FFE9.
			char c = (char)inarray[i];
			s += c;
		}
		return s;
	}
	public static void InitArray(byte[] data){
		for(int i = 0; i < data.length; i++){
			data[i] = 0;
		}
	}
	public static byte String2Hex(byte byte1, byte byte2){
		byte a,b,c;
		// Each ASCII character is read as one hex digit; the high digit is shifted left four bits
		// and XORed with the low one, e.g. '1','A' gives 0x10 ^ 0x0A = 0x1A. A non-hex character
		// makes Byte.decode throw NumberFormatException.
		a = Byte.decode("0x" + new String(new byte[]{byte1}));
		c = (byte)(a << 4);
		b = Byte.decode("0x" + new String(new byte[]{byte2}));
		c = (byte)(c ^ b);
		
		return c;
		
	}
	public static byte[] StringToHex(String str){
        // Only the first length/2 bytes are filled, so "1A2B" returns {0x1A, 0x2B, 0x00}; an odd
        // final character is ignored.
        byte out[] = new byte[str.length()/2+1];
        byte[] chars = str.getBytes();
        int l = str.length();
        for (int i = 0; i < l/2; i++){
            out[i] = String2Hex(chars[i*2], chars[i*2+1]);
        }
        return out;

    }
	public static boolean GetBluetoothInfo(String[] MacAddr, String BluetoothName){
		BluetoothAdapter  m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if(m_bluetoothAdapter != null){
			if (!m_bluetoothAdapter.isEnabled()){
				// The one-second sleep gives the adapter time to come up before its bonded devices
				// are read.
				m_bluetoothAdapter.enable();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			// No Bluetooth on this hardware: nothing is paired, so MacAddr[0] stays empty.
			MacAddr[0] = "";
			return false;
		}
		Set<BluetoothDevice> pairedDevices = m_bluetoothAdapter.getBondedDevices(); //bluetooth pair

		Log.d(TAG, "获取已经配对devices"+ pairedDevices.size());
		String name = "";
		MacAddr[0] = "";
		for(BluetoothDevice bt : pairedDevices)
		{
			Log.d(TAG, "已经配对的蓝牙设备：");
			Log.d(TAG, bt.getName());
			Log.d(TAG, bt.getAddress());
			// The match is a case-insensitive substring test on the device name; the first hit
			// fills MacAddr[0], otherwise it stays empty, and true is returned either way (false
			// only when there is no adapter).
			if(bt.getName().toUpperCase().contains(BluetoothName.toUpperCase()))
			{
				MacAddr[0] = bt.getAddress();
				name = bt.getName();
				System.out.println("第一个配对的Mac地址为："+MacAddr[0] +", BluetootName:"+ name);
				break;
			}

		}
		return true;
	}
	
}
