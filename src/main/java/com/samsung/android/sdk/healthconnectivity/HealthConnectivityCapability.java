package com.samsung.android.sdk.healthconnectivity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capability API 를 제공하는 클래스입니다.<br>
 * request 와 response API 를 제공하여 메시지를 주고받을 수 있습니다.
 */
public class HealthConnectivityCapability {
    /**
     * Capability API 가 성공, 실패했을 때의 값들을 정의하는 enum 값을 제공하는 클래스입니다.
     */
    public enum ResultCode {
        /**
         * Capability API 가 성공했음을 나타내는 값입니다.
         */
        SUCCESS,
        /**
         * Session 이 현재 연결되어 있지 않음을 나타내는 값입니다.
         */
        FAIL_DISCONNECT_SESSION,
    }

    /**
     * Key names used in capability JSON messages. Nested classes group a key with its sub-keys and
     * any fixed values.
     */
    public static class Application {
        public static class ApplicationManufacturer {
            public static final String KEY = "application_manufacturer";
        }
        public static class ApplicationName {
            public static final String KEY = "application_name";
        }
        public static class ApplicationType {
            public static final String KEY = "application_type";
        }
        public static class PackageName {
            public static final String KEY = "package_name";
        }
        public static class TrackerFeature {
            public static final String KEY = "tracker_feature";
        }
        public static class HealthConnectivity {
            public static final String KEY = "health_connectivity";
            public static class Support {
                public static final String KEY = "support";
            }
        }
    }

    public static class Common {
        public static class Sender extends SenderReceiverValues {
            public final static String KEY = "sender";
        }
        public static class Receiver extends SenderReceiverValues {
            public final static String KEY = "receiver";
        }
        public static class WearableMessage {
            public static final String KEY = "wearable_message";
            public static class MessageSupport {
                public static final String KEY = "message_support";
            }
            public static class MessageCompression {
                public static final String KEY = "message_compression";
            }
            public static class MessageCompressionFormat {
                public static final String KEY = "message_compression_format";
                public static final String VALUE_GZIP = "gzip";
            }
            public static class MessageSize {
                public static final String KEY = "message_size";
            }
            public static class MessageVersion {
                public static final String KEY = "message_version";
                public static final double  VALUE_5_01 = 5.01;
                public static final double  VALUE_5_02 = 5.02;
                public static final double  VALUE_5_03 = 5.03;
            }
        }
        public static class CapabilityType {
            public static final String REQUEST_CAPABILITY = "com.samsung.shealth.REQUEST_CAPABILITY";
            public static final String RESPONSE_CAPABILITY = "com.samsung.shealth.RESPONSE_CAPABILITY";
            public static final String KEY = "capability_type";
        }
        public static class TrackerFeature {
            public static final String KEY = "tracker_feature";
            public static class ActivityRecognition {
                public static final String KEY = "activity_recognition";
            }
        }
        /**
         * Sender and Receiver inherit these values. For example, Common.Sender.WEARABLE and
         * Common.Receiver.WEARABLE are the same constant.
         */
        public static class SenderReceiverValues {
            public final static String WEARABLE_MANAGER = "wearable_manager";
            public final static String WEARABLE = "wearable";
            public final static String SHEALTH = "shealth";
        }
    }

    @Deprecated
    public static class Manager {
        public static class PackageName {
            public static final String KEY = "package_name";
        }
        public static class CpAddress {
            public static final String KEY = "content_provider_name";
        }
    }

    /**
     * Capability 에서 호출되는 object 를 정의하는 interface 클래스입니다.<br>
     */
    public interface CapabilityListener {
        /**
         * Capability api 에 의해 호출되는 메서드입니다.<br>
         *
         * @param data 데이터
         * @param capabilityType capabilityType<br>
         * {@link Common.CapabilityType#REQUEST_CAPABILITY} or {@link Common.CapabilityType#RESPONSE_CAPABILITY}
         *
         */
        void onReceived(byte[] data, int capabilityType);
        /**
         * Capability api 에 의해 호출되는 메서드입니다.<br>
         *
         * @param capabilityType capabilityType<br>
         * {@link Common.CapabilityType#REQUEST_CAPABILITY} or {@link Common.CapabilityType#RESPONSE_CAPABILITY}
         *
         * @param data 데이터
         * @param resultCode ResultCode<br>
         * {@link ResultCode#SUCCESS} or {@link ResultCode#FAIL_DISCONNECT_SESSION}
         *
         */
        void onResponsed(int capabilityType, byte[] data, int resultCode);
    }

