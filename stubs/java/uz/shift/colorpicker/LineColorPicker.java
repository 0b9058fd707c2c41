/*
 * Stand-in for the uz.shift LineColorPicker library (not served here): a row of colours drawn as
 * equal stripes; touching a stripe selects its colour. It is set up by setter calls (setColors,
 * setSelectedColor, setOnColorChangedListener), not by XML attributes.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {

	private int[] colors = new int[0];
	private int selectedColor;
	private boolean selectionSet;
	private OnColorChangedListener onColorChangedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineColorPicker(Context context) {
		this(context, null);
	}

	public LineColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		setClickable(true);
	}

	/**
	 * The colours to offer, left to right. Until a colour is selected, the first one is.
	 */
	public void setColors(int[] colors) {
		this.colors = colors.clone();
		if (!selectionSet && colors.length > 0) {
			selectedColor = colors[0];
		}
		invalidate();
	}

	/**
	 * Selects the colour (its stripe is marked when it is one of the colours). The listener is not
	 * told.
	 */
	public void setSelectedColor(int color) {
		selectedColor = color;
		selectionSet = true;
		invalidate();
	}

	/**
	 * The selected colour.
	 */
	public int getColor() {
		return selectedColor;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		onColorChangedListener = listener;
	}

	private int indexOfSelected() {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == selectedColor) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (colors.length == 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float stripeWidth = (right - left) / colors.length;
		// unselected stripes are narrower in height, the selected one fills it
		float inset = (bottom - top) * 0.2f;
		int selected = indexOfSelected();
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			float l = left + i * stripeWidth;
			if (i == selected) {
				canvas.drawRect(l, top, l + stripeWidth, bottom, paint);
			} else {
				canvas.drawRect(l, top + inset, l + stripeWidth, bottom - inset, paint);
			}
		}
		if (selected >= 0) {
			float l = left + selected * stripeWidth;
			float half = outlinePaint.getStrokeWidth() / 2f;
			canvas.drawRect(l + half, top + half, l + stripeWidth - half, bottom - half, outlinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || colors.length == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float width = getWidth() - getPaddingLeft() - getPaddingRight();
				int index = (int) ((event.getX() - getPaddingLeft()) / (width / colors.length));
				index = Math.max(0, Math.min(colors.length - 1, index));
				pick(colors[index]);
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					performClick();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void pick(int color) {
		selectionSet = true;
		if (color == selectedColor) {
			return;
		}
		selectedColor = color;
		invalidate();
		if (onColorChangedListener != null) {
			onColorChangedListener.onColorChanged(color);
		}
	}
}
