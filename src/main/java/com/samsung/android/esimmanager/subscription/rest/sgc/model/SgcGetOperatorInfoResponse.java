/*
 * Gson model of one operator configuration entry, together with the Gson setup that parses it.
 * Parsing goes through a custom deserializer: it decodes the fields with SgcArray's Gson, then
 * calls applyExtendedParams, which copies values from extendedParam into any declared field still
 * null. Lombok supplies toString, the getters (hand-written ones stand for getGmFeature and
 * getCnbHttpPort) and setters only where marked. The nested classes model the priority block, the
 * optional entitlement parameters and the network descriptors used for matching.
 */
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

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import retrofit2.http.Header;

@Getter
@ToString
public class SgcGetOperatorInfoResponse {
  /**
   * Gson skips this field by default because it is transient, and AccessLevel.NONE suppresses its
   * getter.
   */
  @Getter(AccessLevel.NONE)
  @SerializedName("header")
  @Expose
  private transient Header header;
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
  @Setter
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
  /**
   * These descriptors are compared with the SIM's IMSI subset and GID1 when a parsed list is
   * narrowed to one entry.
   */
  private List<SupportedNetworkInfo> supportedNetworkInfo;
  private List<String> issuerIdentifierNumbers;
  private List<String> smdsUrl;
  @Setter
  private String extendedPath;
  private SgcArray extendedParam;
  /**
   * The hand-written accessors below serve this capitalised field; Lombok generates no accessor
   * when a method of that name already exists.
   */
  private String CnbHttpPort;

  public String getCnbHttpPort() {
    return CnbHttpPort;
  }

  public void setCnbHttpPort(String cnbHttpPort) {
    this.CnbHttpPort = cnbHttpPort;
  }

  /**
   * Returns the element as text. An object such as {"a":1} is re-serialised to the text {"a":1};
   * any other element is decoded as a String, so the JSON string "on" yields on.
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
    // Works by reflection on the runtime class's declared fields. A primitive field reads back
    // boxed and never null, so only reference fields such as Strings and lists can be filled here.
    if (extendedParam != null) {
      Map<String, String> params = extendedParam.asMap();
      Set<String> keys = params.keySet();

      for (String name : keys) {
        Field field = null;
        try {
          // A key that names no declared field throws NoSuchFieldException, which is printed;
          // field stays null and the key is skipped.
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
              // The map value is JSON text parsed into the field's declared type. A malformed
              // value or a type mismatch is printed and leaves the field null.
              Object other = gson.fromJson(params.get(name), field.getType());
              field.set(this, other);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * With this Gson, every SgcGetOperatorInfoResponse, including each element of a list, is routed
   * through the deserializer below.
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
            // The fill step reads the decoded extendedParam, so decoding must finish first.
            result = SgcArray.createGson().fromJson(json, SgcGetOperatorInfoResponse.class);
            result.applyExtendedParams();
          } catch (Exception e) {
            // Any decode or fill error becomes a null result instead of a JsonParseException.
            // Inside a list, a bad entry therefore becomes a null element.
            e.printStackTrace();
            result = null;
          }
        }

        return result;
      }
    };
  }

  @ToString
  @Getter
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
  }

  @ToString
  @Getter
  public static class EntitlementOptionalParam {
    private int index;
    private String name;
    private String value;
  }

  @ToString
  @Getter
  public static class SupportedNetworkInfo {
    private String mcc;
    private String mnc;
    private String gid1;
    private String gid2;
    private String spn;
    private String subset;
  }
}
