package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.UserConfirmActivity;
import com.selderix.yundainside.activity.WorkTypeChoiceActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreAcceptScanActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreSendScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndTeamJobsTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** Log in and take the work-group screen's popup choice (1 = cloud store, 2 = matter); returns the business menu. */
    private static BusinessOperMenuActivity loginByPopup(int button) {
        App.pointAtServer();
        LoginActivity login = App.start(LoginActivity.class, App.launcherIntent());
        App.type(login, R.id.etSiteNum, App.SITE);
        if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) { // a new device confirms its site
            assertTrue(CommonDialog.dialog.findViewById(R.id.btnYes).performClick());
            App.idle();
        }
        App.type(login, R.id.etStaffNum, App.STAFF);
        App.type(login, R.id.etPassword, App.PASSWORD);
        App.click(login, R.id.btnLogin);
        WorkTypeChoiceActivity choice = App.waitForNext(login, WorkTypeChoiceActivity.class);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(YunDaApplication.application).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(button).performClick());
        App.idle();
        UserConfirmActivity confirm = App.next(choice, UserConfirmActivity.class);
        App.click(confirm, R.id.btnYes);
        MainMenuActivity menu = App.next(confirm, MainMenuActivity.class);
        App.click(menu, R.id.btnBusiness);
        return App.next(menu, BusinessOperMenuActivity.class);
    }

    @Test
    public void j60CloudStoreDispatchShowsTheBoxDetails() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_cloudStore);
        App.click(bom, R.id.btnOper02);
        CloudstoreSendScanActivity send = App.next(bom, CloudstoreSendScanActivity.class);
        App.scan("P12345"); // not a box
        App.scan("201901010000000001");
        App.waitUntil("box details", () -> !App.text(send, R.id.tv_totalNumber).isEmpty());
        assertEquals("1", App.text(send, R.id.tv_totalNumber));
        assertEquals("东城网点", App.text(send, R.id.tv_acceptStation));
    }
}
