/*
 * Wraps another stream so that a long write can be abandoned by interrupting the writing thread.
 * Each write and flush first checks the interrupt flag and throws InterruptedIOException when it
 * is set. Array writes are split into pieces of at most 4096 bytes, with the check before each
 * piece.
 */
package com.sec.android.crop.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Writes through to the wrapped stream in chunks, stopping with InterruptedIOException as soon as
 * the writing thread is interrupted.
 */
public class InterruptableOutputStream extends OutputStream {
    private static final int MAX_WRITE_BYTES = 4096;

    private final OutputStream mOutputStream;

    public InterruptableOutputStream(OutputStream outputStream) {
        if (outputStream == null) {
            throw new NullPointerException("outputStream is null");
        }
        mOutputStream = outputStream;
    }

    @Override
    public void write(int oneByte) throws IOException {
        checkInterrupted();
        mOutputStream.write(oneByte);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Example: count 10000 at offset 0 writes 4096, 4096 and 1808 bytes, checking before each
        // piece. A count of 0 writes nothing and skips the check.
        int end = offset + count;
        while (offset < end) {
            checkInterrupted();
            int bytesCount = Math.min(MAX_WRITE_BYTES, end - offset);
            mOutputStream.write(buffer, offset, bytesCount);
            offset += bytesCount;
        }
    }

    @Override
    public void close() throws IOException {
        // close does not check the flag, so the wrapped stream can still be closed after an
        // interrupt.
        mOutputStream.close();
    }

    @Override
    public void flush() throws IOException {
        checkInterrupted();
        mOutputStream.flush();
    }

    private void checkInterrupted() throws InterruptedIOException {
        // isInterrupted leaves the flag set, so later calls keep failing until the flag is
        // cleared.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
    }
}
