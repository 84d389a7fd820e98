/*
 * Runs tag reader commands from one screen of input fields and reports each result. Init stores
 * static references to widgets found in MainActivity.view and keeps bUid in step with the UID
 * checkbox. Each public action method then reads its inputs from those widgets, calls one
 * MainActivity.m_reader operation, stores the return code in the shared MainActivity.nRet and logs
 * the outcome. On failure it also pops up a message. All state is static: Uid holds whatever the
 * last successful d15963GetUid wrote, and every later reader call receives it together with bUid.
 * Every action is refused while MainActivity.ExcuteFlag is set, and MainActivity.m_Englisg chooses
 * between the Chinese and English text.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class D15693 extends Activity {
	
	/**
	 * Used only by the log line in Init.
	 */
	public static String TAG = "D15693";
	public static Handler m_handler = null;
	/**
	 * Passed to MainActivity.showMessage by every action, so it must be set by Init before any
	 * failure or refusal message can be shown.
	 */
	public static Context m_context = null;
	
	/**
	 * Starts true whatever the checkbox shows, and changes only when the checkbox is toggled.
	 * Every reader call except the UID fetch receives it as its first argument.
	 */
	public static boolean bUid = true;
	/**
	 * One fixed 8-byte buffer that d15693GetUid fills in place. It is never reallocated, so every
	 * reader call sees the latest UID, and its full length is always formatted for display.
	 */
	public static byte[] Uid = new byte[8];
	
	/**
	 * All widget fields stay null until Init runs. Any action method called before that fails on
	 * its first widget access.
	 */
	public static android.widget.CheckBox m_Uid_CheckBox = null;
	public static android.widget.TextView m_Uid_TextView = null;
	public static android.widget.EditText m_BlockStartAddress_EditText = null;
	public static android.widget.EditText m_BlockLength_EditText = null;
	public static android.widget.EditText m_BlockData_EditText = null;
	public static android.widget.EditText m_AFI_EditText = null;
	public static android.widget.EditText m_DSFID_EditText = null;
	public static android.widget.EditText m_SafeBitStartAddress_EditText = null;
	public static android.widget.EditText m_SafeBitLength_EditText = null;
	public static android.widget.TextView m_SafeBitData_TextView = null;

	/**
	 * Only inflates layout d1569 for this activity. The action methods read their widgets from
	 * MainActivity.view through Init, not from this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d1569);
	}
	
	/**
	 * Must be called once before any action, with MainActivity.view already holding a layout that
	 * contains these ids. findViewById returns null for a missing id, which here surfaces as a
	 * NullPointerException at the listener setup or on first use.
	 */
	public static void Init(Handler handler, Context context)
	{
		Log.i(TAG, "Init");
		m_handler = handler;
		m_context = context;
		
		m_Uid_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.d15693IsTakeUid_CheckBox);
		// Copies the checked state into the static bUid on every change, so later reader calls
		// pick it up without reading the widget.
		m_Uid_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        D15693.bUid = isChecked;
            }
		});
		m_Uid_TextView = (TextView)MainActivity.view.findViewById(R.id.d15693Uid_TextView);
		m_SafeBitData_TextView = (TextView)MainActivity.view.findViewById(R.id.d15693SafeBitData_TextView);
		m_BlockStartAddress_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693BlockStartAddress_EditText);
		m_BlockLength_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693BlockAddress_EditText);
		m_BlockData_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693Data_EditText);
		m_AFI_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693AFI_EditText);
		m_DSFID_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693DSFID_EditText);
		m_SafeBitStartAddress_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693SafeBitStartAddress_EditText);
		m_SafeBitLength_EditText = (EditText)MainActivity.view.findViewById(R.id.d15693SafeBitLength_EditText);
	}
	
	/**
	 * Fetches the UID into the shared Uid buffer and shows it, so that the other actions can
	 * address the tag with it.
	 */
	public void d15963GetUid()
	{
		String strMsg = "";
		// Every action begins with this same guard: nothing is sent to the reader while the
		// automatic test is running. Only a message is shown.
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			// The reader writes the UID straight into Uid. nRet is a shared static, so it keeps
			// this code until the next action overwrites it.
			MainActivity.nRet = MainActivity.m_reader.d15693GetUid(Uid);
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取Uid失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "Get Uid Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取Uid成功，Uid："+Function.ByteArrayToHexString(Uid, Uid.length, true);
				else
					strMsg = "Get Uid Data Success, Uid: "+Function.ByteArrayToHexString(Uid, Uid.length, true);
				
				Function.ShowLog(strMsg);
				// The log line formats with the last argument true, while the text view gets the
				// form produced with false.
				m_Uid_TextView.setText(Function.ByteArrayToHexString(Uid, Uid.length, false));
			}
		}
	}
	
	/**
	 * Reads BlockLen blocks starting at BlockAddr into a local buffer and shows only as many bytes
	 * as the reader reports.
	 */
	public void d15963ReadBlockData()
	{
		// Fixed 100-byte receive buffer. ReadBlockLen[0] receives the count of valid bytes and
		// ReadBlockLen[1] is never read here.
		byte []_BlockData = new byte[100];
		byte []ReadBlockLen = new byte[2];
		String strMsg = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			// FieldToByte takes decimal text from -128 to 255: "5" gives 5 and "200" gives 0xC8.
			// Other text, such as an empty field, throws NumberFormatException: the reader is then
			// never called, and the failure branch below reports it.
			try
			{
				byte BlockAddr = FieldToByte(m_BlockStartAddress_EditText);
				byte BlockLen = FieldToByte(m_BlockLength_EditText);
				MainActivity.nRet = MainActivity.m_reader.d15693ReadData(bUid, Uid, BlockAddr, BlockLen, _BlockData, ReadBlockLen);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取块数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "read block Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取块数据成功，数据："+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				else
					strMsg = "read block Data Success, Data: "+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				
				Function.ShowLog(strMsg);
				// Only the first ReadBlockLen[0] bytes are formatted. For example, a reported
				// length of 8 shows 8 of the 100 buffer bytes.
				m_BlockData_EditText.setText(Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], false));
			}
		}
	}
	
	/**
	 * Writes the hex text from the data field to BlockLen blocks starting at BlockAddr, using the
	 * same address and length fields as the read action.
	 */
	public void d15963WriteBlockData()
	{
		byte []ReadBlockLen = new byte[2];
		String strMsg = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			// Same parse as the block read. Data text that is no hex also throws
			// NumberFormatException in StringToHex and fails the same way.
			byte []_BlockData = null;
			try
			{
				byte BlockAddr = FieldToByte(m_BlockStartAddress_EditText);
				byte BlockLen = FieldToByte(m_BlockLength_EditText);
				// The data field text is turned into the outgoing bytes by Function.StringToHex, so
				// the field is expected to hold the hex form that a read puts there.
				_BlockData = Function.StringToHex(m_BlockData_EditText.getText().toString());
				// The reader also fills ReadBlockLen here, and the success message below uses
				// ReadBlockLen[0] as the number of _BlockData bytes to print.
				MainActivity.nRet = MainActivity.m_reader.d15693WriteData(bUid, Uid, BlockAddr, BlockLen, _BlockData, ReadBlockLen);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入块数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "write block Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入块数据成功，数据："+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				else
					strMsg = "write block Data Success, Data: "+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Locks the single block at the start address field. The length field is not read.
	 */
	public void d15963LockData()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			// Same parse as the block read: text that is no number from -128 to 255 fails before
			// the reader is called.
			try
			{
				byte BlockAddr = FieldToByte(m_BlockStartAddress_EditText);
				MainActivity.nRet = MainActivity.m_reader.d15693LockBlock(bUid, Uid, BlockAddr);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定块数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "lock block Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定块数据成功";
				else
					strMsg = "lock block Data Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Sends the AFI value typed as decimal. For example, "200" is sent as 0xC8, while an empty
	 * field or "256" fails before any reader call.
	 */
	public void d15963WriteAFIData()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			try
			{
				byte AfiBit = FieldToByte(m_AFI_EditText);
				MainActivity.nRet = MainActivity.m_reader.d15693WriteAFI(bUid, Uid, AfiBit);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入AFI数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "write AFI Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入AFI数据成功";
				else
					strMsg = "write AFI Data Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Needs no field input, only bUid and the stored Uid.
	 */
	public void d15963LockAFIData()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			MainActivity.nRet = MainActivity.m_reader.d15693LockAFI(bUid, Uid);
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定AFI数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "lock AFI Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定AFI数据成功";
				else
					strMsg = "lock AFI Data Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Same flow as the AFI write, but uses the DSFID field and reader call, with the same -128 to
	 * 255 decimal range.
	 */
	public void d15963WriteDSFIDData()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			try
			{
				byte DSFIDBit = FieldToByte(m_DSFID_EditText);
				MainActivity.nRet = MainActivity.m_reader.d15693WriteDSFID(bUid, Uid, DSFIDBit);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入DSFID数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "write DSFID Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "写入DSFID数据成功";
				else
					strMsg = "write DSFID Data Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Like the AFI lock, takes only bUid and Uid.
	 */
	public void d15963LockDSFIDData()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			MainActivity.nRet = MainActivity.m_reader.d15693LockDSFID(bUid, Uid);
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定DSFID数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "lock DSFID Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "锁定DSFID数据成功";
				else
					strMsg = "lock DSFID Data Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Same flow as the block read, but uses the separate safe-bit address and length fields and
	 * shows the result in m_SafeBitData_TextView.
	 */
	public void d15963ReadSafeBitData()
	{
		// Fixed 100-byte receive buffer. Only ReadBlockLen[0] bytes of it are displayed.
		byte []_BlockData = new byte[100];
		byte []ReadBlockLen = new byte[2];
		String strMsg = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			try
			{
				byte BlockAddr = FieldToByte(m_SafeBitStartAddress_EditText);
				byte BlockLen = FieldToByte(m_SafeBitLength_EditText);
				MainActivity.nRet = MainActivity.m_reader.d15693ReadSafeBit(bUid, Uid, BlockAddr, BlockLen, ReadBlockLen, _BlockData);
			}
			catch(NumberFormatException e)
			{
				MainActivity.nRet = -1;
			}
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取安全数据失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "read safe Data Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取安全数据成功，数据："+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				else
					strMsg = "read safe Data Success, Data: "+Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], true);
				
				Function.ShowLog(strMsg);
				m_SafeBitData_TextView.setText(Function.ByteArrayToHexString(_BlockData, ReadBlockLen[0], false));
			}
		}
	}
	
	/**
	 * Sends bUid and Uid to the reader's card selection call. On success it only logs, and no
	 * widget changes.
	 */
	public void d15963ChooseCard()
	{
		String strMsg = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			MainActivity.nRet = MainActivity.m_reader.d15693ChooseCard(bUid, Uid);
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "选择卡片失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "choose card Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "选择卡片成功";
				else
					strMsg = "choose card Success";
				
				Function.ShowLog(strMsg);
			}
		}
	}
	
	/**
	 * Reads a fixed 15-byte info record and shows it in the same text view as the safe-bit data,
	 * replacing whatever was there.
	 */
	public void d15963SystemInfo()
	{
		// All 15 bytes are always formatted, because no length is returned: Msg.length is used
		// rather than a reported count.
		byte []Msg = new byte[15];
		String strMsg = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strMsg = "请先关闭自动测试线程...";
			else
				strMsg = "please close auto test function first...";
			
			MainActivity.showMessage(m_context, strMsg);
		}
		else
		{
			MainActivity.nRet = MainActivity.m_reader.d15693GetMessage(bUid, Uid, Msg);
			if(MainActivity.nRet != Reader.Success)
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取卡片信息失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strMsg = "get card info Failed, error info: "+MainActivity.m_reader.Error_Message();
				
				Function.ShowLog(strMsg);
				MainActivity.showMessage(m_context, strMsg);
			}
			else
			{
				if(!MainActivity.m_Englisg)
					strMsg = "获取卡片信息成功，数据："+Function.ByteArrayToHexString(Msg, Msg.length, true);
				else
					strMsg = "get card info Success, Data:"+Function.ByteArrayToHexString(Msg, Msg.length, true);
				
				Function.ShowLog(strMsg);
				m_SafeBitData_TextView.setText(Function.ByteArrayToHexString(Msg, Msg.length, false));
			}
		}
	}

	/**
	 * A field's decimal text as the byte that is sent: 0 to 255 (so "200" gives 0xC8), or -128 to
	 * -1 as a signed byte. Any other text, an empty field too, throws NumberFormatException.
	 */
	private static byte FieldToByte(EditText field)
	{
		int value = Integer.parseInt(field.getText().toString());
		if(value < -128 || value > 255)
			throw new NumberFormatException("not a byte: " + value);
		return (byte)value;
	}

}
