/*
 * Adds a "load more" footer to a ListView and drives it from touches and clicks. init inflates the
 * footer and hides its content until setPullLoadEnable(true). setAdapter puts the footer after the
 * rows. onTouchEvent adds up upward drag distance while the footer row is visible, and on release
 * past a 50dp threshold calls startLoadMore. The pullLoading flag blocks repeat calls until
 * stopLoadMore or setPullLoadEnable(true) clears it.
 */
package com.selderix.yundainside.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selderix.yundainside.R;

/**
 * ListView with a "load more" footer (layout xlistview_footer). Pulling up past the end of the
 * list, or tapping the footer, calls IXListViewListener.onLoadMore once; the owner calls
 * stopLoadMore when the page has been added.
 */
public class PullUpListView extends ListView {

	private View footerView;
	private View footerContent;
	private TextView hintView;
	private View progressBar;
	private boolean footerAdded;
	private boolean pullLoadEnable;
	private boolean pullLoading;
	private IXListViewListener listener;
	/**
	 * Below zero means no reference point yet; ACTION_DOWN sets it and release sets it back to -1.
	 */
	private float lastY = -1;
	/**
	 * Upward drag in pixels within one gesture; it is reset on DOWN and after release.
	 */
	private float pulled;
	private float pullThreshold;

	public interface IXListViewListener {
		void onLoadMore();
	}

	public PullUpListView(Context context) {
		super(context);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// 50dp in pixels, e.g. 100px at density 2.
		pullThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		hintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		progressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		showNormal();
		// Hidden until enabled; a footer click meanwhile does nothing, because startLoadMore
		// returns while pullLoadEnable is false.
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it always ends the list.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			// Clears a load that was never stopped, so the next pull or tap can fire again.
			pullLoading = false;
			showNormal();
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			showNormal();
		}
	}

	private void startLoadMore() {
		// This guard makes onLoadMore fire once per load, whether the load came from a tap or a
		// pull.
		if (!pullLoadEnable || pullLoading) {
			return;
		}
		pullLoading = true;
		hintView.setText("正在加载...");
		progressBar.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void showNormal() {
		hintView.setText("查看更多");
		progressBar.setVisibility(View.GONE);
	}

	private boolean atEnd() {
		// With a footer added, getAdapter returns the wrapping adapter, so its count includes the
		// footer; 20 rows plus the footer give 21, and last visible position 20 means the footer
		// shows.
		return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pulled = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A MOVE with no DOWN seen first (lastY still -1) starts from its own position, so
				// there is no jump in delta.
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullLoadEnable && !pullLoading && atEnd() && deltaY < 0) {
					// deltaY is negative when the finger moves up, so this adds distance: moves of
					// -30, -40 and -40 give 110, which passes a 100px threshold.
					pulled -= deltaY;
					hintView.setText(pulled > pullThreshold ? "松开载入更多" : "查看更多");
				}
				break;
			default:
				// ACTION_UP / ACTION_CANCEL
				lastY = -1;
				if (pullLoadEnable && !pullLoading && atEnd() && pulled > pullThreshold) {
					startLoadMore();
				} else if (!pullLoading) {
					showNormal();
				}
				pulled = 0;
				break;
		}
		// The list still gets every event, so scrolling works as usual.
		return super.onTouchEvent(ev);
	}
}
