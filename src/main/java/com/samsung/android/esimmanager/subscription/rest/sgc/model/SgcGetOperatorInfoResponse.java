package com.samsung.android.esimmanager.subscription.rest.sgc.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.http.Header;

public class SgcGetOperatorInfoResponse {
  @SerializedName("header")
  @Expose
  private Header header;
  /**
   * The key is matched against the JSON exactly as spelled, so changing this string stops the
   * field from being filled.
   */
  @SerializedName("entiltmentServer")
  @Expose
  private int entitlementServerVendor;
  @SerializedName("smdpUrl")
  @Expose
  private List<String> smdpUrl;
  @SerializedName("smdpTestUrl")
  @Expose
  private List<String> smdpTestUrl;
  @SerializedName("entitlementSupported")
  @Expose
  private boolean entitlementSupported;
  @SerializedName("entitlementUrl")
  @Expose
  private List<String> entitlementUrl;
  @SerializedName("entitlementLabUrl")
  @Expose
  private List<String> entitlementLabUrl;
  @SerializedName("statusCallFork")
  @Expose
  private int statusCallFork;
  @SerializedName("statusMsgSync")
  @Expose
  private int statusMsgSync;
  @SerializedName("statusLogSync")
  @Expose
  private int statusLogSync;
  @SerializedName("statusSSOperation")
  @Expose
  private int statusSSOperation;
  @SerializedName("carrierId")
  @Expose
  private String carrierId;
  @SerializedName("subscriptionIdPolicy")
  @Expose
  private String subscriptionIdPolicy;
  @SerializedName("subscriptionPriority")
  @Expose
  private SubscriptionPriority subscriptionPriority;
  @SerializedName("esSenderId")
  @Expose
  private String esSenderId;
  @SerializedName("oneNumberSupported")
  @Expose
  private boolean oneNumberSupported;
  @SerializedName("name")
  @Expose
  private String name;
  @SerializedName("gmFeature")
  @Expose
  private JsonElement gmFeature;
  private List<EntitlementAuthentication> entitlementAuthentication;
  private List<EntitlementOptionalParam> entitlementOptionalParam;
  @SerializedName("id")
  @Expose
  private int id;
  @SerializedName("entitlementAuthenticationGenericParam")
  @Expose
  private boolean entitlementAuthenticationGenericParam;
  private String entitlementVersion;
  private List<SupportedNetworkInfo> supportedNetworkInfo;
  private List<String> issuerIdentifierNumbers;
  private List<String> smdsUrl;
  private String extendedPath;
  private SgcArray extendedParam;
  private String CnbHttpPort;

  public String getCnbHttpPort() {
    return CnbHttpPort;
  }

  public void setCnbHttpPort(String cnbHttpPort) {
    this.CnbHttpPort = cnbHttpPort;
  }

  /**
   * A JSON object comes back as its JSON text. Any other element is converted by Gson to a String,
   * so a JSON string comes back without quotes.
   */
  public String getGmFeature() {
    String result;
    if (gmFeature == null) {
      result = null;
    } else {
      Gson gson = new Gson();
      if (gmFeature.isJsonObject()) {
        result = gson.toJson(gmFeature);
      } else {
        result = gson.fromJson(gmFeature, String.class);
      }
    }
    return result;
  }

