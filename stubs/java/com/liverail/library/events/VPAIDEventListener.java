// Stand-in for the LiveRail ad network's SDK (not available here): receives the events of an ad.
package com.liverail.library.events;

public interface VPAIDEventListener
{
	void onEvent(VPAIDEvent event);
}
