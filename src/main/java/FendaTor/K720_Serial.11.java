/*
 * Decodes the status of a card dispenser. K720_CheckCardPosition calls K720_SensorQuery, then
 * folds bits from the first four reply bytes into one status byte each for the device, the
 * transport channel, the card box and the retain box, using the byte constants declared at the
 * top. ErrorCode is a separate static lookup that turns a numeric result code into Chinese or
 * English text, including the serial-port failures. The two paths share no state except that the
 * query always targets the static m_MacAddr, and no call order between them is required.
 */
package FendaTor;

/**
 * The constants and m_MacAddr are static, so every instance decodes with the same values and
 * queries the same device address.
 */
public class K720_Serial {
    
    //设备状态
    static byte IDLE=0x30;        //空闲状态
    static byte FAULT=0x31;     //故障状态
    static byte READY_FAILED=0x32;  //就绪故障
    /**
     * FAULT and READY_FAILED come from Recv[0] bits 0x04 and 0x02. The four states from here down
     * come from Recv[1] bits 0x08, 0x04, 0x02 and 0x01, tested in that order of priority, and IDLE
     * is used when none of these six bits is set.
     */
    static byte SENDINGCARD=0x33;    //正在送卡
    static byte RETAININGCARD=0x34;   //正在退卡
    static byte SENDCARD_FAILED=0x35;  //送卡故障
    static byte RETAINCARD_FAILED=0x36; //退卡故障
    
     //传输通道状态
    static byte OVERLAP=0x30;   //传输通道重卡
    /**
     * OVERLAP and JAM come from Recv[2] bits 0x04 and 0x02. The last three states come from
     * Recv[3]: bit 0x02 set gives MEDIAPRESENT, low bits 00 give MEDIANOTPRESENT, and low bits 01
     * give MEDIAENTERING.
     */
    static byte JAM=0x31;       //传输通道卡片堵塞
    static byte MEDIAPRESENT=0x32;   //传输通道有卡片
    static byte MEDIANOTPRESENT=0x33; //传输通道无卡片
    static byte MEDIAENTERING=0x34;  //传输通道有卡片通过
   
    //卡箱状态
    static byte CARDBOXEMPTY=0x30;     //卡箱空卡
    /**
     * EMPTY comes from Recv[3] bit 0x08 and LESS from Recv[2] bit 0x01. NOTFULL needs Recv[0] bit
     * 0x01 with Recv[2] bit 0x08 clear, FULL is Recv[2] bit 0x08, and MORE is whatever is left.
     * Numerically MORE (0x32) sits below NOTFULL (0x33).
     */
    static byte CARDBOXLESS=0x31;      //卡箱卡片较少
    static byte CARDBOXMORE=0x32;      //卡箱卡片较多
    static byte CARDBOXNOTFULL=0x33;   //卡箱不满卡
    static byte CARDBOXFULL=0x34;      //卡箱满卡
    
    //退卡箱状态
    static byte RETAINBOXNOTFULL=0x30;   //回收箱不满卡
    /**
     * Decided by Recv[0] bit 0x08 alone: set gives RETAINBOXFULL and clear gives RETAINBOXNOTFULL,
     * so this output is always written when the query succeeds.
     */
    static byte RETAINBOXFULL=0x31;      //回收箱满卡
    
    /**
     * Device address sent with every sensor query; it starts at 0. Because it is public and
     * static, changing it from anywhere redirects all later K720_CheckCardPosition calls on every
     * instance.
     */
    public static byte m_MacAddr = 0;  
    
