/*
 * Runs magnetic-card reads on a card reader reached through MainActivity.m_reader, either once on
 * demand or in a repeating background test, and keeps per-track totals, failure counts and failure
 * rates. Init must run first: it stores the handler and context and binds the static view fields
 * from MainActivity.view. The manual methods set views directly, while RunThread only posts
 * Messages to m_handler through ShowLog, showMessage and showData. MainActivity.ExcuteFlag is the
 * shared run flag: readmagcardStartTest sets it, and readmagcardStopTest or any failed reader
 * command clears it, which ends the thread's loops.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * All state is static, so every instance and the background thread share the same views, flags and
 * counters.
 */
public class ReadMagCard extends Activity {
	/**
	 * Inflates the readmagcard layout for this Activity, but the view fields used below are bound
	 * from MainActivity.view by Init, not from this layout.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle); 
		setContentView(R.layout.readmagcard);
	}
	
	public static String TAG = "ReadMagCard";
	
	/**
	 * Receives every Message this class posts: log lines (what=1), pop-up messages (what=34),
	 * field updates (showData codes) and the end-of-test notice (what=32).
	 */
	public static Handler m_handler = null; //主handler
	public static Context m_context = null;
	
	/**
	 * The check boxes choose which tracks readmagcardRead requests and counts.
	 */
	public static CheckBox m_Track1_CheckBox = null;
	public static CheckBox m_Track2_CheckBox = null;
	public static CheckBox m_Track3_CheckBox = null;
	
	public static TextView m_Track1Data_TextView = null;
	public static TextView m_Track2Data_TextView = null;
	public static TextView m_Track3Data_TextView = null;
	
	public static TextView m_Track1Total_TextView = null;
	public static TextView m_Track1Failed_TextView = null;
	public static TextView m_Track1FailedRate_TextView = null;
	
	public static TextView m_Track2Total_TextView = null;
	public static TextView m_Track2Failed_TextView = null;
	public static TextView m_Track2FailedRate_TextView = null;
	
	public static TextView m_Track3Total_TextView = null;
	public static TextView m_Track3Failed_TextView = null;
	public static TextView m_Track3FailedRate_TextView = null;
	
	public static Button m_StartTest_Button = null;
	public static Button m_StopTest_Button = null;
	
	/**
	 * Running counts per track, shared by manual reads and the auto test; only
	 * readmagcardClearRecord resets them to zero.
	 */
	public static int m_track1_Total = 0;
	public static int m_track2_Total = 0;
	public static int m_track3_Total = 0;
	public static int m_track1_Failed = 0;
	public static int m_track2_Failed = 0;
	public static int m_track3_Failed = 0;
	
	/**
	 * Mirror the check boxes through their listeners and start true; RunThread reads these flags,
	 * not the check boxes themselves.
	 */
	public static boolean m_Track1 = true;
	public static boolean m_Track2 = true;
	public static boolean m_Track3 = true;
	
	/**
	 * Pause in milliseconds passed to Thread.sleep between each step of the auto-test cycle.
	 */
	public static int SleepTime = 300;
	
