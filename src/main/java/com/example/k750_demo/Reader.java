/*
 * Forwards card-device commands to one of two driver objects, K720_Serial or K720_USB, picked by
 * m_type. Every command builds or passes its arguments and returns the driver's int status
 * unchanged. Methods with no driver call return UnSupport. The order that works is: assign the
 * driver field, call open, then call AutoTestMac so m_macAddress holds the device address, then
 * send commands, then close. All state is in static fields shared by every Reader, and each
 * command reads m_type and m_macAddress at call time. Error_Message turns a stored code into text.
 */
package com.example.k750_demo;

import FendaTor.K720_Serial;
import FendaTor.K720_USB;

import android.content.Context;

import com.lanmemex.callback.CallBackInterface;
import com.lanmemex.pboc.PbocCardReader;

public class Reader implements CallBackInterface {
    /**
     * Also returned by getdllversion, so that method reports this tag and not anything read from
     * the device or the drivers.
     */
    public static String TAG 						= "Reader";
    //返回值定义
    public static int Success = 								0;	    	//成功
    /**
     * Returned by the stub methods, and by every forwarding method when m_type is neither 0 nor 1.
     * It is the only code Error_Message has text for.
     */
    public static int UnSupport = 								-201;   		//不支持的命令接口
    //句柄定义
    public static int ComHandle = 								0;				//串口句柄
    public static int HidComHandle = 							0;				//USB句柄
    //版本和型号定义
    public static boolean m_Sankyo = 												false;					//薄纳类型
    public static boolean SendFunction = 										false;					//发卡功能
    /**
     * Both driver fields start null and are used by open and every forwarding method. The one that
     * matches the chosen transport must be assigned before open, or the first call throws
     * NullPointerException.
     */
    public static K720_Serial m_k720_serial		=							null;
    public static K720_USB m_k720_usb 				=							null;
    /**
     * 0 routes calls to m_k720_serial and 1 routes them to m_k720_usb. open sets it, and close
     * changes it only for an unknown type.
     */
    public static int m_type					= 							0;
    /**
     * Sent as the first argument of almost every command. It stays 0 until AutoTestMac succeeds,
     * and a failed AutoTestMac leaves the earlier value in place.
     */
    public static byte m_macAddress 	= 							0;
    /**
     * Two-slot array passed to every serial driver call and to no USB call. Its contents after a
     * call are whatever the serial driver leaves there.
     */
    public static String RecordInfo[]	=								new String[2];
    //发卡状态定义--Status
    public static byte 	Channel_NonClipFrontPosition							= 0x30;									//非夹卡位
    public static byte 	Channel_ClipFrontPosition 											= 0x31;									//夹卡位
    public static byte 	Channel_RfCardPosition												= 0x32;									//射频位
    public static byte 	Channel_IcCardPosition												= 0x33;									//IC位
    public static byte 	Channel_ClipBackPosition													= 0x34;									//夹卡位
    public static byte 	Channel_NoCard																		= 0x35;									//不在位
    public static byte 	Channel_UnKnow 																		= 0x36;									//未知
    public static byte 	CardBox_NotInPosition 														= 0x30;									//不在位
    public static byte 	CardBox_Empty																			= 0x31;									//空
    public static byte 	CardBox_NotFull		 																= 0x32;									//非满
    public static byte 	CardBox_Full																			= 0x33;										//满
    public static byte 	CardBox_UnKnow																		= 0x36;										//未知
    public static byte 	RetainBox_NotInPosition				 												= 0x30;									//不在位
    public static byte 	RetainBox_Empty																		= 0x31;									//空
    public static byte  RetainBox_NotFull																	= 0x32;									//非满
    public static byte 	RetainBox_Full 																		= 0x33;									//满
    public static byte 	RetainBox_UnKnow 																	= 0x36;									//未知
    //复位时的卡处理
    public static byte Reset_NoAction									= 0x30;
    public static byte Reset_Eject										= 0x31;
    public static byte Reset_Retain										= 0x32;
    public static byte Reset_ReEnter									= 0x33;

