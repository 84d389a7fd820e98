package com.example.k750_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Activity for a card-reader demo: the static Init wires this screen's widgets and spinners, and
 * each instance method then sends one S70 reader command. The sector, block, key type and text
 * fields it uses are all static, so every instance shares them. Each command method has the same
 * shape: refuse while the auto test runs, call MainActivity.m_reader, then log the result and pop
 * up a message only on failure.
 */
public class S70  extends Activity{
    /**
     * Log tag passed to Log.i by Init and by the spinner listeners.
     */
    public static String TAG = "S70";

    /**
     * These view and context references stay null until Init runs, so Init must be called before
     * any s70 method or those methods will dereference null.
     */
    public static Handler m_handler = null;
    public static Context m_context = null;
    public static TextView m_CardID_TextView = null;
    public static Spinner m_KeyType_Spinner = null;
    public static Spinner m_SectorAddr_Spinner = null;
    public static Spinner m_BlockAddr_Spinner = null;
    public static EditText m_Password_EditText = null;
    public static EditText m_ReadAndWriteData_EditText = null;

    /**
     * Key type byte passed to S70LoadSecKey and S70ModifyKey. It stays 0x00 until the key type
     * spinner's listener runs.
     */
    public static byte m_KeyType = 0x00;
    /**
     * Sector index taken from the sector spinner position; it is used both as the key's sector and
     * to build the block number.
     */
    public static byte m_SectorAddr = 0x00;
    /**
     * Block index within the sector, taken from the block spinner position; it is added to four
     * times the sector index to form the reader block number.
     */
    public static byte m_BlockAddr = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s70);
    }

    /**
     * init
     */
    public static void Init(Handler handler, Context context){
        // Stores the handler and context in static fields, then binds every widget through
        // MainActivity.view, so that view must already hold the S70 layout when this is called.
        Log.i(TAG,"Init");
        m_handler = handler;
        m_context = context;

        m_CardID_TextView = (TextView)MainActivity.view.findViewById(R.id.s70CardID_TextView);

        m_KeyType_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s70KeyType_Spinner);
        // One adapter variable is reused for all three spinners. Each spinner gets its own
        // adapter, built from a different string array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(m_context, R.array.KeyType, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_KeyType_Spinner.setAdapter(adapter);
        // Selects the first entry so each spinner starts at position 0, the same value its static
        // field starts with.
        m_KeyType_Spinner.setSelection(0);
        m_KeyType_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the position into the key type byte by adding 0x30. For example, position
                // 0 gives 0x30 and position 1 gives 0x31.
                m_KeyType = (byte)(position + 0x30);
                Log.i(TAG,"Key Type:" + m_KeyType);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        m_SectorAddr_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s70SectorAddr_Spinner);
        adapter = ArrayAdapter.createFromResource(m_context, R.array.S70Sector, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_SectorAddr_Spinner.setAdapter(adapter);
        m_SectorAddr_Spinner.setSelection(0);
        m_SectorAddr_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the sector index, so the order of the S70Sector
                // array decides which sector each entry addresses.
                m_SectorAddr = (byte)position;
                Log.i(TAG,"Sector Address:" + m_SectorAddr);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        m_BlockAddr_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s70BlockAddr_Spinner);
        adapter = ArrayAdapter.createFromResource(m_context, R.array.Block, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_BlockAddr_Spinner.setAdapter(adapter);
        m_BlockAddr_Spinner.setSelection(0);
        m_BlockAddr_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the block index within the chosen sector.
                m_BlockAddr = (byte)position;
                Log.i(TAG,"Block Address:" + m_BlockAddr);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Holds the key text. s70VerifyPassword and s70ModifyPassword convert it with
        // Function.StringToHex and pass the result to the reader.
        m_Password_EditText = (EditText) MainActivity.view.findViewById(R.id.s70Password_EditText);

        // Shared by reads and writes. Reads put hex text here, and write, increment, decrement and
        // init take their operand bytes from it.
        m_ReadAndWriteData_EditText = (EditText) MainActivity.view.findViewById(R.id.s70ReadAndWriteData_EditText);
    }

    /**
     * detect card
     */
    public void s70DetectCard()
    {
        // Stays empty until one of the branches below picks a Chinese or English message based on
        // MainActivity.m_Englisg.
        String strText = "";

        // While the auto test runs, no reader call is made; the user only gets a message telling
        // them to stop it first.
        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The return code is stored in the shared MainActivity.nRet. Any value other than
            // Reader.Success is a failure, and Error_Message supplies the text for it.
            MainActivity.nRet = MainActivity.m_reader.S70DetectCard();
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70寻卡失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 Detect Card Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                // Only failures raise a visible message; a success is only logged by
                // Function.ShowLog.
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70寻卡成功";
                else
                    strText = "S70 Detect Card Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * Follows the same guard, call and report steps as s70DetectCard, calling the reader's S70Halt
     * and writing its return code into MainActivity.nRet.
     */
    public void s70Halt()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            MainActivity.nRet = MainActivity.m_reader.S70Halt();
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70停止激活失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 Halt Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70停止激活成功";
                else
                    strText = "S70 Halt Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * get card id
     */
    public void s70GetCardID()
    {
        // The reader fills this 10-byte buffer. Only the first four bytes are used, both for the
        // numbers below and for the text view.
        byte[] _CardId = new byte[10];
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The old ID is cleared before the call, so a failed read leaves the field empty
            // instead of showing an earlier card's ID.
            m_CardID_TextView.setText("");

            MainActivity.nRet = MainActivity.m_reader.S70GetCardID(_CardId);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70卡获取序列号失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 card get id Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false) {
                    // Shows the first four bytes read in both byte orders. For bytes 01 02 03 04,
                    // the first number is 16909060 and the second is 67305985. The & 0xff keeps
                    // each byte as 0 to 255 before it is multiplied, and the 0xffL on the leading
                    // byte makes the sum a long, so a leading byte of 0x80 or more does not wrap.
                    strText = "S70卡获取序列号成功，可能对应的卡号为：" + ((_CardId[0] & 0xffL) * 256 * 256 * 256 + (_CardId[1] & 0xff) * 256 * 256 + (_CardId[2] & 0xff) * 256 + (_CardId[3] & 0xff)) + "，或者：" +
                            ((_CardId[3] & 0xffL) * 256 * 256 * 256 + (_CardId[2] & 0xff) * 256 * 256 + (_CardId[1] & 0xff) * 256 + (_CardId[0] & 0xff));
                }
                else {
                    strText = "S70 card get id Success, id: " + ((_CardId[0] & 0xffL) * 256 * 256 * 256 + (_CardId[1] & 0xff) * 256 * 256 + (_CardId[2] & 0xff) * 256 + (_CardId[3] & 0xff)) + ", or:" +
                            ((_CardId[3] & 0xffL) * 256 * 256 * 256 + (_CardId[2] & 0xff) * 256 * 256 + (_CardId[1] & 0xff) * 256 + (_CardId[0] & 0xff));
                }

                Function.ShowLog(strText);
                // The text view gets the first four bytes as hex, not the decimal numbers from the
                // log message.
                m_CardID_TextView.setText(Function.ByteArrayToHexString(_CardId,4, true));
            }
        }
    }

    /**
     * verify password
     */
    public void s70VerifyPassword()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The key is whatever Function.StringToHex returns for the password text; its length
            // is not checked here.
            byte[] Password = Function.StringToHex(m_Password_EditText.getText().toString());

            // Only the sector and key type are sent with the key. The block spinner plays no part
            // in this call.
            MainActivity.nRet = MainActivity.m_reader.S70LoadSecKey(m_SectorAddr, m_KeyType, Password);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70验证秘钥失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 Load Key Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70验证秘钥成功";
                else
                    strText = "S70 Load Key Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * modify password
     */
    public void s70ModifyPassword()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // Reads the same password field as s70VerifyPassword, so the new key comes from that
            // field.
            byte[] Password = Function.StringToHex(m_Password_EditText.getText().toString());

            // Sends the new key for the selected sector and key type. On success the card holds
            // this value, and later key loads have to use it.
            MainActivity.nRet = MainActivity.m_reader.S70ModifyKey(m_SectorAddr, m_KeyType, Password);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70修改秘钥失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 Modify Key Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70修改秘钥成功";
                else
                    strText = "S70 Modify Key Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * read data
     */
    public void s70ReadData()
    {
        // Receives one 16-byte block from the reader, which is the amount shown as hex below.
        byte[] Data = new byte[16];
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // Cleared first, so a failed read leaves the field empty rather than holding stale
            // block data.
            m_ReadAndWriteData_EditText.setText("");

            // The block number is four times the sector plus the block in sector. For example,
            // sector 3 and block 2 give block 14. The cast keeps only the low 8 bits of the
            // result.
            MainActivity.nRet = MainActivity.m_reader.S70ReadBlock((byte)(m_SectorAddr * 4 + m_BlockAddr), Data);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70卡读取块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 card get block data Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70卡读取块数据成功，块数据为：" + Function.ByteArrayToHexString(Data,16, false);
                else
                    strText = "S70 card get block data Success, block data: " + Function.ByteArrayToHexString(Data,16, false);

                Function.ShowLog(strText);
                // The hex text put here is the same field s70WriteData reads, so a block that was
                // read can be edited and written back.
                m_ReadAndWriteData_EditText.setText(Function.ByteArrayToHexString(Data,16, false));
            }
        }
    }

    /**
     * write data
     */
    public void s70WriteData()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The bytes come from the shared data field as converted by Function.StringToHex; the
            // length is passed through as is.
            byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());

            // Uses the same sector times four plus block rule as s70ReadData, so a read and a
            // write with the same spinner choices address the same block.
            MainActivity.nRet = MainActivity.m_reader.S70WriteBlock((byte)(m_SectorAddr * 4 + m_BlockAddr), WriteData);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70写入块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 write block data Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70写入块数据成功";
                else
                    strText = "S70 write block data Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * block data increase
     */
    public void s70Increase()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The operand for the increment is the shared data field, converted the same way as
            // for a write.
            byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());

            // Sends the block number and operand bytes to S70Increment, with the address built the
            // same way as for a read.
            MainActivity.nRet = MainActivity.m_reader.S70Increment((byte)(m_SectorAddr * 4 + m_BlockAddr), WriteData);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块增值失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 increase block data Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块增值成功";
                else
                    strText = "S70 increase block data Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * block data decrease
     */
    public void s70Decrease()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The operand for the decrement also comes from the shared data field.
            byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());

            // Sends the block number and operand bytes to S70Decrement, with the same addressing
            // as the other block commands.
            MainActivity.nRet = MainActivity.m_reader.S70Decrement((byte)(m_SectorAddr * 4 + m_BlockAddr), WriteData);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块减值失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 decrease block data Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块减值成功";
                else
                    strText = "S70 decrease block data Success";

                Function.ShowLog(strText);
            }
        }
    }

    /**
     * block data init
     */
    public void s70InitData()
    {
        String strText = "";

        if (MainActivity.ExcuteFlag == true){
            if (MainActivity.m_Englisg == false)
                strText = "请先关闭自动测试线程...";
            else
                strText = "please close auto test function first...";

            MainActivity.showMessage(m_context, strText);
        }
        else {
            // The initial value bytes come from the shared data field, converted by
            // Function.StringToHex.
            byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());

            // Sends the block number and those bytes to S70InitValue. As with every command here,
            // a failure shows a message and a success is only logged.
            MainActivity.nRet = MainActivity.m_reader.S70InitValue((byte)(m_SectorAddr * 4 + m_BlockAddr), WriteData);
            if (MainActivity.nRet != Reader.Success) {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块初始化失败，错误信息：" + MainActivity.m_reader.Error_Message();
                else
                    strText = "S70 init block data Failed, error info: " + MainActivity.m_reader.Error_Message();

                Function.ShowLog(strText);
                MainActivity.showMessage(m_context, strText);
            } else {
                if (MainActivity.m_Englisg == false)
                    strText = "S70当前块初始化成功";
                else
                    strText = "S70 init block data Success";

                Function.ShowLog(strText);
            }
        }
    }
}
