package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.meldavo.R;
import com.meldavo.database.MapAnnotation;

import java.util.Vector;

/**
 * Shows a bitmap (a map or an image) that can be zoomed with two fingers and moved with one, with
 * map annotations drawn on it; the focused annotation is highlighted. The bitmap is never zoomed
 * out below the size that fits the view.
 */
public class InteractiveMapView extends View {

    /** How far past the fitting size the bitmap can be zoomed in. */
    private static final float MAX_ZOOM = 8f;
    /** A focused annotation is zoomed to this part of the view's smaller side. */
    private static final float FOCUS_VIEW_PART = 0.25f;

    private Bitmap bitmap;
    private Vector<MapAnnotation> annotations;
    private String focusedAnnotationUuid;
    private boolean fitToView = true;

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private float minScale = 1f;
    private float maxScale = MAX_ZOOM;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint annotationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public InteractiveMapView(Context context) {
        super(context);
        init(context);
    }

    public InteractiveMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractiveMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = context.getResources().getDimension(R.dimen.map_annotation_stroke_width);
        annotationPaint.setStyle(Paint.Style.STROKE);
        annotationPaint.setColor(context.getResources().getColor(R.color.map_annotation));
        focusedFillPaint.setStyle(Paint.Style.FILL);
        focusedFillPaint.setColor(context.getResources().getColor(R.color.map_annotation_focused_fill));
        focusedStrokePaint.setStyle(Paint.Style.STROKE);
        focusedStrokePaint.setColor(context.getResources().getColor(R.color.map_annotation_focused));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                float newScale = Math.max(minScale, Math.min(maxScale, scale * factor));
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                keepInView();
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap with the annotations drawn on it.
     *
     * @param annotations areas in the bitmap's pixels, or null for none
     * @param focusedAnnotationUuid the annotation to highlight, or null
     * @param fitToView true to show the whole bitmap; false to zoom onto the focused annotation
     */
    public void setBitmap(Bitmap bitmap, Vector<MapAnnotation> annotations, String focusedAnnotationUuid, boolean fitToView) {
        this.bitmap = bitmap;
        this.annotations = annotations;
        this.focusedAnnotationUuid = focusedAnnotationUuid;
        this.fitToView = fitToView;
        resizeAndReposition();
        invalidate();
    }

    /** Removes the bitmap and the annotations; the bitmap itself is left to its owner. */
    public void clear() {
        bitmap = null;
        annotations = null;
        focusedAnnotationUuid = null;
        matrix.reset();
        invalidate();
    }

    /**
     * Fits the zoom to the view's current size and moves the bitmap back to its start: centred as
     * a whole, or, when not fitting the view, zoomed in and centred on the focused annotation. Does
     * nothing until the view has a size; it runs again when the size changes.
     */
    public void resizeAndReposition() {
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        float fitScale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        minScale = fitScale;
        maxScale = fitScale * MAX_ZOOM;

        RectF focused = fitToView ? null : getFocusedBounds();
        float scale = fitScale;
        float centerX = bitmap.getWidth() / 2f;
        float centerY = bitmap.getHeight() / 2f;
        if (focused != null) {
            float size = Math.max(1f, Math.max(focused.width(), focused.height()));
            scale = Math.max(minScale, Math.min(maxScale, Math.min(width, height) * FOCUS_VIEW_PART / size));
            centerX = focused.centerX();
            centerY = focused.centerY();
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(width / 2f - centerX * scale, height / 2f - centerY * scale);
        keepInView();
        invalidate();
    }

    private RectF getFocusedBounds() {
        if (annotations == null || focusedAnnotationUuid == null) {
            return null;
        }
        for (MapAnnotation annotation : annotations) {
            if (focusedAnnotationUuid.equals(annotation.getUuid())) {
                return annotation.getBounds();
            }
        }
        return null;
    }

    private float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Centres the bitmap along a side where it is smaller than the view, else keeps its edges out of the view. */
    private void keepInView() {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = shift(rect.left, rect.right, getWidth());
        float dy = shift(rect.top, rect.bottom, getHeight());
        matrix.postTranslate(dx, dy);
    }

    private static float shift(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeAndReposition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (annotations != null) {
            // strokes keep their width on screen whatever the zoom
            float width = strokeWidth / getScale();
            annotationPaint.setStrokeWidth(width);
            focusedStrokePaint.setStrokeWidth(width * 2);
            for (MapAnnotation annotation : annotations) {
                canvas.drawRect(annotation.getBounds(), annotationPaint);
            }
            // drawn last, so no other outline covers it
            RectF focused = getFocusedBounds();
            if (focused != null) {
                canvas.drawRect(focused, focusedFillPaint);
                canvas.drawRect(focused, focusedStrokePaint);
            }
        }
        canvas.restore();
    }
}
