package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child (a map, a magazine page) that can be pinched from 1x to 4x and dragged while
 * zoomed; a double tap goes back to 1x. A single tap is handed to tapListener, and taps on the
 * child's own buttons still reach them. Every touch is reported to tapListener as well.
 */
public class ZoomLayout extends FrameLayout {
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;

	public TapListener tapListener;

	private float scale = 1.0f;
	private float dx = 0f;
	private float dy = 0f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomLayout(Context context) {
		super(context);
		init(context);
	}

	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// A pinch past 4x or below 1x is clamped, so the factor f below becomes 1 and the
				// content stays where it is.
				float newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
				// keep the point under the fingers in place
				float f = newScale / scale;
				// Focus and dx, dy are measured from the frame's centre, the child's default
				// pivot. From 1x to 2x with the focus 100 px right of centre and dx 0, dx becomes
				// 100 - 100 * 2 = -100, and that point stays 100 px right of centre.
				float fx = detector.getFocusX() - getWidth() / 2f;
				float fy = detector.getFocusY() - getHeight() / 2f;
				dx = fx - (fx - dx) * f;
				dy = fy - (fy - dy) * f;
				scale = newScale;
				applyScaleAndTranslation();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (tapListener != null) {
					tapListener.touched();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags only move zoomed content; at 1x the clamp would set dx and dy back to 0
				// anyway.
				if (scale > MIN_ZOOM) {
					dx -= distanceX;
					dy -= distanceY;
					applyScaleAndTranslation();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.singleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scale = MIN_ZOOM;
				dx = 0f;
				dy = 0f;
				applyScaleAndTranslation();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detectors see every event once, whether the child or this layout ends up handling it.
		scaleDetector.onTouchEvent(ev);
		// The detectors' results are ignored, so whether the event is consumed is decided by the
		// normal dispatch alone.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taken from the child once the gesture is a pinch or a drag of the zoomed content.
		return ev.getPointerCount() > 1 || scaleDetector.isInProgress()
				|| (scale > MIN_ZOOM && ev.getActionMasked() == MotionEvent.ACTION_MOVE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scale > MIN_ZOOM) {
			// a zoomed page keeps its gestures instead of letting a pager swipe away
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true claims the gesture when no child took the down event; otherwise the later
		// moves never reach this layout, and the detectors never see them.
		return true;
	}

	private void applyScaleAndTranslation() {
		// With no child there is nothing to clamp against, so dx and dy are left as they are.
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// keep the zoomed content covering the frame
		float maxDx = (child.getWidth() * (scale - 1)) / 2f;
		float maxDy = (child.getHeight() * (scale - 1)) / 2f;
		dx = Math.max(-maxDx, Math.min(maxDx, dx));
		dy = Math.max(-maxDy, Math.min(maxDy, dy));
		child.setScaleX(scale);
		child.setScaleY(scale);
		child.setTranslationX(dx);
		child.setTranslationY(dy);
	}
}
