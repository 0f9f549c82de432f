/*
 * Serializes a notification into byte packets. createPacket first builds a header with
 * makePacketHeader_B3. For types 1 and 2 it sends only that header. For other types it appends one
 * attribute per component listed in NotificationInfo: a 1-byte ID, a 3-byte length, then data.
 * makeAttribute chooses the data producer from the notification source and the header type.
 * checkDataType decides whether an attribute is always sent or must fit the maxByte budget; when
 * it doesn't fit, checkStringByte cuts it on a UTF-8 character boundary. createJSONPacket is a
 * separate path that puts one prefix byte before the notification's JSON text. Some producers
 * change outside state: the thumbnail is cached on the NotificationUnit, and the static
 * CommonUtil.NSCreateTime is read and then reset.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.graphics.Bitmap;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotiHeaderComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.LinkedList;

import org.json.JSONException;

/**
 * Has no instance fields, only the static log tag. Every method works from its arguments and from
 * state kept in CommonUtil, NotificationData and the NotificationUnit passed in, so one instance
 * can build any number of packets.
 */
public class PacketConstructor {

    private static final String TAG = "PacketConstructor";

    /**
     * Builds the attribute for component i. Byte 0 is the attribute ID, bytes 1 to 3 are the data
     * length, and the data follows. The result is never null: if no data could be produced, it is
     * a 4-byte attribute whose length field encodes 0.
     */
    private byte[] makeAttribute(NotiComponent nComponent, NotificationUnit sNotification, int i) {
        int attributeType;
        byte[] dataByte = null;
        byte[] dataByteLength;
        byte[] attributeDataByte;
        NotificationInfo notiInfo = nComponent.getNotificationInfo();

        // Takes the i-th entry of the component list as the attribute ID, narrowed to a byte. IDs
        // 100 to 102 fit in a signed byte, so they arrive unchanged.
        attributeType = (byte) notiInfo.getComponent()[i];
        try {
            // When the source is not the V2 SDK and the header type is 12, the message producer is
            // used, and it answers only attribute 0. Every other case goes through getDataByte,
            // which picks the rich or normal producer by source.
            if ((sNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_V2_SDK)
                && (nComponent.getHeaderComponent().getType() == 12)) {
                dataByte = getDataByteForMessageNoti(attributeType);
            } else {
                dataByte = getDataByte(attributeType, sNotification,
                    notiInfo.getDeviceId());
            }
        } catch (JSONException e) {
            // A JSONException leaves dataByte null, so the attribute is still emitted with an
            // empty body. The number of attributes written therefore stays in step with the
            // component list.
            NSLog.e(TAG, e.getMessage(), e);
        }

        int dataByteArraylen = 0;

        if (dataByte != null) {
            dataByteArraylen = dataByte.length;
        }
        // Only indexes 1 to 3 of this array are copied below. The data length must fit in three
        // bytes, which gives at most 16777215 bytes of data per attribute.
        dataByteLength = CommonUtil.integerToByte(dataByteArraylen);
        attributeDataByte = new byte[(4 + dataByteArraylen)]; // Attribute ID +
                                                              // Data Length + Data Byte

        // URI-only icon attributes are sent under their regular icon attribute IDs
        if (attributeType == 102) {
            // The remap happens after the data was produced under 100, 101 or 102, so only the
            // outgoing ID changes. For example, 101 yields a URI-only image pack whose inner type
            // byte is already 19, and the outer ID then also becomes 19. Remapping before the
            // producer call would make it return the full image pack instead of the URI-only one.
            NSLog.v(TAG, "attributeType " + Constants.AttributeType.toString(attributeType)
                    + " changed to "
                    + Constants.AttributeType.toString(28));
            attributeType = (byte) 28;
        } else if (attributeType == 101) {
            NSLog.v(TAG, "attributeType " + Constants.AttributeType.toString(attributeType)
                    + " changed to "
                    + Constants.AttributeType.toString(19));
            attributeType = (byte) 19;
        } else if (attributeType == 100) {
            NSLog.v(TAG, "attributeType " + Constants.AttributeType.toString(attributeType)
                    + " changed to "
                    + Constants.AttributeType.toString(18));
            attributeType = (byte) 18;
        }
        // Byte 0 holds the final, possibly remapped, ID. createPacket classifies the attribute
        // from this byte, so URI-only icons are classified as 18, 19 or 28.
        attributeDataByte[0] = (byte) attributeType;
        attributeDataByte[1] = dataByteLength[1];
        attributeDataByte[2] = dataByteLength[2];
        attributeDataByte[3] = dataByteLength[3];
        // If dataByte is null, the attribute stays at exactly 4 bytes.
        if (dataByte != null) {
            System.arraycopy(dataByte, 0, attributeDataByte, 4, dataByte.length);
        }

        return attributeDataByte;
    }

