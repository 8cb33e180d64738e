// Stand-in for the LiveRail ad network's SDK (not available here): one event of an ad.
package com.liverail.library.events;

public class VPAIDEvent
{
	public final String type;

	public VPAIDEvent(String type)
	{
		this.type = type;
	}
}
