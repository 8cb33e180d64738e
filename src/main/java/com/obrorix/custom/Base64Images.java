/*
 * Turns base64 text into a Bitmap by decoding it to bytes and then letting BitmapFactory parse
 * them.
 */
package com.obrorix.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images shipped inside the SDK as base64 image data.
 */
public class Base64Images
{
	/**
	 * Returns null when the bytes are not a decodable image, and Base64.decode throws
	 * IllegalArgumentException on malformed input.
	 */
	public static Bitmap decodeBase64(String input)
	{
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}
}
