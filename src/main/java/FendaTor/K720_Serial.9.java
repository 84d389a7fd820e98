/*
 * Builds addressed command frames, sends them with SendData, and turns the reply collected by
 * CommandEX_Addr into a return code and output arrays. Every frame is STX, a two-character
 * address, a two-byte high-first length of the command bytes, the command bytes, 0x03, and the
 * CalXOR check byte computed over everything before it. Each public method runs the same steps in
 * order: check the address, build the frame, send it, write the sent bytes to RecordInfo[0], then
 * read and classify the reply. K720_SendCmd sends caller-supplied bytes instead and waits only for
 * K720_AckEnq. All methods are synchronized on the instance, so only one exchange runs at a time.
 */
package FendaTor;

public class K720_Serial {

    /**
     * Return codes. OK is success. ERR means the reply did not echo the command. Bad_Parameter
     * (-200) means an address outside 0..15, or an 'N' reply whose code byte is 0. Any other
     * device code is returned as the raw reply byte.
     */
    static int ERR = -1;
    static int OK =    0;
    /**
     * STX opens every frame. The value 0x03 closes the command bytes just before the check byte.
     */
    static byte STX = 0x02;
    static int Bad_Parameter = -200;

    private static String TAG1 = "Call Function";
    /**
     * Debug guards every LogUtiltemp1 call together with its string building. When it is false, no
     * log text is formed and ByteArrayToString is never called from these branches.
     */
    private static boolean Debug = false;

    /**
     * Sends command 'H' '<'. When bUid is set it adds flag 0x22 and an 8-byte UID; otherwise it
     * adds flag 0x02 alone. Only the reply status is reported, and no reply data is copied out.
     */
    public synchronized int  K720_15693LockDSFID(byte MacAddr, boolean bUid, byte Uid[], String[] RecordInfo)
    {
        // The frame here is at most 1+2+2+11+1+1 = 18 bytes, so both 300-byte buffers leave ample
        // room.
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;
        int i = 0;

        SendBuf[MsgLen++] = STX;
        // Addresses 0..15 are sent as two ASCII characters. For 7: '0', then 7+0x30 = 0x37 '7'.
        // For 12: '1' (0x31), then 12+0x30-10 = 0x32 '2'. MacAddr is a signed byte, so negative
        // values fail this test as well.
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }

