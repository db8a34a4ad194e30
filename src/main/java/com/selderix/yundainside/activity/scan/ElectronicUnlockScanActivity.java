/*
 * Lets the user scan for Bluetooth LE locks, pick one, connect through a bound lock service, and
 * send encrypted 16-byte commands for a token handshake, battery query, unlock and lock status; it
 * also runs a separate lock SDK listener and stores a GPS row after each successful unlock. A list
 * click calls connect; the services-discovered broadcast makes the handler write the token
 * request; the decrypted reply fills token and queues the battery query; the battery reply then
 * either queues an unlock (auto mode) or closes the progress dialog. The token bytes, macAddress,
 * the reconnect flag and the service object kept on the application are shared between the
 * receiver, the handler and the button clicks.
 */
package com.selderix.yundainside.activity.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.e6gps.library.bloockbusiness.api.E6BloockInterface;
import com.e6gps.library.bloockbusiness.listener.E6BloockListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.db.TmsGpsTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.GpsDBModle;
import com.selderix.yundainside.service.BluetoothLeLockService;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.HexUtils;
import com.selderix.yundainside.util.LocationService;
import com.selderix.yundainside.util.SampleGattAttributes;
import com.selderix.yundainside.view.TitlesListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

@ContentView(R.layout.activity_electronic_unlock_scan)
public class ElectronicUnlockScanActivity extends BaseScanActivity implements View.OnClickListener{

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnUnlock)
    Button btnUnlock;
    @ViewInject(R.id.btnSearchBlue)
    Button btnSearchBlue;
    @ViewInject(R.id.btnBack)
    Button btnBack;
    @ViewInject(R.id.btnLockStatus)
    Button btnLockStatus;
    @ViewInject(R.id.tvConnectStatus)
    TextView tvConnectStatus;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.tvMac)
    TextView tvMac;
    @ViewInject(R.id.tvYiliuMac)
    private TextView tvYiliuMac;

    @ViewInject(R.id.tvYiliuOpera)
    private TextView tvYiliuOpera;

    @ViewInject(R.id.tvCurrentElec)
    TextView tvCurrentElec;
    @ViewInject(R.id.tvCurrentOpera)
    TextView tvCurrentOpera;
    @ViewInject(R.id.cb_autoUnlock)
    CheckBox cbAutoUnlock;

    private TmsGpsTable gpsTable;//定位数据库
    private GpsDBModle gpsDBModle;//位置模型


    /**
     * Session token copied from the 0602 reply (reply bytes 3 to 6); every later command embeds
     * these four bytes, so commands only carry a fresh token once a handshake reply has been
     * parsed.
     */
    private byte[] token = new byte[4];
    /**
     * Filled from bytes 7 and 10 of the token reply and not read again in this class.
     */
    private byte CHIP_TYPE, DEV_TYPE;
    /**
     * Plain 16-byte token request written by handler message 0; it carries no token, since it is
     * the call that obtains one.
     */
    byte[] gettoken = new byte[]{0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Mirrors the auto-unlock checkbox; read when a battery reply arrives to decide whether to
     * queue message 2.
     */
    private boolean isAuto = false;//是否自动开锁
    /**
     * MAC of the last lock clicked in the list; handler message 3 reconnects to this address.
     */
    private String macAddress = "";

    /**
     * Set true by a list click and false in onDestroy; while true, each disconnect broadcast
     * schedules a reconnect 1.5 s later.
     */
    private boolean reconnect = false;//是否重新连接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.bluetoothLockTitle, Common.loginUser.getUserName()));

    }

    @Override
    protected void onStop() {
        super.onStop();
        //当软件后台运行时，启动异步上传gps
        pushEvent(YunDaEventCode.Http_UploadGps, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定位
        Common.gpsRepeatTime =0;
        // Cleared before the receiver and handler go away so no reconnect is queued during
        // teardown.
        reconnect = false;
        if(connection!=null){
            unbindService(connection);
            connection = null;
        }
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Drops every pending message code (0 to 3) so no command or reconnect runs after destroy,
        // then releases the handler.
        if(handler!=null){
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler = null;
        }
        // The service object lives on the application, so it is closed here as well as unbound.
        BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
        if (bluetoothLeService != null){
            bluetoothLeService.close();
        }
        closeYiliu();
    }


    @Override
    public void init() {
        // Titles and the event listener are set up first, then the service bind and SDK start,
        // which answer asynchronously through callbacks.
        super.init();
        onInitTitlesListView();
        onInitEventListenter();
        initBLE();
        initYiliu();

        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each record is built as (name, mac) in onLeScan, so index 0 is the name and
                // index 1 the MAC.
                CommonBindColumn commonBindColumn =  (CommonBindColumn)tlv.getItemAtPosition(position);
                String name = commonBindColumn.getAtIndex(0);
                tvName.setText(""+name);
                String mac = commonBindColumn.getAtIndex(1);
                tvMac.setText(mac);
                // Stored so a later disconnect can reconnect to the same lock through handler
                // message 3.
                macAddress = mac;
                tvConnectStatus.setText("");
                tvCurrentElec.setText("");
                tvCurrentOpera.setText("");
                BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
                if (bluetoothLeService == null){
                    return;
                }
                showCommProgressMissDialog("正在连接，请稍后...");

                // Enables auto-reconnect only once the user has actually chosen a lock.
                reconnect = true;
                //连接蓝牙钥匙
                bluetoothLeService.connect(mac);
            }
        });

        //开启蓝牙接受广播
        registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());

        cbAutoUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAuto = isChecked;
            }
        });

        gpsTable = new TmsGpsTable();
        gpsDBModle = new GpsDBModle();

        // Upload period in milliseconds, set before location updates start.
        Common.gpsRepeatTime =20000;// 上传时间周期
        LocationService.setLocationOption(YunDaApplication.application.locationService.getDefaultLocationClientOption());
        YunDaApplication.application.locationService.start();
    }

    protected void onInitEventListenter() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_UploadGps,this);
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title>titles = new LinkedList<>();
        titles.add(new TitlesListView.Title("名称",80,0));
        // Second column holds the MAC, matching the column index 1 checked by containsInColumn in
        // onLeScan.
        titles.add(new TitlesListView.Title("Mac",0,1));

        tlv.setTitles(titles);
    }


    /**
     * 初始化服务
     */
    private void initBLE(){
        Intent intent = new Intent(this, BluetoothLeLockService.class);
        // Binding completes later in onServiceConnected; until then getBluetoothLeService stays
        // null and every caller here returns early.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * 初始化易流
     */
    private void initYiliu(){
        // Starts the separate lock SDK; its results arrive through onBloockResult and update only
        // the tvYiliu views.
        E6BloockInterface.start(this, "YOUR_APP_ID",
                "YOUR_APP_KEY", new E6BloockListener() {

                    @Override
                    public void onBloockResult(final int code, final String msg) {

                        // SDK results are moved onto the UI thread before any view is touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 以下错误码时记录日志并清空显示
                                if(code==101 ||code==102 || code== 103 || code==104 || code == 105
                                        || code== 201 || code== 202||code== 203||code== 204||code== 205||code== 206
                                        ||code== 207||code== 208 || code==401 || code==501 || code==601 ||code==1002 || code==2000) {
                                    // For the listed codes the message is logged and both SDK
                                    // views are cleared.
                                    MyLog.log("易流:",code+"===="+msg);
                                    tvYiliuOpera.setText("");
                                    tvYiliuMac.setText("");
                                }

                                if(code==302){
                                    tvYiliuOpera.setText("");
                                    // The text from code 302 is kept in tvYiliuMac; that view is
                                    // the only place it is held, and code 306 reads it back as the
                                    // MAC.
                                    tvYiliuMac.setText("" + msg); 
                                }

                                if (code == 305) {
                                    tvYiliuOpera.setText("上锁成功");
                                }

                                if (code == 306) {
                                    // Reads the MAC stored by an earlier 302 result; if none came,
                                    // an empty string is saved with the row.
                                    String mac = tvYiliuMac.getText().toString().trim();
                                    insertGps(mac);
                                    tvYiliuOpera.setText("开锁成功");

                                }
                            }
                        });
                    }
                });
    }

    /**
     * Fills the single shared GpsDBModle with the current coordinates, user and site, then inserts
     * it; any exception is swallowed, so a failed insert leaves no trace on screen.
     */
    private void insertGps(String mac){
        // 记录离线GPS信息，供后台线程上传GPS记录
        try {
            gpsDBModle.setLatitude(Common.gpsLattitude);
            gpsDBModle.setLongitude(Common.gpsLongtitude);
            gpsDBModle.setAltitude(0);
            gpsDBModle.setMacAddress(mac); // 此处的MAC地址为蓝牙设备的物理地址
            gpsDBModle.setRecordTime(DateUtil.getDateTime(new Date()));
            gpsDBModle.setSiteId(Common.loginUser.getSiteID());
            gpsDBModle.setUserId(Common.loginUser.getUserID());
            // Type "1" marks the row as an unlock record.
            gpsDBModle.setScantype("1");// 代表开锁数据记录
            gpsTable.insert(gpsDBModle);
        } catch (Exception e) {}
    }

    private void closeYiliu(){
        E6BloockInterface.stop();
    }

    /**
     * 处理蓝牙返回数据。
     * @param hexData
     */
    private void parseData(String hexData){
        // Replies shorter than 16 bytes, or hex that fails to convert, are ignored; only the first
        // 16 bytes form the encrypted block.
        byte[] data = HexUtils.hexStringToBytes(hexData);
        if (data == null || data.length < 16) {
            return;
        }
        byte[] data2 = new byte[16];
        System.arraycopy(data, 0, data2, 0, 16);

        // Decrypts with the shared key from SampleGattAttributes; a null result ends parsing.
        byte[] str = BluetoothLeLockService.Decrypt(data2, SampleGattAttributes.key);
        if (str == null) {
            return;
        }
        // Upper-cased so the prefix checks below match hex letters such as CB, 0F and 0D.
        final String hexString = HexUtils.bytesToHexString(str).toUpperCase();

        // Branches are picked by the command bytes at the start of the decrypted block; the first
        // matching prefix wins.
        if(hexString.startsWith("0602")){// 获取token回应
            if(str != null && str.length == 16) {
                if(str[0] == 0x06 && str[1] == 0x02) {
                    token[0] = str[3];
                    token[1] = str[4];
                    token[2] = str[5];
                    token[3] = str[6];
                    CHIP_TYPE = str[7];
                    DEV_TYPE = str[10];
                }
            }

            // Queues the battery query 500 ms later, after token has been updated.
            handler.sendEmptyMessageDelayed(1, 500);
        }else if(hexString.startsWith("0202")) {// 询问电量回应
            // 020201FF is treated as failure; any other 0202 reply takes the fourth byte as the
            // charge.
            if (hexString.startsWith("020201FF")){// 获取电量失败
                tvCurrentElec.setText("获取电量失败");
            }else if (hexString.length() >= 8) {
                // 获取锁的电量
                int ele = 0xFF & Integer.parseInt(hexString.substring(6, 8), 16);
                final String electric = String.valueOf(ele);
                tvCurrentElec.setText(electric);
            }

            // In auto mode the progress dialog stays up and the unlock is sent 500 ms later;
            // otherwise the dialog closes here.
            if(isAuto){
                handler.sendEmptyMessageDelayed(2,500);//自动发送开锁
            }else{
                dismissCommonProgressDialog();//结束进度条
            }

        }else if(hexString.startsWith("0502")){// 开锁回应
            // The unlock reply ends the wait begun by the connect or auto-unlock flow.
            dismissCommonProgressDialog();//结束进度条
            if(hexString.startsWith("05020101")){ // 开锁失败
                tvCurrentOpera.setText("开锁失败");
            }else{
                //开锁成功，记录gps信息，供后台线程上传
                insertGps(tvMac.getText().toString().trim());
                tvCurrentOpera.setText("开锁成功");
            }
        }else  if(hexString.startsWith("050F")){ //锁状态回应
            // Status, reset and lock replies use the same pattern: 0101 after the two command
            // bytes means closed or failed, anything else means open or success.
            if(hexString.startsWith("050F0101")){//关闭
                tvCurrentOpera.setText("锁已关闭");
            }else{
                tvCurrentOpera.setText("锁已开启");
            }
        }else  if(hexString.startsWith("050D")){
            if(hexString.startsWith("050D0101")){//复位失败
                tvCurrentOpera.setText("复位失败");
            }else{
                tvCurrentOpera.setText("复位成功");
            }
        }else  if(hexString.startsWith("0508")){
            if(hexString.startsWith("05080101")){//上锁失败
                tvCurrentOpera.setText("上锁失败");
            }else{
                tvCurrentOpera.setText("上锁成功");
            }
        }else if(hexString.startsWith("CB0503")){
            // 收到CB0503时回写带密码和token的指令
            BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
            // 3 header bytes, 6 password bytes, 4 token bytes and 3 zero pads make the required
            // 16-byte block.
            byte[] sendDataBytes = new byte[]{0x05, 0x04, 0x06,
                    SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                    SampleGattAttributes.password[3], SampleGattAttributes.password[4], SampleGattAttributes.password[5],
                    token[0],token[1],token[2],token[3],
                    0x00, 0x00, 0x00};

            bluetoothLeService.writeCharacteristic(sendDataBytes);
        }
    }

    /**
     * 蓝牙服务连接服务
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service is published on the application only if initBluetooth succeeds;
            // otherwise it stays unavailable and all guarded calls do nothing.
            BluetoothLeLockService bluetoothLeService = ((BluetoothLeLockService.LocalBinder)iBinder).getService();
            if (bluetoothLeService.initBluetooth()){
                YunDaApplication.application.setBluetoothLeService(bluetoothLeService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the shared reference makes every later command path return early.
            YunDaApplication.application.setBluetoothLeService(null);
        }
    };

    /**
     * 扫描设备回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int i, final byte[] bytes) {
            // Appending "" turns a null name or address into the text "null" rather than failing.
            String deviceMac = bluetoothDevice.getAddress()+"";
            String deviceName = bluetoothDevice.getName()+"";
            // Scan callbacks repeat for the same device; the MAC column check keeps one row per
            // lock.
            boolean flag = tlv.containsInColumn(deviceMac,1);
            if (!flag){
               tlv.addRecord(new CommonBindColumn(deviceName,deviceMac));
            }
        }
    };

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            switch (action){
                // Action strings come from the filter built by
                // SampleGattAttributes.makeGattUpdateIntentFilter.
                case "com.nokelock..ACTION_GATT_CONNECTED" :
                    tvConnectStatus.setText("已连接");
                    break;
                case "com.nokelock..ACTION_GATT_DISCONNECTED" :
                    tvConnectStatus.setText("已断开");
                    if (reconnect){
                        handler.sendEmptyMessageDelayed(3,1500);//重新连接
                    }
                    break;
                case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED" :
                    // Waits 2 s after service discovery before writing the token request.
                    handler.sendEmptyMessageDelayed(0,2000);//发送token
                    break;
                case "com.nokelock..ACTION_BLE_REAL_DATA" :
                    // The notification payload arrives as a hex string and is decoded and
                    // decrypted by parseData.
                    String s = paramIntent.getStringExtra("data");
                    parseData(s);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED :
                    Log.e("msg","state_changed");
                    break;
            }
        }
    };

    /**
     * 消息处理
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // All messages need the service; if it is missing the message is dropped without being
            // retried.
            BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
            if (bluetoothLeService == null){
                return;
            }
            switch (msg.what){
                case 0://token request
                    bluetoothLeService.writeCharacteristic(gettoken);
                    break;
                case 1://询问电量
                    // Battery query: four header bytes, the token at positions 4 to 7, then zero
                    // padding to 16 bytes.
                    byte[] sendDataBytes = new byte[]{0x02, 0x01, 0x01, 0x01, token[0],token[1],token[2],token[3],
                            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    bluetoothLeService.writeCharacteristic(sendDataBytes);
                    break;
                case 2://自动开锁
                    // Same layout as the manual unlock in onClick, stored in the shared
                    // sendDataBytes field.
                    ElectronicUnlockScanActivity.this.sendDataBytes = new byte[]{0x05, 0x01, 0x06,
                            SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                            SampleGattAttributes.password[3], SampleGattAttributes.password[4], SampleGattAttributes.password[5],
                            token[0],token[1],token[2],token[3],
                            0x00, 0x00, 0x00};

                    bluetoothLeService.writeCharacteristic(ElectronicUnlockScanActivity.this.sendDataBytes);
                    break;
                case 3:
                    // Retries the connection to the address saved by the last list click.
                    bluetoothLeService.connect(macAddress);//重新连接
                    break;
            }

        }
    };

    /**
     * Holds the last command built by onClick or handler message 2; each writer replaces it before
     * use.
     */
    byte[] sendDataBytes = null;

    @Override
    @OnClick({R.id.btnUnlock , R.id.btnSearchBlue,R.id.btnLockStatus,R.id.btnBack})
    public void onClick(View view) {
        // The unlock uses whatever token the last handshake stored.
        if (view == btnUnlock){//验证开锁
            BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
            if (bluetoothLeService == null){
                return;
            }
            sendDataBytes = new byte[]{0x05, 0x01, 0x06,
                    SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                    SampleGattAttributes.password[3], SampleGattAttributes.password[4], SampleGattAttributes.password[5],
                    token[0], token[1], token[2], token[3],
                    0x00, 0x00, 0x00};
            bluetoothLeService.writeCharacteristic(sendDataBytes);
        }else if(view == btnLockStatus){
            BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
            if (bluetoothLeService == null){
                return;
            }

            // Lock-status query; its reply is handled by the 050F branch of parseData.
            sendDataBytes = new byte[]{0x05, 0x0E, 0x01, 0x01, token[0],token[1],token[2],token[3],
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            bluetoothLeService.writeCharacteristic(sendDataBytes);
        }else if(view == btnSearchBlue){
            //搜索设备
            startScanDevice();
        }else if(view == btnBack){
            //退出
            backPressDialog();
        }
    }

    /**
     * Clears the list, scans only for devices advertising the lock service UUID, and stops the
     * scan and dialog after 5000 ms through the handler.
     */
    private void startScanDevice(){
        BluetoothLeLockService bluetoothLeService = YunDaApplication.application.getBluetoothLeService();
        if (bluetoothLeService == null){
            return;
        }
        final BluetoothAdapter mBluetoothAdapter = bluetoothLeService.getmBluetoothAdapter();
        if (mBluetoothAdapter == null){
            return;
        }
        tlv.clear();
        showCommProgressDialog("正在搜索");
        // Results arrive in leScanCallback, which adds each new MAC to the list.
        mBluetoothAdapter.startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID},leScanCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissCommonProgressDialog();
                mBluetoothAdapter.stopLeScan(leScanCallback);
            }
        },5000);
    }

    /**
     * Starts this screen from any context.
     */
    public static void launch(Context context){
        context.startActivity(new Intent(context,ElectronicUnlockScanActivity.class));
    }

}
