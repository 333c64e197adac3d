/*
 * Three mutable public static ints that any class may reassign.
 */
package com.sytetra.android.FacyCam;

public abstract class RawIds
{
	public static int rawLowerA = 2131623936;
	public static int rawLowerB = 2131623937;
	public static int rawLowerC = 2131623938;
}
