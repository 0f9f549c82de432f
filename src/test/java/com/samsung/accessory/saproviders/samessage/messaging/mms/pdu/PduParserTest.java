/*
 * Writes an m-notification-ind byte by byte and checks what PduParser makes of it. The full PDU
 * must give a NotificationInd whose headers match what was written. The same PDU without its
 * content location, or bytes that are no PDU at all, must give null. The expiry is written as
 * relative, so it is checked against the clock.
 */
package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The WAP push of a waiting MMS (m-notification-ind) as the MMS encapsulation encodes it. */
@RunWith(RobolectricTestRunner.class)
public class PduParserTest {

    /** Type, transaction id, version 1.2, From, a UTF-8 subject, class personal, size, expiry, location. */
    private static byte[] notificationInd(boolean withLocation) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {(byte) 0x8C, (byte) 130, (byte) 0x98});
        pdu.write("T1\0".getBytes("US-ASCII"));
        pdu.write(new byte[] {(byte) 0x8D, (byte) 0x92});
        byte[] from = "+15550111/TYPE=PLMN\0".getBytes("US-ASCII");
        // The length byte counts the token byte after it plus the address: 1 + 20 = 21.
        pdu.write(new byte[] {(byte) 0x89, (byte) (from.length + 1), (byte) 128});
        pdu.write(from);
        byte[] subject = "Café\0".getBytes("UTF-8");
        // The length covers the charset byte, 106 (UTF-8) in short-integer form, plus "Café\0",
        // six bytes in UTF-8 because é takes two: 7 in all.
        pdu.write(new byte[] {(byte) 0x96, (byte) (subject.length + 1), (byte) (0x80 | 106)});
        pdu.write(subject);
        // class personal, size 0x012C (300) as a long integer, expiry in one day (relative)
        pdu.write(new byte[] {(byte) 0x8A, (byte) 128, (byte) 0x8E, 2, 0x01, 0x2C,
                (byte) 0x88, 5, (byte) 129, 3, 0x01, 0x51, (byte) 0x80});
        if (withLocation) {
            pdu.write(0x83);
            pdu.write("http://mmsc.example/m1\0".getBytes("US-ASCII"));
        }
        return pdu.toByteArray();
    }

    @Test
    public void notificationIndGivesItsHeaders() throws Exception {
        // Seconds before parsing; the parsed expiry must be this time plus the relative one day,
        // within five seconds.
        long before = System.currentTimeMillis() / 1000L;
        GenericPdu pdu = new PduParser(notificationInd(true)).parse();

        assertTrue(String.valueOf(pdu), pdu instanceof NotificationInd);
        NotificationInd ind = (NotificationInd) pdu;
        assertEquals(130, ind.getMessageType());
        assertEquals("+15550111/TYPE=PLMN", ind.getFrom().getString());
        assertEquals("Café", ind.getSubject().getString());
        assertEquals(300, ind.getMessageSize());
        // 86400 is the relative expiry written above: 0x01 0x51 0x80 = 65536 + 20736 + 128.
        long expiry = ind.getExpiry() - 86400;
        assertTrue(expiry + " not now", expiry >= before && expiry <= before + 5);
        assertEquals("http://mmsc.example/m1", new String(ind.getContentLocation(), "US-ASCII"));
    }

    @Test
    public void pduWithoutAHeaderItsTypeMustHaveIsNotParsed() throws Exception {
        // A notification lacking its content location, and plain text, both give null rather than
        // an exception.
        assertNull(new PduParser(notificationInd(false)).parse());
        assertNull(new PduParser("not a pdu".getBytes("US-ASCII")).parse());
    }
}
