/*
 * Drives a contact CPU card through the shared reader held by MainActivity: cold reset (showing
 * the ATR), power off, T0 and T1 APDU exchange, and reading a bank card number. Init must run
 * first, since it stores the handler and context and looks up the three views from
 * MainActivity.view. All instance methods depend on those static fields. Each action follows the
 * same path: refuse while the auto-test flag is set, call the reader, store the status in
 * MainActivity.nRet, compare it with Reader.Success, then log and display a message in Chinese or
 * English, chosen by MainActivity.m_Englisg.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public class Cpu extends Activity {
	public static String TAG = "Cpu";
	/**
	 * Shared by every action method; these stay null until Init runs, so calling an action earlier
	 * fails on the first view or context access.
	 */
	public static Handler m_handler = null;
	public static Context m_context = null;
	public static TextView  m_RecvApdu_TextView = null;
	public static TextView  m_Atr_TextView = null;
	public static EditText  m_SendApdu_EditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpu);
	}
	public static void Init(Handler handler,Context context)
	{
		 Log.i(TAG,"Init");
		 m_handler = handler;
		 m_context = context;

		 // Views come from MainActivity.view rather than this activity's own layout, so
		 // MainActivity must have set that view before Init is called.
		 m_RecvApdu_TextView = (TextView) MainActivity.view.findViewById(R.id.cpuRApdu_TextView);
		 m_Atr_TextView = (TextView) MainActivity.view.findViewById(R.id.cpuAtr_TextView);
		 m_SendApdu_EditText = (EditText) MainActivity.view.findViewById(R.id.cpuSApdu_EditText);

	}
	public void cpuIcCardPowerOn() 
	{
		// Output buffers the reader fills; only the first length element is read afterwards, as
		// the count of valid bytes in _RstData.
		byte[] _RstData 		= new byte[300];
		byte[] _RstDataLen 		= new byte[2];
		byte[] _CardType     	= new byte[2];
		String strText;
		
		// While MainActivity.ExcuteFlag is true the reader is left alone, and the user gets a
		// message instead of a card operation.
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
			return;
		}
		// Clears the previous ATR first, so a failed reset leaves the field empty rather than
		// showing stale data.
		m_Atr_TextView.setText("");
		
		MainActivity.nRet = MainActivity.m_reader.CpuCardColdReset(_CardType,_RstData,_RstDataLen);
		
		if (MainActivity.nRet != Reader.Success) 
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "Cpu卡冷复位失败，错误信息：" + MainActivity.m_reader.Error_Message();
			}
			else
			{
				strText = "Cpu Card Cold Reset Failed, error info: " + MainActivity.m_reader.Error_Message();
			}
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		if(!MainActivity.m_Englisg)
		{
			strText = "Cpu卡冷复位成功，复位应答信息：" + Function.ByteArrayToHexString(_RstData, _RstDataLen[0],true);
		}
		else
		{
			strText = "Cpu Card Cold Reset Success, Reset Answer Information: " + Function.ByteArrayToHexString(_RstData, _RstDataLen[0],true);
		}
		Function.ShowLog(strText);
		// The field gets only the hex ATR, without the log prefix, built from the same bytes and
		// length as the logged text.
		m_Atr_TextView.setText(Function.ByteArrayToHexString(_RstData, _RstDataLen[0],true));
	
	}
	public void cpuIcCardPowerOff() 
	{
		String strText;
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		// Power off only logs on success, with no toast and no view change; a failure is both
		// logged and shown as a message.
		MainActivity.nRet = MainActivity.m_reader.CpuCardPowerOff();
		
		if (MainActivity.nRet != Reader.Success) 
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "Cpu卡下电失败，错误信息：" + MainActivity.m_reader.Error_Message();
			}
			else
			{
				strText = "Cpu Card Power off Failed, error info: " + MainActivity.m_reader.Error_Message();
			}

			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		if(!MainActivity.m_Englisg)
		{
			strText = "Cpu卡下电成功";
		}
		else
		{
			strText = "Cpu Card Power off Success";
		}
		Function.ShowLog(strText);
		

	}
	public void cpuT0ApduCommand() 
	{
		// The reply buffer holds 1024 bytes; recvlen[0] receives the number of reply bytes the
		// reader wrote.
		byte[] recvApdu = new byte[1024];
		int[]  recvlen = new int[2]; 
		String strText;
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		m_RecvApdu_TextView.setText("");

		String strsendApdu = m_SendApdu_EditText.getText().toString();
	
		// The typed text is taken as hex, two characters per byte.
		byte[] sendApdu =  Function.StringToHex(strsendApdu);
				
		// The length comes from the text rather than the converted array, for example "00A40400"
		// has 8 characters and so gives 4 bytes.
		int sendlen = strsendApdu.length()/2; 

		MainActivity.nRet = MainActivity.m_reader.CPUT0APDU(sendlen,sendApdu, recvApdu, recvlen);
		if (MainActivity.nRet != Reader.Success)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "Cpu卡T0 Apdu命令交互失败，错误信息：" + MainActivity.m_reader.Error_Message();
			}
			else
			{
				strText = "Cpu Card T0 Apdu Command Failed, error info: " + MainActivity.m_reader.Error_Message();
			}
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		if(!MainActivity.m_Englisg)
		{
			strText = "Cpu卡T0 Apdu命令交互成功，返回数据：" + Function.ByteArrayToHexString(recvApdu, recvlen[0],true);
		}
		else
		{
			strText = "Cpu Card T0 Apdu Command Success, Responser Data:" + Function.ByteArrayToHexString(recvApdu, recvlen[0],true);
		}
		Function.ShowLog(strText);
		m_RecvApdu_TextView.setText(Function.ByteArrayToHexString(recvApdu, recvlen[0],true));
	}
	/**
	 * Same flow as the T0 method, but sends through the reader's T1 call.
	 */
	public void cpuT1ApduCommand() 
	{
		byte[] recvApdu = new byte[1024];
		int[]  recvlen = new int[2]; 
		String strText;
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		m_RecvApdu_TextView.setText("");

		String strsendApdu = m_SendApdu_EditText.getText().toString();
	
		byte[] sendApdu =  Function.StringToHex(strsendApdu);
				
		int sendlen = strsendApdu.length()/2; 
		
		// Takes the same arguments as the T0 exchange, with the byte count again derived from the
		// typed text length.
		MainActivity.nRet = MainActivity.m_reader.CPUT1APDU(sendlen,sendApdu, recvApdu, recvlen);
		
		if (MainActivity.nRet != Reader.Success)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "Cpu卡T1 Apdu命令交互失败，错误信息：" + MainActivity.m_reader.Error_Message();
			}
			else
			{
				strText = "Cpu Card T1 Apdu Command Failed, error info: " + MainActivity.m_reader.Error_Message();
			}
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		if(!MainActivity.m_Englisg)
		{
			strText = "Cpu卡T1 Apdu命令交互成功，返回数据：" + Function.ByteArrayToHexString(recvApdu, recvlen[0],true);
		}
		else
		{
			strText = "Cpu Card T1 Apdu Command Success, Responser Data:" + Function.ByteArrayToHexString(recvApdu, recvlen[0],true);
		}
		Function.ShowLog(strText);
		m_RecvApdu_TextView.setText(Function.ByteArrayToHexString(recvApdu, recvlen[0],true));

	}

	/**
	 * Reads the card number with the reader's call and decodes the returned bytes as packed hex
	 * digits. The result is shown in the APDU reply field.
	 */
	public void cpuGetICCardNum() {
		byte[] _RstData = new byte[300];
		int[]  _RstDataLen = new int[2];
		String strText="";
		String strNum = "";
		
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
			{
				strText = "请先关闭自动测试线程...";
			}
			else
			{
				strText = "please close auto test function first...";
			}
			MainActivity.showMessage(m_context, strText);
			
			return;
		}
		
		m_RecvApdu_TextView.setText("");

		MainActivity.nRet = MainActivity.m_reader.CpuCardReadICCardNum(_RstDataLen,_RstData);
		
		if (MainActivity.nRet != Reader.Success) {
			
			if(!MainActivity.m_Englisg)
			{
				strText = "获取银行卡卡号失败，错误信息：" + MainActivity.m_reader.Error_Message()+"，请确认卡片是否是银行卡";
			}
			else
			{
				strText = "get bank card number Failed, error info: " + MainActivity.m_reader.Error_Message()+", please make sure bank card is "
						+ "invalid";
			}

			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		// Card number digits are BCD; a 0xD nibble marks the separator after the last digit
		for(int i=0;i<_RstDataLen[0];i++)
		{
			// The low nibble is tested with the mask 0x0D, so 0x5D appends only its high digit "5"
			// and then stops. Because the test is a mask, a low nibble of 0xF also matches.
			if ((_RstData[i] & 0x0D) == 0x0D) {
				strNum = strNum + Integer.toHexString(((_RstData[i] & 0xF0) / 16) & 0xff).toUpperCase();
				break;
			} else if ((_RstData[i] & 0xD0) == 0xD0) {
				break;
			}
			strNum = strNum + Function.ByteToHexString(_RstData[i],true);
		}
		if(!MainActivity.m_Englisg)
		{
			strText = "获取银行卡卡号成功，银行卡卡号：" + strNum;
		}
		else
		{
			strText = "get bank card number Success, info: " + strNum;
		}
		Function.ShowLog(strText);
		// If the first byte already ends the number, strNum stays empty and an empty number is
		// shown.
		m_RecvApdu_TextView.setText(strNum);
	}
}
