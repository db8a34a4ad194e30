/*
 * Abstract base for scan screens. onCreateView calls the getDataFromActivity hook and inflates the
 * layout named by inflateView, and onActivityCreated then calls init, so subclasses find their
 * views after mRootView exists. It offers shared helpers: scan and error feedback by sound and
 * vibration, and waybill checks that show voice messages. It also maps intercept codes to reason
 * text, strips the YD return mark and extracts a batch number, confirms section-number changes,
 * and looks up goods-type codes. setMAC, setWeightMAC, onWeightData and getDataFromActivity are
 * empty hooks for subclasses to override.
 */
package com.selderix.yundainside.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selderix.yundainside.R;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.SoundUtil;

public abstract class BaseFragment extends Fragment {

	/**
	 * Assigned in onCreateView; findViewById and subclass init depend on it being set first.
	 */
	protected View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDataFromActivity();
		mRootView = inflater.inflate(inflateView(), null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Plays the error sound and vibrates; errorSoundNoVibrage plays the sound only.
	 */
	public void errorSoundValid() {
		SoundUtil.getMySound(getActivity()).errorSound();
		Tool.setVibrate(getActivity());
	}

	public void errorSoundNoVibrage() {
		SoundUtil.getMySound(getActivity()).errorSound();
	}

	public void playScanSound() {
		MySoundUtil.getMySound(getActivity()).playScan();
	}
	/**
	 * Barcodes starting with "77" get the international sound instead of the normal scan sound;
	 * the same rule applies in playScanSoundAndVibrage.
	 */
	public void playScanSound(String barcode) {
		if(barcode.startsWith("77")){
			MySoundUtil.getMySound(getActivity()).playInternational();
		}else{
			MySoundUtil.getMySound(getActivity()).playScan();
		}
	}

	public void playScanSoundAndVibrage() {
		MySoundUtil.getMySound(getActivity()).playScan();
		Tool.setVibrate(getActivity());
	}
	public void playScanSoundAndVibrage(String barcode) {
		if(barcode.startsWith("77")){
			MySoundUtil.getMySound(getActivity()).playInternational();
		}else{
			MySoundUtil.getMySound(getActivity()).playScan();
		}
		Tool.setVibrate(getActivity());
	}


	abstract protected int inflateView();

	protected View findViewById(int resId) {
		return mRootView.findViewById(resId);
	}

	/**
	 * Returns true only for a non-empty barcode that matches the waybill pattern. Each failure
	 * shows a voice message prefixed with mUser and returns false; onCheckBillNumNew1 is the same
	 * check without the prefix.
	 */
	protected boolean onCheckBillNumNew(String barcode) {
		if (TextUtils.isEmpty(barcode)) {
			AndroidCommonUtil.showMessageVoice("用户" + mUser + "-->" + getActivity().getString(R.string.bill_is_null),getActivity(), false);
			return false;
		} else if (!RegexTool.IsValidWaybill(barcode)) {
			AndroidCommonUtil.showMessageVoice("用户" + mUser + "-->" + getActivity().getString(R.string.bill_format_error),getActivity(), false);
			return false;
		}
		return true;
	}

	protected boolean onCheckBillNumNew1(String barcode) {
		if (TextUtils.isEmpty(barcode)) {
			AndroidCommonUtil.showMessageVoice(getActivity().getString(R.string.bill_is_null),
					getActivity(), false);
			return false;
		} else if (!RegexTool.IsValidWaybill(barcode)) {
			AndroidCommonUtil.showMessageVoice(getActivity().getString(R.string.bill_format_error),
					getActivity(), false);
			return false;
		}
		return true;
	}
	/**
	 * Empty by default, so the message prefix carries a blank user name until a subclass sets it.
	 */
	protected String mUser = "";

	public void setMAC(String MAC) {

	}
	public void setWeightMAC(String MAC) {

	}
	public void onWeightData(String weightData) {

	}

	/**
	 * 根据code返回提示信息
	 */
	protected String getTips(String code) {
		// Codes "1" to "7" map to specific intercept reasons, and any other code gets the generic
		// return-this-item message; a null code throws NullPointerException from the string
		// switch.
		switch (code) {
			case "1":
				return "派送站点关停";
			case "2":
				return "派送站点受自然灾害影响";
			case "3":
				return "保障国家会议";
			case "4":
				return "保障地区会议";
			case "5":
				return "保障国际会议";
			case "6":
				return "派送站点异常";
			case "7":
				return "派送站点受不可抗力影响";
			default:
				return "该件为拦截件,请退回!";
		}
	}

	public String expYD = "";// YD件退回标志

	/*
	 * 判断是否为YD件退回
	 */
	public void getExpYD(String barcode) {
		// Sets the flag when "YD" appears anywhere in the barcode, not only as a prefix.
		if (barcode.contains("YD")) {
			expYD = "YD";
		} else {
			expYD = "";
		}
	}

	public String scanBatchNew = "";// 新批次号
	protected String Msg_Type = "";

	public String getBarcodeNew(String barcode) {
		// Removes every "YD" occurrence and then trims whitespace.
		return barcode.replace("YD", "").trim();
	}

	/**
	 * Example: an 18-character stripped code fills the field with its first 13 characters and sets
	 * scanBatchNew to characters 13 through 16. Codes under 13 characters, or exactly 15, are kept
	 * whole. For lengths other than 18 or 24, scanBatchNew keeps its previous value. The YD flag
	 * is read from the unstripped text.
	 */
	public void initExpYDandBatch(EditText edit, String editText){
		String newBarcode = getBarcodeNew(editText);
		if (newBarcode.length() < 13) {
			edit.setText(newBarcode);
		} else if (newBarcode.length() == 15) {
			edit.setText(newBarcode);
		} else {
			edit.setText(newBarcode.substring(0, 13));
		}
		if (newBarcode.length() == 18 || newBarcode.length() == 24) {
			scanBatchNew = newBarcode.substring(13, 17);
		}
		getExpYD(editText);//是否是YD件
	}

	/**
	 * Does nothing unless the value matches the section-number pattern or if it equals the current
	 * one. An empty current value plays the success sound and changes at once. A different value
	 * gets an error cue and a confirmation dialog, where positive calls changeNum and negative
	 * calls noChangeNum.
	 */
	public void selectionNumChange(String isSectionNum, final String editTextSectionNum,
								   final SelectinNumResult selectionNumRefult) {
		if(RegexTool.isSectionNum(isSectionNum)){
			if(editTextSectionNum.equals("")){
				SoundUtil.getMySound(getActivity()).successSound();
				selectionNumRefult.changeNum();
			}else if(!editTextSectionNum.equals(isSectionNum)){
				errorSoundValid();
				CommonDialog.getDefault(getActivity(), R.string.sectionNumber_modify, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							selectionNumRefult.changeNum();
						}else if(which == DialogInterface.BUTTON_NEGATIVE){
							selectionNumRefult.noChangeNum();
							dialog.dismiss();
						}
					}
				});
			}
		}
	}

	public void getDataFromActivity() {

	}
	/**
	 * 处理扫描枪扫描结果
	 */
	public abstract void onScanned(String barcode);

	public abstract boolean dispatchKeyEvent(KeyEvent ev);

	protected abstract void init();

	public interface SelectinNumResult {
		void changeNum();
		void noChangeNum();
	}
	/**
	 * Loaded from resources on first use and reused after that. Any exception, such as an index
	 * outside the array, returns an empty string.
	 */
	private String[] goodsTypesCode;
	protected String goodsCode(int code) {
		try {
			if(goodsTypesCode == null || goodsTypesCode.length == 0){
				goodsTypesCode = getResources().getStringArray(R.array.Goods_Types_code);
			}
			return goodsTypesCode[code];
		}catch (Exception e){
			return "";
		}
	}
}