            if(bUid)
            {
                // LL counts only the command bytes: 'H', '<', the flag and, with a UID, 8 more. So
                // 3+8 = 11 gives 0x00, 0x0B, and without a UID 3 gives 0x00, 0x03.
                SendBuf[MsgLen++] = (byte)((3+8)/256);	// LL
                SendBuf[MsgLen++] = (byte)((3+8)%256);
            }
            else
            {
                SendBuf[MsgLen++] = (byte)((3+0)/256);	// LL
                SendBuf[MsgLen++] = (byte)((3+0)%256);
            }
            SendBuf[MsgLen++] = 0x48; // 'H'
            SendBuf[MsgLen++] = 0x3c; // '<'
            if(bUid)
            {
                SendBuf[MsgLen++] = 0x22;
                try
                {
                    // If Uid is null or shorter than 8 bytes, the copy throws before writing
                    // anything and the exception is dropped. The zero bytes of the fresh buffer go
                    // out in its place. MsgLen still advances by 8, so the frame still matches LL.
                    System.arraycopy(Uid, 0, SendBuf, MsgLen, 8);
                }
                catch(Exception eException)
                {
                }
                MsgLen += 8;
            }
            else
            {
                SendBuf[MsgLen++] = 0x02;
            }
            SendBuf[MsgLen++] = 0x03;
            // CalXOR is given the frame up to and including 0x03. Its byte is stored at MsgLen,
            // and MsgLen is then bumped so SendData's count includes it. Without a UID, the check
            // byte sits at index 9 and 10 bytes are sent.
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            // A non-OK result from SendData is returned unchanged, and RecordInfo[0] is left as
            // the caller had it.
            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                // The TX log replaces whatever RecordInfo[0] held, so RecordInfo needs at least
                // one element. The same array is then passed to CommandEX_Addr.
                RecordInfo[0] = "TX: ";
                for(i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // SendBuf[5] is the first command byte ('H' here). A reply whose byte 6
                    // differs is not taken as an answer to this command and yields ERR.
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        // Byte 5 of the reply holds its status. 'N' with code 0 at byte 8 maps to
                        // Bad_Parameter, and 'P' maps to OK. Any other status returns byte 8
                        // itself, so callers can receive codes that are neither OK nor ERR.
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        nRet = OK;
                    }
                    else
                    {
                        // The device code is a signed byte, so values above 0x7F come back
                        // negative.
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            // An address outside 0..15 sends nothing and leaves RecordInfo untouched.
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Switches the card on with command 'G' '0'. On a 'P' reply it copies the returned bytes into
     * szATR. The frame is always 9 bytes, which fits the 11-byte SendBuf.
     */
    public synchronized int  K720_CPUCardPowerOn(byte MacAddr, byte szATR[], String[] RecordInfo)
    {
        byte[] SendBuf = new byte[11];
        byte[] RecvBuf = new byte[40];
        // CommandEX_Addr fills msgDataLen. Only element 0 is read, and output lengths are derived
        // from it.
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }
            // LL is fixed at 0x00 0x02, covering the two command bytes 'G' and '0'.
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;			// LL
            SendBuf[MsgLen++] = 0x47; // 'G'
            SendBuf[MsgLen++] = 0x30; // '0'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // As with the other card commands, the reply must echo 'G' at byte 6 before
                    // its status at byte 5 is looked at.
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        // The copy length is msgDataLen[0] minus 10, taken from RecvBuf[8] onward.
                        // For example, msgDataLen[0] = 30 copies 20 bytes, so szATR must hold at
                        // least that many.
                        CopyArray(szATR, 0, RecvBuf, 8, (int)msgDataLen[0]-10);
                        nRet = OK;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", \"" + ByteArrayToString(szATR, msgDataLen[0]-10) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_CPUCardPowerOn(" + MacAddr + ", szATR, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Wraps _APDUData in command 'G' '3', followed by SCH and a two-byte data length. On a 'P'
     * reply it returns RCH[0], the response bytes in _exData, and their count in recvlen[0].
     */
    public synchronized int  K720_CPUAPDU(byte MacAddr, byte SCH, int _datalen, byte _APDUData[],
                                  byte RCH[], byte _exData[], int[] recvlen, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[300];
        byte[] RecvBuf = new byte[300];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        // Example: a 5-byte APDU gives templen 10, LL 0x00 0x0A, and a frame of 1+2+2+10+1+1 = 17
        // bytes. With 12 framing bytes, the 300-byte SendBuf limits _datalen to 288; anything
        // larger throws while the frame is built.
        int templen = _datalen + 5;			// 包含 G 3 SCH len1 len2 data

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
        	if((MacAddr>=0x00)&&(MacAddr<=0x09))
        	{
        		SendBuf[MsgLen++]=0x30;				// '0'
        		SendBuf[MsgLen++]=(byte)(MacAddr+0x30);
        	}
        	else
        	{
        		SendBuf[MsgLen++]=0x31;				// '1'
        		SendBuf[MsgLen++]=(byte)(MacAddr+0x30-10);
        	}

            SendBuf[MsgLen++] = (byte)((templen)/256);		// 计算长度
            SendBuf[MsgLen++] = (byte)((templen)%256);
            SendBuf[MsgLen++] = 0x47; // 'G'
            SendBuf[MsgLen++] = 0x33; // '3'
            SendBuf[MsgLen++] = SCH;							// SCH
            // The APDU length appears a second time, inside the command bytes and after SCH, high
            // byte first.
            SendBuf[MsgLen++] = (byte)((_datalen)/256);		// len
            SendBuf[MsgLen++] = (byte)((_datalen)%256);

            // This call copies _datalen bytes of _APDUData into SendBuf at MsgLen. The destination
            // comes first in CopyArray's arguments, and the reply copies below use the same order.
            CopyArray(SendBuf, MsgLen, _APDUData, 0, _datalen);		// Data
            MsgLen+=_datalen;
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    if(RecvBuf[6] != SendBuf[5])
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                    }
                    else if(RecvBuf[5] == 'N' && RecvBuf[8] == 0)
                    {
                        nRet = Bad_Parameter;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return Bad_Parameter");
                    }
                    else if(RecvBuf[5] == 'P')
                    {
                        // On success, byte 8 is RCH and the data starts at byte 9. recvlen is
                        // msgDataLen[0] minus 11, one less than the power-on count because of RCH.
                        // For example, msgDataLen[0] = 15 yields 4 data bytes, and _exData must
                        // hold them.
                        RCH[0] = RecvBuf[8];
                        recvlen[0] = msgDataLen[0]-11;
                        CopyArray(_exData, 0, RecvBuf, 9, recvlen[0]);
                        nRet = OK;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", " + RCH[0] + ", \"" + ByteArrayToString(_exData, recvlen[0]) + "\", " + recvlen[0] + ", RecordInfo) return OK");
                    }
                    else
                    {
                        nRet = RecvBuf[8];
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return " + RecvBuf[8]);
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_CPUAPDU(" + MacAddr + ", 0, " + _datalen + ", \"" + ByteArrayToString(_APDUData, _datalen) + "\", RCH, _exData, recvlen, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Sends caller-built command bytes inside the usual frame and then waits only for K720_AckEnq,
     * so no reply data is read. The frame is length+7 bytes, so the 20-byte SendBuf fits a length
     * of at most 13.
     */
    public synchronized int K720_SendCmd(byte MacAddr,byte[] p_Cmd,int length, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        int i=0;
        int nRet = ERR;

        // The address is checked before anything is written. An invalid address returns
        // Bad_Parameter, and nothing is sent or recorded.
        if(MacAddr < 0x00 || MacAddr > 0x0F)
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo) return Bad_Parameter");
            return nRet;
        }
        SendBuf[i++] = STX;

        //device addr
        if((MacAddr>=0x00)&&(MacAddr<=0x09))
        {
            SendBuf[i++]=0x30;				// '0'
            SendBuf[i++]=(byte)(MacAddr+0x30);
        }
        else
        {
            SendBuf[i++]=0x31;				// '1'
            SendBuf[i++]=(byte)(MacAddr + 0x30 -10);
        }
        //LL
        SendBuf[i++] = (byte)(length/256);
        SendBuf[i++] = (byte)(length%256);
        // data
        for(i=0; i < length; i++)
        {
            // i restarts at 0 here, so the data is placed at i+5, right after the five header
            // bytes. The sent count is set afterwards as length+7.
            SendBuf[i+5] = p_Cmd[i];
        }
        SendBuf[length+5] = 0x03;
        // The check byte covers indices 0 to length+5. With length 2, ETX goes at index 7 and the
        // check byte at index 8, and 9 bytes are sent.
        SendBuf[length+6] = CalXOR(SendBuf, length+6);
        i = length+7;
        // 数据发送
        nRet = SendData(SendBuf,i);
        if(nRet == OK)
        {
            RecordInfo[0] = "TX: ";
            for(int ii=0; ii<i; ii++)
            {
                RecordInfo[0] += ByteToString(SendBuf[ii]);
            }
            RecordInfo[0] += "\r\n";

            // Success depends on K720_AckEnq returning OK. Any other code it returns is passed
            // back unchanged.
            nRet = K720_AckEnq(MacAddr, RecordInfo);
            if(nRet == OK)
            {
                nRet = OK;
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo) return OK");
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo)->K720_AckEnq return " + nRet);
            }
        }
        else
        {
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_SendCmd(" + MacAddr + ", \"" + ByteToString(p_Cmd,length) + "\", " + length + ", RecordInfo)->SendData return " + nRet);
        }
        return nRet;
    }

    /**
     * Sends the request 'R' 'F'. When the reply carries 0x53 at byte 5, three state bytes are
     * copied from RecvBuf[7] into StateInfo, which must hold at least three.
     */
    public synchronized int K720_Query(byte MacAddr, byte[] StateInfo, String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr+0x30-10);
            }
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;			// LL
            SendBuf[MsgLen++] = 0x52; // 'R'
            SendBuf[MsgLen++] = 0x46; // 'F'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    // This echo check compares against the fixed value 0x46 rather than a SendBuf
                    // byte. There is no 'N'/Bad_Parameter branch: any status other than 0x53 goes
                    // to the final branch.
                    if(RecvBuf[6] != 0x46)
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                    }
                    else if(RecvBuf[5] == 0x53)
                    {
                        CopyArray(StateInfo, 0, RecvBuf, 7, 3);
                        nRet = OK;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 3) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        // The code returned on a non-0x53 status is byte 7, the same position that
                        // holds the first state byte on success. It is signed, so values above
                        // 0x7F come back negative.
                        nRet = RecvBuf[7];
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_Query(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

    /**
     * Sends the request 'A' 'P' and classifies the reply the same way K720_Query does. On a 0x53
     * status it copies four bytes from RecvBuf[7], so StateInfo must hold at least four.
     */
    public synchronized int K720_SensorQuery(byte MacAddr, byte StateInfo[], String[] RecordInfo)
    {
        byte[] SendBuf = new byte[20];
        byte[] RecvBuf = new byte[40];
        int[] msgDataLen = new int[2];
        int MsgLen = 0;
        int nRet = ERR;

        SendBuf[MsgLen++] = STX;
        if((MacAddr >= 0x00) && (MacAddr <= 0x0F))
        {
            if((MacAddr >= 0x00) && (MacAddr <= 0x09))
            {
                SendBuf[MsgLen++] = 0x30;				// '0'
                SendBuf[MsgLen++] = (byte)(MacAddr + 0x30);
            }
            else
            {
                SendBuf[MsgLen++] = 0x31;				// '1'
                SendBuf[MsgLen++] = (byte)(MacAddr + 0x30 - 10);
            }

            // LL is fixed at 0x00 0x02, covering the two command bytes 'A' and 'P'. The frame is 9
            // bytes, well within the 20-byte SendBuf.
            SendBuf[MsgLen++] = 0x00;
            SendBuf[MsgLen++] = 0x02;
            SendBuf[MsgLen++] = 0x41; // 'A'
            SendBuf[MsgLen++] = 0x50; // 'P'
            SendBuf[MsgLen++] = 0x03;
            SendBuf[MsgLen] = CalXOR(SendBuf, MsgLen);
            MsgLen++;

            nRet = SendData(SendBuf, MsgLen);
            if(nRet == OK)
            {
                RecordInfo[0] = "TX: ";
                for(int i=0; i<MsgLen; i++)
                {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }
                RecordInfo[0] += "\r\n";

                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
                if(nRet == OK)
                {
                    if(RecvBuf[6] != 0x46)
                    {
                     	nRet = ERR;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1");
                    }
                    else if(RecvBuf[5] == 0x53)
                    {
                        CopyArray(StateInfo, 0,RecvBuf, 7, 4);
                        nRet = OK;
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", \"" + ByteArrayToString(StateInfo, 4) + "\", RecordInfo) return OK");
                    }
                    else
                    {
                        // Any status other than 0x53 returns RecvBuf[7] as a signed byte, so it
                        // can collide with ERR (-1) if the device sends 0xFF there.
                        nRet = RecvBuf[7];
                        if(Debug)
                        	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1");
                    }
                }
                else
                {
                    if(Debug)
                    	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet);
                }
            }
            else
            {
                if(Debug)
                	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet);
            }
        }
        else
        {
            nRet = Bad_Parameter;
            if(Debug)
            	LogUtiltemp1.i(TAG1, "K720_SensorQuery(" + MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter");
        }
        return nRet;
    }

}