    //下电时的卡处理
    public static byte PowerOff_Eject									= 0x36;
    public static byte PowerOff_Retain								= 0x35;
    public static byte PowerOff_NoAction							= 0x37;

    //进卡类型
    public static byte Enter_AllAccept								= 0x30;
    public static byte Enter_MagCard									= 0x31;
    public static byte Enter_Back											= 0x32;
    public static byte Enter_Disable									= 0x33;

    //不带超时的进卡类型
    public static byte EnterUntime_AllAccept					= 0x34;
    public static byte EnterUntime_MagCard						= 0x35;

    //晃动相关
    public static byte Enter_Sharke										= 0x37;									//允许进卡时，卡在不在位时，发卡机晃动卡
    public static byte Enter_DisableSharke						= 0x38;									//禁止进卡时，卡在不在位时，发卡机晃动卡

    //卡动作
    public static byte Move_RfPosition								= 0x30;
    public static byte Move_IcPosition								= 0x31;
    public static byte Move_FrontClipPosition					= 0x32;
    public static byte Move_BackClipPosition							= 0x33;
    public static byte Move_FrontNonClipPosition			= 0x34;
    public static byte Move_Retain										= 0x35;
    public static  byte Move_CardBox										= 0x36;
    //磁道
    public static  byte MagCard_Track1									= 0x01;
    public static  byte MagCard_Track2									= 0x02;
    public static  byte MagCard_Track3									= 0x04;
    /*****************************************同步方法定义***************************************
     * 如需要通讯安全性，需要函数定义增加synchronized关键字
     ********************************************************************************************/
    /*****************************************通讯方法*******************************************/
    public synchronized int open(Context context,int Type, String comm_name, int baudRate)
    {
        int nRet = UnSupport;
        // m_type is stored before the branch, so an unknown Type still replaces the earlier
        // transport and every later forwarding call returns UnSupport. comm_name and baudRate are
        // used only on the serial path, and context only on the USB path.
        m_type = Type;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_CommOpenWithBaud(comm_name, baudRate);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_OpenRU(context);
        }
        return nRet;
    }
    public synchronized int close()
    {
        int nRet = UnSupport;
        // close does not change m_type after closing a serial or USB link, so later commands are
        // still routed to the same driver object.
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_CommClose();
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_CloseRU();
        }
        else
        {
            // For a type that is neither serial nor USB, no driver is called: m_type becomes 0xFF
            // and the result is Success, so this branch never fails.
            m_type = 0xFF;
            nRet = Success;
        }
        return nRet;
    }

    /*****************************************版本信息*******************************************/
    public synchronized String getdllversion()
    {
        // Returns the constant tag, the same string on every call, with no device or driver call.
        return TAG;
    }
    public synchronized int AutoTestMac(byte _macAddress)
    {
        // Sends the caller's address through the driver and keeps it only when the result is
        // Success. Every later command uses the stored address, so until this succeeds commands go
        // to address 0.
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_AutoTestMac(_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_AutoTestMac(_macAddress);
        }
        if(nRet == Success)
        {
            m_macAddress = _macAddress;
        }
        return nRet;
    }
    /***********************************公共函数***********************************************/
    public synchronized int Reset(byte _pm,byte[] _Version)
    {
        // The buffer has three bytes but only 'R','S' is sent (length 2), and _pm is never read.
        byte CMD[] = new byte[3];
        int nRet = UnSupport;
        CMD[0] = 'R';
        CMD[1] = 'S';
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,2,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,2);
        }
        // The 1500 ms pause runs only after a successful send. An interrupt during it is swallowed
        // and the method goes straight on to the version query.
        if(nRet == Success)
        {
            try {
                Thread.sleep(1500);
            }catch (Exception e)
            {
            }
        }
        // The version query runs only after an accepted reset, so a failed reset returns its own
        // code; otherwise the result shows whether reading the version into _Version worked.
        if(nRet == Success && m_type == 0)
        {
            nRet = m_k720_serial.K720_GetVersion(m_macAddress,_Version,RecordInfo);
        }
        else if(nRet == Success && m_type == 1)
        {
            nRet = m_k720_usb.K720_GetVersion(m_macAddress,_Version);
        }
        return nRet;
    }
    public synchronized int Dispenser_Reset(byte _pm,byte[] _Version)
    {
        // Returns UnSupport without calling a driver or reading its arguments.
        return UnSupport;
    }
    public synchronized int CheckCardPosition(byte[] DeviceStatus,byte[] TransportStatus, byte[] CardBoxStatus, byte[] RetainBoxStatus)
    {
        // The four arrays are handed to the driver to fill. This call passes no m_macAddress,
        // unlike most other commands.
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_CheckCardPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_CheckCardPosition(DeviceStatus,TransportStatus,CardBoxStatus,RetainBoxStatus);
        }
        return nRet;
    }

    public synchronized int CheckSensorStates(byte[] _States)
    {
        // The driver fills _States for the stored address. The caller supplies the array and its
        // size.
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SensorQuery(m_macAddress,_States,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SensorQuery(m_macAddress,_States);
        }
        return nRet;
    }
    public synchronized int CheckSensorVoltage(byte[] _Voltage)
    {
        // Returns UnSupport and leaves _Voltage untouched.
        return  UnSupport;
    }
    public synchronized  int EnterCard(byte EnterType,int TimeOut)
    {
        // EnterType and TimeOut are never read, so every call sends 'F','C','8' (length 3),
        // whatever entry mode or timeout is asked for.
        byte CMD[]	= new byte[3];
        int nRet = UnSupport;
        CMD[0] = 'F';
        CMD[1] = 'C';
        CMD[2] = '8';
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,3,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,3);
        }
        return nRet;
    }
    public synchronized int EnterCardUntime(byte EnterType)
    {
        // Builds the same three bytes as EnterCard, so the two methods send identical commands and
        // EnterType is ignored here too.
        byte CMD[]	= new byte[3];
        int nRet = UnSupport;
        CMD[0] = 'F';
        CMD[1] = 'C';
        CMD[2] = '8';
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,3,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,3);
        }
        return nRet;
    }
    public synchronized int MoveCard(byte _PM)
    {
        // Each matched branch returns the driver result directly. A matched _PM with an unknown
        // m_type, or an unmatched _PM, falls through to the final UnSupport. Example: Move_Retain
        // (0x35) goes to the driver as 0x33.
        if(_PM == Move_RfPosition)	//射频位
        {
            if(m_type == 0)
            {
                return m_k720_serial.K720_MoveCard((byte)0x30);
            }
            else if(m_type == 1)
                return m_k720_usb.K720_MoveCard((byte)0x30);
        }
        else if(_PM == Move_FrontClipPosition)		//夹前位
        {
            if(m_type == 0)
            {
                return m_k720_serial.K720_MoveCard((byte)0x31);
            }
            else if(m_type == 1)
                return m_k720_usb.K720_MoveCard((byte)0x31);
        }
        else if(_PM == Move_FrontNonClipPosition)	//非夹前位
        {
            if(m_type == 0)
            {
                return m_k720_serial.K720_MoveCard((byte)0x32);
            }
            else if(m_type == 1)
                return m_k720_usb.K720_MoveCard((byte)0x32);
        }
        else if(_PM == Move_Retain)			//退卡
        {
            if(m_type == 0)
            {
                return m_k720_serial.K720_MoveCard((byte)0x33);
            }
            else if(m_type == 1)
                return m_k720_usb.K720_MoveCard((byte)0x33);
        }
        else if(_PM == Move_CardBox)		//卡盒
        {
            if(m_type == 0)
            {
                return m_k720_serial.K720_MoveCard((byte)0x34);
            }
            else if(m_type == 1)
                return m_k720_usb.K720_MoveCard((byte)0x34);
        }
        // Reached for Move_IcPosition, Move_BackClipPosition, any other byte, or a matched value
        // when m_type is neither 0 nor 1.
        return UnSupport;
    }

    public synchronized int AutoTestICCard(byte[] _IcCardType)
    {
        // This and the next two methods return UnSupport with no device call.
        return  UnSupport;
    }
    public synchronized int PowerOn()
    {
        return  UnSupport;
    }
    public synchronized  int PowerOff()
    {
        return  UnSupport;
    }
    public synchronized  int Led1Control(byte _PM)
    {
        byte CMD[] = new byte[3];
        int nRet = UnSupport;
        // Len sets how many leading bytes of CMD the driver sends, so a 2-byte command leaves
        // CMD[2] unsent.
        int Len = 0;

        CMD[0] = 'L';

        // 0x30 sends 'L','F' (2 bytes). 0x31 sends 'L','P',0 and 0x32 sends 'L','P',2 (3 bytes
        // each).
        if (_PM == 0x30)
        {
            CMD[1] = 'F';
            Len = 2;
        }
        else if(_PM == 0x31)
        {
            CMD[1] = 'P';
            CMD[2] = 0;
            Len = 3;
        }
        else if(_PM  == 0x32)
        {
            CMD[1] = 'P';
            CMD[2] = 2;
            Len = 3;
        }

        // For any other _PM, Len stays 0 and only CMD[0] is set, so the driver is called with a
        // length of zero.
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,Len,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,Len);
        }
        return  nRet;
    }
    public synchronized int SetLedFlickerRate(byte _PM,byte _Rate)
    {
        byte CMD[] = new byte[3];
        int nRet = UnSupport;
        // _PM is never read. _Rate goes out raw as the third byte, so SetLedFlickerRate(anything,
        // 0) sends the same bytes as Led1Control(0x31).
        CMD[0] = 'L';
        CMD[1] = 'P';
        CMD[2] = _Rate;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,3,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,3);
        }
        return  nRet;
    }

    public synchronized int Led2Control(byte _PM)
    {
        byte CMD[] = new byte[3];
        int nRet = UnSupport;
        int Len = 0;

        // Builds exactly the same commands as Led1Control, and nothing in the bytes or the address
        // tells the two LEDs apart.
        CMD[0] = 'L';

        if (_PM == 0x30)
        {
            CMD[1] = 'F';
            Len = 2;
        }
        else if(_PM == 0x31)
        {
            CMD[1] = 'P';
            CMD[2] = 0;
            Len = 3;
        }
        else if(_PM  == 0x32)
        {
            CMD[1] = 'P';
            CMD[2] = 2;
            Len = 3;
        }
        // Like Led1Control, an unmatched _PM reaches here with Len 0.
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_SendCmd(m_macAddress, CMD,Len,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_SendCmd(m_macAddress, CMD,Len);
        }
        return  nRet;
    }
    public synchronized int Eot()
    {
        // Returns UnSupport with no device call.
        return  UnSupport;
    }
    /******************************************磁卡方法****************************************/
    public synchronized int ReadMagcardDecode(byte _track,TrackData[] _data)
    {
        // Neither this nor ClearMagCardData calls a driver. _data is left as passed.
        return UnSupport;
    }
    public synchronized  int ClearMagCardData()
    {
        return UnSupport;
    }
    /******************************************MiFare One S50********************************************/
    public synchronized int S50DetectCard()
    {
        // The S50 methods forward the stored address plus their arguments. The serial path also
        // gets RecordInfo.
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_S50DetectCard(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50DetectCard(m_macAddress);
        }
        return nRet;
    }
    public synchronized int S50GetCardID(byte[] _CardID)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The driver writes the card ID into the caller's _CardID. Its required size is not
            // checked here.
            nRet = m_k720_serial.K720_S50GetCardID(m_macAddress,_CardID,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50GetCardID(m_macAddress,_CardID);
        }
        return nRet;
    }
    public synchronized int S50LoadSecKey(byte _BlockAddr, byte _KEYType, byte[] _KEY)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The block address goes through unsplit here, unlike the read, write and value
            // methods, which split it into two parts.
            nRet = m_k720_serial.K720_S50LoadSecKey(m_macAddress,_BlockAddr,_KEYType,_KEY,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50LoadSecKey(m_macAddress,_BlockAddr,_KEYType,_KEY);
        }
        return nRet;
    }
    public synchronized int S50ReadBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The flat block number is split by 4 into quotient and remainder, so block 9 is sent
            // as (2, 1). Because byte is signed, an address of 0x80 or more arrives negative, and
            // so do its parts: 0x80 is -128, giving (-32, 0).
            nRet = m_k720_serial.K720_S50ReadBlock(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50ReadBlock(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S50WriteBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split as S50ReadBlock. _BlockData is passed as is, and its length is not
            // checked here.
            nRet = m_k720_serial.K720_S50WriteBlock(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50WriteBlock(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S50InitValue(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same /4 and %4 split as the read and write methods.
            nRet = m_k720_serial.K720_S50InitValue(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50InitValue(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S50Increment(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split. The amount is carried in _BlockData, which is forwarded unchanged.
            nRet = m_k720_serial.K720_S50Increment(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50Increment(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S50Decrement(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split and forwarding as S50Increment, but through the decrement call.
            nRet = m_k720_serial.K720_S50Decrement(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50Decrement(m_macAddress,(byte)(_BlockAddr/4),(byte)(_BlockAddr%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S50Halt()
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Needs only the stored address, plus RecordInfo on serial.
            nRet = m_k720_serial.K720_S50Halt(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S50Halt(m_macAddress);
        }
        return nRet;
    }
    public synchronized int S50ModifyKey(byte _Sector, byte _KEYType, byte[] _KEY)
    {
        // Returns UnSupport. No key is sent.
        return UnSupport;
    }
    /**************************************MiFare One S70 操作****************************************/
    public synchronized int S70DetectCard()
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The S70 methods repeat the S50 pattern call for call through the S70-named driver
            // methods.
            nRet = m_k720_serial.K720_S70DetectCard(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70DetectCard(m_macAddress);
        }
        return nRet;
    }
    public synchronized int S70GetCardID(byte[] _CardID)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_S70GetCardID(m_macAddress,_CardID,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70GetCardID(m_macAddress,_CardID);
        }
        return nRet;
    }
    public synchronized int S70LoadSecKey(byte _BlockAddr, byte _KEYType, byte[] _KEY)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // As with S50LoadSecKey, the block address is passed unsplit.
            nRet = m_k720_serial.K720_S70LoadSecKey(m_macAddress,_BlockAddr,_KEYType,_KEY,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70LoadSecKey(m_macAddress,_BlockAddr,_KEYType,_KEY);
        }
        return nRet;
    }
    public synchronized int S70ReadBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same /4 and %4 split, of the address read as 0 to 255, so S70's sector*4+block comes
            // back whole: block 127 is sent as (31, 3), and 133 (sector 33, block 1) as (33, 1).
            nRet = m_k720_serial.K720_S70ReadBlock(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70ReadBlock(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S70WriteBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split as S70ReadBlock. The data array is forwarded unchanged.
            nRet = m_k720_serial.K720_S70WriteBlock(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70WriteBlock(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S70InitValue(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split as the other S70 value methods.
            nRet = m_k720_serial.K720_S70InitValue(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70InitValue(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S70Increment(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split. The amount is in _BlockData.
            nRet = m_k720_serial.K720_S70Increment(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70Increment(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S70Decrement(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same split as S70Increment, but through the decrement call.
            nRet = m_k720_serial.K720_S70Decrement(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70Decrement(m_macAddress,(byte)((_BlockAddr&0xFF)/4),(byte)((_BlockAddr&0xFF)%4),_BlockData);
        }
        return nRet;
    }
    public synchronized int S70Halt()
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Takes only the address.
            nRet = m_k720_serial.K720_S70Halt(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_S70Halt(m_macAddress);
        }
        return nRet;
    }
    public synchronized int S70ModifyKey(byte _Sector, byte _KEYType, byte[] _KEY)
    {
        // Returns UnSupport without sending the key.
        return UnSupport;
    }

    /**************************************Mifare UL MF0IC_TYPE 操作****************************************/
    public synchronized int ULDetectCard()
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // UL methods forward the stored address like the S50 group.
            nRet = m_k720_serial.K720_ULDetectCard(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_ULDetectCard(m_macAddress);
        }
        return nRet;
    }
    public synchronized int ULGetCardID(byte[] _CardID)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            nRet = m_k720_serial.K720_ULGetCardID(m_macAddress,_CardID,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_ULGetCardID(m_macAddress,_CardID);
        }
        return nRet;
    }
    public synchronized int ULReadBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Unlike S50 and S70, the UL block address is passed through without the /4 and %4
            // split.
            nRet = m_k720_serial.K720_ULReadBlock(m_macAddress,_BlockAddr,_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_ULReadBlock(m_macAddress,_BlockAddr,_BlockData);
        }
        return nRet;
    }
    public synchronized int ULWriteBlock(byte _BlockAddr, byte[] _BlockData)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The address is passed unsplit, as in ULReadBlock.
            nRet = m_k720_serial.K720_ULWriteBlock(m_macAddress,_BlockAddr,_BlockData,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_WriteBlock(m_macAddress,_BlockAddr,_BlockData);
        }
        return nRet;
    }
    public synchronized int ULHalt()
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Takes only the address, plus RecordInfo on serial.
            nRet = m_k720_serial.K720_ULHalt(m_macAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_ULHalt(m_macAddress);
        }
        return nRet;
    }

    /**************************************15693指令****************************************/
    public synchronized int d15693GetUid(byte[] Uid)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The driver writes the UID into the caller's Uid array.
            nRet = m_k720_serial.K720_15693GetUid(m_macAddress,Uid,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693GetUid(m_macAddress,Uid);
        }
        return nRet;
    }
    public synchronized int d15693ReadData(boolean bUid,byte[] Uid,byte BlockAddr, byte BlockLen, byte[] _BlockData, byte[]ReadBlockLen)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // bUid and Uid are forwarded as given, and their meaning is left to the driver.
            // ReadBlockLen and _BlockData are the caller's arrays for the driver to fill.
            nRet = m_k720_serial.K720_15693ReadData(m_macAddress,bUid,Uid,BlockAddr,BlockLen,_BlockData,ReadBlockLen,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693ReadData(m_macAddress,bUid,Uid, BlockAddr, BlockLen, _BlockData,ReadBlockLen);
        }
        return nRet;
    }
    public synchronized int d15693WriteData(boolean bUid,byte[] Uid,byte BlockAddr, byte BlockLen, byte[] _BlockData, byte[] WriteBlockLen)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same argument order as d15693ReadData, with WriteBlockLen in the length slot.
            nRet = m_k720_serial.K720_15693WriteData(m_macAddress,bUid,Uid,BlockAddr,BlockLen,_BlockData,WriteBlockLen,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693WriteData(m_macAddress,bUid,Uid,BlockAddr,BlockLen,_BlockData,WriteBlockLen);
        }
        return nRet;
    }
    public synchronized int d15693ChooseCard(boolean bUid,byte[] Uid)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Only the flag, the UID and the address are sent.
            nRet = m_k720_serial.K720_15693ChooseCard(m_macAddress,bUid,Uid,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693ChooseCard(m_macAddress,bUid,Uid);
        }
        return nRet;
    }
    public synchronized int d15693GetMessage(boolean bUid,byte[] Uid,byte[] Message1)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Message1 is the caller's array, handed to the driver.
            nRet = m_k720_serial.K720_15693GetMessage(m_macAddress,bUid,Uid,Message1,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693GetMessage(m_macAddress,bUid,Uid,Message1);
        }
        return nRet;
    }
    public synchronized  int d15693ReadSafeBit(boolean bUid,byte[] Uid, byte BlockAddr, byte BlockLen,byte[] ReadBlockLen, byte[] BlockLockStatus)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Forwards the block range together with both output arrays, ReadBlockLen and
            // BlockLockStatus.
            nRet = m_k720_serial.K720_15693ReadSafeBit(m_macAddress,bUid,Uid,BlockAddr,BlockLen,ReadBlockLen,BlockLockStatus,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693ReadSafeBit(m_macAddress,bUid,Uid,BlockAddr,BlockLen,ReadBlockLen,BlockLockStatus);
        }
        return nRet;
    }
    public synchronized int d15693WriteDSFID(boolean bUid,byte[] Uid, byte WriteBit)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // WriteBit is forwarded as the single value byte.
            nRet = m_k720_serial.K720_15693WriteDSFID(m_macAddress,bUid,Uid,WriteBit,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693WriteDSFID(m_macAddress,bUid,Uid,WriteBit);
        }
        return nRet;
    }
    public synchronized int d15693WriteAFI(boolean bUid,byte[] Uid,byte WriteBit)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same shape as d15693WriteDSFID, through the AFI call.
            nRet = m_k720_serial.K720_15693WriteAFI(m_macAddress,bUid,Uid,WriteBit,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693WriteAFI(m_macAddress,bUid,Uid,WriteBit);
        }
        return nRet;
    }
    public synchronized int d15693LockBlock(boolean bUid,byte[] Uid, byte LockAddress)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // LockAddress is sent as given, with no range check here.
            nRet = m_k720_serial.K720_15693LockBlock(m_macAddress,bUid,Uid,LockAddress,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693LockBlock(m_macAddress,bUid,Uid,LockAddress);
        }
        return nRet;
    }
    public synchronized int d15693LockAFI(boolean bUid,byte[] Uid)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Takes only the UID flag and the UID.
            nRet =  m_k720_serial.K720_15693LockAFI(m_macAddress,bUid,Uid,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693LockAFI(m_macAddress,bUid,Uid);
        }
        return nRet;
    }
    public synchronized int d15693LockDSFID(boolean bUid,byte[] Uid)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // Same shape as d15693LockAFI, through the DSFID call.
            nRet = m_k720_serial.K720_15693LockDSFID(m_macAddress,bUid,Uid,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_15693LockDSFID(m_macAddress,bUid,Uid);
        }
        return nRet;
    }
    /****************************CPU卡指令********************************/
    public synchronized int CPUTypeACardPowerOn(byte[] szATR)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // szATR is the caller's buffer, passed to the driver to fill.
            nRet = m_k720_serial.K720_CPUCardPowerOn(m_macAddress,szATR,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_CPUCardPowerOn(m_macAddress,szATR);
        }
        return nRet;
    }
    public synchronized  int CPUTypeAAPDU(byte SCH, int _dataLen, byte[] _APDUData, byte[] RCH,byte[] _exData, int[] _exdataLen)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // _dataLen is passed separately from _APDUData, so the caller's length, not the array
            // length, is what goes to the driver. RCH, _exData and _exdataLen are the caller's
            // arrays, handed to the driver.
            nRet = m_k720_serial.K720_CPUAPDU(m_macAddress,SCH,_dataLen,_APDUData,RCH,_exData,_exdataLen,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_CPUAPDU(m_macAddress,SCH,_dataLen,_APDUData,RCH,_exData,_exdataLen);
        }
        return  nRet;
    }
    public synchronized int CPUTypeACardReadICCardNum(int[] length, byte[] CardId)
    {
        // PbocCardReader talks to the card through the three CallBackInterface methods below.
        PbocCardReader.callback = this;
        return PbocCardReader.readTrack2(length, CardId);
    }
    public synchronized int CPUTypeACardPowerOff()
    {
        // Returns UnSupport with no device call.
        return  UnSupport;
    }
    public int Apdu_PowerOn(byte[] responseData, byte[] atrData)
    {
        // The ATR goes into responseData: PbocCardReader's atrData holds only 2 bytes.
        return CPUTypeACardPowerOn(responseData);
    }
    public int Apdu_Command(int slot, int length, byte[] command, byte[] response, int[] responseLength)
    {
        // response gets the reply with SW1 SW2, and responseLength counts them.
        return CPUTypeAAPDU((byte)slot, length, command, new byte[1], response, responseLength);
    }
    public int Apdu_PowerOff()
    {
        return CPUTypeACardPowerOff();
    }
    /**************************************IC TYPE****************************************/
    public synchronized int IcCardPowerOn()
    {
        // Contact IC power control returns UnSupport in both directions.
        return  UnSupport;
    }
    public synchronized int IcCardPowerOff()
    {
        return  UnSupport;
    }
    /*************************************CPU TYPE************************************/
    public synchronized int CpuCardColdReset(byte[] _CPUType, byte[] _RstData, byte[] _RstdataLen)
    {
        // The contact CPU methods from here on all return UnSupport and leave their arrays
        // untouched.
        return UnSupport;
    }
    public synchronized int CpuCardPowerOff()
    {
        return UnSupport;
    }
    public synchronized int CpuCardWarmReset(byte _VOLTAGE,byte[] _CPUType, byte[] _RstData, byte[] _RstdataLen)
    {
        return UnSupport;
    }
    public synchronized int CPUT0APDU(int _dataLen, byte[] _APDUData, byte[] _exData, int[] _exdataLen)
    {
        return UnSupport;
    }
    public synchronized int CPUT1APDU(int _dataLen, byte[] _APDUData, byte[] _exData, int[] _exdataLen)
    {
        return UnSupport;
    }
    public synchronized int CpuCardReadICCardNum(int[] length, byte[] CardId)
    {
        return UnSupport;
    }
    /*************************************SIM TYPE************************************/
    public synchronized  int SimColdReset(byte[] _SIMTYPE, byte[] _RstData, int[] _RstdataLen)
    {
        // The SIM methods all return UnSupport and leave their arrays untouched.
        return UnSupport;
    }
    public synchronized int SimCardPowerOff()
    {
        return UnSupport;
    }
    public synchronized int SimWarmReset(byte _VOLTAGE,byte[] _SIMTYPE, byte[] _RstData, int[] _RstdataLen)
    {
        return UnSupport;
    }
    public synchronized int SimT0APDU(int _dataLen, byte[] _APDUData, byte[] _exData, int[] _exdataLen)
    {
        return UnSupport;
    }
    public synchronized int SimT1APDU(int _dataLen, byte[] _APDUData, byte[] _exData, int[] _exdataLen)
    {
        return UnSupport;
    }
    public synchronized int SimSelect(byte SIMNo)
    {
        return UnSupport;
    }
    /**************************************SENDER************************************************/
    public synchronized int SendCard(byte _PM)
    {
        // Returns UnSupport whatever _PM is.
        return  UnSupport;
    }

    /**************************************读取Setting信息************************************************/
    public synchronized int GetSettingInfo(byte[] info)
    {
        int nRet = UnSupport;
        if(m_type == 0)
        {
            // The driver fills info for the stored address. The caller supplies the buffer.
            nRet = m_k720_serial.K720_CheckSetting(m_macAddress,info,RecordInfo);
        }
        else if(m_type == 1)
        {
            nRet = m_k720_usb.K720_CheckSetting(m_macAddress,info);
        }
        return nRet;
    }

    /**************************************Error Message************************************************/
    public synchronized String Error_Message()
    {
        // Reads the code from MainActivity.nRet instead of a parameter, so it describes whatever
        // MainActivity last stored. Only UnSupport gets text, in Chinese or English depending on
        // MainActivity.m_Englisg. Any other code gives an empty string.
        String str =  "";
        if(MainActivity.nRet == UnSupport)
        {
            if(MainActivity.m_Englisg == false)
                str = "不支持的命令接口";
            else
                str = "Unsupported interface";
        }
        return  str;
    }
}
