/*
 * Holds one mutable public static int, which any class may reassign.
 */
package com.sytetra.android.FacyCam;

public abstract class AttrIds
{
	public static int attrLowerA = 2130771997;
}
