/*
 * Shows a fragment whose view is the pickup_uri layout, inflated without attaching it to the
 * container and with no further setup.
 */
package com.belravo.main.CallLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mx.net.torrotra.sd.R;

public class CallHistoryFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pickup_uri, container, false);
		
		return v;
	}

}
