/*
 * Cycles through its layers as a slideshow: startTransition records the start time, and each draw
 * works out from the time since then which layer is shown and how far the next one has faded in
 * over it, then requests another frame.
 */
package com.evlelor.wml.utils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * Slideshow drawable: shows one layer, rests, cross-fades to the next and goes round all layers
 * for as long as it is drawn.
 */
public class CyclicTransitionDrawable extends LayerDrawable {
	private final Drawable[] layers;
	private int transitionMillis, pauseMillis;
	private long startTime = -1;

	public CyclicTransitionDrawable(Drawable[] layers) {
		super(layers);
		this.layers = layers;
	}

	public void startTransition(int transitionMillis, int pauseMillis) {
		this.transitionMillis = transitionMillis;
		this.pauseMillis = pauseMillis;
		startTime = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (startTime < 0 || layers.length == 0) {
			super.draw(canvas);
			return;
		}
		long period = transitionMillis + pauseMillis;
		long elapsed = SystemClock.uptimeMillis() - startTime;
		// With a pause of 2000 and a transition of 1000 the period is 3000; at 8500 ms layer 2
		// (modulo the layer count) is shown, and being 500 ms past the pause, the next layer is
		// drawn over it at alpha 255 * 500 / 1000 = 127.
		int current = (int) ((elapsed / period) % layers.length);
		long inStep = elapsed % period;
		drawLayer(canvas, layers[current], 255);
		if (inStep > pauseMillis && layers.length > 1) {
			int alpha = (int) (255 * (inStep - pauseMillis) / Math.max(1, transitionMillis));
			drawLayer(canvas, layers[(current + 1) % layers.length], alpha);
		}
		invalidateSelf();
	}

	private void drawLayer(Canvas canvas, Drawable layer, int alpha) {
		if (layer != null) {
			layer.setAlpha(alpha);
			layer.draw(canvas);
		}
	}
}
