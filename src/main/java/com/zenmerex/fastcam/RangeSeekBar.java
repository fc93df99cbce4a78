package com.zenmerex.fastcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 */
public class RangeSeekBar extends ImageView {
    /**
     * Opaque blue drawn over the selected part of the track.
     */
    public static final int HIGHLIGHT_COLOR = Color.argb(255, 51, 181, 229);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    /**
     * All sizes come from the normal thumb bitmap. The pressed bitmap is drawn with the same
     * offsets, so it should match in size.
     */
    private final float thumbWidth = thumbNormal.getWidth();
    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * thumbNormal.getHeight();
    private final float lineHeight = 0.3f * halfThumbHeight;
    /**
     * Track ends are inset by half a thumb so a thumb at 0 or 1 stays fully inside the view.
     */
    private final float padding = halfThumbWidth;

    private final Number absoluteMin;
    private final Number absoluteMax;
    private final double rangeMin;
    private final double rangeMax;

    /**
     * The selection is kept in 0..1 and converted on read. The setters keep normalizedMin <=
     * normalizedMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private RangeSeekListener listener;
    private final NumberConverter converter;

    /**
     * Distance a touch may move before it is treated as a drag of the thumb.
     */
    private int touchSlop;
    private boolean dragging;
    private float touchX;
    /**
     * Initial id before any touch; ACTION_DOWN replaces it.
     */
    private int activePointerId = 255;

    public RangeSeekBar(final Number absoluteMin, final Number absoluteMax, final Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        rangeMin = absoluteMin.doubleValue();
        rangeMax = absoluteMax.doubleValue();
        // Picked from absoluteMin and used for every value read back.
        converter = NumberConverter.fromNumber(absoluteMin);

        // make RangeSeekBar focusable.
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }

