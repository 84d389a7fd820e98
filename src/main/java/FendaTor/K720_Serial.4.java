/*
 * Builds and sends three framed commands to a K720 unit over a serial link: loading a six-byte
 * sector key, reading one block and writing one block. Each method checks its arguments, builds a
 * frame (STX, a two-digit address, a two-byte length, command bytes, payload, the byte 3, then a
 * CalXOR check byte) and sends it with SendData. It then waits for a reply through CommandEX_Addr
 * and turns the reply's status bytes into an int code. RecordInfo[0] gathers a text trace of the
 * sent bytes, which CommandEX_Addr also receives. Each method is synchronized, so calls on one
 * instance never interleave their send and reply steps.
 */
package FendaTor;

public class K720_Serial {

    /**
     * Result codes are 0 for success, -1 for a reply that does not match the request, -200 for bad
     * arguments; any other value is the status byte the device sent back.
     */
    static int ERR = -1;
    static int OK = 0;
    /**
     * Frame start byte that every command writes at offset 0.
     */
    static byte STX = 0x02;
    static int Bad_Parameter = -200;
	
    private static String TAG1 = "Call Function";
    /**
     * While false, every LogUtiltemp1 call below is skipped, so none of the debug strings are ever
     * built.
     */
    private static boolean Debug=false;
    

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte _Key[], String RecordInfo[]){

        byte SendBuf[] = new byte[18];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        // Filled by CommandEX_Addr; element 0 is the reply length used by the read command to size
        // its copy.
        int msgDataLen[] = new int[2];

        byte XOR;
        int nRet;



        SendBuf[0] = STX;

        // The device address must be 0 to 15, because it is sent as two ASCII digits; anything
        // else returns Bad_Parameter without sending.
        if (MacAddr >= 0 && MacAddr <= 15) {

            // Addresses 0 to 9 become '0' followed by the digit. 10 to 15 become '1' followed by
            // the units digit, so 12 gives 0x31, 0x32.
            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            // The two length bytes count the bytes from offset 5 up to the byte before the
            // trailing 3: 0x3C, 50, the sector, the key type and six key bytes make 10.
            SendBuf[3] = 0;
            SendBuf[4] = 10;
            SendBuf[5] = 0x3C;
            SendBuf[6] = 50;

            // The sector and key type go out unchecked, so their ranges are left to the device.
            SendBuf[7] = SectorAddr;

            SendBuf[8] = _KeyType;

            // Copies _Key[0..5] into offsets 9 to 14, so _Key must hold at least six bytes.
            CopyArray(SendBuf, 9, _Key, 0, 6);

            // The byte 3 (ASCII ETX, pairing with STX) closes the data part, and the check byte
            // follows it.
            SendBuf[15] = 3;

            // The check byte is computed over offsets 0 to 15, the STX and trailing 3 included,
            // and stored at 16.
            XOR = CalXOR(SendBuf, 16);
            SendBuf[16] = XOR;

            SendLength = 17;

            // If SendData does not return OK, RecordInfo is left untouched and its code is
            // returned as is.
            nRet = SendData(SendBuf, SendLength);

            if (nRet == OK) {

                // The trace starts only after a successful send, then passes to CommandEX_Addr,
                // which gets the same array.
                RecordInfo[0] = "TX: ";
                for (int i = 0; i < SendLength; i++) {
                    RecordInfo[0] += ByteToString(SendBuf[i]);
                }

                RecordInfo[0] += "\r\n";
                nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                if (nRet == OK) {

                    // Reply offset 6 must echo the 0x3C sent at offset 5; otherwise the reply is
                    // taken as not belonging to this request and ERR is returned.
                    if (RecvBuf[6] == SendBuf[5]) {

                        // A status byte of 0x4E with code 0 at offset 8 means the device refused
                        // the command number, which is reported as Bad_Parameter.
                        if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                            if(Debug){
                                LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                        + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;



                        } else {

                            // Status byte 0x50 means success; any other status returns the device
                            // code from offset 8.
                            if (RecvBuf[5] == 0x50) { //指令執行成功

                                if(Debug){
                                    LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return OK");
                                }
                                return OK;

                            } else {

                                if(Debug){
                                    LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return " + RecvBuf[8]);
                                }
                                return RecvBuf[8];

                            }
                        }
                    } else {

                        if(Debug){
                            LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                    + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                        }

                        return ERR;
                    }
                }else{

                    if(Debug){
                        LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                                + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
                    }

                    // A failure inside CommandEX_Addr is passed up unchanged, so callers see its
                    // code and not ERR.
                    return nRet;

                }
            } else{

                if(Debug){
                    LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                            + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo)->SendData return " + nRet);
                }
            }
        } else{

            if(Debug){
                LogUtiltemp1.i(TAG1, "K720_S70LoadSecKey(" + MacAddr + ", " + SectorAddr + ", "
                        + _KeyType + ", \"" + ByteArrayToString(_Key, 6) + "\", RecordInfo) return Bad_Parameter");
            }

            // Only the argument-check branch sets nRet here; the failed-send branch falls through
            // with the SendData result.
            nRet=Bad_Parameter;
        }
        return nRet;
    }

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte BlockData[], String RecordInfo[]){

        // A read frame is 10 bytes: header, command 0x3C 51, one address byte, the byte 3 and the
        // check byte.
        byte SendBuf[] = new byte[11];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        int msgDataLen[] = new int[2];

        byte XOR;
        byte Addr;
        int nRet;


        SendBuf[0] = STX;

        if (MacAddr >= 0 && MacAddr <= 15) {

            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            // Blocks 0 to 15 pass here, but sectors 0 to 31 take only blocks 0 to 3 below.
            if (BlockAddr >= 0 && BlockAddr <= 15) {

                // Sectors above 39 are rejected before anything is sent.
                if (SectorAddr >= 0 && SectorAddr <= 39) {

                    if (SectorAddr >= 0 && SectorAddr <= 31) { //0~31 Sector，每個Sector有4個Block

                        if (BlockAddr <= 3) {
                            // Small sectors map four blocks each onto addresses 0 to 127. For
                            // example, sector 5 block 2 gives 5*4+2 = 22, and sector 31 block 3
                            // gives 127.
                            Addr = (byte)(SectorAddr * 4 + BlockAddr);
                        } else {
                            if(Debug){
                                LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;
                        }

                    } else { //32~39 Sector，每個Sector有16個Block
                        // Sectors 32 to 39 map sixteen blocks each onto addresses from 0x80 up.
                        // For example, sector 33 block 15 gives 1*16+128+15 = 159 (0x9F), and
                        // sector 39 block 15 gives 255, so the byte cast keeps the bit pattern
                        // even though the Java byte reads as negative.
                        Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
                    }

                    SendBuf[3] = 0;
                    // The length 3 counts 0x3C, 51 and the address byte.
                    SendBuf[4] = 3;
                    SendBuf[5] = 0x3C;
                    SendBuf[6] = 51;

                    SendBuf[7] = Addr;
                    // The byte 3 at offset 8 closes the data part; the check byte over offsets 0
                    // to 8 follows at 9.
                    SendBuf[8] = 3;
                    XOR = CalXOR(SendBuf, 9);
                    SendBuf[9] = XOR;
                    SendLength = 10;

                    nRet = SendData(SendBuf, SendLength);

                    if (nRet == OK) {

                        RecordInfo[0] = "TX: ";
                        for (int i = 0; i < SendLength; i++) {
                            RecordInfo[0] += ByteToString(SendBuf[i]);
                        }

                        RecordInfo[0] += "\r\n";

                        // RecordInfo already holds the TX line when it is handed on for the reply.
                        nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                        if (nRet == OK) {

                            if (RecvBuf[6] == SendBuf[5]) {

                                if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                                    if(Debug){
                                        LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                                    }
                                    return Bad_Parameter;



                                } else {

                                    if (RecvBuf[5] == 0x50) { //指令執行成功
                                        // The block data starts at reply offset 8. The number of
                                        // bytes copied is the reply length less 10 framing bytes,
                                        // so BlockData must be large enough for what the device
                                        // returns; the debug line assumes 16.
                                        CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0] - 10);
                                        if(Debug){
                                            LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
                                        }
                                        return OK;

                                    } else {

                                        if(Debug){
                                            LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", BlockData, RecordInfo) return " + RecvBuf[8]);
                                        }
                                        // Device error codes come back as the raw byte from offset
                                        // 8, widened to int.
                                        return RecvBuf[8];

                                    }
                                }
                            } else {

                                if(Debug){
                                    LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                            + BlockAddr + ", BlockData, RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                                }
                                return ERR;
                            }
                        }else{

                            if(Debug){
                                LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", BlockData, RecordInfo)->CommandEX_Addr return " + nRet);
                            }
                            return nRet;
                        }
                    } else{

                        if(Debug){
                            LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                    + BlockAddr + ", BlockData, RecordInfo)->SendData return " + nRet);
                        }
                    }
                } else{

                    if(Debug){
                        LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                                + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                    }

                    // Each range failure returns Bad_Parameter and sends nothing to the device.
                    nRet=Bad_Parameter;
                }
            } else{

                if(Debug){
                    LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                            + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
                }

                nRet=Bad_Parameter;
            }
        } else{

            if(Debug){
                LogUtiltemp1.i(TAG1, "K720_S70ReadBlock(" + MacAddr + ", " + SectorAddr + ", "
                        + BlockAddr + ", BlockData, RecordInfo) return Bad_Parameter");
            }

            nRet=Bad_Parameter;
        }
        // Reached with Bad_Parameter from a range check or with the SendData code after a failed
        // send.
        return nRet;
    }

    /**
     * @return 0: 執行成功
     *         -1: 失敗
     *         -200: 傳遞參數有誤
     *         其他: 回傳K720的ErrCode代碼
     */
    public synchronized int K720_S70WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte BlockData[], String RecordInfo[]){

        // A write frame is 26 bytes: header, command 0x3C 52, the address, 16 data bytes, the byte
        // 3 and the check byte.
        byte SendBuf[] = new byte[27];
        byte RecvBuf[] = new byte[40];

        int SendLength;
        int msgDataLen[] = new int[2];

        byte XOR;
        byte Addr;
        int nRet;


        SendBuf[0] = STX;

        if (MacAddr >= 0 && MacAddr <= 15) {

            if (MacAddr >= 0 && MacAddr <= 9) {

                SendBuf[1] = (byte)0x30;
                SendBuf[2] = (byte)(MacAddr + 0x30);

            } else {

                SendBuf[1] = (byte)0x31;
                SendBuf[2] = (byte)(MacAddr + 0x30 - 10);

            }

            if (BlockAddr >= 0 && BlockAddr <= 15) {

                if (SectorAddr >= 0 && SectorAddr <= 39) {

                    if (SectorAddr >= 0 && SectorAddr <= 31) {

                        if (BlockAddr <= 3) {
                            Addr = (byte)(SectorAddr * 4 + BlockAddr);
                        } else {
                            if(Debug){
                                LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                            }
                            return Bad_Parameter;
                        }

                    } else {
                        // Same address mapping as the read command, so a block written here is
                        // read back with the same sector and block numbers.
                        Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
                    }

                    SendBuf[3] = 0;
                    // The length 19 counts 0x3C, 52, the address byte and 16 data bytes.
                    SendBuf[4] = 19;
                    SendBuf[5] = 0x3C;
                    SendBuf[6] = 52;

                    SendBuf[7] = Addr;

                    // Copies exactly BlockData[0..15] into offsets 8 to 23, so BlockData must hold
                    // at least 16 bytes.
                    CopyArray(SendBuf, 8, BlockData, 0, 16);

                    SendBuf[24] = 3;

                    // The check byte covers offsets 0 to 24, including the byte 3 at 24.
                    XOR = CalXOR(SendBuf, 25);
                    SendBuf[25] = XOR;

                    SendLength = 26;

                    // Nothing is sent until every range check has passed, so a rejected call
                    // leaves the device untouched.
                    nRet = SendData(SendBuf, SendLength);

                    if (nRet == OK) {

                        RecordInfo[0] = "TX: ";
                        for (int i = 0; i < SendLength; i++) {
                            RecordInfo[0] += ByteToString(SendBuf[i]);
                        }

                        RecordInfo[0] += "\r\n";
                        nRet = CommandEX_Addr(MacAddr, RecvBuf, msgDataLen, RecordInfo);

                        if (nRet == OK) {

                            // As with the other commands, a reply whose offset 6 does not echo
                            // 0x3C returns ERR and is not read further.
                            if (RecvBuf[6] == SendBuf[5]) {

                                if (RecvBuf[5] == 0x4E && RecvBuf[8] == 0) { // 指令編號錯誤

                                    if(Debug){
                                        LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                                    }
                                    return Bad_Parameter;



                                } else {

                                    // A write reply carries no data, so success only returns OK,
                                    // and BlockData is not changed.
                                    if (RecvBuf[5] == 0x50) { //指令執行成功

                                        if(Debug){
                                            LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return OK");
                                        }
                                        return OK;

                                    } else {

                                        if(Debug){
                                            LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return " + RecvBuf[8]);
                                        }
                                        return RecvBuf[8];

                                    }
                                }
                            } else {

                                if(Debug){
                                    LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                            + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->RecvBuf[6] != SendBuf[5] return -1");
                                }
                                return ERR;
                            }
                        }else{

                            if(Debug){
                                LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->CommandEX_Addr return " + nRet);
                            }
                            return nRet;

                        }
                    } else{

                        if(Debug){
                            LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                    + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo)->SendData return " + nRet);
                        }
                    }
                } else{

                    if(Debug){
                        LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                                + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                    }

                    nRet=Bad_Parameter;
                }
            } else{

                if(Debug){
                    LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                            + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
                }

                nRet=Bad_Parameter;
            }
        } else{

            if(Debug){
                LogUtiltemp1.i(TAG1, "K720_S70WriteBlock(" + MacAddr + ", " + SectorAddr + ", "
                        + BlockAddr + ", \"" + ByteArrayToString(BlockData, 16) + "\", RecordInfo) return Bad_Parameter");
            }

            nRet=Bad_Parameter;
        }
        // Same end path as the read command: Bad_Parameter from a range check or the code from a
        // failed SendData.
        return nRet;
    }
}
