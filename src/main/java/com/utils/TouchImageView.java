/*
 * Pinch zoom driven by a ScaleGestureDetector: at scale 1 the view draws with FIT_CENTER, and the
 * first pinch copies the fitted matrix and switches to MATRIX. The scale field holds the total
 * zoom relative to that fitted matrix.
 */
package com.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, from the fitted image (scale 1) up to 5 times. Each new
 * image starts fitted again.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zoom starts from the fitted image as it is drawn now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    scale = 1f;
                }
                // Clamps the total zoom to the range 1 to 5; for example, scale 4 times factor 1.5
                // gives 6, which is held at 5, so the matrix grows by 5/4 = 1.25.
                float next = Math.max(1f, Math.min(scale * d.getScaleFactor(), 5f));
                if (next == 1f) {
                    // Back at 1 the view refits, so the next pinch copies a fresh fitted matrix.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    // Scales by the ratio of new to old zoom around the fingers' focus, keeping
                    // the matrix equal to the fitted matrix times scale.
                    matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                    setImageMatrix(matrix);
                }
                scale = next;
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image drops any zoom; the next pinch reads its own fitted matrix.
        if (getScaleType() == ScaleType.MATRIX) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes every touch so the detector sees the whole gesture.
        return true;
    }
}
