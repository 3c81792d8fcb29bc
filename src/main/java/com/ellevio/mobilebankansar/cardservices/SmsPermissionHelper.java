/*
 * Requests the RECEIVE_SMS runtime permission for LoginFragment or AppSettingsFragment and routes
 * the result to methods on that fragment, using the PermissionsDispatcher PermissionUtils helpers.
 * If the permission is already held, the enable method runs at once; otherwise the prompt is
 * raised with request code 28. The fragment's permission-result callback must pass its results
 * into onSmsPermissionResult, which acts only on that code. After a refusal, a false rationale
 * check means the user asked not to be prompted again, and each fragment then gets its own
 * fallback.
 */
package com.ellevio.mobilebankansar.cardservices;

final class SmsPermissionHelper
{
	private static final String[] smsPermissions =
	{
		"android.permission.RECEIVE_SMS"
	};

	// Request code used for the SMS permission prompt
	static void requestSmsPermission(LoginFragment target)
	{
		// Holding the permission already skips the system prompt and enables the reader right
		// away.
		if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target.getActivity(), smsPermissions))
		{
			target.enableSmsCodeReader();
		}
		else
		{
			target.requestPermissions(smsPermissions, 28);
		}
	}

	static void onSmsPermissionResult(LoginFragment target, int requestCode, int[] grantResults)
	{
		// Other request codes are ignored, so the fragment can send all of its permission results
		// here.
		if (requestCode == 28)
		{
			if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults))
			{
                target.enableSmsCodeReader();
            }
			else
			{
				// After a denial, no rationale means the user will not see the prompt again. The
				// login fragment then turns off its reader prompt; otherwise it explains that the
				// permission is needed.
				if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, smsPermissions)) {
					target.disableSmsReaderPrompt();
				} else
				{
					target.showPermissionNeeded();
				}
            }
        }
    }

	static void requestSmsPermission(AppSettingsFragment target)
	{
		if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target.getActivity(), smsPermissions))
		{
			target.enableSmsReading();
		}
		else
		{
			target.requestPermissions(smsPermissions, 28);
		}
	}

	static void onSmsPermissionResult(AppSettingsFragment target, int requestCode, int[] grantResults)
	{
		if (requestCode == 28)
		{
			if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults))
			{
				target.enableSmsReading();
			}
			else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, smsPermissions))
			{
				// For the settings fragment, a permanent refusal shows an info message instead of
				// the permission-needed notice.
				target.showInfoMessage();
			}
			else
			{
				target.showPermissionNeeded();
			}
		}
	}
}
