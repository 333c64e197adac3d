/*
 * Turns the standard horizontal seek bar into a vertical one with the minimum at the bottom.
 * Measuring and size changes reach the base class with width and height swapped, and the canvas is
 * turned a quarter turn before it draws. Touches are mapped from the y position to progress here,
 * and the listener is told of moves and of release.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VSeekBar extends AppCompatSeekBar {
	public ProgressListener listener =null;

    public interface ProgressListener {
		void onProgress(int progress);
		void onRelease(int progress);
	}
	
	public VSeekBar(Context context,AttributeSet attrs)
	{
		super(context,attrs);		
	}
	
	@Override
	protected void onDraw(Canvas c)
	{
		// Rotating by -90 and then shifting by -height maps the base class's horizontal drawing
		// onto the view's vertical extent.
		c.rotate(-90);
		c.translate(-getHeight(),0);
		super.onDraw(c);
	}
	@Override
	protected synchronized void onMeasure(int wms,int hms)
	{
		super.onMeasure(hms,wms);
		setMeasuredDimension(getMeasuredHeight(),getMeasuredWidth());
	}
	@Override
	protected void onSizeChanged(int w,int h,int ow,int oh)
	{
		super.onSizeChanged(h,w,oh,ow);
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if( !isEnabled())
			return false;

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Inverts y so the top is max; for example, max 100, height 400 and y 100 give 100 -
			// 25 = 75. A touch above or below the view gives a value outside 0..max, and the
			// listener receives that raw value.
			int p = getMax() - (int)(getMax() * e.getY() / getHeight());

			setProgress(p);
			// Passes the current size through the swapped onSizeChanged again after the progress
			// changes, the same step setNewProgress takes.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if(listener!=null){
				if(e.getAction() == MotionEvent.ACTION_MOVE)
				{
					listener.onProgress(p);
				}else if(e.getAction() == MotionEvent.ACTION_UP )
				{
					listener.onRelease(p);
				}
			}
			break;

		default:
			break;
		}
		return true;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	public void setNewProgress(int p)
	{
		setProgress(p);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
