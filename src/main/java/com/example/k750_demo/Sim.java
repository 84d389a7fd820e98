/*
 * Drives the SIM card slots of a card reader from a demo screen: choosing the slot, cold reset,
 * power off, and sending T0 or T1 APDUs typed as hex. Init must run first. It stores the handler
 * and context in static fields, looks up the widgets in MainActivity.view and wires the slot
 * spinner, whose position is kept in m_simselect. Each action method first backs off if
 * MainActivity.ExcuteFlag is set. Otherwise it calls MainActivity.m_reader, stores the status in
 * the shared MainActivity.nRet, and reports the outcome through Function.ShowLog, and also through
 * a popup when it fails.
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

public class Sim extends Activity{
	public static String TAG = "Sim";
	/**
	 * Static so the instance action methods can reach the context and views that Init sets; every
	 * action dereferences them, so calling one before Init fails on null.
	 */
	public static Handler m_handler = null;
	public static Context m_context = null;
	/**
	 * Spinner position of the chosen SIM slot, 0 until the user picks another entry; simSelectSim
	 * hands it to the reader unchanged.
	 */
	public static byte m_simselect = 0;
	public static TextView m_RecvApdu_TextView = null;
	public static TextView m_Atr_TextView = null;
	public static EditText m_SendApdu_EditText = null;
	public static Spinner m_SimSelect_Spinner = null;
	
	/**
	 * Inflates R.layout.sim, but Init looks its widgets up in MainActivity.view, so the views
	 * driven by the actions are the ones in that shared view, not necessarily this layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sim);
	}
	
	//---------------------------------------------------------------------------
	//
	//	initial parameters
	//
	//---------------------------------------------------------------------------
	public static void Init(Handler handler, Context context)
	{
		Log.i(TAG, "Init"); 
		m_handler = handler;
		m_context = context;
		
		m_RecvApdu_TextView = (TextView) MainActivity.view.findViewById(R.id.simRApdu_TextView);
		m_Atr_TextView = (TextView) MainActivity.view.findViewById(R.id.simAtr_TextView);
		m_SendApdu_EditText = (EditText) MainActivity.view.findViewById(R.id.simSApdu_EditText);
		
		m_SimSelect_Spinner = (Spinner)MainActivity.view.findViewById(R.id.simSimSelect_Spinner);
		// Spinner entries come from R.array.SimSelect, so a position is an index into that array
		// and becomes the slot number sent to the reader.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(m_context,R.array.SimSelect, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		m_SimSelect_Spinner.setAdapter(adapter);
		// Selecting position 0 matches the initial m_simselect of 0, so the stored slot and the
		// shown entry agree before the user touches the spinner.
		m_SimSelect_Spinner.setSelection(0);
		m_SimSelect_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The int position is narrowed to a byte; picking the third entry stores 2.
				m_simselect = (byte)position;
				Log.i(TAG, "sim select:" + m_simselect); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	//---------------------------------------------------------------------------
	//
	//	select sim card
	//
	//---------------------------------------------------------------------------
	public void simSelectSim()
	{
		String strText = "";

		// While the automatic test flag is set, the reader is left alone: the method only shows a
		// notice and returns before any reader call or view change.
		if (MainActivity.ExcuteFlag)   
		{
			// m_Englisg chooses between English and Chinese text; every message in this class
			// follows the same switch.
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		// The status goes into the shared MainActivity.nRet, so other code sees the latest result;
		// Error_Message is read right after a failure so it describes this call.
		MainActivity.nRet = MainActivity.m_reader.SimSelect(m_simselect);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "选择Sim卡失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText = "choose Sim Card Failed, error info: " + MainActivity.m_reader.Error_Message();
			// Failures are logged and also shown as a popup, while success is only logged.
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "选择Sim卡成功";
			else
				strText = "choose Sim Card Success";
			Function.ShowLog(strText);
		}
				
		return;
	}
	
	//---------------------------------------------------------------------------
	//
	//	reset sim card
	//
	//---------------------------------------------------------------------------
	public void simIcCardPowerOn()
	{
		// The reader fills this 300-byte buffer with the reset answer and puts its length in
		// _RstDataLen[0]; the second element and the _CardType output are not read here.
		byte []_RstData = new byte[300];
		int []_RstDataLen = new int[2];
		String strText = "";
		byte []_CardType = new byte[2];
		
		if (MainActivity.ExcuteFlag)   
		{
			if (!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else
				strText = "please close auto test function first...";
			MainActivity.showMessage(m_context, strText);
			return;
		}
		
		// Cleared before the reset so that a failed reset leaves the field empty rather than
		// showing the previous card's answer.
		m_Atr_TextView.setText("");
		MainActivity.nRet = MainActivity.m_reader.SimColdReset(_CardType, _RstData, _RstDataLen);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡冷复位失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText = "Sim Card Cold Reset Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡冷复位成功，复位应答信息：" + Function.ByteArrayToHexString(_RstData, _RstDataLen[0], true);
			else
				strText = "Sim Card Cold Reset Success, Reset Answer Information: " + Function.ByteArrayToHexString(_RstData, _RstDataLen[0], true);
			Function.ShowLog(strText);
			// Only the first _RstDataLen[0] bytes are converted; if it is 3, three bytes are shown
			// and the rest of the buffer is ignored.
			m_Atr_TextView.setText(Function.ByteArrayToHexString(_RstData, _RstDataLen[0], true));
		}
		
		return;
	}
	
	//---------------------------------------------------------------------------
	//
	//	power off sim card
	//
	//---------------------------------------------------------------------------
	public void simIcCardPowerOff()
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
		
		// Power off leaves the ATR and response views untouched, so they still show the last
		// values.
		MainActivity.nRet = MainActivity.m_reader.SimCardPowerOff();
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡下电失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText = "Sim Card Power off Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡下电成功";
			else
				strText ="Sim Card Power off Success";
			Function.ShowLog(strText);
		}
		
		return;
	}

	//---------------------------------------------------------------------------
	//
	//	sim card t0 apdu
	//
	//---------------------------------------------------------------------------
	public void simT0ApduCommand()
	{
		// The response is written into this 1024-byte buffer, and its length is written to
		// recvlen[0].
		byte []recvApdu = new byte[1024];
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
		
		// Cleared before the exchange so a failed command shows no stale response.
		m_RecvApdu_TextView.setText("");
		
		String strsendApdu = m_SendApdu_EditText.getText().toString();
		byte []sendApdu = Function.StringToHex(strsendApdu);
		// Two hex characters make one byte, so "00A40400" (8 characters) gives sendlen 4.
		int sendlen = strsendApdu.length()/2;
		
		// The reader receives the byte count computed above together with the converted array.
		MainActivity.nRet = MainActivity.m_reader.SimT0APDU(sendlen, sendApdu, recvApdu, recvlen);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡T0 Apdu命令交互失败，错误信息："+ MainActivity.m_reader.Error_Message();
			else
				strText = "Sim Card T0 Apdu Command Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡T0 Apdu命令交互成功，返回数据：" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			else
				strText = "Sim Card T0 Apdu Command Success, Responser Data:" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			Function.ShowLog(strText);
			// As with the reset answer, only recvlen[0] bytes of the buffer are displayed.
			m_RecvApdu_TextView.setText(Function.ByteArrayToHexString(recvApdu, recvlen[0], true));
		}
		
		return;
	}
	
	//---------------------------------------------------------------------------
	//
	//	sim card t1 apdu
	//
	//---------------------------------------------------------------------------
	public void simT1ApduCommand()
	{
		// Mirrors simT0ApduCommand step for step; only the reader call, SimT1APDU, differs.
		byte []recvApdu = new byte[1024];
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
		int sendlen = strsendApdu.length()/2;
		
		MainActivity.nRet = MainActivity.m_reader.SimT1APDU(sendlen, sendApdu, recvApdu, recvlen);
		if (MainActivity.nRet != Reader.Success)
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡T1 Apdu命令交互失败，错误信息："+ MainActivity.m_reader.Error_Message();
			else
				strText = "Sim Card T1 Apdu Command Failed, error info: " + MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context, strText);
			return;
		}
		else
		{
			if (!MainActivity.m_Englisg)
				strText = "Sim卡T1 Apdu命令交互成功，返回数据：" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			else
				strText = "Sim Card T1 Apdu Command Success, Responser Data:" + Function.ByteArrayToHexString(recvApdu, recvlen[0], true);
			Function.ShowLog(strText);
			m_RecvApdu_TextView.setText(Function.ByteArrayToHexString(recvApdu, recvlen[0], true));
		}
		
		return;
	}

}
