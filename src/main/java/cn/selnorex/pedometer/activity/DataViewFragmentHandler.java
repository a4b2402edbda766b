package cn.selnorex.pedometer.activity;

import android.os.Handler;

/**
 * Handler tied to a DataViewFragment that overrides no handling, so any message it receives does
 * nothing.
 */
class DataViewFragmentHandler extends Handler {
	final DataViewFragment fragment;
	
	DataViewFragmentHandler(DataViewFragment dataViewFragment) {
		super();
		this.fragment = dataViewFragment;
	}
}
