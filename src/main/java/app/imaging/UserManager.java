/*
 * An eagerly built singleton that reads login state from CacheManager and opens the phone-number
 * login screen. isLoggedIn forwards to isLogin.
 */
package app.imaging;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravel.arframe.android.activities.PhoneNumberLoginActivity;

/**
 * Login state, read from what login ("token") and the user-info query ("user_id") cache; logout
 * removes both.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        CacheManager cache = CacheManager.getInstance();
        // Both values must be non-empty; for example, a cached token without a user_id still
        // counts as logged out.
        return !TextUtils.isEmpty(cache.getString("token", "")) && !TextUtils.isEmpty(cache.getString("user_id", ""));
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public void startLogin(Context context) {
        Intent intent = new Intent(context, PhoneNumberLoginActivity.class);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // added.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
