/*
 * Tracks the channels one client session opened on the watch's secure element and exposes them
 * through a binder. openLogicalChannel on that binder asks the Terminal to open a channel and
 * records a Channel for the returned number; transmit looks that Channel up by number and sends
 * through the Terminal. close closes every recorded channel, empties the list, marks the session
 * closed and reports it with the Terminal's sessionClosed. Binder calls can arrive on different
 * threads, so the channel list is only read or changed under its own lock.
 */
package com.samsung.accessory.saproviders.sagearseinterface.service;

import android.content.Context;

import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.GearSeIfError;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceSession;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.OpenLogicalChannelResponse;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A client's session with the watch's secure element: the channels it opened through its binder.
 * Closing the session closes them on the watch and leaves the terminal.
 */
public class Session {
    private final Terminal mTerminal;
    private final ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * One binder per session; getBinder hands out this same instance every time.
     */
    private final GearSeIfServiceSession mBinder = new GearSeIfServiceSession();
    /**
     * Set only by close and never cleared.
     */
    private boolean mIsClosed = false;

    class GearSeIfServiceSession extends IGearSeIfServiceSession.Stub {
        @Override
        public OpenLogicalChannelResponse openLogicalChannel(byte[] aid, byte p2, String callerPkgName,
                                                            GearSeIfError error) {
            try {
                // The channel is recorded only after the terminal returns, so a failed open leaves
                // the list unchanged.
                OpenLogicalChannelResponse response = mTerminal.internalOpenChannel(aid, p2, callerPkgName, false);
                synchronized (mChannels) {
                    mChannels.add(new Channel(mTerminal, response.getChannel()));
                }
                return response;
            } catch (Exception e) {
                Util.Log.e(Terminal.TAG, "Error during openLogicalChannel(). Exception : " + e);
                error.set(e);
                return null;
            }
        }

        @Override
        public byte[] transmit(int channelNumber, byte[] command, GearSeIfError error) {
            try {
                // getChannel throws NoSuchElementException for a number this session did not open,
                // so this binder transmits only on its own channels; the catch reports that
                // through the error.
                return getChannel(channelNumber).transmit(command);
            } catch (Exception e) {
                Util.Log.e(Terminal.TAG, "Error during transmit(). Exception : " + e);
                error.set(e);
                return null;
            }
        }
    }

    /** The context is the terminal's own; the session needs nothing of it. */
    Session(Terminal terminal, Context context) {
        mTerminal = terminal;
    }

    public IGearSeIfServiceSession getBinder() {
        return mBinder;
    }

    private Channel getChannel(int channelNumber) {
        synchronized (mChannels) {
            for (Channel channel : mChannels) {
                if (channel.getChannelNumber() == channelNumber) {
                    return channel;
                }
            }
        }
        throw new NoSuchElementException("channel " + channelNumber + " is not open in this session");
    }

    public Channel getBasicChannel() {
        synchronized (mChannels) {
            for (Channel channel : mChannels) {
                if (channel.isBasicChannel()) {
                    return channel;
                }
            }
        }
        // Null when no channel 0 was opened in this session.
        return null;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public void close() throws Exception {
        // Every channel is tried even after one fails, and only the first failure is kept; if
        // channels 1 and 2 both fail, the error from channel 1 is thrown.
        Exception firstError = null;
        synchronized (mChannels) {
            for (Channel channel : mChannels) {
                try {
                    channel.close();
                } catch (Exception e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
            // Cleared even when some closes failed, so a later close call does not retry them.
            mChannels.clear();
        }
        mIsClosed = true;
        // Called before the rethrow, so the terminal drops this session even when closing a
        // channel failed.
        mTerminal.sessionClosed(this);
        if (firstError != null) {
            throw firstError;
        }
    }

    public void dump(PrintWriter writer, String prefix) {
        synchronized (mChannels) {
            for (Channel channel : mChannels) {
                writer.println(prefix + "channel " + channel.getChannelNumber());
            }
        }
    }
}