    /**
     * Assembles the full packet: the header, then the attributes in component order. Mandatory
     * attributes are always included. Optional ones are limited by NotificationInfo.getMaxByte(),
     * counting only the optional attributes already added. The attribute count in the header's low
     * nibble is rewritten to match what was actually appended.
     */
    byte[] createPacket(NotificationUnit sNotification, NotiComponent nComponent) {
        NSLog.FUNC_START_NO_DUMP(TAG, "createPacket");

        byte[] packet;
        byte[] mandatoryData;
        byte[] optionalData;
        int componentCount = 0;

        // The header builder returns the window-ID form for type 1, or for type 2 with a window
        // ID. For every other type it returns a fixed 8-byte header.
        mandatoryData = makePacketHeader_B3(nComponent.getHeaderComponent());
        // Types 1 and 2 carry no attributes: the header built above is the whole packet.
        if (nComponent.getHeaderComponent().getType() == 2
            || nComponent.getHeaderComponent().getType() == 1) {

            packet = mandatoryData;
            return packet;
        } else {
            LinkedList<byte[]> linkedList = new LinkedList<byte[]>();
            // The byte budget applies only to class-1 (optional) attributes. Mandatory attributes
            // never count against it, so the finished packet can be larger than maxByte.
            int maxByte = nComponent.getNotificationInfo().getMaxByte();
            int curr_it = 0;
            int attributeDataType = 0;

            int mandatoryDataSize = 0;
            int optionalDataSize = 0;
            int currentComponent = 0;

            NotificationInfo notiInfo = nComponent.getNotificationInfo();

            componentCount = notiInfo.getComponent().length;

            NSLog.v(TAG, "Total number of components : " + componentCount);
            byte[] attributeData = null;

            NSLog.v(TAG, "maxByte : " + maxByte);

            // Components are handled in array order, and the list keeps that order. Mandatory and
            // optional attributes are therefore interleaved exactly as listed, not grouped.
            for (int i = 0; i < componentCount; i++) {
                attributeData = makeAttribute(nComponent, sNotification, i);
                // Classification reads byte 0 as a signed int. An ID that checkDataType does not
                // list gets -1, matches no branch, and is skipped entirely, so it is neither
                // written nor counted.
                attributeDataType = checkDataType((int) attributeData[0]);

                if (attributeDataType == 2
                    || attributeDataType == 0) {
                    // Classes 0 and 2 are treated the same here: always appended, with their full
                    // size added to the mandatory total.
                    linkedList.add(attributeData);
                    mandatoryDataSize += attributeData.length;
                    currentComponent++;
                } else if (attributeDataType == 1) {
                    // optional data is only added while it fits into maxByte
                    if (attributeData.length + optionalDataSize < maxByte) {
                        // Reached only when the whole attribute, header included, plus the
                        // optional bytes already used stays strictly below maxByte. With maxByte
                        // 100 and 40 bytes used, a 59-byte attribute is appended, while a 60-byte
                        // one goes to the truncation branch.
                        linkedList.add(attributeData);
                        optionalDataSize += attributeData.length;
                        currentComponent++;
                    } else {

                        // The room left for this attribute, header included. With maxByte 100 and
                        // 40 bytes used, checkSize is 60.
                        int checkSize = maxByte - optionalDataSize;

                        // There must be room for more than the 4-byte attribute header. Otherwise
                        // the attribute is dropped and not counted, and a later, smaller optional
                        // attribute may still fit.
                        if (checkSize > 4) {
                            // truncate on a UTF-8 character boundary and fix the length field
                            int copySize = checkStringByte(checkSize, attributeData);
                            // copySize is at most checkSize and at least 4. With checkSize 8 and
                            // data bytes for "aé€" (1, 2 and 3 bytes), the cut falls after "é":
                            // copySize 7, and 3 bytes of text survive.
                            byte[] copyAttributeData = new byte[copySize];
                            System.arraycopy(attributeData, 0, copyAttributeData, 0, copySize);

                            // The copied length field still holds the untruncated size, so it is
                            // overwritten with the kept data length, copySize minus the 4 header
                            // bytes.
                            byte[] packetLength = CommonUtil.integerToByte(copySize - 4);
                            copyAttributeData[1] = packetLength[1];
                            copyAttributeData[2] = packetLength[2];
                            copyAttributeData[3] = packetLength[3];

                            linkedList.add(copyAttributeData);
                            // Because copySize never exceeds checkSize, optional usage now stays
                            // at or below maxByte. Later optional attributes are tested against
                            // whatever room remains.
                            optionalDataSize += copyAttributeData.length;

                            currentComponent++;
                        }
                    }
                }
            }

            // The 4 + 4 matches the 8-byte header that makePacketHeader_B3 returns for every type
            // that reaches this branch.
            packet = new byte[4 + 4 + mandatoryDataSize + optionalDataSize];

            System.arraycopy(mandatoryData, 0, packet, 0, mandatoryData.length);
            // low nibble of header byte 7 holds the number of attributes
            byte tmpByte = packet[7];
            // Byte 7 came from getAttributeCount(). Its high four bits are kept, and the low four
            // are cleared so they can take the number of attributes actually written, which can be
            // smaller than declared when optional or unknown attributes were dropped.
            tmpByte = (byte) (tmpByte & 0xf0);
            tmpByte = (byte) (tmpByte | currentComponent);
            packet[7] = tmpByte;
            // The attributes are written directly after the header, starting at offset 8.
            curr_it += mandatoryData.length;

            for (int i = 0; i < linkedList.size(); i++) {
                optionalData = linkedList.get(i);
                // Each attribute is copied whole and in list order, so the packet ends exactly at
                // the size allocated above.
                System.arraycopy(optionalData, 0, packet, curr_it, optionalData.length);
                curr_it += optionalData.length;
            }

            NSLog.FUNC_END_NO_DUMP(TAG, "createPacket");
            return packet;
        }
    }

