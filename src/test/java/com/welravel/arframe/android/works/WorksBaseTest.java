/*
 * Shared helpers for the works tests: they sign in through the test server, make PNG bytes, send
 * raw HTTP requests and feed a View synthetic touches. storeWork chains them, so it needs a token
 * from logIn first. It fetches an STS grant, PUTs a 300-pixel picture under a fresh object key,
 * then saves that object's URL as a work and returns the new id.
 */
package com.welravel.arframe.android.works;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welravel.arframe.android.AppTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.imaging.CacheManager;

abstract class WorksBaseTest extends AppTestSupport {

    static String logIn(String phone) {
        String token = server.login(phone);
        CacheManager.getInstance().putString("token", token);
        // The cached user id is the fixed "8", whatever phone was given.
        CacheManager.getInstance().putString("user_id", "8");
        return token;
    }

    static byte[] png(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Redirects are not followed. */
    static HttpURLConnection http(String method, String url, Map<String, String> headers, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setInstanceFollowRedirects(false);
        headers.forEach(c::setRequestProperty);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Reading the status sends the request and waits for the reply, so callers get a finished
        // exchange.
        c.getResponseCode();
        return c;
    }

    static JsonObject data(HttpURLConnection c) throws Exception {
        // getInputStream throws for a 4xx or 5xx status, so a failed call throws here instead of
        // returning data.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
    }

    /** Uploads a one-colour picture with an STS grant, saves it as a work; returns its id. */
    static int storeWork(String token, int color) throws Exception {
        // nanoTime keeps each key distinct from earlier ones, as in works/w123456789.png.
        String base = server.baseUrl(), key = "works/w" + System.nanoTime() + ".png";
        JsonObject sts = data(http("GET", base + "/aruserworld/oss/query/sts", Map.of("token", token), null));
        assertEquals(200, http("PUT", base + "/" + key, Map.of("Authorization", "OSS " + sts.get("accessKeyId").getAsString() + ":s",
                "x-oss-security-token", sts.get("securityToken").getAsString()), png(color, 300)).getResponseCode());
        // The saved size, 300 by 300, matches the picture that png(color, 300) made.
        String json = "{\"worksUrl\":\"" + server.objectUrl(key) + "\",\"worksWidth\":300,\"worksHeight\":300}";
        return data(http("POST", base + "/aruserworld/userworks/save/work", Map.of("token", token, "Content-Type",
                "application/json"), json.getBytes("UTF-8"))).get("id").getAsInt();
    }

    /** A finger down the view from y0 to y1 in ten moves; a tap when y0 == y1. */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // With y0 100 and y1 200, the moves land at 110, 120 and so on up to 200, at t+10 to t+100
        // ms. Equal ends skip the loop, which leaves only a down and an up.
        for (int i = 1; i <= 10 && y0 != y1; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up comes 10 ms after the last move, at the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static void tap(View v) {
        drag(v, v.getHeight() / 2f, v.getHeight() / 2f);
    }
}
