/*
 * Collects the previous-site ID for an arrival scan, typed or scanned into one field, along with a
 * goods type chosen in a spinner. Scanned barcodes are checked by pattern, and a text watcher on
 * the field acts once the ID reaches six characters. An ID equal to the logged-in user's site
 * brings up a dialog that clears the field. Any other ID is looked up through CompListBLL; on a
 * hit, its name is shown, the ID and goods-type code go to the host ArrivalInGKActivity, and the
 * activity switches to its "detail" fragment. dispatchKeyEvent runs the same watcher check on key
 * input.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.scan.ArrivalInGKActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.wp.tool.AndroidCommonUtil;

public class ArrivalInGKScanFragment extends BaseFragment implements TextView.OnEditorActionListener {
	
	private EditText site_id;
	private Context context;
	/**
	 * Kept as a field so dispatchKeyEvent can call afterTextChanged directly and re-check an ID
	 * whose text has not changed.
	 */
	private SiteIDLockTextWatcher siteIDWatcher;
	private TextView site_name;
	private Spinner goodsType;
	
	@Override
	protected void init() {
		goodsType = (Spinner) mRootView.findViewById(R.id.spinner);
		site_id = (EditText) mRootView.findViewById(R.id.site_id);
		site_name = (TextView) mRootView.findViewById(R.id.site_name);
		
    //定位光标
    ListenerTool.focusNoVoice(context, site_id);
		siteIDWatcher = new SiteIDLockTextWatcher();
		site_id.addTextChangedListener(siteIDWatcher);
		site_id.setOnEditorActionListener(this);
		context = getActivity();
	}

	
	@Override
	public void onScanned(String barcode) {
		InputMethodManagerTool.getInstance(context).hideInputMethod(site_id);
		// A barcode is written only if it matches the site-ID pattern and the field has focus;
		// otherwise the error sound plays with a vibration.
		if(RegexTool.IsValidSiteID(barcode) && site_id.isFocused()){
			site_id.setText(barcode);
		}else{
			errorSoundValid();
		}
	}

	/**
	 * Maps the spinner position to the matching entry of the goods-type code array; a position of
	 * -1 (nothing selected) throws inside goodsCode and yields an empty string.
	 */
	private String getGoodsType() {
		int position = goodsType.getSelectedItemPosition();
		return goodsCode(position);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true without inspecting the key while the field lacks focus; otherwise it
		// validates the current text and returns false.
		if(!site_id.isFocused()){
			return true;
		}else{
			if(RegexTool.IsValidSiteID(site_id.getText().toString().trim())){
				siteIDWatcher.afterTextChanged(site_id.getEditableText());
			}else{
				// Invalid text is cleared, focus returns with a voice cue, and a prompt to enter a
				// valid previous site is shown.
				site_id.setText("");
				ListenerTool.focusVoice(context, site_id, false);
				AndroidCommonUtil.showMessage("请输入有效的上一站！", context);
			}
			
			return false;
		}
	}
	
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clears the shown site name on every edit, so a name from a previous lookup never
			// stays beside a different ID.
			site_name.setText("");
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String siteID = site_id.getText().toString().trim();
			// Acts only at exactly six characters; the setText("") calls in this class fire the
			// watcher again with empty text, which does nothing.
			if(siteID.length() == 6){
				if(siteID.equals(Common.loginUser.getSiteID())){
					CommonDialog.getDefaultOneButton(context, R.string.scan_message_same_siteid, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								site_id.setText("");
								ListenerTool.focusVoice(context, site_id, false);
								dialog.dismiss();
							}
						}
					});
				}else{
					checkSiteID(siteID);
				}
			}
		}

		/**
		 * A null result means no local company record, so the field keeps focus with its text
		 * selected and the next scan or keystroke overwrites it.
		 */
		private void checkSiteID(String siteID) {
			CompListBLL compListBLL = new CompListBLL();
			CompyDBModel compyDBModel = compListBLL.findCompanyById(siteID);
			if(compyDBModel != null){
				site_name.setText(compyDBModel.getSiteName());
				site_name.invalidate();
				((ArrivalInGKActivity)getActivity()).updateData(siteID, getGoodsType());
		        ((ArrivalInGKActivity)getActivity()).switchFragment("detail");
			}else{
				site_id.requestFocus();
				site_id.selectAll();
				ListenerTool.focusVoice(context, site_id, false);
			}
		}
		
	}

	@Override
	protected int inflateView() {
		return R.layout.fragment_arrivalin_scan;
	}

	public static ArrivalInGKScanFragment getInstance(){
		return new ArrivalInGKScanFragment();
	}

	/**
	 * Returning false leaves every editor action unconsumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
