// Stand-in for the Unity engine's player (not available here): a game receives the bridge's messages
// through UnitySendMessage. Here they are printed, one line each.
package com.unity3d.player;

public class UnityPlayer
{
	/**
	 * Only prints the call, unlike Unity, which calls the named method on the named GameObject
	 * with the message.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
