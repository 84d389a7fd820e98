/*
 * Builds request frames for a card device at a bus address from 0x00 to 0x0F, sends them, and
 * interprets the reply for five card operations: reading a card number, reading blocks, writing
 * blocks, selecting a card and reading card information. Every method follows the same sequence.
 * It encodes the address, sets a two-byte length, the command byte 'H' and a subcommand digit,
 * adds the payload, 0x03 and a trailing CalXOR byte, and sends the frame with SendData. It then
 * records the sent bytes in RecordInfo[0] and collects the reply through CommandEX_Addr. Only then
 * is the reply's status byte checked and its data copied out.
 */
package FendaTor;

public class K720_Serial {
	/**
	 * Return codes shared by all methods. When the reply is not positive, a method returns the
	 * device's status byte instead of one of these.
	 */
	static int ERR = -1; 
    static int OK = 0;
    /**
     * First byte of every request frame.
     */
    static byte STX  = 0x02;
    static int Bad_Parameter = -200;
	private static String TAG1 = "Call Function";	
	/**
	 * The LogUtiltemp1 calls run only while this is true. Nothing in the class sets it, so they
	 * stay off unless this initializer changes.
	 */
	private static boolean Debug = false;
	
	/**
	 *K720_15693GetUid 获取卡号
	 *@param 0x00~0x0F
	 *@param byte[] 卡号 
	 *@param String[]  执行过程描述
	 *@return int   结果
	 */
	public synchronized int  K720_15693GetUid (byte MacAddr ,byte[] Uid,String[] RecordInfo)
    {
		// Reads the card number. Because the method is synchronized, calls on one instance send
		// and read their frames one at a time, so the shared reply handling cannot interleave.
		// RecvBuf holds 40 bytes, so the reply data copied out must fit within that.
		byte[] SendBuf = new byte[10];
		byte[] RecvBuf = new byte[40];
		int[] msgDataLen = new int[2] ;
		int nSendLen;
				
		SendBuf[0] = STX;
		   
		// The address goes out as two ASCII digits. For example, 7 becomes '0','7' and 12 becomes
		// '1','2' (12 + '0' - 10). Negative bytes and values above 0x0F are rejected with
		// Bad_Parameter before anything is sent.
		if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
		{		    
		    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
		    {
		    	SendBuf[1] = '0';
		    	SendBuf[2] = (byte) (MacAddr+'0');
		    }
		    else
		    {
		    	SendBuf[1] = '1';
		    	SendBuf[2] = (byte) (MacAddr+'0'-10);
		    }
		    // Big-endian length 0x0002 covers only the 'H' command byte and the '0' subcommand,
		    // because this request has no payload.
		    SendBuf[3] = 0x00;
		    SendBuf[4] = 0x02;
		    SendBuf[5] = 'H';
		    SendBuf[6] = '0';
		    SendBuf[7] = 0x03;
		    // The byte count passed to CalXOR equals the index of its own slot. Here that is the 8
		    // bytes before it, STX through the 0x03 end marker, and the result makes a 9-byte
		    // frame.
		    SendBuf[8] = CalXOR(SendBuf,8);
		    nSendLen = 9;		    
		    
		}
		else
		{
			if(Debug)
			{
				LogUtiltemp1.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
			return Bad_Parameter;
		}      
		
		// If SendData does not return OK, nothing is read and its code is returned at the end of
		// the method unchanged.
		int nRet = SendData(SendBuf , nSendLen);
		
		if(nRet == OK)
		{		
			// RecordInfo[0] is overwritten, not appended to. It is rebuilt as "TX: " followed by
			// each sent byte as ByteToString renders it, and then passed on to CommandEX_Addr. The
			// caller must therefore supply an array with at least one slot.
			RecordInfo[0] = "TX: ";
			
			for(int i = 0 ; i < nSendLen ;i++)
			{
				RecordInfo[0] += ByteToString(SendBuf[i]);
			}
			RecordInfo[0] += "\r\n";	 
			
			// Any nonzero result from reading the reply is passed straight back, before any byte
			// of RecvBuf is examined.
			nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
			
			if(nRet != 0)
        	{ 
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
        		return nRet;
        	}
			
			// The reply must echo the command byte 'H' at offset 6. Otherwise ERR is returned,
			// even though the exchange itself succeeded.
			if(RecvBuf[6] != SendBuf[5])
			{		
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        // A negative reply ('N' at offset 5) whose status byte at offset 8 is zero is reported
	        // as Bad_Parameter rather than as status 0, which would otherwise read as OK.
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        {
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
						
			if(RecvBuf[5] == 'P')
			{
				// The card number starts at reply offset 8 and is ten bytes shorter than the
				// length reported in msgDataLen[0]. For example, a reported 18 copies 8 bytes into
				// Uid.
				CopyArray(Uid,0,RecvBuf,8,msgDataLen[0] - 10);
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
				}
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	// The status byte is widened as a signed byte, so device codes 0x80 to 0xFF arrive
	        	// as -128 to -1.
	        	return RecvBuf[8];
	        }
		}
		if(Debug)
		{
			LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
		return nRet;
    }
	
	/**
	 *K720_15693ReadData 读取数据
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte    读取数据块的首地址
	 *@param byte    读取数据块的数量
	 *@param byte[]  存放读取的数据地址
	 *@param byte[]  读取数据块的实际长度
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized int  K720_15693ReadData 
		(byte MacAddr ,boolean bUid,byte[] Uid,byte BlockAddr,byte BlockLen ,byte[] _BlockData,byte[] ReadBlockLen ,String[] RecordInfo)
    {    	
    	// Reads BlockLen blocks starting at BlockAddr. If bUid is true, the first 8 bytes of Uid
    	// are sent as the card number.
    	byte[] SendBuf = new byte[30];
    	byte[] RecvBuf = new byte[300];
    	int[] msgDataLen = new int[2];
    	int nSendLen;
    	
    	SendBuf[0] = STX;    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    
    	    // n is the extra width of the card-number field, and every offset after it shifts by
    	    // n.
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	        	   
    	    SendBuf[3] = 0x00;
    	    // The payload is 'H','1', the selector byte, address and count, which gives 5. The 8
    	    // card-number bytes make it 13, so the high length byte stays 0x00.
    	    SendBuf[4] = (byte) (n + 5);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '1';
    	    // When Uid is null or shorter than 8 bytes, the copy throws and the exception is
    	    // ignored. Slots 8 to 15 keep their fresh zero values and the frame is still sent.
    	    if(bUid == true)
    	    {
        	    SendBuf[7] = '\"';
        	    try
        	    {
    				System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	    }
        	    catch(Exception e)
    			{

    			}
    	    }
    	    else
    	    {
    	    	SendBuf[7] = 0x02;
    	    }

    	    // Without a card number the block address and count sit at offsets 8 and 9. With one
    	    // they sit at 16 and 17.
    	    SendBuf[8 + n] = BlockAddr;
    	    SendBuf[9 + n] = BlockLen;
    		    
    	    SendBuf[10 + n] = 0x03;
    	    SendBuf[11 + n] = CalXOR(SendBuf,11 + n);
    	    // The frame is 12 bytes without a card number and 20 with one.
    	    nSendLen  = 12 + n;    	    
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtiltemp1.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}    
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		 nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
 			
 			if(nRet != 0)
         	{ 
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
 				}
         		return nRet;
         	}
 			
 			if(RecvBuf[6] != SendBuf[5])
 			{		
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
 				}
 				return ERR;
 			}
 			
 	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
 	        {
 	        	if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
 				}
 	        	return Bad_Parameter;
 	        }			
 					
 			if(RecvBuf[5] == 'P')
 			{
 				// The reply length is read back from the big-endian pair at offsets 3 and 4,
 				// masked so that bytes above 0x7F count as positive.
 				int recvLength = (RecvBuf[3] & 0xff) * 256 + (RecvBuf[4] & 0xff);
 				// With recvLength 9, bytes 8 to 12 are copied into _BlockData, and byte 13
 				// (recvLength + 4) is stored as the returned block length. _BlockData must
 				// therefore hold at least recvLength - 4 bytes.
 				CopyArray(_BlockData,0,RecvBuf,8,recvLength - 4);
 				ReadBlockLen[0] = RecvBuf[recvLength + 4];
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
 				}
 				return OK;
 			}
 	        else
 	        {
 	        	if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
 				}
 	        	return RecvBuf[8];
 	        }
    	}
    	if(Debug)
		{
			LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
    }

	/**
	 *K720_15693WriteData 写数据
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte    写入数据块的首地址
	 *@param byte    写入数据块的数量
	 *@param byte[]  写入的数据
	 *@param byte[]  写入的数据个数
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized int  K720_15693WriteData 
		(byte MacAddr ,boolean bUid,byte[] Uid,byte BlockAddr,byte BlockLen,byte[] _BlockData,byte[] WriteBlockLen ,String[] RecordInfo)
	{
		// Writes BlockLen four-byte blocks from _BlockData, starting at BlockAddr. The card number
		// is optional, as in the read.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;
    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	        	   
    	    // The length counts 5 fixed bytes, the optional 8 card-number bytes and four bytes per
    	    // block. For example, BlockLen 70 with a card number gives 293, so 0x01 and 0x25 are
    	    // sent.
    	    SendBuf[3] = (byte) ((n+5+BlockLen*4) / 256);
    	    SendBuf[4] = (byte) ((n+5+BlockLen*4) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '2';
            if(bUid == true)
            {
        	    SendBuf[7] = '\"';
        	    try
        	    {
        	    	System.arraycopy(Uid, 0, SendBuf, 8, 8);
        	    }
        	    catch(Exception e)
        	    {

        	    }
        	}
            else
            {
            	SendBuf[7] = 0x02;	
    	    }
    	    SendBuf[8 + n] = BlockAddr;
    	    SendBuf[9 + n] = BlockLen;  
    		try
    		{
    			// If _BlockData holds fewer than 4 * BlockLen bytes, the copy throws and the
    			// exception is ignored. The data slots stay zero and the frame still goes out.
    			System.arraycopy(_BlockData, 0, SendBuf, 10 + n, 4*BlockLen);
    		}
    		catch(Exception e)
    		{

    		}
    		// The frame must fit in SendBuf's 300 bytes, since 12 + n + 4 * BlockLen must not
    		// exceed 300. That limits BlockLen to 72 without a card number and 70 with one.
    		SendBuf[10 + n + 4*BlockLen] = 0x03;
    	    SendBuf[11 + n + 4*BlockLen] = CalXOR(SendBuf,11 + n + 4*BlockLen);
    	    nSendLen  = 12 + n + 4*BlockLen;      	    
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtiltemp1.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{	    
    		RecordInfo[0] = "TX: ";
    		
    		for(int j = 0 ; j < nSendLen ;j++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[j]);
    		}
    		RecordInfo[0] += "\r\n";
 			
 			nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
 			if(nRet != 0)
         	{ 
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
 				}
         		return nRet;
         	}
 			
 			if(RecvBuf[6] != SendBuf[5])
 			{		
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
 				}
 				return ERR;
 			}
 			
 	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
 	        {
 	        	if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
 				}
 	        	return Bad_Parameter;
 	        }			
 					
 			if(RecvBuf[5] == 'P')
 			{
 				// On success the device's byte at offset 8 is handed back as the written-block
 				// count.
 				WriteBlockLen[0] = RecvBuf[8];
 				if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_15693GetUid(" + MacAddr + ", \"" + ByteArrayToString(Uid, 4) + "\", RecordInfo) return OK");
 				}
 				return OK;
 			}
 	        else
 	        {
 	        	if(Debug)
 				{
 					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
 				}
 	        	return RecvBuf[8];
 	        }
    	}
    	if(Debug)
		{
			LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}

	/**
	 *K720_15693ChooseCard 选卡
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param String[]  执行过程描述
	 *@return int 结果
	 */
	public synchronized int  K720_15693ChooseCard (byte MacAddr ,boolean bUid,byte[] Uid,String[] RecordInfo)
	{
		// Selects a card by sending subcommand '3'. The card number is added only when bUid is
		// true.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;
    	    
    	    // The length covers 'H', '3' and the selector byte, which gives 3, or 11 with the card
    	    // number. The frame is then 10 or 18 bytes long.
    	    SendBuf[3] = (byte) ((n+3) / 256);
    	    SendBuf[4] = (byte) ((n+3) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '3';
    	    
	    	if(bUid)
	    	{
	    		SendBuf[7] = '"';
	    		try
	    		{
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
	    		}
	    		catch(Exception e)
    			{

    			}
	    	}
	    	else
	    	{
	    		SendBuf[7] = 0x02;
	    	}
	    	
    	    SendBuf[8 + n] = 0x03;   	    
    	    SendBuf[9 + n] = CalXOR(SendBuf,9 + n);
    	    nSendLen  =  10 + n;
    	}
    	else
    	{
    		if(Debug)
			{
				LogUtiltemp1.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}   
    	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);

    		if(nRet != 0)
         	{ 
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
         		return nRet;
         	}
    			
			if(RecvBuf[6] != SendBuf[5])
			{			
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        { 	
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
					
			// A positive reply carries nothing this method reads, so OK is returned without
			// looking past the status.
			if(RecvBuf[5] == 'P')
			{
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	return RecvBuf[8];
	        }  			
    	}
    	if(Debug)
		{
			LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}
	
	/**
	 *K720_15693GetMessage 取得盘信息
	 *@param 0x00~0x0F
	 *@param true:使用卡号  false:不使用卡号
	 *@param byte[]  卡号
	 *@param byte[]  盘信息
	 *@param String[]  执行过程描述
	 *@return int	结果
	 */
	public synchronized  int K720_15693GetMessage(byte MacAddr ,boolean bUid,byte[] Uid,byte[] Message,String[] RecordInfo)
	{
		// Requests card information with subcommand '4'. Its frame is laid out exactly like the
		// selection frame.
		byte[] SendBuf = new byte[300];
		byte[] RecvBuf = new byte[300];
		int[] msgDataLen = new int[2];
		int nSendLen;
    	
    	SendBuf[0] = STX;
    	
    	if((MacAddr >= 0x00) && (MacAddr <= 0x0f))
    	{		    
    	    if((MacAddr >= 0x00) && (MacAddr <= 0x09))
    	    {
    	    	SendBuf[1] = '0';
    	    	SendBuf[2] = (byte) (MacAddr+'0');
    	    }
    	    else
    	    {
    	    	SendBuf[1] = '1';
    	    	SendBuf[2] = (byte) (MacAddr+'0'-10);
    	    }
    	    int n = 0;
    	    if(bUid == true)
    	    	n = 8;  	   
    	    SendBuf[3] = (byte) ((n+3) / 256);
    	    SendBuf[4] = (byte) ((n+3) % 256);
    	    SendBuf[5] = 'H';
    	    SendBuf[6] = '4';
    	    
        	if(bUid)
        	{
        		SendBuf[7] = '"';
        		try
        		{
					System.arraycopy(Uid, 0, SendBuf, 8, 8);
        		}
        		catch(Exception e)
    			{

    			}
        	}
        	else
        	{
        		SendBuf[7] = 0x02;
        	}

    	    SendBuf[8 + n] = 0x03;   	    
    	    SendBuf[9 + n] = CalXOR(SendBuf,9 + n);
    	    nSendLen  =  10 + n;  
    	    
    	}
    	else
    	{
    		if(Debug)
			{
    			LogUtiltemp1.i(TAG1,"K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
			}
    		return Bad_Parameter;
    	}	
    	int nRet = SendData(SendBuf , nSendLen);
    	
    	if(nRet == OK)
    	{
    		RecordInfo[0] = "TX: ";
    		
    		for(int i = 0 ; i < nSendLen ;i++)
    		{
    			RecordInfo[0] += ByteToString(SendBuf[i]);
    		}
    		RecordInfo[0] += "\r\n";
    		
    		nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);

    		if(nRet != 0)
         	{ 
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->CommandEX_Addr return " + nRet);
				}
         		return nRet;
         	}
    			
			if(RecvBuf[6] != SendBuf[5])
			{			
				if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
				}
				return ERR;
			}
			
	        if((RecvBuf[5] == 'N') && (RecvBuf[8] == 0x00))
	        { 	
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return Bad_Parameter");
				}
	        	return Bad_Parameter;
	        }			
					
			if(RecvBuf[5] == 'P')
			{
				try
				{
					// Exactly 15 bytes from reply offset 8 are copied. If Message is shorter than
					// that, the copy throws and nothing is copied, yet OK is still returned.
					System.arraycopy(RecvBuf, 8, Message, 0, 15);
				}
				catch(Exception e)
    			{

    			}
				return OK;
			}
	        else
	        {
	        	if(Debug)
				{
					LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo) return " + RecvBuf[8]);
				}
	        	return RecvBuf[8];
	        }  			
    	}
    	if(Debug)
		{
			LogUtiltemp1.i(TAG1, "K720_ULGetCardID(" + MacAddr + ", CardID, RecordInfo)->SendData return "+nRet);
		}
    	return nRet;
	}

}
