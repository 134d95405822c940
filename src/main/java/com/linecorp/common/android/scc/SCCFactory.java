package com.linecorp.common.android.scc;

import android.content.Context;

import com.linecorp.common.android.scc.impl.SCCImpl;

/**
 * The factory to create an instance for {@link SCCManager}.
 */
public class SCCFactory {
	/**
	 * Returns the current {@link SCCManager} instance.
	 */
	public static SCCManager getInstance() {
		return SCCImpl.getInstance();
	}

	/**
	 * Create an instance of SCCImpl implementation.
	 * 
	 * @param context
	 *            The application context.
	 * @param serviceCode
	 *            The service code.
	 * @param serviceKey
	 *            The service key.
	 * @param urlScheme
	 *            The URL scheme of the app.
	 * @param modeOpt
	 *            The number of the SCC mode.
	 * @param networkCode
	 *            The network code.
	 * @return The instance of SCC.
	 * @throws ClassNotFoundException
	 *             If a required class does not exist.
	 */
	public static SCCManager createInstance(Context context, String serviceCode,
			String serviceKey, String urlScheme, int modeOpt,
			String networkCode) throws ClassNotFoundException {

		return SCCImpl.createInstance(context, serviceCode, serviceKey,
				urlScheme, modeOpt, networkCode);

	}

}
