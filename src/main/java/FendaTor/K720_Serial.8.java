/*
 * Sends single tag commands to a reader addressed 0 to 15 and turns each reply into an int status.
 * Every public method builds one frame in a 300-byte buffer: STX, the address as two ASCII digits,
 * a two-byte big-endian length, the command bytes, a flag byte with an optional 8-byte UID, the
 * parameters, ETX and a check byte from CalXOR. The frame goes out through SendData. Only if that
 * succeeds is the frame dumped as hex into RecordInfo[0], and CommandEX_Addr then collects the
 * reply into RecvBuf. Each method is synchronized on the instance, so one object never runs two
 * exchanges at once.
 */
package FendaTor;

public class K720_Serial {
    /**
     * Returned when the reply's echoed command byte at RecvBuf[6] differs from the 0x48 sent at
     * SendBuf[5].
     */
    static int ERR = -1;
    static int OK = 0;
    static byte STX = 0x02;   	//text head
    /**
     * Returned for an address outside 0..15, and for a 0x4e reply whose code byte is 0.
     */
    static int Bad_Parameter = -200; 
    private static String TAG1 = "Call Function";	    
    /**
     * Guards every LogUtiltemp1 call; while it is false nothing is logged.
     */
    private static boolean Debug = false;

    /**
     * On OK, fills BlockLockStatus with the reply payload and ReadBlockLen[0] with one trailing
     * reply byte. ReadBlockLen and RecordInfo need at least one element.
     */
    public synchronized int K720_15693ReadSafeBit(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte BlockAddr, byte BlockLen, byte[] ReadBlockLen, byte[] BlockLockStatus, String[] RecordInfo)
    {
		// Fresh buffers on each call, so calls share no frame data; every frame built here is well
		// under 300 bytes.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		// The range check runs before any byte is encoded, so a bad address sends nothing and
		// leaves RecordInfo untouched.
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
      
    	// Address as two ASCII digits, e.g. 7 gives 0x30 0x37 ("07") and 12 gives 0x31 0x32
    	// ("12").
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	// n is the UID length and shifts every later index, so with a UID the parameters start at
    	// 16 instead of 8.
    	if (bUid) n = 8; else n = 0; 
    	// Counts the bytes from index 5 up to ETX: 3 command/flag bytes, n UID bytes and 2
    	// parameters. That gives 13 (0x00 0x0D) with a UID and 5 without.
    	SendBuf[03] = (byte)((n+3+1+1)/256);
    	SendBuf[04] = (byte)((n+3+1+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x35;
        // The flag byte is 0x22 when a UID follows and 0x02 when not. If Uid is null or shorter
        // than 8, arraycopy throws before copying, and the frame is still sent with zero UID
        // bytes.
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // Parameters sit right after the UID, or right after the flag byte when no UID is used.
        SendBuf[n+8] = BlockAddr;
        SendBuf[n+9] = BlockLen;
        SendBuf[n+10] = 0x03;//ETX
        // The check byte goes at index n+11, and CalXOR gets the count of the n+11 bytes before
        // it; the frame sent is n+12 bytes.
        SendBuf[n+11] = CalXOR(SendBuf, n+11);  
        nRet = SendData(SendBuf, n+12);
        if(nRet == OK)
        {
        	// RecordInfo[0] is overwritten, not appended, with "TX: " plus every sent byte, and is
        	// then handed to CommandEX_Addr.
        	RecordInfo[0] = "TX: ";
        	int len = n+12;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	// Any nonzero status from the exchange is passed back as is, before RecvBuf is
        	// examined.
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            // The reply must echo the command byte; otherwise ERR.
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            // This test must come before the generic one below. Otherwise a 0x4e reply with code 0
            // would return 0 and look like OK.
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // Any reply other than 0x50 returns its code byte sign-extended, e.g. 0xF0 returns
            // -16.
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return (int)RecvBuf[8];             	
            }        
            // Reply length from two big-endian bytes masked to unsigned, e.g. 0x00 0x0A gives 10.
            int ReLen = (RecvBuf[3]&0xff)*256+(RecvBuf[4]&0xff);
            
            // n is reused as the payload size: ReLen minus 4, copied from RecvBuf[8]. With ReLen
            // 10 that is 6 bytes. If BlockLockStatus is too short, the copy throws before writing
            // and OK is still returned.
            n = ReLen-4;
            try
        	{
        		System.arraycopy(RecvBuf, 8, BlockLockStatus, 0, n); 
        	}catch (Exception e)
        	{
        		
        	}
        	      	
        	// With ReLen 10 this reads RecvBuf[14].
        	ReadBlockLen[0] = RecvBuf[ReLen+4];
        	
       		return OK;
        }
    	else
    	{
    		// Send failures fall through and return SendData's own code.
    		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * Same exchange as the read above with one parameter byte. On success the reply carries
     * nothing but status, so only a code is returned.
     */
    public synchronized int K720_15693WriteDSFID(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte WriteBit, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
   
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// Length counts 3 command/flag bytes, n UID bytes and one parameter: 12 with a UID and 4
    	// without.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x36;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // WriteBit at n+8, ETX at n+9 and the check byte at n+10 make an n+11-byte frame, e.g. 19
        // bytes with a UID.
        SendBuf[n+8] = WriteBit;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	// On this path RecordInfo[0] holds the sent frame before the reply is read.
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // Codes map exactly as in the read: echo mismatch gives ERR, 0x4e with 0 gives
            // Bad_Parameter, any other non-0x50 gives the code byte.
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return (int)RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }
    
    /**
     * Frame layout and reply handling match the DSFID write; only the second command byte differs
     * (0x37).
     */
    public synchronized int K720_15693WriteAFI(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte WriteBit, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
 
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// Same length rule as the DSFID write: 12 with a UID and 4 without.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x37;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // The single parameter byte is placed after the UID, then ETX and the check byte.
        SendBuf[n+8] = WriteBit;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return (int)RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * Sends one block address as its only parameter and returns just the reply status.
     */
    public synchronized int K720_15693LockBlock(byte MacAddr, boolean bUid, byte[] Uid, 
    		byte LockAddress, String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
       
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// 3 command/flag bytes, n UID bytes and the address byte: 12 or 4.
    	SendBuf[03] = (byte)((n+3+1)/256);
    	SendBuf[04] = (byte)((n+3+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x3a;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // LockAddress goes out unchecked; any byte value is sent.
        SendBuf[n+8] = LockAddress;
        SendBuf[n+9] = 0x03;
        SendBuf[n+10] = CalXOR(SendBuf, n+10);  
        // The frame is n+11 bytes, 19 with a UID and 11 without.
        nRet = SendData(SendBuf, n+11);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+11;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return (int)RecvBuf[8];             	
            }
       		return OK;
        }
    	else
    	{
    		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }

    /**
     * The only command here with no parameter byte, so the frame is one byte shorter than the
     * writes.
     */
    public synchronized int K720_15693LockAFI(byte MacAddr, boolean bUid, byte[] Uid, 
    		String[] RecordInfo)
    {
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nRet;
		int n;

		SendBuf[0] = STX;
		
		if (MacAddr<0 || MacAddr>15)
		{
			if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
			return Bad_Parameter;    		
		}
     
    	if(MacAddr>=0 && MacAddr<=9)
		{
    		SendBuf[1] = 0x30;//0x30
    		SendBuf[2] = (byte)(MacAddr+0x30);//0x30
		}
		else 
		{
	    	SendBuf[1] = 0x31;
	    	SendBuf[2] = (byte)(MacAddr+0x30-0x0a);  
		}
    	if (bUid) n = 8; else n = 0; 
    	// 2 command bytes, the flag byte and n UID bytes: 11 (0x00 0x0B) with a UID and 3 without.
    	SendBuf[03] = (byte)((n+2+1)/256);
    	SendBuf[04] = (byte)((n+2+1)%256);

        SendBuf[05] = 0x48;
        SendBuf[06] = 0x3b;
        if (bUid) 
        {   
        	SendBuf[07] = 0x22;
            
        	try
        	{
        		System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	}catch (Exception e)
        	{
        		
        	}
        }
        else SendBuf[07] = 0x02;
        // ETX follows the flag byte or the UID directly, so the check byte lands at n+9 and the
        // frame is n+10 bytes.
        SendBuf[n+8] = 0x03;
        SendBuf[n+9] = CalXOR(SendBuf, n+9);  
        nRet = SendData(SendBuf, n+10);
        if(nRet == OK)
        {
        	RecordInfo[0] = "TX: ";
        	int len = n+10;
        	for (int i=0; i<len; i++)
        	{
        		RecordInfo[0] += ByteToString(SendBuf[i]);        		
        	}
        	RecordInfo[0] += "\r\n";
        	nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
        	if (nRet!=0)
        	{
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->CommandEX_Addr return "+nRet);
        		return nRet;
        	}
            if (RecvBuf[6] != SendBuf[5]) // according to standard command
            {        
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                return ERR;              
            }                    
            if (RecvBuf[5] == 0x4e && RecvBuf[8] == 0x00)
            {    
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return Bad_Parameter");
                return Bad_Parameter;
            }
            // As in the others, a success reply must be 0x50, and anything else returns the code
            // byte at RecvBuf[8].
            if (RecvBuf[5] != 0x50) // according to standard command
            {      
        		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo) return "+RecvBuf[8]);
                return (int)RecvBuf[8];             	
            }       	      	
            
       		return OK;
        }
    	else
    	{
    		// Here too RecordInfo is untouched on a send failure, and SendData's code is returned.
    		if (Debug) LogUtiltemp1.i(TAG1, "K720_ULGetCardID("+MacAddr+", CardID, RecordInfo)->SendData return "+nRet);
    	}
		return nRet;
    }
}
