/*
 * Drives a contactless-card reader for S50 cards from a shared screen. Init binds static fields to
 * widgets found in MainActivity.view and fills three spinners from string-array resources, and the
 * spinner listeners turn each selection into the key type, sector and block bytes. Each public
 * action checks MainActivity.ExcuteFlag, reads hex text from an edit box where needed, calls one
 * method on MainActivity.m_reader, stores the status in MainActivity.nRet and compares it with
 * Reader.Success. Failures are logged through Function.ShowLog and also shown as a message, while
 * successes are only logged, and MainActivity.m_Englisg picks English or Chinese text. Init must
 * run before any action, because the actions dereference the static widget fields it sets.
 */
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

public class S50 extends Activity {

    public static String TAG = "S50";

    /**
     * Handler and context are saved by Init, and m_context is what every failure and refusal
     * message is shown against.
     */
    public static Handler m_handler = null;
    public static Context m_context = null;

    /**
     * Widget references are static and filled by Init from MainActivity.view, so they stay null
     * until Init has run, and the actions that use them fail before then.
     */
    public static TextView m_CardID_TextView = null;

    public static Spinner m_KeyType_Spinner = null;
    public static Spinner m_SectorAddr_Spinner = null;
    public static Spinner m_BlockAddr_Spinner = null;
    public static EditText m_Password_EditText = null;

    public static EditText m_ReadAndWriteData_EditText = null;

