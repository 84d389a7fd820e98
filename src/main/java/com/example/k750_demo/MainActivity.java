/*
 * Runs the main screen of a card-reader demo. It builds a tab for each card function that the
 * Function flags enable, lets the user pick a serial, USB or Bluetooth link, and connects or
 * disconnects one shared Reader. Public OnClick* methods each take the clicked View and pass the
 * click to the matching helper object. All state sits in static fields, so helper classes such as
 * Control, ReadMagCard and MoveCard can reach the reader, the views and the handler. Helpers
 * report back through m_handler, which turns each MESSAGE_SHOW_* code into a text update, a button
 * change, a log line or a dialog. onCreate must call InitLog, InitVariate, InitWidget and InitTab
 * before InitIcTab and InitRfTab, because each step uses objects or views that an earlier step
 * created.
 */
package com.example.k750_demo;

import FendaTor.K720_Serial;
import FendaTor.K720_USB;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import android_ttceport_api.SerialPortFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {
	public static TabHost Icth;
	public static TabHost Rfth;
	public static String TAG = "MainActivity";
	public static String Title = "K750 Demo V20211011";
	public static String LogPath = "";
	public static View view;
	
    /**
     * Item id for the single context-menu entry that onCreateContextMenu adds to the log view and
     * onContextItemSelected matches.
     */
    public static final int Menu_1 = Menu.FIRST;
    
	/**
	 * Message codes sent to m_handler in Message.what. Every value must stay distinct, because a
	 * duplicate would give two equal case labels in the handler's switch, and Java rejects that at
	 * compile time.
	 */
	public static final int MESSAGE_SHOW_LOG 						= 1;
	/**
	 * Codes 2 to 13 come in groups of four per magnetic track: decoded data, total attempts,
	 * failures and failure rate.
	 */
	public static final int MESSAGE_SHOW_MAGCARD_TRACK1Data 		= 2;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK1TOTAL 		= 3;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK1FAILED 		= 4;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK1FAILEDRATE   = 5;
	
	public static final int MESSAGE_SHOW_MAGCARD_TRACK2Data 		= 6;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK2TOTAL 		= 7;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK2FAILED 		= 8;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK2FAILEDRATE   = 9;
	
	public static final int MESSAGE_SHOW_MAGCARD_TRACK3Data 		= 10;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK3TOTAL 		= 11;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK3FAILED 		= 12;
	public static final int MESSAGE_SHOW_MAGCARD_TRACK3FAILEDRATE   = 13;

	/**
	 * Codes 14 to 31 come in groups of three per MoveCard test: total, failed and failure rate.
	 */
	public static final int MESSAGE_SHOW_MOVE_RFPOSITIONTOTAL 		= 14;
	public static final int MESSAGE_SHOW_MOVE_RFPOSITIONFAILED 		= 15;
	public static final int MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE  = 16;

	public static final int MESSAGE_SHOW_MOVE_ICPOSITIONTOTAL 		= 17;
	public static final int MESSAGE_SHOW_MOVE_ICPOSITIONFAILED 		= 18;
	public static final int MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE  = 19;
	
	public static final int MESSAGE_SHOW_MOVE_READTOTAL 			= 20;
	public static final int MESSAGE_SHOW_MOVE_READFAILED 			= 21;
	public static final int MESSAGE_SHOW_MOVE_READFAILEDRATE 		= 22;

	public static final int MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL 		= 23;
	public static final int MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED 		= 24;
	public static final int MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE 	= 25;
	
	public static final int MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONTOTAL 	= 26;
	public static final int MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILED 	= 27;
	public static final int MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE= 28;

	public static final int MESSAGE_SHOW_MOVE_RETAINTOTAL 					= 29;
	public static final int MESSAGE_SHOW_MOVE_RETAINFAILED 					= 30;
	public static final int MESSAGE_SHOW_MOVE_RETAINFAILEDRATE 				= 31;

	public static final int MESSAGE_SHOW_MAGCARD_SETBUTTON 				= 32;
	public static final int MESSAGE_SHOW_MOVECARD_SETBUTTON 			= 33;
	public static final int MESSAGE_SHOW_MESSAGE 						= 34;

	public static final int MESSAGE_SHOW_MOVE_BANKCARDINFO 				= 35;
	public static final int MESSAGE_SHOW_MOVE_RFBANKCARDINFO 			= 36;

	public static final int MESSAGE_SHOW_MOVE_RFREADTOTAL 			= 37;
	public static final int MESSAGE_SHOW_MOVE_RFREADFAILED 			= 38;
	public static final int MESSAGE_SHOW_MOVE_RFREADFAILEDRATE 		= 39;

	public static final int MESSAGE_SHOW_MOVE_STATUSINFO 			= 40;
	
	/**
	 * Shared log view. InitWidget limits it to MAX_LINES visible lines and makes it scrollable,
	 * and the context menu clears it.
	 */
	public static TextView LogMessage = null;
	public static int MAX_LINES = 22;
	
	
	public static Button m_ConnectBtn = null;
	public static Button m_DisConnectBtn = null;
	public static Spinner m_ConnectTypeSpinner = null;
	public static Spinner m_ConnectStringParamSpinner = null;
	public static Spinner m_ConnectIntParamSpinner = null;
	/**
	 * m_ConnectStringParamadapter is rebuilt every time the connect type changes, so the port
	 * spinner always shows serial paths or paired Bluetooth names that match the current type.
	 */
	public static ArrayAdapter<String> m_ConnectTypeadapter = null;
	public static ArrayAdapter<String> m_ConnectStringParamadapter = null;
	public static ArrayAdapter<String> m_ConnectIntParamadapter = null;
	// 0 = serial, 1 = USB, 2 = Bluetooth (spinner position)
	public static int m_ConnectType = 2;
	/**
	 * Built again on each serial enumeration. Only getAllDevicesPath is used from it.
	 */
	public static SerialPortFinder m_SerialPortFinder = null;                 //get all device path
	public static BluetoothAdapter m_bluetoothadapter = null;                 //bluetoothadapter
	
	
	/**
	 * The one reader used by the whole screen. Connect opens it and Disconnect closes it.
	 */
	public static Reader m_reader = null;

	public static boolean ExcuteFlag = false;
	
	public static boolean m_Englisg = false;
	/**
	 * Return code of the last connect or disconnect step, compared against Reader.Success.
	 */
	public static int nRet = 0;
	static public byte szStatus[] = new byte[2];
	
	public static Control m_control = null;
	public static ReadMagCard m_readmagcard = null;
	public static D15693 m_15693= null;

	public static ICCardContact m_iccardcontact = null;
	public static Cpu m_cpu = null;
	public static Sim m_sim = null;
	public static ICCardNonContact m_iccardnoncontact = null;
	public static S50 m_s50 = null;
	public static S70 m_s70 = null;
	public static UL m_ul = null;
	public static TypeA m_typea = null;
	public static MoveCard m_movecard = null;
	/**
	 * Set after a successful connect from the first byte of GetSettingInfo: 1 gives 0, 2 gives 1.
	 * Any other value leaves it unchanged.
	 */
	public static int m_enterType = 0 ;
	public static LocalCat m_localcat = null;
	  
	public static TabHost th;
	public static TabWidget tabWidget;
	public static TabWidget ictabWidget, rftabWidget;
	public static View icView,rfView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(Title);
		InitLog();
		
		// InitVariate creates m_reader and the helper objects before any widget or listener can
		// use them.
		InitVariate();
		InitWidget();
		InitTab(true);
		// InitIcTab and InitRfTab need the static view that InitTab sets to the outer tab content.
		// They look up their nested tab hosts inside it, so they must run after InitTab.
		InitIcTab(view);
		InitRfTab(view);
		
		// A long press on the log view opens the context menu that holds the clear item.
		registerForContextMenu(LogMessage);
		
		//-----------------[将消息处理句柄传入Control]
		Control.m_handler = m_handler;
		
		// Connect sequence: open the chosen port, probe device addresses until one answers, reset
		// the device to read its firmware version, swap the button states, then read the setting
		// info. Every step runs on the UI thread, including the two sleeps.
		m_ConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byte [] _Version = new byte[50];
				byte [] Info =new byte[20];
				// An empty port list (no serial port, no paired device) gives an empty port name:
				// USB needs none, and a serial or Bluetooth connect with it fails and is logged.
				Object port = m_ConnectStringParamSpinner.getSelectedItem();
				String strPort = port == null ? "" : port.toString();
				int Baudate = Integer.parseInt(m_ConnectIntParamSpinner.getSelectedItem().toString());
				// For Bluetooth, Function.GetBluetoothInfo turns the selected spinner entry into
				// MacAddr, and only MacAddr[0] goes to open. Serial and USB pass the spinner text
				// directly.
				if(m_ConnectType==2){
					String [] MacAddr =new String[2];
					Function.GetBluetoothInfo(MacAddr, strPort);
					nRet = m_reader.open(MainActivity.this,m_ConnectType,MacAddr[0],Baudate);
				}else{
					nRet = m_reader.open(MainActivity.this,m_ConnectType,strPort,Baudate);
				}
				if (nRet == Reader.Success){
					// Tries addresses 0 to 15 in order and stops at the first success. For
					// example, a device that answers at 3 gets AutoTestMac(0), (1), (2) and then
					// (3). If none answers, nRet keeps the last failure code.
					for (byte i=0; i<16; i++)
					{
						nRet = m_reader.AutoTestMac(i);
						if (nRet == Reader.Success)
							break;
					}
					// No address answered. The log lists the checks to make: power supply, cable,
					// port, baud rate, wiring and RS232 level. The port opened above is then
					// closed, and Connect stays enabled.
					if (nRet != Reader.Success) {
						Function.ShowLog("连接设备失败，未找到设备，请确认一下参数是否正确：\r\n1)发卡设备是否是24V电源\r\n2)串口线是否已连接\r\n3)当前选择的端口号是否正确\r\n4)当前选择的波特率是否正确\r\n5)串口线序是否正确\r\n6)安卓主板串口信号是否是RS232信号");
						m_reader.close();
						return;
					}
					try {
						// Waits 800 ms between the address probe and the reset command. This
						// blocks the click handler for that time.
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Reset_NoAction fills the 50-byte _Version buffer. The success log prints the
					// whole buffer through ByteArrayToString.
					nRet = m_reader.Reset(Reader.Reset_NoAction, _Version);
					if (nRet != Reader.Success) {
						// The reset failed after the port opened. The port is closed again so the
						// buttons and the link stay consistent.
						Function.ShowLog("连接设备失败【通讯错误】，错误信息" + m_reader.Error_Message());
						m_reader.close();
						return;
					}
					// The buttons swap only after the reset succeeds. Every earlier failure
					// returns with Connect still enabled.
					m_ConnectBtn.setEnabled(false);
					m_DisConnectBtn.setEnabled(true);
					Function.ShowLog("设备连接成功，固件版本号："+ Function.ByteArrayToString(_Version, _Version.length));
					try {
						Thread.sleep(1000);
						// Waits 1 s, then reads 20 bytes of setting info. An unknown first byte or
						// any exception returns early, but the device stays connected and the
						// buttons stay swapped.
						nRet = m_reader.GetSettingInfo(Info);
						if (nRet == Reader.Success) {
							if (Info[0] == 1)
								m_enterType = 0;
							else if (Info[0] == 2)
								m_enterType = 1;
							else
								return;
						}
					} catch (Exception ex) {
						return;
					}
				}
				else{
					// open failed, so nothing needs closing. The reader's own error text is
					// appended to the log.
					Function.ShowLog("通讯端口打开失败，错误信息："+m_reader.Error_Message());
				}
			}
		});
		
		m_DisConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The buttons go back to the disconnected state whatever close returns, so a
				// failed close still re-enables Connect.
				nRet=m_reader.close();
				if (nRet != Reader.Success){
					Function.ShowLog("设备断开失败");
				}
				else{
					Function.ShowLog("设备断开成功");
				}
				m_ConnectBtn.setEnabled(true);
				m_DisConnectBtn.setEnabled(false);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	/**
	 * Created as a field initializer, so it exists before onCreate passes it to Control and to
	 * each Init call. The no-argument Handler binds to the looper of the thread that builds the
	 * activity, so the setText calls below run on the UI thread.
	 */
	public Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast before the switch. Every sender must therefore put a String or null
			// in obj, even for the button codes that ignore it.
			String str = (String)msg.obj;
			switch (msg.what) {
				// Log text goes through Function.ShowLog, the same path the activity uses for its
				// own messages.
				case MESSAGE_SHOW_LOG:
					Function.ShowLog(str);
					break;
				case MESSAGE_SHOW_MAGCARD_TRACK1Data:
					ReadMagCard.m_Track1Data_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK1TOTAL:
					ReadMagCard.m_Track1Total_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK1FAILED:
					ReadMagCard.m_Track1Failed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK1FAILEDRATE:
					ReadMagCard.m_Track1FailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK2Data:
					ReadMagCard.m_Track2Data_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK2TOTAL:
					ReadMagCard.m_Track2Total_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK2FAILED:
					ReadMagCard.m_Track2Failed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK2FAILEDRATE:
					ReadMagCard.m_Track2FailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK3Data:
					ReadMagCard.m_Track3Data_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK3TOTAL:
					ReadMagCard.m_Track3Total_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK3FAILED:
					ReadMagCard.m_Track3Failed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MAGCARD_TRACK3FAILEDRATE:
					ReadMagCard.m_Track3FailedRate_TextView.setText(str);
					break;
					
				// MoveCard position-test counters. The text is shown exactly as sent, so senders
				// format counts and rates themselves.
				case MESSAGE_SHOW_MOVE_RFPOSITIONTOTAL:
					MoveCard.m_MoveToRfPositionTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RFPOSITIONFAILED:
					MoveCard.m_MoveToRfPositionFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE:
					MoveCard.m_MoveToRfPositionFailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_ICPOSITIONTOTAL:
					MoveCard.m_MoveToIcPositionTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_ICPOSITIONFAILED:
					MoveCard.m_MoveToIcPositionFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE:
					MoveCard.m_MoveToIcPositionFailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_READTOTAL:
					MoveCard.m_MoveGetICCardNumTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_READFAILED:
					MoveCard.m_MoveGetICCardNumFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_READFAILEDRATE:
					MoveCard.m_MoveGetICCardNumFailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL:
					MoveCard.m_MoveToFrontClipPositionTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED:
					MoveCard.m_MoveToFrontClipPositionFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE:
					MoveCard.m_MoveToFrontClipPositionFailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONTOTAL:
					MoveCard.m_MoveToFrontNonClipPositionTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILED:
					MoveCard.m_MoveToFrontNonClipPositionFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE:
					MoveCard.m_MoveToFrontNonClipPositionFailedRate_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RETAINTOTAL:
					MoveCard.m_MoveToRetainTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RETAINFAILED:
					MoveCard.m_MoveToRetainFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RETAINFAILEDRATE:
					MoveCard.m_MoveToRetainFailedRate_TextView.setText(str);
					break;
					
				// Puts Start back to enabled and Stop to disabled. Routing this through the
				// handler keeps the button change on the UI thread when a test loop finishes
				// elsewhere.
				case MESSAGE_SHOW_MAGCARD_SETBUTTON:
					ReadMagCard.m_StartTest_Button.setEnabled(true);
	                ReadMagCard.m_StopTest_Button.setEnabled(false);
					break;
					
				case MESSAGE_SHOW_MOVECARD_SETBUTTON:
					MoveCard.m_StartTest_Button.setEnabled(true);
	                MoveCard.m_StopTest_Button.setEnabled(false);
					break;
					
				// Opens a modal dialog. The activity is passed as the context because a dialog
				// needs an activity window.
				case MESSAGE_SHOW_MESSAGE:
					showMessage(MainActivity.this,str);
					break;
					
				case MESSAGE_SHOW_MOVE_BANKCARDINFO:
					MoveCard.m_BankCardInfo_TextView.setText(str);
					break;
					
				// Bank-card details from the contactless reading path, shown next to the contact
				// result set by code 35.
				case MESSAGE_SHOW_MOVE_RFBANKCARDINFO:
					MoveCard.m_RfBankCardInfo_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RFREADTOTAL:
					MoveCard.m_MoveGetRfCardNumTotal_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RFREADFAILED:
					MoveCard.m_MoveGetRfCardNumFailed_TextView.setText(str);
					break;
					
				case MESSAGE_SHOW_MOVE_RFREADFAILEDRATE:
					MoveCard.m_MoveGetRfCardNumFailedRate_TextView.setText(str);
					break;
				// Machine status text for the MoveCard tab.
				case MESSAGE_SHOW_MOVE_STATUSINFO:
					MoveCard.m_MachineStatusInfo_TextView.setText(str);
					break;
					
				default:
					// Unknown codes are only logged as a warning, so a new code without a case
					// here does nothing on screen.
					Log.w(TAG, "undefine message:" + msg.what);
					break;
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Styles the title TextView of every tab indicator: 16 sp, serif italic, with a colour chosen
	 * by comparing each index to the current tab. InitTab calls it once, after the tabs are added
	 * and tab 0 is selected.
	 */
	public void UpdateTabHost(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			TextView TV = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			TV.setTextSize(16);
			TV.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			if (tabhost.getCurrentTab() == i) {// 选中
				TV.setTextColor(this.getResources().getColorStateList(
						android.R.color.holo_green_dark));
			} else {// 不选中
				TV.setTextColor(this.getResources().getColorStateList(
						android.R.color.holo_green_dark));
			}
		}
	}
	
	/**
	 * Builds the log directory under the app's external files directory and starts a LocalCat
	 * thread writing there. getExternalFilesDir can return null, and any exception here is
	 * swallowed, which leaves LogPath empty or m_localcat unstarted without any message.
	 */
	public void InitLog() {
		try {
			LogPath = getExternalFilesDir(null).getPath() + "/ttce/Log";
			//------------------[本地日志线程]
			m_localcat = new LocalCat(this, LogPath);
			m_localcat.start();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds the top-level tabs. Each enabled function's layout is first inflated into the tab
	 * content view, so the ids passed to setContent exist when addTab runs. Tab order is Control,
	 * magnetic card, 15693, contact card, contactless card, Move Card, and each tab is skipped
	 * when its flag disables it.
	 */
	public void InitTab(boolean chinese) {

		th = (TabHost) findViewById(R.id.tabhost);
		th.setup();
		tabWidget = th.getTabWidget();
        LayoutInflater lif= LayoutInflater.from(this); 
    	// When Function.Manual is set, neither the control layout nor the movecard layout is
    	// inflated, and neither tab is added further down.
    	if(!Function.Manual)
    	{
    		lif.inflate(R.layout.control, th.getTabContentView());
    		lif.inflate(R.layout.movecard, th.getTabContentView());
    	}
		if(Function.MagCardFunction){     
    		lif.inflate(R.layout.readmagcard, th.getTabContentView());
    	}
		if(Function.d15693Function){
			lif.inflate(R.layout.d1569, th.getTabContentView());
    	}
		if(Function.IcFunction){
			lif.inflate(R.layout.iccardconact, th.getTabContentView());
    	}
		if(Function.RfFunction){
			lif.inflate(R.layout.iccardnonconact, th.getTabContentView());
    	}
		
		// true gives Chinese labels, each with the launcher icon. false gives English labels, with
		// icons only on the 15693 and Move Card tabs. onCreate passes true.
		if (chinese == true) {     //判断选择哪种语言
			if(!Function.Manual)
        	{
			th.addTab(th.newTabSpec("control").setIndicator("控制命令",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.Controltab));
			}

			if(Function.MagCardFunction){
        		th.addTab(th.newTabSpec("readmagcard").setIndicator("读磁卡",
    					getResources().getDrawable(R.drawable.ic_launcher))
    					.setContent(R.id.ReadMagCardtab));
        	}
			if(Function.d15693Function){
        		th.addTab(th.newTabSpec("d15693").setIndicator("15693",
    					getResources().getDrawable(R.drawable.ic_launcher))
    					.setContent(R.id.D15693tab));
        	}
			if(Function.IcFunction){
        		th.addTab(th.newTabSpec("iccardconact").setIndicator("接触式卡",
    					getResources().getDrawable(R.drawable.ic_launcher))
    					.setContent(R.id.ICCardContacttab));
        	}
			if(Function.RfFunction){
        		th.addTab(th.newTabSpec("iccardnonconact").setIndicator("非接触式卡",
    					getResources().getDrawable(R.drawable.ic_launcher))
    					.setContent(R.id.ICCardNonContacttab));
        	}
			
			if(!Function.Manual)
        	{
				th.addTab(th.newTabSpec("movecard").setIndicator("移动测试",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.MoveCardtab));
        	}
		} else {
			if(!Function.Manual)
        	{
				th.addTab(th.newTabSpec("control").setIndicator("Control")
					.setContent(R.id.Controltab));
        	}
			if(Function.MagCardFunction){
        		th.addTab(th.newTabSpec("readmagcard").setIndicator("Read MagCard")
    					.setContent(R.id.ReadMagCardtab));
        	}
			if(Function.d15693Function){
        		th.addTab(th.newTabSpec("d15693").setIndicator("15693",
    					getResources().getDrawable(R.drawable.ic_launcher))
    					.setContent(R.id.D15693tab));
        	}
			if(Function.IcFunction){
        		th.addTab(th.newTabSpec("iccardconact").setIndicator("Ic Card")
    					.setContent(R.id.ICCardContacttab));
        	}
			if(Function.RfFunction){
        		th.addTab(th.newTabSpec("iccardnonconact").setIndicator("Rf Card")
    					.setContent(R.id.ICCardNonContacttab));
        	}
			if(!Function.Manual)
        	{
			th.addTab(th.newTabSpec("movecard").setIndicator("Move Card",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.MoveCardtab));
        	}
		}

		// Fixed indicator sizes in pixels, applied to every tab that was added.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = 60;// 这个高度一定要根据你的整体tubhost布局看情况而定，包括下面的长度也是
			tabWidget.getChildAt(i).getLayoutParams().width = 120;
		}

		// Tab 0 is selected before UpdateTabHost, so the colour comparison treats the first added
		// tab as the current one.
		th.setCurrentTab(0);
		UpdateTabHost(th);
		// The content view holding every inflated layout. InitIcTab and InitRfTab search it for
		// their nested tab hosts.
		view = th.getTabContentView();
		
		// Control.Init always runs. Every other Init runs only under the same flag that decided
		// whether its layout was inflated above.
		Control.Init(m_handler,MainActivity.this);
		if(Function.MagCardFunction)
			ReadMagCard.Init(m_handler,MainActivity.this);
		if(Function.d15693Function)
			D15693.Init(m_handler,MainActivity.this);
		if(Function.IcFunction)
			ICCardContact.Init(m_handler,MainActivity.this);
		if(Function.RfFunction)
			ICCardNonContact.Init(m_handler,MainActivity.this);
		if(!Function.Manual)
			MoveCard.Init(m_handler,MainActivity.this);
	}
	
	/**
	 * Builds the tabs nested inside the contact-card layout: Cpu always, and Sim only when
	 * SimFunction is set. It does nothing unless IcFunction is set, the same flag that made
	 * InitTab inflate the layout holding R.id.ictabhost.
	 */
	public void InitIcTab(View icContactICview) {
		if (Function.IcFunction) {
			Icth = (TabHost) icContactICview.findViewById(R.id.ictabhost);
			Icth.setup();
			ictabWidget = Icth.getTabWidget();
			LayoutInflater Iclif = LayoutInflater.from(this);
			// The layouts are inflated into the nested content view before addTab, so R.id.Cputab
			// and R.id.Simtab can be resolved.
			Iclif.inflate(R.layout.cpu, Icth.getTabContentView());
			if(Function.SimFunction)
				Iclif.inflate(R.layout.sim, Icth.getTabContentView());
			Icth.addTab(Icth.newTabSpec("cpu")
					.setIndicator("Cpu",getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.Cputab));
			if(Function.SimFunction)
				Icth.addTab(Icth.newTabSpec("sim")
						.setIndicator("Sim",getResources().getDrawable(R.drawable.ic_launcher))
						.setContent(R.id.Simtab));
			for (int i = 0; i < ictabWidget.getChildCount(); i++) {
				// Nested indicators are 70 by 70 pixels, smaller than the 60 by 120 top-level
				// tabs.
				ictabWidget.getChildAt(i).getLayoutParams().height = 70;// 这个高度一定要根据你的整体tubhost布局看情况而定，包括下面的长度也是
				ictabWidget.getChildAt(i).getLayoutParams().width = 70;
			}
			Icth.setCurrentTab(0);
			icView = Icth.getTabContentView();
			// Both Init calls run whenever IcFunction is set. Sim.Init is not gated by SimFunction
			// here.
			Cpu.Init(m_handler,MainActivity.this);
			Sim.Init(m_handler,MainActivity.this);
		}
	}
	

	/**
	 * Builds the four nested contactless tabs, S50, S70, UL and TypeA, inside the layout that
	 * InitTab inflated when RfFunction is set. The same flag guards this method.
	 */
	public void InitRfTab(View rfContactICview) {
		if (Function.RfFunction) {
			Rfth = (TabHost) rfContactICview.findViewById(R.id.rftabhost);
			Rfth.setup();
			rftabWidget = Rfth.getTabWidget();
			LayoutInflater Rflif = LayoutInflater.from(this);
			Rflif.inflate(R.layout.s50, Rfth.getTabContentView());
			Rflif.inflate(R.layout.s70, Rfth.getTabContentView());
			Rflif.inflate(R.layout.ul, Rfth.getTabContentView());
			Rflif.inflate(R.layout.typea, Rfth.getTabContentView());
			Rfth.addTab(Rfth.newTabSpec("s50").setIndicator("S50",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.S50tab));

			Rfth.addTab(Rfth.newTabSpec("s70").setIndicator("S70",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.S70tab));
			Rfth.addTab(Rfth.newTabSpec("ul").setIndicator("UL",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.ULtab));
			Rfth.addTab(Rfth.newTabSpec("typea").setIndicator("TypeA",
					getResources().getDrawable(R.drawable.ic_launcher))
					.setContent(R.id.TypeAtab));
			for (int i = 0; i < rftabWidget.getChildCount(); i++) {
				rftabWidget.getChildAt(i).getLayoutParams().height = 70;// 这个高度一定要根据你的整体tubhost布局看情况而定，包括下面的长度也是
				rftabWidget.getChildAt(i).getLayoutParams().width = 70;
			}
			Rfth.setCurrentTab(0);
			rfView = Rfth.getTabContentView();
			// Each card helper receives the shared handler, so it can post MESSAGE_SHOW_* updates
			// back to the UI thread.
			S50.Init(m_handler,MainActivity.this);
			S70.Init(m_handler,MainActivity.this);
			UL.Init(m_handler,MainActivity.this);
			TypeA.Init(m_handler,MainActivity.this);
		}
	}
	
	/**
	 * Finds the log view, the buttons and the three spinners, and sets their first state. Connect
	 * starts enabled and Disconnect disabled, so the first click must be Connect.
	 */
	public void InitWidget(){
		LogMessage=(TextView)findViewById(R.id.LogMessage_TextView);
		LogMessage.setMovementMethod(new ScrollingMovementMethod());
		LogMessage.setMaxLines(MAX_LINES);
		LogMessage.setText("");
		
		m_ConnectBtn=(Button)findViewById(R.id.btnConnect);
		m_ConnectBtn.setEnabled(true);
		m_DisConnectBtn=(Button)findViewById(R.id.btnDisConnect);
		m_DisConnectBtn.setEnabled(false);

		m_ConnectTypeSpinner = (Spinner)findViewById(R.id.ConnectType_Spinner);  
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.ConnectType, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_ConnectTypeSpinner.setAdapter(adapter);
		// The spinner position matches the m_ConnectType code, which is why the listener can store
		// position directly as the type.
		m_ConnectTypeSpinner.setSelection(m_ConnectType);
		m_ConnectTypeSpinner.setOnItemSelectedListener(new ConnectTypeListener());
		
		m_ConnectStringParamSpinner = (Spinner)findViewById(R.id.argc_Spinner);  
		// The port list is filled only for serial (0) and Bluetooth (2). For USB the port spinner
		// gets no adapter here.
		if (m_ConnectType == 0) {
			try{
				m_SerialPortFinder = new SerialPortFinder();				  
				// Device paths are copied into a mutable list so that the adapter can later remove
				// entries, as ConnectTypeListener does. Any exception only logs a message that no
				// serial port is available.
				String[] enterValue = m_SerialPortFinder.getAllDevicesPath();
				List<String> AllDevice = new ArrayList<String>();												  						
				for(int i=0;i<enterValue.length;i++){
					AllDevice.add(enterValue[i]);										
				}
				m_ConnectStringParamadapter  =   new ArrayAdapter<String>(MainActivity.this, 
						android.R.layout.simple_spinner_item,AllDevice);
				m_ConnectStringParamadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				m_ConnectStringParamSpinner.setAdapter(m_ConnectStringParamadapter);
				if(AllDevice.size()>0){
					m_ConnectStringParamSpinner.setSelection(0);
				}
			}
			catch(Exception ex1){
						Function.ShowLog("无可用串口");
			}
		} 
		else if(m_ConnectType == 2){
			try{
				// If Bluetooth is off, it is switched on and the code waits 1 s on the UI thread
				// before reading paired devices. With no adapter at all, getBondedDevices throws,
				// and the catch logs that the paired list is empty.
				m_bluetoothadapter = BluetoothAdapter.getDefaultAdapter();//获取默认蓝牙适配器
				if(m_bluetoothadapter!=null&&!m_bluetoothadapter.isEnabled()){
					m_bluetoothadapter.enable();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//枚举以配对的蓝牙设备
				Set<BluetoothDevice> devices = m_bluetoothadapter.getBondedDevices();
				List<String> AllDevice = new ArrayList<String>();
				for (BluetoothDevice bluetoothDevice : devices) {
					Log.d(TAG, "已经配对的蓝牙设备，名称："+bluetoothDevice.getName()+"，Mac地址："+bluetoothDevice.getAddress());
					// Device names are listed, not addresses. The Connect handler uses
					// Function.GetBluetoothInfo to get the value it passes to open.
					AllDevice.add(bluetoothDevice.getName());
				}
				m_ConnectStringParamadapter  =   new ArrayAdapter<String>(MainActivity.this, 
						android.R.layout.simple_spinner_item,AllDevice);
				m_ConnectStringParamadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				m_ConnectStringParamSpinner.setAdapter(m_ConnectStringParamadapter);
				
			}
			catch(Exception ex2){
				Function.ShowLog("蓝牙配对列表为空");
			}
		}
		m_ConnectIntParamSpinner = (Spinner) findViewById(R.id.args_Spinner);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
		        this, R.array.Baudate, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_ConnectIntParamSpinner.setAdapter(adapter1);
		// The baud spinner starts at index 3 of R.array.Baudate. Connect parses the selected text
		// as an int.
		m_ConnectIntParamSpinner.setSelection(3);
	}
	
	/**
	 * Creates the reader and one instance of each card helper that the OnClick methods call, and
	 * sets Reader's static m_k720_serial and m_k720_usb transport objects.
	 */
	public void InitVariate(){
		m_reader = new Reader();
		
		m_control = new Control();
		m_readmagcard = new ReadMagCard();
		m_15693 = new D15693();
		m_iccardcontact = new ICCardContact();
		m_cpu = new Cpu();
		m_sim = new Sim();
		m_iccardnoncontact = new ICCardNonContact();
		m_s50 = new S50();
		m_s70 = new S70();
		m_ul = new UL();
		m_typea = new TypeA();
		m_movecard = new MoveCard();

		Reader.m_k720_serial=new K720_Serial();
		Reader.m_k720_usb=new K720_USB();

	}
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) {  
        super.onCreateContextMenu(menu, view, menuInfo);  
        // Adds the single clear entry, matched by Menu_1 in onContextItemSelected.
        menu.add(0,Menu_1,0,"清空");  
    }  
      
    @Override
    public boolean onContextItemSelected(MenuItem item) {  
        // Clearing empties the log view only when InitWidget has set it. The result then comes
        // from super.onOptionsItemSelected.
        switch(item.getItemId()){  
        case Menu_1:  
        	if(LogMessage != null)
        	{
        		LogMessage.setText("");
        	}
            break;  
        } 
        return super.onOptionsItemSelected(item); 
    } 
    
    /**
     * Reacts to the connect-type spinner. It stores the position as m_ConnectType, enables or
     * disables the port and baud spinners to suit the link, and re-enumerates ports for serial or
     * Bluetooth.
     */
    private class ConnectTypeListener implements AdapterView.OnItemSelectedListener {  
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        	m_ConnectType = position;
        	switch(position){
        	case 1:
        		Function.ShowLog("你选择的是Usb通讯");
				Log.i(TAG, "choose Usb communication");
				// USB needs neither a port nor a baud rate, so both spinners are disabled.
				m_ConnectStringParamSpinner.setEnabled(false);
				m_ConnectIntParamSpinner.setEnabled(false);
				break;
			case 0:
				Function.ShowLog("你选择的是串口通讯，请选择串口号和相应的通讯波特率");
				Log.i(TAG, "choose serial communication");
				m_ConnectStringParamSpinner.setEnabled(true);
				m_ConnectIntParamSpinner.setEnabled(true);

				// Empties the current port adapter by selecting and removing the first entry as
				// many times as there were items. For example, three entries give three removals
				// and an empty list. The adapter is then replaced by a freshly enumerated one.
				int m_count = m_ConnectStringParamSpinner.getCount();
				for( int i = 0; i < m_count; i++){
				  m_ConnectStringParamSpinner.setSelection(0);
				  m_ConnectStringParamadapter.remove(m_ConnectStringParamSpinner.getSelectedItem().toString());
				}
				try{
					m_SerialPortFinder = new SerialPortFinder();				  
					String[] enterValue = m_SerialPortFinder.getAllDevicesPath();
					List<String> AllDevice = new ArrayList<String>();												  						
					for(int i=0;i<enterValue.length;i++){  
						AllDevice.add(enterValue[i]);										
					}
					m_ConnectStringParamadapter  =   new ArrayAdapter<String>(MainActivity.this, 
							android.R.layout.simple_spinner_item,AllDevice);
					m_ConnectStringParamadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					m_ConnectStringParamSpinner.setAdapter(m_ConnectStringParamadapter);
					if (AllDevice.size() > 0) {
						m_ConnectStringParamSpinner.setSelection(0);
					}
				}
				catch(Exception ex1){
							Function.ShowLog("无可用串口");
				}
				break;
			case 2:
				Function.ShowLog("你选择的是蓝牙通讯，请选择已配对的蓝牙设备");
				Log.i(TAG, "choose Bluetooth communication");
				m_ConnectStringParamSpinner.setEnabled(true);
				// Bluetooth uses a device name but no baud choice, so only the port spinner stays
				// enabled.
				m_ConnectIntParamSpinner.setEnabled(false);
				
				int n_count = m_ConnectStringParamSpinner.getCount();
				for( int i = 0; i < n_count; i++){
				  m_ConnectStringParamSpinner.setSelection(0);
				  m_ConnectStringParamadapter.remove(m_ConnectStringParamSpinner.getSelectedItem().toString());
				}
				try{
					m_bluetoothadapter = BluetoothAdapter.getDefaultAdapter();//获取默认蓝牙适配器
					// Same enable-and-wait sequence as in InitWidget. The 1 s sleep blocks the UI
					// thread whenever Bluetooth is off.
					if(m_bluetoothadapter!=null&&!m_bluetoothadapter.isEnabled()){
						m_bluetoothadapter.enable();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//枚举以配对的蓝牙设备
					Set<BluetoothDevice> devices = m_bluetoothadapter.getBondedDevices();
					List<String> AllDevice = new ArrayList<String>();
					for (BluetoothDevice bluetoothDevice : devices) {
						Log.d(TAG, "已经配对的蓝牙设备，名称："+bluetoothDevice.getName()+"，Mac地址："+bluetoothDevice.getAddress());
						AllDevice.add(bluetoothDevice.getName());
					}
					m_ConnectStringParamadapter  =   new ArrayAdapter<String>(MainActivity.this, 
							android.R.layout.simple_spinner_item,AllDevice);
					m_ConnectStringParamadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					m_ConnectStringParamSpinner.setAdapter(m_ConnectStringParamadapter);
					
				}
				catch(Exception ex2){
					Function.ShowLog("蓝牙配对列表为空");
				}
				break;
        	}
        }  
        @Override
        public void onNothingSelected(AdapterView<?> arg) {
        }  
    }  
    
    /**
     * Shows a modal alert with the given text and a single OK button. The null listener means the
     * button only dismisses the dialog. It must run on the UI thread, so background code reaches
     * it through MESSAGE_SHOW_MESSAGE.
     */
    public static void showMessage(Context context,String str) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("Message");
    	builder.setMessage(str);
        builder.setPositiveButton("确定", null);
        builder.show();
	}
	/**
	 * Each OnClickcontrol* method passes a button click to the matching Control method. Each has
	 * the public void (View) signature that lets layout click attributes reach it.
	 */
	public void OnClickcontrolReset(View V)
    {
    	m_control.controlReset();
    }
    public void OnClickcontrolResetAndEject(View V)
    {
    	m_control.controlResetAndEject();
    }
    public void OnClickcontrolResetAndRetain(View V)
    {
    	m_control.controlResetAndRetain();
    }
    public void OnClickcontrolResetAndEnter(View V)
    {
    	m_control.controlResetAndEnter();
    }
    public void OnClickcontrolPowerOffNoAction(View V)
    {
    	m_control.controlPowerOffNoAction();
    }
    public void OnClickcontrolPowerOffEject(View V)
    {
    	m_control.controlPowerOffEject();
    }
    public void OnClickcontrolPowerOffRetain(View V)
    {
    	m_control.controlPowerOffRetain();
    }
    public void OnClickcontrolEnterCard(View V)
    {
    	m_control.controlEnterCard();
    }
    /**
     * Unlike controlEnterCard above, this calls the separate magnetic-card entry command on
     * Control.
     */
    public void OnClickcontrolEnterMagCard(View V)
    {
    	m_control.controlEnterMagCard();
    }
    public void OnClickcontrolBackEnterCard(View V)
    {
    	m_control.controlBackEnterCard();
    }
    public void OnClickcontrolForbidEnterCard(View V)
    {
    	m_control.controlForbidEnterCard();
    }
    public void OnClickcontrolRFCardPosiion(View V)
    {
    	m_control.controlRFCardPosiion();
    }
    public void OnClickcontrolICCardPosiion(View V)
    {
    	m_control.controlICCardPosiion();
    }
    public void OnClickcontrolClipPosiion(View V)
    {
    	m_control.controlClipPosiion();
    }
    public void OnClickcontrolNonClipPosiion(View V)
    {
    	m_control.controlNonClipPosiion();
    }
    public void OnClickcontrolRetainCard(View V)
    {
    	m_control.controlRetainCard();
    }
    public void OnClickcontrolCheckCardPosition(View V)
    {
    	m_control.controlCheckCardPosition();
    }
    public void OnClickcontrolCheckSensorStatus(View V)
    {
    	m_control.controlCheckSensorStatus();
    }
    public void OnClickcontrolCheckSensorVoltage(View V)
    {
    	m_control.controlCheckSensorVoltage();
    }
    public void OnClickcontrolReadRetainCount(View V)
    {
    	m_control.controlReadRetainCount();
    }
    public void OnClickcontrolClearRetainCount(View V)
    {
    	m_control.controlClearRetainCount();
    }
    
    //-----------------------------[ReadMagCard]
    public void OnClickreadmagcardRead(View V)
    {
    	m_readmagcard.readmagcardRead();
    }
    public void OnClickreadmagcardClear(View V)
    {
    	m_readmagcard.readmagcardClear();
    }
    public void OnClickreadmagcardStartTest(View V)
    {
    	m_readmagcard.readmagcardStartTest();
    }
    public void OnClickreadmagcardStopTest(View V)
    {
    	m_readmagcard.readmagcardStopTest();
    }
    public void OnClickreadmagcardClearRecord(View V)
    {
    	m_readmagcard.readmagcardClearRecord();
    }
    
    //-----------------------------[D15693]--
    public void OnClickd15963GetUid(View V)
    {
        m_15693.d15963GetUid();
    }

    public void OnClickd15963ReadBlockData(View V)
    {
    	m_15693.d15963ReadBlockData();
    }

    public void OnClickd15963WriteBlockData(View V)
    {
    	m_15693.d15963WriteBlockData();
    }
    public void OnClickd15963LockData(View V)
    {
    	m_15693.d15963LockData();
    }

    public void OnClickd15963WriteAFIData(View V)
    {
    	m_15693.d15963WriteAFIData();
    }

    public void OnClickd15963LockAFIData(View V)
    {
    	m_15693.d15963LockAFIData();
    }

    public void OnClickd15963WriteDSFIDData(View V)
    {
    	m_15693.d15963WriteDSFIDData();
    }

    public void OnClickd15963LockDSFIDData(View V)
    {
    	m_15693.d15963LockDSFIDData();
    }

    public void OnClickd15963ReadSafeBitData(View V)
    {
    	m_15693.d15963ReadSafeBitData();
    }

    public void OnClickd15963ChooseCard(View V)
    {
    	m_15693.d15963ChooseCard();
    }
    
    public void OnClickd15963SystemInfo(View V)
    {
    	m_15693.d15963SystemInfo();
    }

    
    //-----------------------------[ICard]-----
    public void OnClickcpuIcCardPowerOn(View V)
    {
    	m_cpu.cpuIcCardPowerOn();
    }

    public void OnClickcpuIcCardPowerOff(View V)
    {
    	m_cpu.cpuIcCardPowerOff();
    }
       
    public void OnClickcpuT0ApduCommand(View V)
    {
    	m_cpu.cpuT0ApduCommand();
    }  
    
    public void OnClickcpuT1ApduCommand(View V)
    {
    	m_cpu.cpuT1ApduCommand();
    }

    public void OnClickcpuGetICCardNum(View V)
    {
    	m_cpu.cpuGetICCardNum();
    }
    
    /**
     * The Sim tab buttons work only when SimFunction added that tab, although m_sim is always
     * created.
     */
    public void OnClicksimSelectSim(View V)
    {
    	m_sim.simSelectSim();
    }
    
    public void OnClicksimIcCardPowerOn(View V)
    {
    	m_sim.simIcCardPowerOn();
    }

    public void OnClicksimIcCardPowerOff(View V)
    {
    	m_sim.simIcCardPowerOff();
    }
    
    public void OnClicksimT0ApduCommand(View V)
    {
    	m_sim.simT0ApduCommand();
    }
      
    public void OnClicksimT1ApduCommand(View V)
    {
    	m_sim.simT1ApduCommand();
    }
    
    
    //-----------------------------[NonCard]-----------
    public void OnClicks50DetectCard(View V)
    {
    	m_s50.s50DetectCard();
    }

    public void OnClicks50Halt(View V)
    {
    	m_s50.s50Halt();
    }
    
    public void OnClicks50GetCardID(View V)
    {
    	m_s50.s50GetCardID();
    } 
    
    public void OnClicks50VerifyPassword(View V)
    {
    	m_s50.s50VerifyPassword();
    }
    
    public void OnClicks50ModifyPassword(View V)
    {
    	m_s50.s50ModifyPassword();
    }
    
    public void OnClicks50ReadData(View V)
    {
    	m_s50.s50ReadData();
    }
    
    public void OnClicks50WriteData(View V)
    {
    	m_s50.s50WriteData();
    }
    
    public void OnClicks50Increase(View V)
    {
    	m_s50.s50Increase();
    }
    
    public void OnClicks50Decrease(View V)
    {
    	m_s50.s50Decrease();	
    }
    
    public void OnClicks50InitData(View V)
    {
    	m_s50.s50InitData();
    }

    //-----------------------------[S70]
    public void OnClicks70DetectCard(View V)
    {
    	m_s70.s70DetectCard();
    }
    
    public void OnClicks70Halt(View V)
    {
    	m_s70.s70Halt();
    }
    
    public void OnClicks70GetCardID(View V)
    {
    	m_s70.s70GetCardID();
    }
    
    public void OnClicks70VerifyPassword(View V)
    {
    	m_s70.s70VerifyPassword();
    }
    
    public void OnClicks70ModifyPassword(View V)
    {
    	m_s70.s70ModifyPassword();
    }
    
    public void OnClicks70ReadData(View V)
    {
    	m_s70.s70ReadData();
    }
    
    public void OnClicks70WriteData(View V)
    {
    	m_s70.s70WriteData();
    }
    
    public void OnClicks70Increase(View V)
    {
    	m_s70.s70Increase();
    }
    
    public void OnClicks70Decrease(View V)
    {
    	m_s70.s70Decrease();
    }
    
    public void OnClicks70InitData(View V)
    {
    	m_s70.s70InitData();
    }
   
    
    //-----------------------------[UL]
    
    public void OnClickulDetectCard(View V)
    {
    	m_ul.ulDetectCard();
    }
    
    public void OnClickulHalt(View V)
    {
    	m_ul.ulHalt();
    }
    
    public void OnClickulGetCardID(View V)
    {
    	m_ul.ulGetCardID();
    }
    
    public void OnClickulReadData(View V)
    {
    	m_ul.ulReadData();
    }
    
    public void OnClickulWriteData(View V)
    {
    	m_ul.ulWriteData();
    }
    

    //-----------------------------[TypeA]-----------
	public void OnClicktypeaRfCardPowerOn(View V)
    {
    	m_typea.typeaRfCardPowerOn();
    }

    public void OnClicktypeaRfCardPowerOff(View V)
    {
    	m_typea.typeaRfCardPowerOff();
    }
    

    public void OnClicktypeaApduCommand(View V)
    {
    	m_typea.typeaApduCommand();
    }

	

    public void OnClicktypeaGetICCardNum(View V)
    {
    	m_typea.typeaGetICCardNum();
    }

    //-----------------------------[MoveCard]
    public void OnClickmovecardStartTest(View V)
    {
    	m_movecard.movecardStartTest();
    }
    
    public void OnClickmovecardStopTest(View V)
    {
    	m_movecard.movecardStopTest();
    }
    
    /**
     * Clears the Move Card test record through m_movecard.
     */
    public void OnClickmovecardClearRecord(View V)
    {
    	m_movecard.movecardClearRecord();
    }
}
