/*
 * Draws a vertical wheel of strings and turns drags into a selection. onTouchEvent and onDraw
 * share two fields: selected, the index at the centre, and offset, the pixels the rows are dragged
 * from rest. During a drag, offset stays within half an item of zero because each full item moved
 * shifts selected instead. On release, offset snaps back to 0 and the listener gets the centred
 * text. Indices wrap only when looping is on and there are more than five items.
 */
package com.selderix.yundainside.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings used by CustomDatePicker. The selected item is drawn in the middle,
 * two neighbours above and below; dragging moves the selection one item per item height.
 */
public class PickerView extends View {

	/**
	 * Five rows show: the selected one and two on each side; a row is the view height divided by
	 * this.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final List<String> data = new ArrayList<String>();
	/**
	 * Lies in [0, size-1] when data is non-empty and is 0 when it is empty.
	 */
	private int selected;
	private boolean loop = true;
	private boolean canScroll = true;
	/**
	 * Positive when the rows are dragged down.
	 */
	private float offset;
	private float lastY;
	private Paint paint;
	private float textSize;
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		// A shorter list pulls the selection to its last item: selected 30 with 28 new items gives
		// 27.
		if (selected >= data.size()) {
			selected = data.isEmpty() ? 0 : data.size() - 1;
		}
		offset = 0;
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public void setSelected(String text) {
		// Text that is not in the list gives -1, which the range check ignores.
		setSelected(data.indexOf(text));
	}

	public String getSelectedText() {
		return data.isEmpty() ? null : data.get(selected);
	}

	public void setIsLoop(boolean loop) {
		this.loop = loop;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	/** Looping only makes sense when the wheel has more items than it shows. */
	private boolean isLooping() {
		return loop && data.size() > VISIBLE_ITEMS;
	}

	private float itemHeight() {
		// Before layout the height is 0, so a row falls back to twice the text size, the same row
		// height onMeasure asks for.
		float h = getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : 0;
		return h > 0 ? h : textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At 18sp and density 2, textSize is 36px, so the view wants 360px of height and 108px of
		// width.
		int wanted = (int) (textSize * 2 * VISIBLE_ITEMS);
		int height = resolveSize(wanted, heightMeasureSpec);
		int width = resolveSize((int) (textSize * 3), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// Three rather than two, so a row sliding in from the edge during a drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (isLooping()) {
				// Adding size before the second modulo maps negatives: with 12 items, selected 0
				// and i -3, -3 becomes 9.
				index = ((index % data.size()) + data.size()) % data.size();
			} else if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// distance runs from 0 at the centre to 1 at the edge, so text shrinks to 60% and
			// opacity falls to 30%.
			float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
			paint.setTextSize(textSize * (1f - 0.4f * distance));
			paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifting by half of ascent plus descent centres the glyphs on y rather than sitting
			// them on it.
			canvas.drawText(data.get(index), x, y - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canScroll || data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float itemHeight = itemHeight();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// One move event can cover several rows: with 72px rows, an offset of 100 becomes
				// selected-1 with offset 28.
				offset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down shows earlier items, dragging up later ones.
				while (offset > itemHeight / 2) {
					// Without looping, the first item stops the wheel: the offset is capped at
					// half a row.
					if (!isLooping() && selected == 0) {
						offset = Math.min(offset, itemHeight / 2);
						break;
					}
					selected = isLooping() ? (selected - 1 + data.size()) % data.size() : selected - 1;
					offset -= itemHeight;
				}
				while (offset < -itemHeight / 2) {
					if (!isLooping() && selected == data.size() - 1) {
						offset = Math.max(offset, -itemHeight / 2);
						break;
					}
					selected = isLooping() ? (selected + 1) % data.size() : selected + 1;
					offset += itemHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The listener fires on every release or cancel, even when the selection did not
				// change.
				offset = 0;
				invalidate();
				if (onSelectListener != null) {
					onSelectListener.onSelect(data.get(selected));
				}
				break;
			default:
				break;
		}
		// All events are consumed so that the move and up events keep arriving.
		return true;
	}
}
