/*
 * Builds the JSON body for the AcquireConfiguration call, which Gson writes under the
 * SerializedName keys rather than the Java field names. The constructor sets the version to 1 and
 * copies the device manufacturer, model and OS release from Build. It then stores three
 * caller-given identifiers after null checks, and toString renders the same values as a log line.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.esimmanager.subscription.flow.mnoe.Util;

import lombok.NonNull;

public class AcquireConfigurationRequest extends Request
{
    public static final String OPERATION_ACQUIRE_CONFIGURATION = "AcquireConfiguration";

    /**
     * Final instance fields with initializers are still written by Gson, so every request carries
     * this operation name and the app value below without the constructor setting them.
     */
    @SerializedName("operation")
    final String mOperation  = OPERATION_ACQUIRE_CONFIGURATION;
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

    @SerializedName("terminal_id")
    String mTerminalId;

    @SerializedName("subscription_id")
    String mSubscriptionId;

    @SerializedName("companion_terminal_id")
    String mCompanionTerminalId;

    /**
     * Build values are read before the checks. Each identifier is then tested in parameter order,
     * and the first null one throws NullPointerException carrying that parameter's name, so no
     * instance with a null identifier is returned.
     */
    public AcquireConfigurationRequest(@NonNull String terminalId,
                                       @NonNull String subscriptionId,
                                       @NonNull String companionTerminalId)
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

        mTerminalId = terminalId;
        mSubscriptionId = subscriptionId;
        mCompanionTerminalId = companionTerminalId;
    }

    @Override
    public String toString()
    {
        // The test below compares two different fixed literals, so as written it is false and the
        // method returns the bracketed one-line form from the else branch.
        StringBuilder forLog = new StringBuilder("");

        // Full field dump only on debug builds
        if ("release".equalsIgnoreCase("debug"))
        {
            forLog.append("\n.--[ AcquireConfiguration Request ]-----------------------\n");
            forLog.append("| Operation -----------: " + OPERATION_ACQUIRE_CONFIGURATION + "\n");
            forLog.append("| App -----------------: " + "CompanionDevice" + "\n");
            forLog.append("| Version -------------: " + mVersion + "\n");
            forLog.append("| Terminal Id ---------: " + mTerminalId + "\n");
            forLog.append("| Terminal Vendor -----: " + mTerminalVendor + "\n");
            forLog.append("| Terminal Model ------: " + mTerminalModel + "\n");
            forLog.append("| Terminal Sw Version -: " + mTerminalSwVersion + "\n");
            forLog.append("| Companion Terminal Id: " + mCompanionTerminalId + "\n");
            forLog.append("| Subscription Id -----: " + mSubscriptionId + "\n");
            forLog.append("'---------------------------------------------------------\n\n");
        }
        else
        {
            // Fields are joined by | in the order they are declared. The three identifiers go
            // through Util.conceal while vendor, model and OS release print as they are, so the
            // string begins [ACReq:AcquireConfiguration|CompanionDevice|1|.
            forLog.append("[ACReq:");
            forLog.append(OPERATION_ACQUIRE_CONFIGURATION + "|");
            forLog.append("CompanionDevice" + "|");
            forLog.append(mVersion + "|");
            forLog.append(Util.conceal(mTerminalId, true) + "|");
            forLog.append(mTerminalVendor + "|");
            forLog.append(mTerminalModel + "|");
            forLog.append(mTerminalSwVersion + "|");
            forLog.append(Util.conceal(mCompanionTerminalId, true) + "|");
            forLog.append(Util.conceal(mSubscriptionId, true) + "]");
        }

        return forLog.toString();
    }
}