    /**
     * Request 메시지를 송신합니다.
     *
     * @param sessionId 현재 session 의 SessionId<br>
     * {@link HealthConnectivitySession.SessionListener#onConnected} or {@link CapabilityListener#onReceived} 로 전달 받은 sessionId 를 사용해야 합니다.
     * @param requestMessage 송신할 JSON 형식의 메시지
     *
     * @return true : 패킷을 전송 중, false : 메시지를 전달할 수 없음.<br>
     * 송신 인자가 유효하지 않은 경우 IllegalArgumentException, session 이 open 되어 있지 않은 경우 IllegalStateException 을 throws 합니다.
     * @throws IllegalArgumentException 파라미터가 유효하지 않음.
     * @throws IllegalStateException 호출하기에 적합한 세션에 있지 않음.
     */
    public static boolean request(String sessionId, byte[] requestMessage) throws IllegalArgumentException, IllegalStateException {
        // Only sessionId is checked explicitly. A null requestMessage reaches new String(byte[]),
        // which throws NullPointerException rather than IllegalArgumentException.
        if ( sessionId == null ) {
            throw new IllegalArgumentException("sessionId is null");
        }

        boolean result = false;
        String sender;
        Log.d("[HealthConnectivity]", "HealthConnectivityCapability >> request(), sessionId : " + sessionId);

        try {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            // Text that is not a JSON object raises JSONException, so the method returns false and
            // nothing is sent.
            JSONObject jsonObject = new JSONObject(new String(requestMessage));
            if(!jsonObject.has(Common.Sender.KEY)) {
                Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), sender key is empty");
                return result;
            }
            // org.json coerces non-string values here. A sender of 5 becomes "5" and falls through
            // to the default branch.
            sender = jsonObject.getString(Common.Sender.KEY);
        } catch (JSONException e) {
            Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), JSONException : " + e.toString());
            return result;
        }

        // The sender field decides which session registry carries the message. Only
        // "wearable_manager" and "wearable" are sent. "shealth" and any other value are logged,
        // and the method returns false. Both branches use type 203, so the type alone does not
        // tell a request from a response.
        switch(sender) {
            case Common.SenderReceiverValues.WEARABLE_MANAGER:
                HealthConnectivityApplicationSession appSession = HealthConnectivityApplicationSession.getInstance();
                result = appSession.sendData(sessionId, 203, requestMessage);
                break;

            case Common.SenderReceiverValues.WEARABLE:
                HealthConnectivityDeviceSession deviceSession = HealthConnectivityDeviceSession.getInstance();
                result = deviceSession.sendData(sessionId, 203, requestMessage);
                break;

            default:
                Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), invalid sender : " + sender);
                break;
        }

        return result;
    }

    /**
     * 수신한 request 에 대해 응답 메시지를 송신합니다.<br>
     *
     * @param sessionId 현재 session 의 SessionId<br>
     * {@link HealthConnectivitySession.SessionListener#onConnected} or {@link CapabilityListener#onReceived} 로 전달 받은 sessionId 를 사용해야 합니다.
     * @param responseMessage 송신할 JSON 형식의 메시지
     *
     * @return true : 패킷을 전송 중, false : 메시지를 전달할 수 없음.<br>
     * 송신 인자가 유효하지 않은 경우 IllegalArgumentException, session 이 open 되어 있지 않은 경우 IllegalStateException 을 throws 합니다.
     * @throws IllegalArgumentException 파라미터가 유효하지 않음.
     * @throws IllegalStateException 호출하기에 적합한 세션에 있지 않음.
     */

    public static boolean response(String sessionId, byte[] responseMessage) throws IllegalArgumentException, IllegalStateException {
        // Same checks and routing as request(). A null responseMessage throws NullPointerException
        // when it is decoded.
        if ( sessionId == null ) {
            throw new IllegalArgumentException("sessionId is null");
        }
        boolean result = false;
        String sender;
        Log.d("[HealthConnectivity]", "HealthConnectivityCapability >> response(), sessionId : " + sessionId);

        try {
            // Must decode to a JSON object with a sender field. Otherwise the method returns false
            // without sending.
            JSONObject jsonObject = new JSONObject(new String(responseMessage));
            if(!jsonObject.has(Common.Sender.KEY)) {
                Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), sender key is empty");
                return result;
            }
            sender = jsonObject.getString(Common.Sender.KEY);
        } catch (JSONException e) {
            Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), JSONException : " + e.toString());
            return result;
        }

        // Routed exactly like request(), with the same type 203. Only the message content differs.
        switch(sender) {
            case Common.SenderReceiverValues.WEARABLE_MANAGER:
                HealthConnectivityApplicationSession appSession = HealthConnectivityApplicationSession.getInstance();
                result = appSession.sendData(sessionId, 203, responseMessage);
                break;

            case Common.SenderReceiverValues.WEARABLE:
                HealthConnectivityDeviceSession deviceSession = HealthConnectivityDeviceSession.getInstance();
                result = deviceSession.sendData(sessionId, 203, responseMessage);
                break;

            default:
                Log.e("[HealthConnectivity]", "HealthConnectivityCapability >> request(), invalid sender : " + sender);
                break;
        }

        return result;
    }
}
