/*
 * Draws a caller-supplied string along a short, nearly vertical line at the view's right edge, on
 * top of the normal text view drawing. setText stores the string and color, then invalidates so
 * onDraw runs again. Each onDraw pass builds a fresh paint whose typeface and size come from the
 * application's current font style setting. Nothing extra is drawn until a non-null string has
 * been set.
 */
package com.meldavo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class TextRotated extends MegTextView {
    private String text;
    private TextPaint paint;
    private Rect textBounds;
    private int color;

    private Context context;

    public TextRotated(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Utils.changeLayerTypeToSoftware(this);
    }

    public TextRotated(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Utils.changeLayerTypeToSoftware(this);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint mTextPaint = new Paint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaint.setColor(color);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		
		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		// Only "Default" and "Style1" change the typeface; any other style name keeps the paint's
		// default typeface, though the size lookup below still uses that name.
		if (fontStyle.equals("Default")) {
			mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (fontStyle.equals("Style1")) {
			mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"+"bold"+fontStyle+".ttf"));
		}
		// The integer resource is chosen by name, so style "Style1" reads the resource
		// "largeStyle1".
		int largeSize = getContext().getResources().getInteger(Utils.getResourcesInteger("large"+fontStyle));
		mTextPaint.setTextSize(largeSize);
		mTextPaint.setStrokeWidth(0.01f);		
        if (this.text != null) {
            canvas.save();
            super.onDraw(canvas);
            int height = getHeight();
            int width = getWidth();
            Path mPath = new Path();
            // The path starts near the bottom right and ends at the top, so the text runs upward
            // along the right edge.
            mPath.moveTo(width-6, height-10);
            mPath.lineTo(width-4, 0);
            canvas.drawTextOnPath(text, mPath, 0, 0, mTextPaint);
            canvas.restore();
        }
    }

    public void setText(String text, int color) {
        this.text = text;
        this.color = color;
        this.textBounds = null;
        invalidate();
    }
}
