package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.meldavo.service.LoadImageManager;

/**
 * Image getter for Html.fromHtml: each image starts as an empty placeholder and is loaded in the
 * background; once it arrives the placeholder shows it and the TextView's text is set again so the
 * layout makes room for it.
 */
public class URLImageParser implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public URLImageParser(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable placeholder = new URLDrawable();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LoadImageManager.MESSAGE_LOADED && msg.obj instanceof Bitmap) {
                    placeholder.setImage(toDrawable((Bitmap) msg.obj));
                    if (textView != null) {
                        // Setting the text again makes the TextView measure the now sized image.
                        textView.setText(textView.getText());
                    }
                }
            }
        };
        Bitmap cached = LoadImageManager.loadImage(context, source, handler, 0, true);
        if (cached != null) {
            placeholder.setImage(toDrawable(cached));
        }
        return placeholder;
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Drawable that draws nothing, at size 0, until its image is set.
     */
    private static class URLDrawable extends Drawable {
        private Drawable image;

        URLDrawable() {
            setBounds(0, 0, 0, 0);
        }

        void setImage(Drawable image) {
            this.image = image;
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (image != null) {
                image.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (image != null) {
                image.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return image != null ? image.getOpacity() : PixelFormat.TRANSPARENT;
        }
    }
}
