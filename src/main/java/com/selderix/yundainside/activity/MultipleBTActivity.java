/*
 * Runs two scanning panels side by side in landscape. The first panel always uses the globally
 * logged-in user; the second needs its own login, either online through an HTTP event or offline
 * against a locally stored profile. Each panel holds a fragment picked by a numeric business type.
 * Each panel can also bind one ring device through mBtMultipleRingBll and one handheld scale
 * through btMultipleWeightBll; those objects report connections back through the two Handlers.
 * Slot code 11 means the first panel and 12 the second, and the MAC fields are pushed into a
 * panel's fragment again after it is replaced, so it keeps talking to devices that are already
 * connected.
 */
package com.selderix.yundainside.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.adapter.BthMultipleDeviceAdapter;
import com.selderix.yundainside.adapter.BthMultipleWeightDeviceAdapter;
import com.selderix.yundainside.adapter.CommonAdapter;
import com.selderix.yundainside.adapter.GrideviewAdapter;
import com.selderix.yundainside.bll.BtMultipleRingBll;
import com.selderix.yundainside.bll.BtMultipleWeightBll;
import com.selderix.yundainside.bll.LoginUserBll;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.LoginDialog;
import com.selderix.yundainside.fragment.AircraftWeightScanFragment;
import com.selderix.yundainside.fragment.ArrivalInScanFragment;
import com.selderix.yundainside.fragment.BaseFragment;
import com.selderix.yundainside.fragment.LoadScanFragment;
import com.selderix.yundainside.fragment.PkgCollectScanFragment;
import com.selderix.yundainside.fragment.RefluxPiecesScanFragment;
import com.selderix.yundainside.fragment.TransferOutScanFragment;
import com.selderix.yundainside.fragment.TruckWeightScanFragment;
import com.selderix.yundainside.fragment.UnTruckMultipleFragment;
import com.selderix.yundainside.model.BusinessChoiceModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.LoginModle;
import com.selderix.yundainside.model.multipleBt.BthDevice;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ScanType;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every panel button. Panel state lives in paired fields
 * (first/second), and these must be cleared together when the second user logs out.
 */
