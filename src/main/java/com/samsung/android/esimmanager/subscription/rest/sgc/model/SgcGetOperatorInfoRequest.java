/*
 * Request body holding the MCC and MNC that the operator-info lookup sends to the server.
 */
package com.samsung.android.esimmanager.subscription.rest.sgc.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SgcGetOperatorInfoRequest {
  @SerializedName("mcc")
  @Expose
  public String mcc;
  @SerializedName("mnc")
  @Expose
  public String mnc;

  public SgcGetOperatorInfoRequest(String mcc, String mnc) {
    this.mcc = mcc;
    this.mnc = mnc;
  }

  /**
   * Unlike the constructor, this rejects a null code with an IllegalArgumentException that names
   * the missing code; the caller reports that exception as a failure message.
   */
  public static SgcGetOperatorInfoRequest make(@Nullable String mcc, @Nullable String mnc)
          throws IllegalArgumentException {
    if (mcc == null) throw new IllegalArgumentException("mcc is null");
    if (mnc == null) throw new IllegalArgumentException("mnc is null");
    return new SgcGetOperatorInfoRequest(mcc, mnc);
  }
}
