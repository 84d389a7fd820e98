/*
 * Runs single card-reader commands from a control screen and reports each outcome. Every public
 * method first checks MainActivity.ExcuteFlag. If the flag is clear, it makes one call on the
 * shared MainActivity.m_reader (Reset, EnterCardUntime, MoveCard, CheckCardPosition or
 * CheckSensorStates) and stores the return code in MainActivity.nRet. Text is chosen in Chinese or
 * English by MainActivity.m_Englisg, logged through Function.ShowLog and shown through
 * MainActivity.showMessage with the static m_context. All state is static, so Init must run before
 * the methods, and every instance shares the same context, reader and result code.
 */
package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Activity that only inflates R.layout.control. The control methods are instance methods but use
 * no per-instance state; they read and write only static fields here and on MainActivity.
 */
public class Control  extends Activity {
	public static String TAG="Cpu";
	public static Handler m_handler = null;
	/**
	 * Context passed to every showMessage call. It stays null until Init stores one, and later
	 * Init calls replace it for all instances at once.
	 */
	public static Context m_context = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control);
	}

	/**
	 * Stores the handler and context in the statics. Call it before any control method, because
	 * the message paths read m_context directly.
	 */
	public static void Init(Handler handler,Context context)
	{
		m_handler=handler;
		m_context=context;
	}
	/**
	 * Resets the reader with Reset_NoAction and reports the firmware version the reader writes
	 * into _Version. It is the only reset method that shows its success text on screen and not
	 * just in the log.
	 */
	public void controlReset()
	{
		String strText;
		// Output buffer for the version. The full 100-byte length is handed to
		// Function.ByteArrayToString, not a length returned by the reader, so the conversion
		// always covers the whole buffer.
		byte[] _Version = new byte[100];
		// Guard repeated in every control method. While the auto-test flag is set, no reader
		// command is sent from here; the user gets a prompt in the current language and the method
		// returns with nRet unchanged.
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
		}else{
		
		// nRet is a static on MainActivity, so this result overwrites whatever code the last
		// reader command left there. Other code reading nRet afterwards sees this call's result.
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.Reset_NoAction, _Version);
		// Any code other than Reader.Success is treated as failure. Error_Message() is read
		// straight after the call, before any other reader command, so the text describes this
		// call.
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="复位上传版本失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="Reset Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="复位上传版本成功，固件版本信息："+Function.ByteArrayToString(_Version, _Version.length);
			else
				strText="Reset Success, Version: "+Function.ByteArrayToString(_Version, _Version.length);
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}
	  }
	}
	/**
	 * Same flow as controlReset but with Reset_Eject. _Version is filled by the reader but never
	 * displayed. On success the text is only logged; a message appears only on failure.
	 */
	public void controlResetAndEject()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
	
	
		}else{
			// Only the mode constant differs from the other reset methods; buffer, result handling
			// and language choice are the same.
			MainActivity.nRet=MainActivity.m_reader.Reset(Reader.Reset_Eject, _Version);
			if(MainActivity.nRet!=Reader.Success){	
				if(!MainActivity.m_Englisg)
					strText="复位前端弹卡失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strText="Reset Eject Failed, error info: "+MainActivity.m_reader.Error_Message();
				Function.ShowLog(strText);
				MainActivity.showMessage(m_context,strText);
			}else{
				if(!MainActivity.m_Englisg)
					strText="复位前端弹卡成功";
				else
					strText="Reset Eject Success";
				// On success nothing is shown on screen, so the log is the only record that the
				// eject reset worked.
				Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Reset with Reset_Retain. A failure is logged and shown, while a success is only logged;
	 * _Version is filled but unused.
	 */
	public void controlResetAndRetain()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
			
			
		}else{
		// Result goes into the shared nRet like every other command here.
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.Reset_Retain, _Version);
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="复位回收失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="Reset Retain Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="复位回收成功";
			else
				strText="Reset Retain Success";
			Function.ShowLog(strText);
		}
	}
}
	/**
	 * Reset with Reset_ReEnter. Error handling is identical to the other reset variants: show on
	 * failure, log only on success.
	 */
	public void controlResetAndEnter()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
				
			}else{
		
		
		// The version buffer is required by the Reset signature even though this method never
		// reads it.
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.Reset_ReEnter, _Version);
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="复位重进卡失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="Reset Reenter Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="复位重进卡成功";
			else
				strText="Reset Reenter Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Calls Reset with PowerOff_NoAction rather than a Reset_* mode. The messages word this as
	 * setting the power-off behaviour, not as an immediate card movement.
	 */
	public void controlPowerOffNoAction()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;

		}else{
		
		// Same Reset entry point as the reset methods; the mode constant alone selects the
		// power-off setting.
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.PowerOff_NoAction, _Version);
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="掉电无动作设置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="set power off no action Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="掉电无动作设置成功";
			else
				strText="set power off no action Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Sets the power-off behaviour to PowerOff_Eject through Reset. Success is logged only;
	 * failure is logged and shown.
	 */
	public void controlPowerOffEject()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
							
		}else{
		
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.PowerOff_Eject, _Version);
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="掉电前端弹卡设置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="set power off eject Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="掉电前端弹卡设置成功";
			else
				strText="set power off eject Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Sets the power-off behaviour to PowerOff_Retain through Reset, with the same reporting rules
	 * as the other power-off methods.
	 */
	public void controlPowerOffRetain()
	{
		String strText;
		byte[] _Version = new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
		}else{
		MainActivity.nRet=MainActivity.m_reader.Reset(Reader.PowerOff_Retain, _Version);
		if(MainActivity.nRet!=Reader.Success){	
			if(!MainActivity.m_Englisg)
				strText="掉电回收设置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="set power off retain Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="掉电回收设置成功";
			else
				strText="set power off retain Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Enables card entry with EnterCardUntime(EnterUntime_AllAccept). No buffer is passed, because
	 * this call returns only a result code.
	 */
	public void controlEnterCard()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
		}else{
		// A non-success code leaves the reader's error text available for the failure message
		// built below.
		MainActivity.nRet=MainActivity.m_reader.EnterCardUntime(Reader.EnterUntime_AllAccept);
		if(MainActivity.nRet!=Reader.Success){	 
			if(!MainActivity.m_Englisg)
				strText="前端进卡失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="front enter card Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="前端进卡成功";
			else
				strText="front enter card Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Same as controlEnterCard but passes EnterUntime_MagCard, so only the mode argument changes.
	 */
	public void controlEnterMagCard()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
										
		}else{
		MainActivity.nRet=MainActivity.m_reader.EnterCardUntime(Reader.EnterUntime_MagCard);
		if(MainActivity.nRet!=Reader.Success){	 
			if(!MainActivity.m_Englisg)
				strText="前端进磁卡失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="front enter magcard Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="前端进磁卡成功";
			else
				strText="front enter magcard Success";
			Function.ShowLog(strText);
		}
     }
	}
	/**
	 * Uses the same EnterCardUntime call with Enter_Back. The reporting pattern is unchanged: show
	 * and log on failure, log on success.
	 */
	public void controlBackEnterCard()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
					
						
	}else{
	MainActivity.nRet=MainActivity.m_reader.EnterCardUntime(Reader.Enter_Back);
	if(MainActivity.nRet!=Reader.Success){	 
		if(!MainActivity.m_Englisg)
			strText="后端进卡失败，错误信息："+MainActivity.m_reader.Error_Message();
		else
			strText="back enter card Failed, error info: "+MainActivity.m_reader.Error_Message();
		Function.ShowLog(strText);
		MainActivity.showMessage(m_context,strText);
	}else{
		if(!MainActivity.m_Englisg)
			strText="后端进卡成功";
		else
			strText="back enter card Success";
		Function.ShowLog(strText);
	}
   }
	}
	/**
	 * Sends Enter_Disable through EnterCardUntime, the same entry point used to enable entry, so
	 * the mode constant alone decides between allowing and blocking cards.
	 */
	public void controlForbidEnterCard()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
							
								
			}else{
	MainActivity.nRet=MainActivity.m_reader.EnterCardUntime(Reader.Enter_Disable);
	if(MainActivity.nRet!=Reader.Success){	 
		if(!MainActivity.m_Englisg)
			strText="禁止进卡失败，错误信息："+MainActivity.m_reader.Error_Message();
		else
			strText="disable enter card Failed, error info: "+MainActivity.m_reader.Error_Message();
		Function.ShowLog(strText);
		MainActivity.showMessage(m_context,strText);
	}else{
		if(!MainActivity.m_Englisg)
			strText="禁止进卡成功";
		else
			strText="disable enter card Success";
		Function.ShowLog(strText);
	}
   }
	}
	/**
	 * Moves the card with MoveCard(Move_RfPosition). Like every move method here, it shows a
	 * message only when the reader returns something other than Success.
	 */
	public void controlRFCardPosiion()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
		
		MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_RfPosition);
		if(MainActivity.nRet!=Reader.Success){
			if(!MainActivity.m_Englisg)
				strText="移动到射频卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="move card to rf position Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="移动到射频卡位置成功";
			else
				strText="move card to rf position Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * MoveCard with Move_IcPosition; otherwise identical to the RF move.
	 */
	public void controlICCardPosiion()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
				
		MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_IcPosition);
		if(MainActivity.nRet!=Reader.Success){
			if(!MainActivity.m_Englisg)
				strText="移动到Ic卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="move card to Ic position Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="移动到Ic卡位置成功";
			else
				strText="move card to Ic position Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * MoveCard with Move_FrontClipPosition. Success is logged without an on-screen message.
	 */
	public void controlClipPosiion()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
	MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontClipPosition);
	if(MainActivity.nRet!=Reader.Success){
		if(!MainActivity.m_Englisg)
			strText="移动到前端夹卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
		else
			strText="move card to front clip position Failed, error info: "+MainActivity.m_reader.Error_Message();
		Function.ShowLog(strText);
		MainActivity.showMessage(m_context,strText);
	}else{
		if(!MainActivity.m_Englisg)
			strText="移动到前端夹卡位置成功";
		else
			strText="move card to front clip position Success";
		Function.ShowLog(strText);
	}
	}
	}

	/**
	 * MoveCard with Move_FrontNonClipPosition; failure text is shown and logged, success only
	 * logged.
	 */
	public void controlNonClipPosiion()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
		MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_FrontNonClipPosition);
		if(MainActivity.nRet!=Reader.Success){
			if(!MainActivity.m_Englisg)
				strText="移动到前端不夹卡位置失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="move card to front non-clip position Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="移动到前端不夹卡位置成功";
			else
				strText="move card to front non-clip position Success";
			Function.ShowLog(strText);
		}
	}
	}
	/**
	 * Sends the card to the retain box with MoveCard(Move_Retain), using the same guard and
	 * reporting as the other move methods.
	 */
	public void controlRetainCard()
	{
		String strText;
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
		MainActivity.nRet=MainActivity.m_reader.MoveCard(Reader.Move_Retain);
		if(MainActivity.nRet!=Reader.Success){
			if(!MainActivity.m_Englisg)
				strText="移动到回收箱失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="move card to retain box Failed, error info: "+MainActivity.m_reader.Error_Message();
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);
		}else{
			if(!MainActivity.m_Englisg)
				strText="移动到回收箱成功";
			else
				strText="move card to retain box Success";
			Function.ShowLog(strText);
		}
	 }
	}
	/**
	 * Queries four status bytes and builds a multi-line report. Only index 0 of each 10-byte
	 * buffer is read, each through its own if-else chain, and any value outside the listed codes
	 * falls to an unknown line. For example, DeviceStatus[0]==0x31 with TransportStatus[0]==0x33
	 * gives the fault line followed by the empty-transport line.
	 */
	public void controlCheckCardPosition()
	{
		String strText;
		// Java zero-fills these buffers. If the reader leaves a byte untouched, 0 matches none of
		// the 0x30-based codes and produces the unknown line for that section.
		byte[] DeviceStatus=new byte[10];
		byte[] TransportStatus=new byte[10];
		byte[] CardBoxStatus=new byte[10];
		byte[] RetainBoxStatus=new byte[10];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
		
	
		// CheckCardPosition fills all four buffers. They are read only on the Reader.Success path,
		// so stale zero bytes are never reported after a failure.
		MainActivity.nRet=MainActivity.m_reader.CheckCardPosition(DeviceStatus, TransportStatus, CardBoxStatus,RetainBoxStatus);
		if(MainActivity.nRet!=Reader.Success){
			if(!MainActivity.m_Englisg)
				strText="查询设备状态失败，错误信息："+MainActivity.m_reader.Error_Message();
			else
				strText="check card position Failed, error info: "+MainActivity.m_reader.Error_Message();

				Function.ShowLog(strText);
				MainActivity.showMessage(m_context,strText);
			}else{
				// Both language branches build the same four sections in the same order: device,
				// transport, card box, retain box. Each branch appends exactly one line per
				// section.
				if(!MainActivity.m_Englisg){
					strText="查询设备状态成功\r\n";
					// Codes are compared as ASCII digit bytes starting at 0x30 ('0'). The device
					// chain covers 0x30 through 0x36.
					if(DeviceStatus[0]==0x30){
					strText+="设备状态：空闲\r\n";
				}else if(DeviceStatus[0]==0x31){
					strText+="设备状态：设备故障【需要执行复位操作】\r\n";
				}else if(DeviceStatus[0]==0x32){
					strText+="设备状态：准备卡失败\r\n";
				}else if(DeviceStatus[0]==0x33){
					strText+="设备状态：正在发卡\r\n";
				}else if(DeviceStatus[0]==0x34){
					strText+="设备状态：正在收卡\r\n";
				}else if(DeviceStatus[0]==0x35){
					strText+="设备状态：发卡出错\r\n";
				}else if(DeviceStatus[0]==0x36){
					strText+="设备状态：收卡出错\r\n";
				}else{
					strText+="设备状态：未知状态\r\n";
				}
				
				// The transport chain covers 0x30 through 0x34; any other value reports an unknown
				// position.
				if(TransportStatus[0]==0x30){
					strText+="通道状态：重叠卡\r\n";
				}else if(TransportStatus[0]==0x31){
					strText+="通道状态：通道堵塞\r\n";
				}else if(TransportStatus[0]==0x32){
					strText+="通道状态：读卡位有卡\r\n";
				}else if(TransportStatus[0]==0x33){
					strText+="通道状态：通道无卡\r\n";
				}else if(TransportStatus[0]==0x34){
					strText+="通道状态：前端有卡\r\n";
				}else{
					strText+="通道状态：未知位置\r\n";
				}
				if(CardBoxStatus[0]==0x30){
					strText+="卡箱状态：卡箱空\r\n";
				}else if(CardBoxStatus[0]==0x31){
					strText+="卡箱状态：卡箱少卡\r\n";
				}else if(CardBoxStatus[0]==0x32){
					strText+="卡箱状态：卡箱足卡\r\n";
				}else if(CardBoxStatus[0]==0x33){
					strText+="卡箱状态：卡箱预满【卡箱快要满】\r\n";
				}else if(CardBoxStatus[0]==0x34){
					strText+="卡箱状态：卡箱已满\r\n";
				}else{
					strText+="卡箱状态：未知\r\n";
				}
				
				// Only two retain-box codes are listed, 0x30 and 0x31; everything else is reported
				// as unknown.
				if(RetainBoxStatus[0]==0x30){
					strText+="回收箱状态：回收箱未满\r\n";
				}else if(RetainBoxStatus[0]==0x31){
					strText+="回收箱状态：回收箱已满\r\n";
				}else{
					strText+="回收箱状态：未知\r\n";
				}
			}else{
				// The English header ends in a line break, so the first status line starts on its
				// own line.
				strText="check card position Success \r\n";
				if(DeviceStatus[0]==0x30){
					strText+="Dispenser Status: Idle\r\n";
				}else if(DeviceStatus[0]==0x31){
					strText+="Dispenser Status: Fault [excute reset command]\r\n";
				}else if(DeviceStatus[0]==0x32){
					strText+="Dispenser Status: Ready send card failed\r\n";
				}else if(DeviceStatus[0]==0x33){
					strText+="Dispenser Status: sending card\r\n";
				}else if(DeviceStatus[0]==0x34){
					strText+="Dispenser Status: retaining card\r\n";
				}else if(DeviceStatus[0]==0x35){
					strText+="Dispenser Status: send card failed\r\n";
				}else if(DeviceStatus[0]==0x36){
					strText+="Dispenser Status: retain card failed\r\n";
				}else{
					strText+="Dispenser Status: unknow status\r\n";
				}
				
				if(TransportStatus[0]==0x30){
					strText+="Transport Status: double card\r\n";
				}else if(TransportStatus[0]==0x31){
					strText+="Transport Status: jam card\r\n";
				}else if(TransportStatus[0]==0x32){
					strText+="Transport Status: read position have card\r\n";
				}else if(TransportStatus[0]==0x33){
					strText+="Transport Status: have no card\r\n";
				}else if(TransportStatus[0]==0x34){
					strText+="Transport Status: clip front have card\r\n";
				}else{
					strText+="Transport Status: unknow status\r\n";
				}
				if(CardBoxStatus[0]==0x30){
					strText+="CardBox Status: card box empty\r\n";
				}else if(CardBoxStatus[0]==0x31){
					strText+="CardBox Status: not enough\r\n";
				}else if(CardBoxStatus[0]==0x32){
					strText+="CardBox Status: enough\r\n";
				}else if(CardBoxStatus[0]==0x33){
					strText+="CardBox Status: not full\r\n";
				}else if(CardBoxStatus[0]==0x34){
					strText+="CardBox Status: full\r\n";
				}else{
					strText+="CardBox Status: unknow status\r\n";
				}
				
				if(RetainBoxStatus[0]==0x30){
					strText+="RetainBox Status: not full\r\n";
				}else if(RetainBoxStatus[0]==0x31){
					strText+="RetainBox Status: full\r\n";
				}else{
					strText+="RetainBox Status: unknow status\r\n";
				}
			}
			// Unlike the command methods, this status report is both logged and shown on success,
			// and the failure branch above also shows its message.
			Function.ShowLog(strText);
			MainActivity.showMessage(m_context,strText);	
		}
		
		}
	}
	/**
	 * Reads sensor states into _States and appends a line for each checked byte that equals 0x30
	 * or 0x31. A byte holding any other value adds no line at all, whereas the card-position
	 * report adds an unknown line instead.
	 */
	public void controlCheckSensorStatus()
	{
		String strText;
		// 100 bytes covers every index read below, the highest being 13.
		byte[] _States=new byte[100];
		if(MainActivity.ExcuteFlag){
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
									
										
			}else{
	
			// CheckSensorStates fills _States; the bytes are read only after a Success result.
			MainActivity.nRet=MainActivity.m_reader.CheckSensorStates(_States);
			if(MainActivity.nRet!=Reader.Success){
				if(!MainActivity.m_Englisg)
					strText="查询设备传感器状态失败，错误信息："+MainActivity.m_reader.Error_Message();
				else
					strText="check sensor status Failed, error info: "+MainActivity.m_reader.Error_Message();
					Function.ShowLog(strText);
					MainActivity.showMessage(m_context,strText);
				}else{
					if(!MainActivity.m_Englisg){
						strText="查询设备传感器状态成功\r\n";
						// Each sensor byte is tested on its own, so the report has one line per
						// sensor that returned 0x30 or 0x31, in index order.
						if(_States[0]==0x30){
							strText+="传感器1状态：Value = 0x30 无卡\r\n";
						}else if(_States[0]==0x31){
							strText+="传感器1状态：Value = 0x31 有卡\r\n";
						}
						if(_States[1]==0x30){
							strText+="传感器2状态：Value = 0x30 无卡\r\n";
						}else if(_States[1]==0x31){
							strText+="传感器2状态：Value = 0x31 有卡\r\n";
						}
						if(_States[2]==0x30){
							strText+="传感器3状态：Value = 0x30 无卡\r\n";
						}else if(_States[2]==0x31){
							strText+="传感器3状态：Value = 0x31 有卡\r\n";
						}
						if(_States[3]==0x30){
							strText+="传感器4状态：Value = 0x30 无卡\r\n";
						}else if(_States[3]==0x31){
							strText+="传感器4状态：Value = 0x31 有卡\r\n";
						}
						if(_States[4]==0x30){
							strText+="传感器5状态：Value = 0x30 无卡\r\n";
						}else if(_States[4]==0x31){
							strText+="传感器5状态：Value = 0x31 有卡\r\n";
						}
						if(_States[5]==0x30){
							strText+="传感器6状态：Value = 0x30 无卡\r\n";
						}else if(_States[5]==0x31){
							strText+="传感器6状态：Value = 0x31 有卡\r\n";
						}
						if(_States[6]==0x30){
							strText+="传感器7状态：Value = 0x30 无卡\r\n";
						}else if(_States[6]==0x31){
							strText+="传感器7状态：Value = 0x31 有卡\r\n";
						}
						// From here the indexes describe card-box and retain-box sensors rather
						// than numbered sensors, using the same 0x30/0x31 values with different
						// wording.
						if(_States[7]==0x30){
							strText+="卡箱前部状态：Value = 0x30 无卡勾\r\n";
						}else if(_States[7]==0x31){
							strText+="卡箱前部状态：Value = 0x31 有卡勾\r\n";
						}
						if(_States[8]==0x30){
							strText+="卡箱后部状态：Value = 0x30 无卡勾\r\n";
						}else if(_States[8]==0x31){
							strText+="卡箱后部状态：Value = 0x31 有卡勾\r\n";
						}
						if(_States[9]==0x30){
							strText+="卡箱空状态：Value = 0x30 无卡\r\n";
						}else if(_States[9]==0x31){
							strText+="卡箱空状态：Value = 0x31 有卡\r\n";
						}
						if(_States[10]==0x30){
							strText+="卡箱到位状态：Value = 0x30 未到位\r\n";
						}else if(_States[10]==0x31){
							strText+="卡箱到位状态：Value = 0x31 已到位\r\n";
						}
						if(_States[11]==0x30){
							strText+="回收箱满状态：Value = 0x30 未满\r\n";
						}else if(_States[11]==0x31){
							strText+="回收箱满状态：Value = 0x31 已满\r\n";
						}
						if(_States[12]==0x30){
							strText+="回收箱到位状态：Value = 0x30 未到位\r\n";
						}else if(_States[12]==0x31){
							strText+="回收箱到位状态：Value = 0x31 已到位\r\n";
						}
						if(_States[13]==0x30){
							strText+="卡箱满状态：Value = 0x30 少卡\r\n";
						}else if(_States[13]==0x31){
							strText+="卡箱满状态：Value = 0x31 足卡\r\n";
						}
					
						
					}else{
						// The English header ends with a comma and no line break, so the first
						// sensor line continues on the same line as the header.
						strText="check sensor status Success, ";
						if(_States[0]==0x30){
							strText+="sensor1 status: Value = 0x30 have no card\r\n";
						}else if(_States[0]==0x31){
							strText+="sensor1 status: Value = 0x31 have card\r\n";
						}
						if(_States[1]==0x30){
							strText+="sensor2 status: Value = 0x30 have no card\r\n";
						}else if(_States[1]==0x31){
							strText+="sensor2 status: Value = 0x31 have card\r\n";
						}
						if(_States[2]==0x30){
							strText+="sensor3 status: Value = 0x30 have no card\r\n";
						}else if(_States[2]==0x31){
							strText+="sensor3 status: Value = 0x31 have card\r\n";
						}
						if(_States[3]==0x30){
							strText+="sensor4 status: Value = 0x30 have no card\r\n";
						}else if(_States[3]==0x31){
							strText+="sensor4 status: Value = 0x31 have card\r\n";
						}
						if(_States[4]==0x30){
							strText+="sensor5 status: Value = 0x30 have no card\r\n";
						}else if(_States[4]==0x31){
							strText+="sensor5 status: Value = 0x31 have card\r\n";
						}
						if(_States[5]==0x30){
							strText+="sensor6 status: Value = 0x30 have no card\r\n";
						}else if(_States[5]==0x31){
							strText+="sensor6 status: Value = 0x31 have card\r\n";
						}
						if(_States[6]==0x30){
							strText+="sensor7 status: Value = 0x30 have no card";
						}else if(_States[6]==0x31){
							strText+="sensor7 status: Value = 0x31 have card";
						}
						
					}
					// The finished report, in either language, is both logged and shown.
					Function.ShowLog(strText);
					MainActivity.showMessage(m_context,strText);	
				}
				
			}
		
	}
	/**
	 * Shows the auto-test prompt when ExcuteFlag is set. Otherwise it returns without logging,
	 * showing anything or calling the reader.
	 */
	public void controlCheckSensorVoltage()
	{
				if(MainActivity.ExcuteFlag){
					String strText;
			if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
			}else{
			return;
		
		}
	}
	/**
	 * Only the ExcuteFlag guard produces output; when the flag is clear, the method returns
	 * without doing anything.
	 */
	public void controlReadRetainCount()
	{
		if(MainActivity.ExcuteFlag){
			String strText;
        	if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
		}else{
		}
	}
	/**
	 * Behaves like controlReadRetainCount: it shows the auto-test prompt if the flag is set and
	 * otherwise does nothing.
	 */
	public void controlClearRetainCount()
	{
		if(MainActivity.ExcuteFlag){
			String strText;
		    if(!MainActivity.m_Englisg)
				strText="请先关闭自动测试线程...";
			else
				strText="please close auto test function first...";
			MainActivity.showMessage(m_context,strText);
			return;
		}else{
		}
	}
	
}
