package com.samsung.accessory.saproviders.sagearseinterface.service;

import java.io.IOException;

/**
 * A channel a session opened on the watch's secure element; channel 0 is the basic channel. APDUs
 * go through the terminal, which handles the 61xx and 6Cxx answers.
 */
public class Channel {
    private final Terminal mTerminal;
    private final int mChannelNumber;

    Channel(Terminal terminal, int channelNumber) {
        mTerminal = terminal;
        mChannelNumber = channelNumber;
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    public boolean isBasicChannel() {
        return mChannelNumber == 0;
    }

    public byte[] transmit(byte[] command) throws Exception {
        return mTerminal.transmit(mChannelNumber, command);
    }

    public void close() throws IOException, InterruptedException {
        mTerminal.internalCloseLogicalChannel(mChannelNumber);
    }
}
