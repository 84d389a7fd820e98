/*
 * Runs a repeated card-movement stress test on a card dispenser/reader through
 * MainActivity.m_reader and keeps per-operation attempt and failure counts. The static Init wires
 * checkbox listeners that keep the option flags consistent, and looks up the result views in
 * MainActivity.view. movecardStartTest starts a RunThread. The thread polls the sensors through
 * CheckPosition and recovers from jams and faults. It then runs a one-time preparation stage and
 * loops over the selected moves until MainActivity.ExcuteFlag is cleared. The thread reports only
 * through ShowLog, showMessage and showData, which post messages to the handler given to Init, so
 * it never touches a view directly. Stopping means clearing that shared flag, which every loop
 * tests.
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
 * All test state is static, so every MoveCard instance and the worker thread share one set of
 * option flags, counters, views and handler; Init must have run before any instance method is
 * used.
 */
public class MoveCard extends Activity {
	//定义Log的TAG
	public static String TAG = "MoveCard";
	//定义handler
	public static Handler m_handler = null;
	//定义context
	public static Context m_context = null;
	//定义移动到射频卡位置复选框
	public static boolean m_MoveToRfPosition = true;
	//定义获取射频卡卡号复选框
	public static boolean m_MoveGetRfCardNum = false;
	//定义移动到IC卡位置复选框
	public static boolean m_MoveToIcPosition = true;
	//定义数据检测复选框
	public static boolean m_MoveGetICCardNum = false;
	//定义移动到前端夹卡位置复选框
	public static boolean m_MoveToFrontClipPosition = true;
	//定义移动到前端不夹卡位置复选框
	public static boolean m_MoveToFrontNonClipPosition = false;
	//定义移动到回收箱位置复选框
	public static boolean m_MoveToRetain = false;
	
	/**
	 * Each box's listener copies its state into the matching static flag. The thread reads only
	 * the flags, so an option changes a running test as soon as its box is toggled.
	 */
	public static CheckBox m_MoveToRfPosition_CheckBox =null;
	public static CheckBox m_MoveGetRfCardNum_CheckBox =null;
	public static CheckBox m_MoveToIcPosition_CheckBox =null;
	public static CheckBox m_MoveGetICCardNum_CheckBox =null;
	public static CheckBox m_MoveToFrontClipPosition_CheckBox =null;
	public static CheckBox m_MoveToFrontNonClipPosition_CheckBox =null;
	public static CheckBox m_MoveToRetain_CheckBox =null;
	
	/**
	 * Total, failed and failure-rate views for each operation. Init finds them, but the thread
	 * never writes them; it updates them by handler message codes passed to showData.
	 */
	public static TextView m_MoveToRfPositionTotal_TextView =null;
	public static TextView m_MoveToRfPositionFailed_TextView =null;
	public static TextView m_MoveToRfPositionFailedRate_TextView =null;
	public static TextView m_MoveGetRfCardNumTotal_TextView =null;
	public static TextView m_MoveGetRfCardNumFailed_TextView =null;
	public static TextView m_MoveGetRfCardNumFailedRate_TextView =null;
	public static TextView m_MoveToIcPositionTotal_TextView =null;
	public static TextView m_MoveToIcPositionFailed_TextView =null;
	public static TextView m_MoveToIcPositionFailedRate_TextView =null;
	public static TextView m_MoveGetICCardNumTotal_TextView =null;
	public static TextView m_MoveGetICCardNumFailed_TextView =null;
	public static TextView m_MoveGetICCardNumFailedRate_TextView =null;
	public static TextView m_MoveToFrontClipPositionTotal_TextView =null;
	public static TextView m_MoveToFrontClipPositionFailed_TextView =null;
	public static TextView m_MoveToFrontClipPositionFailedRate_TextView =null;
	public static TextView m_MoveToFrontNonClipPositionTotal_TextView =null;
	public static TextView m_MoveToFrontNonClipPositionFailed_TextView =null;
	public static TextView m_MoveToFrontNonClipPositionFailedRate_TextView =null;
	public static TextView m_MoveToRetainTotal_TextView =null;
	public static TextView m_MoveToRetainFailed_TextView =null;
	public static TextView m_MoveToRetainFailedRate_TextView =null;
	
	public static TextView m_RfBankCardInfo_TextView =null;
	public static TextView m_BankCardInfo_TextView =null;
	public static TextView m_MachineStatusInfo_TextView =null;
	
	/**
	 * Start is enabled and Stop disabled by Init; movecardStartTest swaps them when a run begins.
	 */
	public static Button m_StartTest_Button =null;
	public static Button m_StopTest_Button =null;
	
