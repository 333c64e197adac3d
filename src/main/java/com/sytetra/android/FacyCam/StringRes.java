package com.sytetra.android.FacyCam;

/**
 * String identifiers of the reminder messages and the saved message.
 */
public abstract class StringRes
{
	/**
	 * Non-final fields, so each can be pointed at another string resource at run time.
	 */
	public static int pushMessage1 = R.string.push_message1;
	public static int pushMessage2 = R.string.push_message2;
	public static int pushMessage3 = R.string.push_message3;
	public static int pushMessage4 = R.string.push_message4;
	public static int pushMessage5 = R.string.push_message5;
	public static int saved_message = R.string.saved_message;
}
