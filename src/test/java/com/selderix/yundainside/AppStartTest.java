package com.selderix.yundainside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selderix.yundainside.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher entry of the manifest opens the login screen (README: start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    @Test
    public void launcherEntryOpensLoginScreen() {
        // The settings must be written before the screen starts, so no request goes to a default
        // address.
        App.pointAtServer();
        // This checks the manifest mapping itself before starting the screen.
        assertEquals(LoginActivity.class.getName(), App.launcherIntent().getComponent().getClassName());
        LoginActivity login = App.start(LoginActivity.class, App.launcherIntent());
        StringBuilder screen = new StringBuilder("== " + login.getTitle() + " (back-end stand-in at " + App.server().url() + ")\n");
        print(login.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertTrue(login.findViewById(R.id.etSiteNum).isShown());
        assertTrue(login.findViewById(R.id.etStaffNum).isShown());
        assertTrue(login.findViewById(R.id.etPassword).isShown());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    /**
     * Walks the view tree depth first and prints only leaf TextViews that are shown; EditText and
     * Button extend TextView, so they are listed too.
     */
    private static void print(View view, StringBuilder out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Views without a positive id get a blank name, since looking up the resource name
            // needs a real id.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            // Pads the class and id name into columns 12 and 14 wide, then adds the text and any
            // hint in brackets.
            out.append(String.format("%-12s %-14s %s%s%n", view.getClass().getSimpleName(), name, text.getText(),
                    text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
    }
}