  //extendedParam에 있는 parameter중 멤버변수와 매칭되는 변수가 비어있다면 여기서 값을 할당한다.
  public void applyExtendedParams() {
    if (extendedParam != null) {
      Map<String, String> params = extendedParam.asMap();
      Set<String> keys = params.keySet();

      for (String name : keys) {
        Field field = null;
        try {
          field = getClass().getDeclaredField(name);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (field != null) {
          field.setAccessible(true);

          try {
            Object obj = field.get(this);
            if (obj == null) {
              Gson gson = new Gson();
              // The text is parsed as JSON into the field's raw class. Generic element types are
              // not seen, so a List of objects gets Gson's default maps instead of the declared
              // element class. A List of strings works as expected.
              Object other = gson.fromJson(params.get(name), field.getType());
              field.set(this, other);
            }
          } catch (Exception e) {
            // A bad value for one key is printed and skipped; the remaining keys are still
            // applied.
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Each element of a parsed list goes through this deserializer, so extended params are applied
   * per operator.
   */
  public static Gson createGson() {
    return new GsonBuilder()
            .registerTypeAdapter(SgcGetOperatorInfoResponse.class, createJsonDeserializer()).create();
  }

  public static JsonDeserializer<SgcGetOperatorInfoResponse> createJsonDeserializer() {

    return new JsonDeserializer<SgcGetOperatorInfoResponse>() {
      @Override
      public SgcGetOperatorInfoResponse deserialize(
              JsonElement json, Type typeOfT, JsonDeserializationContext context)
              throws JsonParseException {
        SgcGetOperatorInfoResponse result = null;

        if (json == null) {
          result = null;
        } else {
          try {
            // A separate Gson is used here because context.deserialize for this same type would
            // call back into this adapter.
            result = SgcArray.createGson().fromJson(json, SgcGetOperatorInfoResponse.class);
            result.applyExtendedParams();
          } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure yields a null element instead of failing the whole list, so a
            // parsed list can hold null entries.
            result = null;
          }
        }

        return result;
      }
    };
  }

  public static class SubscriptionPriority {
    @SerializedName("offline")
    @Expose
    private int offline;
    @SerializedName("online")
    @Expose
    private int online;
    @SerializedName("qrCode")
    @Expose
    private int qrCode;

    public int getOffline() {
      return offline;
    }

    public int getOnline() {
      return online;
    }

    public int getQrCode() {
      return qrCode;
    }

    @Override
    public String toString() {
      return "SubscriptionPriority(offline=" + offline + ", online=" + online + ", qrCode=" + qrCode + ")";
    }
  }

  public static class EntitlementOptionalParam {
    private int index;
    private String name;
    private String value;

    public int getIndex() {
      return index;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return "EntitlementOptionalParam(index=" + index + ", name=" + name + ", value=" + value + ")";
    }
  }

  public static class SupportedNetworkInfo {
    private String mcc;
    private String mnc;
    private String gid1;
    private String gid2;
    private String spn;
    private String subset;

    public String getMcc() {
      return mcc;
    }

    public String getMnc() {
      return mnc;
    }

    public String getGid1() {
      return gid1;
    }

    public String getGid2() {
      return gid2;
    }

    public String getSpn() {
      return spn;
    }

    public String getSubset() {
      return subset;
    }

    @Override
    public String toString() {
      return "SupportedNetworkInfo(mcc=" + mcc + ", mnc=" + mnc + ", gid1=" + gid1 + ", gid2=" + gid2 + ", spn=" + spn + ", subset=" + subset + ")";
    }
  }

  public String getName() {
    return name;
  }

  public int getEntitlementServerVendor() {
    return entitlementServerVendor;
  }

  public List<String> getSmdpUrl() {
    return smdpUrl;
  }

  public List<String> getSmdpTestUrl() {
    return smdpTestUrl;
  }

  public boolean isEntitlementSupported() {
    return entitlementSupported;
  }

  public List<String> getEntitlementUrl() {
    return entitlementUrl;
  }

  public List<String> getEntitlementLabUrl() {
    return entitlementLabUrl;
  }

  public void setEntitlementLabUrl(List<String> entitlementLabUrl) {
    this.entitlementLabUrl = entitlementLabUrl;
  }

  public int getStatusCallFork() {
    return statusCallFork;
  }

  public int getStatusMsgSync() {
    return statusMsgSync;
  }

  public int getStatusLogSync() {
    return statusLogSync;
  }

  public int getStatusSSOperation() {
    return statusSSOperation;
  }

  public String getCarrierId() {
    return carrierId;
  }

  public String getSubscriptionIdPolicy() {
    return subscriptionIdPolicy;
  }

  public SubscriptionPriority getSubscriptionPriority() {
    return subscriptionPriority;
  }

  public String getEsSenderId() {
    return esSenderId;
  }

  public boolean isOneNumberSupported() {
    return oneNumberSupported;
  }

  public List<EntitlementAuthentication> getEntitlementAuthentication() {
    return entitlementAuthentication;
  }

  public List<EntitlementOptionalParam> getEntitlementOptionalParam() {
    return entitlementOptionalParam;
  }

  public int getId() {
    return id;
  }

  public boolean isEntitlementAuthenticationGenericParam() {
    return entitlementAuthenticationGenericParam;
  }

  public String getEntitlementVersion() {
    return entitlementVersion;
  }

  public List<SupportedNetworkInfo> getSupportedNetworkInfo() {
    return supportedNetworkInfo;
  }

  public List<String> getIssuerIdentifierNumbers() {
    return issuerIdentifierNumbers;
  }

  public List<String> getSmdsUrl() {
    return smdsUrl;
  }

  public String getExtendedPath() {
    return extendedPath;
  }

  public void setExtendedPath(String extendedPath) {
    this.extendedPath = extendedPath;
  }

  public SgcArray getExtendedParam() {
    return extendedParam;
  }

  @Override
  public String toString() {
    return "SgcGetOperatorInfoResponse(header=" + header + ", entitlementServerVendor=" + entitlementServerVendor + ", smdpUrl=" + smdpUrl + ", smdpTestUrl=" + smdpTestUrl + ", entitlementSupported=" + entitlementSupported + ", entitlementUrl=" + entitlementUrl + ", entitlementLabUrl=" + entitlementLabUrl + ", statusCallFork=" + statusCallFork + ", statusMsgSync=" + statusMsgSync + ", statusLogSync=" + statusLogSync + ", statusSSOperation=" + statusSSOperation + ", carrierId=" + carrierId + ", subscriptionIdPolicy=" + subscriptionIdPolicy + ", subscriptionPriority=" + subscriptionPriority + ", esSenderId=" + esSenderId + ", oneNumberSupported=" + oneNumberSupported + ", name=" + name + ", gmFeature=" + gmFeature + ", entitlementAuthentication=" + entitlementAuthentication + ", entitlementOptionalParam=" + entitlementOptionalParam + ", id=" + id + ", entitlementAuthenticationGenericParam=" + entitlementAuthenticationGenericParam + ", entitlementVersion=" + entitlementVersion + ", supportedNetworkInfo=" + supportedNetworkInfo + ", issuerIdentifierNumbers=" + issuerIdentifierNumbers + ", smdsUrl=" + smdsUrl + ", extendedPath=" + extendedPath + ", extendedParam=" + extendedParam + ", CnbHttpPort=" + CnbHttpPort + ")";
  }
}
