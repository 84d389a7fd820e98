/*
 * Drives a contactless Type A card on the reader: power on, power off, a raw APDU exchange and
 * reading a bank card number. Init stores the handler and context and looks up the views in
 * MainActivity.view. The action methods rely on those statics and on MainActivity.m_reader. Each
 * action backs off while MainActivity.ExcuteFlag is set. Otherwise it calls the reader, puts the
 * status in MainActivity.nRet and reports through Function.ShowLog, with a popup on failure.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

public class TypeA extends Activity {
	public static String TAG = "TypeA";
	public static Handler m_handler = null;
	public static Context m_context = null;
	/**
	 * Static so the instance actions can reach the views found by Init; any action called before
	 * Init meets null views.
	 */
	public static TextView m_RecvApdu_TextView = null;
	public static TextView m_Atr_TextView = null;
	public static EditText m_SendApdu_EditText = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typea);
	}
	
	//---------------------------------------------------------------------------
	//
	//	initial parameters
	//
	//---------------------------------------------------------------------------
	public static void Init(Handler handler, Context context)
	{
		m_handler = handler;
		m_context = context;
		
		// Widgets come from MainActivity.view, not from the layout set in onCreate.
		m_RecvApdu_TextView = (TextView) MainActivity.view.findViewById(R.id.typeaRApdu_TextView);
		m_Atr_TextView = (TextView) MainActivity.view.findViewById(R.id.typeaAtr_TextView);
		m_SendApdu_EditText = (EditText) MainActivity.view.findViewById(R.id.typeaSApdu_EditText);
	}
	
	//---------------------------------------------------------------------------
	//
	//	typea card power on
	//
	//---------------------------------------------------------------------------
	public void typeaRfCardPowerOn()
	{
		// The power-on call receives only this buffer and returns no length for it.
		byte []_RstData = new byte[300];
		String strText = "";
		
		if (MainActivity.ExcuteFlag)   
		{
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		// Cleared first so a failed power on leaves no earlier card's answer showing.
		m_Atr_TextView.setText("");
		MainActivity.nRet = MainActivity.m_reader.CPUTypeACardPowerOn(_RstData);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "TypeA卡激活失败，错误信息：" + MainActivity.m_reader.Error_Message();
			else
				strText = "TypeA Card Power On Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)				
				strText = "TypeA卡激活成功，复位应答信息：" + Function.ByteArrayToHexString(_RstData, 16, true);
			else
				strText = "TypeA Card Power On Success, Reset Answer Information: " + Function.ByteArrayToHexString(_RstData, 16, true);
			Function.ShowLog(strText);
			// Because no length comes back, exactly the first 16 bytes of the 300-byte buffer are
			// shown, whatever the card actually returned.
			m_Atr_TextView.setText(Function.ByteArrayToHexString(_RstData, 16, true));
		}
		
		return ;
	}
	
	//---------------------------------------------------------------------------
	//
	//	power off typea card
	//
	//---------------------------------------------------------------------------
	public void typeaRfCardPowerOff()
	{
		String strText = "";
		
		if (MainActivity.ExcuteFlag)   
		{
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		MainActivity.nRet = MainActivity.m_reader.CPUTypeACardPowerOff();
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)				
				strText = "TypeA卡下电失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText = "TypeA Card Power off Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)				
				strText = "TypeA卡下电成功";
			else
				strText = "TypeA Card Power off Success";
			Function.ShowLog(strText);
		}
		
		return;
	}
	
	//---------------------------------------------------------------------------
	//
	//	typea card apdu 
	//
	//---------------------------------------------------------------------------
	public void typeaApduCommand()
	{
		// RCH is a 2-byte output handed to the reader and never read afterwards; the response
		// bytes land in recvApdu with their count in recvlen[0].
		byte []recvApdu = new byte[1024];
		byte [] RCH = new byte[2];
		int []recvlen = new int[2];
		String strText = "";
		
		if (MainActivity.ExcuteFlag)   
		{
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		m_RecvApdu_TextView.setText("");
		
		String strsendApdu = m_SendApdu_EditText.getText().toString();
		byte []sendApdu = Function.StringToHex(strsendApdu);
		// Two hex characters per byte: "0084000008" (10 characters) gives sendlen 5.
		int sendlen = strsendApdu.length()/2;
		
		// The leading (byte)0 is passed as a fixed value on every call.
		MainActivity.nRet = MainActivity.m_reader.CPUTypeAAPDU((byte)0, sendlen, sendApdu, RCH, recvApdu, recvlen);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "TypeA卡 Apdu命令交互失败，错误信息："+ MainActivity.m_reader.Error_Message();
			else
				strText = "TypeA Card Apdu Command Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "TypeA卡Apdu命令交互成功，返回数据：" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			else
				strText = "TypeA Card Apdu Command Success, Responser Data:" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			Function.ShowLog(strText);
			m_RecvApdu_TextView.setText(Function.ByteArrayToHexString(recvApdu, recvlen[0], true));
		}
		
		return ;
	}
	
	//---------------------------------------------------------------------------
	//
	//	get_bank_card_id
	//
	//---------------------------------------------------------------------------
	public void typeaGetICCardNum()
	{
		byte []_RstData = new byte[300];
		int []_RstDataLen = new int[2];
		String strText = "";
		String strNum = "";
		
		if (MainActivity.ExcuteFlag)   
		{
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);	
			return;
		}
		
		m_RecvApdu_TextView.setText("");
		// Here the length array comes before the data buffer, the reverse of the order in
		// SimColdReset.
		MainActivity.nRet = MainActivity.m_reader.CPUTypeACardReadICCardNum(_RstDataLen,_RstData);
		if (MainActivity.nRet == Reader.Success)
		{
			// Walks the packed digits byte by byte and stops at the first terminator or at
			// _RstDataLen[0]; a length of 0 yields an empty number that is still reported as
			// success.
			int l = 0;
			while(l <_RstDataLen[0])
			{
				// a D nibble marks the end of the card number; keep the digit before it
				if ((_RstData[l] & 0x0D) == 0x0D)
				{
					// Keeps only the high nibble: for 0x3D, (0x3D & 0xF0)/16 = 3, so "3" is
					// appended and the loop ends.
					strNum += Integer.toHexString(((_RstData[l] & 0xF0)/16) & 0xFF).toUpperCase();
					break;
				}
				else if ((_RstData[l] & 0xD0) == 0xD0)
				{
					// A byte whose high nibble has the terminator bits, e.g. 0xD5 (0xD5 & 0xD0 =
					// 0xD0), ends the number without adding any digit from it.
					break;
				}
				else
				{
					// A byte with no terminator bits, e.g. 0x12, adds both its digits through
					// Function.ByteToHexString.
					strNum += Function.ByteToHexString(_RstData[l], true);
				}
				l++;
			}
			
			if (!MainActivity.m_Englisg)
				strText = "获取银行卡卡号成功，银行卡卡号："+strNum;
			else
				strText = "get bank card number Success, info: " + strNum;
			Function.ShowLog(strText);
			m_RecvApdu_TextView.setText(strNum);
			return ;
		}
		else
		{
			// On failure the reader's error text is shown along with a hint that the card must be
			// a bank card or support contactless payment.
			if (!MainActivity.m_Englisg)
				strText = "获取银行卡卡号失败，错误信息："+ MainActivity.m_reader.Error_Message()+"，请确认卡片是否是银行卡或具备闪付功能";
			else
				strText = "get bank card number Failed, error info: " + MainActivity.m_reader.Error_Message() +", please make sure bank card is invalid";
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return ;
		}
		
	}
}
