package com.gartaren.songscroll3.tools.remotecontrol;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Use this class to call RemoteControlClient-related methods without having to check the API
 * level explicitly.
 * 
 * The methods in this class will call the equivalent methods in {@link AudioManager} only on
 * platforms where they exist, looked up by reflection.
 * 
 * @see RemoteControlClientCompat
 * 
 */
public class RemoteControlHelper {
	// /////////////////////////////////
	// API availability/capability fields
	private static boolean sHasRemoteControlAPIs = false;

	// //////////////////////////////////
	// methods, fields related to AudioManager.registerRemoteControlClient
	private static Method sRegisterRemoteControlClientMethod;

	private static Method sUnregisterRemoteControlClientMethod;
	static {
		// Any failure in the lookup leaves sHasRemoteControlAPIs false, so both public methods
		// only log an error and never reach a null Method.
		try {
			// get the RemoteControlClient-related methods
			final ClassLoader cLoader = RemoteControlHelper.class.getClassLoader();
			// The client class is resolved through this class's loader; if it is absent,
			// ClassNotFoundException skips both lookups below.
			final Class<?> rcClientClass = RemoteControlClientCompat
					.getActualRemoteControlClientClass(cLoader);

			sRegisterRemoteControlClientMethod = AudioManager.class.getMethod(
					"registerRemoteControlClient", rcClientClass);
			sUnregisterRemoteControlClientMethod = AudioManager.class
					.getMethod("unregisterRemoteControlClient", rcClientClass);

			// both methods were found, so the remote control APIs are available
			sHasRemoteControlAPIs = true;
		} catch (ClassNotFoundException e) {
			// recover from missing RemoteControlClient class
		} catch (NoSuchMethodException e) {
			// recover from missing AudioManager methods
		} catch (IllegalArgumentException e) {
			// method found but not accessible
		} catch (SecurityException e) {
			// method found but not accessible
		}
	}

	/**
	 * Calling this will forward the call to AudioManager.registerRemoteControlClient() on
	 * platforms where it exists. On platforms with no such method, only an error is logged.
	 */
	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		// Guards the invoke below, which would otherwise throw on the null Method left by a failed
		// lookup.
		if (!sHasRemoteControlAPIs) {
			e("registerRemoteControlClient: No API!");
			return;
		}

		v("registerRemoteControlClient");
		try {
			// The call goes through the wrapped platform object, since the reflected method takes
			// the platform client type and not the compat wrapper.
			sRegisterRemoteControlClientMethod.invoke(audioManager,
					remoteControlClient.getActualRemoteControlClientObject());
		} catch (Exception e) {
			// Any exception from invoke, including one thrown by the target method, is only logged
			// and never reaches the caller.
			e(e.getMessage());
		}
	}

	/**
	 * Calling this will forward the call to AudioManager.unregisterRemoteControlClient() on
	 * platforms where it exists. On platforms with no such method, only an error is logged.
	 */
	public static void unregisterRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		// Same guard as in register: without it the invoke below would throw on a null Method.
		if (!sHasRemoteControlAPIs) {
			e("unregisterRemoteControlClient: No API!");
			return;
		}
		v("unregisterRemoteControlClient");
		try {
			sUnregisterRemoteControlClientMethod.invoke(audioManager,
					remoteControlClient.getActualRemoteControlClientObject());
		} catch (Exception e) {
			e(e.getMessage());
		}
	}

	// --------------------------------------------------------------------
	// Logging
	// --------------

	static void v(String msg) {
		Log.v("RemoteControlHelper", msg);
	}

	static void e(String msg) {
		Log.e("RemoteControlHelper", msg);
	}
}
