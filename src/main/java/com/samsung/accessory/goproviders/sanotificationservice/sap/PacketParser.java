/*
 * Turns the byte stream arriving from a connected device into notification events and shared
 * lists. A background thread repeatedly takes one header byte from the BufferStream and splits it
 * into a protocol version (high nibble) and a type (low nibble), then dispatches on the version.
 * Version 15 is a connection-init packet that clears and refills the public static lists of
 * unread, cleared and blocked items. Versions 2 and 3 carry a 3-byte pre-header, and for some
 * types also a 4-byte header and attribute records, which fill a fresh NotificationUnit handed to
 * ReceiveScheduler. Version 4 carries a JSON app block/unblock message. Callers feed bytes through
 * receivePacket or getBuffer, call startThread once, and end the loop with stopThread.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONException;

public class PacketParser {
    private static final String TAG = "PacketParser";
    /**
     * Sequence numbers of unread notifications, refilled from each version-15 init packet after
     * being cleared at the start of that packet's handling.
     */
    public static final ArrayList<Integer> unread_gear_noti_seq_num_list = new ArrayList();
    /**
     * Sequence numbers from clear records of type 3 in the init packet, read as 4-byte values
     * rather than the 3 bytes used for unread entries.
     */
    public static final ArrayList<Integer> clear_noti_list = new ArrayList();
    /**
     * Category names from clear records of type 2 in the init packet, decoded from length-prefixed
     * byte strings.
     */
    public static final ArrayList<String> category_list = new ArrayList();
    /**
     * Packed 2-byte app IDs from the block section of the init packet; it is cleared only after
     * that section's count has been read successfully.
     */
    public static final ArrayList<Integer> block_app_list = new ArrayList();
    /**
     * 18-bit sequence number taken from the init packet's pre-header, so its range is 0 to 262143.
     */
    public static int last_sequenceNumber = 0;
    /**
     * Quick-panel sequence number from the init packet, stored with a bias of 224*1024 already
     * added.
     */
    public static int last_sequenceNumber_panel = 0;
    /**
     * Set when the init packet contains a clear record of type 1; reset to false at the start of
     * every init packet.
     */
    public static boolean bClearAll = false;
    /**
     * Single byte queue shared by the feeding side (receivePacket, getBuffer) and the parser
     * thread; every parse step treats a null result from readByte as missing data.
     */
    private final BufferStream mBuffer = new BufferStream();
    /**
     * Volatile because stopThread writes it from another thread while the parser loop reads it on
     * each pass.
     */
    private volatile boolean connected = true;
    /**
     * Notification being assembled for the current packet; initializeInstance replaces it at the
     * start of every loop pass, so values never carry over between packets.
     */
    private NotificationUnit sNotification = null;
    private PacketParserThread mParserThread = null;
    private ReceiveScheduler mReceiveScheduler = null;
    /**
     * Set from the high nibble of each packet's first byte and read by the parsing methods to
     * choose the packet layout.
     */
    private int mProtocolVersion = -1;
    /**
     * Low nibble of each packet's first byte: the event type for versions 2 and 3, and a flags
     * field for version 15.
     */
    private int mType = -1;

    /**
     * Creates the parser thread and the scheduler but starts nothing; startThread must be called
     * before any bytes are consumed.
     */
    public PacketParser() {
        NSLog.d("PacketParser", "PacketParser()");
        this.mParserThread = new PacketParserThread();
        this.mReceiveScheduler = new ReceiveScheduler();
    }

    /**
     * Returns the same buffer the parser thread reads from, so bytes added through it are parsed
     * just like those passed to receivePacket.
     */
    public BufferStream getBuffer() {
        return this.mBuffer;
    }

    /**
     * Starts the parser thread; as with any Thread, a second call throws
     * IllegalThreadStateException.
     */
    public void startThread() {
        this.mParserThread.start();
    }

    /**
     * Only clears the flag; the loop sees it when its current pass finishes and does not stop
     * mid-packet.
     */
    public void stopThread() {
        this.connected = false;
    }

    /**
     * Appends bytes to the shared buffer; parsing happens asynchronously on the parser thread.
     */
    public void receivePacket(byte[] bytes) {
        this.mBuffer.addbyteStream(bytes);
    }

    /**
     * Renders the first len bytes as "0x" followed by space-separated two-digit hex values, for
     * example {0x0A, 0xFF} with len 2 gives "0x 0a ff". The %02x conversion on a Byte prints
     * negative values unsigned, so -1 becomes "ff".
     */
    String bytesToHexString(byte[] rawDataBuffer, int len)
    {
        StringBuilder sb = new StringBuilder(rawDataBuffer.length * 2);
        Formatter formatter = new Formatter(sb);
        formatter.format("0x", new Object[0]);
        for (int i = 0 ; i < len; i++)
            formatter.format(" %02x", new Object[] { Byte.valueOf(rawDataBuffer[i]) });
        formatter.close();
        return sb.toString();
    }

    /**
     * Per-packet parse state lives in this inner class's fields, is reset by initializeInstance
     * before each packet, and is filled step by step by the header and attribute parsers.
     */
    private class PacketParserThread extends Thread {

        /**
         * Holds one sequence-number field at a time while the init-packet sections are read; it is
         * nulled after each entry is stored.
         */
        private byte[] seq_nums;

        /**
         * Category byte from the last 4-byte header, set by headerParser and passed on for
         * sync-all and action-request events.
         */
        int currentAttributeCategoryId = -1;
        /**
         * Attribute count from the header, limited to 0..63 by its 6-bit mask; -1 means no header
         * has been read for this packet.
         */
        int currentAttributeCount = -1;
        int currentAttributeType = -1;
        /**
         * 24-bit length of the current attribute's data, so always between 0 and 16777215 after
         * attributeHeaderParser runs.
         */
        int currentAttributeLength = -1;

        private byte[] mPacketPreHeader = null;
        private byte[] mPacketHeader = null;
        /**
         * One 4-byte header per attribute, allocated with currentAttributeCount slots once the
         * packet header is known.
         */
        private byte[][] attributePacketHeader = (byte[][]) null;

        /**
         * Collects the action type and string from attributes 17 and 42 for receiveActionReq;
         * cleared before each packet.
         */
        private Bundle requestBundle = new Bundle();

        public PacketParserThread() {
            super("THR:PacketParserThread");
        }

        @Override
        public void run() {
            NSLog.d("PacketParser", "PacketParserThread Run");

            // Each pass handles exactly one packet, beginning with its single header byte.
            while (connected) {

                // reset state
                this.initializeInstance();

                byte[] bytes = null;
                try {
                    // On interruption bytes stays null, so this pass does nothing and the loop
                    // tests the connected flag again.
                    bytes = PacketParser.this.mBuffer.readByte(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A null or empty read skips the pass; versions other than 2, 3, 4 and 15 consume
                // only this one byte.
                if (bytes != null && bytes.length > 0) {
                    // Example: a first byte of 0x24 gives version 2 and type 4, and 0xF3 gives
                    // version 15 and type 3. The masks undo sign extension, since a byte of 0xF3
                    // becomes the negative int 0xFFFFFFF3 before the shift.
                    PacketParser.this.mProtocolVersion = 0xf & (bytes[0] >>> 4 & 0xf);
                    PacketParser.this.mType = bytes[0] & 0xf;
                    NSLog.d("PacketParser", "confirmed protocol version");
                    NSLog.v("PacketParser", "mProtocolVersion : " + PacketParser.this.mProtocolVersion);


                    // The lists are cleared before the init packet is read so that a failed or
                    // partial read never mixes old entries with new ones; block_app_list is
                    // cleared inside initPacket_handleBlockApp instead.
                    if (PacketParser.this.mProtocolVersion == 15) {


                        NSLog.d("PacketParser", "init connection ONLY");

                        PacketParser.unread_gear_noti_seq_num_list.clear();
                        PacketParser.clear_noti_list.clear();
                        PacketParser.category_list.clear();
                        PacketParser.last_sequenceNumber = 0;
                        PacketParser.bClearAll = false;
                        if(!OnlyInitUsingHeaderPacket())
                            NSLog.d("PacketParser", "failed init.");
                        else {
                            // Marks init as done only when every section of the init packet has
                            // been read; on failure the lists may be partly refilled.
                            CommonUtil.gIsInitDone = true;
                            NSLog.d("PacketParser", "init is success");
                        }

                        // send current noti time

                        if(CommonUtil.NSCreateTime != 0) {

                            NSLog.d("PacketParser", "Send NSCreateTime : " +  CommonUtil.NSCreateTime);

                            // Queued whenever a creation time is known, whether or not the init
                            // read succeeded.
                            ForwardScheduler.getInstance().pushScheduler(
                                    SchedulerTaskType.SEND_ONCREATE_TIME,
                                    "",
                                    null,
                                    null,
                                    0,
                                    0,
                                    null);
                        }
                    }
                    else if (PacketParser.this.mProtocolVersion == 2
                            || PacketParser.this.mProtocolVersion == 3) {
                        // A JSONException is only printed, and the loop goes on to the next header
                        // byte.
                        try {
                            generalParsingHeader();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (PacketParser.this.mProtocolVersion == 4) {
                        try {
                            NSLog.d("PacketParser", "[Byte] JSON_PROTOCOL_VERSION");

                            // Takes the JSON body with the no-argument readByte, decodes it to a
                            // string and dispatches it by message ID; any exception, including a
                            // failed lookup, is printed and the loop continues.
                            byte[] json = PacketParser.this.mBuffer.readByte();
                            NSLog.d("PacketParser", "[Byte] json : " + CommonUtil.byteArraytoString(json));

                            String payload = CommonUtil.byteArraytoString(json);

                            treatJSONPacket(payload);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

        }

        /**
         * Handles four message IDs: a block request blocks by package name, an unblock request
         * converts the package to an app ID first, and the two responses are only logged with
         * their result. Other IDs are ignored.
         */
        private void treatJSONPacket(String payload){

            NSLog.d("PacketParser", "[Byte] treatJSONPacket() : " + payload);

            String msgId = JSONUtil.getMsgId(payload);
            NSLog.d("PacketParser", "[Byte] msgId : " + msgId);

            if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ.getMsgId())){

                String app_pkg = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ, payload, "package_name");
                NSLog.d("PacketParser", "[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ : " + app_pkg);

                HMinterface.getInstance().blockGearApp(app_pkg);
            }//---------- Block App
            else if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ.getMsgId())){

                String app_pkg = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ, payload, "package_name");
                NSLog.d("PacketParser", "[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ :" + app_pkg);

                // Unblocking works on the numeric ID produced by generateGearAppID for the
                // package, while blocking passes the package name itself.
                int app_id = CommonUtil.generateGearAppID(app_pkg);
                HMinterface.getInstance().changeAppBlockState(app_id, true);
            }//---------- UnBlock App
            else if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES.getMsgId())){

                String app_pkg = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, payload, "package_name");
                // The result is read as an Integer and unboxed, so a missing field would throw
                // here and be caught by run.
                int result = (Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_BLOCK_RES, payload, "result");
                NSLog.d("PacketParser", "[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_BLOCK_RES :" + app_pkg + " - result : "+ result);
            }
            else if(msgId.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES.getMsgId())){

                String app_pkg = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES, payload, "package_name");
                int result = (Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES, payload, "result");
                NSLog.d("PacketParser", "[SAP_CMD] MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES :" + app_pkg + " - result : "+ result);
            }
        }

        /**
         * Reads the whole init packet in a fixed order: a 3-byte pre-header, the unread section,
         * the clear section, a 2-byte panel sequence number and the block-app section. It stops
         * with false at the first missing field, leaving the bytes after it in the buffer.
         */
        private boolean OnlyInitUsingHeaderPacket() {

            NSLog.FUNC_START_NO_DUMP("PacketParser", "OnlyInitUsingHeaderPacket");

            this.seq_nums = null;

            try {
                this.mPacketPreHeader = PacketParser.this.mBuffer.readByte(3);
                NSLog.d2("PacketParser", "*********************** Only init Connection using ver. Header parsing *************************");
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            boolean result = true;

            // A null pre-header fails the init before any list is refilled.
            if (this.mPacketPreHeader == null)
            {
                NSLog.d("PacketParser", "PACKET_PRE_HEADER_SIZE is null - IN OnlyInitUsingHeaderPacket");
                return false;
            }
            else
            {
                NSLog.d2("PacketParser", "------ Data received ------");
                NSLog.d("PacketParser", "- PacketPreHeader Size\t: " + this.mPacketPreHeader.length + "1");

                String tmp_packetPreHeader = PacketParser.this.bytesToHexString(this.mPacketPreHeader, 3);
                NSLog.d("PacketParser", "Packet Pre-Header in Hex String: " + tmp_packetPreHeader);

                // The type nibble from the first byte doubles as a flags field for init packets.
                int protocol_version = PacketParser.this.mProtocolVersion;
                int sessionCloseEventType = PacketParser.this.mType;
                // Bit 1 of the type signals support for muting pending notifications; for example
                // type 3 gives 3 & 2 = 2 and enables it, while type 1 disables it.
                if ((mType & 2) == 2) {
                    NotificationData.getInstance().setSupportMutePendingNoti(true);
                }
                else {
                    NotificationData.getInstance().setSupportMutePendingNoti(false);
                }

                // Bits 3 to 5 hold the source and bit 6 the urgent flag; both are only logged for
                // init packets.
                int noti_source = (0x38 & this.mPacketPreHeader[0]) >>> 3;
                int urgent = (0x40 & this.mPacketPreHeader[0]) >>> 6;

                NSLog.d2("PacketParser", "- mPacketPreHeader[1]: " + this.mPacketPreHeader[0]);
                NSLog.d2("PacketParser", "- mPacketPreHeader[2]: " + this.mPacketPreHeader[1]);
                NSLog.d2("PacketParser", "- mPacketPreHeader[3]: " + this.mPacketPreHeader[2]);

                //get sequence Number
                last_sequenceNumber = (this.mPacketPreHeader[0] & 0x3 & 0xff) << 16;
                // The sequence number spans the low two bits of byte 0 and all of bytes 1 and 2;
                // for example 0x41 0x02 0x03 gives (1 << 16) + (2 << 8) + 3 = 66051, with urgent 1
                // and source 0.
                last_sequenceNumber += (this.mPacketPreHeader[1] & 0xff) << 8;
                last_sequenceNumber += this.mPacketPreHeader[2] & 0xff;


                NSLog.d("PacketParser", "- Protocol Version\t\t: " + Constants.NsProtocolVersions.toString(protocol_version));
                NSLog.d("PacketParser", "- Urgent flage\t\t\t: " + urgent);
                NSLog.d("PacketParser", "- Event Type\t\t\t: " + sessionCloseEventType + " (" + Constants.NotificationType.toString(sessionCloseEventType) + ")");
                NSLog.d("PacketParser", "- LastSequenceNumber\t\t: " + last_sequenceNumber);
                NSLog.d("PacketParser", "- Noti Source\t\t\t: " + noti_source);

                // Cleared so the next packet starts without a stale pre-header.
                this.mPacketPreHeader = null;


                //2. unread number
                result = initPacket_handleUnread();
                if(!result)
                    return result;

                // Sections are read strictly one after another from the same stream, so a failure
                // in one makes all later byte offsets meaningless, which is why each result is
                // checked before the next read.
                result = initPacket_handleClear();
                if(!result)
                    return result;

                byte[] last_seq_panel = null;
                try {
                    last_seq_panel = mBuffer.readByte(2);
                    // A null read here fails the whole init, so gIsInitDone is not set.
                    if (last_seq_panel == null) {
                        NSLog.e("PacketParser", "Last seq number for qp is not there.");
                        return false;
                    }

                    last_sequenceNumber_panel = CommonUtil.twoByteArrayToInt(last_seq_panel);
                    // Example: a raw value of 5 gives 5 + 229376 = 229381.
                    last_sequenceNumber_panel += 224*1024;	// BIAS
                    NSLog.d("PacketParser", "- last_sequenceNumber_panel : " + last_sequenceNumber_panel);

                } catch (InterruptedException e) {
                    // On interruption the previous panel value stays unchanged and parsing
                    // continues with the block-app section.
                    e.printStackTrace();
                }

                result = initPacket_handleBlockApp();
                if(!result)
                    return result;
            }
            return result;
        }

        /**
         * Reads a 4-byte count, then that many 2-byte app IDs into block_app_list. It returns
         * false only when a read yields null; an interrupted read is printed, and the count has
         * already been decremented, so that entry is skipped.
         */
        private boolean initPacket_handleBlockApp(){
            try {
                byte[] block_app_count_bytes = mBuffer.readByte(4);
                if (block_app_count_bytes == null) {
                    NSLog.e("PacketParser", "Block app count is null");
                    return false;
                }
                int block_app_count = CommonUtil.byteArrayToInt(block_app_count_bytes);
                NSLog.d("PacketParser", "blockApp_count : " + block_app_count);

                // Cleared only after the count is known, so a null count keeps the previous list.
                block_app_list.clear();

                // The post-decrement test treats zero and negative counts alike: no IDs are read
                // and the list stays empty.
                while (block_app_count-- > 0)
                {
                    try {
                        block_app_count_bytes = mBuffer.readByte(2);
                        if (block_app_count_bytes == null) {
                            NSLog.e("PacketParser", "Block app count is null");
                            return false;
                        }
                        final int packedAppId = CommonUtil.twoByteArrayToInt(block_app_count_bytes);
                        NSLog.d("PacketParser", "executeBlockApp : " + packedAppId);
                        block_app_list.add(packedAppId);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Reads a 4-byte count and then that many 3-byte sequence numbers into
         * unread_gear_noti_seq_num_list, returning false on the first missing field.
         */
        private boolean initPacket_handleUnread(){

            byte[] packetPostHeader = null;
            int unread_noti_total_count = 0;

            try {

                packetPostHeader = PacketParser.this.mBuffer.readByte(4);
                unread_noti_total_count = CommonUtil.byteArrayToInt(packetPostHeader);
                NSLog.d("PacketParser", "Unread Noti Total Count : " + unread_noti_total_count);

            }  catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                // The NullPointerException branch only logs; packetPostHeader is still null then,
                // so the check below fails the section.
                NSLog.d("PacketParser", "UNREAD_NOTI_TOTAL_COUNT_SIZE is null - IN OnlyInitUsingHeaderPacket");
            }

            if(packetPostHeader == null)
            {
                NSLog.d("PacketParser", "packetPostHeader is null");
                return false;
            }

            // A negative or zero count reads no entries and still succeeds.
            while( unread_noti_total_count-- > 0){

                try {
                    this.seq_nums = PacketParser.this.mBuffer.readByte(3);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (this.seq_nums == null)
                {
                    NSLog.d("PacketParser", "seq_nums is null - IN OnlyInitUsingHeaderPacket");
                    return false;
                }

                int tmp_unread_noti_seq_num =  CommonUtil.threeByteArrayToInt(this.seq_nums);
                NSLog.v("PacketParser", "*********** unread noti seq number : " + tmp_unread_noti_seq_num);
                unread_gear_noti_seq_num_list.add(tmp_unread_noti_seq_num);
                this.seq_nums = null;
            }
            return true;
        }

        /**
         * Reads a 4-byte record count and then that many records, each led by a 1-byte type. Type
         * 1 sets bClearAll, type 2 is a 4-byte count of length-prefixed category names, and type 3
         * is a 4-byte count of 4-byte sequence numbers. Any other type consumes only its type
         * byte.
         */
        private boolean initPacket_handleClear(){

            byte[] bClear = null;
            byte[] type_count = null;
            int cleared_type_count = 0;

            try {
                type_count = PacketParser.this.mBuffer.readByte(4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (type_count != null) {
                cleared_type_count = CommonUtil.byteArrayToInt(type_count);
                NSLog.d("PacketParser", "cleared_type_count = " + cleared_type_count);
            } else {
                NSLog.d("PacketParser", "type count is null OnlyUsingInitPacket");
                return false;
            }

            while (cleared_type_count-- > 0)
            {

                try{
                    bClear = PacketParser.this.mBuffer.readByte(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (bClear == null)
                {
                    NSLog.d("PacketParser", "clear type is null OnlyUsingInitPacket");
                    return false;
                }

                // Masking keeps the type in 0..255, so a byte of 0x81 is type 129 and falls
                // through to no action.
                int cleared_type = bClear[0] & 0xff;
                if (cleared_type == 1) {
                    bClearAll = true;
                } else if (cleared_type == 2) {
                    // Example type-2 record: 02, count 00000001, length 00000003, then three name
                    // bytes, giving one entry in category_list.
                    int cat_name_len = 0;
                    int category_list_count = 0;

                    byte[] bArItems = null;

                    try {
                        bArItems = PacketParser.this.mBuffer.readByte(4);
                        category_list_count = CommonUtil.byteArrayToInt(bArItems);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (bArItems == null)
                    {
                        NSLog.d("PacketParser", "category number of items null OnlyUsingInitPacket");
                        return false;
                    }

                    while ( category_list_count-- > 0)
                    {
                        byte[] bM_SeqNums = null;

                        try {
                            bM_SeqNums = PacketParser.this.mBuffer.readByte(4);
                            if(bM_SeqNums == null){
                                NSLog.v("PacketParser", "len is null");
                            }
                            else
                                cat_name_len = CommonUtil.byteArrayToInt(bM_SeqNums);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (bM_SeqNums == null)
                        {
                            NSLog.d("PacketParser", "category name length null OnlyUsingInitPacket");
                            return false;
                        }

                        // A negative name length fails the section before readByte is asked for
                        // it.
                        if (cat_name_len < 0)
                        {
                            NSLog.d("PacketParser", "category name length invalid OnlyUsingInitPacket : " + cat_name_len);
                            return false;
                        }

                        // Reset so that a failed name read shows up as null rather than leaving
                        // the length bytes in place.
                        bM_SeqNums = null;
                        try {
                            bM_SeqNums = PacketParser.this.mBuffer.readByte(cat_name_len);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (bM_SeqNums == null)
                        {
                            NSLog.d("PacketParser", "category name is null OnlyUsingInitPacket");
                            return false;
                        }

                        String category_name = CommonUtil.byteArraytoString(bM_SeqNums);
                        category_list.add(category_name);
                    }
                } else if (cleared_type == 3) {
                    int cleared_noti_count = 0;
                    byte[] bNoti = null;

                    try {
                        bNoti = PacketParser.this.mBuffer.readByte(4);
                        cleared_noti_count = CommonUtil.byteArrayToInt(bNoti);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    if (bNoti == null)
                    {
                        NSLog.d("PacketParser", "clear noti num of items null OnlyUsingInitPacket");
                        return false;
                    }

                    while(cleared_noti_count-- > 0)
                    {
                        try {
                            // Each cleared-notification sequence number takes 4 bytes here, unlike
                            // the 3-byte unread entries.
                            this.seq_nums = PacketParser.this.mBuffer.readByte(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (this.seq_nums == null)
                        {
                            NSLog.d("PacketParser", "clear noti seq nums null OnlyUsingInitPacket");
                            return false;
                        }

                        int tmp_cleared_noti_seq =  CommonUtil.byteArrayToInt(this.seq_nums);

                        NSLog.d("PacketParser", "clear noti seq nums : " + tmp_cleared_noti_seq);

                        clear_noti_list.add(tmp_cleared_noti_seq);
                        this.seq_nums = null;
                    }

                }

            }

            return true;
        }

        /**
         * Handles version 2 and 3 packets after the header byte: it reads the 3-byte pre-header,
         * records the sequence number on the current notification, then reads more bytes or calls
         * the scheduler depending on version and type. Packets of an unlisted type consume only
         * the pre-header.
         */
        private void generalParsingHeader() throws JSONException {
            NSLog.FUNC_START_NO_DUMP("PacketParser", "generalParsingHeader");

            try {
                NSLog.v("PacketParser", "PreHeaderSize should be 4");
                this.mPacketPreHeader = PacketParser.this.mBuffer.readByte(3);
                NSLog.d2("PacketParser", "*********************** End Header parsing *************************");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With no pre-header the packet is dropped and nothing is sent to the scheduler.
            if (this.mPacketPreHeader == null)
                return;

            NSLog.v("PacketParser", "- PacketPreHeader Size\t: " + this.mPacketPreHeader.length);


            int protocol_version = PacketParser.this.mProtocolVersion;
            int sessionCloseEventType = PacketParser.this.mType;

            // The label is used only in the log line below; the type names come from different
            // tables for version 2 and version 3.
            String protocol_version_string = "UNKNOWN";
            switch (PacketParser.this.mProtocolVersion) {
                case 2:
                    protocol_version_string = Constants.NotificationType.toString(sessionCloseEventType);
                    break;
                case 3:
                    protocol_version_string = Constants.NotificationType.AdditionalProtocolSubType.toString(sessionCloseEventType);
                    break;
            }


            // Same bit layout as the init pre-header: source in bits 3 to 5, urgent in bit 6, and
            // an 18-bit sequence number in the low two bits of byte 0 plus bytes 1 and 2.
            int noti_source = (0x38 & this.mPacketPreHeader[0]) >>> 3;
            int urgent = (0x40 & this.mPacketPreHeader[0]) >>> 6;

            //get sequence Number
            int sequenceNumber = (this.mPacketPreHeader[0] & 0x3 & 0xff) << 16;
            sequenceNumber += (this.mPacketPreHeader[1] & 0xff) << 8;
            sequenceNumber += this.mPacketPreHeader[2] & 0xff;



            String tmp_packetPreHeader = PacketParser.this.bytesToHexString(this.mPacketPreHeader, this.mPacketPreHeader.length);
            NSLog.d("PacketParser", "Packet pre-header : " +tmp_packetPreHeader);

            if (PacketParser.this.sNotification != null)
            {
                PacketParser.this.sNotification.setSequenceNumber(sequenceNumber);
            }
            else{
                NSLog.d("PacketParser", "sNotification is null");
            }

            this.mPacketPreHeader = null;

            // -999 remains the app ID for types that carry no 4-byte header.
            int appID = -999;

            NSLog.d("PacketParser", "[Packet]" +protocol_version_string + ":" + sequenceNumber + ":" + noti_source + ":" + urgent);

            //***********************************************************************************************
            // protocol_version 2
            //***********************************************************************************************
            if(PacketParser.this.mProtocolVersion == 2){
                // Types 0, 4, 5, 7, 8, 9, 10 and 14 carry a 4-byte header and attribute records;
                // types 1, 2, 3 and 15 carry nothing beyond the pre-header.
                switch(sessionCloseEventType){
                    case 0:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 14: {
                        //1. PostHeader
                        try {
                            // The header holds a 2-byte app ID, a 1-byte category and the
                            // attribute count in the low 6 bits of its last byte.
                            this.mPacketHeader = PacketParser.this.mBuffer.readByte(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A missing header drops the packet without calling the scheduler.
                        if (this.mPacketHeader == null)
                        {
                            return;
                        }

                        NSLog.v("PacketParser", "mPacketHeader Size : " + this.mPacketHeader.length);

                        //2. Preheader parsing
                        appID = headerParser();

                        this.mPacketHeader = null;

                        //3. AttributeHeaderParsing
                        if (this.currentAttributeCount > 0) {
                            // Allocated only for a positive count; with a count of 0 the loop
                            // below never runs, so the array is never indexed.
                            this.attributePacketHeader = new byte[this.currentAttributeCount][];

                        }

                        //4. AttributeParsing; a missing header or data drops the whole packet
                        int j = 0;
                        // Each attribute is a 4-byte header (1-byte type, 24-bit length) followed
                        // by exactly that many data bytes, which attributeCheck stores on the
                        // notification.
                        while (j < this.currentAttributeCount) {
                            try {
                                this.attributePacketHeader[j] = PacketParser.this.mBuffer.readByte(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (this.attributePacketHeader[j] == null)
                                return;

                            attributeHeaderParser(j);

                            byte[] data;
                            try {
                                // A zero-length attribute consumes no data bytes, and the loop
                                // moves on to the next header.
                                if (this.currentAttributeLength > 0) {
                                    data = PacketParser.this.mBuffer.readByte(this.currentAttributeLength);

                                    // attributeCheck returns false only for null data, and the
                                    // whole packet is then dropped before any scheduler call.
                                    if (!attributeCheck(this.currentAttributeType, data))
                                    {
                                        NSLog.d("PacketParser", "data is null");
                                        return;
                                    }
                                } else {
                                    NSLog.d("PacketParser", "Length = " + this.currentAttributeLength);
                                }
                            } catch (InterruptedException e) {
                                NSLog.d("PacketParser", "InterruptedException");
                                e.printStackTrace();
                            } catch (Exception e) {
                                NSLog.d("PacketParser", "Exception : " + e.getMessage());
                                e.printStackTrace();
                            }

                            ++j;


                        }

                        //5. Payload
                        if (PacketParser.this.sNotification != null) {
                            // Dispatch by type: 4 shows the notification with its sequence number
                            // and 7 with -1; 8 and 9 sync all for the package and category; 14
                            // blocks the app; 10 sends the action request with requestBundle; 0
                            // and 5 go to receiveNotification.
                            if (PacketParser.this.mReceiveScheduler != null) {
                                if (sessionCloseEventType == 4)
                                {
                                    //Show Noti
                                    PacketParser.this.mReceiveScheduler.receiveShowOnDevice(appID, sequenceNumber, PacketParser.this.sNotification);
                                }
                                else if (sessionCloseEventType == 7)
                                {
                                    //Show Noti
                                    PacketParser.this.mReceiveScheduler.receiveShowOnDevice(appID, -1, PacketParser.this.sNotification);
                                }
                                else if (sessionCloseEventType == 8)
                                {
                                    // Types 8 and 9 share the same call, and the scheduler tells
                                    // them apart by the type argument.
                                    PacketParser.this.mReceiveScheduler.receiveSyncAll(PacketParser.this.sNotification.getPackage(), sessionCloseEventType, this.currentAttributeCategoryId);
                                }
                                else if (sessionCloseEventType == 9)
                                {
                                    //RETURN SYNC_ALL_LIST
                                    PacketParser.this.mReceiveScheduler.receiveSyncAll(PacketParser.this.sNotification.getPackage(), sessionCloseEventType, this.currentAttributeCategoryId);
                                }
                                else if (sessionCloseEventType == 14)
                                {
                                    PacketParser.this.mReceiveScheduler.receiveBlockApp(PacketParser.this.sNotification, appID);
                                }
                                else if (sessionCloseEventType == 10)
                                {
                                    // requestBundle holds whatever attributes 17 and 42 stored for
                                    // this packet; it is empty if neither was present.
                                    PacketParser.this.mReceiveScheduler.receiveActionReq(PacketParser.this.sNotification, this.currentAttributeCategoryId, this.requestBundle);
                                }
                                else {
                                    PacketParser.this.mReceiveScheduler.receiveNotification(PacketParser.this.sNotification);
                                }
                            } else {
                                NSLog.e("PacketParser", "mReceiveScheduler == null");
                            }
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    }


                    case 1:
                    case 2:	{
                        // Types 1 and 2 are replies to a notification that was sent earlier,
                        // matched by the pre-header sequence number.
                        NSLog.d("PacketParser", "backward received : " + sessionCloseEventType);

                        if (PacketParser.this.mReceiveScheduler != null) {
                            PacketParser.this.mReceiveScheduler.receiveNotificationResponse(sequenceNumber, sessionCloseEventType);
                        } else {
                            NSLog.e("PacketParser", "mReceiveScheduler == null");
                        }

                        break;
                    }

                    case 3 :{
                        if (PacketParser.this.mReceiveScheduler != null) {
                            // Only the sequence number is passed; the scheduler decides what extra
                            // information to send for it.
                            PacketParser.this.mReceiveScheduler.receiveAdditionalInfoRequest(sequenceNumber);
                        } else {
                            NSLog.e("PacketParser", "mReceiveScheduler == null");
                        }
                        break;
                    }
                    case 15:{
                        // Two tasks are queued in this order: setting the active-notification
                        // flag, then sending pending sync data.
                        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.REQUEST_SET_ACTIVE_NOTI_FLAG);
                        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_PENDING_SYNC);
                        break;
                    }
                }
            }//end of protocol_version 2
            //***********************************************************************************************
            // protocol_version 3: ADDITIONAL INFO
            //***********************************************************************************************
            else if (PacketParser.this.mProtocolVersion == 3){
                // In version 3 only type 0 is handled: it wakes the screen and broadcasts
                // ACTION_LAUNCH_NOTIFICATION carrying the connected device ID. Other types consume
                // just the pre-header.
                switch(sessionCloseEventType){
                    case 0:{
                        NSLog.d("PacketParser", "[NOTI ACTIVITY] Notification_read : wakeupscreen()");
                        CommonUtil.wakeUpScreen();

                        // notify to UI
                        final Intent intentUI = new Intent("com.samsung.android.gearoplugin.ACTION_LAUNCH_NOTIFICATION");
                        intentUI.putExtra("deviceid", HMinterface.getInstance().getConnectedDeviceID());
                        CommonUtil.sendBroadcast(intentUI);

                        break;
                    }


                }
            }//end of additional info


        }

        /**
         * Stores one attribute's data on the current notification according to its type and
         * returns false only when data is null. Unknown types are ignored but still count as
         * success, so they never drop the packet.
         */
        private boolean attributeCheck(int currentAttributeType, byte[] data){

            boolean bresult = true;

            String current_attributetype = Constants.AttributeType.toString(currentAttributeType);
            NSLog.d("PacketParser", "Current Attribute Type : " + current_attributetype);

            if(data == null) {

                NSLog.d("PacketParser", "data null");
                bresult = false;
            } else {

                switch (currentAttributeType)
                {
                    case 0:
                        if (PacketParser.this.sNotification != null) {
                            // Types 0, 2, 5, 10 and 15 are decoded as strings, type 3 as a long
                            // time value, and types 11 and 14 as ints.
                            PacketParser.this.sNotification.setPackageName(CommonUtil.byteArraytoString(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    case 3:
                        if (PacketParser.this.sNotification != null) {
                            PacketParser.this.sNotification.setTime(CommonUtil.byteArrayToLong(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;

                    case 10:{
                        if (PacketParser.this.sNotification != null) {
                            PacketParser.this.sNotification.setLaunchApplication(CommonUtil.byteArraytoString(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    }

                    case 2:
                        if (PacketParser.this.sNotification != null) {
                            PacketParser.this.sNotification.setLine1(CommonUtil.byteArraytoString(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    case 5:
                        if (PacketParser.this.sNotification != null) {
                            PacketParser.this.sNotification.setLine2(CommonUtil.byteArraytoString(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    case 14:
                        if (PacketParser.this.sNotification != null) {
                            int appliedItemDBID = CommonUtil.byteArrayToInt(data);
                            // A value of -999 leaves the applied-item ID unset, the same value
                            // used elsewhere here for an absent app ID.
                            if (appliedItemDBID != -999)
                                PacketParser.this.sNotification.setAppliedItemDBID(appliedItemDBID);
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    case 15:
                        if (PacketParser.this.sNotification != null) {
                            PacketParser.this.sNotification.setContactName(CommonUtil.byteArraytoString(data));
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;

                    case 11:
                        if (PacketParser.this.sNotification != null) {
                            int nID = CommonUtil.byteArrayToInt(data);
                            if (nID != -999)
                                PacketParser.this.sNotification.setNotificationID(nID);
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    case 12: {
                        if (PacketParser.this.sNotification != null) {
                            String customField1 = CommonUtil.byteArraytoString(data);
                            // Empty strings are not stored, so the notification keeps whatever
                            // custom field it already had.
                            if(customField1 != null &&  customField1.length() > 0)
                                PacketParser.this.sNotification.setCustomField1(customField1);
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    }
                    case 13: {
                        if (PacketParser.this.sNotification != null) {
                            String customField2 = CommonUtil.byteArraytoString(data);
                            if(customField2 != null && customField2.length() > 0)
                                PacketParser.this.sNotification.setCustomField2(customField2);
                        } else {
                            NSLog.e("PacketParser", "sNotification == null");
                        }
                        break;
                    }
                    case 17:
                    case 42:{

                        String str_msg = CommonUtil.byteArraytoString(data);
                        // Both types write the same two keys, so when 17 and 42 appear in one
                        // packet the later attribute overwrites the earlier one.
                        requestBundle.putInt("request_action_type", currentAttributeType);

                        requestBundle.putString("request_string", str_msg);	// json_string

                        break;
                    }

                }//end of switch

            }//data validate

            return bresult;
        }

        /**
         * Called at the start of every loop pass, before the header byte is read, so each packet
         * is built on a new NotificationUnit with cleared headers, counts and bundle.
         */
        private void initializeInstance() {
            PacketParser.this.sNotification = new NotificationUnit();
            this.mPacketPreHeader = null;
            this.mPacketHeader = null;
            this.attributePacketHeader = (byte[][]) null;
            this.currentAttributeCount = -1;
            this.currentAttributeType = -1;
            this.currentAttributeLength = -1;
            this.requestBundle.clear();
        }

        private void attributeHeaderParser(int count) {
            this.currentAttributeType = 0;
            this.currentAttributeLength = 0;

            this.currentAttributeType = this.attributePacketHeader[count][0] & 0xff;
            this.currentAttributeLength |= this.attributePacketHeader[count][1] << 16 & 0xff0000;
            this.currentAttributeLength |= this.attributePacketHeader[count][2] << 8 & 0xff00;
            this.currentAttributeLength |= this.attributePacketHeader[count][3] & 0xff;

            NSLog.d("PacketParser", "AttributeType : " + Integer.toString(this.currentAttributeType));
            NSLog.d("PacketParser", "AttributeLength : " + Integer.toString(this.currentAttributeLength));

        }

        /**
         * Decodes the 4-byte packet header into a big-endian 16-bit app ID (the return value), the
         * category byte and a 6-bit attribute count. Example: 01 2C 05 43 gives app ID 300,
         * category 5 and count 3, because 0x43 & 0x3f is 3 and the top two bits are ignored.
         */
        private int headerParser() {
            int appID = 0x0;
            appID |= this.mPacketHeader[0] << 8 & 0xff00;
            appID |= this.mPacketHeader[1] & 0xff;

            int categoryID = 0x0;
            categoryID |= this.mPacketHeader[2] & 0xff;
            this.currentAttributeCategoryId = categoryID;

            int attributeCount = 0;
            attributeCount = this.mPacketHeader[3] & 0x3f;
            this.currentAttributeCount = attributeCount;

            NSLog.d("PacketParser", "[Packet] " +attributeCount+ ":" + appID+":"+this.currentAttributeCategoryId);

            return appID;
        }
    }
}
