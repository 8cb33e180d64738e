// Stand-in for the AerServ ad network's SDK (not available here): the events of an ad.
package com.aerserv.sdk;

public enum AerServEvent
{
	AD_COMPLETED, AD_FAILED
}
