/*
 * Dialog fragment that shows an alert with the "title" and "message" strings taken from its
 * arguments; it must be created with an arguments Bundle.
 */
package com.zalrolia.hkflight.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ProgressDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments returns null when none were set, and this line would then throw a
		// NullPointerException.
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		return new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.show();
	}
	
}
