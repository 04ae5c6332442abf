package com.solvimex.bedding.smartbedwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens: type, tap and wait for the answer, follow to the next screen. */
class Steps {
    /** Types text into the edit text inside an OREInputView (or any view holding one). */
    static void type(Activity screen, int inputId, String text) {
        edit(screen.findViewById(inputId)).setText(text);
    }

    static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the screen shows this text (once its list is laid out). */
    static boolean shows(Activity screen, String text) {
        Cloud.await(() -> true);
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    /** Taps the row (or button) that shows this text. */
    static void tapText(Activity screen, String text) {
        Cloud.await(() -> find(screen.getWindow().getDecorView(), text) != null);
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view and returns the toast it leads to (a local check or the server's answer). */
    static String tap(Activity screen, int id) {
        return tap(screen.findViewById(id));
    }

    static String tap(View view) {
        ShadowToast.reset();
        view.performClick();
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the screen starts the given activity, then builds that screen from its intent. The
     * location permission screen that the main screen starts on each resume is passed over.
     */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        Intent intent;
        do {
            Cloud.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            intent = shadowOf(screen).getNextStartedActivity();
        } while (type != PermissionsActivity.class && intent.getComponent().getClassName().equals(PermissionsActivity.class.getName()));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher, region chosen by its button, then Next: the login screen. */
    static LoginActivity login(int regionButton) {
        RegionalActivity region = Robolectric.buildActivity(RegionalActivity.class).setup().get();
        region.findViewById(regionButton).performClick();
        region.findViewById(R.id.region_btn_next).performClick();
        return next(region, LoginActivity.class);
    }

    /** On the login screen: switches to email, logs in, and returns the main screen it opens. */
    static FunctionActivity logInByEmail(LoginActivity screen, String email, String password) {
        screen.findViewById(R.id.login_text_change).performClick();
        type(screen, R.id.login_input_account, email);
        type(screen, R.id.login_input_password, password);
        screen.findViewById(R.id.login_btn_signin).performClick();
        return next(screen, FunctionActivity.class);
    }

    /** Makes an account on the cloud (a phone with its prefix, or an email), as the sign-up screen would. */
    static void register(Cloud cloud, String account, String password) {
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        OREUserManager users = OREUserManager.getInstance();
        final String[] answer = {null};
        OREHttpCallback done = new OREHttpCallback() {
            @Override public void onResponse(JSONObject data) { answer[0] = "ok"; }
            @Override public void onFailure(String result, String error) { answer[0] = error; }
        };
        boolean email = account.contains("@");
        if (email) users.sendCodeWithEmail(account, done); else users.sendCodeWithMobile(account, done);
        Cloud.await(() -> answer[0] != null);
        answer[0] = null;
        String code = cloud.server.lastCode(account);
        if (email) users.registerWithEmail(account, password, code, done); else users.registerWithMobile(account, password, code, done);
        Cloud.await(() -> "ok".equals(answer[0]));
    }
}
