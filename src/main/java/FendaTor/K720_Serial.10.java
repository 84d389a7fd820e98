/*
 * Drives a K720 card dispenser over a serial link by building fixed nine-byte command frames,
 * sending them with SendData and reading replies through CommandEX_Addr or ReceiveDatatest.
 * K720_AutoTestMac checks a device address with a handshake and stores it in m_MacAddr. The
 * private card-moving routines send their commands through K720_SendCmd to that stored address, so
 * they depend on an earlier successful handshake. Each move reads the sensor bytes with
 * K720_SensorQuery, may send an RS command first, checks preconditions, issues one move command
 * and then polls the sensors until a bit pattern appears or the time limit passes. K720_MoveCard
 * is the public dispatcher for these moves.
 */
package FendaTor;

public class K720_Serial  {
	// Return Value
	static int ERR	= -1;
	static int OK	= 0;
	// Special ASCII Code
	static byte ENQ = 0x05;
	/**
	 * ACK is an int while RecvBuf holds bytes; 0x06 fits in a positive byte, so the comparison
	 * with RecvBuf[0] still matches.
	 */
	static int ACK	= 0x06;
	static byte STX = 0x02;
	// Common Error Code
    static int Bad_Parameter	= -200;
    static int Bad_CheckAck	= -120;
    // Move Card Status
    static int CardBoxEmpty = 0xA0;
    static int CardBoxFull = 0xA1;
    static int RetainBoxFull = 0xA2;
    static int HaveCard = 0xA3;
    static int HaveNoCard = 0xA4;
    static int MoveCardTimeOut = 0xA5;
    static int EnterCardTimeOut = 0xA6;
    
