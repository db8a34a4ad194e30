package com.selderix.yundainside.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selderix.yundainside.model.db.ScanDataDbModel;

import java.util.List;

/**
 * EditText with a drop-down list (UserNumberListPoupWindow). Touching the right end of the field
 * (its right-hand drawable, or a square as high as the field when it has none) opens or closes the
 * list; a tapped row's position goes to the ClickPopuListPosition.
 */
public class ListEdittext extends EditText {

	private List<ScanDataDbModel> list;
	private List<String> stringList;
	private UserNumberListPoupWindow popupWindow;
	private ClickPopuListPosition listPosition;

	public interface ClickPopuListPosition {
		void clickposition(int position);
	}

	public ListEdittext(Context context) {
		super(context);
	}

	public ListEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The list is kept by reference, so later additions by the caller show in the drop-down. */
	public void setList(List<ScanDataDbModel> list) {
		this.list = list;
	}

	public void setStringList(List<String> stringList) {
		this.stringList = stringList;
	}

	/** Builds the drop-down over the list given to setList. */
	public void setmContext(Activity activity) {
		popupWindow = new UserNumberListPoupWindow(activity, list);
		bindPopup();
	}

	/** Builds the drop-down over the list given to setStringList, with the given column title. */
	public void setmContext(Activity activity, String title) {
		popupWindow = new UserNumberListPoupWindow(activity, stringList, title);
		bindPopup();
	}

	public void setListPosition(ClickPopuListPosition listPosition) {
		this.listPosition = listPosition;
	}

	private void bindPopup() {
		popupWindow.setOnclickPosition(new UserNumberListPoupWindow.OnclickPosition() {
			@Override
			public void clickPosition(int position) {
				if (listPosition != null) {
					listPosition.clickposition(position);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
			Drawable right = getCompoundDrawables()[2];
			int zone = right != null ? getTotalPaddingRight() : getHeight();
			if (event.getX() >= getWidth() - zone) {
				popupWindow.showPopWindow(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
