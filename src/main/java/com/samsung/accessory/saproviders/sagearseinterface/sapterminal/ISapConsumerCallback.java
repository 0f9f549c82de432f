package com.samsung.accessory.saproviders.sagearseinterface.sapterminal;

/**
 * What the SAP consumer agent reports to its user: the link coming up or failing, the link lost,
 * and data from the watch's secure element.
 */
public interface ISapConsumerCallback {
    void onStartSapConnection(boolean connected);

    void onConectionLost(int reason);

    void onReceive(byte[] data);
}
