/*
 * Sends one analytics event with the login page's result fields.
 */
package app.imaging;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTrackUtils {
    public static void trackLoginResult(String page_name, String operation_type, String is_success, String fail_reason, String is_Login) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("page_name", page_name);
            properties.put("operation_type", operation_type);
            properties.put("is_success", is_success);
            properties.put("fail_reason", fail_reason);
            // is_login is added only when it is non-empty; the other four fields are always put as
            // given.
            if (!TextUtils.isEmpty(is_Login)) {
                properties.put("is_login", is_Login);
            }
            SensorsDataAPI.sharedInstance()
                    .track("arframe_loginpage_result", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