    /**
     * Selection state is written only by the spinner listeners. m_KeyType starts as byte 0, not
     * the ASCII digit the listener stores, until the first selection callback arrives.
     */
    public static byte m_KeyType = 0;
    public static byte m_SectorAddr = 0;
    public static byte m_BlockAddr = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout. The widgets used by the actions are looked up by Init in
        // MainActivity.view, not in this activity.
        setContentView(R.layout.s50);
    }


    /**
     * Static, so it can be called without an instance. Calling it again rebinds every field and
     * replaces the spinner adapters and listeners.
     */
    public static void Init(final Handler handler, final Context context) {
        Log.i(TAG, "Init");

        m_handler = handler;
        m_context = context;

        m_CardID_TextView = (TextView) MainActivity.view.findViewById(R.id.s50CardID_TextView);

        m_KeyType_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s50KeyType_Spinner);
        // The adapter variable is reused for all three spinners, but each createFromResource
        // builds a new adapter, so the earlier spinners keep theirs.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(m_context,
                R.array.KeyType, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_KeyType_Spinner.setAdapter(adapter);
        // Each spinner starts at position 0, but the stored byte only changes when the listener
        // runs.
        m_KeyType_Spinner.setSelection(0);

        // With the digit encoding, position 1 is sent as 0x31. onNothingSelected is empty, so the
        // last chosen key type stays in place.
        m_KeyType_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // key type is passed as an ASCII digit ('0', '1', ...)
                m_KeyType = (byte) (position + 0x30);
                Log.i(TAG, "Key Type:" + m_KeyType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        m_SectorAddr_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s50SectorAddr_Spinner);
        adapter = ArrayAdapter.createFromResource(m_context,
                R.array.S50Sector, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_SectorAddr_Spinner.setAdapter(adapter);
        m_SectorAddr_Spinner.setSelection(0);

        m_SectorAddr_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the sector number, so the S50Sector
                // array order must match sector numbering from 0.
                m_SectorAddr = (byte) (position);
                Log.i(TAG, "Sector Address:" + m_SectorAddr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        m_BlockAddr_Spinner = (Spinner) MainActivity.view.findViewById(R.id.s50BlockAddr_Spinner);
        adapter = ArrayAdapter.createFromResource(m_context,
                R.array.Block, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_BlockAddr_Spinner.setAdapter(adapter);
        m_BlockAddr_Spinner.setSelection(0);

        m_BlockAddr_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The block position is the block within the chosen sector; the actions later
                // combine it with the sector as sector * 4 + block.
                m_BlockAddr = (byte) (position);
                Log.i(TAG, "Block Address:" + m_BlockAddr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Holds the key as hex text, which is converted with Function.StringToHex each time a
        // verify or modify call runs.
        m_Password_EditText = (EditText) MainActivity.view.findViewById(R.id.s50Password_EditText);

        // Shared by read, write, increment, decrement and init-value, so data shown by a read can
        // be edited and sent back by the others.
        m_ReadAndWriteData_EditText = (EditText) MainActivity.view.findViewById(R.id.s50ReadAndWriteData_EditText);
    }


    public void s50DetectCard() {
        // Every action starts with this guard. While MainActivity.ExcuteFlag is set, a message is
        // shown, the reader is not touched and nRet keeps its previous value.
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // The status goes into the shared MainActivity.nRet. On failure, the reader's
        // Error_Message text is appended to the message that is both logged and displayed.
        MainActivity.nRet = MainActivity.m_reader.S50DetectCard();
        // Reader.Success is the only status treated as success; any other value takes the failure
        // branch whatever its code.
        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50寻卡失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 Detect Card Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message = "S50 Detect Card Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50寻卡成功";
            }
            Function.ShowLog(Message);
        }
    }

    /**
     * Uses the same guard as the other actions and reports halt text in both outcomes, with the
     * status of the reader call below deciding which text is used.
     */
    public void s50Halt() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        MainActivity.nRet = MainActivity.m_reader.S50Halt();
        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50停止激活失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 Halt Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message = "S50 Halt Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50停止激活成功";
            }
            Function.ShowLog(Message);
        }
    }

    /**
     * Reads the card serial into a local buffer, logs two decimal readings of it and shows it as
     * hex.
     */
    public void s50GetCardID() {
        // Ten bytes are allocated for the reader to fill, but only the first four are turned into
        // numbers and hex below.
        byte[] _CardId = new byte[10];

        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // Cleared first so that a failed request leaves the box empty instead of showing the
        // previous card.
        m_CardID_TextView.setText("");

        MainActivity.nRet = MainActivity.m_reader.S50GetCardID(_CardId);
        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50卡获取序列号失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 card get id Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            // The first four bytes are read both as a big-endian and as a little-endian unsigned
            // value, because the card number may be printed either way: bytes 01 02 03 04 give
            // 16909060 and 67305985. The leading byte is masked with 0xFFL, so each sum is a long
            // and a leading byte of 0x80 or more does not wrap to a negative number.
            String Message = "S50 card get id Success, id: " +
                    ((_CardId[0] & 0xFFL) * 256 * 256 * 256 + (_CardId[1] & 0xFF) * 256 * 256 + (_CardId[2] & 0xFF) * 256 + (_CardId[3] & 0xFF))
                    + ", or:" + ((_CardId[3] & 0xFFL) * 256 * 256 * 256 + (_CardId[2] & 0xFF) * 256 * 256 + (_CardId[1] & 0xFF) * 256 + (_CardId[0] & 0xFF));
            if (!MainActivity.m_Englisg) {
                Message = "S50卡获取序列号成功，可能对应的卡号为：" + ((_CardId[0] & 0xFFL) * 256 * 256 * 256 + (_CardId[1] & 0xFF) * 256 * 256 + (_CardId[2] & 0xFF) * 256 + (_CardId[3] & 0xFF))
                        + "，或者：" + ((_CardId[3] & 0xFFL) * 256 * 256 * 256 + (_CardId[2] & 0xFF) * 256 * 256 + (_CardId[1] & 0xFF) * 256 + (_CardId[0] & 0xFF));
            }
            Function.ShowLog(Message);

            // The text view shows the four ID bytes as hex through Function.ByteArrayToHexString,
            // not the decimal values logged above.
            m_CardID_TextView.setText(Function.ByteArrayToHexString(_CardId, 4, true));
        }
    }

    /**
     * Sends the key from the password box together with the selected sector and key type.
     */
    public void s50VerifyPassword() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // The key text is parsed as hex, and whatever length StringToHex returns is passed on
        // unchecked.
        byte[] Password = Function.StringToHex(m_Password_EditText.getText().toString());
        // Key loading takes the sector number, not the absolute block, along with the ASCII key
        // type byte.
        MainActivity.nRet = MainActivity.m_reader.S50LoadSecKey(m_SectorAddr, m_KeyType, Password);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50验证秘钥失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 Load Key Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message = "S50 Load Key Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50验证秘钥成功";
            }
            Function.ShowLog(Message);
        }
    }

    public void s50ModifyPassword() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // Uses the same inputs as verification: the key edit box, the sector and the key type,
        // with the new key taken from that box.
        byte[] Password = Function.StringToHex(m_Password_EditText.getText().toString());
        MainActivity.nRet = MainActivity.m_reader.S50ModifyKey(m_SectorAddr, m_KeyType, Password);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50修改秘钥失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 Modify Key Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message = "S50 Modify Key Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50修改秘钥成功";
            }
            Function.ShowLog(Message);
        }
    }

    public void s50ReadData() {
        // A block is 16 bytes. The buffer is filled by S50ReadBlock and shown in full.
        byte[] Data = new byte[16];

        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // Cleared before reading so that a failed read leaves the box empty rather than showing an
        // earlier block.
        m_ReadAndWriteData_EditText.setText("");

        // The absolute block number is sector * 4 + block, so sector 3, block 2 gives 14. The byte
        // cast keeps only the low eight bits, so sums above 127 arrive as negative bytes.
        MainActivity.nRet = MainActivity.m_reader.S50ReadBlock((byte) (m_SectorAddr * 4 + m_BlockAddr), Data);
        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50卡读取块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 card get block data Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50卡读取块数据成功，块数据为：" + Function.ByteArrayToHexString(Data, 16, false);
            } else {
                Message = "S50 card get block data Success, block data: " + Function.ByteArrayToHexString(Data, 16, false);
            }
            Function.ShowLog(Message);

            // The same hex string that is logged above fills the edit box, where write and the
            // value operations read it back.
            m_ReadAndWriteData_EditText.setText(Function.ByteArrayToHexString(Data, 16, false));
        }
    }

    /**
     * Writes the bytes typed in the shared data box to the selected block.
     */
    public void s50WriteData() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // The data bytes come straight from the hex text in the shared box, and their count is not
        // checked against the 16-byte block size here.
        byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());
        MainActivity.nRet = MainActivity.m_reader.S50WriteBlock((byte) (m_SectorAddr * 4 + m_BlockAddr), WriteData);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50写入块数据失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 write block data Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);

        } else {
            String Message = "S50 write block data Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50写入块数据成功";
            }
            Function.ShowLog(Message);
        }
    }

    public void s50Increase() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // Increment passes the hex bytes from the shared box as its operand, for the same absolute
        // block number that read and write use.
        byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());
        MainActivity.nRet = MainActivity.m_reader.S50Increment((byte) (m_SectorAddr * 4 + m_BlockAddr), WriteData);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块增值失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 increase block data Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);

        } else {
            String Message = "S50 increase block data Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块增值成功";
            }
            Function.ShowLog(Message);
        }
    }

    /**
     * Mirrors increment, differing only in the reader method called and the messages shown.
     */
    public void s50Decrease() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // Operand bytes come from the shared data box, and the block address is computed as in the
        // other block operations.
        byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());
        MainActivity.nRet = MainActivity.m_reader.S50Decrement((byte) (m_SectorAddr * 4 + m_BlockAddr), WriteData);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块减值失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 decrease block data Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);

        } else {
            String Message = "S50 decrease block data Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块减值成功";
            }
            Function.ShowLog(Message);
        }
    }

    /**
     * Sets up a value block at the selected address.
     */
    public void s50InitData() {
        if (MainActivity.ExcuteFlag) {
            String Message = "please close auto test function first...";
            if (!MainActivity.m_Englisg) {
                Message = "请先关闭自动测试线程...";
            }
            MainActivity.showMessage(m_context, Message);
            return;
        }

        // The starting value is taken from the same hex box, and the block address is computed as
        // in read and write.
        byte[] WriteData = Function.StringToHex(m_ReadAndWriteData_EditText.getText().toString());
        MainActivity.nRet = MainActivity.m_reader.S50InitValue((byte) (m_SectorAddr * 4 + m_BlockAddr), WriteData);

        if (MainActivity.nRet != Reader.Success) {
            String Message;
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块初始化失败，错误信息：" + MainActivity.m_reader.Error_Message();
            } else {
                Message = "S50 init block data Failed, error info: " + MainActivity.m_reader.Error_Message();
            }
            Function.ShowLog(Message);
            MainActivity.showMessage(m_context, Message);
        } else {
            String Message = "S50 init block data Success";
            if (!MainActivity.m_Englisg) {
                Message = "S50当前块初始化成功";
            }
            Function.ShowLog(Message);
        }
    }
}
