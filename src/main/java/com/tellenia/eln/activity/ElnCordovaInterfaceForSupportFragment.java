/*
 * Cordova interface variant that returns the host as a support FragmentActivity and also exposes a
 * support Fragment.
 */
package com.tellenia.eln.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.apache.cordova.CordovaInterface;

public interface ElnCordovaInterfaceForSupportFragment extends CordovaInterface {
	/**
	 * Gets the Activity object.
	 */
	public FragmentActivity getActivity();

	public Fragment getFragment();
}
