/*
 * Gets network time from one NTP server in a single UDP exchange. requestTime stamps the request
 * with the wall clock, times the exchange with elapsedRealtime, reads the server's three stamps
 * from the reply and derives the clock offset and round trip; the stamp helpers convert Java
 * milliseconds to and from 64-bit NTP stamps. The fields change only on success, so check
 * requestTime's result before reading the getters.
 */
package com.samsung.android.hostmanager.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time (RFC 4330, client mode, one request). After requestTime returns
 * true, getNtpTime is the server's time in ms when the answer came and getNtpTimeReference the
 * SystemClock.elapsedRealtime of that moment; the round trip is split evenly.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /** Seconds from 1900 (NTP) to 1970 (Java). */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long mNtpTime;
    private long mNtpTimeReference;
    private long mRoundTripTime;

    /** timeout in ms; false when the server cannot be reached or answers nonsense. */
    public boolean requestTime(String host, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // Mode 3 goes in the low three bits and version 3 above them, giving 0x1B; the rest of
            // the request stays zero apart from the transmit stamp.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The reply is received into the same buffer, overwriting the request. If no reply
            // comes within timeout ms, the socket throws, the catch runs and the method returns
            // false.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The local arrival time is the send time plus the monotonic tick difference, so a
            // wall-clock change during the exchange does not skew it.
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            if (transmitTime == 0) {
                return false;
            }
            mRoundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // Example: originate 1000, receive 1600, transmit 1610 and local response 1020 give
            // offset (600 + 590) / 2 = 595, so mNtpTime is 1615. The round trip is 20 minus 10 ms
            // of server time, which is 10.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            mNtpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            Log.d("SntpClient", "requestTime() failed: " + e);
            return false;
        }
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    private static long read32(byte[] buffer, int offset) {
        // The top byte is widened to long before the shift so that bytes of 0x80 and up are not
        // sign-extended: 80 00 00 01 reads as 2147483649.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The 32-bit fraction is scaled to milliseconds, so 0x80000000 gives 500.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        // Example: 1500 ms gives seconds 1 plus the offset and fraction 0x80000000, which is
        // written as 80 00 00. The last byte is random rather than taken from the fraction.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
