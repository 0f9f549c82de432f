/*
 * Defines the public contract of a controller: int constants for results, service types, states,
 * error codes, bond states and link features, each set matched by a package-private enum that
 * converts those ints. Public methods and callbacks exchange plain ints. Each enum's value()
 * returns the same number as its constant, and forValue maps an int back, substituting a fixed
 * fallback for numbers outside its range. Request methods such as connect, startScan or createBond
 * have matching ResponseListener callbacks carrying an int result. EventListener receives state
 * changes, errors, discovered devices and the end of a scan.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import java.util.ArrayList;

public abstract class ScmController {
	/**
	 * Mirrored by ErrorType, where 0, 1 and 2 map to SUCCESS, FAIL and
	 * ERROR_SCS_ACCOUNT_INVALID_PARAMS.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_ERROR_SCS_ACCOUNT_INVALID_PARAMS = 2;

	/**
	 * Same numbers as ServiceType: 0 is SCS, 6 is ALL and 7 is SWITCH, so SCS_SERVICE_TYPE_ALL and
	 * BLUETOOTH_SERVICE_TYPE_ALL are different values.
	 */
	public static final int SCS_SERVICE_TYPE_ALL = 0;
	public static final int BLUETOOTH_SERVICE_TYPE_GATT = 1;
	public static final int BLUETOOTH_SERVICE_TYPE_PAN = 2;
	public static final int WIFI_SERVICE_TYPE_P2P = 3;
	public static final int BLUETOOTH_SERVICE_TYPE_HFP = 4;
	public static final int BLUETOOTH_SERVICE_TYPE_SPP = 5;
	public static final int BLUETOOTH_SERVICE_TYPE_ALL = 6;
	public static final int BLUETOOTH_SERVICE_TYPE_SWITCH = 7;

	/**
	 * Same numbers as the State enum.
	 */
	public static final int STATE_CM_AVAILABLE = 0;
	public static final int STATE_CM_RECOVERY = 1;

	/**
	 * Same numbers as ServiceState; LinkState reuses 0 to 3 for the same four meanings.
	 */
	public static final int STATE_CONNECTING = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_DISCONNECTING = 2;
	public static final int STATE_DISCONNECTED = 3;
	public static final int STATE_LOGGED_IN = 4;
	public static final int STATE_LOGGED_OUT = 5;

	/**
	 * Match ErrorCode by number although the names differ: 0 to 3 become the SOCKET_* entries, 4
	 * becomes SPP_FATAL and 5 becomes ACCESSORY_FRAMEWORK_INCOMPATIBLE.
	 */
	public static final int ERROR_SPP_CLOSE_FAILED = 0;
	public static final int ERROR_SPP_CONNECT_FAILED = 1;
	public static final int ERROR_SPP_CREATION_FAILED = 2;
	public static final int ERROR_SPP_READ_WRITE_FAILED = 3;
	public static final int ERROR_SPP_FATAL = 4;
	public static final int ERROR_SPP_FRAMEWORK_INCOMPATIBLE = 5;
	public static final int ERROR_WIFIP2P_CONNECT_ERROR = 6;
	public static final int ERROR_WIFIP2P_CONNECT_TIMEOUT = 7;
	public static final int ERROR_WIFIP2P_CONNECT_BUSY = 8;
	public static final int ERROR_WIFIP2P_CONNECT_NOT_SUPPORTED = 9;
	public static final int ERROR_SCS_ACCOUNT_INITIALIZATION_FAILED = 10;
	public static final int ERROR_SCS_ACCOUNT_AUTHENTICATION_FAILED = 11;
	public static final int ERROR_SCS_ACCOUNT_NOT_FOUND = 12;

	/**
	 * Same numbers as BondState.
	 */
	public static final int BLUETOOTH_BOND_STATE_NONE = 0;
	public static final int BLUETOOTH_BOND_STATE_BONDING = 1;
	public static final int BLUETOOTH_BOND_STATE_BONDED = 2;

	/**
	 * Same numbers as LinkFeature, declared out of numeric order: UNKNOWN is 0, EDR 1, LE 2 and
	 * DUAL 3.
	 */
	public static final int BLUETOOTH_LINK_FEATUREE_LE = 2;
	public static final int BLUETOOTH_LINK_FEATURE_UNKNOWN = 0;
	public static final int BLUETOOTH_LINK_FEATURE_EDR = 1;
	public static final int BLUETOOTH_LINK_FEATURE_DUAL = 3;

	/**
	 * Package-private, so implementations can only be declared inside this package.
	 */
	ScmController() {
	}

	/**
	 * Each enum stores its number explicitly instead of using ordinal(), so the numbers stay fixed
	 * even if constants are reordered.
	 */
	enum State {
		CM_AVAILABLE(0), CM_RECOVERY(1);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Any number other than 0 or 1, such as -1, yields CM_AVAILABLE.
		 */
		public static State forValue(int value) {
			switch (value) {
			case 0:
				return CM_AVAILABLE;
			case 1:
				return CM_RECOVERY;
			default:
				return CM_AVAILABLE;
			}
		}
	}

	enum ServiceState {
		CONNECTING(0), CONNECTED(1), DISCONNECTING(2), DISCONNECTED(3), LOGGED_IN(
				4), LOGGED_OUT(5);

		private final int value;

		ServiceState(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Unknown numbers such as 9 fall back to DISCONNECTED instead of throwing.
		 */
		public static ServiceState forValue(int value) {
			switch (value) {
			case 0:
				return CONNECTING;
			case 1:
				return CONNECTED;
			case 2:
				return DISCONNECTING;
			case 3:
				return DISCONNECTED;
			case 4:
				return LOGGED_IN;
			case 5:
				return LOGGED_OUT;
			default:
				return DISCONNECTED;
			}
		}
	}

	enum ServiceType {
		SCS(0), GATT(1), PAN(2), WIFIP2P(3), HFP(4), SPP(5), ALL(6), SWITCH(7);

		private final int value;

		ServiceType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Out-of-range numbers such as 8 become ALL, not SCS.
		 */
		public static ServiceType forValue(int value) {
			switch (value) {
			case 0:
				return SCS;
			case 1:
				return GATT;
			case 2:
				return PAN;
			case 3:
				return WIFIP2P;
			case 4:
				return HFP;
			case 5:
				return SPP;
			case 6:
				return ALL;
			case 7:
				return SWITCH;
			default:
				return ALL;
			}
		}
	}

	enum LinkState {
		CONNECTING(0), CONNECTED(1), DISCONNECTING(2), DISCONNECTED(3);

		private final int value;

		LinkState(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Numbers outside 0 to 3 become DISCONNECTED.
		 */
		public static LinkState forValue(int value) {
			switch (value) {
			case 0:
				return CONNECTING;
			case 1:
				return CONNECTED;
			case 2:
				return DISCONNECTING;
			case 3:
				return DISCONNECTED;
			default:
				return DISCONNECTED;
			}
		}
	}

	enum ErrorCode {
		SOCKET_CLOSE_FAILED(0), SOCKET_CONNECT_FAILED(1), SOCKET_CREATION_FAILED(
				2), SOCKET_READ_WRITE_FAILED(3), SPP_FATAL(4), ACCESSORY_FRAMEWORK_INCOMPATIBLE(
				5), WIFIP2P_CONNECT_ERROR(6), WIFIP2P_CONNECT_TIMEOUT(7), WIFIP2P_CONNECT_BUSY(
				8), WIFIP2P_CONNECT_NOT_SUPPORTED(9), SCS_ACCOUNT_INITIALIZATION_FAILED(
				10), SCS_ACCOUNT_AUTHENTICATION_FAILED(11), SCS_ACCOUNT_NOT_FOUND(
				12);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Numbers outside 0 to 12 fall through the switch to SOCKET_CLOSE_FAILED, so an unknown
		 * code looks the same as a real close failure.
		 */
		public static ErrorCode forValue(int value) {
			switch (value) {
			case 0:
				return SOCKET_CLOSE_FAILED;
			case 1:
				return SOCKET_CONNECT_FAILED;
			case 2:
				return SOCKET_CREATION_FAILED;
			case 3:
				return SOCKET_READ_WRITE_FAILED;
			case 4:
				return SPP_FATAL;
			case 5:
				return ACCESSORY_FRAMEWORK_INCOMPATIBLE;
			case 6:
				return WIFIP2P_CONNECT_ERROR;
			case 7:
				return WIFIP2P_CONNECT_TIMEOUT;
			case 8:
				return WIFIP2P_CONNECT_BUSY;
			case 9:
				return WIFIP2P_CONNECT_NOT_SUPPORTED;
			case 10:
				return SCS_ACCOUNT_INITIALIZATION_FAILED;
			case 11:
				return SCS_ACCOUNT_AUTHENTICATION_FAILED;
			case 12:
				return SCS_ACCOUNT_NOT_FOUND;
			}
			return SOCKET_CLOSE_FAILED;
		}
	}

	enum BondState {
		NONE(0), BONDING(1), BONDED(2);

		private final int value;

		BondState(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Unknown numbers become NONE, the same result as 0.
		 */
		public static BondState forValue(int value) {
			switch (value) {
			case 0:
				return NONE;
			case 1:
				return BONDING;
			case 2:
				return BONDED;
			}
			return NONE;
		}
	}

	enum LinkFeature {
		LINK_UNKNOWN(0), LINK_EDR(1), LINK_LE(2), LINK_DUAL(3);

		private final int value;

		LinkFeature(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Unknown numbers become LINK_UNKNOWN.
		 */
		public static LinkFeature forValue(int value) {
			switch (value) {
			case 0:
				return LINK_UNKNOWN;
			case 1:
				return LINK_EDR;
			case 2:
				return LINK_LE;
			case 3:
				return LINK_DUAL;
			}
			return LINK_UNKNOWN;
		}
	}

	enum ErrorType {
		SUCCESS(0), FAIL(1), ERROR_SCS_ACCOUNT_INVALID_PARAMS(2);

		private final int value;

		ErrorType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Unknown numbers become FAIL, so an unrecognised result counts as a failure.
		 */
		public static ErrorType forValue(int value) {
			switch (value) {
			case 0:
				return SUCCESS;
			case 1:
				return FAIL;
			case 2:
				return ERROR_SCS_ACCOUNT_INVALID_PARAMS;
			}
			return FAIL;
		}
	}

	/**
	 * Reports controller state, errors, link, service and bond changes, newly found devices and
	 * the end of a scan; states and types arrive as ints, not enums.
	 */
	public interface EventListener {
		void onStateChanged(int state);

		void onError(ScmWearableDevice device, int code);

		void onLinkStateChanged(ScmWearableDevice wearableDevice, int state);

		void onServiceStateChanged(ScmWearableDevice wearableDevice,
				int serviceType, int state);

		void onBondStateChanged(ScmWearableDevice wearableDevice, int state);

		void onDeviceAdded(int serviceType, ScmWearableDevice wearableDevice);

		void onScanFinished();
	}

	/**
	 * There is one callback per request method, each carrying an int result; the connect,
	 * disconnect and cancel callbacks also report the device and a list of service type numbers.
	 */
	public interface ResponseListener {
		void onConnect(ScmWearableDevice device, ArrayList<Integer> listServices,
				int result);

		void onDisconnect(ScmWearableDevice device, ArrayList<Integer> listServices,
				int result);

		void onCancel(ScmWearableDevice device, ArrayList<Integer> listServices,
				int result);

		void onSetAccount(int result);

		void onStartScan(int result);

		void onStopScan(int result);

		void onSetAutoConnectMode(ScmWearableDevice device, int result);

		void onCreateBond(ScmWearableDevice device, int result);

		void onRemoveBond(ScmWearableDevice device, int result);

		void onSetAutoSwitchOffOn(int result);
	}

	public abstract int getServiceState(ScmWearableDevice device, int serviceType);

	public abstract void connect(ScmWearableDevice device);

	public abstract void connect(ScmWearableDevice device, int serviceType);

	public abstract void disconnect(ScmWearableDevice device);

	public abstract void disconnect(ScmWearableDevice device, int serviceType);

	public abstract void createBond(ScmWearableDevice device);

	public abstract void removeBond(ScmWearableDevice device);

	public abstract void cancel(ScmWearableDevice device);

	public abstract void cancel(ScmWearableDevice device, int serviceType);

	public abstract ArrayList<ScmWearableDevice> getConnectedDeviceList(int serviceType);

	public abstract ArrayList<ScmWearableDevice> getBondedDeviceList();

	public abstract void startScan();

	public abstract void stopScan();

	public abstract String getACmodeDeviceAddress();

	public abstract void setAccount(String userID, String accessToken,
			String refreshToken, String authServerUrl, String apiServerUrl,
			String clientID, String clientSecret, boolean autoSignIn,
			int idSource, int expiresInSec, String serverType);

	public abstract boolean setScsPreference(ScmWearableDevice wearableDevice,
			boolean enable);

	public abstract void setAutoConnectMode(ScmWearableDevice wearableDevice,
			boolean mode);

	public abstract void setAutoSwitchOffOn(boolean enable);

	/**
	 * Both listener setters declare ScmException, so callers must handle it when registering.
	 */
	public abstract void setEventListener(EventListener eventListener)
			throws ScmException;

	public abstract void setResponseListener(ResponseListener responseListener)
			throws ScmException;

	public abstract boolean shutDown();

}
