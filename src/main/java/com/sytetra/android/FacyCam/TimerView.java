/*
 * Shows a countdown overlay: start(seconds) makes the view visible and displays each number once a
 * second, centred on the preview area, growing and fading until zero. Each tick is driven by
 * message 1001 on the view's Handler, which calls showCount with one less than remaining.
 * showCount in turn posts the next message, so only one message is pending at a time. The listener
 * gets onTick for every number including zero, then onFinish; cancel hides the view and drops the
 * pending message without calling either.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TimerView extends FrameLayout {
    private TextView countText;
    
    private TimerListener listener;
    
    private int remaining = 0;
    
    private final Handler handler = new TickHandler();
 
    private final RectF previewArea = new RectF();
    /**
     * Becomes true once setPreviewArea is called; after that, layout no longer overwrites
     * previewArea.
     */
    private boolean areaSet = false;
    
    
    private class TickHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                showCount(remaining-1);
            }
        }
    }
    
    
    /**
     * Example: start(3) shows 3, then 2 and 1 a second apart, and a second after 1 it reaches 0,
     * where onTick(0) comes before onFinish and no further message is posted.
     */
    private void showCount(int count){
        remaining = count;
        if (listener!=null) {
            listener.onTick(count);
        }
        if (count==0) {
            setVisibility(View.GONE);
            if (listener!=null) {
                listener.onFinish();
            }
        } else {
            // Formatting with the configuration locale renders the digits for the current locale.
            String text = String.format(getResources().getConfiguration().locale,"%d", count);
            countText.setText(text);
            
            animateCountText();
            
            handler.sendEmptyMessageDelayed(1001, 1000);
        }
    }
    
    /**
     * Scale and alpha are reset before each animation so every number starts at full size and
     * opacity. The 800 ms grow-to-2.5x fade ends before the next tick at 1000 ms, and the pivot at
     * the text's centre keeps it growing around the preview centre.
     */
    private void animateCountText(){
        int w = countText.getMeasuredWidth();
        int h = countText.getMeasuredHeight();
        
        countText.setScaleX(1);
        countText.setScaleY(1);
        
        // Shifts the text by half its measured size so its centre lands on the preview area's
        // centre.
        countText.setTranslationX(previewArea.centerX()-w/2);
        countText.setTranslationY(previewArea.centerY()-h/2);
        
        countText.setPivotX(w/2);
        countText.setPivotY(h/2);
        
        countText.setAlpha(1);
        
        countText.animate()
           .scaleX(2.5f)
           .scaleY(2.5f)
           .alpha(0).setDuration(800)
           .start();
    }
    
    
    public TimerView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countText = (TextView )findViewById(ViewIds.countdownText);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed,int l, int t, int r, int b) {
        super.onLayout(changed,l, t, r, b);
        // The layout bounds are the preview area until setPreviewArea sets one; a later layout
        // pass keeps it.
        if (!areaSet) previewArea.set(l, t, r, b);
    }

    public void setPreviewArea(RectF previewArea) {
        this.previewArea.set(previewArea);
        areaSet = true;
    }

    public void setTimerListener(TimerListener l) {
        this.listener = l;
    }

    /**
     * Zero or negative seconds do nothing; a running countdown is cancelled first so its pending
     * message cannot tick into the new one.
     */
    public void start(int seconds) {
        if (seconds<=0) {
            return;
        }
        if (isRunning()) {
            cancel();
        }
        setVisibility(View.VISIBLE);
        showCount(seconds);
    }

    public void cancel() {
        if (remaining>0) {
            remaining = 0;
            handler.removeMessages(1001);
            setVisibility(View.GONE);
        }
    }

    public boolean isRunning() {
        return remaining>0;
    }
    
    
    public interface TimerListener{
        void onFinish();
        void onTick(int remaining);
    }
    
    
}
