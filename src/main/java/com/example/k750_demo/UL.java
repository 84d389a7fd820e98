/*
 * Drives a card reader's UL commands from a screen whose widgets are looked up in
 * MainActivity.view. Init must run first, because it stores the handler, the context and the
 * widget references in static fields that every command method reads. Each command method first
 * checks MainActivity.ExcuteFlag and only shows a message while it is set. Otherwise it calls
 * MainActivity.m_reader, stores the return code in MainActivity.nRet, logs the outcome in Chinese
 * or English according to MainActivity.m_Englisg, and shows a message only on failure.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class UL extends Activity{
	public static String TAG = "UL";
	/**
	 * Static and set only by Init, so the instance methods below depend on Init having been
	 * called; until then they are null.
	 */
	public static Handler m_handler = null; 
	public static Context m_context= null;  
	
	public static TextView m_CardID_TextView = null; //显示卡序列号	
	public static Spinner m_SectorAddr_Spinner = null; //显示扇区块地址
	public static EditText m_ReadAndWriteData_EditText = null; //显示读写卡块数据
	
	/**
	 * Block address used by both read and write. It holds the spinner's zero-based position, so
	 * position 0 gives address 0.
	 */
	public static byte m_SectorAddr = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ul);
    } 
	
	/**
	 * Call this before any command method. The views come from MainActivity.view, so that view
	 * must already be inflated with the UL widgets or the lookups return null.
	 */
	public static void Init(final Handler handler, final Context context)
	{
		m_handler = handler;
		m_context = context;
		
		m_CardID_TextView = (TextView)MainActivity.view.findViewById(R.id.ulCardID_TextView); //显示卡序列号	
		m_SectorAddr_Spinner = (Spinner)MainActivity.view.findViewById(R.id.ulSectorAddr_Spinner); //显示扇区块地址
		m_ReadAndWriteData_EditText = (EditText)MainActivity.view.findViewById(R.id.ulReadAndWriteData_EditText); //显示读写卡块数据
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	    		m_context, R.array.S50Sector, android.R.layout.simple_spinner_item);		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_SectorAddr_Spinner.setAdapter(adapter);
		// Selecting position 0 here makes the starting selection match the initial m_SectorAddr of
		// 0.
		m_SectorAddr_Spinner.setSelection(0);
		m_SectorAddr_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				
				// The position is narrowed to a byte, so it only maps directly while the spinner
				// list has at most 128 entries.
				m_SectorAddr = (byte)position;
				Log.i(TAG, "Sector Address:" + m_SectorAddr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}			
		});
		
	}
	
	/**
	 * Follows the shared pattern: the reader is only touched when ExcuteFlag is false, and success
	 * is logged without a popup.
	 */
	public void ulDetectCard()
	{
		String strText = "";

		// While the flag is set, no reader call is made and nRet keeps its previous value.
		if(MainActivity.ExcuteFlag)
		{
			if(false == MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
		}
		else
		{	
			// The result is also left in the shared MainActivity.nRet, where other code can read
			// the last return code.
			MainActivity.nRet = MainActivity.m_reader.ULDetectCard();
			if (MainActivity.nRet != Reader.Success){
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL寻卡失败，错误信息：" + MainActivity.m_reader.Error_Message();
				}
				else
				{
					strText = "UL Detect Card Failed, error info: " + MainActivity.m_reader.Error_Message();
				}
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context, strText);
				
			}
			else
			{
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL寻卡成功";
				}
				else
				{
					strText = "UL Detect Card Success";
				}
				Function.ShowLog(strText);
			}
		}
	}
	
	public void ulHalt()
	{
		String strText = "";

		// Same guard as the other commands: it blocks the reader call while ExcuteFlag is set.
		if(MainActivity.ExcuteFlag)
		{
			if(false == MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
		}
		else
		{	
			MainActivity.nRet = MainActivity.m_reader.ULHalt();
			if (MainActivity.nRet != Reader.Success){
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL停止激活失败，错误信息：" + MainActivity.m_reader.Error_Message();
				}
				else
				{
					strText = "UL Halt Failed, error info: " + MainActivity.m_reader.Error_Message();
				}
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context, strText);
				
			}
			else
			{
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL停止激活成功";
				}
				else
				{
					strText = "UL Halt Success";
				}
				Function.ShowLog(strText);
			}
		}
	}
	
	public void ulGetCardID()
	{
		// A 10-byte buffer is passed to the reader. Only the first 4 bytes feed the numbers below,
		// and 7 bytes are shown as hex.
		byte[] _CardId = new byte[10];
		String strText = "";

		if(MainActivity.ExcuteFlag)
		{
			if(false == MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
		}
		else
		{
			// Clearing the field first means a failed read leaves it empty instead of showing the
			// previous card's ID.
			m_CardID_TextView.setText("");
			MainActivity.nRet = MainActivity.m_reader.ULGetCardID(_CardId);
			if (MainActivity.nRet != Reader.Success){
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL卡获取序列号失败，错误信息：" + MainActivity.m_reader.Error_Message();
				}
				else
				{
					strText = "UL card get id Failed, error info: " + MainActivity.m_reader.Error_Message();
				}
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context, strText);
				
			}
			else
			{				
				// card number as unsigned 32-bit value, big-endian and little-endian
				if(false == MainActivity.m_Englisg)
				{
					// Shows the first 4 ID bytes as an unsigned number in both byte orders. The
					// 0xff masks stop sign extension, and the 0xffL on the leading byte makes the
					// sum a long so values of 2^31 and above do not overflow. For example, bytes
					// 04 12 34 56 give 68301910 big-endian and 1446253060 little-endian.
					strText = "UL卡获取序列号成功，可能对应的卡号为：" + (((_CardId[0] & 0xffL) * 256 * 256 * 256) + 
				    		                                       	((_CardId[1] & 0xff) * 256 * 256) + 
				    		                                       	((_CardId[2] & 0xff) * 256) + 
				    		                                       	((_CardId[3] & 0xff))) + "，或者：" +
						                                            (((_CardId[3] & 0xffL) * 256 * 256 * 256) + 
				                                            		((_CardId[2] & 0xff) * 256 * 256) + 
				                                            		((_CardId[1] & 0xff) * 256) + 
				                                            		((_CardId[0] & 0xff)));
				}
				else
				{
					// Same two byte-order numbers as the Chinese branch, with English text.
					strText = "UL card get id Success, id: " + (((_CardId[0] & 0xffL) * 256 * 256 * 256) + 
						                                       	((_CardId[1] & 0xff) * 256 * 256) + 
						                                       	((_CardId[2] & 0xff) * 256) + 
						                                       	((_CardId[3] & 0xff))) + ", or:" +
													            (((_CardId[3] & 0xffL) * 256 * 256 * 256) + 
							                                    ((_CardId[2] & 0xff) * 256 * 256) + 
							                                    ((_CardId[1] & 0xff) * 256) + 
							                                    ((_CardId[0] & 0xff)));
				}
				Function.ShowLog(strText);
				// Only the first 7 of the 10 buffer bytes are passed to the hex formatter for
				// display.
				m_CardID_TextView.setText(Function.ByteArrayToHexString(_CardId, 7, true));
			}
		}
	}
	
	public void ulReadData()
	{
		// The reader fills one 16-byte block, and all 16 bytes are formatted below.
		byte[] Data = new byte[16];
		String strText = "";

		if(MainActivity.ExcuteFlag)
		{
			if(false == MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
		}
		else
		{	
			// Cleared before the read so the field shows nothing if the read fails.
			m_ReadAndWriteData_EditText.setText("");
			// Reads the block chosen in the spinner through m_SectorAddr.
			MainActivity.nRet = MainActivity.m_reader.ULReadBlock(m_SectorAddr, Data);
			if (MainActivity.nRet != Reader.Success){
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL卡读取块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
				}
				else
				{
					strText = "UL card get block data Failed, error info: " + MainActivity.m_reader.Error_Message();
				}
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context, strText);		
			}
			else
			{				
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL卡读取块数据成功，块数据为：" + Function.ByteArrayToHexString(Data, 16, false);
				}
				else
				{
					strText = "UL card get block data Success, block data: " + Function.ByteArrayToHexString(Data, 16, false);
				}
				Function.ShowLog(strText);
				// Leaving the hex text in the edit field lets it be changed and sent back by
				// ulWriteData.
				m_ReadAndWriteData_EditText.setText(Function.ByteArrayToHexString(Data, 16, false));
			}
		}
	}
	
	public void ulWriteData()
	{
		String strText = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(false == MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
		}
		else
		{
			// The hex text in the edit field is converted to bytes. Its length is not checked
			// here, so however many bytes StringToHex returns are passed straight to the reader.
			byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());
			// Writes to the same m_SectorAddr that ulReadData reads, so a read, an edit and a
			// write all act on one block.
			MainActivity.nRet = MainActivity.m_reader.ULWriteBlock(m_SectorAddr, WriteData);
			if (MainActivity.nRet != Reader.Success){
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL写入块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
				}
				else
				{
					strText = "UL write block data Failed, error info: " + MainActivity.m_reader.Error_Message();
				}
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context, strText);
			}
			else
			{	
				
				if(false == MainActivity.m_Englisg)
				{
					strText = "UL写入块数据成功";
				}
				else
				{
					strText = "UL write block data Success";
				}
				// As in the other commands, success is only logged, with no popup.
				Function.ShowLog(strText);
			}
		}
	}

}