    // 送卡時間
    static int SendCard_Time = 15000;
    // 吐/退卡時間
    static int EjectCard_Time = 4000;
    // 回收時間
    static int RetainCard_Time = 4000;
    private static String TAG1 = "Call Function";     
	private static boolean Debug = false;
	/**
	 * Static and shared by every instance; the shown code sets it only after a full
	 * K720_AutoTestMac handshake, and every move routine addresses this value, which starts at 0.
	 */
	public static byte m_MacAddr=0;
	/**
	 * Pause before each command and between sensor polls; every interrupt during these sleeps only
	 * prints a stack trace and the sequence carries on.
	 */
	private static int m_sleeptime=300;//ms

	
   /**
    * Sends an 'F','R' frame, reads the reply through CommandEX_Addr, checks that it echoes both
    * command letters and copies five reply bytes starting at index 7 into StateInfo, which must
    * hold at least 5 bytes.
    */
   public synchronized int K720_CheckSetting(byte MacAddr, byte[] StateInfo, String[] RecordInfo){
	   int nRet;
	   byte SendBuf[] = new byte[20];
	   byte RecvBuf[] = new byte[40];
	   int[] msgDataLen = new int[2];
	   // Check Parameter  
	   int nSendLen;
	   SendBuf[0]=STX;
	   // MacAddr is a signed byte, so this test also rejects negative values; anything outside
	   // 0..15 returns Bad_Parameter before any I/O.
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   // The address goes out as two ASCII digits: 7 becomes '0','7' and 12 becomes '1', then
		   // 12+'0'-10, which is '2'.
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   // Bytes 3 and 4 give the fixed length 2 for the two command letters, and 0x03 closes
		   // the frame; index 8 holds the check byte.
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'F';
		   SendBuf[6] = 'R';
		   SendBuf[7] = 0x03;
		   // CalXOR is given only indices 0..7, so the check byte never covers itself.
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data 
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }      
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";	
		   nRet=CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);
	       if(nRet!=0)
	       {
	    	   if(Debug) LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->CommandEX_Addr return " + nRet) ; 
	    	   return nRet;
	       }	       
	       // The reply must echo the second command letter at index 6, or the call fails with ERR.
	       if (RecvBuf[6] != SendBuf[6])
	       {
	    	   if(Debug) LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->RecvBuf[6] != 0x46 return -1") ; 
	         return ERR;
	       }
	       if (RecvBuf[5] != SendBuf[5])
	       {
	    	   if(Debug) LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo)->RecvBuf[5] != 0x53 return -1") ; 
	         // When the first letter does not match, the byte at index 7 is returned as the
	         // device's error code; as a signed byte it may be negative or positive.
	         return RecvBuf[7] ; // ERROR Code
	       } 
	       CopyArray(StateInfo,0,RecvBuf,7, 5);
	       if(Debug)
	       LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", \"" + ByteArrayToString(StateInfo,4) +"\", RecordInfo) return OK") ; 
	       return OK;
	   }
	   else {
	    	   if(Debug) LogUtiltemp1.i(TAG1, "K720_SensorQuery(" +  MacAddr + ", StateInfo, RecordInfo) return Bad_Parameter") ; 
	           return Bad_Parameter;
	  }
   } 
   /**
    * Confirms that a device answers at MacAddr: it sends an 'R','S' frame, expects ACK as the
    * first of three reply bytes and then sends ENQ followed by the two address digits. Each stage
    * replaces RecordInfo[0], so on success it holds only the last TX line.
    */
   public synchronized int K720_AutoTestMac(byte MacAddr, String[] RecordInfo)
   {
       int nRet;
       byte SendBuf[] = new byte[20];
       byte RecvBuf[] = new byte[200];
       // Check Parameter  
	   int nSendLen;
	   SendBuf[0] = STX;
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'R';
		   SendBuf[6] = 'S';
		   SendBuf[7] = 0x03;
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }     
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";//0d 0a	
		   // 1. Recv ACK
		   nRet=ReceiveDatatest(RecvBuf, 3);
		   if (nRet!=OK){  
			   return nRet;
		   }	
		     // Record
	        RecordInfo[0]="RX: ";
            for(int i=0;i<3;i++)
            	RecordInfo[0]+=ByteToString(RecvBuf[i]);
            RecordInfo[0]+="\r\n";//0d 0a     
            // Check ACK
	        if (RecvBuf[0] != ACK){
	          return Bad_CheckAck;
	        } 
	        // Only index 0 is replaced, so the three bytes sent are ENQ plus the two address
	        // digits still left at indices 1 and 2.
	        SendBuf[0] = ENQ/* ENQ */;
	        // Send Data
	        nRet=SendData(SendBuf, 3);
	      if (nRet!=0) {
	         return nRet;
	      } 
	     // Record
         RecordInfo[0]="TX: ";
         for(int i=0;i<3;i++)
        	RecordInfo[0]+=ByteToString(SendBuf[i]);
        RecordInfo[0]+="\r\n";//0d 0a  
         if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo) return OK") ; 
         // 記錄目前使用的MacAddr
         m_MacAddr = MacAddr;
         return OK;
	   }
	   else {
		   if(Debug) LogUtiltemp1.i(TAG1, "K720_AutoTestMac(" +  MacAddr + ", RecordInfo) return Bad_Parameter") ; 
	       return Bad_Parameter;
	   }
   }   
   /**
    * Sends a 'G','V' frame and copies the variable-length payload of the reply, starting at index
    * 8, into Version.
    */
   public synchronized int K720_GetVersion(byte MacAddr, byte[] Version, String[] RecordInfo)
   {
       byte SendBuf[] = new byte[20];
       byte RecvBuf[] = new byte[50];
       int[] msgDataLen = new int[2];
       // Check Parameter  
	   int nRet,nSendLen;
	   SendBuf[0] = STX;
	   if((MacAddr>=0)&&(MacAddr<=0x0F))
	   {   // 0~15
		   if ((MacAddr>=0)&&(MacAddr<=9))
		   {
		      SendBuf[1]='0';
		      SendBuf[2]=(byte)(MacAddr+'0');
		   }
		   else
		   {
		      SendBuf[1]='1';
		      SendBuf[2]=(byte)(MacAddr+'0'-10);
		   }
		   SendBuf[3] = 0;
		   SendBuf[4] = 0x02;
		   SendBuf[5] = 'G';
		   SendBuf[6] = 'V';
		   SendBuf[7] = 0x03;
		   SendBuf[8] = CalXOR(SendBuf,8);
		   // Send Data
		   nSendLen = 9;
		   nRet=SendData(SendBuf, nSendLen);
		   if (nRet!=OK){  
			   if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo)->SendData return " + nRet) ; 
			   return nRet;
		   }   
		   // Record
		   RecordInfo[0]="TX: ";
		   for(int i=0;i<nSendLen;i++)
			   RecordInfo[0]+=ByteToString(SendBuf[i]);
		   RecordInfo[0]+="\r\n";	//0d 0a
		   // Receive from MacAddr
		   nRet=CommandEX_Addr(MacAddr, RecvBuf, msgDataLen , RecordInfo);
	       if(nRet!=OK)
	       {
	    	   if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo)->CommandEX_Addr return " + nRet) ; 
	    	   return nRet;
	       }
	       // The copy length is msgDataLen[0] minus 10; a reported length of 14 copies 4 bytes, so
	       // Version must be large enough for the longest reply.
	       CopyArray(Version,0,RecvBuf, 8, msgDataLen[0]-10);	    
	       if(Debug)
	       LogUtiltemp1.i(TAG1, "K720_GetVersion(" +  MacAddr + ", \"" + ByteToString(Version,msgDataLen[0]-10)+ "\", RecordInfo) return OK") ; 
	       return OK; 
	   }
	   else {
		   if(Debug) LogUtiltemp1.i(TAG1, "K720_GetVersion(" +  MacAddr + ", Version, RecordInfo) return Bad_Parameter") ; 
		   return Bad_Parameter;
	   }
  }
   /**
    * Feeds one card out of the card box, using m_MacAddr. The starting sensor snapshot decides the
    * path: HaveCard if a card is already present, CardBoxEmpty if the box-empty bit is set,
    * otherwise send 'F','C','7' and poll.
    */
   private synchronized int K720_SendCard(long TimeOut) 
   {        
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK)          
        {
            // When bit 0x04 of Recv[0] is set, RS is sent and the code waits 1.5 s; the checks
            // below still read the status captured before RS.
            if((Recv[0] & 0x04)==0x04)
            {         
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet;   
               try {
   					Thread.sleep(1500);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}    
            }
            // Any of the two low bits in Recv[3] means a card is already present, so nothing is
            // fed and HaveCard is returned.
            if((Recv[3] & 0x03)!=0) {nRet=HaveCard;}
            else {
            	if((Recv[3] & 0x08)==0x08) {nRet=CardBoxEmpty;}  
            	else{    		
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}     
		  		    cmd[0]='F'; cmd[1]='C'; cmd[2]='7'; // 送卡
		            nRet=K720_SendCmd( m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet==OK){
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis();	            	
		            	// Each pass sleeps, updates the end time and then queries, so the last
		            	// query can land slightly after TimeOut; the query's own return value is
		            	// overwritten by the bit check below.
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}
		            		 m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	if((Recv[3] & 0x02)==0x02) break;		        		    	
		            	}
		            	// Check Timeout
		            	if((Recv[3] & 0x02)==0x02) {nRet=OK;}
	            	 	else { nRet=MoveCardTimeOut; } }
            	}
            }
        }     
        return nRet;   
 }
   // PM:'0':吐卡
   // PM:'1':退卡
   private synchronized int K720_Eject(byte _PM, long TimeOut) 
   {          
        // Moves the card that is already present: _PM '0' sends 'F','C','4' and waits until the
        // two low bits of Recv[3] equal 1, and any other value sends 'F','C','0' and waits until
        // both bits are clear. HaveNoCard is returned when no card is present at the start.
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){        
            if((Recv[0] & 0x04)==0x04) {            
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}  
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
                if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}        
            }
            if((Recv[3] & 0x03)==0) {nRet=HaveNoCard;}
            else {
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}  
		  		    cmd[0]='F'; cmd[1]='C'; 
		            // Only '0' selects '4'; every other _PM value, not just '1', selects '0'.
		            if(_PM=='0') cmd[2]='4'; // 吐卡
		            else         cmd[2]='0'; // 退卡
		            nRet=K720_SendCmd( m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet==OK){
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis();
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}
		            		 m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	// For '0', success needs the pattern 01 exactly, so the value 3
		        		    	// (both bits set) keeps the loop polling until a change or
		        		    	// timeout.
		        		    	if(_PM=='0'){ if((Recv[3] & 0x03)==1) break;}
		        		    	else {if((Recv[3] & 0x03)==0) break;}
		            	}
		            	 // Check Timeout
		            	if(_PM=='0'){if((Recv[3] & 0x03)==1) {nRet=OK;}
		            	 	else { nRet=MoveCardTimeOut; } }
		            	else {if((Recv[3] & 0x03)==0) {nRet=OK;}
		            	 	else { nRet=MoveCardTimeOut; } }
		            	
		               
		            }
            }
        }
        
        return nRet;   
 }
   /**
    * Sends the present card to the retain box with 'C','P' and waits until both low bits of
    * Recv[3] clear; it returns HaveNoCard or RetainBoxFull without moving anything when those
    * preconditions fail.
    */
   private synchronized int K720_RetainToRetainBox( long TimeOut) 
   {        
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis(); 
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){        
            if((Recv[0] & 0x04)==0x04) {           
               try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}  
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}         
            }
            if((Recv[3] & 0x03)==0) {nRet=HaveNoCard;}
            else {
            	 // The retain-box check reads bit 0x08 of Recv[0], unlike the card-box checks,
            	 // which use Recv[2] and Recv[3].
            	 if((Recv[0] & 0x08)==0x08) {nRet=RetainBoxFull;}  
            	 else { 		    
		            try {
		   					Thread.sleep(m_sleeptime);
		   				} catch (InterruptedException e1) {
		   					e1.printStackTrace();
		   				}  
		  		    cmd[0]='C'; cmd[1]='P'; // 回收至回收盒
		            nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
		            if(nRet==OK)
		            {    
		            	m_startTime=System.currentTimeMillis();
		            	m_endTime=System.currentTimeMillis(); 		
		            	while((m_endTime-m_startTime) < TimeOut ){
		            		 try {
		 					Thread.sleep(m_sleeptime);
		 				} catch (InterruptedException e1) {
		 					e1.printStackTrace();
		 				}        		            		 
		            		m_endTime=System.currentTimeMillis();
		        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    	if((Recv[3] & 0x03)==0) break;		        		    	
		            	}
		            	// Check Timeout
		            	if((Recv[3] & 0x03)==0) {nRet=OK;}
            	 		else { nRet=MoveCardTimeOut; } 		            	            
		            }
            	}
            }
        }   
        return nRet;   
 }
   // FromCardBinFlag:(Flag = true): Get Card From CardBin
   //                 (Flag = false):Get Card From Gate Have Card
   // BinTimeOut: 當FromCardBinFlag=true，等候有卡進入CardBin的TimeOut時間
   public synchronized int K720_RetainToCardBox(boolean FromCardBinFlag, long BinTimeOut, long TimeOut) 
   {        
        // Returns a card to the card box with 'D','B'. With the gate empty and FromCardBinFlag
        // true, it first sends 'F','C','8' and waits up to BinTimeOut for bit 0x02 of Recv[3];
        // with the flag false it returns HaveNoCard at once. A card already in the gate skips
        // straight to the 'D','B' step.
        int nRet;
        byte[] cmd = new byte[3];
        byte[] Recv = new byte[10]; 
        String[] RecordInfo = new String[2];
        long m_startTime=System.currentTimeMillis();
        long m_endTime=System.currentTimeMillis();
        nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo);
        if(nRet==OK){      
            if((Recv[0] & 0x04)==0x04) {            
               try {
  					Thread.sleep(m_sleeptime);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				} 
               cmd[0]='R'; cmd[1]='S';
               nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);
               if(nRet!=OK) return nRet ;
               try {
  					Thread.sleep(1500);
  				} catch (InterruptedException e1) {
  					e1.printStackTrace();
  				}        
            }
            // Bit 0x08 of Recv[2] stops the whole routine with CardBoxFull before any card command
            // is sent.
            if((Recv[2] & 0x08)==0x08) {nRet=CardBoxFull;}
            else {
	            if((Recv[3] & 0x03)==0) {
	            	if(FromCardBinFlag==false) return HaveNoCard; // CardGate沒有卡
		            try {
	   					Thread.sleep(m_sleeptime);
	   				} catch (InterruptedException e1) {
	   					e1.printStackTrace();
	   				} 
		            cmd[0]='F'; cmd[1]='C'; cmd[2]='8'; // 進卡
		            nRet=K720_SendCmd(  m_MacAddr, cmd, 3, RecordInfo);
		            if(nRet!=OK) return nRet;
		            m_startTime=System.currentTimeMillis();
		            m_endTime=System.currentTimeMillis(); 
		            // Query results inside this loop are ignored; only bit 0x02 decides, and
		            // EnterCardTimeOut is returned if it is still clear when the window ends.
		            while((m_endTime-m_startTime) < BinTimeOut ){
		            	 try {
		 				Thread.sleep(m_sleeptime);
		 			} catch (InterruptedException e1) {
		 				e1.printStackTrace();
		 			}          		            		 
		            	m_endTime=System.currentTimeMillis();
		        		    K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
		        		    if((Recv[3] & 0x02)==0x02) break;		        		    	
		            }
		            // Check Timeout
		            if((Recv[3] & 0x02)!=0x02) return EnterCardTimeOut;
	        }           
             try {
				Thread.sleep(m_sleeptime);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}   
             // Reached either with a card already present or after the bin wait succeeded; the
             // wait below succeeds once both low bits of Recv[3] are clear.
             cmd[0]='D'; cmd[1]='B';
             nRet=K720_SendCmd( m_MacAddr, cmd, 2, RecordInfo);  
             if(nRet==OK) {             
            	m_startTime=System.currentTimeMillis();
            	m_endTime=System.currentTimeMillis();
            	while((m_endTime-m_startTime) < TimeOut ){
            		 try {
   					Thread.sleep(m_sleeptime);
   				} catch (InterruptedException e1) {
   					e1.printStackTrace();
   				}           		            		 
            		m_endTime=System.currentTimeMillis();
        		    	nRet=K720_SensorQuery( m_MacAddr, Recv, RecordInfo); 
        		    	if((Recv[3] & 0x03)==0) break;		        		    	
            	}
            	// Check Timeout
            	if((Recv[3] & 0x03)==0) {nRet=OK;}
         	 else { nRet=MoveCardTimeOut; } }	                                        
           }
        }
        return nRet;   
 }

    /**
     * Maps the ASCII code '0'..'4' to feed, eject with '0', eject with '1', retain to the retain
     * box, or return to the card box; any other byte returns Bad_Parameter without I/O.
     */
    public synchronized int K720_MoveCard(byte _PM)
   {
        int nRet=Bad_Parameter;	        
        if(_PM=='0')      nRet=K720_SendCard(SendCard_Time);
     	else if(_PM=='1') nRet=K720_Eject((byte)'0', EjectCard_Time);     // 吐卡
     	else if(_PM=='2') nRet=K720_Eject((byte)'1', EjectCard_Time);     // 退卡
     	else if(_PM=='3') nRet=K720_RetainToRetainBox( RetainCard_Time);
     	else if(_PM=='4') nRet=K720_RetainToCardBox(false, 0, RetainCard_Time);   
        return nRet;
   }
}
