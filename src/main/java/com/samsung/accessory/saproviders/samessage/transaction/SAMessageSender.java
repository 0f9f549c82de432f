package com.samsung.accessory.saproviders.samessage.transaction;

/**
 * A message queued for sending; token is the send id the watch's request is tracked by.
 */
public interface SAMessageSender {
    boolean sendMessage(long token) throws Exception;
}
