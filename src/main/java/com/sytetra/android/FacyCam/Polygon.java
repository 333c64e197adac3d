/*
 * Keeps a polygon as a flat x,y float array plus truncated int copies of each vertex, which
 * contains and isNearMidpoint read. setCoords must run before the other methods. translate and
 * setCoords refresh the int copies, while clear empties everything.
 */
package com.sytetra.android.FacyCam;

public class Polygon
{
	private float[] coords = null;
	private float[] coordsCopy = null;
	private int count = 0;
	private int[] xs;
	private int[] ys;

	// Even-odd ray casting test against the integer vertices
	public boolean contains(float x, float y)
	{
		// For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the left edge
		// crosses y=5 at an x below 5, so the result flips once to true. Horizontal edges fail the
		// y test, so their zero divisor is never used.
		int j = count - 1;
		boolean result = false;
		for (int i = 0; i < count; i++)
		{
			if ((ys[i] < y && ys[j] >= y || ys[j] < y && ys[i] >= y) && (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x))
			{
				result = !result;
			}
			j = i;
		}
		return result;
	}
	// True if the point lies within 15 units of the midpoint of any edge, including the closing edge
	public boolean isNearMidpoint(float x, float y)
	{
		try
		{
			float tx, ty;
			for (int i = 0; i < count - 1; i++)
			{
				// The int sum is halved with integer division before widening, so xs of 0 and 11
				// give a midpoint of 5.
				tx = (xs[i] + xs[i + 1]) / 2;
				ty = (ys[i] + ys[i + 1]) / 2;
				if (Math.abs(tx - x) <= 15 && Math.abs(ty - y) <= 15)
					return true;
			}
			tx = (xs[0] + xs[count - 1]) / 2;
			ty = (ys[0] + ys[count - 1]) / 2;
			if (Math.abs(tx - x) <= 15 && Math.abs(ty - y) <= 15)
				return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	public float[] copyCoords()
	{
		if(coordsCopy == null)
			coordsCopy = new float[coords.length];
		for (int i = 0; i < coords.length; i++)
		{
			coordsCopy[i] = coords[i];
		}
		return coordsCopy;
	}
	public float[] getCoords()
	{
		return coords;
	}
	/**
	 * count is the number of floats, not vertices: 8 floats give 4 vertices, and an odd trailing
	 * float is copied but gets no int vertex.
	 */
	public void setCoords(float[] coords, int count)
	{
		this.count = count / 2;
		xs = new int[this.count];
		ys = new int[this.count];

		this.coords = new float[count];
		for (int i = 0; i < count; i++)
			this.coords[i] = coords[i];

		coordsCopy = null;
		syncIntCoords();
	}
	public boolean isEmpty()
	{
		return count == 0;
	}
	public void clear()
	{
		this.count = 0;
		this.coords = null;
		ys = null;
		xs = null;
	}
	public void translate(float dx, float dy)
	{
		// Shifts the float values rather than the ints, so repeated small moves accumulate instead
		// of being lost to truncation.
		for (int i = 0; i < coords.length; i += 2)
		{
			coords[i] += dx;
			coords[i + 1] += dy;
		}
		syncIntCoords();
	}
	public void syncIntCoords()
	{
		int j = 0;
		for (int i = 0; i < count * 2; i += 2)
		{
			xs[j] = (int) coords[i];
			ys[j++] = (int) coords[i + 1];
		}
	}
}