    //查询传感器并解析设备、传输通道、卡箱和回收箱状态
    public synchronized int K720_CheckCardPosition(byte[] DeviceStatus, byte[] TransportStatus,  byte[] CardBoxStatus,  byte[] RetainBoxStatus)
    {
        // A fresh ten-byte buffer is allocated on each call, so no sensor bytes carry over between
        // calls; only Recv[0] through Recv[3] are read below.
        byte[] Recv = new byte[10];
        // RecordInfo is passed to the query but never read here, and it is dropped when the method
        // returns.
        String[] RecordInfo= new String[2];
        // Everything depends on nRet: only a zero result lets the bits be decoded. Because the
        // method is synchronized, two threads calling on the same instance run their queries one
        // after the other.
        int nRet = K720_SensorQuery(m_MacAddr, Recv, RecordInfo);
        
        // Each chain tests bits in priority order and the first match wins. For example,
        // Recv[0]=0x06 has both 0x04 and 0x02 set, so the device gets FAULT rather than
        // READY_FAILED and Recv[1] is never checked. Transport is always set, because failing the
        // Recv[3] 0x02 test leaves its low two bits at 0 or 1. Card box is always set too: the
        // final test runs only after Recv[3] bit 0x08 and Recv[2] bit 0x01 were already found
        // clear, so it always holds.
        if(nRet==0)
        {
            //设备状态
            if((Recv[0]&0x04)==0x04)
                DeviceStatus[0]=FAULT;  //故障
                else if((Recv[0]&0x02)==0x02)
                    DeviceStatus[0]=READY_FAILED; //就绪故障
                    else if((Recv[1]&0x08)==0x08)
                        DeviceStatus[0]=SENDINGCARD;//正在送卡
                        else if((Recv[1]&0x04)==0x04)
                            DeviceStatus[0]=RETAININGCARD; //正在退卡
                            else if((Recv[1]&0x02)==0x02)
                                DeviceStatus[0]=SENDCARD_FAILED; //送卡故障
                                else if((Recv[1]&0x01)==0x01)
                                    DeviceStatus[0]=RETAINCARD_FAILED;  //退卡故障
                                    else   
                                         DeviceStatus[0]=IDLE;    //空闲
            
            //传送通道状态
            if((Recv[2]&0x04)==0x04)
                TransportStatus[0]=OVERLAP;  //重卡
               else if((Recv[2]&0x02)==0x02)
                    TransportStatus[0]=JAM;  //卡片堵塞
                    else if((Recv[3]&0x02)==0x02)
                        TransportStatus[0]=MEDIAPRESENT; //传输通道有卡片
                        else if((Recv[3]&0x03)==0x00)
                            TransportStatus[0]=MEDIANOTPRESENT ;  //传输通道无卡片
                            else if((Recv[3]&0x03)==0x01)                             
                                 TransportStatus[0]=MEDIAENTERING;  //传输通道有卡片通过
            //卡箱状态
            if((Recv[3]&0x08)==0x08)
                CardBoxStatus[0]=CARDBOXEMPTY;  //卡箱空卡
               else if((Recv[2]&0x01)==0x01)
                    CardBoxStatus[0]=CARDBOXLESS;  //卡箱卡片较少
                    else if((Recv[0]&0x01)==0x01&&(Recv[2]&0x08)==0x00)
                        CardBoxStatus[0]=CARDBOXNOTFULL; //卡箱不满卡
                        else if((Recv[2]&0x08)==0x08)
                             CardBoxStatus[0]=CARDBOXFULL;  //卡箱满卡
                             else if((Recv[3]&0x08)==0x00&&(Recv[2]&0x01)==0x00 )                              
                                 CardBoxStatus[0]=CARDBOXMORE;  //卡箱卡片较多
                                 
             //退卡回收箱状态                  
              if((Recv[0]&0x08)==0x08)
                  RetainBoxStatus[0]=RETAINBOXFULL; //回收箱满卡
                 else
                     RetainBoxStatus[0]=RETAINBOXNOTFULL; //回收箱不满卡
                     
        }
        // Returns the query's code unchanged. On any nonzero value none of the four arrays was
        // written, so callers must check the code before reading index 0 of any array, and each
        // array needs at least one element.
        return nRet;
    }
    
    
    //错误代码解释
    public static String ErrorCode(int Error_Code,int LanguageFlag)
    {
        // str starts empty, so a code missing from the Chinese table comes back as an empty
        // string. The English branch replaces unmatched codes with its own default text.
        String str="";
        // LanguageFlag 0 selects the Chinese table; every other value, including negatives,
        // selects English.
        if(LanguageFlag==0)
        {
           // Negative codes cover local failures: -101 to -122 are serial-port and framing steps
           // and -200 is a bad parameter. Zero and positive codes cover command, power, sensor and
           // transport failures, then card-chip failures in blocks: 33-36 CPU, 48-51 SAM, 64-74
           // RF, and 80 upward for contact chips.
           switch (Error_Code) {
            // -999 and -998 are matched only to return empty text, which is the same result as an
            // unknown code in this table.
            case -999:
                str ="";
                break;
            case -998:
                str ="";
                break;
            case -200:
                str = "参数错误";
                break;
            case -122:
                str = "无权限操作串口";
                break;
            case -121:
                str = "STX验证错误";
                break;
            case -120:
                str = "ACK验证错误";
                break;
            case -107:
                str = "串口写入多个字节错误";
                break;
            case -106:
                str = "串口写入单个字节错误";
                break;
            case -105:
                str = "串口关闭错误";
                break;
            case -104:
                str = "串口读取数据长度错误";
                break;
            case -103:
                str = "串口读取数据错误";
                break;
            case -102:
                str = "串口参数设置错误";
                break;
            case -101:
                str = "串口打开错误";
                break;
            // -3 appears only in the Chinese table; with any other LanguageFlag it falls to the
            // English default message.
            case -3:
                str="进卡超时";
                break;
            case -1:
                str = "一般错误";
                break;
            case 0:
                str = "未定义的命令";
                break;
            case 1:
                str = "命令参数错误";
                break;
            case 2:
                str = "命令数据错误";
                break;
            case 3:
                str = "命令不能执行";
                break;
            case 4:
                str = "命令执行失败";
                break;
            case 5:
                str = "电源错误，过高>13v";
                break;
            case 6:
                str = "电源错误，过低<10v";
                break;
            case 7:
                str = "主电源过低或不存在";
                break;
            case 8:
                str = "传感器异常";
                break;
             // There is no case 9. It and the other gaps, such as 71, 72, 84, 85, 108 to 111 and
             // 116 to 127, fall through to the default.
             case 10:
                str = "卡片堵塞";
                break;
            case 11:
                str = "打开闸门失败";
                break;  
            case 12:
                str = "卡片异常，有长卡";
                break;
            case 13:
                str = "卡片异常，有短卡";
                break;  
            case 14:
                str = "后进卡超时";
                break;  
            case 33:
                str = "CPU卡复位失败";
                break;
            case 34:
                str = "T=0的CPU卡片命令执行失败";
                break;
            case 35:
                str = "T=1的CPU卡片容量请求失败";
                break;
            case 36:
                str = "T=1的CPU卡片命令执行失败";
                break;
            case 48:
                str = "SAM卡片复位失败";
                break;
            case 49:
                str = "T=0的SAM卡命令执行失败";
                break;
            case 50:
                str = "T=1的SAM卡容量请求失败";
                break;
            case 51:
                str = "T=1的SAM卡命令执行失败";
                break;
            case 64:
                str = "射频卡位置无卡,射频卡的操作命令不能执行";
                break;
            case 65:
                str = "寻卡失败";
                break;
            case 66:
                str = "读序列号失败";
                break;
            case 67:
                str = "验证密码错误";
                break;
            case 68:
                str = "选择卡片错误";
                break;
            case 69:
                str = "读数据失败";
                break;
            case 70:
                str = "写数据失败";
                break;
            case 73:
                str = "增值失败";
                break;
            case 74:
                str = "减值失败";
                break;
            case 80:
                str = "IC卡位置无卡片，IC卡命令不能执行";
                break;
            case 81:
                str = "AT24系列卡读数据失败";
                break;
            case 82:
                str = "AT24系列卡写数据失败";
                break;
            case 83:
                str = "AT45DB041卡片复位失败";
                break;
            case 86:
                str = "AT88S1608卡片复位失败";
                break;
            case 87:
                str = "AT88S1608卡片密码校验错误";
                break;
            case 88:
                str = "AT88S1608卡片读数据错误";
                break;
            case 89:
                str = "AT88S1608卡片写数据错误";
                break;
            case 90:
                str = "AT88S1608卡片写熔丝错误";
                break;
            case 91:
                str = "AT88S1608卡片初始化认证错误";
                break;
            case 92:
                str = "AT88S1608卡片校验认证错误";
                break;
            case 93:
                str = "AT88S102卡片复位错误";
                break;
            case 94:
                str = "AT88S102卡片校验密码错误";
                break;
            case 95:
                str = "AT88S102卡片报销";
                break;
            case 96:
                str = "AT88S102擦拭操作失败";
                break;
            case 97:
                str = "AT88S102写操作失败";
                break;
            case 98:
                str = "AT88S102设置密码错误";
                break;
            case 99:
                str = "AT88S1604复位错误";
                break;
            case 100:
                str = "AT88S1604校验密码错误";
                break;
            case 101:
                str = "AT88S1604卡片报销";
                break;
            case 102:
                str = "AT88S1604擦除错误";
                break;
            case 103:
                str = "AT88S1604写错误";
                break;
            case 104:
                str = "AT88S1604读错误";
                break;
            case 105:
                str = "SLE4442复位错误";
                break;
            case 106:
                str = "SLE4442卡片报销";
                break;
            case 107:
                str = "SLE4442卡片密码错误";
                break;
            case 112:
                str = "SLE4428复位失败";
                break;
            case 113:
                str = "SLE4428卡片报销";
                break;
            case 114:
                str = "SLE4428卡片密码校验错误";
                break;
            case 115:
                str = "SLE4428设置密码错误";
                break;
            case 128:
                str = "卡片离开射频位置";
                break;
            case 129:
                str = "卡片不支持CID";
                break;
            // An unmatched code leaves str as it was set at the start.
            default:
                break;
        }
    }
        else
        {
             // The English table has no entries for -999, -998 or -3, so those codes get the
             // default message here.
             switch (Error_Code) {
            case -200:
                str = "Bad Parameter";
                break;
            case -122:
                str = "Have No Right Option Serial";
                break;
            case -121:
                str = "STX Check Error";
                break;
            case -120:
                str = "ACK Check Error";
                break;          
            case -107:
                str = "Write data Error";
                break;
            case -106:
                str = "Write one byte Error";
                break;
            case -105:
                str = "Close Serial Error";
                break;
            case -104:
                str = "Read Data length Error";
                break;
            case -103:
                str = "Read Data Error";
                break;
            case -102:
                str = "Set Serial Parameter Error";
                break;
            case -101:
                str = "Open Serial Error";
                break;
            case -1:
                str = "Parameter Error";
                break;
            case 0:
                str = "Undefine Command";
                break;
            case 1:
                str = "Command Parameter Error";
                break;
            case 2:
                str = "Command Data Error";
                break;
            case 3:
                str = "Command Do not Excute";
                break;
            case 4:
                str = "Command Excute Failed";
                break;
            case 5:
                str = "Undefine Command";
                break;
            case 6:
                str = "Power Error, Vlotage is exceed 13V";
                break;
            case 7:
                str = "Power Error, Vlotage is less than 10V";
                break;
            case 8:
                str = "Sensor Error";
                break;
          
            case 10:
                str = "Card jam";
                break;
            case 11:
                str = "Open the valve failure";
                break;
            case 12:
                str = "Card Error,have long Card";
                break;
            case 13:
                str = "Card Error,have short Card";
                break;
            case 14:
                str = "Back Enter Card TimeOut";
                break;
            case 33:
                str = "CPU Card Reset Failed";
                break;
            case 34:
                str = "T=0 CPU Card Command Excute Failed";
                break;
            case 35:
                str = "T=1 CPU Card request Memory Failed";
                break;
            case 36:
                str = "T=1 CPU Card Command Excute Failed";
                break;
            case 48:
                str = "SAM Card Reset Failed";
                break;
            case 49:
                str = "T=0 SAM Card Command Excute Failed";
                break;
            case 50:
                str = "T=1 SAM Card request Memory Failed";
                break;
            case 51:
                str = "T=1 SAM Card Command Excute Failed";
                break;
            case 64:
                str = "No Card in RF Position,RF Option Command  Do not Excute";
                break;
            case 65:
                str = "Detect Card Failed";
                break;
            case 66:
                str = "Get Card ID Failed";
                break;
            case 67:
                str = "Verify PassWord Failed";
                break;
            case 68:
                str = "Choose Card Error";
                break;
            case 69:
                str = "Read Data Failed";
                break;
            case 70:
                str = "Write Data Failed";
                break;
            case 73:
                str = "Increase Value Failed";
                break;
            case 74:
                str = "Decrease Value Failed";
                break;
            case 80:
                str = "IC Card Position have no Card，IC Card Command Do not Excute";
                break;
            case 81:
                str = "AT24 Type Card Read Data Failed";
                break;
            case 82:
                str = "AT24 Type Card Write Data Failed";
                break;
            case 83:
                str = "AT45DB041 Card Reset Failed";
                break;
            case 86:
                str = "AT88S1608 Card Reset Failed";
                break;
            case 87:
                str = "AT88S1608 Card Verify PassWord Error";
                break;
            case 88:
                str = "AT88S1608 Card Read Data Error";
                break;
            case 89:
                str = "AT88S1608 Card Write Data Error";
                break;
            case 90:
                str = "AT88S1608 Card Write Fuse Error";
                break;
            case 91:
                str = "AT88S1608 Card Initialization Verify Error";
                break;
            case 92:
                str = "AT88S1608 Card Verify Authentication Error";
                break;
            case 93:
                str = "AT88S102 Card Reset Error";
                break;
            case 94:
                str = "AT88S102 Card Verify PassWord Error";
                break;
            case 95:
                str = "AT88S102 Card Damage";
                break;
            case 96:
                str = "AT88S102 Card Erase Option Failed";
                break;
            case 97:
                str = "AT88S102 Card Write Option Failed";
                break;
            case 98:
                str = "AT88S102 Card Set PassWord Error";
                break;
            case 99:
                str = "AT88S1604 Card Reset Error";
                break;
            case 100:
                str = "AT88S1604 Card Verify PassWord Error";
                break;
            case 101:
                str = "AT88S1604 Card Damage";
                break;
            case 102:
                str = "AT88S1604 Card Erase Option Failed";
                break;
            case 103:
                str = "AT88S1604 Card Write Option Failed";
                break;
            case 104:
                str = "AT88S1604 Card Read Option Failed";
                break;
            case 105:
                str = "SLE4442 Card Reset Error";
                break;
            case 106:
                str = "SLE4442 Card Damage";
                break;
            case 107:
                str = "SLE4442 Card PassWord Error";
                break;
            case 112:
                str = "SLE4428 Card Reset Error";
                break;
            case 113:
                str = "SLE4428 Card Damage";
                break;
            case 114:
                str = "SLE4428 Card Verify PassWord Error";
                break;
            case 115:
                str = "SLE4428 Card Set PassWord Error";
                break;
           case 128:
                str = "Card leave RF Position";
                break;
           case 129:
                str = "No Suuport CID";
                break;
            // An unmatched code here yields a fixed message, so this branch never returns empty
            // text.
            default:
                str = "Undefine Error Code";
                break;
        }
        }
        // The caller always gets a non-null String; only the Chinese branch can return an empty
        // one.
        return str;
    }
   
}
