/*
 * Draws text with an outline by keeping a hidden second TextView whose paint strokes the glyphs in
 * black. Text, layout params, measurement and bounds are copied from this view onto it, and it is
 * drawn underneath before this view's own text.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView{

    private TextView strokeView;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context,attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context,attrs,defStyle);
        init();
    }

    /**
     * Gravity is copied only at construction, so later gravity changes on this view do not reach
     * the outline.
     */
    public void init(){
        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(2);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(Color.BLACK);
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence charSequence = strokeView.getText();

        // The outline's text is synced lazily at measure time, and a redraw is posted when it
        // changes.
        if (charSequence == null || !charSequence.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }

        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left,top,right,bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the stroke first lets the normal fill cover the inner half of the stroke, so
        // only a 2 px outline edge stays visible.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