	/**
	 * Must be called before any other method here, since all of them dereference m_context,
	 * m_handler or the view fields that this method assigns.
	 */
	public static void Init(Handler handler,Context context)
	{
		Log.i(TAG, "Init");
		m_handler = handler;
		m_context = context;
		
		m_Track1_CheckBox = (CheckBox) MainActivity.view.findViewById(R.id.readmagcardReadTrack1_CheckBox);
		m_Track2_CheckBox = (CheckBox) MainActivity.view.findViewById(R.id.readmagcardReadTrack2_CheckBox);
		m_Track3_CheckBox = (CheckBox) MainActivity.view.findViewById(R.id.readmagcardReadTrack3_CheckBox);
		
		// Each listener copies its box's new state into the matching m_Track flag, so a change
		// made while the test runs takes effect in the next cycle.
		m_Track1_CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            	m_Track1 = isChecked;
            	Log.i(TAG,"m_Track1 = "+m_Track1);
            }  
        }); 
		m_Track2_CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            	m_Track2 = isChecked;
            	Log.i(TAG,"m_Track2 = "+m_Track2);
            }  
        }); 
		m_Track3_CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            	m_Track3 = isChecked;
            	Log.i(TAG,"m_Track3 = "+m_Track3);
            }  
        }); 
		
		m_Track1Data_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData1_TextView);
		m_Track2Data_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData2_TextView);
		m_Track3Data_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData3_TextView);
		
		m_Track1Total_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData1Total_TextView);
		m_Track1Failed_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData1Failed_TextView);
		m_Track1FailedRate_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData1FailedRate_TextView);
		
		m_Track2Total_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData2Total_TextView);
		m_Track2Failed_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData2Failed_TextView);
		m_Track2FailedRate_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData2FailedRate_TextView);
		
		m_Track3Total_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData3Total_TextView);
		m_Track3Failed_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData3Failed_TextView);
		m_Track3FailedRate_TextView = (TextView) MainActivity.view.findViewById(R.id.readmagcardTrackData3FailedRate_TextView);
		
		m_StartTest_Button = (Button) MainActivity.view.findViewById(R.id.btnreadmagcardStartTest);
		// Idle state: start is enabled and stop is disabled; readmagcardStartTest flips both.
		m_StartTest_Button.setEnabled(true);
		
		m_StopTest_Button = (Button) MainActivity.view.findViewById(R.id.btnreadmagcardStopTest);
		m_StopTest_Button.setEnabled(false);
	}
	
	/**
	 * Performs one read and updates the views directly, so it must run on the UI thread.
	 */
	public void readmagcardRead(){
		String str = null;
		// Refuses to touch the reader while the auto-test thread is running, since both would
		// share MainActivity.m_reader and MainActivity.nRet.
		if(MainActivity.ExcuteFlag)
		{
			str = MainActivity.m_Englisg?"please close auto test function first...":"请先关闭自动测试线程...";
			MainActivity.showMessage(m_context, str);
			return ;
		}
		// Guard: with no track selected, the mapping below would fall back to '0' and request
		// track 1 anyway.
		if(m_Track1_CheckBox.isChecked()==false && m_Track2_CheckBox.isChecked()==false && m_Track3_CheckBox.isChecked()==false)
		{
			str = MainActivity.m_Englisg?"please choose one or more checkbox":"输入轨道参数无效，三个轨道至少选择一个";
			MainActivity.showMessage(m_context, str);
			return ;
		}
		
		// Cleared before the read so that a failed read leaves the fields blank instead of showing
		// the previous card.
		m_Track1Data_TextView.setText("");
		m_Track2Data_TextView.setText("");
		m_Track3Data_TextView.setText("");
		
		// Maps the selected tracks to a one-character code: '0' = 1 only, '1' = 2 only, '2' = 3
		// only, '3' = 1+2, '4' = 1+3, '5' = 2+3, '6' = all three. For example, tracks 1 and 3 give
		// '4'.
		byte _track = '0';
		if(m_Track1_CheckBox.isChecked() == true && m_Track2_CheckBox.isChecked() == true && m_Track3_CheckBox.isChecked() == true)
			_track = '6';
		else if(m_Track1_CheckBox.isChecked() == true && m_Track2_CheckBox.isChecked() == false && m_Track3_CheckBox.isChecked() == false)
			_track = '0';
		else if(m_Track1_CheckBox.isChecked() == false && m_Track2_CheckBox.isChecked() == true && m_Track3_CheckBox.isChecked() == false)
			_track = '1';
		else if(m_Track1_CheckBox.isChecked() == false && m_Track2_CheckBox.isChecked() == false && m_Track3_CheckBox.isChecked() == true)
			_track = '2';
		else if(m_Track1_CheckBox.isChecked() == true && m_Track2_CheckBox.isChecked() == true && m_Track3_CheckBox.isChecked() == false)
			_track = '3';
		else if(m_Track1_CheckBox.isChecked() == true && m_Track2_CheckBox.isChecked() == false && m_Track3_CheckBox.isChecked() == true)
			_track = '4';
		else if(m_Track1_CheckBox.isChecked() == false && m_Track2_CheckBox.isChecked() == true && m_Track3_CheckBox.isChecked() == true)
			_track = '5';
		
        // Only element 0 is read back after a successful call.
        TrackData[] m_trackData = new TrackData[2];
        
        MainActivity.nRet = MainActivity.m_reader.ReadMagcardDecode(_track,m_trackData);
		// A failed command returns before the counters change, so it is not counted as an attempt
		// on any track.
		if (Reader.Success != MainActivity.nRet)
		{
			str = MainActivity.m_Englisg?"read magcard Failed, error info: ":"读磁卡数据失败，错误信息：";
			str += MainActivity.m_reader.Error_Message();
			
			Function.ShowLog(str);	
			MainActivity.showMessage(m_context, str);
			return ;
		}
		else
		{
			Function.ShowLog(MainActivity.m_Englisg?"read magcard Success":"读磁卡数据成功");
		
			// Each track's bytes are converted only up to the length the reader reported for that
			// track.
			m_Track1Data_TextView.setText(Function.ByteArrayToString(m_trackData[0]._track1Data, 
					m_trackData[0]._track1len));
			m_Track2Data_TextView.setText(Function.ByteArrayToString(m_trackData[0]._track2Data,
					m_trackData[0]._track2len));
			m_Track3Data_TextView.setText(Function.ByteArrayToString(m_trackData[0]._track3Data,
					m_trackData[0]._track3len));
			
			// Statistics are updated only for checked tracks; a checked track that came back with
			// length 0 counts as one failure.
			if(m_Track1_CheckBox.isChecked() == true)
			{
				m_track1_Total++;
				if(m_trackData[0]._track1len==0)
				{
					m_track1_Failed++;
				}
				// The zero case prints a literal "0%" instead of computing 0/Total.
				if(m_track1_Failed==0)
				{
					m_Track1FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+"0%");
				}
				else
				{
					// Example: after 4 reads with 1 failure, 1f/4f*100 = 25.0, shown as "25.0%".
					float _value = (float)m_track1_Failed/m_track1_Total*100;
					m_Track1FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
				}
				m_Track1Total_TextView.setText(m_context.getString(R.string.Total_Chinese)+m_track1_Total);
				m_Track1Failed_TextView.setText(m_context.getString(R.string.Failed_Chinese)+m_track1_Failed);
			}
			
			if(m_Track2_CheckBox.isChecked() == true)
			{
				m_track2_Total++;
				if(m_trackData[0]._track2len==0)
				{
					m_track2_Failed++;
				}
				if(m_track2_Failed==0)
				{
					m_Track2FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+"0%");
				}
				else
				{
					float _value = (float)m_track2_Failed/m_track2_Total*100;
					m_Track2FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
				}
				m_Track2Total_TextView.setText(m_context.getString(R.string.Total_Chinese)+m_track2_Total);
				m_Track2Failed_TextView.setText(m_context.getString(R.string.Failed_Chinese)+m_track2_Failed);				
			}
			
			if(m_Track3_CheckBox.isChecked() == true)
			{
				m_track3_Total++;
				if(m_trackData[0]._track3len==0)
				{
					m_track3_Failed++;
				}
				if(m_track3_Failed==0)
				{
					m_Track3FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+"0%");
				}
				else
				{
					float _value = (float)m_track3_Failed/m_track3_Total*100;
					m_Track3FailedRate_TextView.setText(m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
				}
				m_Track3Total_TextView.setText(m_context.getString(R.string.Total_Chinese)+m_track3_Total);
				m_Track3Failed_TextView.setText(m_context.getString(R.string.Failed_Chinese)+m_track3_Failed);				
			}
		}	
	}
	
	/**
	 * Blanks the three data fields, then asks the reader to clear its magnetic-card buffer; on
	 * success nothing else changes.
	 */
	public void readmagcardClear(){
		String str = null;
		if(MainActivity.ExcuteFlag)
		{
			str = MainActivity.m_Englisg?"please close auto test function first...":"请先关闭自动测试线程...";
			MainActivity.showMessage(m_context, str);
			return ;
		}
		m_Track1Data_TextView.setText("");
		m_Track2Data_TextView.setText("");
		m_Track3Data_TextView.setText("");
		
		MainActivity.nRet = MainActivity.m_reader.ClearMagCardData();
		if (Reader.Success != MainActivity.nRet)
		{
			str = MainActivity.m_Englisg?"clear magcard buffer Failed, error info: ":"清空磁卡缓冲区数据失败，错误信息：";
			str += MainActivity.m_reader.Error_Message();
			
			Function.ShowLog(str);
			MainActivity.showMessage(m_context, str);
			return ;
		}
		else
		{	
		}
	}
	
	/**
	 * Checks the same preconditions as readmagcardRead, then hands control to RunThread.
	 */
	public void readmagcardStartTest(){	
		String str = null;
		if(MainActivity.ExcuteFlag)
		{
			str = MainActivity.m_Englisg?"please close auto test function first...":"请先关闭自动测试线程...";
			MainActivity.showMessage(m_context, str);
			return ;
		}
		if(!m_Track1_CheckBox.isChecked() && !m_Track2_CheckBox.isChecked() && !m_Track3_CheckBox.isChecked())
		{
			str = MainActivity.m_Englisg?"please choose one or more checkbox":"输入轨道参数无效，三个轨道至少选择一个";
			MainActivity.showMessage(m_context, str);
			return ;
		}
		// The flag must be true before the thread starts, or its loops would exit at once.
		MainActivity.ExcuteFlag = true;
		m_StartTest_Button.setEnabled(false);
		m_StopTest_Button.setEnabled(true);
		
		(new RunThread()).start();
	}
	
	/**
	 * Only clears the flag; the thread notices at its next loop test, after finishing any step
	 * already underway, and then sends what=32.
	 */
	public void readmagcardStopTest(){
		MainActivity.ExcuteFlag = false;
	}
	
	/**
	 * Resets all counters and reports the cleared values through handler Messages, so the field
	 * updates reach the views the same way as during the auto test.
	 */
	public void readmagcardClearRecord(){
		m_track1_Total = 0;
		m_track2_Total = 0;
		m_track3_Total = 0;
		m_track1_Failed = 0;
		m_track2_Failed = 0;
		m_track3_Failed = 0;
		
		// showData codes per track: track 1 uses 2 data, 3 total, 4 failed, 5 rate; track 2 uses
		// 6–9; track 3 uses 10–13.
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1TOTAL,m_context.getString(R.string.Total_Chinese)+m_track1_Total);
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1FAILED,m_context.getString(R.string.Failed_Chinese)+m_track1_Failed);
		
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2TOTAL,m_context.getString(R.string.Total_Chinese)+m_track2_Total);
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2FAILED,m_context.getString(R.string.Failed_Chinese)+m_track2_Failed);
	
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3TOTAL,m_context.getString(R.string.Total_Chinese)+m_track3_Total);
		showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3FAILED,m_context.getString(R.string.Failed_Chinese)+m_track3_Failed);
		
	}
	
	/**
	 * The repeating test: it first clears the front of the channel, optionally arms card entry,
	 * then loops moving each card in, reading it, counting results and returning it to the front
	 * clip.
	 */
	public class RunThread extends Thread{
		
		@Override
		public void run() {
			// Only element 0 is compared against the Reader channel constants.
			byte[] _Position = new byte[100];
			TrackData[] m_trackData = new TrackData[2];
			String str = null;

			// Phase one runs until the channel reports no card. While a card waits at the front,
			// it logs and waits. Otherwise it moves the card to the front clip position.
			while(MainActivity.ExcuteFlag)
			{
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
				
				// Re-checks whatever result the last reader call left in MainActivity.nRet, and
				// stops the test if that call failed.
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"check sensor status Failed, error info: ":"查询设备传感器状态失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					break;
				}	
				
				if(_Position[0] == Reader.Channel_NoCard)
				{
					break;
				}
				if((_Position[0] == Reader.Channel_ClipFrontPosition) || (_Position[0] == Reader.Channel_NonClipFrontPosition))
				{
					ShowLog("前端有卡，请及时取走卡片....");
					continue;
				}
				else
				{
					MainActivity.nRet = MainActivity.m_reader.MoveCard(Reader.Move_FrontClipPosition);
					if (Reader.Success != MainActivity.nRet)
					{
						str = MainActivity.m_Englisg?"move card to front Failed, error info: ":"卡片移动到前端失败，错误信息：";
						str += MainActivity.m_reader.Error_Message();
							
						ShowLog(str);
						showMessage(str);
						MainActivity.ExcuteFlag = false;
						break;
					}
					else
					{
						str = MainActivity.m_Englisg?"move card to front Success":"卡片移动到前端成功";
												
						ShowLog(str);
					}
				}
			}
			// EnterCardFlag records whether the entry command is armed: it is set after
			// EnterCardUntime succeeds and cleared once a card reaches the read position, so entry
			// is re-issued once per card.
			boolean EnterCardFlag = false;
			// With SendFunction false, the front-entry command is issued here before the main
			// loop; if it fails, the flag is cleared and the main loop is skipped.
			if(Reader.SendFunction == false)
			{
				MainActivity.nRet = MainActivity.m_reader.EnterCardUntime(Reader.EnterUntime_AllAccept);
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"front enter card Failed, error info: ":"前端进卡命令执行失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
							
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;				
				}
				else
				{
					EnterCardFlag = true;
				}
			}
			
			// Phase two repeats one card per cycle until the flag is cleared or a reader command
			// fails; every failure path clears the flag and breaks.
			while(MainActivity.ExcuteFlag)
			{
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
				
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"check sensor status Failed, error info: ":"查询设备传感器状态失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					break;
				}	
				
				if(_Position[0] == Reader.Channel_NoCard)
				{		
					// When SendFunction is true, the no-card branch does nothing and control falls
					// through to the move step below.
					if(Reader.SendFunction)
					{
					
					}
					else
					{
						// Re-arms entry only if the previous card has been moved in since entry
						// was last armed, then keeps waiting for a card.
						if (!EnterCardFlag) {
							MainActivity.nRet = MainActivity.m_reader.EnterCardUntime(Reader.EnterUntime_AllAccept);
							if (Reader.Success != MainActivity.nRet) {
								str = MainActivity.m_Englisg ? "front enter card Failed, error info: "
										: "前端进卡命令执行失败，错误信息：";
								str += MainActivity.m_reader.Error_Message();

								ShowLog(str);
								showMessage(str);
								MainActivity.ExcuteFlag = false;
								break;
							} 
							else {
								EnterCardFlag = true;
							}
						}
						str = MainActivity.m_Englisg?"please enter from front...":"请从前端插入卡片...";
						ShowLog(str);	
						continue;
					}
				}
				else if(_Position[0] == Reader.Channel_NonClipFrontPosition)
				{
					// A card at the non-clip front position is left alone and the cycle restarts
					// after the next pause.
					continue;
				}
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
								
				// Moves the card to Move_RfPosition before the read.
				MainActivity.nRet = MainActivity.m_reader.MoveCard(Reader.Move_RfPosition);
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"move card to mgcard position Failed, error info: ":"移动磁卡位置失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
							
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					break;
				}
				else
				{
					str = MainActivity.m_Englisg?"move card to mgcard position Sucess":"移动磁卡位置成功";
					
					// Clearing the flag makes the next no-card wait issue a fresh entry command.
					EnterCardFlag = false;
					ShowLog(str);
				}	
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
				
				// Track choices can change mid-test through the listeners, so the selection is
				// re-checked on every card.
				if(m_Track1 == false && m_Track2 == false && m_Track3 == false)
				{
					str = MainActivity.m_Englisg?"please choose one or more track":"请在三个轨道数据中至少选择一项";
					
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					break;
				}
				// Blanks the three data fields before each read, as in readmagcardRead, but
				// through the handler.
				showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1Data,"");
				showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2Data,"");
				showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3Data,"");
				
				// Same code mapping as readmagcardRead, based on the m_Track flags instead of the
				// check boxes.
				byte _track = '0';
				if(m_Track1 == true && m_Track2 == true && m_Track3 == true)
					_track = '6';
				else if(m_Track1 == true && m_Track2 == false && m_Track3 == false)
					_track = '0';
				else if(m_Track1 == false && m_Track2 == true && m_Track3 == false)
					_track = '1';
				else if(m_Track1 == false && m_Track2 == false && m_Track3 == true)
					_track = '2';
				else if(m_Track1 == true && m_Track2 == true && m_Track3 == false)
					_track = '3';
				else if(m_Track1 == true && m_Track2 == false && m_Track3 == true)
					_track = '4';
				else if(m_Track1 == false && m_Track2 == true && m_Track3 == true)
					_track = '5';
		        
		        MainActivity.nRet = MainActivity.m_reader.ReadMagcardDecode(_track,m_trackData);
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"read magcard Failed, error info: ":"读磁卡数据失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
					
					ShowLog(str);	
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					// Unlike a manual read, a failed read here ends the whole test.
					break;
				}
				else
				{
					str = MainActivity.m_Englisg?"read magcard Success":"读磁卡数据成功";
					ShowLog(str);
				
					showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1Data,Function.ByteArrayToString(m_trackData[0]._track1Data, 
							m_trackData[0]._track1len));
					showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2Data,Function.ByteArrayToString(m_trackData[0]._track2Data,
							m_trackData[0]._track2len));
					showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3Data,Function.ByteArrayToString(m_trackData[0]._track3Data,
							m_trackData[0]._track3len));
					
					// Same counting rule as readmagcardRead; for example, 2 failures in 8 reads
					// post "25.0%" under code 5.
					if(m_Track1 == true)
					{
						m_track1_Total++;
						if(m_trackData[0]._track1len==0)
						{
							m_track1_Failed++;
						}
						if(m_track1_Failed==0)
						{
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						}
						else
						{
							float _value = (float)m_track1_Failed/m_track1_Total*100;
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
						}
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1TOTAL,m_context.getString(R.string.Total_Chinese)+m_track1_Total);
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK1FAILED,m_context.getString(R.string.Failed_Chinese)+m_track1_Failed);
					}
					
					if(m_Track2 == true)
					{
						m_track2_Total++;
						if(m_trackData[0]._track2len==0)
						{
							m_track2_Failed++;
						}
						if(m_track2_Failed==0)
						{
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						}
						else
						{
							float _value = (float)m_track2_Failed/m_track2_Total*100;
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
						}
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2TOTAL,m_context.getString(R.string.Total_Chinese)+m_track2_Total);
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK2FAILED,m_context.getString(R.string.Failed_Chinese)+m_track2_Failed);				
					}
					
					if(m_Track3 == true)
					{
						m_track3_Total++;
						if(m_trackData[0]._track3len==0)
						{
							m_track3_Failed++;
						}
						if(m_track3_Failed==0)
						{
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						}
						else
						{
							float _value = (float)m_track3_Failed/m_track3_Total*100;
							showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3FAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
						}
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3TOTAL,m_context.getString(R.string.Total_Chinese)+m_track3_Total);
						showData(MainActivity.MESSAGE_SHOW_MAGCARD_TRACK3FAILED,m_context.getString(R.string.Failed_Chinese)+m_track3_Failed);				
					}
				}
				
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
				
				// Returns the card to the front clip after every read, so each cycle starts from
				// the same position.
				MainActivity.nRet = MainActivity.m_reader.MoveCard(Reader.Move_FrontClipPosition);
				if (Reader.Success != MainActivity.nRet)
				{
					str = MainActivity.m_Englisg?"move card to clip position Failed, error info: ":"移动前端夹卡位置失败，错误信息：";
					str += MainActivity.m_reader.Error_Message();
							
					ShowLog(str);
					showMessage(str);
					MainActivity.ExcuteFlag = false;
					break;
				}
				else
				{
					str = MainActivity.m_Englisg?"move card to clip position Sucess":"移动前端夹卡位置成功";
					
					ShowLog(str);
				}	
				
				try {
					Thread.sleep(SleepTime);
				}catch (Exception e) {
				}
			}
			
			// Sent on every exit from the loops, whether from a user stop or an error, so the
			// handler always learns that the test ended.
			Message msg = new Message();
			msg.what = MainActivity.MESSAGE_SHOW_MAGCARD_SETBUTTON;
			m_handler.sendMessage(msg);
			str = MainActivity.m_Englisg?"auto test has stop":"自动测试已停止";
			ShowLog(str);		
		}	
	}   
	
	/**
	 * Posts str as a what=1 Message, so the log can be written from the background thread.
	 */
	public void ShowLog(String str) {
		Message msg = new Message();
		msg.what = MainActivity.MESSAGE_SHOW_LOG;
		msg.obj = str;
		m_handler.sendMessage(msg);
	}
	
	/**
	 * Posts str as a what=34 Message, used for errors shown to the user.
	 */
	public void showMessage(String str)
	{
		Message msg = new Message();
		msg.what = MainActivity.MESSAGE_SHOW_MESSAGE;
		msg.obj = str;
		m_handler.sendMessage(msg);
	}
	
	/**
	 * The caller's code becomes msg.what directly, so the values 2–13 used in this class must
	 * match what m_handler expects.
	 */
	public void showData(final int MESSAGE_SHOW,String str)
	{
		Message msg = new Message();
		msg.what = MESSAGE_SHOW;
		msg.obj = str;
		m_handler.sendMessage(msg);
	}
}
