package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The call screen's surface the far party's video shows on. */
public final class RenderingSurface {
	private final SurfaceHolder holder;

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
	}

	Surface getSurface() {
		return holder.getSurface();
	}

	/** Draws the picture over the whole surface. */
	void draw(Bitmap picture) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawBitmap(picture, null, holder.getSurfaceFrame(), null);
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
