/*
 * Forwards clearing the menu icon, fragment navigation and back handling to the host
 * OpenDepositActivity by direct casts, so subclasses must be hosted by that activity or these
 * calls throw ClassCastException.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebankansar.activity.OpenDepositActivity;
import com.ellevio.mobilebankansar.callback.BackListener;

public abstract class OpenDepositBaseFragment extends Fragment
{
	public void clearActionItems()
	{
		((OpenDepositActivity) getActivity()).hideMenuIcon();
	}

	public void showFragment(Fragment fragment, String tag)
	{
		((OpenDepositActivity) getActivity()).showFragment(fragment, tag);
	}

	public void setBackHandler(BackListener listener)
	{
		((OpenDepositActivity) getActivity()).setBackHandler(listener);
	}
}