    /**
     * Initializes touch-handling threshold for user scrolls against the scale factor of the current view.
     */
    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is false.
     */
    public void setNotifyWhileDragging(final boolean flag) {
        notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range.
     */
    public Number getAbsoluteMinValue() {
        return absoluteMin;
    }

    /**
     * Returns the absolute maximum value of the range.
     */
    public Number getAbsoluteMaxValue() {
        return absoluteMax;
    }

    /**
     * Returns the currently selected min value.
     */
    public Number getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     */
    public void setSelectedMinValue(final Number p_value) {

        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero
        // when normalizing.
        if (0d == (rangeMax - rangeMin)) {
            setNormalizedMinValue(0d);
        } else {
            // Out-of-range values end up clamped to 0..1 by the setter, and min cannot pass max.
            setNormalizedMinValue(valueToNormalized(p_value));
        }
    }

    /**
     * Returns the currently selected max value.
     */
    public Number getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     */
    public void setSelectedMaxValue(final Number p_value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero
        // when normalizing.
        if (0d == (rangeMax - rangeMin)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(p_value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(final RangeSeekListener listener) {
        this.listener = listener;
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
    	if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = ev.getAction();
        // Masking strips the pointer index that multi-touch actions carry in the upper bits.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                touchX = ev.getX(pointerIndex);

                pressedThumb = getPressedThumb(touchX);
                
                // Only handle thumb presses.
                if (pressedThumb == null) {
                    // Touches off both thumbs are passed to ImageView unchanged.
                    return super.onTouchEvent(ev);
                }

                setPressed(true);
                invalidate();
                beginDrag();
                // A press on a thumb snaps it to the finger at once.
                moveThumb(ev);
                disallowParentIntercept();

                break;
            
            case MotionEvent.ACTION_POINTER_DOWN: {
            	// The last pointer in the event becomes the active one, and its x becomes the
            	// reference for the slop check.
            	final int index = ev.getPointerCount() - 1;
            	touchX = ev.getX(index);
            	activePointerId = ev.getPointerId(index);

            	invalidate();

            	break;
            }
            
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                invalidate();
                break;
            
            case MotionEvent.ACTION_MOVE:
            	
                if (null == pressedThumb) {
                    break;
                }

                if (dragging) {
                    moveThumb(ev);

                } else {
                    // A move counts as a drag only once the finger has travelled more than
                    // touchSlop.
                    pointerIndex = ev.findPointerIndex(activePointerId);
                    if (Math.abs(ev.getX(pointerIndex) - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        beginDrag();
                        moveThumb(ev);
                        disallowParentIntercept();
                    }
                }
                // Fires on every move with a pressed thumb, whether or not the drag has started.
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumb(ev);
                    endDrag();
                    setPressed(false);
                } else {
                    // A tap that never passed the slop still moves the thumb. It is wrapped in
                    // begin/end so the listener sees a matching start and stop.
                    beginDrag();
                    moveThumb(ev);
                    endDrag();
                }

                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    // Final values are reported with the last argument false; moves report true.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), false);
                }
                
                break;
            
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the thumb where it is and sends no value callback.
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                invalidate();
                break;

            default:
            	break;
        }

        return true;
    }

    private final void handlePointerUp(final MotionEvent ev) {
        
    	// Index of the finger that lifted, read from the action bits.
    	final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        
    	final int pointerId = ev.getPointerId(pointerIndex);
        
    	if (pointerId == activePointerId) {
            
    		// If the tracked finger lifts, tracking moves to pointer 0, or to pointer 1 when
    		// pointer 0 lifted.
    		final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            
    		touchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Only the pressed thumb moves; with none pressed this does nothing.
     */
    private final void moveThumb(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    /**
     * Tells the parent view not to handle an touch interaction.
     */
    private void disallowParentIntercept() {
        // This is to handle user scroll events across the range seekbar.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * beginDrag and endDrag pair the listener's start and stop tracking calls.
     */
    void beginDrag() {
        dragging = true;
        if (listener != null) {
            listener.onTrackingStarted();
        }
    }

    void endDrag() {
        dragging = false;
        if (listener != null) {
            listener.onTrackingStopped();
        }
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // 200 px wide when the parent sets no width. Height is the thumb height, shrunk only when
        // the parent limits it.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = thumbNormal.getHeight();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
    	// The track is lineHeight tall, centered vertically and inset by padding on each side.
    	final RectF rect = new RectF(padding, //
    			0.5f * (getHeight() - lineHeight), //
    			getWidth() - padding, //
    			0.5f * (getHeight() + lineHeight));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        canvas.drawRect(rect, paint);

        // The same rect is reused, narrowed to the selected span.
        rect.left = normalizedToScreen(normalizedMin);
        rect.right = normalizedToScreen(normalizedMax);
        
        paint.setColor(HIGHLIGHT_COLOR);
        canvas.drawRect(rect, paint);

        drawThumb(normalizedToScreen(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToScreen(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the normalized positions are saved. They map back to the same values only if the
        // absolute range is unchanged on restore.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcel) {
        // Expects the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     * 
     * @param screenCoord
     *            The x-coordinate in screen space where to draw the image.
     * @param pressed
     *            Is the thumb currently in "pressed" state?
     * @param canvas
     *            The canvas to draw upon.
     */
    private void drawThumb(final float screenCoord, final boolean pressed, final Canvas canvas) {
        // Centers the thumb bitmap on screenCoord horizontally and on the view vertically.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - halfThumbWidth, 0.5f * getHeight()
                - halfThumbHeight, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     * 
     * @param touchX
     *            The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(final float touchX) {

        final boolean minThumbPressed = isInThumbRange(touchX, normalizedMin);
        final boolean maxThumbPressed = isInThumbRange(touchX, normalizedMax);

        
        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this
            // avoids "stalling" the thumbs in a corner, not being able to drag them apart anymore.
            return (touchX / (float) getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
        }
        else if (minThumbPressed) {
            return Thumb.MIN;
        }
        else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        else {
            return null;
        }
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb
     * x-coordinate.
     * 
     * @param touchX
     *            The x-coordinate in screen space to check.
     * @param normalizedThumbValue
     *            The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(final float touchX, final double normalizedThumbValue) {
        // Only x is tested, so a touch at any height within half a thumb width counts as a hit.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= halfThumbWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated
     * when calling this method.
     * 
     * @param value
     *            The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // Capped at max first, then kept in 0..1. For example, value 0.8 with max 0.6 gives 0.6.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated
     * when calling this method.
     * 
     * @param value
     *            The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // Raised to min first, then kept in 0..1. For example, value 0.2 with min 0.5 gives 0.5.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    private Number normalizedToValue(double normalized) {
        // Linear. For example, with range 10..110, 0.25 gives 35.
        double v = rangeMin + (rangeMax - rangeMin) * normalized;
        return converter.toNumber(v);
    }

    /**
     * Converts the given Number value to a normalized double.
     * 
     * @param p_value
     *            The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(final Number p_value) {
        if (0.0d == rangeMax - rangeMin) { // prevent division by zero, simply
            // return 0.
            return 0.0d;
        }
        // Not clamped here; the setters clamp. For example, with range 10..110, value 60 gives
        // 0.5.
        return (p_value.doubleValue() - rangeMin) / (rangeMax - rangeMin);
    }

    /**
     * Converts a normalized value into screen space.
     * 
     * @param p_normalizedCoord
     *            The normalized value to convert into screen space.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(final double p_normalizedCoord) {
        // For example, width 500 and padding 20 map 0.5 to 20 + 0.5 * 460 = 250.
        return (float) (padding + p_normalizedCoord * (getWidth() - 2 * padding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     * 
     * @param p_screenCoord
     *            The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(final float p_screenCoord) {
        final int width = getWidth();
        // A view no wider than both paddings has no track, so every touch maps to 0.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // Inverse of normalizedToScreen, clamped so touches past the track ends give 0 or 1.
            // For example, x 10 with padding 20 gives 0.
            final double result = (p_screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }
}