public class MultipleBTActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two fragment tags do two jobs: FragmentManager uses them to find and remove the current
     * fragment, and switchFragment uses them to pick the container and field to fill.
     */
    public static final String FirstFragment = "firstFragment";
    public static final String SecondFragment = "secondFragment";
    /**
     * User and Loginpassword are the argument keys under which each panel fragment receives its
     * credentials.
     */
    public static final String User = "user";
    public static final String Loginpassword = "Loginpassword";
    /**
     * Intent extra key used by launch to pass the first panel's initial business type.
     */
    public static final String DefaultType = "defaultType";
    private Button btnLogout2, btnSwitch1, btnSwitch2, btnConnect1, btnConnect2;
    private Button btnConnectionBalance1, btnConnectionBalance2;
    private TextView tvUser1, tvUser2;
    private List<BusinessChoiceModle> dataList;
    private PopupWindow popBtDevice;
    private ScrollView scrollView;
    /**
     * Tracks only the second panel's login, since the first panel is always bound to
     * Common.loginUser.
     */
    private boolean isLogin = false;
    /**
     * Replaced in onCreate by the launch extra, so -1 is never used for the first panel.
     */
    private int mFirstType = -1;
    private BaseFragment mFirstFragment;
    private BaseFragment mSecondFragment;
    /**
     * -1 means no type has been chosen for the second panel yet, and onClickSecondButton refuses
     * to log in while it stays -1.
     */
    private int mSecondType = -1;
    /**
     * Filled in before a login attempt completes, so that loginSucceed and later type switches can
     * hand these credentials to the second fragment.
     */
    private String mSecondUser = "";
    private String mSecondPassword = "";
    public CommonAdapter<BthDevice> adapterDevices;// 声音
    public CommonAdapter<BthDevice> adapterWeightDevices;// 称重
    private BtMultipleRingBll mBtMultipleRingBll;// 声音
    private BtMultipleWeightBll btMultipleWeightBll;// 手持称重
    /**
     * Set to true when a search is started from either device popup. A popup opened later reads it
     * and shows its search button disabled.
     */
    public boolean isSearching = false;
    public Button btnSerachBt;
    /**
     * The MAC fields record which device each slot last connected to. They are used to reset the
     * old device's status, to close its socket on logout, and to re-send the address to a new
     * fragment.
     */
    public String mSecondBtAdd = "";// 第二个手持MAC
    public String mFirstBtAdd = "";// 第一个手持MAC

    public String mFirstBtWeightAdd = "";//第一个手持秤
    public String mSecondBtWeightAdd = "";//第二个手持秤
    /**
     * Receives ring-device connection results. what == 1 marks a connection, arg2 is the slot (11
     * or 12), obj is the device address and arg1 is the device's position in the ring device list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissCommonProgressDialog();
                switch (msg.arg2) {
                    case 11:
                        // Saves the address for this slot and passes it at once to that panel's
                        // fragment if one exists. A fragment created later gets it through
                        // switchScanType.
                        mFirstBtAdd = msg.obj.toString();
                        if (mFirstFragment != null) {
                            mFirstFragment.setMAC(mFirstBtAdd);
                        }
                        break;
                    case 12:
                        mSecondBtAdd = msg.obj.toString();
                        if (mSecondFragment != null) {
                            mSecondFragment.setMAC(mSecondBtAdd);
                        }
                        break;
                }
                // 标记设备为已连接
                BthDevice btmodel = mBtMultipleRingBll.getLstDevices().get(msg.arg1);
                btmodel.setStatus("已连接");
            }
        }
    };

    /**
     * Same contract as handler, but for the scale. It reacts to what == 4, stores the weight MAC
     * fields and calls setWeightMAC.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                dismissCommonProgressDialog();
                switch (msg.arg2) {
                    case 11:
                        mFirstBtWeightAdd = msg.obj.toString();
                        if (mFirstFragment != null) {
                            mFirstFragment.setWeightMAC(mFirstBtWeightAdd);
                        }
                        break;
                    case 12:
                        mSecondBtWeightAdd = msg.obj.toString();
                        if (mSecondFragment != null) {
                            mSecondFragment.setWeightMAC(mSecondBtWeightAdd);
                        }
                        break;
                }
                // 标记设备为已连接
                BthDevice btmodel = btMultipleWeightBll.getLstDevices().get(msg.arg1);
                btmodel.setStatus("已连接");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_bt);
        setTitle(getString(R.string.Common_Multiple_Title));
        // Keeps the screen on while the activity is visible, so scanning is not interrupted by the
        // display timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the extra is missing, 96 is used. That is the same code getFragmentByType falls back
        // to.
        mFirstType = getIntent().getIntExtra(DefaultType, 96);
        iniView();
        // The first panel is created straight away with the main user's credentials. The second
        // panel gets no fragment until its login succeeds.
        switchFragment(mFirstType, FirstFragment, Common.loginUser.getUserID(), Common.loginUser.getPassword());
        // Registers for the multiple-login event, so that onEventRunEnd receives the result of an
        // online login.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Multiple_Login, this);
        initBusinessData();
    }
    @Override
    protected void setScreenDirection() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    private void iniView() {
        tvUser1 = (TextView) findViewById(R.id.tv_User_1);
        tvUser2 = (TextView) findViewById(R.id.tv_User_2);
        tvUser1.setText(Common.loginUser.getUserID());
        btnLogout2 = (Button) findViewById(R.id.btn_Logout_2);
        btnSwitch1 = (Button) findViewById(R.id.btn_SwitchType_1);
        btnSwitch2 = (Button) findViewById(R.id.btn_SwitchType_2);
        btnSwitch1.setText(ScanType.getScanTypeName(mFirstType));
        btnConnect1 = (Button) findViewById(R.id.btn_connect_1);
        btnConnectionBalance1 = (Button) findViewById(R.id.btn_connectBalance_1);
        btnConnect2 = (Button) findViewById(R.id.btn_connect_2);
        btnConnectionBalance2 = (Button) findViewById(R.id.btn_connectBalance_2);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        btnLogout2.setOnClickListener(this);
        btnSwitch1.setOnClickListener(this);
        btnSwitch2.setOnClickListener(this);
        btnConnect1.setOnClickListener(this);
        btnConnect2.setOnClickListener(this);
        btnConnectionBalance1.setOnClickListener(this);
        btnConnectionBalance2.setOnClickListener(this);
        // Each Bll object gets the handler it reports connections to: the ring object gets handler
        // and the scale object gets handler1.
        mBtMultipleRingBll = new BtMultipleRingBll(MultipleBTActivity.this, handler);// 声控
        btMultipleWeightBll = new BtMultipleWeightBll(MultipleBTActivity.this, tvUser1,handler1);// 手持设备
        // Both adapters are built over the Bll objects' own device lists. Status changes made on
        // those lists show up once notifyDataSetChanged is called.
        adapterDevices = new BthMultipleDeviceAdapter(this, mBtMultipleRingBll.getLstDevices(), R.layout.item_multiplebt_listview);
        adapterWeightDevices=new BthMultipleWeightDeviceAdapter(this,btMultipleWeightBll.getLstDevices(), R.layout.item_multiplebt_listview);
    }

    /**
     * data1 and scantype are parallel arrays paired by index, so they must keep the same length
     * and order. For example, index 3 pairs the fourth name with code 29.
     */
    private String[] data1 = {"卸车扫描", "到件扫描", "发件扫描", "汽运称重", "航空称重", "装车扫描", "集包扫描", "回流件"};
    private int[] scantype = {96, 17, 18, 29, 44, 97, 3, 90};

    /**
     * Builds the list shown in the type-choice grid. A grid position maps to its type code through
     * this list.
     */
    private void initBusinessData() {
        dataList = new ArrayList<>();
        for (int i = 0; i < data1.length; i++) {
            BusinessChoiceModle choiceModle = new BusinessChoiceModle();
            choiceModle.setBusiness(data1[i]);
            choiceModle.setType(scantype[i]);
            dataList.add(choiceModle);
        }
    }

    /**
     * 切换业务
     */
    public void switchFragment(int type, String mFragmentId, String userid, String pwd) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(mFragmentId);
        // Removal and the add happen in one transaction, so the container never shows two
        // fragments under the same tag.
        if (fragment != null) {
            ft.remove(fragment);
        }
        Bundle bundle = new Bundle();
        bundle.putString(User, userid);
        bundle.putString(Loginpassword, pwd);
        BaseFragment mFragment = getFragmentByType(type);
        mFragment.setArguments(bundle);
        // Any tag other than SecondFragment is treated as the first panel.
        if (mFragmentId.equals(SecondFragment)) {
            mSecondFragment = mFragment;
            ft.add(R.id.container_2, mFragment, mFragmentId);
        } else {
            mFirstFragment = mFragment;
            ft.add(R.id.container_1, mFragment, mFragmentId);
        }
        // A fragment transaction commit runs asynchronously, so the fragment is not attached when
        // this returns. Callers that need it ready must wait.
        ft.show(mFragment).commitAllowingStateLoss();
    }

    /**
     * 根据业务类型获取fragment实例。
     */
    private BaseFragment getFragmentByType(int type) {
        switch (type) {
            case 96:
                return UnTruckMultipleFragment.getInstance();
            case 17:
                return ArrivalInScanFragment.getInstance();
            case 18:
                return TransferOutScanFragment.getInstance();
            case 29:
                return TruckWeightScanFragment.getInstance();
            case 44:
                return AircraftWeightScanFragment.getInstance();
            case 3:
                return PkgCollectScanFragment.getInstance();// 集包扫描
            case 90:
                return RefluxPiecesScanFragment.getInstance();
            case 97:
                return LoadScanFragment.getInstance();
            default:
                break;
        }
        return UnTruckMultipleFragment.getInstance();
    }

    /**
     * Stores the credentials first so both paths can use them. With a network it sends the login
     * as XML through the event system with a progress dialog; without one it checks locally.
     */
    private void login(String userId, String pwd) {
        mSecondUser = userId;
        mSecondPassword = pwd;
        if (DeviceHelper.isNetworkConnected()) {
            LoginModle loginModle = new LoginModle(userId, pwd);
            pushEventWithProgess(YunDaEventCode.Http_Multiple_Login, R.string.login_message, loginModle.toxml());
        } else {
            loginOffline(userId, pwd);
        }
    }

    /**
     * 离线登录
     */
    private void loginOffline(String userId, String pwd) {
        LoginUserBll loginUserBll = new LoginUserBll();
        UserProfileDbModel user = loginUserBll.selectByUserId(userId);
        if (user != null) { // 有用户信息
            if (pwd.equals(user.getPassword())) { // 密码正确
                showCommonDialog("网络未连接，是否离线登录？", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            loginSucceed();
                        }
                    }
                });

            } else {
                AndroidCommonUtil.showMessageVoice("密码错误", context, false);
            }

        } else {
            AndroidCommonUtil.showMessageVoice(getString(R.string.Login_toast_PersonNotExist),
                    context, false);
        }
    }

    /**
     * 登录成功
     */
    private void loginSucceed() {
        isLogin = true;
        tvUser2.setText(mSecondUser);
        btnLogout2.setText(R.string.Common_Logout);
        switchFragment(mSecondType, SecondFragment, mSecondUser, mSecondPassword);
        btnConnect2.setVisibility(View.VISIBLE);
        btnConnectionBalance2.setVisibility(View.VISIBLE);
    }

    /**
     * 第二个按钮点击事件
     */
    private void onClickSecondButton() {
        if (!isLogin) {
            // A type must be chosen before logging in, because loginSucceed creates the fragment
            // from mSecondType.
            if (mSecondType == -1) {
                AndroidCommonUtil.showMessageVoice(getString(R.string.Tips_PleasChoiceType), context, false);
                return;
            }
            LoginDialog.show(context, new LoginDialog.ILoginDialog() {

                @Override
                public void OnClickLogin(String userId, String password) {
                    login(userId, password);
                }

                @Override
                public void OnClickCancel() {
                }
            });
        } else {// 登出
            // Logout runs only after positive confirmation. It closes the slot-12 sockets, marks
            // their devices as not connected, clears all second-panel fields, restores the button
            // labels and removes the second fragment.
            CommonDialog.getDefault(context, getString(R.string.Tips_IsSureLogout, mSecondUser), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (mBtMultipleRingBll != null) {
                            mBtMultipleRingBll.closeSocketByAdd(mSecondBtAdd);
                        }
                        if (btMultipleWeightBll != null) {
                            btMultipleWeightBll.closeSocketByAdd(mSecondBtWeightAdd);
                        }
                        btnConnect2.setVisibility(View.GONE);
                        btnConnectionBalance2.setVisibility(View.GONE);
                        // Only the first device whose address matches the slot-12 MAC is reset,
                        // and then the list refreshes.
                        for (BthDevice btmodel2 : mBtMultipleRingBll.getLstDevices()) {
                            if (btmodel2.getAddress().equals(mSecondBtAdd)) {
                                btmodel2.setStatus("未连接");
                                adapterDevices.notifyDataSetChanged();
                                break;
                            }
                        }

                        for (BthDevice btmodel2 : btMultipleWeightBll.getLstDevices()) {
                            if (btmodel2.getAddress().equals(mSecondBtWeightAdd)) {
                                btmodel2.setStatus("未连接");
                                adapterWeightDevices.notifyDataSetChanged();
                                break;
                            }
                        }
                        // Cleared after the status loops, because those loops need the old
                        // addresses to find the devices.
                        mSecondBtAdd = "";
                        mSecondBtWeightAdd = "";
                        mSecondUser = "";
                        tvUser2.setText(mSecondUser);
                        // Going back to -1 forces a new type choice before the next login.
                        mSecondType = -1;
                        isLogin = false;
                        btnLogout2.setText(R.string.Common_Not_Login);
                        btnSwitch2.setText(R.string.Common_SelectType);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // The fragment is found by tag, so this works whatever instance the field
                        // holds.
                        Fragment fragment = fm.findFragmentByTag(SecondFragment);
                        if (fragment != null) {
                            ft.remove(fragment).commitAllowingStateLoss();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Logout_2:// 登录/登出
                onClickSecondButton();
                break;
            case R.id.btn_SwitchType_1:// 切换业务1
                showChoiceType(btnSwitch1, 1, mFirstType);
                break;
            case R.id.btn_SwitchType_2:// 切换业务2
                showChoiceType(btnSwitch2, 2, mSecondType);
                break;
            case R.id.btn_connectBalance_1:// 称重连接1
                showBtDevice1(tvUser1, 11);
                break;
            case R.id.btn_connect_1:// 声控连接1
                showBtDevice(tvUser1, 11);
                break;
            case R.id.btn_connectBalance_2:// 称重连接2
                if (isLogin)
                    showBtDevice1(tvUser2, 12);

                break;
            case R.id.btn_connect_2:// 声控连接2
                if (isLogin)
                    showBtDevice(tvUser2, 12);
                break;
        }
    }

    /**
     * Does nothing until a device popup has been built. Otherwise it enables the search button
     * when no search is running and disables it while one is.
     */
    public void updateBtSearch(boolean isSearching) {
        if (popBtDevice != null && btnSerachBt != null) {
            if (isSearching == false) {// 不接收广播
                btnSerachBt.setEnabled(true);
                btnSerachBt.setText(R.string.Common_SearhBt);
            } else {// 还在接收广播中
                btnSerachBt.setEnabled(false);
                btnSerachBt.setText("搜索中...");
            }
        }
    }

    /**
     * 搜索蓝牙声控
     */
    private void showBtDevice(View anchor, final int index) {
        View contentView = getLayoutInflater()
                .inflate(R.layout.pop_bt_device, null);
        popBtDevice = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        ListView lvBTDevices = (ListView) contentView.findViewById(R.id.lvBTDevices);
        lvBTDevices.setAdapter(adapterDevices);
        btnSerachBt = (Button) contentView.findViewById(R.id.btn_search);
        // Shows the current search state, so a popup opened during a search has its button
        // disabled.
        updateBtSearch(isSearching);
        btnSerachBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearching = true;
                updateBtSearch(true);
                mBtMultipleRingBll.searchBt();
            }
        });

        lvBTDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup is closed before connecting, so the progress dialog later dismissed by
                // the handler is not hidden behind it.
                popBtDevice.dismiss();
                if (mBtMultipleRingBll != null) {
                    // 把上一个连接的状态恢复至未连接
                    for (BthDevice btmodel2 : mBtMultipleRingBll.getLstDevices()) {
                        if (index == 11) {
                            if (btmodel2.getAddress().equals(mFirstBtAdd)) {
                                btmodel2.setStatus("未连接");
                                break;
                            }
                        } else {
                            if (btmodel2.getAddress().equals(mSecondBtAdd)) {
                                btmodel2.setStatus("未连接");
                                break;
                            }
                        }
                    }
                    // position indexes the same list the adapter shows. It is passed to
                    // clickConnect, and the handler's arg1 uses it to mark the new device
                    // connected.
                    BthDevice btmodel = mBtMultipleRingBll.getLstDevices().get(position);
                    mBtMultipleRingBll.clickConnect(btmodel.getAddress(), index, position);
                }
            }
        });

        popBtDevice.setFocusable(true);
        popBtDevice.setOutsideTouchable(false);
        popBtDevice.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops 20 pixels below the anchor, which is that panel's user label.
        popBtDevice.showAsDropDown(anchor, 0, 20);

    }

    /**
     * 搜索蓝牙称重
     */
    private void showBtDevice1(View anchor, final int index) {
        View contentView = getLayoutInflater()
                .inflate(R.layout.pop_bt_device, null);
        popBtDevice = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        ListView lvBTDevices = (ListView) contentView.findViewById(R.id.lvBTDevices);
        lvBTDevices.setAdapter(adapterWeightDevices);
        btnSerachBt = (Button) contentView.findViewById(R.id.btn_search);
        updateBtSearch(isSearching);
        btnSerachBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearching = true;
                updateBtSearch(true);
                btMultipleWeightBll.searchBt();
            }
        });

        lvBTDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popBtDevice.dismiss();
                if (btMultipleWeightBll != null) {
                    for (BthDevice btmodel2 : btMultipleWeightBll.getLstDevices()) {
                        if (index == 11) {
                            if (btmodel2.getAddress().equals(mFirstBtWeightAdd)) {
                                btmodel2.setStatus("未连接");
                                break;
                            }
                        } else {
                            if (btmodel2.getAddress().equals(mSecondBtWeightAdd)) {
                                btmodel2.setStatus("未连接");
                                break;
                            }
                        }
                    }
                    BthDevice btmodel = btMultipleWeightBll.getLstDevices().get(position);
                    btMultipleWeightBll.clickConnect(btmodel.getAddress(), index, position);
                }
            }
        });

        popBtDevice.setFocusable(true);
        popBtDevice.setOutsideTouchable(false);
        popBtDevice.setBackgroundDrawable(new BitmapDrawable());
        popBtDevice.showAsDropDown(anchor, 0, 20);

    }

    /**
     * 选择业务类型
     */
    private void showChoiceType(View anchor, final int index, int defaultType) {
        View contentView = getLayoutInflater().inflate(R.layout.pop_menu_type,
                null);
        final PopupWindow pop = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        GridView gv_list = (GridView) contentView.findViewById(R.id.gv_list);
        gv_list.setAdapter(new GrideviewAdapter(dataList, MultipleBTActivity.this));
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                pop.dismiss();
                // Converts the grid position to a type code through dataList. For example,
                // position 3 gives 29, not 3.
                int selectIndex = dataList.get(position).getType();
                if (index == 1) {
                    switchScanType(Common.loginUser.getUserID(), Common.loginUser.getPassword(), true, selectIndex);
                } else {
                    switchScanType(mSecondUser, mSecondPassword, false, selectIndex);
                }
            }
        });
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(anchor, 0, 5);
    }

    /**
     * If it targets the first panel, or the second panel while logged in, it confirms and then
     * replaces the fragment. If the second panel is not logged in, it only records the type and
     * label, and the fragment is built later by loginSucceed.
     */
    private void switchScanType(final String userId, final String pwd, final boolean isFirst, final int type) {
        if (isFirst || isLogin) {
            CommonDialog.getDefault(context, "用户：" + userId, getString(R.string.Tips_IsSureSwitch, ScanType.getScanTypeName(type)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isFirst) {
                            mFirstType = type;
                            btnSwitch1.setText(ScanType.getScanTypeName(mFirstType));

                            switchFragment(mFirstType, FirstFragment, userId, pwd);
                            // 这里需要handle 并不等于切换完成
                            handler.postDelayed(new Runnable() {  // 还要传手持秤
                                @Override
                                public void run() {
                                    mFirstFragment.setMAC(mFirstBtAdd);
                                    mFirstFragment.setWeightMAC(mFirstBtWeightAdd);
                                }
                            }, 200);
                        } else {
                            mSecondType = type;
                            btnSwitch2.setText(ScanType.getScanTypeName(mSecondType));
                            switchFragment(mSecondType, SecondFragment, userId, pwd);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSecondFragment.setMAC(mSecondBtAdd);
                                    mSecondFragment.setWeightMAC(mSecondBtWeightAdd);
                                }
                            }, 200);
                        }
                    }

                }
            });
        } else {
            // Example: choosing 17 before logging in sets mSecondType to 17, and a later
            // loginSucceed builds ArrivalInScanFragment with it.
            mSecondType = type;
            btnSwitch2.setText(ScanType.getScanTypeName(mSecondType));
        }
    }

    /**
     * 声控扫描到数据，转发给对应的fragment
     */
    public void onScanned(String barcode, int position) {
        if (position == 11 && mFirstFragment != null) {
            mFirstFragment.onScanned(barcode);
        }
        if (position == 12 && mSecondFragment != null) {
            mSecondFragment.onScanned(barcode);
        }

    }

    /**
     * 手持称重，称重到数据
     */
    public void onWeightData(String barcode, int position) {
        if (position == 11 && mFirstFragment != null) {
            mFirstFragment.onWeightData(barcode);
        }
        if (position == 12 && mSecondFragment != null) {
            mSecondFragment.onWeightData(barcode);
        }

    }


    /**
     * Entry point. defaultType becomes the first panel's initial business type.
     */
    public static void launch(Context mContext, int defaultType) {
        Intent intent = new Intent(mContext, MultipleBTActivity.class);
        intent.putExtra(MultipleBTActivity.DefaultType, defaultType);
        mContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtMultipleRingBll != null) {
            mBtMultipleRingBll.close();
        }

        if (btMultipleWeightBll != null) {
            btMultipleWeightBll.close();
        }
        if (LoginDialog.dialog != null) {
            LoginDialog.dialog.dismiss();
            LoginDialog.dialog = null;
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Multiple_Login) {
            dismissCommonProgressDialog();
            loginSucceed();
        }
    }

    /**
     * Gives access to the ring-result handler. switchScanType also uses this handler to post its
     * delayed MAC hand-off.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Gives access to the scale-result handler, which reacts to what == 4.
     */
    public Handler getHandler1() {
        return handler1;
    }
}
