/*
 * Shows one bitmap scaled to fit inside the view with its aspect ratio kept, centred on a solid
 * background colour. Scaling needs the view's size, so before the first global layout setBitmap
 * only stores the bitmap, and onGlobalLayout then refits it. With the swap flag, the bitmap is
 * fitted as if its width and height were exchanged, and the result is swapped back.
 */
package com.zenmerex.fastcam.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class PreviewView extends View implements ViewTreeObserver.OnGlobalLayoutListener
{
        private Bitmap bitmap;
        private float rotation;
        private Paint paint;
        private Context context;
        /**
         * Target width and height in pixels from fitToScreen; null until the first fit after
         * layout.
         */
        private int[] size;
        /**
         * Set on the first global layout, before which getWidth and getHeight may still be zero.
         */
        private boolean laidOut = false;
        private int backgroundColor = Color.BLACK;
        // The last setBitmap's choice, kept for refits on layout.
        private boolean swapWidthHeight = false;

        
        public PreviewView(Context context)
        {
                super(context);
                this.context = context;
                paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(5);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                setKeepScreenOn(true);
                getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        /**
         * Only stores the colour that onDraw paints behind the bitmap; unlike the inherited
         * method, it doesn't set the view's own background.
         */
        public void setBackgroundColor(int color)
        {
			this.backgroundColor = color;
		}

		public void setBitmap(Bitmap bitmap, boolean swapWidthHeight)
        {
                if (bitmap != null)
                {
	                this.swapWidthHeight = swapWidthHeight;
	                if (this.bitmap != bitmap)
	                {
	                        this.bitmap = bitmap;
	                }
	                if (laidOut)
	                {
	                        if (!swapWidthHeight)
	                        {
	                        	size = fitToScreen(bitmap.getWidth(), bitmap.getHeight());
	                        }
	                        else
	                        {
	                        	Log.d("PREVIEW", "swapWidthHeight");
	                        	// Fits with the dimensions exchanged, then swaps the result back:
	                        	// a 1600x1200 bitmap in a 1080x1920 view is fitted as 1200x1600,
	                        	// gives 1080x1440, and is stored as 1440x1080.
	                        	size = fitToScreen(bitmap.getHeight(), bitmap.getWidth());
	                        	int buff = size[0];
	                        	size[0] = size[1];
	                        	size[1] = buff;
	                        	Log.d("PREVIEW", "swapWidthHeight " + size[0] + "x" + size[1]);
	                        }
	                        invalidate();
	                }
                }
        }

		private int[] fitToScreen(int width, int height) 
		{
			Log.d("PREVIEW", "INIT - original :" + width + "x" + height + " screen:" + getWidth() + "x" + getHeight());

			int[] adjusted = new int[] { width, height };
			float scale1 = ((float) getWidth() / (float) width);
			float scale2 = ((float) getHeight() / (float) height);
			// The smaller scale keeps both sides within the view: a 4000x3000 bitmap in a
			// 1080x1920 view gets a scale of 0.27 and becomes 1080x810.
			float scale = scale1 < scale2 ? scale1 : scale2;
			adjusted[0] = (int) (adjusted[0] * scale);
			adjusted[1] = (int) (adjusted[1] * scale);

			Log.d("PREVIEW", "SET - original :" + width + "x" + height + " adjusted:" + adjusted[0] + "x" + adjusted[1] + " scale:" + scale);

			return adjusted;
		}

		public void setRotation(float rotation)
        {
                this.rotation = rotation;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
                super.onDraw(canvas);
                if (bitmap != null)
                {
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        
                        canvas.drawColor(backgroundColor);
                        // Centres the image, with each offset half the free space on that axis, or
                        // negative when the fitted size exceeds the view.
                        canvas.translate((getWidth() - size[0]) / 2, (getHeight() - size[1]) / 2);

                        Rect dst = new Rect(0, 0, size[0], size[1]);

                        // A null source rect draws the whole bitmap, scaled into dst.
                        canvas.drawBitmap(bitmap, null, dst, null);
                        canvas.restore();
                }
        }

		@Override
		public void onGlobalLayout()
		{
			// Runs on every layout pass, so a resize refits the current bitmap, swapped as it was
			// set.
			laidOut = true;
			if (bitmap != null)
	        {
	                setBitmap(bitmap, swapWidthHeight);
	        }
		}
}
