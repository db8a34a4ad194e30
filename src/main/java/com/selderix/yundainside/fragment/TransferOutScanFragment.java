package com.selderix.yundainside.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExTextView;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TransferOutScanFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText etSiteNum, etBillNum, etAreaNum, etcarVoucher;
	private Button btnAdd, btnDelete;
	private TextView tvMAC;
	private TitlesListView tlv;
	private ExTextView tvSiteName;
	private CheckBox cbAreaNum, cbcarVoucher, cbSpecialShap;
	private ScanDataBLL scanDataBLL;
	private Context context;
	private ScrollView scrollView;
	private CompListBLL compListBLL = new CompListBLL();
	private String oldAreaNumber = "";
	private String UDF_05 = "";
	private Spinner spGoodsType;

	// 运单拦截表
	private InterceptBll interceptBll = new InterceptBll();
	// 新运单拦截表
	private InterceptNewBll interceptNewBll = new InterceptNewBll();

	private ExpInterceptNewEntity newEntity;

	// 四星一派拦截表
	private InterceptFourPoneBll fourPoneBll;

	private TipsBill tipsBill = new TipsBill();

	private TipsEntity tipsEntity;

	private ExpInterceptEntity entityFourPone;

	public static TransferOutScanFragment getInstance() {
		return new TransferOutScanFragment();
	}

	@Override
	public void getDataFromActivity() {
		// The operator name comes from the "user" argument, which defaults to "" when absent.
		Bundle bundle = getArguments();
		String user = bundle.getString("user", "");
		mUser = user;
	}

	@Override
	public void setMAC(String macAddress) {
		tvMAC.setText(macAddress);
	}

	@Override
	protected int inflateView() {
		return R.layout.fragment_transferscan;
	}

	@Override
	protected void init() {
		context = getActivity();
		scanDataBLL = new ScanDataBLL(context);
		initViews();
		onInitTitlesListView();
		initLister();
	}

	private void initLister() {

		etBillNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the bill field resets the batch and product type derived from a
				// scan. Whatever fills scanBatchNew and expYD must do so after the bill text is
				// set, or they are saved empty.
				scanBatchNew = "";
				expYD = "";

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etSiteNum.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				int length = etSiteNum.getText().toString().trim().length();

				// The site name is looked up only at exactly 6 characters. Any other length, such
				// as "12345", blanks the name.
				if (length == 6) {
					InputMethodManagerTool.getInstance(context)
							.hideInputMethod(etSiteNum);

					CompyDBModel comp = compListBLL.findCompanyById(s
							.toString().trim());
					if (comp != null) {
						tvSiteName.setText(comp.getSiteName());

					} else {
						tvSiteName.setText("");
					}
				} else {
					tvSiteName.setText("");
				}

			}
		});
		etAreaNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String SectionNum = etAreaNum.getText().toString().trim();
				int length = etAreaNum.getText().toString().trim().length();
				if (length == 2) {
					selection(SectionNum);
				}
			}
		});

		cbAreaNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etAreaNum.setEnabled(true);
					ListenerTool.focusNoVoice(context, etAreaNum);
					etAreaNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else {
					etAreaNum.setEnabled(false);
					etAreaNum.setFocusableInTouchMode(false);
					etAreaNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(context, etSiteNum);
				}
				// Toggling the area option clears both the text and oldAreaNumber, so the next
				// section code is compared against nothing.
				etAreaNum.setText("");
				oldAreaNumber = "";
			}
		});

		cbcarVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etcarVoucher.setEnabled(true);
					ListenerTool.focusNoVoice(context, etcarVoucher);
					etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else {
					etcarVoucher.setEnabled(false);
					etcarVoucher.setFocusableInTouchMode(false);
					etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(context, etSiteNum);
				}
				etcarVoucher.setText("");

			}
		});
		btnDelete.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		tlv.lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On touch down, the enclosing ScrollView is asked not to steal the gesture,
					// so the list can scroll itself. Returning false leaves normal list handling
					// in place.
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					scrollView.requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		cbSpecialShap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The special-shape flag is stored as udf_05, "Y1" when checked and empty
					// otherwise.
					UDF_05 = "Y1";
				} else {
					UDF_05 = "";
				}

			}
		});
		scrollView.smoothScrollBy(0, 0);

		// 四星一派拦截表
		fourPoneBll = new InterceptFourPoneBll();

		// onKey runs for every key event, both down and up. Returning false lets the EditText
		// still process the key.
		etAreaNum.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				String SectionNum = etAreaNum.getText().toString().trim();
				if (RegexTool.isSectionNum(SectionNum)) {

					if (SectionNum.length() == 1) {
						selection(SectionNum);
					}
				} else {
					errorSoundValid();
				}
				return false;
			}
		});
	}

	private void initViews() {
		etSiteNum = (EditText) findViewById(R.id.etSiteNum);
		tvSiteName = (ExTextView) findViewById(R.id.tvSiteName);
		etBillNum = (EditText) findViewById(R.id.etBillNum);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		tvMAC = (TextView) findViewById(R.id.tvMAC);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		tlv = (TitlesListView) findViewById(R.id.tlv);
		etAreaNum = (EditText) findViewById(R.id.etAreaNum);
		cbAreaNum = (CheckBox) findViewById(R.id.cbAreaNum);
		cbcarVoucher = (CheckBox) findViewById(R.id.cb_carVoucher);
		etcarVoucher = (EditText) findViewById(R.id.et_carVoucher);
		// scrollView is found in the host activity's layout, not this fragment's, so that layout
		// must contain R.id.scroll.
		scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
		cbSpecialShap = (CheckBox) findViewById(R.id.cb_specialShape);
		spGoodsType = (Spinner) findViewById(R.id.sp_goodsType);

		// 初始化焦点
		etSiteNum.requestFocus();
	}

	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 150, 0.0f));
		titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Next_), 150, 0.0f));
		tlv.setTitles(titles);
	}

	public void selection(final String SectionNum) {
		selectionNumChange(SectionNum, oldAreaNumber,
				new SelectinNumResult() {

					@Override
					public void changeNum() {
						// selectionNumChange accepted the new code, so it becomes the baseline for
						// the next comparison.
						oldAreaNumber = SectionNum;
					}

					@Override
					public void noChangeNum() {
						// The change was refused, so the field reverts to the last accepted code.
						etAreaNum.setText(oldAreaNumber);
					}
				});
		InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
	}

	public void onDeleteData() {
		final int position = tlv.getChoicePostion();
		// getChoicePostion is -1 when no row is chosen. The count check also rejects an index
		// beyond the current rows.
		if (position != -1 && position < tlv.getCount()) {
			CommonBindColumn model = (CommonBindColumn) tlv
					.getItemAtPosition(position);
			final String hawb = model.getAtIndex(0);
			CommonDialog.getDefault(context, "用户：" + mUser,
							getString(R.string.is_delete_this_item),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									if (which == AlertDialog.BUTTON_POSITIVE) {
										if (scanDataBLL
												.delete(18, hawb)) {
											tlv.remove(position);
										} else {
											AndroidCommonUtil
													.showMessage(
															mUser
																	+ "-->"
																	+ getString(R.string.database_deleted_failed),
															context);
										}

									} else if (which == AlertDialog.BUTTON_NEGATIVE) {
										dialog.dismiss();
									}
								}
							});
		} else {
			AndroidCommonUtil.showMessage(mUser + "-->"
					+ getString(R.string.please_choice_deleted_bill), context);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			checkAllAndSave();
		} else if (v == btnDelete) {
			onDeleteData();
		}
	}

	private void onSetSite(final String newSiteNum) {
		// The field's tag holds the locked next site, and an empty tag means nothing is locked
		// yet. The first valid site is therefore accepted without a prompt. A different site asks
		// for confirmation, and answering no restores the tagged value. Both answers clear the
		// bill field.
		if (TextUtils.isEmpty((CharSequence) etSiteNum.getTag())) {
			etSiteNum.setTag(newSiteNum);
			etSiteNum.setText(newSiteNum);
			etBillNum.setText("");
			ListenerTool.focusVoice(context, etBillNum, true);
		} else if (!etSiteNum.getTag().equals(newSiteNum)) {
			errorSoundNoVibrage();
			CommonDialog.getDefault(context, "用户：" + mUser, "是否允许下一站改变?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == AlertDialog.BUTTON_POSITIVE) {
								etSiteNum.setTag(newSiteNum);
								etSiteNum.setText(newSiteNum);
								etBillNum.setText("");
								ListenerTool.focusVoice(context, etBillNum,
										true);
							} else if (which == AlertDialog.BUTTON_NEGATIVE) {
								etSiteNum.setText((CharSequence) etSiteNum.getTag());
								etBillNum.setText("");
								ListenerTool.focusVoice(context, etBillNum,
										true);
							}
						}
					});
		} else {
			ListenerTool.focusVoice(context, etBillNum, true);
		}
	}

	@Override
	public void onScanned(String code) {
		InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
		// Scanner input is routed in a fixed priority: a section code (when the area box is
		// checked), then a car voucher (when its box is checked), then a next-site ID, and finally
		// a waybill. A code that looks like a site ID but fails the site check still falls through
		// to the waybill test.
		if (cbAreaNum.isChecked() && RegexTool.isSectionNum(code)) {
			etAreaNum.setText(code);
			// Single-character section codes are committed here. Two-character codes are committed
			// by the area field's text watcher, which fires on length 2 when setText runs.
			if (code.length() == 1) {
				selection(code);
			}
		} else if (cbcarVoucher.isChecked()
				&& RegexTool.IsValidDeptCertNew1(code)) {
			etcarVoucher.setText(code);
			ListenerTool.focusVoice(context, etSiteNum, true);
		} else {
			ValidationResult vs = null;
			if (RegexTool.IsValidSiteID(code)) {
				vs = onCheckSite(code);
				// vs is never null here, since onCheckSite returns a result on every path.
				if (vs.isSuccess) {
					Tool.setVibrate(context);
					onSetSite(code);
					return;
				}
			}
			if (RegexTool.IsValidWaybill(code)) {
				initExpYDandBatch(etBillNum, code);
				checkAllAndSave();
			} else {
				// The site error text is shown only when the code is also not a waybill. Otherwise
				// a code accepted as a waybill saves without mentioning the site failure.
				if (vs != null && !TextUtils.isEmpty(vs.errorText)) {
					AndroidCommonUtil.showMessage(mUser + "-->" + vs.errorText,
							context);
				}
				errorSoundValid();
			}
		}
	}

	private void checkAllAndSave() {
		if (checkAll()) {
			String billNum = etBillNum.getText().toString().trim();

			// When the base-class check fails, saving stops here without a message of its own.
			if (!onCheckBillNumNew(billNum)) {
				return;
			}

			// A duplicate bill does not save. Confirming the dialog deletes the earlier record and
			// its row, so the bill must be scanned again to be recorded.
			if (scanDataBLL.isScanned(18, billNum)) {
				onCheckBillIsScanned(billNum);
			} else {
				interceptBillNum(billNum);
			}
		}
	}

	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, "用户：" + mUser,
				getString(R.string.Tips_Barcode_Is_Scanned),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == AlertDialog.BUTTON_POSITIVE) {
							if (scanDataBLL.delete(18,
									hawb)) {
								tlv.remove(hawb, 0);
								AndroidCommonUtil.showMessage(
										mUser + "-->删除成功", context);
							} else {
								AndroidCommonUtil.showMessage(
										mUser + "-->删除失败", context);
							}
						} else if (which == AlertDialog.BUTTON_NEGATIVE) {
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}

	/**
	 * 拦截运单
	 */
	public void interceptBillNum(String billNum) {
		// Msg_Type is reset for every bill so that an intercept marker from the previous bill
		// never carries into a plain save.
		Msg_Type = "";
		// Common.intercept_8：是否启用新的运单拦截
		boolean isOpen = Common.intercept_8;
		newEntity = interceptNewBll.getBycode(billNum, "0");// 根据运单条码，查询运单是否存在
		entityFourPone = fourPoneBll.getByBill(billNum); // 四星一派拦截表中的运单是否存在？

		// The new intercept table is consulted only when Common.intercept_8 is on, and the old
		// table only when it is off. The four-star table is the fallback when neither matched. In
		// every intercept branch the record is saved only after the dialog button is pressed.
		if (isOpen && newEntity != null) {
			MySoundUtil.getMySound(context).playIntercept();
			// Here the marker becomes "L" plus the entity type, set before the dialog. The other
			// branches set "L1" or "L7" inside the click handler.
			Msg_Type = "L" + newEntity.getType();
			TipsEntity tips = tipsBill.getEntity(newEntity);
			tipsEntity = tips;
			if (tips != null) {
				CommonDialog.getDefaultOneButton(context, "提示消息",
						tips.getTips(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onSaveScanData();
							}
						});
			} else {
				CommonDialog.getDefaultOneButton(context,
						R.string.intercept_contentNew,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onSaveScanData();
							}
						});
			}

		} else if (!isOpen && interceptBll.isInterceptExist(billNum)) {// 1.拦截模式，2.当前条码是否是拦截件
			MySoundUtil.getMySound(context).playIntercept();
			CommonDialog.getDefaultOneButton(
					context,
					"用户：" + mUser,
					getString(R.string.intercept_content),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Msg_Type = "L1";
							Tool.setVibrate(context);
							onSaveScanData();
						}
					});
		} else if (entityFourPone != null) {// 没有直接去拦截的情况下
			// Only type "7" entries in the four-star table interrupt the scan. Other types save
			// directly with an empty Msg_Type.
			if (entityFourPone.getType().equals("7")) {
				MySoundUtil.getMySound(context).playIntercept();
				CommonDialog.getDefaultOneButton(context, "提示消息",
						getTips(entityFourPone.getUDF()),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Msg_Type = "L7";
								onSaveScanData();
							}
						});
			} else {
				onSaveScanData();
			}
		} else {
			onSaveScanData();

		}
	}

	public void onSaveScanData() {
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences(
				"autoUploadNumber", "30"));
		// The list is capped at the autoUploadNumber preference, which defaults to 30. When 30
		// rows are shown, the last row is dropped before the new one is added, so the count stays
		// at 30. A non-numeric stored value makes parseInt throw NumberFormatException.
		if (tlv.getCount() >= autoUploadNumber) {// 达到上限时删除列表最后一条记录
			tlv.remove(tlv.getCount() - 1);
		}
		String billNum = etBillNum.getText().toString().trim();
		String nextSiteId = etSiteNum.getText().toString().trim();
		String blockNum = etAreaNum.getText().toString().trim();
		ScanDataDbModel entity = new ScanDataDbModel();
		// Scan type 18 must match the value used by isScanned and delete, or duplicates and
		// deletions will miss these records.
		entity.setScanType(ScanType.TransferOutScan);
		entity.setScanSite(Common.loginUser.getSiteID());
		entity.setProdType(expYD);
		entity.setScanUser(mUser);
		entity.setScanTime(DateUtil.getDateTime(new Date()));
		entity.setNextSiteID(nextSiteId);
		entity.setScanHawb(billNum);
		entity.setScanBatch(scanBatchNew);
		entity.setWORKGRP(Common.loginUser.getGroupID());
		entity.setMessageType(Msg_Type);
		entity.setUdf_04(blockNum);
		entity.setUdf_05(UDF_05);
		entity.setReasonMemo(etcarVoucher.getText().toString().trim());
		entity.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));

		if (scanDataBLL.insert(entity)) {
			playScanSoundAndVibrage();
			etBillNum.setText("");
			// Column 0 is the bill number and column 1 the next site. onDeleteData and
			// onCheckBillIsScanned rely on column 0 holding the bill.
			tlv.addRecord(new CommonBindColumn(billNum, nextSiteId));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, "用户："
					+ mUser, getString(R.string.insert_error));
		}
	}

	public void onClearUI() {
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
	}

	private boolean checkAll() {
		ValidationResult vs = onCheckBillNum(etBillNum.getText().toString()
				.trim());
		if (vs.isSuccess) {
			return true;
		} else {
			AndroidCommonUtil.showMessage(vs.errorText, context);
			errorSoundValid();
		}
		return false;
	}

	/**
	 * When the ID is empty, malformed or unknown, the site field is cleared and focused. Choosing
	 * the operator's own site is rejected but leaves the field as it is.
	 */
	private ValidationResult onCheckSite(String siteId) {
		if (!TextUtils.isEmpty(siteId) && RegexTool.IsValidSiteID(siteId)) {
			CompyDBModel dbModel = compListBLL.findCompanyById(siteId);
			if (dbModel == null) {
				etSiteNum.setText("");
				ListenerTool.focusNoVoice(context, etSiteNum);
				return new ValidationResult(false);
			} else {
				if (siteId.equals(Common.loginUser.getSiteID())) {
					return new ValidationResult(false, mUser + "-->不允许输入当前分拨中心");
				} else {
					return new ValidationResult(true);
				}
			}
		} else {
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, mUser + "-->请输入有效的下一站！");
		}

	}

	private ValidationResult onCheckBillNum(String billNum) {
		// All three checks always run, and each may move focus. An area error takes precedence
		// over a voucher error, which takes precedence over a site error. The bill number is
		// validated only when all three pass.
		ValidationResult vs = onCheckSite(etSiteNum.getText().toString().trim());
		ValidationResult vs1 = onCheckSectionNum(etAreaNum.getText().toString()
				.trim());
		ValidationResult vs2 = onCheckcarVoucher(etcarVoucher.getText()
				.toString().trim());

		if (!vs1.isSuccess) {
			vs = vs1;
			// This focus call runs after onCheckSectionNum has focused the site field, so the area
			// field ends up focused.
			ListenerTool.focusNoVoice(context, etAreaNum);
		} else if (!vs2.isSuccess) {
			vs = vs2;
			ListenerTool.focusNoVoice(context, etcarVoucher);
		} else if (vs.isSuccess) {
			if (TextUtils.isEmpty(billNum) || !RegexTool.IsValidWaybill(billNum)) {
				etBillNum.setText("");
				ListenerTool.focusNoVoice(context, etBillNum);
				vs = new ValidationResult(false, mUser + "-->请输入有效的运单号！");
			} else {
				vs = new ValidationResult(true);
			}
		}
		return vs;

	}

	private ValidationResult onCheckSectionNum(String sectionNum) {
		if (cbAreaNum.isChecked() && !RegexTool.isSectionNum(sectionNum)) {
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, mUser + "-->请输入有效的片区编码！");
		} else {
			return new ValidationResult(true);
		}
	}

	private ValidationResult onCheckcarVoucher(String carVoucher) {
		if (cbcarVoucher.isChecked()
				&& !RegexTool.IsValidDeptCertNew1(carVoucher)) {
			return new ValidationResult(false, mUser + "-->请输入有效的发车凭证");
		} else {
			return new ValidationResult(true);
		}
	}

	/**
	 * This handler never consumes a key, so default key handling always proceeds.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	/**
	 * old_SiteID empty means no site is locked yet. Entering the operator's own site is refused
	 * with a dialog. Re-entering the locked site only replays the sound and restores the name, and
	 * a different site asks for confirmation.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private String old_SiteID = "";
		private String old_SiteName = "";
		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {

			String site = etSiteNum.getText().toString().trim();

			int length = site.length();
			if (length == 6) {
				InputMethodManagerTool.getInstance(context).hideInputMethod(
						etSiteNum);
				if (site.equals(Common.loginUser.getSiteID())) {
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog
							.getDefaultOneButtonDismiss(
									context,
									"用户：" + mUser,
									getString(R.string.scan_message_same_siteid));
				} else {
					if (!old_SiteID.equals("")) {// 判断站点 是否已经被锁定
						if (!old_SiteID.equals(site)) {
							// 触发站点修改
							onSiteIDChanged(site);
						} else {// 没有切换下一站
							playScanSound();
							tvSiteName.setText(old_SiteName);
							ListenerTool.focusNoVoice(context, etBillNum);
						}
					} else {
						onSiteIDLocked(site);
					}
				}
			}
		}

		/**
		 * 锁定输入的站点
		 * 
		 * @param siteID
		 */
		private void onSiteIDLocked(String siteID) {
			playScanSound();
			CompyDBModel dbModel = compListBLL.findCompanyById(siteID);
			if (dbModel != null) {
				old_SiteID = siteID;
				old_SiteName = dbModel.getSiteName();
				tvSiteName.setText(dbModel.getSiteName());
				tvSiteName.invalidate();
				ListenerTool.focusNoVoice(context, etBillNum);

				CommonDialog.getDefaultOneButtonDismiss(context,
						"用户：" + mUser,
						getString(R.string.scan_message_locked));
			} else {// 输入无效的站点
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			}
		}

		/**
		 * On a negative answer the previous site and name are restored and focus returns to the
		 * bill field.
		 */
		private void onSiteIDChanged(final String siteID) {
			errorSoundNoVibrage();
			final CompyDBModel entity = compListBLL.findCompanyById(siteID);
			if (entity == null) {// 输入内容的站点信息不存在
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			} else {
				CommonDialog.getDefault(context, "用户：" + mUser,
						getString(R.string.scan_message_changed),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == AlertDialog.BUTTON_POSITIVE) {
									old_SiteID = siteID;
									old_SiteName = entity.getSiteName();
									tvSiteName.setText(entity.getSiteName());
									ListenerTool.focusNoVoice(context,
											etBillNum);
								} else if (which == AlertDialog.BUTTON_NEGATIVE) {
									etSiteNum.setText(old_SiteID);// 还原站点
									tvSiteName.setText(old_SiteName);
									ListenerTool.focusNoVoice(context,
											etBillNum);// 设置焦点
									dialog.dismiss();
								}
							}
						}).show();
			}
		}
	}

	/**
	 * 启动中转扫描界面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		// The fragment is shown by the split-screen activity, as its business type 18.
		MultipleBTActivity.launch(context, 18);
	}
}
