package com.alsanix.android.ui.dialog;

import android.app.DialogFragment;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs. While mResizeDialog is true the dialog window is laid out full width
 * and as tall as its content.
 */
public class MYTBaseDialog extends DialogFragment
{
	protected boolean mResizeDialog = true;

	@Override
	public void onStart ()
	{
		super.onStart ();

		if (mResizeDialog)
		{
			getDialog ().getWindow ().setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
