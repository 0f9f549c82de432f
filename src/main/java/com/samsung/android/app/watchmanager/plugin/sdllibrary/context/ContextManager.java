package com.samsung.android.app.watchmanager.plugin.sdllibrary.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import com.samsung.android.app.watchmanager.plugin.libinterface.context.ContextInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContextManager implements ContextInterface {

	private static final String TAG = "ContextManager";

	/**
	 * @return the name of the motion recognition system service.
	 */
	@Override
	public String MOTION_RECOGNITION_SERVICE() {
		return "motion_recognition";
	}

	/**
	 * Registers a BroadcastReceiver for the given user by calling the hidden
	 * registerReceiverAsUser(BroadcastReceiver, UserHandle, IntentFilter, String,
	 * Handler) of the context through reflection.
	 *
	 * @throws NoSuchMethodException if the context has no such method
	 */
	@Override
	public void registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler)
			throws NullPointerException, NoSuchMethodException {

		try {
			Class<?> clasz = context.getClass();
			// getMethod sees only public methods of the runtime class and its superclasses. If the
			// method is absent, NoSuchMethodException reaches the caller.
			Method method = clasz.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class);

			// Any exception from the target arrives wrapped in InvocationTargetException and is
			// only printed, so the caller cannot tell a failed registration from a successful one.
			method.invoke(context, receiver, user, filter, broadcastPermission, scheduler);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
	}

}
