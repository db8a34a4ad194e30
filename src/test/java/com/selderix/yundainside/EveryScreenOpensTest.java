/*
 * Logs in, collects the intents that launch helpers build with extras, and registers the lock
 * service's binder. It then starts every manifest activity, using a collected intent when its
 * class matches and a bare intent otherwise. Each failure is recorded by its deepest cause, and
 * the test fails with the full list.
 */
package com.selderix.yundainside;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.selderix.yundainside.activity.query.QueryDetailActivity;
import com.selderix.yundainside.activity.scan.BoxListActivity;
import com.selderix.yundainside.activity.team.TeamManagerTerminalScanActivity;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.InstorageBillResponseModle;
import com.selderix.yundainside.service.BluetoothLeLockService;
import com.selderix.yundainside.view.TitlesListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every activity of the manifest opens with its layout, strings and views (logged in, as the menus open them). */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        // The screens expect a logged-in user and downloaded base data, as they have when opened
        // from the menu.
        Activity menu = App.loginToMainMenu();
        // the screens whose launch passes extras, opened the way their callers open them
        List<Intent> launched = new ArrayList<>();
        // These helpers only record their intents on the menu's shadow; the loop below takes them
        // back.
        QueryDetailActivity.launch(menu, Collections.singletonList(new TitlesListView.Title("运单号", 100, 1)), new CommonBindColumn("1000000001"));
        Bundle box = new Bundle();
        // A response with an empty data list gives the box list screen the extra it reads.
        box.putSerializable("object", new Gson().fromJson("{code:'Y',msg:'',data:[]}", InstorageBillResponseModle.class));
        BoxListActivity.launchResult(menu, box);
        TeamManagerTerminalScanActivity.launch(menu, 976, "01", "A", "08:00", "20:00");
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) {
            launched.add(i);
        }
        // the lock screen binds the lock service, as Android hands a bound service's binder back
        Intent lock = new Intent(YunDaApplication.application, BluetoothLeLockService.class);
        // Makes bindService hand back the service's real binder, so the lock screen can connect
        // without a running service.
        shadowOf(YunDaApplication.application).setComponentNameAndServiceForBindService(lock.getComponent(),
                Robolectric.buildService(BluetoothLeLockService.class, lock).create().get().onBind(lock));
        ActivityInfo[] activities = YunDaApplication.application.getPackageManager()
                .getPackageInfo(YunDaApplication.application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Only activity classes are listed under GET_ACTIVITIES, so the unchecked cast holds.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(YunDaApplication.application, type);
            // If more than one intent matches, the last one wins.
            for (Intent i : launched) {
                if (i.getComponent().getClassName().equals(info.name)) {
                    intent = i;
                }
            }
            // Catching Throwable keeps one broken screen from hiding the rest.
            try {
                App.start(type, intent);
            } catch (Throwable e) {
                Throwable root = e;
                // Lifecycle errors can arrive wrapped, so the deepest cause names the real
                // failure.
                while (root.getCause() != null) {
                    root = root.getCause();
                }
                failures.add(info.name + ": " + root);
            }
        }
        assertTrue(activities.length + " activities, failed:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
