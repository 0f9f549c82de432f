/*
 * Turns bind callbacks into connection state. On disconnect it clears the bound, binding and retry
 * flags and posts message 501. On connect it cancels the pending check and timeout, marks the
 * service bound, sets the retry flag so check 502 will not rebind, then calls onServiceConnected.
 */
package com.samsung.android.sdk.healthconnectivity;

import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.core.ServiceBinder;

import java.util.UUID;

final class HealthConnectivityConnectionStatusListener
		implements ServiceBinder.ServiceConnectionStatusListener
{
	private HealthConnectivityConnection connection;

	HealthConnectivityConnectionStatusListener(HealthConnectivityConnection connection)
	{
		this.connection=connection;
	}

	@Override
	public final void onDisConnected()
	{
		Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> onDisConnected");

		connection.serviceBound = false;
		connection.initializing = false;
		connection.connectionRetry = false;

		Message message = HealthConnectivityConnection.instance.handler.obtainMessage(501);
		HealthConnectivityConnection.instance.handler.sendMessage(message);
	}

	@Override
	public final void onConnected()
	{
		Log.d("[HealthConnectivity]", "HealthConnectivityConnection >> onConnected");

		connection.handler.removeMessages(502);
		connection.handler.removeMessages(503);

		connection.serviceBound = true;
		connection.connectionRetry = true;
		// A fresh random identifier is created for every connection.
		connection.mLibraryUuid = UUID.randomUUID().toString();

		HealthConnectivityConnection.onServiceConnected(connection);
	}
}
