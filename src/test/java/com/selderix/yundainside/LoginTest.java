/*
 * Logs in through work group choice and confirmation, then checks the session user, the stored
 * profile row and the menu.
 */
package com.selderix.yundainside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.util.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    @Test
    public void loginThroughWorkGroupAndConfirmToMainMenu() {
        MainMenuActivity menu = App.loginToMainMenu();
        // The logged-in user held in Common matches the staff number typed.
        assertEquals(App.STAFF, Common.loginUser.getUserID());
        // The login stores the user's profile in the app's database.
        assertFalse(App.rows("SELECT * FROM tmsLoginUserProfile WHERE USERID=?", App.STAFF).isEmpty());
        assertTrue(menu.findViewById(R.id.btnBusiness).isShown());
    }
}
