/*
 * Obtains the operator configuration for the primary SIM in one of two ways and reports every
 * outcome to FlowManager as a handler message. getOperatorInfo queries the server asynchronously
 * with the primary MCC/MNC, takes the first entry of the reply and posts
 * GET_OPERATOR_INFO_RESPONSE. parseOperatorInfo decodes caller-supplied JSON into a list and picks
 * one entry by IMSI subset and GID1. It then expands <MCC>/<MNC> in that entry's URL lists and
 * posts SET_OPERATOR_INFO_RESPONSE. On success, both paths store the entry and its esSenderId in
 * FlowManager's shared info manager before posting.
 */
package com.samsung.android.esimmanager.subscription.sgc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.TelephonyManagerWrapper;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.rest.sgc.RestSgc;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SgcManager {
  /**
   * Every result, success or failure, is posted to this handler, so FlowManager processes it on
   * the handler's own thread.
   */
  private Handler mFlowManagerHandler;
  private RestSgc mRestSgc = new RestSgc(null);

  public SgcManager(FlowManager flowManager) {
    mFlowManagerHandler = flowManager.getHandler();
  }

  /**
   * Stores the request in the info manager first, then builds JSON, app and device headers and
   * starts the lookup. The method returns before any result arrives.
   */
  public void getOperatorInfo(GetOperatorInfoRequest request) {
    FlowManager.getsInfoManager().setOperatorInfoRequest(request);

    HashMap<String, String> reqHeader = new HashMap();
    reqHeader.put("Accept", "application/json");
    reqHeader.put("Content-Type", "application/json");
    reqHeader.put(
            "X-App-Info", "name = sgc; pkg-name = com.samsung.sgc.client; vrsn = 1.0.1");
    // Built from build and locale values at call time; for example, an English-US default locale
    // gives lang = en_US.
    reqHeader.put(
            "X-Device-Info",
            "mod = "
                    + Build.VERSION.INCREMENTAL
                    + "; os-vrsn = "
                    + Build.VERSION.RELEASE
                    + "; dvce-build = "
                    + Build.FINGERPRINT
                    + "; lang = "
                    + Locale.getDefault().toString());

    Callback<List<SgcGetOperatorInfoResponse>> cbGetOperatorInfo =
            new Callback<List<SgcGetOperatorInfoResponse>>() {
              @Override
              public void onResponse(
                      Call<List<SgcGetOperatorInfoResponse>> call,
                      Response<List<SgcGetOperatorInfoResponse>> response) {
                try {
                  if (response.isSuccessful()) {
                    // Only the first entry is used. A null body or an empty list throws here and
                    // is classified in the catch below.
                    final SgcGetOperatorInfoResponse operatorInfo = response.body().get(0);
                    FlowManager.getsInfoManager().setOperatorInfo(operatorInfo);
                    final String esSenderId = operatorInfo.getEsSenderId();
                    // The id counts as present only if it is non-empty and not the text null in
                    // any letter case. A present id is also persisted; an absent one clears only
                    // the in-memory value.
                    if (esSenderId != null && !esSenderId.isEmpty() && !esSenderId.toLowerCase().equals("null")) {
                      // server response
                      FlowManager.getsInfoManager().setEsSenderId(esSenderId);
                      PreferenceHelper.putEsSenderId(esSenderId);

                    } else {
                      // null case
                      SubsLog.d("no EsSenderId");
                      FlowManager.getsInfoManager().setEsSenderId(null);
                    }

                    mFlowManagerHandler
                            .obtainMessage(
                                    FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                                    new GetOperatorInfoResponse(
                                            OperationResult.SUCCESS,
                                            ResultCode.SUCCESS,
                                            operatorInfo,
                                            null))
                            .sendToTarget();
                  } else {
                    // A non-2xx HTTP status is reported as SERVER_FAIL, the same code used for
                    // transport failures.
                    SubsLog.d("GetOperatorInfo failed");
                    mFlowManagerHandler
                            .obtainMessage(
                                    FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                                    GetOperatorInfoResponse.builder()
                                            .result(OperationResult.FAIL)
                                            .resultCode(ResultCode.SERVER_FAIL)
                                            .build())
                            .sendToTarget();
                  }
                } catch (Exception e) {
                  SubsLog.d("SgcGetOperatorInfoResponse is not correct : " + e.getMessage());
                  // A missing or empty body is reported as NO_RECORD. Any other exception, such as
                  // one thrown while storing the entry, becomes SERVER_FAIL.
                  if (response.body() == null
                          || response.body().isEmpty()
                          || response.body().size() == 0) {
                    mFlowManagerHandler
                            .obtainMessage(
                                    FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                                    GetOperatorInfoResponse.builder()
                                            .result(OperationResult.FAIL)
                                            .resultCode(ResultCode.NO_RECORD)
                                            .build())
                            .sendToTarget();
                  } else {
                    mFlowManagerHandler
                            .obtainMessage(
                                    FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                                    GetOperatorInfoResponse.builder()
                                            .result(OperationResult.FAIL)
                                            .resultCode(ResultCode.SERVER_FAIL)
                                            .build())
                            .sendToTarget();
                  }
                }
              }

              @Override
              public void onFailure(Call<List<SgcGetOperatorInfoResponse>> call, Throwable t) {
                // Runs when no HTTP response was obtained at all.
                SubsLog.d("The SGC server connection failed");
                mFlowManagerHandler
                        .obtainMessage(
                                FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                                GetOperatorInfoResponse.builder()
                                        .result(OperationResult.FAIL)
                                        .resultCode(ResultCode.SERVER_FAIL)
                                        .build())
                        .sendToTarget();
              }
            };

    try {
      // make throws when either primary code is null. In that case no request is sent and the
      // failure is posted synchronously from this call.
      SgcGetOperatorInfoRequest reqBody =
              SgcGetOperatorInfoRequest.make(
                      FlowManager.getsInfoManager().getPrimaryMcc(), FlowManager.getsInfoManager().getPrimaryMnc());
      mRestSgc.asyncSgcGetOperatorInfo(reqHeader, reqBody, cbGetOperatorInfo);

    } catch (IllegalArgumentException argExcept) {
      SubsLog.d("SgcGetOperatorInfoRequest is not valid : " + argExcept.getMessage());
      mFlowManagerHandler
              .obtainMessage(
                      FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE,
                      GetOperatorInfoResponse.builder()
                              .result(OperationResult.FAIL)
                              .resultCode(ResultCode.SERVER_FAIL)
                              .build())
              .sendToTarget();
    }
  }

  /**
   * Synchronous counterpart of getOperatorInfo for JSON the caller already holds. Every exception
   * ends as NOT_VALID_REQUEST, including malformed JSON, an IMSI shorter than MCC+MNC and a null
   * element reaching the matcher.
   */
  public void parseOperatorInfo(Context context, SetOperatorInfoRequest setOperatorInfoRequest) {
    final String sgcJsonRawData = setOperatorInfoRequest.getOperatorData();
    SubsLog.s("sgcJsonRawData : " + sgcJsonRawData);

    SgcGetOperatorInfoResponse operatorInfo = null;

    try {
      // This Gson applies extended params to each array element, and an element that fails to
      // decode arrives as null.
      Gson gson = SgcGetOperatorInfoResponse.createGson();

      Type type = new TypeToken<List<SgcGetOperatorInfoResponse>>() {
      }.getType();
      List<SgcGetOperatorInfoResponse> list =
              (List<SgcGetOperatorInfoResponse>) gson.fromJson(sgcJsonRawData, type);

      operatorInfo =
              getMatchedOperator(
                      context,
                      list,
                      setOperatorInfoRequest.getPrimaryMcc(),
                      setOperatorInfoRequest.getPrimaryMnc(),
                      setOperatorInfoRequest.getSlotIndex());

      // When nothing matches, the stored operator info is reset before NO_RECORD is posted.
      if (operatorInfo == null) {
        FlowManager.getsInfoManager().initOperatorInfo();
        mFlowManagerHandler
                .obtainMessage(
                        FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE,
                        SetOperatorInfoResponse.builder()
                                .result(OperationResult.FAIL)
                                .resultCode(ResultCode.NO_RECORD)
                                .build())
                .sendToTarget();
      } else {
        // Placeholders are replaced in place, inside the entry's own lists and before the entry is
        // stored, so the stored URLs already carry the primary codes.
        replaceMccMnc(setOperatorInfoRequest, operatorInfo.getSmdpUrl());
        replaceMccMnc(setOperatorInfoRequest, operatorInfo.getSmdpTestUrl());
        replaceMccMnc(setOperatorInfoRequest, operatorInfo.getEntitlementUrl());
        replaceMccMnc(setOperatorInfoRequest, operatorInfo.getEntitlementLabUrl());

        SubsLog.d("matched operatorInfo: " + operatorInfo.getName());

        FlowManager.getsInfoManager().setOperatorInfo(operatorInfo);
        final String esSenderId = operatorInfo.getEsSenderId();
        // Here only the text null, in any case, counts as absent. Unlike in getOperatorInfo, a
        // Java null or empty id takes the else branch and is passed to both setters.
        if ("null".equalsIgnoreCase(esSenderId)) {
          // null case
          SubsLog.d("no EsSenderId");
          FlowManager.getsInfoManager().setEsSenderId(null);
        } else {
          // server response
          FlowManager.getsInfoManager().setEsSenderId(esSenderId);
          PreferenceHelper.putEsSenderId(esSenderId);
        }

        // A missing entitlementSupported key leaves the primitive false, so vendor 0 is stored
        // even when an entiltmentServer value was sent.
        if(operatorInfo.isEntitlementSupported()) {
          PreferenceHelper.putEsVendor(operatorInfo.getEntitlementServerVendor());
        } else {
          // either "false" or "null" from the json
          PreferenceHelper.putEsVendor(0);
        }

        mFlowManagerHandler
                .obtainMessage(
                        FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE,
                        new SetOperatorInfoResponse(
                                OperationResult.SUCCESS, ResultCode.SUCCESS, operatorInfo, null))
                .sendToTarget();
      }
    } catch (Exception e) {
      e.printStackTrace();
      SubsLog.e("JSONException: " + e.getMessage());
      mFlowManagerHandler
              .obtainMessage(
                      FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE,
                      SetOperatorInfoResponse.builder()
                              .result(OperationResult.FAIL)
                              .resultCode(ResultCode.NOT_VALID_REQUEST)
                              .build())
              .sendToTarget();
    }
  }

  /**
   * Rewrites each non-null string through the list's own iterator; for example, es.<MCC>.<MNC>
   * with codes 310 and 260 becomes es.310.260. A null or empty list is left alone. replaceAll
   * treats <MCC> as a regex, which matches literally here, and a null primary code throws.
   */
  private void replaceMccMnc(SetOperatorInfoRequest setOperatorInfoRequest, List<String> url) {
    if (url != null && !url.isEmpty()) {
      ListIterator listIterator = url.listIterator();

      while (listIterator.hasNext()) {
        String result = (String) listIterator.next();
        if (result != null) {
          result =
                  result.replaceAll("<MCC>", setOperatorInfoRequest.getPrimaryMcc());
          result =
                  result.replaceAll("<MNC>", setOperatorInfoRequest.getPrimaryMnc());
          listIterator.set(result);
        }
      }
    }
  }

  /**
   * Returns the first entry, in list and descriptor order, whose non-empty subset prefixes the
   * IMSI subset. Failing that, it returns the first entry whose non-empty gid1 prefixes the SIM's
   * GID1, ignoring case. Otherwise it returns the candidate with the most empty-subset and
   * empty-gid1 descriptors, with the list's first entry winning ties. It returns null for an empty
   * list or when there are no candidates.
   */
  private SgcGetOperatorInfoResponse getMatchedOperator(
          Context context,
          List<SgcGetOperatorInfoResponse> operatorInfos,
          String mcc,
          String mnc,
          int slotIndex) {
    SubsLog.s("getMatchedOperator(): mcc = " + mcc + ", mnc = " + mnc);
    if (operatorInfos == null || operatorInfos.isEmpty()) {
      SubsLog.e("empty operatorInfos: return null");
      return null;
    }

    ITelephonyManagerWrapper mTelephonyManager =
            new TelephonyManagerWrapper(context.getApplicationContext(), slotIndex);
    final String subscriberId = mTelephonyManager.getSubscriberId();
    // The subset is the IMSI after the MCC and MNC digits; IMSI 310260123456789 with mcc 310 and
    // mnc 260 gives 123456789. A null IMSI, or one shorter than mcc+mnc, throws to the caller.
    final String subset = subscriberId.substring((mcc + mnc).length(), subscriberId.length());
    final String gid1 = mTelephonyManager.getGroupIdLevel1();
    SubsLog.s("subset: " + subset);
    SubsLog.s("gid1: " + gid1);

    // 1. match by the IMSI subset; operators with an empty subset become candidates
    ConcurrentMap<SgcGetOperatorInfoResponse, AtomicInteger> possibleOperators
            = new ConcurrentHashMap<>();

    for (SgcGetOperatorInfoResponse operatorInfo : operatorInfos) {
      for (SgcGetOperatorInfoResponse.SupportedNetworkInfo networkInfo : operatorInfo.getSupportedNetworkInfo()) {
        if (TextUtils.isEmpty(networkInfo.getSubset())) {
          SubsLog.d("add to candidates(empty subset): " + operatorInfo.getName());
          // Keys compare by identity because the entry class defines no equals. Each empty-subset
          // descriptor adds one, so an entry with two such descriptors scores 2 after this loop.
          possibleOperators.putIfAbsent(operatorInfo, new AtomicInteger());
          possibleOperators.get(operatorInfo).incrementAndGet(); // increase count
        } else if (subset.startsWith(networkInfo.getSubset())) {
          // The first prefix match returns at once, so earlier entries win and the counts gathered
          // so far are discarded.
          SubsLog.d("matched subset: " + operatorInfo.getName());
          return operatorInfo;
        }
      }
    }

    // 2. match by GID1; operators with an empty gid1 become candidates
    for (SgcGetOperatorInfoResponse operatorInfo : operatorInfos) {
      // This loop is reached only when no subset matched. Counts keep accumulating, so a
      // descriptor whose subset and gid1 are both empty adds 2 in total.
      for (SgcGetOperatorInfoResponse.SupportedNetworkInfo networkInfo : operatorInfo.getSupportedNetworkInfo()) {
        if (TextUtils.isEmpty(networkInfo.getGid1())) {
          SubsLog.d("add to candidates(empty gid1): " + operatorInfo.getName());
          possibleOperators.putIfAbsent(operatorInfo, new AtomicInteger());
          possibleOperators.get(operatorInfo).incrementAndGet(); // increase count
        } else if (StringUtils.startsWithIgnoreCase(gid1, networkInfo.getGid1())) {
          // StringUtils.startsWithIgnoreCase returns false for a null SIM GID1, so such a SIM
          // falls through to the candidates.
          SubsLog.d("matched gid1: " + operatorInfo.getName());
          return operatorInfo;
        }
      }
    }

    // 3. no suitable operator
    if (possibleOperators.isEmpty()) {
      // No descriptor matched and none had an empty subset or gid1.
      return null;
    } else {
      // select maximum increased operatorInfo
      Iterator<SgcGetOperatorInfoResponse> iter = possibleOperators.keySet().iterator();
      // On a tie the earlier key wins, in the map's hash iteration order, which is unrelated to
      // list order.
      SgcGetOperatorInfoResponse possibleOperator = iter.next();
      while (iter.hasNext()) {
        SgcGetOperatorInfoResponse next = iter.next();
        if (possibleOperators.get(possibleOperator).get() < possibleOperators.get(next).get()) {
          possibleOperator = next;
        }
      }

      // get default operator whose index is 0
      SgcGetOperatorInfoResponse operatorInfo = operatorInfos.get(0);
      // The list's first entry scores 0 if it never became a candidate.
      int operatorInfoIncrement = 0;
      if (possibleOperators.containsKey(operatorInfo)) {
        operatorInfoIncrement = possibleOperators.get(operatorInfo).get();
      }

      // if max is larger the default , return max; otherwise return default(index 0)
      if (operatorInfoIncrement < possibleOperators.get(possibleOperator).get()) {
        // The top candidate wins only when its count is strictly higher. For example, 3 against 2
        // picks the candidate, but 2 against 2 keeps the first entry.
        return possibleOperator;
      } else {
        return operatorInfo;
      }
    }

  }
}