	/**
	 * Every counter is raised before its reader call, so a failed attempt counts in both Total and
	 * Failed. The counters persist across runs until movecardClearRecord zeroes them.
	 */
	public static int m_MoveToRfPositionTotal = 0;
	public static int m_MoveToRfPositionFailed = 0;
	public static int m_MoveGetRfCardNumTotal = 0;
	public static int m_MoveGetRfCardNumFailed = 0;
	public static int m_MoveToIcPositionTotal = 0;
	public static int m_MoveToIcPositionFailed = 0;
	public static int m_MoveGetICCardNumTotal = 0;
	public static int m_MoveGetICCardNumFailed = 0;
	public static int m_MoveToFrontClipPositionTotal = 0;
	public static int m_MoveToFrontClipPositionFailed = 0;
	public static int m_MoveToFrontNonClipPositionTotal = 0;
	public static int m_MoveToFrontNonClipPositionFailed = 0;
	public static int m_MoveToRetainTotal = 0;
	public static int m_MoveToRetainFailed = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here. Init looks its views up in MainActivity.view, not in this
        // activity's content.
        super.onCreate(savedInstanceState);
        //读取布局文件,设置显示
        setContentView(R.layout.movecard);
        
    }
	//初始化
	public static void Init(Handler handler,Context context){
		// Stores the handler and context that every later report and getString call uses, then
		// looks up the views by id in MainActivity.view. A missing id there would leave a null
		// field and fail at the setOnCheckedChangeListener call. Listeners are attached while the
		// boxes are still being looked up, but they reference each other only through the static
		// fields, and they fire only after Init has returned.
		Log.i(TAG, "Init");
		m_handler =handler;
		m_context = context;
		//获取界面中的控件
		m_MoveToRfPosition_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardMoveToRfCardPosition_CheckBox);
		// Unchecking RF calls setChecked(false) on the read-RF-number box, which runs that box's
		// listener and clears m_MoveGetRfCardNum too. Checking RF leaves the read box alone.
		m_MoveToRfPosition_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_MoveToRfPosition = isChecked;
				if (!m_MoveToRfPosition)
				{
					//如果不选择移动到读卡位置的选项，则同时也不能选择执行读取射频卡号的操作
					m_MoveGetRfCardNum_CheckBox.setChecked(m_MoveToRfPosition);
				}
			}
		});
		
		m_MoveGetRfCardNum_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardGetRfCardNum_CheckBox);
		// Checking the read-RF-number box forces the RF box on, which keeps the rule that a card
		// number is read only at the RF position. Unchecking it leaves RF as it is, so the two
		// listeners cannot bounce each other.
		m_MoveGetRfCardNum_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_MoveGetRfCardNum = isChecked;
				if (m_MoveGetRfCardNum)
				{
					//如果选择执行读取射频卡号的操作项，则同时也选中移动到射频卡位置
					m_MoveToRfPosition_CheckBox.setChecked(m_MoveGetRfCardNum);
				}
			}
		});
		
		m_MoveToIcPosition_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardMoveToIcCardPosition_CheckBox);
		// IC, non-clip and retain are mutually exclusive. Checking one unchecks the other two.
		// Those listeners act only when a box becomes checked, so the cascade stops after one
		// step. For example, checking IC while retain is on fires retain's listener with false,
		// which only clears m_MoveToRetain.
		m_MoveToIcPosition_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_MoveToIcPosition = isChecked;
				if (m_MoveToIcPosition)
				{
					//如果选择到IC卡位置的选项，则同时也需要将移动到前端不夹卡位置的和移动到回收箱这两个选项取消
					m_MoveToFrontNonClipPosition_CheckBox.setChecked(!m_MoveToIcPosition);
					m_MoveToRetain_CheckBox.setChecked(!m_MoveToIcPosition);
				}
			}
		});
		
		m_MoveToFrontClipPosition_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardMoveToClipPosition_CheckBox);
		m_MoveToFrontClipPosition_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The clip option has no dependency rules and can be combined with any other
				// option.
				m_MoveToFrontClipPosition = isChecked;
			}
		});
		
		m_MoveToFrontNonClipPosition_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardMoveToNonClipPosition_CheckBox);
		// Same exclusion as the IC listener, seen from the non-clip side.
		m_MoveToFrontNonClipPosition_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_MoveToFrontNonClipPosition = isChecked;
				if (m_MoveToFrontNonClipPosition)
				{
					//如果选择到不夹卡位置的选项，则同时也需要将移动到Ic卡位置的和移动到回收箱这两个选项取消
					m_MoveToIcPosition_CheckBox.setChecked(!m_MoveToFrontNonClipPosition);
					m_MoveToRetain_CheckBox.setChecked(!m_MoveToFrontNonClipPosition);
				}
			}
		});
		
		m_MoveToRetain_CheckBox = (CheckBox)MainActivity.view.findViewById(R.id.movecardRetainCard_CheckBox);
		// Same exclusion as the IC listener, seen from the retain side.
		m_MoveToRetain_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_MoveToRetain = isChecked;
				if (m_MoveToRetain)
				{
					//如果选择到回收箱位置的选项，则同时也需要将移动到Ic卡位置的和移动到不夹卡这两个选项取消
					m_MoveToIcPosition_CheckBox.setChecked(!m_MoveToRetain);
					m_MoveToFrontNonClipPosition_CheckBox.setChecked(!m_MoveToRetain);
				}
			}
		});
		 
		//移动到射频卡位置
		m_MoveToRfPositionTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToRfCardPositionTotal_TextView);
		m_MoveToRfPositionFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToRfCardPositionFailed_TextView);
		m_MoveToRfPositionFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToRfCardPositionFailedRate_TextView);
		
		//读取射频卡卡号
		m_MoveGetRfCardNumTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardGetRfCardNumTotal_TextView);
		m_MoveGetRfCardNumFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardGetRfCardNumFailed_TextView);
		m_MoveGetRfCardNumFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardGetRfCardNumFailedRate_TextView);
		
		//射频卡卡号显示
		m_RfBankCardInfo_TextView=(TextView)MainActivity.view.findViewById(R.id.movecardRfBankCardInfo_TextView);
				
		//移动到IC卡位置
		m_MoveToIcPositionTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToIcCardPositionTotal_TextView);
		m_MoveToIcPositionFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToIcCardPositionFailed_TextView);
		m_MoveToIcPositionFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToIcCardPositionFailedRate_TextView);
		
		//移动到前端夹卡位置
		m_MoveToFrontClipPositionTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToClipPositionTotal_TextView);
		m_MoveToFrontClipPositionFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToClipPositionFailed_TextView);
		m_MoveToFrontClipPositionFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToClipPositionFailedRate_TextView);	
		
		//移动到前端不夹卡位置
		m_MoveToFrontNonClipPositionTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToNonClipPositionTotal_TextView);
		m_MoveToFrontNonClipPositionFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToNonClipPositionFailed_TextView);
		m_MoveToFrontNonClipPositionFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMoveToNonClipPositionFailedRate_TextView);
		
		//移动到回收箱
		m_MoveToRetainTotal_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardRetainCardTotal_TextView);
		m_MoveToRetainFailed_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardRetainCardFailed_TextView);
		m_MoveToRetainFailedRate_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardRetainCardFailedRate_TextView);
		
		//设备状态信息显示
		m_MachineStatusInfo_TextView = (TextView)MainActivity.view.findViewById(R.id.movecardMachineStatusInfo_TextView);
		
		//开始执行测试
		m_StartTest_Button = (Button)MainActivity.view.findViewById(R.id.btnmovecardStartTest);
		// The button states mark whether a run is active. movecardStartTest disables Start.
		// Re-enabling it after a run is left to whatever the handler does on the end-of-test
		// message.
		m_StartTest_Button.setEnabled(true);
		//停止执行测试
		m_StopTest_Button = (Button)MainActivity.view.findViewById(R.id.btnmovecardStopTest);
		m_StopTest_Button.setEnabled(false);
		 
	}
	
	//开始执行测试
	public void movecardStartTest()
	{
		// Refuses to start while MainActivity.ExcuteFlag is already set. That flag is shared with
		// the other automatic tests and is also the stop signal, so a second thread would share it
		// with the first.
		String strText = "";
		if(MainActivity.ExcuteFlag)
		{
			if(!MainActivity.m_Englisg)
				strText = "请先关闭自动测试线程...";
			else 
				strText = "please close auto test function first...";
			
			MainActivity.showMessage(m_context,strText);
			return ;
		}
		// Needs at least one of IC, RF, clip or non-clip. The retain flag is not part of this
		// check, so retain alone is rejected.
		if(!m_MoveToIcPosition&&!m_MoveToRfPosition&&!m_MoveToFrontClipPosition&&!m_MoveToFrontNonClipPosition)
		{
			if(!MainActivity.m_Englisg)
				strText = "请至少勾选一个发卡选项...";
			else 
				strText = "please choose one or more move card check...";
			
			MainActivity.showMessage(m_context,strText);
			return;
		}
			
		// The flag is set before the thread starts, so the thread's outer while condition is
		// already true on its first test.
		MainActivity.ExcuteFlag = true;
		//开始执行测试置灰
		m_StartTest_Button.setEnabled(false);
		m_StopTest_Button.setEnabled(true);
		// The thread is an inner class instance, so it calls this instance's CheckPosition,
		// ShowLog, showMessage and showData.
		new RunThread().start();
	}
	
	
	//检查签退机通道传感器状态，并显示状态信息
	public int CheckPosition(byte[] DeviceStatus,byte[] TransportStatus,byte[] CardBoxStatus,byte[] RetainBoxStatus)
	{
		//初始化显示信息
		String strInfo = "";
		//检查签退机通道传感器状态
		int nRet=MainActivity.m_reader.CheckCardPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
		
		// The caller receives the same return code, so a failure is logged here and the caller
		// still decides whether to stop the test.
		if(nRet!=Reader.Success)
		{
			//检查签退机通道传感器状态执行异常,写入日志信息
			String strText="";
			if(!MainActivity.m_Englisg)
				strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
			ShowLog(strText);
		}
		else 
		{
			// Only the first byte of each status buffer is examined. A value not listed adds no
			// line. If the device byte is unknown, strInfo stays empty and the later sections
			// append to it normally.
			if(DeviceStatus[0]==0x30)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：空闲\r\n";
				else {
					strInfo = "Machine Status: Idle\r\n";
				}
			}
			else if(DeviceStatus[0]==0x31)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：故障\r\n";
				else 
					strInfo = "Machine Status: fault\r\n";
				
			}
			else if(DeviceStatus[0]==0x32)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：准备卡失败\r\n";
				else 
					strInfo = "Machine Status: ready card failed\r\n";
				
			}
			else if(DeviceStatus[0]==0x33)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：正在发卡\r\n";
				else 
					strInfo = "Machine Status: sending card\r\n";
				
			}
			else if(DeviceStatus[0]==0x34)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：正在收卡\r\n";
				else 
					strInfo = "Machine Status: retaining card\r\n";
				
			}
			else if(DeviceStatus[0]==0x35)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：发卡失败\r\n";
				else 
					strInfo = "Machine Status: send card failed\r\n";
				
			}
			else if(DeviceStatus[0]==0x36)
			{
				if(!MainActivity.m_Englisg)
					strInfo = "设备状态：收卡失败\r\n";
				else 
					strInfo = "Machine Status: retain card failed\r\n";
				
			}
			
			
			
			// The transport, card box and retain box sections append with +=, so the posted text
			// holds up to four lines, one per buffer, in this fixed order.
			if(TransportStatus[0]==0x30)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "通道状态：重叠卡\r\n";
				else 
					strInfo += "Transport Status: double card\r\n";
				
			}
			else if(TransportStatus[0]==0x31)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "通道状态：堵塞\r\n";
				else 
					strInfo += "Transport Status: jam\r\n";
				
			}
			else if(TransportStatus[0]==0x32)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "通道状态：读卡位有卡\r\n";
				else 
					strInfo += "Transport Status: read position have card\r\n";
				
			}
			else if(TransportStatus[0]==0x33)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "通道状态：无卡\r\n";
				else 
					strInfo += "Transport Status: no card\r\n";
				
			}
			else if(TransportStatus[0]==0x34)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "通道状态：前端有卡\r\n";
				else
					strInfo += "Transport Status: front position have card\r\n";
				
			}
			
			if(CardBoxStatus[0]==0x30)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "卡箱状态：已空\r\n";
				else
					strInfo += "CardBox Status: Empty\r\n";
				
			}
			else if(CardBoxStatus[0]==0x31)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "卡箱状态：少卡\r\n";
				else
					strInfo += "CardBox Status: Not enough\r\n";
			}
			else if(CardBoxStatus[0]==0x32)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "卡箱状态：足卡\r\n";
				else
					strInfo += "CardBox Status: enough\r\n";
			}
			else if(CardBoxStatus[0]==0x33)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "卡箱状态：预满\r\n";
				else
					strInfo += "CardBox Status: Not full\r\n";
			}
			else if(CardBoxStatus[0]==0x34)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "卡箱状态：已满\r\n";
				else
					strInfo += "CardBox Status: full\r\n";
				
			}
			
			if(RetainBoxStatus[0]==0x30)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "回收箱状态：未满\r\n";
				else
					strInfo += "RetainBox Status: Not full\r\n";
				
			}
			else if(RetainBoxStatus[0]==0x31)
			{
				if(!MainActivity.m_Englisg)
					strInfo += "回收箱状态：已满\r\n";
				else
					strInfo += "RetainBox Status: full\r\n";
				
			}
			//显示返回信息
			showData(MainActivity.MESSAGE_SHOW_MOVE_STATUSINFO,strInfo);
		}
		// The status buffers passed in are filled by the reader call, so callers read
		// TransportStatus[0] and the others from their own arrays after this returns.
		return nRet;
	}
	
	/**
	 * Only clears the shared flag. The thread sees it at the next loop test or inner wait, so the
	 * reader call that is running and the rest of that iteration still finish.
	 */
	public void movecardStopTest(){
		MainActivity.ExcuteFlag = false;
	}

	//清除记录
	public void movecardClearRecord()
	{
		//初始化移动到IC卡位置
		m_MoveToIcPositionTotal=0;
		// Resets all counters and posts fresh texts, but does not touch ExcuteFlag. If a run is
		// active, the thread keeps counting from zero.
		m_MoveToIcPositionFailed=0;
		//初始化数据检测
		m_MoveGetICCardNumTotal=0;
		m_MoveGetICCardNumFailed=0;
		//初始化移动到射频卡位置
		m_MoveToRfPositionTotal=0;
		m_MoveToRfPositionFailed=0;
		//初始化读取射频卡卡号
		m_MoveGetRfCardNumTotal=0;
		m_MoveGetRfCardNumFailed=0;
		//初始化移动到前端夹卡位置
		m_MoveToFrontClipPositionTotal=0;
		m_MoveToFrontClipPositionFailed=0;
		//初始化移动到前端不夹卡位置
		m_MoveToFrontNonClipPositionTotal=0;
		m_MoveToFrontNonClipPositionFailed=0;
		//初始化移动到回收箱
		m_MoveToRetainTotal=0;
		m_MoveToRetainFailed=0;
		
		//移动到射频卡位置
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRfPositionTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRfPositionFailed);		
		//读取射频卡卡号
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRfPositionTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRfPositionFailed);
		//移动到IC卡位置
		showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToIcPositionTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToIcPositionFailed);
		//移动到前端夹卡位置
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontClipPositionTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontClipPositionFailed);
		//移动到前端不夹卡位置
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontNonClipPositionTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontNonClipPositionFailed);
		//移动到回收箱
		showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
		showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRetainTotal);
		showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRetainFailed);
	}
	//日志信息发送命令
	public void ShowLog(String text)
	{
	
		// Log lines use message code 1. The handler decides how they are shown, and the call is
		// usable from the worker thread.
		Message msg = new Message();
		msg.what = MainActivity.MESSAGE_SHOW_LOG; // 显示LOG信息
		msg.obj = text;
		m_handler.sendMessage(msg);
	}
	
	//发送显示提示框命令
	public void showMessage(String text)
	{
		// Pop-up prompts use message code 34. The thread uses this for failures that stop the
		// test, in addition to ShowLog.
		Message msg = new Message();// 显示Toast信息
		msg.what=MainActivity.MESSAGE_SHOW_MESSAGE;
		msg.obj=text;
		m_handler.sendMessage(msg);
	}
	//发送相关需要显示的信息
	public void showData(int MESSAGE_SHOW,String text)
	{
		// The caller's code picks which display the handler updates. For example, the thread sends
		// 14, 15 and 16 for the RF-position total, failed and rate texts, and 40 for the sensor
		// and card-position text.
		Message msg = new Message();
		msg.what=MESSAGE_SHOW;
		msg.obj=text;
		m_handler.sendMessage(msg);
	}

	//实现多线程
	public class RunThread extends Thread
	{
		//设备状态、通道状态、卡箱状态、回收箱状态
		byte[] DeviceStatus = new byte[10];
		/**
		 * Status buffers are reused on every CheckPosition call, and only index 0 of each is read.
		 * CardId and len receive card data, and len[0] is the byte count for the IC card number.
		 */
		byte[] TransportStatus = new byte[10];
		byte[] CardBoxStatus = new byte[10];
		byte[] RetainBoxStatus = new byte[10];
		//定义卡号
		byte[] CardId = new byte[300];
		//读取版本
		byte[] _version = new byte[50];
		//定义长度信息
		int[] len = new int[2];
		//定义暂停时间
		int SleepTime = 300;
		//定义for循环条件
		int i;
		//定义提示信息
		String strText = "";
		//初始化进卡状态
		boolean EnterCardFlag = false;
		//定义失败率
		float _value = 0;
		@Override
		public void  run()
		{
			// Each pass of this loop first handles a sensor state, then runs the preparation
			// stage, then the inner repeat loop. Every way out of it, a break or a cleared flag,
			// goes on to the summary and the end message below the loop.
			while(MainActivity.ExcuteFlag)
			{
				try {
					// A fixed pause of SleepTime milliseconds (300) before every poll. An
					// interrupt is swallowed and the loop carries on.
					Thread.sleep(SleepTime);
				} catch (Exception e) {
				}
				//检查签退机操作调用方法
				MainActivity.nRet = CheckPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
				//如果检查签退机状态执行失败，弹出提示框，结束线程
				if(MainActivity.nRet!=Reader.Success)
				{
					if(!MainActivity.m_Englisg)
						strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
					else
						strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
					showMessage(strText);
					MainActivity.ExcuteFlag = false;
					break;
				}
				//如果通道有重叠卡，写入日志信息，提示需要手动清理，跳出循环
				if(TransportStatus[0]==0x30)
				{
					if(!MainActivity.m_Englisg)
						strText = "查询设备传感器状态成功，通道状态为重叠卡，需要手动清理发卡通道";
					else
						strText = "check sensor status success, please clear dispenser transport";
					
					ShowLog(strText);
					showMessage(strText);
					MainActivity.ExcuteFlag = false;
					break;
				}
				//如果通道堵塞，需要复位，复位成功进行下一次循环，失败跳出循环
				else if(TransportStatus[0]==0x31)
				{
					// A jammed transport is reset. On success, continue re-polls the sensors on
					// the next pass before anything moves.
					MainActivity.nRet=MainActivity.m_reader.Reset((byte)0x00, _version);
					if(MainActivity.nRet==Reader.Success)
					{
						if(!MainActivity.m_Englisg)
							strText = "设备复位成功";
						else
							strText = "reset success";
						ShowLog(strText);
						continue;
					}
					else
					{
						if(!MainActivity.m_Englisg)
							strText="设备复位失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="reset Failed, error info: "+MainActivity.m_reader.Error_Message();
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果读卡位有卡，移动卡到前端，移动成功进行下次循环，失败就跳出循环
				else if(TransportStatus[0]==0x32)
				{
					// A card left at the read position is pushed out to the front non-clip
					// position. The next pass then sees the front-has-card state and waits.
					MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontNonClipPosition);
					if(MainActivity.nRet==Reader.Success)
					{
						if(!MainActivity.m_Englisg)
							strText = "前端弹卡成功";
						else
							strText = "eject card success";
							
						ShowLog(strText);
						continue;
					}
					else
					{
						if(!MainActivity.m_Englisg)
							strText="设备弹卡失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="eject Failed, error info: "+MainActivity.m_reader.Error_Message();
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
					
				}
				//前端有卡，写入日志，提示取走卡片
				else if(TransportStatus[0]==0x34)
				{
					// This state does not stop the test. The loop keeps polling and logging every
					// SleepTime until the card is taken or the user stops the test.
					if(!MainActivity.m_Englisg)
						strText="前端有卡，请及时取走卡片";
					else
						strText="please take card away....";
					
					ShowLog(strText);
					continue;
				}
				//如果设备状态为故障、发卡失败或收卡失败，复位设备，复位成功进行下次循环，失败跳出循环
				if(DeviceStatus[0]==0x31||DeviceStatus[0]==0x35||DeviceStatus[0]==0x36)
				{
					// A fault, send-failed or retain-failed device state is cleared by reset, and
					// the next pass checks the sensors again. A failed reset ends the test.
					MainActivity.nRet=MainActivity.m_reader.Reset((byte)0x00, _version);
					if(MainActivity.nRet==Reader.Success)
					{
						continue;
					}
					else
					{
						if(!MainActivity.m_Englisg)
							strText="设备复位失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="reset Failed, error info: "+MainActivity.m_reader.Error_Message();
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果卡箱已空，且有移动到射频卡位置的选项，就跳出循环
				if(CardBoxStatus[0]==0x30)
				{
					// An empty card box matters only when cards must be issued to the RF position.
					// Otherwise the test goes on with the card already in the machine.
					if(m_MoveToRfPosition)
					{
						if(!MainActivity.m_Englisg)
							strText = "发卡箱已空，停止发卡操作";
						else
							strText = "card box empty, stop send card test";
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果发卡箱已满，且有移动到IC卡位置的选项（需回收到发卡箱），就跳出循环
				else if(CardBoxStatus[0]==0x34)
				{
					// A full card box blocks only the IC option, because the preparation stage
					// moves the card into the card box when IC is selected.
					if(m_MoveToIcPosition)
					{
						if(!MainActivity.m_Englisg)
							strText = "发卡箱已满，停止回收到发卡箱操作";
						else
							strText = "card box full, stop retain card test";
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果回收箱已满，有移动到回收箱位置的选项，跳出循环
				if(RetainBoxStatus[0]==0x31)
				{
					// Checked separately from the card box, since both boxes can be full at once.
					if(m_MoveToRetain)
					{
						if(!MainActivity.m_Englisg)
							strText = "回收箱已满，停止回收到发卡箱操作";
						else
							strText = "retain box full, stop retain card test";
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				// Preparation stage: each enabled step runs once per outer pass, in the order RF,
				// clip, IC. A status check follows each step so that later steps see fresh sensor
				// buffers.
				if(m_MoveToRfPosition)
				{
					//增加一次移动到射频卡位置次数
					m_MoveToRfPositionTotal++;
					// This attempt is already counted in m_MoveToRfPositionTotal.
					MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_RfPosition);
					if(MainActivity.nRet!=Reader.Success)
					{
						//移动到射频卡位置执行失败，写入提示信息，提示框
						if(!MainActivity.m_Englisg)
							strText="发卡到读卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="send card to read position Failed, error info: "+MainActivity.m_reader.Error_Message();
						
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						// The failure count rises after the message and just before break. That
						// break leaves the outer loop, so this count appears on screen through the
						// summary.
						m_MoveToRfPositionFailed++;
						break;
					}
					else 
					{
						if(!MainActivity.m_Englisg)
							strText = "发卡到读卡位置成功";
						else
							strText = "send card to read position Sucess";
							
						ShowLog(strText);
						try {
							Thread.sleep(SleepTime);
						} catch (Exception e) {
						}
						//计算失败率
						if(m_MoveToRfPositionFailed==0)
							showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						else
						{
							// The rate is failed divided by total, times 100, as a float. For
							// example, 2 failures in 8 attempts gives 25.0, shown as 25.0%. The
							// zero-failure branch shows 0% instead of 0.0%.
							_value = ((float)m_MoveToRfPositionFailed/m_MoveToRfPositionTotal)*100;
							showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
						}
						//显示数据信息
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRfPositionTotal);
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRfPositionFailed);
											
					}
					if(m_MoveGetRfCardNum)
					{
						// The previous card-number text is blanked first, so a failed read leaves
						// the display empty rather than showing the old number.
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFBANKCARDINFO,"");
						m_MoveGetRfCardNumTotal++;
						// A failed card-id read is counted but does not stop the test. Only the
						// log records it, and the run goes on to the status check.
						MainActivity.nRet=MainActivity.m_reader.S50GetCardID(CardId);
						if(MainActivity.nRet!=Reader.Success)
						{
							if(!MainActivity.m_Englisg)
								strText="获取M1卡序列号失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="get mirfare card id Failed, error info: "+MainActivity.m_reader.Error_Message();
							
							m_MoveGetRfCardNumFailed++;
							ShowLog(strText);
						}
						else 
						{
							if(!MainActivity.m_Englisg)
								strText="获取M1卡序列号成功";
							else
								strText="get mirfare card id Sucess";
							
							ShowLog(strText);
							Log.i(TAG,Function.ByteArrayToHexString(CardId,4,true));
							strText = Function.ByteArrayToHexString(CardId,4,true);
							//前4字节分别按大端和小端顺序以无符号十进制追加显示
							strText+="/" + ((CardId[0]&0xffL)*256*256*256+(CardId[1]&0xff)*256*256+(CardId[2]&0xff)*256+(CardId[3]&0xff));
							strText+="/" + ((CardId[3]&0xffL)*256*256*256+(CardId[2]&0xff)*256*256+(CardId[1]&0xff)*256+(CardId[0]&0xff));
							showData(MainActivity.MESSAGE_SHOW_MOVE_RFBANKCARDINFO,strText);		
						}
						try {
							Thread.sleep(SleepTime);
						} catch (Exception e) {
						}
						if(m_MoveGetRfCardNumFailed==0)
							showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						else
						{
							_value = ((float)m_MoveGetRfCardNumFailed/m_MoveGetRfCardNumTotal)*100;
							showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
						}
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveGetRfCardNumTotal);
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveGetRfCardNumFailed);				
					}
					//检查设备状态
					MainActivity.nRet=CheckPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
					// A failed status check here breaks out of the outer loop, straight to the
					// summary and the end message.
					if(MainActivity.nRet!=Reader.Success)
					{
						//检查签退机状态执行失败，弹出提示框，跳出线程
						if(!MainActivity.m_Englisg)
							strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果有移动到夹卡位置的选项，增加一次夹卡次数，移动到夹卡位置
				if(m_MoveToFrontClipPosition)
				{
					// The clip move in the preparation stage follows the same count, move, sleep
					// and report pattern as the RF step.
					m_MoveToFrontClipPositionTotal++;
					MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontClipPosition);
					if(MainActivity.nRet!=Reader.Success)
					{
						//移动到前端夹卡位置失败，写入日志、弹出提示框，失败次数增加，跳出循环
						if(!MainActivity.m_Englisg)
							strText="移动前端取卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="move card to front clip position Failed, error info: "+MainActivity.m_reader.Error_Message();
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						m_MoveToFrontClipPositionFailed++;
						break;
					}
					else 
					{
						if(!MainActivity.m_Englisg)
							strText = "移动前端取卡位置成功";
						else
							strText = "move card to front clip position Sucess";
							
						ShowLog(strText);
						try {
							Thread.sleep(SleepTime);
						} catch (Exception e) {
						}					
						if(m_MoveToFrontClipPositionFailed==0)
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
						else
						{
							_value = ((float)m_MoveToFrontClipPositionFailed/m_MoveToFrontClipPositionTotal)*100;
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
						}
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontClipPositionTotal);
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontClipPositionFailed);

					}
					//检查设备状态
					MainActivity.nRet=CheckPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
					if(MainActivity.nRet!=Reader.Success)
					{
						//检查签退机状态执行失败，弹出提示框，跳出线程
						if(!MainActivity.m_Englisg)
							strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				//如果有移动到Ic卡的选项，且未选射频卡位置和前端夹卡位置时，需先从前端进卡
				if(m_MoveToIcPosition)
				{
					// A card is requested from the front only when neither RF nor clip has already
					// placed one, and only when MainActivity.m_enterType is 0.
					if(m_MoveToRfPosition == false && m_MoveToFrontClipPosition == false && MainActivity.m_enterType==0)
					{
						// The argument 0x00 is passed as given. After this call succeeds, the loop
						// below waits for the user to insert a card. The attempt counts with the
						// front clip moves.
						m_MoveToFrontClipPositionTotal++;
						MainActivity.nRet=MainActivity.m_reader.EnterCardUntime((byte)0x00);
						if(MainActivity.nRet!=Reader.Success)
						{
							//从前端进卡到读卡位置失败，写入日志、弹出提示框，失败次数增加，跳出循环
							if(!MainActivity.m_Englisg)
								strText="前端进卡到读卡失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="enter card to read position Failed, error info: "+MainActivity.m_reader.Error_Message();
							ShowLog(strText);
							showMessage(strText);
							MainActivity.ExcuteFlag = false;
							m_MoveToFrontClipPositionFailed++;
							break;
						}
						else 
						{		
							//提示进卡（夹卡）
							strText = "请从前端插入卡片，并回收到发卡箱";
							if (MainActivity.m_Englisg==true)
								strText = "please enter card fronr, and retain to card box";

							//判断是否进入了读卡位置，没有则一直提示，直到从前端进卡到读卡位置，点击停止、或者跳出循环则立马停止
							while(MainActivity.ExcuteFlag)
							{
								try
								{
									Thread.sleep(SleepTime);
								}
								catch (Exception e) 
								{
								}
								// The insert prompt is logged again on every poll, every
								// SleepTime, until the card reaches the read position, the status
								// check fails, or the test is stopped.
								ShowLog(strText);
								MainActivity.nRet = CheckPosition(DeviceStatus,
										TransportStatus, CardBoxStatus,
										RetainBoxStatus);
								if (MainActivity.nRet != Reader.Success) {
									//检查签退机状态执行失败，弹出提示框，跳出线程
									if (!MainActivity.m_Englisg)
										strText = "查询设备传感器状态失败，错误信息："
												+ MainActivity.m_reader
														.Error_Message();
									else
										strText = "check sensor status Failed, error info: "
												+ MainActivity.m_reader
														.Error_Message();
									showMessage(strText);
									MainActivity.ExcuteFlag = false;
									break;
								}
								// The wait loop exits only when the transport byte reports a card
								// at the read position.
								if(TransportStatus[0]==0x32)//读卡位有卡时
									break;	
							}
							// The wait loop's own break leaves only that loop. This test turns a
							// failed status check or a stop request into a break out of the outer
							// loop as well.
							if(MainActivity.nRet != Reader.Success || !MainActivity.ExcuteFlag)
							{
								break;
							}
						}								
					}
					//回收到发卡箱
					MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_CardBox);
					m_MoveToIcPositionTotal++;
					if(MainActivity.nRet!=Reader.Success)
					{
						//回收到发卡箱失败，写入日志、弹出提示框
						if(!MainActivity.m_Englisg)
							strText="回收到发卡箱失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="retain to card box Failed, error info: "+MainActivity.m_reader.Error_Message();
						ShowLog(strText);
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						m_MoveToIcPositionFailed++;
						break;
					}
					try {
						Thread.sleep(SleepTime);
					} catch (Exception e) {
					}
					//检查设备状态
					MainActivity.nRet=CheckPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
					if(MainActivity.nRet!=Reader.Success)
					{
						//检查签退机状态执行失败，弹出提示框，跳出线程
						if(!MainActivity.m_Englisg)
							strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
						showMessage(strText);
						MainActivity.ExcuteFlag = false;
						break;
					}
				}
				// The reader class's SendFunction flag decides whether a front enter-card command
				// with EnterUntime_AllAccept runs before the repeat loop.
				if(!Reader.SendFunction){
					MainActivity.nRet=MainActivity.m_reader.EnterCardUntime(Reader.EnterUntime_AllAccept);
					if(MainActivity.nRet!=Reader.Success)
					{
						//前端进卡命令执行失败，写入日志、弹出提示框，停止测试
						if(!MainActivity.m_Englisg)
							strText="前端进卡命令执行失败，错误信息："+MainActivity.m_reader.Error_Message();
						else
							strText="front enter card Failed, error info: "+MainActivity.m_reader.Error_Message();
						ShowLog(strText);
						showMessage(strText);
						// No break here. With the flag cleared, the inner loop is skipped and the
						// summary and end message are still posted.
						MainActivity.ExcuteFlag = false;
					}
					else 
					{
					   EnterCardFlag = true;	
					}
				}
				
				//循环执行所选的移动卡操作，直到停止测试或操作失败
				while(MainActivity.ExcuteFlag)
				{
					// Repeat loop: each iteration runs every enabled move once, in the order IC,
					// clip, non-clip, retain. It ends when the flag is cleared by Stop or by a
					// failure. Every break in it leaves only this loop, so the summary below
					// always runs afterwards.
					try {
						Thread.sleep(SleepTime);
					} catch (Exception e) {
					}
					if(m_MoveToIcPosition)
					{
						//增加IC卡位置测试次数
						m_MoveToIcPositionTotal++;
						// The total is counted before the move, so a failure shows as, for
						// example, 1 failed of 5 attempts.
						MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_IcPosition);
						if(MainActivity.nRet!=Reader.Success)
						{
							//移动到IC卡位置执行失败，弹出提示框，写入日志，失败次数增加
							if(!MainActivity.m_Englisg)
								strText="移动Ic卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="move card to IcCard position Failed, error info: "+MainActivity.m_reader.Error_Message();
							
							ShowLog(strText);
							showMessage(strText);
							MainActivity.ExcuteFlag = false;
							m_MoveToIcPositionFailed++;
							break;
						}
						else 
						{
							if(!MainActivity.m_Englisg)
								strText = "移动Ic卡位置成功";
							else
								strText = "move card to IcCard position Sucess";
								
							ShowLog(strText);
							if(!MainActivity.m_Englisg)
								strText = "卡片位置：Ic卡位置有卡";
							else 
								strText = "Card Position: Ic Card position";
							
							//显示卡片位置的提示
							showData(MainActivity.MESSAGE_SHOW_MOVE_STATUSINFO,strText);
							// The pause lets the card settle before the next command, and it paces
							// the display updates.
							try {
								Thread.sleep(SleepTime);
							} catch (Exception e) {
							}						
							if(m_MoveToIcPositionFailed==0)
								showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
							else
							{
								_value = ((float)m_MoveToIcPositionFailed/m_MoveToIcPositionTotal)*100;
								showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
							}
							showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToIcPositionTotal);
							showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToIcPositionFailed);
										
						}
						if(m_MoveGetICCardNum)
						{
							// Code 35 is blanked before each read, so a failed read leaves no
							// stale card number on screen.
							showData(MainActivity.MESSAGE_SHOW_MOVE_BANKCARDINFO,"");
							m_MoveGetICCardNumTotal++;
							// Fills CardId and stores the byte count in len[0]. A failure is
							// counted and logged but does not stop the repeat loop.
							MainActivity.nRet = MainActivity.m_reader.CpuCardReadICCardNum(len,CardId);
							if(MainActivity.nRet==Reader.Success)
							{
								if(!MainActivity.m_Englisg)
									strText="获取银行卡卡号成功";
								else
									strText="get bank card id Sucess";
								
								ShowLog(strText);							
								strText="";
								// Each byte holds two BCD-style nibbles. Whole bytes are appended
								// until a terminator nibble appears. For example, bytes 0x62,
								// 0x25, 0x8D append the hex text of 0x62 and 0x25, then 8 from the
								// high nibble of 0x8D, then stop.
								for(i=0;i<len[0];i++)
								{
									// The low-nibble test is a bit mask rather than an equality
									// test, so any low nibble with bits 0x0d set (D or F) ends the
									// number after its high nibble.
									if((CardId[i]&0x0d)==0x0d)
									{
										strText+=Integer.toHexString(((CardId[i]&0xf0)/16)&0xff).toUpperCase();break;
									}
										
									// A byte whose high-nibble bits match 0xd0 (D, F) ends the
									// number before it, with nothing appended.
									if((CardId[i]&0xd0)==0xd0)
										break;
									strText+=Function.ByteToHexString(CardId[i], true);
								}
								showData(MainActivity.MESSAGE_SHOW_MOVE_BANKCARDINFO,strText);
							}
							else
							{
								if(!MainActivity.m_Englisg)
									strText="获取银行卡卡号失败，错误信息："+MainActivity.m_reader.Error_Message();
								else
									strText="get bank card id Failed, error info: "+MainActivity.m_reader.Error_Message();
								
								m_MoveGetICCardNumFailed++;
								ShowLog(strText);
							}
							try {
								Thread.sleep(SleepTime);
							} catch (Exception e) {
							}					
							// Codes 20, 21 and 22 carry the IC card-number total, failed and rate
							// texts. Code 35 carries the number itself.
							if(m_MoveGetICCardNumFailed==0)
								showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
							else
							{
								_value = ((float)m_MoveGetICCardNumFailed/m_MoveGetICCardNumTotal)*100;
								showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
							}
							showData(MainActivity.MESSAGE_SHOW_MOVE_READTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveGetICCardNumTotal);
							showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveGetICCardNumFailed);
										
						}
					}
					if(m_MoveToFrontClipPosition)
					{
						//移动到前端取卡位置测试
						m_MoveToFrontClipPositionTotal++;
						// The clip move in the repeat loop shares its counters with the
						// preparation-stage clip move and the front-entry step, so the shown
						// totals combine all of them.
						MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontClipPosition);
						if(MainActivity.nRet!=Reader.Success)
						{
							//移动到前端夹卡位置移动失败弹出提示，日志提示，失败次数增加
							if(!MainActivity.m_Englisg)
								strText="移动前端夹卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="move card to front clip position Failed, error info: "+MainActivity.m_reader.Error_Message();
							
							ShowLog(strText);
							showMessage(strText);
							MainActivity.ExcuteFlag = false;
							m_MoveToFrontClipPositionFailed++;
							break;
						}
						else 
						{
							if(!MainActivity.m_Englisg)
								strText = "移动前端夹卡位置成功";
							else 
								strText = "move card to front clip position Sucess";
							
							ShowLog(strText);
							if(!MainActivity.m_Englisg)
								strText = "卡片位置：前端夹卡位置有卡";
							else
								strText = "Card Position: Front Clip Position";
							
							// Code 40 shares its display with CheckPosition's status text, so this
							// card-position line replaces the last sensor report.
							showData(MainActivity.MESSAGE_SHOW_MOVE_STATUSINFO,strText);
							try {
								Thread.sleep(SleepTime);
							} catch (Exception e) {
							}						
							if(m_MoveToFrontClipPositionFailed==0)
								showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
							else
							{
								_value = ((float)m_MoveToFrontClipPositionFailed/m_MoveToFrontClipPositionTotal)*100;
								showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
							}
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontClipPositionTotal);
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontClipPositionFailed);
										
						}
					}
					if(m_MoveToFrontNonClipPosition)
					{
						//移动到前端不夹卡位置
						m_MoveToFrontNonClipPositionTotal++;
						// The non-clip move is never combined with IC or retain in the same run,
						// because the checkbox listeners keep those three exclusive.
						MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontNonClipPosition);
						if(MainActivity.nRet!=Reader.Success)
						{
							//移动到前端不夹卡位置移动失败，弹出提示框，日志输出提示，失败次数增加
							if(!MainActivity.m_Englisg)
								strText="移动前端不夹卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="move card to front Non-clip position Failed, error info: "+MainActivity.m_reader.Error_Message();
							
							ShowLog(strText);
							showMessage(strText);
							MainActivity.ExcuteFlag = false;
							m_MoveToFrontNonClipPositionFailed++;
							break;
						}
						else 
						{
							if(!MainActivity.m_Englisg)
								strText = "移动前端不夹卡位置成功";
							else 
								strText = "move card to front Non-clip position Sucess";
							
							ShowLog(strText);
							if(!MainActivity.m_Englisg)
								strText = "卡片位置：前端不夹卡位置有卡";
							else
								strText = "Card Position: Front Non-Clip Position";
							
							showData(MainActivity.MESSAGE_SHOW_MOVE_STATUSINFO,strText);
							try {
								Thread.sleep(SleepTime);
							} catch (Exception e) {
							}						
							if(m_MoveToFrontNonClipPositionFailed==0)
								showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
							else
							{
								_value = ((float)m_MoveToFrontNonClipPositionFailed/m_MoveToFrontNonClipPositionTotal)*100;
								showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
							}
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontNonClipPositionTotal);
							showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontNonClipPositionFailed);
										
						}
					}
					if(m_MoveToRetain)
					{
						//移动到回收箱位置测试次数
						m_MoveToRetainTotal++;
						// Unlike the other moves, success is tested first here. A failure counts,
						// clears the flag and leaves the repeat loop.
						MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_Retain);
						if(MainActivity.nRet==Reader.Success)
						{
							if(!MainActivity.m_Englisg)
								strText = "移动到回收箱位置成功";
							else
								strText = "move card to retain box position Sucess";
								
							ShowLog(strText);
							try {
								Thread.sleep(SleepTime);
							} catch (Exception e) {
							}						
							if(m_MoveToRetainFailed==0)
								showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
							else
							{
								_value = ((float)m_MoveToRetainFailed/m_MoveToRetainTotal)*100;
								showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");			
							}
							showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRetainTotal);
							showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRetainFailed);
										
						}
						else
						{
							if(!MainActivity.m_Englisg)
								strText="移动到回收箱位置失败，错误信息："+MainActivity.m_reader.Error_Message();
							else
								strText="move card to retain box position Failed, error info: "+MainActivity.m_reader.Error_Message();
							ShowLog(strText);
							showMessage(strText);
							MainActivity.ExcuteFlag = false;
							m_MoveToRetainFailed++;
							break;
						}
					}
				}
			}
				//测试结束，显示各选项的统计数据
				if(m_MoveToRfPosition)
				{
					// The summary re-posts the final figures for each enabled option. Failures
					// that ended the repeat loop were counted after that option's last display
					// update, so without this block the screen would show one failure too few.
					if(m_MoveToRfPositionFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveToRfPositionFailed/m_MoveToRfPositionTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRfPositionTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_RFPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRfPositionFailed);
				}
				if(m_MoveGetRfCardNum)
				{
					if(m_MoveGetRfCardNumFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveGetRfCardNumFailed/m_MoveGetRfCardNumTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveGetRfCardNumTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_RFREADFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveGetRfCardNumFailed);
				}
				if(m_MoveToIcPosition)
				{
					if(m_MoveToIcPositionFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveToIcPositionFailed/m_MoveToIcPositionTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToIcPositionTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_ICPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToIcPositionFailed);
				}
				if(m_MoveGetICCardNum)
				{
					if(m_MoveGetICCardNumFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveGetICCardNumFailed/m_MoveGetICCardNumTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_READTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveGetICCardNumTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_READFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveGetICCardNumFailed);
				}
				if(m_MoveToFrontClipPosition)
				{
					if(m_MoveToFrontClipPositionFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveToFrontClipPositionFailed/m_MoveToFrontClipPositionTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontClipPositionTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontClipPositionFailed);
				}
				if(m_MoveToFrontNonClipPosition)
				{
					if(m_MoveToFrontNonClipPositionFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveToFrontNonClipPositionFailed/m_MoveToFrontNonClipPositionTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToFrontNonClipPositionTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_FRONTNONCLIPPOSITIONFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToFrontNonClipPositionFailed);
				}
				if(m_MoveToRetain)
				{
					if(m_MoveToRetainFailed==0)
						showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+"0%");
					else
					{
						_value = ((float)m_MoveToRetainFailed/m_MoveToRetainTotal)*100;
						showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILEDRATE,m_context.getString(R.string.FailedRate_Chinese)+_value+"%");
					}
					showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINTOTAL,m_context.getString(R.string.Total_Chinese)+m_MoveToRetainTotal);
					showData(MainActivity.MESSAGE_SHOW_MOVE_RETAINFAILED,m_context.getString(R.string.Failed_Chinese)+m_MoveToRetainFailed);
				}
				//通知测试已结束
				Message msg = new Message();
				// Message code 33 tells the handler that the run has ended. It carries no payload.
				msg.what = MainActivity.MESSAGE_SHOW_MOVECARD_SETBUTTON;
				m_handler.sendMessage(msg);
				// Every way out of the outer loop reaches this point once, so the thread finishes
				// after this single summary.
				if(!MainActivity.m_Englisg)
					ShowLog("自动测试已停止");
				else
					ShowLog("auto test has stop");
		}
	}
}
