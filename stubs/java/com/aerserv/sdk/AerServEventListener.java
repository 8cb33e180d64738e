// Stand-in for the AerServ ad network's SDK (not available here): receives the events of an ad.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener
{
	void onAerServEvent(AerServEvent event, List<Object> args);
}
