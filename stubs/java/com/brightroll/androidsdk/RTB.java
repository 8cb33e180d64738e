// Stand-in for the BrightRoll ad network's SDK (not available here): the bidding settings of an ad.
package com.brightroll.androidsdk;

import android.app.Activity;

public class RTB
{
	boolean hasPrivacyPolicy;
	boolean paid;

	/** The stand-in needs no set-up before an ad. */
	public static void init(Activity activity)
	{
	}

	public void setHasPrivacyPolicy(boolean hasPrivacyPolicy)
	{
		this.hasPrivacyPolicy = hasPrivacyPolicy;
	}

	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}
}
