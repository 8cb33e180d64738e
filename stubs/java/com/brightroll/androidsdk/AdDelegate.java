// Stand-in for the BrightRoll ad network's SDK (not available here): receives the events of an ad.
package com.brightroll.androidsdk;

import android.app.Activity;

public interface AdDelegate
{
	Activity getAdActivity();

	void adFetched(Ad ad);

	void adFetchFailed(Ad ad);

	void adDismissed(Ad ad);

	void adDidFirstQuartile();

	void adDidThirdQuartile();

	void adDidMidpoint();

	void adDidCompletion();

	void adDidImpression();

	void adDidClick();
}