    /**
     * Maps an attribute ID to a class: 2 and 0 are always sent; 1 is sent only within the maxByte
     * budget and may be truncated; -1, for any unlisted ID, makes createPacket skip the attribute.
     * Only IDs 2 and 5 are class 1, and the normal producer fills these with the line1 and line2
     * text, which is what makes the UTF-8 truncation meaningful.
     */
    private int checkDataType(int attributeType) {
        int attributeDataType = -1;
        switch (attributeType) {
            case 0:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 38:
            case 40:
            case 41:
            case 43:
            case 44:
            case 45:
            case 100:
            case 101:
            case 102:
                attributeDataType = 2;
                break;
            case 2:
            case 5:
                attributeDataType = 1;
                break;
            case 1:
            case 4:
            case 31:
            case 35:
            case 36:
            case 37:
                attributeDataType = 0;
                break;
            default:
                break;
        }
        return attributeDataType;
    }

    /**
     * Formats the first len bytes for logging as "0x" followed by a space and two lowercase hex
     * digits per byte. For example, {0x01, 0x23, (byte) 0xC1} with len 3 gives "0x 01 23 c1".
     * Negative bytes print as their unsigned value, and len must not exceed data.length.
     */
    private static String bytesToHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        Formatter formatter = new Formatter(sb);
        formatter.format("0x");
        for (int i = 0; i < len; i++) {
            formatter.format(" %02x", data[i]);
        }
        formatter.close();
        return sb.toString();
    }

    /**
     * Builds the JSON packet: byte 64 followed by the encoded JSON string of the notification. It
     * returns null when the string yields no bytes, or when NotificationData has no context.
     */
    public byte[] createJSONPacket(NotificationUnit sNotification) {
        byte[] packet;
        byte companionByte;
        byte[] coreData;
        companionByte = (byte) 64;
        coreData = CommonUtil.stringToByte(sNotification.getJsonString());
        // A null encoding ends here, before anything is allocated.
        if (coreData == null) {
            packet = null;
            return packet;
        }
        packet = new byte[1 + coreData.length];
        packet[0] = companionByte;

        // Shifts the JSON bytes one place to the right so that index 0 keeps the prefix byte;
        // packet[i] takes coreData[i - 1].
        for (int i = 1; i <= coreData.length; i++) {
            packet[i] = coreData[i - 1];
        }

        // The context is checked only after the packet is built. A missing context throws the
        // finished bytes away and returns null to the caller.
        if (NotificationData.getInstance().getContext() == null) {
            NSLog.e(TAG, "Config.gSAService == null");
            packet = null;
        } else {
            NSLog.v(TAG, "[NOTI_GEAR] Send Packet Size = " + packet.length);
            NSLog.v(TAG, "[NOTI_GEAR] packet : " + CommonUtil.byteArraytoString(packet));
        }

        return packet;
    }

    /**
     * Builds the packet header. Byte 0 holds the version bits and the type. Bytes 1 to 3 hold the
     * urgent flag, the source and a 24-bit sequence number. After that comes either a window-ID
     * block (length plus bytes) or the app ID, category and attribute count.
     */
    private byte[] makePacketHeader_B3(NotiHeaderComponent header) {
        NSLog.FUNC_START_NO_DUMP(TAG, "makePacketHeader_B3");
        byte packet_Version_Type;
        byte[] packetHeaderByte;

        NSLog.v(TAG, "=============== B3 Header Information ===============");

        packet_Version_Type = (byte) 32;
        byte[] urgent_Source_SequenceNumByte;
        byte type;

        type = (byte) header.getType();
        // 32 is 0x20, and the type is ORed into it. Type 3, for example, gives 0x23. The type must
        // fit in the bits below 0x20 to stay separate.
        packet_Version_Type = (byte) (packet_Version_Type | type);
        NSLog.v(TAG, "- Notification Type\t: " + header.getType());

        NSLog.v(TAG, "- SequenceNum : " + header.getNotificationSequenceNumber());
        // Keeps only the low 24 bits of the sequence number, big-endian. A sequence of 0x1012345
        // becomes 01 23 45, and the top byte is lost.
        urgent_Source_SequenceNumByte = new byte[] {
            (byte) ((header.getNotificationSequenceNumber() & 0x00ff0000) >> 16),
            (byte) ((header.getNotificationSequenceNumber() & 0x0000ff00) >> 8),
            (byte) ((header.getNotificationSequenceNumber() & 0x000000ff)) };

        type = (byte) header.getSource();
        // The source is shifted left by 3 into the first sequence byte, and bit 6 marks urgency.
        // With sequence 0x012345, source 2 and urgent set, the first byte becomes 0x01 | 0x10 |
        // 0x40 = 0x51.
        urgent_Source_SequenceNumByte[0] = (byte) (urgent_Source_SequenceNumByte[0] | (type << 3));
        if (header.isUrgent()) {
            urgent_Source_SequenceNumByte[0] = (byte) (urgent_Source_SequenceNumByte[0] | (1 << 6));
        }
        NSLog.v(TAG, "- Urgent_Source_SequenceNum byte = "
                + bytesToHexString(urgent_Source_SequenceNumByte, 3));

        // Type 1 always takes the window form. Type 2 takes it only when a window ID exists;
        // otherwise it falls through to the 8-byte form.
        if ((header.getWindowID() != null && header.getType() == 2)
            || header.getType() == 1) {
            // The extra size is the window ID's character count. With a null ID (possible only for
            // type 1) the header is exactly 8 bytes.
            packetHeaderByte = new byte[8 + (header.getWindowID() != null
                ? header.getWindowID().length() : 0)];
            packetHeaderByte[0] = packet_Version_Type;
            packetHeaderByte[1] = urgent_Source_SequenceNumByte[0];
            packetHeaderByte[2] = urgent_Source_SequenceNumByte[1];
            packetHeaderByte[3] = urgent_Source_SequenceNumByte[2];

            // For a null or empty window ID, bytes 4 to 7 keep Java's default zero, so the header
            // carries a zero length and no ID bytes.
            if (header.getWindowID() != null && !header.getWindowID().isEmpty()) {
                int datalen = header.getWindowID().length();

                // The character count is written big-endian over four bytes. "w1", for example,
                // gives 00 00 00 02.
                packetHeaderByte[4] = (byte) ((0xff000000 & datalen) >>> 24);
                packetHeaderByte[5] = (byte) ((0x00ff0000 & datalen) >>> 16);
                packetHeaderByte[6] = (byte) ((0x0000ff00 & datalen) >>> 8);
                packetHeaderByte[7] = (byte) (0x000000ff & datalen);

                // Copies exactly datalen bytes of the UTF-8 encoding, which places the ID directly
                // after the 4-byte length.
                System.arraycopy(header.getWindowID().getBytes(Charset.forName("UTF-8")), 0,
                    packetHeaderByte, 8, datalen);

                NSLog.v(TAG, "PacketHeader with WindowID : "
                        + CommonUtil.byteArraytoString(packetHeaderByte));
            }

            return packetHeaderByte;
        }

        byte[] appId_Byte;

        int attributeCount_int;
        byte attributeCountByte = 0x00;
        byte categoryID;

        attributeCount_int = header.getAttributeCount();
        // ORing into a zero byte just stores the low 8 bits of the declared count. createPacket
        // later keeps the high nibble of this byte and replaces the low nibble.
        attributeCountByte = (byte) (attributeCountByte | attributeCount_int);

        // The app ID is reduced to its low 16 bits, big-endian. App ID 0x0102 gives bytes 01 02.
        appId_Byte = new byte[] {
            (byte) ((header.getAppID() & 0x0000ff00) >> 8),
            (byte) ((header.getAppID()) & 0x000000ff) };
        categoryID = (byte) header.getCategoryID();
        NSLog.v(TAG, "- Notification AppID\t\t: " + header.getAppID());
        NSLog.v(TAG, "- Notification Source\t\t: " + header.getSource());
        NSLog.v(TAG, "- Notification Category ID\t: " + header.getCategoryID());
        NSLog.v(TAG, "- Attribute Count \t\t\t: "  + header.getAttributeCount());

        // The fixed 8-byte layout: version/type, three urgent/source/sequence bytes, two app-ID
        // bytes, the category, and the attribute count.
        return new byte[] { packet_Version_Type, urgent_Source_SequenceNumByte[0],
                urgent_Source_SequenceNumByte[1], urgent_Source_SequenceNumByte[2],
                appId_Byte[0], appId_Byte[1], categoryID, attributeCountByte };

    }

    /**
     * Selects the producer by source: V2 SDK notifications use the rich producer and every other
     * source uses the normal one. makeAttribute bypasses this method only for non-SDK type-12
     * headers.
     */
    private byte[] getDataByte(int attributeType, NotificationUnit sNotification, String device_id)
            throws JSONException {

        if(sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK) {
            return getDataByteForRichNoti(attributeType, sNotification, device_id);
	    } else {
            return getDataByteForNormalNoti(attributeType, sNotification, device_id);
	    }
    }

    /**
     * Produces attribute data for V2 SDK notifications. It covers only IDs 0, 3, 7, 20, 21, 22,
     * 32, 35 and 37. Any other ID returns null, which makeAttribute turns into a zero-length
     * attribute.
     */
    private byte[] getDataByteForRichNoti(int attributeType, NotificationUnit sNotification, String device_id) {
        byte[] result = null;
        switch (attributeType) {
            case 0:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getPackage());
                result = CommonUtil.stringToByte(sNotification.getPackage());
                break;
            case 3:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getTime());
                result = CommonUtil.longToByte(sNotification.getTime());
                break;
            case 7:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + CommonUtil.getAppNameFromPackageName(sNotification.getPackage()));
                // The app name is looked up from the package name here, not taken from the
                // notification's stored label as in the normal producer.
                result = CommonUtil.stringToByte(CommonUtil.getAppNameFromPackageName(sNotification.getPackage()));
                break;
            case 20:
            case 21:
                // IDs 20 and 21 both carry the same rich JSON. When that JSON is null or empty,
                // both return null.
                if (sNotification.getRichjson() != null && sNotification.getRichjson().length() > 0) {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                                    + sNotification.getRichjson());
                    result = CommonUtil.stringToByte(sNotification.getRichjson());
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 22:
                if (sNotification.getRichImageUriResponseByte() != null) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),"
                            + "\timage byte : " + sNotification.getRichImageUriResponseByte().length);
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "), is null");
                }
                // Passed on as-is, even when null. A null value yields a zero-length attribute.
                result = sNotification.getRichImageUriResponseByte();
                break;
            case 32:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getWindowID());
                result = CommonUtil.stringToByte(sNotification.getWindowID());
                break;
            case 35:
                // IDs 35 and 37 both encode the device ID parsed as an int. Text that is not a
                // decimal int makes Integer.parseInt throw a NumberFormatException. makeAttribute
                // catches only JSONException, so that exception leaves createPacket.
                if(device_id != null && device_id.length() > 0) {
                    int actionId = Integer.parseInt(device_id);
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : " + device_id);
                    result = CommonUtil.integerToByte(actionId);
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 37:
                if(device_id != null && device_id.length() > 0) {
                    int actionId = Integer.parseInt(device_id);
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),  Value : " + device_id);
                    result = CommonUtil.integerToByte(actionId);
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            default:
                NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                result = null;
                break;
	    }
        return result;
    }

    /**
     * Produces attribute data for notifications whose source is not the V2 SDK. Most text
     * attributes fall back to the encoding of "" when empty. IDs 12, 13, 14, 18, 19, 23, 28 and
     * 100 to 102, and 35 and 37 without a device ID, return null instead, which becomes a
     * zero-length attribute.
     */
    private byte[] getDataByteForNormalNoti(int attributeType, NotificationUnit sNotification, String device_id)
            throws JSONException {
        byte[] result = null;
        switch (attributeType) {
            case 1:
            case 4:
                // IDs 1 and 4 always carry the same two zero bytes, whatever the notification
                // contains.
                result = new byte[] { 0x00, 0x00 };
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + ")");
                break;
            case 0:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getPackage());
                result = CommonUtil.stringToByte(sNotification.getPackage());
                break;
            case 2:
                NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + ")", "Value : "
                        + sNotification.getLine1());
                // Line1 is ID 2, a class-1 attribute, so createPacket may cut this text at a
                // character boundary to respect maxByte.
                result = CommonUtil.stringToByte(sNotification.getLine1());
                break;
            case 5:
                if (sNotification.getLine2() != null && sNotification.getLine2().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getLine2());
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType)
                            + "),\tValue : Line2 is NULL");
                }
                // Line2, ID 5, is also class 1. It is encoded whether or not it is empty; only the
                // log message changes.
                result = CommonUtil.stringToByte(sNotification.getLine2());
                break;
            case 3:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getTime());
                result = CommonUtil.longToByte(sNotification.getTime());

                break;
            case 6:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + ")");

                // The thumbnail is created only when missing and is then stored on the
                // notification, so later packets for the same notification reuse it without
                // looking up the bitmap again.
                if (sNotification.getThumbnail() == null) {
                    NSLog.v(TAG, "thumbnail is null");

                    // Only sources other than B1 alert use the 144 by 144 target size. B1 alerts
                    // go through the string conversion instead.
                    int width = 144;
                    int height = 144;
                    Bitmap bitmap = CommonUtil.getThumbnailFromPackageName(sNotification.getPackage(), sNotification.getNotificationUserId());

                    if (bitmap != null) {
                        NSLog.v(TAG, "Creating Bitmap Noti source = " + sNotification.getSource());
                        if (sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_B1_ALERT) {
                            // B1 alert sources store the bitmap's string form encoded as bytes,
                            // not the resized raw image bytes.
                            sNotification.setThumbnail(CommonUtil.stringToByte(CommonUtil.convertResizeBitmapToString(bitmap)));
                        } else {
                            sNotification.setThumbnail(CommonUtil.convertResizeBitmapToByte(bitmap, width, height));
                        }
                        // The bitmap is recycled only after it has been converted, so the stored
                        // thumbnail does not depend on it.
                        bitmap.recycle();
                    } else {
                        NSLog.e(TAG, "Cannot find the bitmap from package name. bitmap != null");
                    }
                } else {
                    NSLog.v(TAG, "thumbnail size in bytes = " + sNotification.getThumbnail().length);
                }

                // This is still null when no bitmap was found, which gives a zero-length
                // attribute.
                result = sNotification.getThumbnail();
                break;
            case 7:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getAppLabel());
                result = CommonUtil.stringToByte(sNotification.getAppLabel());
                break;
            case 31:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getAlertType());
                result = CommonUtil.integerToByte(sNotification.getAlertType());
                break;
            case 11:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getNotificationID());
                result = CommonUtil.integerToByte(sNotification.getNotificationID());
                break;
            case 9:
                if (sNotification.getLaunchAccApplication() != null
                        && sNotification.getLaunchAccApplication().length() > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getLaunchAccApplication());
                    result = CommonUtil.stringToByte(sNotification.getLaunchAccApplication());
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : (NULL)");
                    // An empty or missing accessory launch target still yields an attribute, built
                    // from the encoding of "".
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 10:
                if (sNotification.getLaunchApplication() != null
                        && sNotification.getLaunchApplication().length() > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getLaunchApplication());
                    result = CommonUtil.stringToByte(sNotification.getLaunchApplication());
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : (NULL)");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 12:
                if (sNotification.getCustomField1() != null
                        && sNotification.getCustomField1().length() > 0) {
                    NSLog.privateInfo(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getCustomField1(),
                            "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType)
                            + "),\tValue : private CustomField1");
                    result = CommonUtil.stringToByte(sNotification.getCustomField1());
                } else {
                    // Unlike most text attributes, an empty CustomField1 returns null rather than
                    // the encoding of "".
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 13:
                if (sNotification.getCustomField2() != null
                        && sNotification.getCustomField2().length() > 0) {
                    NSLog.privateInfo(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getCustomField2(),
                            "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType)
                            + "),\tValue : private CustomField2");
                    result = CommonUtil.stringToByte(sNotification.getCustomField2());
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 14:
                // -1 marks that no applied item exists, and that case returns null.
                if (sNotification.getAppliedItemDBID() != -1) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getAppliedItemDBID());
                    result = CommonUtil.integerToByte(sNotification.getAppliedItemDBID());
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 15:
                if (sNotification.getContactName() != null
                        && sNotification.getContactName().length() > 0) {
                    NSLog.privateInfo(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getContactName(),
                            "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType)
                            + "),\tValue : private ContactName");
                    result = CommonUtil.stringToByte(sNotification.getContactName());
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : (NULL)");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 16:
                // The action list is rebuilt as JSON up to three times here. A JSONException from
                // building it propagates to makeAttribute, which logs it and sends the attribute
                // with no data.
                if (sNotification.getActions().size() > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tLength : "
                            + sNotification.getActionListJSONFormat().toString().length());
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getActionListJSONFormat().toString());
                    result = CommonUtil.stringToByte(sNotification.getActionListJSONFormat().toString());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 18:
                if (sNotification.getSmallIcon() != null && sNotification.getSmallIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tLength : "
                            + sNotification.getSmallIcon().length);
                    NSLog.v(TAG, "URI = " + sNotification.getsmallIconURL());
                    // Sends the full image pack, with the URI, type 18 and the icon bytes. An
                    // empty or missing small icon returns null, even when a URI exists.
                    result = makeImageDataPack(sNotification.getSmallIcon(),
                            sNotification.getsmallIconURL(), attributeType);
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : NULL");
                    result = null;
                }
                break;
            case 19:
                if (sNotification.getLargeIcon() != null && sNotification.getLargeIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tLength : "
                            + sNotification.getLargeIcon().length);
                    NSLog.v(TAG, "URI = " + sNotification.getlargeIconURL());
                    result = makeImageDataPack(sNotification.getLargeIcon(),
                            sNotification.getlargeIconURL(), attributeType);
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : NULL");
                    result = null;
                }
                break;
            case 28:
                if (sNotification.getBigLargeIcon() != null
                        && sNotification.getBigLargeIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tLength : "
                            + sNotification.getBigLargeIcon().length);
                    NSLog.v(TAG, "URI = " + sNotification.getbigLargeIconURL());
                    result = makeImageDataPack(sNotification.getBigLargeIcon(),
                            sNotification.getbigLargeIconURL(), attributeType);
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : NULL");
                    result = null;
                }
                break;
            case 100:
                if (sNotification.getSmallIcon() != null && sNotification.getSmallIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")");
                    NSLog.v(TAG, "URI = " + sNotification.getsmallIconURL());
                    // URI-only variant: no image bytes are sent, but the small icon bytes must
                    // still exist. The inner type byte is 18, matching the ID that makeAttribute
                    // remaps 100 to.
                    result = makeImageDataPack(null, sNotification.getsmallIconURL(), 18);
                } else {
                    NSLog.v(TAG, "- AttributeType : NOTIFICATION_SMALL_ICON_ONLY_URI"
                            + ",\tValue : NULL");
                    result = null;
                }
                break;
            case 101:
                if (sNotification.getLargeIcon() != null && sNotification.getLargeIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")");
                    NSLog.v(TAG, "URI = " + sNotification.getlargeIconURL());
                    // Same as 100, but for the large icon: the icon bytes must exist and the inner
                    // type is 19.
                    result = makeImageDataPack(null, sNotification.getlargeIconURL(), 19);
                } else {
                    NSLog.v(TAG, "- AttributeType : NOTIFICATION_LARGE_ICON_ONLY_URI"
                            + ",\tValue : NULL");
                    result = null;
                }
                break;
            case 102:
                if (sNotification.getBigLargeIcon() != null
                        && sNotification.getBigLargeIcon().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")");
                    NSLog.v(TAG, "URI = " + sNotification.getbigLargeIconURL());
                    // Same as 100, but for the big large icon: the icon bytes must exist and the
                    // inner type is 28.
                    result = makeImageDataPack(null, sNotification.getbigLargeIconURL(), 28);
                } else {
                    NSLog.v(TAG, "- AttributeType : NOTIFICATION_BIG_LARGE_ICON_ONLY_URI"
                            + ",\tValue : NULL");
                    result = null;
                }
                break;
            case 20:
                if (sNotification.getTicker() != null && sNotification.getTicker().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getTicker());
                    result = CommonUtil.stringToByte(sNotification.getTicker());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 21:
                if (sNotification.getSummaryText() != null
                        && sNotification.getSummaryText().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getSummaryText());
                    result = CommonUtil.stringToByte(sNotification.getSummaryText());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 22:
                if (sNotification.getBigText() != null && sNotification.getBigText().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getBigText());
                    result = CommonUtil.stringToByte(sNotification.getBigText());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 23:
                if (sNotification.getBigpicture() != null && sNotification.getBigpicture().length > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getBigpicture().length);
                    // The big picture is sent as raw bytes. When it is missing or empty, result
                    // stays null.
                    result = sNotification.getBigpicture();
                }
                break;
            case 24:
                if (sNotification.getBigContentTitle() != null
                        && sNotification.getBigContentTitle().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getBigContentTitle());
                    result = CommonUtil.stringToByte(sNotification.getBigContentTitle());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 25:
                if (sNotification.getAddline() != null && sNotification.getAddline().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getAddline());
                    result = CommonUtil.stringToByte(sNotification.getAddline());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 26:
                if (sNotification.getContentTitle() != null
                        && sNotification.getContentTitle().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getContentTitle());
                    result = CommonUtil.stringToByte(sNotification.getContentTitle());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 27:
                if (sNotification.getContentText() != null
                        && sNotification.getContentText().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getContentText());
                    result = CommonUtil.stringToByte(sNotification.getContentText());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 36:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getAllFlag());
                // The flags are sent as an encoded int, with no check on their value.
                result = CommonUtil.integerToByte(sNotification.getAllFlag());
                break;
            case 29:
                if (sNotification.getInfoText() != null && sNotification.getInfoText().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getInfoText());
                    result = CommonUtil.stringToByte(sNotification.getInfoText());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 30:
                if (sNotification.getExtraSubText() != null
                        && sNotification.getExtraSubText().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getExtraSubText());
                    result = CommonUtil.stringToByte(sNotification.getExtraSubText());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 32:
                NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                        + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                        + sNotification.getWindowID());
                result = CommonUtil.stringToByte(sNotification.getWindowID());
                break;
            case 33:
                if (sNotification.getGroupKey() != null
                        && sNotification.getGroupKey().length() > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getGroupKey());
                    result = CommonUtil.stringToByte(sNotification.getGroupKey());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType
                                    + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 34:
                if (sNotification.getSortKey() != null && sNotification.getSortKey().length() > 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tValue : "
                            + sNotification.getSortKey());
                    result = CommonUtil.stringToByte(sNotification.getSortKey());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 35:
                if(device_id != null && device_id.length() > 0) {
                    int actionId = Integer.parseInt(device_id);
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),"
                            + "\tValue : " + device_id);
                    result = CommonUtil.integerToByte(actionId);
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 37:
                if(device_id != null && device_id.length() > 0) {
                    int actionId = Integer.parseInt(device_id);
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),"
                            + "  Value : " + device_id);
                    result = CommonUtil.integerToByte(actionId);
                } else {
                    NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                }
                break;
            case 38:
                if (sNotification.getExtraExtender() != null) {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tValue : " + sNotification.getExtraExtender());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "), Length : 0");
                }
                // Encoded even when the extender is null; only the log differs.
                result = CommonUtil.stringToByte(sNotification.getExtraExtender());
                break;
            case 40:
                if (sNotification.getImageUriResponseByte() != null) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),"
                            + "\timage byte : " + sNotification.getImageUriResponseByte().length);
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "), is null");
                }
                result = sNotification.getImageUriResponseByte();
                break;
            case 41:
                // getWearExtender() must not be null here, because isEmpty is called on it
                // directly.
                if (!sNotification.getWearExtender().isEmpty()) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getWearExtender());
                    result = CommonUtil.stringToByte(sNotification.getWearExtender());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            case 43:
                if (sNotification.getColor() != 0) {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "),\tcolor code : "
                            + Integer.toHexString(sNotification.getColor()));
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType)
                            + "), no color assigned");
                }
                // A colour of 0 is still sent as an int; 0 only changes the log text.
                result = CommonUtil.integerToByte(sNotification.getColor());
                break;
            case 44:

                if (sNotification.getMessagingStyle() != null) {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tValue : " + sNotification.getMessagingStyle());
                } else {
                    NSLog.v(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + "), is null");
                }
                // The messaging style is turned into JSON even when it is null; only the log
                // branch above depends on the null check.
                result = CommonUtil.stringToByte(CommonUtil.getJsonFromMessagingStyle(
                        sNotification.getMessagingStyle()).toString());
                break;
            case 45:
                if (sNotification.getCategory() != null
                        && sNotification.getCategory().length() > 0) {
                    NSLog.p(TAG, "- AttributeType : " + attributeType + " ("
                            + Constants.AttributeType.toString(attributeType) + ")",
                            "Value : " + sNotification.getCategory());
                    result = CommonUtil.stringToByte(sNotification.getCategory());
                } else {
                    NSLog.v(TAG,
                            "- AttributeType : " + attributeType + " ("
                                    + Constants.AttributeType.toString(attributeType)
                                    + "),\tLength : 0");
                    result = CommonUtil.stringToByte("");
                }
                break;
            default:
                NSLog.e(TAG, "getDataByte is NULL, Wrong AttributeType");
                result = null;
                break;
        }

        return result;
    }

    /**
     * Producer for non-SDK notifications with header type 12. Only attribute 0 gets data, the
     * stored creation time. Every other ID returns null, so those attributes go out with zero
     * length.
     */
    private byte[] getDataByteForMessageNoti(int attributeType) {
        byte[] result = null;

        switch (attributeType) {
            case 0:
                // take the stored creation time once and reset it
                long tempNSCreateTime = CommonUtil.NSCreateTime;
                // The time is read once and then reset. A second packet built before NSCreateTime
                // is set again therefore carries 0.
                CommonUtil.NSCreateTime = 0L;
                result = CommonUtil.longToByte(tempNSCreateTime);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns how many leading bytes of an attribute to keep so that the total is at most maxSize
     * and no UTF-8 character is split. The scan starts at offset 4, after the attribute header,
     * and moves one whole character at a time. The result is never below 4 or above the array
     * length.
     */
    private int checkStringByte(int maxSize, byte[] checkSrt) {
        int currSize = 4;
        int syllableSize;

        while (true) {
            // When the whole attribute fits, the full length is returned.
            if (currSize >= checkSrt.length) {
                return currSize;
            }
            syllableSize = GetSyllableSize(checkSrt[currSize]);

            // The test uses > so that a character ending exactly at maxSize is kept. With maxSize
            // 10 and a 1-byte character at offset 9, the result is 10.
            if ((currSize + syllableSize) > maxSize) {
                return currSize;
            } else {
                currSize += syllableSize;
            }
        }
    }

    /**
     * Sizes a UTF-8 character from its lead byte: up to 0x7F is 1 byte, up to 0xDF is 2, up to
     * 0xEF is 3, and anything higher is 4. The masking with 0xff compares the byte as unsigned.
     * For example, 0xE2 gives 3.
     */
    int GetSyllableSize(byte syllable) {
        int syllableByte = syllable & 0xff;

        if (syllableByte <= 0x7f) {
            return 1;
        } else if (syllableByte <= 0xdf) {
            return 2;
        } else if (syllableByte <= 0xef) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Packs an image attribute body: a 2-byte big-endian URI length, the URI bytes, one type byte,
     * a 4-byte big-endian image length, and then the image bytes. With URI "ab", type 18 and a
     * 3-byte image, the result is 12 bytes: 00 02 'a' 'b' 18 00 00 00 03 followed by the 3 image
     * bytes.
     */
    byte[] makeImageDataPack(byte[] imgData, String url, int attributeType) {
        NSLog.v(TAG, "makeImageDataPack");
        int imgLen = 0;
        int packageLength = 7; // uri_length(2)+type(1)+image_size(4)
        int datalen = 0;
        byte[] uriData = CommonUtil.stringToByte(url);
        // The URI must encode to a non-null array, because its length is read directly.
        int uriLen = uriData.length;
        if ( imgData != null ) {
        	imgLen = imgData.length;
        	NSLog.v(TAG, "image is not null, imgLen = " + imgLen);
        }
        // The total is the 7 fixed bytes plus the image and URI lengths. A null image adds
        // nothing, giving 7 + uriLen.
        packageLength += imgLen + uriLen;
        NSLog.v(TAG, "packageLength = " + packageLength);
        byte[] PacketData = new byte[packageLength];

        // The URI length is written big-endian in two bytes, so only its low 16 bits are kept.
        PacketData[datalen] = (byte) ((0xff00 & uriLen) >> 8);
        datalen++;
        PacketData[datalen] = (byte) (0xff & uriLen);
        datalen++;
        System.arraycopy(uriData, 0, PacketData, datalen, uriLen);

        datalen += uriLen;
        // The type byte sits at index 2 + uriLen, directly after the URI. Each later write first
        // advances datalen past the previous byte.
        PacketData[datalen] = (byte) (0xff & attributeType);

        // URI-only packs end with four zero bytes for the image size and contain no image data.
        if (imgData == null) {
            datalen++;
            PacketData[datalen] = (byte) 0x00;
            datalen++;
            PacketData[datalen] = (byte) 0x00;
            datalen++;
            PacketData[datalen] = (byte) 0x00;
            datalen++;
            PacketData[datalen] = (byte) 0x00;
        } else {

            datalen++;
            // The image length is written big-endian, and the image bytes are copied immediately
            // after it.
            PacketData[datalen] = (byte) ((imgLen >> 24) & 0xff);
            datalen++;
            PacketData[datalen] = (byte) ((imgLen >> 16) & 0xff);
            datalen++;
            PacketData[datalen] = (byte) ((imgLen >> 8) & 0xff);
            datalen++;
            PacketData[datalen] = (byte) (imgLen & 0xff);
            NSLog.v(TAG, "After image size add, datalen = " + datalen);
            datalen++;
            System.arraycopy(imgData, 0, PacketData, datalen, imgLen);
            datalen += imgLen;
            NSLog.v(TAG, "After image byte add, datalen = " + datalen);

        }
        return PacketData;
    }

}
