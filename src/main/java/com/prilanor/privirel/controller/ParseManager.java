package com.prilanor.privirel.controller;

import android.content.Context;
import android.text.TextUtils;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Arrays;

public enum ParseManager {

	INSTANCE;

	private Context mContext;
	private static final boolean DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW = true;
	private static final boolean DEFAULT_USE_SLAVE = false;
	private static final String SLAVE_LIST = "slaveList";

	boolean isDefaultNativeAdInThemeViewShow = DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW;
    boolean useSlave = DEFAULT_USE_SLAVE;
	/**
	 * The stored context is not read anywhere in this class.
	 */
	public void init(Context context) {
		this.mContext = context;
	}

	public void initConfig(final Updatable callback) {
		// Starts from the last cached values, so the flags hold something usable before the remote
		// fetch finishes.
		isDefaultNativeAdInThemeViewShow = SharedPreferenceManager.INSTANCE.getBooleanValue("nativeAdInSlave", DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW);
		useSlave = SharedPreferenceManager.INSTANCE.getBooleanValue("useSlave", DEFAULT_USE_SLAVE);
		
		ParseConfig.getInBackground(new ConfigCallback() {

			@Override
			public void done(ParseConfig config, ParseException e) {
				// On failure config is null and the cached value stays in place; callback still
				// runs either way.
				if (config != null) {
					isDefaultNativeAdInThemeViewShow = config.getBoolean("nativeAdInSlave", DEFAULT_NATIVE_AD_IN_THEME_VIEW_SHOW);
					SharedPreferenceManager.INSTANCE
							.putBooleanValue("nativeAdInSlave", isDefaultNativeAdInThemeViewShow);
                    // The remote default is true, while the local field starts false until a
                    // stored answer is read back.
                    useSlave =  config.getBoolean("useSlave", true);
                    SharedPreferenceManager.INSTANCE.putBooleanValue("useSlave", useSlave);

				}
                // Runs on the Parse callback thread, whether or not the fetch succeeded.
                if(callback != null)
                    callback.update();
            }
		});
	}

	public boolean isDefaultNativeAdInSlaveShow() {
		return this.isDefaultNativeAdInThemeViewShow;
	}

    public boolean isUseSlave() {
        return useSlave;
    }

	/**
	 * Package names of the other theme apps as last fetched, in the server's order.
	 */
	public ArrayList<String> localSlaveList() {
		String saved = SharedPreferenceManager.INSTANCE.getValue(SLAVE_LIST);
		ArrayList<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(saved)) {
			list.addAll(Arrays.asList(saved.split(",")));
		}
		return list;
	}

	public void updateSlaveList(ArrayList<String> slaves) {
		SharedPreferenceManager.INSTANCE.putValue(SLAVE_LIST, TextUtils.join(",", slaves));
	}
}
