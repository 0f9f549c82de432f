/*
 * Builds the JSON body for the ManageSubscription call, sent through Gson with the SerializedName
 * keys as field names. Besides the version and Build-derived device fields shared with the other
 * request types, it carries an integer operation type, the companion device's details, a list of
 * companion ICCIDs and an EID. The constructor rejects null for every object argument but accepts
 * any int for the operation type, and toString renders the request for logs with the identifiers
 * passed through Util.conceal.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.esimmanager.subscription.flow.mnoe.Util;

import lombok.NonNull;

public class ManageSubscriptionRequest extends Request
{
    public static final String OPERATION_MANAGE_SUBSCRIPTION = "ManageSubscription";

    @SerializedName("operation")
    final String mOperation = OPERATION_MANAGE_SUBSCRIPTION;

    @SerializedName("app")
    final String mApp = "CompanionDevice";

    @SerializedName("vers")
    int mVersion;

    @SerializedName("terminal_vendor")
    String mTerminalVendor;

    @SerializedName("terminal_model")
    String mTerminalModel;

    @SerializedName("terminal_sw_version")
    String mTerminalSwVersion;

    /**
     * Copied from the constructor without a range check, so any int, including a negative one,
     * reaches the JSON.
     */
    @SerializedName("operation_type")
    int mOperationType;

    @SerializedName("terminal_id")
    String  mTerminalId;

    @SerializedName("subscription_id")
    String mSubscriptionId;

    @SerializedName("companion_terminal_id")
    String mCompanionTerminalId;

    @SerializedName("companion_terminal_vendor")
    String mCompanionTerminalVendor;

    @SerializedName("companion_terminal_model")
    String mCompanionTerminalModel;

    /**
     * Serialized as a JSON array; an empty array passes the constructor and is sent as [].
     */
    @SerializedName("companion_iccids")
    String[] mCompanionIccids;

    @SerializedName("eid")
    String mEid;

    /**
     * operationType is a primitive and needs no null check. The six object arguments are tested in
     * order, and the first null one throws NullPointerException named after it.
     */
    public ManageSubscriptionRequest(int operationType,
                                     @NonNull String terminalId,
                                     @NonNull String subscriptionId,
                                     @NonNull String companionTerminalId,
                                     @NonNull String companionTerminalModel,
                                     @NonNull String[] companionIccids,
                                     @NonNull String eid)
    {
        mVersion = 1;
        mTerminalVendor = Build.MANUFACTURER;
        mTerminalModel = Build.MODEL;
        mTerminalSwVersion = Build.VERSION.RELEASE;

        if (terminalId == null)
        {
            throw new NullPointerException("terminalId");
        }
        if (subscriptionId == null)
        {
            throw new NullPointerException("subscriptionId");
        }
        if (companionTerminalId == null)
        {
            throw new NullPointerException("companionTerminalId");
        }
        if (companionTerminalModel == null)
        {
            throw new NullPointerException("companionTerminalModel");
        }
        if (companionIccids == null)
        {
            throw new NullPointerException("companionIccids");
        }
        if (eid == null)
        {
            throw new NullPointerException("eid");
        }

        mOperationType = operationType;
        mTerminalId = terminalId;
        mSubscriptionId = subscriptionId;
        mCompanionTerminalId = companionTerminalId;
        mCompanionTerminalVendor = "Samsung";
        mCompanionTerminalModel = companionTerminalModel;
        // The caller's array is stored by reference, so changing its elements after construction
        // changes both the serialized body and the log output.
        mCompanionIccids = companionIccids;
        mEid = eid;
    }

    @Override
    public String toString()
    {
        // The condition below compares two different fixed literals and is false as written, so
        // only the compact form in the else branch is produced.
        StringBuilder forLog = new StringBuilder("");

        // Full field dump only on debug builds
        if ("release".equalsIgnoreCase("debug"))
        {
            forLog.append("\n.--[ ManageSubscription Request ]-------------------------\n");
            forLog.append("| Operation ----------------: " + OPERATION_MANAGE_SUBSCRIPTION + "\n");
            forLog.append("| App ----------------------: " + "CompanionDevice" + "\n");
            forLog.append("| Operation Type -----------: " + mOperationType + "\n");
            forLog.append("| Version ------------------: " + mVersion + "\n");
            forLog.append("| Terminal Id --------------: " + mTerminalId + "\n");
            forLog.append("| Subscription Id ----------: " + mSubscriptionId + "\n");
            forLog.append("| Terminal Vendor ----------: " + mTerminalVendor + "\n");
            forLog.append("| Terminal Model -----------: " + mTerminalModel + "\n");
            forLog.append("| Terminal Sw Version ------: " + mTerminalSwVersion + "\n");
            forLog.append("| Companion Terminal Id ----: " + mCompanionTerminalId + "\n");
            forLog.append("| Companion Terminal Vendor : " + mCompanionTerminalVendor + "\n");
            forLog.append("| Companion Terminal Model -: " + mCompanionTerminalModel + "\n");
            forLog.append("| Companion Iccids ---------:\n");
            for (String iccid : mCompanionIccids)
            {
                forLog.append("| \t" + iccid + "\n");
            }
            forLog.append("| Eid ----------------------: " + mEid + "\n");
            forLog.append("'---------------------------------------------------------\n\n");
        }
        else
        {
            // This compact order differs from the other requests: the operation type comes before
            // the version, and the subscription id follows the terminal id directly, ahead of
            // vendor, model and OS release.
            forLog.append("[MSReq:");
            forLog.append(OPERATION_MANAGE_SUBSCRIPTION + "|");
            forLog.append("CompanionDevice" + "|");
            forLog.append(mOperationType + "|");
            forLog.append(mVersion + "|");
            forLog.append(Util.conceal(mTerminalId, true) + "|");
            forLog.append(Util.conceal(mSubscriptionId, true) + "|");
            forLog.append(mTerminalVendor + "|");
            forLog.append(mTerminalModel + "|");
            forLog.append(mTerminalSwVersion + "|");
            forLog.append(Util.conceal(mCompanionTerminalId, true) + "|");
            forLog.append(mCompanionTerminalVendor + "|");
            forLog.append(mCompanionTerminalModel + "|");
            // With two ICCIDs this appends [Iccids:c1|c2|], where c1 and c2 are the Util.conceal
            // results, keeping a trailing | before the inner ]; an empty array gives
            // [Iccids:(none)] instead.
            if (mCompanionIccids != null && mCompanionIccids.length != 0)
            {
                forLog.append("[Iccids:");
                for (String iccid : mCompanionIccids)
                {
                    forLog.append(Util.conceal(iccid, true) + "|");
                }
                forLog.append("]");
            }
            else
            {
                forLog.append("[Iccids:(none)]");
            }
            // The leading | separates the ICCID group from the concealed EID, and the final ]
            // closes the outer [MSReq: bracket.
            forLog.append("|" + Util.conceal(mEid, true) + "]");
        }

        return forLog.toString();
    }
}
