/*
 * Records problem-parcel scans: the operator picks a problem reason, then scans or types a waybill
 * number or a no-head piece code. Each record is saved to the local scan table along with car
 * line, weight from a Bluetooth scale, and photo paths. The selected reason code decides which
 * input rows are shown, how scanned barcodes are routed, what is validated, and which fields are
 * stored. Codes "1" and "7" use bill, area name and car line; "35" uses a no-head code whose area
 * number is fetched by an HTTP event; other codes save the bill as soon as it is scanned. Saved
 * rows appear in the list and can be deleted from it, which keeps the on-screen count and the
 * database in step.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.adapter.DetainScanSpinnerAdapter;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_problemscan)
public class ProblemScanActivity extends BaseScanActivity {
	
	@ViewInject(R.id.bill_number)
	private EditText bill_number;
	@ViewInject(R.id.tvWeight)
	private TextView tvWeight;
	@ViewInject(R.id.scan_number)
	private TextView scan_number;
	@ViewInject(R.id.spinner)
	private Spinner reason;
	@ViewInject(R.id.btnPhoto)
	private Button btnPhoto;
	@ViewInject(R.id.tvphotoNumber)
	private TextView tvphotoNumber;
	@ViewInject(R.id.delete)
	private Button btnDelete;
	@ViewInject(R.id.add)
	private Button btnAdd;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.tlv)
	private TitlesListView list_view;
	

	@ViewInject(R.id.ll_bill)
	private LinearLayout llBill;
	@ViewInject(R.id.ll_areaName)
	private LinearLayout llAreaName;
    @ViewInject(R.id.ll_nohead)
    private LinearLayout llNohead;
    @ViewInject(R.id.ll_areaCode)
    private LinearLayout llAreaCode;
    @ViewInject(R.id.ll_carline)
    private LinearLayout llCarline;

	@ViewInject(R.id.sp_areaName)
	private Spinner spAreaName;
	@ViewInject(R.id.etCarLine)
	private EditText etCarLine;
    @ViewInject(R.id.et_nohead)
    private EditText etNohead;
    @ViewInject(R.id.tv_areaNum)
    private TextView tvAreaNum;

	/**
	 * Photo file paths for the record being built; replaced by the camera screen's result and
	 * cleared after each save or reason change.
	 */
	private ArrayList<String> imagePath;
	/**
	 * Area codes read from a resource array and indexed by spAreaName's selected position, so the
	 * array's entries must line up with the spinner's items.
	 */
	private String[] areaCode;

	/**
	 * Row last tapped in list_view; -1 means nothing is selected, and onDeleteData resets it to -1
	 * after a deletion.
	 */
	private int position = -1;
	/**
	 * Reasons shown in the reason spinner, in the same order, so a spinner position indexes
	 * straight into this list.
	 */
	private List<ProblemDbModel> modelList;
	/**
	 * Counts records saved and deleted in this screen only; it is shown in scan_number and starts
	 * at zero each time the screen opens.
	 */
	private int scanCount = 0;
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	private BluetoothBll2 blueTooth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentScanType=ScanType.ProblemScan;
		setTitle(getString(R.string.ProblemScan, Common.loginUser.getUserName()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (blueTooth != null)
			blueTooth.close();
		handler1=null;
	}

	@Override
	public void init() {
		ListenerTool.focusNoVoice(context, bill_number);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				position = itemPosition;
			}
		});
		// Create the list before any callback can reach onActivityResult or onSaveScanData, since
		// both use it.
		areaCode = getResources().getStringArray(R.array.areaName_code);
		imagePath=new ArrayList<>();

        initReasonValue();
		initListViewTitle();
		onInitEventEndListener();
		onInitBluetooth();

		bill_number
				.addTextChangedListener(new android.text.TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Any edit to the number clears scanBatchNew and expYD, which
						// onSaveScanData stores as batch and product type for reasons other than
						// 35. A number typed by hand is therefore saved with both values empty
						// unless they are set again after the last edit.
						scanBatchNew = "";
                        expYD = "";
					}
				});

        etNohead.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the area number on every edit means checkAllAndSave rejects a
                    // no-head code until its lookup has returned again.
                    tvAreaNum.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String noHead = etNohead.getText().toString().trim();
                // Only a full 14-character code starts the area lookup; onEventRunEnd fills
                // tvAreaNum from the result.
                if (noHead.length() == 14) {
                    pushEventWithProgess(YunDaEventCode.Http_NoHead, R.string.loading, noHead);
                }
            }
        });

	}

	public void initListViewTitle() {
		List<TitlesListView.Title> arr = new LinkedList<>();
		// Column order matches the CommonBindColumn values built in onSaveScanData: number, reason
		// name, scan time. Column 0 is the key used to find rows when deleting.
		arr.add(new TitlesListView.Title("运单号/无头件号", 100, 2));
		arr.add(new TitlesListView.Title(getString(R.string.ProblemScan_Title5), 100, 1));
		arr.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 100, 2));
		list_view.setTitles(arr);
	}

	private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_NoHead, this);
	}

	public void initReasonValue() {
		// Loads the reasons of problem type "1" and keeps them in modelList so positions can be
		// mapped back to models.
		modelList = new ProblemBLL().getAllByProblemType("1");
		reason.setAdapter(new DetainScanSpinnerAdapter(modelList));
		reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ProblemDbModel dbModel = modelList.get(position);
				// Switching reason hides every optional row and clears all inputs, weight and
				// photos, so nothing typed for one reason is saved under another. Only the rows
				// that the new code needs are then shown again.
				llBill.setVisibility(View.GONE);
				llAreaName.setVisibility(View.GONE);
                llNohead.setVisibility(View.GONE);
                llAreaCode.setVisibility(View.GONE);
                llCarline.setVisibility(View.GONE);

				bill_number.setText("");
                etNohead.setText("");
                tvAreaNum.setText("");
                etCarLine.setText("");
				spAreaName.setSelection(0);

				tvWeight.setText("0.00");
				imagePath.clear();
				tvphotoNumber.setText("已拍0张");
				if (dbModel.getCode().equals("1") || dbModel.getCode().equals("7")) {
					llBill.setVisibility(View.VISIBLE);
					llAreaName.setVisibility(View.VISIBLE);
					llCarline.setVisibility(View.VISIBLE);
                } else if (dbModel.getCode().equals("35")) {
                    llNohead.setVisibility(View.VISIBLE);
                    llAreaCode.setVisibility(View.VISIBLE);
                    llCarline.setVisibility(View.VISIBLE);
				} else {
					llBill.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void onInitBluetooth() {
		// The scale is opened only when its switch is "1" and a MAC is stored. With the switch on
		// but no MAC, the method returns after the message and the ring scanner is not connected
		// from here.
		String isOpen = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
		String mac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
		if ("1".equals(isOpen)) {
			if (mac.isEmpty()) {
				AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context,
						false);
				return;
			}
			if (blueTooth == null)
				blueTooth = new BluetoothBll2(this, tvWeight, handler1);
			showCommProgressDialog("蓝牙秤连接中...");
			blueTooth.open();
		} else {
			// With the scale off, the positive button leaves this screen to pair a device, and the
			// negative button connects the ring scanner directly.
			CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								MatchBluetoothActivity.launch(ProblemScanActivity.this);
								ProblemScanActivity.this.finish();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								CommonDialog.dialog.dismiss();
								connectionRing();
							}
						}
					});
		}
	}

	/**
	 * Reacts the same way to every message, whatever its content, by calling connectionRing.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			connectionRing();
		}
	};

	public void connectionRing() {
		String isOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
		String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
		if ("1".equals(isOpen)) {
			if (TextUtils.isEmpty(mac)) {
				AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
				return;
			}
			// ringBll is created once and reused on later calls; each call still shows the
			// progress dialog and reopens it.
			if (ringBll == null)
				ringBll = new BluetoothRingBll(this);
			showCommProgressDialog("无线扫描仪连接中...");
			ringBll.open();
		}
	}

	@OnClick({R.id.add, R.id.delete, R.id.btnPhoto,R.id.btnBack })
	public void click(View v) {
		if (v.getId() == R.id.add) {
			checkAllAndSave();
		} else if (v.getId() == R.id.delete) {
			onDeleteData();
		} else if (v.getId() == R.id.btnPhoto) {
			takePhoto();
		} else if (v.getId() == R.id.btnBack) {
			backPressDialog();
		}
	}

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog opened by pushEventWithProgess is dismissed for every event, whether
        // or not it succeeded.
        dismissCommonProgressDialog();
        if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_NoHead) {
            // Index 1 of the return parameters holds the area number for the no-head code. Focus
            // then moves to the car-line field, the next input for reason 35.
            String backbrachno = (String) event.getReturnParamAtIndex(1);
            ListenerTool.focusVoice(context, etCarLine, true);
            tvAreaNum.setText(backbrachno);
        }
        super.onEventRunEnd(event);
    }

    @Override
    public void onScanned(String scannedBarcord) {
        onValidtionScannedBarcode(scannedBarcord);
    }


	@Override
	public boolean onValidtionScannedBarcode(String strBarCode) {
        // getSelectedItemPosition returns -1 when the spinner has no selection, for example when
        // modelList is empty, so modelList is never indexed with -1.
        if (reason.getSelectedItemPosition()==-1) {
            Tool.setVibrate(context);
			AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
            return false;
        }
		ProblemDbModel dbModel = modelList.get(reason.getSelectedItemPosition());
		// For codes 1 and 7, scans only fill fields: a department certificate goes to the car
		// line, and a bill goes to bill_number with focus on the car line. Saving waits for Enter
		// on the car line or the add button.
		if (dbModel.getCode().equals("1") || dbModel.getCode().equals("7")) {
			if (RegexTool.IsValidDeptCertNew4(strBarCode)) {
				etCarLine.setText(strBarCode);
            } else if (RegexTool.IsKYbill(strBarCode)) {
				Tool.setVibrate(context);
				// Keeps only the first 15 characters of the scanned KY barcode; for example, a
				// 20-character scan is stored as its 15-character prefix.
				bill_number.setText(strBarCode.substring(0, 15));
				ListenerTool.focusVoice(context, etCarLine, true);
            } else if (onCheckBillNumNew(strBarCode)) {
				Tool.setVibrate(context);
				initExpYDandBatch(bill_number, strBarCode);
				ListenerTool.focusVoice(context, etCarLine, true);
			} else {
				bill_number.setText("");
				errorSoundValid();
			}
		} else if(dbModel.getCode().equals("35")){
            if (RegexTool.isNoheadCode(strBarCode)) {
                // Setting the text fires the no-head watcher, which starts the area lookup when
                // the code is 14 characters long.
                etNohead.setText(strBarCode);
            } else if(RegexTool.IsValidDeptCertNew4(strBarCode)){
                etCarLine.setText(strBarCode);
            }else {
                errorSoundValid();
            }
        }else {
			// For any other code, a valid bill is saved at once through checkAllAndSave. An
			// invalid scan returns false with no error sound, unlike the other branches.
			if (RegexTool.IsKYbill(strBarCode)) {
				bill_number.setText(strBarCode.substring(0, 15));
            } else if (onCheckBillNumNew(strBarCode)) {
				Tool.setVibrate(context);
				initExpYDandBatch(bill_number, strBarCode);
			} else {
				bill_number.setText("");
				return false;
			}
			checkAllAndSave();
		}

		return true;
	}

	public void takePhoto() {
		PhotoCameraActivity.launch(context,imagePath);
	}

	public void checkAllAndSave() {
		// A group id is required before anything is saved; without one, focus returns to the bill
		// field.
		if (!isGroupidNull()) {
            if (reason.getSelectedItemPosition()==-1) {
				AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
                return;
            }
			String scanHawb = bill_number.getText().toString().trim();
            String carLine = etCarLine.getText().toString().trim();
            String noHead = etNohead.getText().toString().trim();
            String areaNum = tvAreaNum.getText().toString().trim();

			ProblemDbModel dbModel = modelList.get(reason.getSelectedItemPosition());
		if (dbModel.getCode().equals("1") || dbModel.getCode().equals("7")) {
				// An invalid bill is cleared without a message. A non-empty car line must pass the
				// certificate check, but an empty one is allowed.
				if (!RegexTool.IsKYbill(scanHawb) && !onCheckBillNumNew(scanHawb)) {
					bill_number.setText("");
					return;
                }
                if (!TextUtils.isEmpty(carLine) && !RegexTool.IsValidDeptCertNew4(carLine)) {
                    AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
					ListenerTool.focusNoVoice(context, etCarLine);
					return;
				}
                // Duplicates for codes 1 and 7 are refused with a message, while other codes (last
                // branch) offer to delete the earlier record instead.
                if (scanDataBLL.isScanned(CurrentScanType, scanHawb)) {
                    AndroidCommonUtil.showMessageVoice("此件重复扫描", context, false);
					bill_number.setText("");
					ListenerTool.focusNoVoice(context, bill_number);
				} else {
					onSaveScanData();
				}
            } else if (dbModel.getCode().equals("35")) {

                // Reason 35 requires a valid no-head code and a non-empty area number from the
                // lookup; an empty car line is allowed.
                if (!RegexTool.isNoheadCode(noHead)) {
                    AndroidCommonUtil.showMessageVoice(R.string.noheadPiece_success, context, false);
                    ListenerTool.focusNoVoice(context,etNohead);
                    return;
                }
                if (TextUtils.isEmpty(areaNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.noheadPiece_check, context, false);
                    ListenerTool.focusNoVoice(context, etNohead);
                    return;
                }
                if (!TextUtils.isEmpty(carLine) && !RegexTool.IsValidDeptCertNew4(carLine)) {
                    AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
                    ListenerTool.focusNoVoice(context, etCarLine);
                    return;
                }
                if (scanDataBLL.isScanned(CurrentScanType, noHead)) {
                    AndroidCommonUtil.showMessageVoice("此件重复扫描", context, false);
                    etNohead.setText("");
                    ListenerTool.focusNoVoice(context, etNohead);
                } else {
                    onSaveScanData();
                }
            } else {
				if (RegexTool.IsKYbill(scanHawb) || onCheckBillNumNew(scanHawb)) {
					if (scanDataBLL.isScanned(CurrentScanType, scanHawb)) {
						onCheckBillIsScanned(scanHawb);
					} else {
						onSaveScanData();
					}
				} else {
					bill_number.setText("");
				}
			}
		} else {
			ListenerTool.focusVoice(this, bill_number, false);
		}
	}

	private void onCheckBillIsScanned(final String hawb) {
		// On confirm, the existing record is deleted from the database, and the count drops only
		// if a matching row was still in the list. A row trimmed off by the display cap in
		// onSaveScanData can be deleted without changing the count.
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, "该单号/无头件编码已经存在，是否删除？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							if (scanDataBLL.delete(CurrentScanType, hawb)) {
								if (list_view.remove(hawb, 0) != -1) {
									scan_number.setText("" + (--scanCount));
								}
								AndroidCommonUtil.showMessage("删除成功", context);
							} else {
								AndroidCommonUtil.showMessage("删除失败", context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							bill_number.setText("");
							bill_number.requestFocus();
						}
					}
				});
	}

	@Override
	public void onDeleteData() {
		super.onDeleteData();
		// Checks the range as well as -1, because rows can be removed after a tap and leave
		// position pointing past the end.
		if (position != -1 && position < list_view.getCount()) {
			final String hawb = ((CommonBindColumn) list_view.getItemAtPosition(position)).getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (scanDataBLL.delete(CurrentScanType, hawb)) {
									if (position != -1) {
										list_view.remove(position);
									}
									// Resetting position after the deletion means the next delete
									// needs a new tap instead of removing whatever row now sits
									// there.
									scan_number.setText("" + (--scanCount));
									position = -1;
								} else {
									AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
								}
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								dialog.dismiss();
							}
						}
					});
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,context);
		}
	}

	@Override
	public void onSaveScanData() {
		// The list holds at most autoUploadNumber rows (default 30). At 30 rows the last one is
		// removed before the new row is added, but the database record and scanCount are kept.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (list_view.getCount() >= autoUploadNumber) {
			list_view.remove(list_view.getCount() - 1);
		}

		String scanHawb = bill_number.getText().toString().trim();
		String areaName = (String) spAreaName.getSelectedItem();
        String noHead = etNohead.getText().toString().trim();
        String areaNum = tvAreaNum.getText().toString().trim();
        String carLine = etCarLine.getText().toString().trim();
		String weight = tvWeight.getText().toString().trim();
		double weight1;
		// An empty weight text is stored as 0.0. The field is reset to "0.00", so it normally
		// holds a number.
		if(weight.isEmpty())
			weight1=0.0;
		else
			weight1 = Double.parseDouble(weight);
		// Joins photo paths with ";" and drops the trailing separator; for example, ["a.jpg",
		// "b.jpg"] becomes "a.jpg;b.jpg", and an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for(String imgsrc:imagePath){
			sb.append(imgsrc).append(";");
		}
		String paths = sb.toString();
		if(paths.length()>0)
			paths=paths.substring(0, paths.length()-1);

		// Reads the selected model from the spinner rather than modelList; both refer to the same
		// item because the adapter is built from modelList.
		ProblemDbModel dbModel = (ProblemDbModel) reason.getSelectedItem();
		String prodType = "";
		String batch = "";

		String scanTime = DateUtil.getDateTime(new Date());
		ScanDataDbModel scanData = new ScanDataDbModel();
		scanData.setScanType(CurrentScanType);
		scanData.setScanSite(Common.loginUser.getSiteID());
		scanData.setScanUser(Common.loginUser.getUserID());
		scanData.setScanTime(scanTime);
		scanData.setReasonCode(dbModel.getCode());
		scanData.setWORKGRP(Common.loginUser.getGroupID());
		scanData.setWORKPOS(Common.loginUser.getJobPosition());
		// Codes 1 and 7 store the area code chosen in the spinner in udf_04 and the car line in
		// reasonMemo, along with weight and photos. Upload status 0 is set only when photos exist.
		if (dbModel.getCode().equals("1") || dbModel.getCode().equals("7")) {
			prodType = expYD;
			batch = scanBatchNew;
			scanData.setProdType(prodType);
			scanData.setScanHawb(scanHawb);
			scanData.setScanBatch(batch);
			scanData.setUdf_04(areaCode[spAreaName.getSelectedItemPosition()]);
            scanData.setReasonMemo(carLine);
            scanData.setWeight(weight1);
            scanData.setPhotoFullPath(paths);
            if(imagePath.size()>0)
                scanData.setImageUploadStatus(0);
		} else if(dbModel.getCode().equals("35")){
            // For reason 35 the no-head code takes the place of the waybill, and udf_04 holds the
            // area number returned by the lookup.
            scanData.setScanHawb(noHead);
            scanData.setUdf_04(areaNum);
            scanData.setReasonMemo(carLine);
            scanData.setWeight(weight1);
            scanData.setPhotoFullPath(paths);
            if(imagePath.size()>0)
                scanData.setImageUploadStatus(0);
        }else {
			// Other codes store only the bill with its product type and batch, with no weight,
			// photos or car line.
			prodType = expYD;
			batch = scanBatchNew;
			scanData.setProdType(prodType);
			scanData.setScanHawb(scanHawb);
			scanData.setScanBatch(batch);
		}

		if (scanDataBLL.insert(scanData)) {
			playScanSound(scanHawb);
			scan_number.setText("" + (++scanCount));
            // The list shows the no-head code for reason 35 and the bill number for all other
            // reasons, matching what was stored as scanHawb.
            if (dbModel.getCode().equals("35")) {
                list_view.addRecord(new CommonBindColumn(noHead+"", dbModel.getName(), scanTime + ""));
            } else {
                list_view.addRecord(new CommonBindColumn(scanHawb+"", dbModel.getName(), scanTime + ""));
            }
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		// The area name and area number are not reset here, so they carry over to the next record
		// of the same reason.
		bill_number.setText("");
        etNohead.setText("");
        etCarLine.setText("");
		tvWeight.setText("0.00");
		imagePath.clear();
		tvphotoNumber.setText("已拍0张");
		ListenerTool.focusNoVoice(context, bill_number);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries the full photo list under "list". It replaces imagePath rather
		// than adding to it, since takePhoto passes the current list to the camera screen.
		if(resultCode==100){
			if(data!=null){
				imagePath = data.getStringArrayListExtra("list");
				tvphotoNumber.setText("已拍"+imagePath.size()+"张");
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter moves focus along the input chain for the selected reason. On the last field it
		// triggers the add button. Returning false without calling super keeps the Enter from
		// reaching the focused view.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (reason.getSelectedItemPosition()==-1){
                    AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
                    return false;
                }
				ProblemDbModel dbModel = modelList.get(reason.getSelectedItemPosition());
				if (dbModel.getCode().equals("1") || dbModel.getCode().equals("7")) {
					// For codes 1 and 7, Enter in the bill field only moves focus to the car line
					// when the bill is valid; the record is saved from the car line.
					if (bill_number.isFocused()) {
						String scanHawb = bill_number.getText().toString().trim();
                        if (onCheckBillNumNew(scanHawb)) {
                            ListenerTool.focusVoice(context, etCarLine,true);
                        }
						return false;
                    } else if (etCarLine.isFocused()) {
						btnAdd.performClick();
						return false;
					}
                } else if (dbModel.getCode().equals("35")) {
                    if (etNohead.isFocused()) {
                        String scanHawb = etNohead.getText().toString().trim();
                        if (RegexTool.isNoheadCode(scanHawb))
                            ListenerTool.focusVoice(context, etCarLine, true);
                        return false;
                    } else if (etCarLine.isFocused()) {
                        btnAdd.performClick();
                        return false;
                    }
				} else {
					if (bill_number.isFocused()) {
						btnAdd.performClick();
						return false;
					}
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts this screen from any context; it needs no extras.
	 */
	public static void launch(Context from) {
		Intent intent = new Intent(from, ProblemScanActivity.class);
		from.startActivity(intent);
	}


}
