/*
 * Exercises the app's network layer end to end against the test server from AppTestSupport,
 * through the same ApiClient, RxNet, RxHelper and OssUploader code the screens use. Each ApiClient
 * call takes a callback, and the call and ok helpers turn that asynchronous answer into a returned
 * value by polling waitFor until a done flag is set. Requests ApiClient has no method for go
 * through rxGet. URLs the server hands back are fetched with a plain OkHttp client that keeps
 * redirects, so a redirect's status and Location can be checked. Tests needing a session run login
 * first, which leaves the token in CacheManager; the others only call initSdks before their first
 * request.
 */
package com.welravel.arframe.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.ArApplication;
import com.welravel.arframe.android.net.model.AliKeyTokenBean;
import com.welravel.arframe.android.net.model.CheckImageResultBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.InitBean;
import com.welravel.arframe.android.net.model.LoginResultBean;
import com.welravel.arframe.android.net.model.OpusBean;
import com.welravel.arframe.android.net.model.SaveWorkResultBean;
import com.welravel.arframe.android.net.model.UserInfoBean;
import com.welravel.arframe.android.net.model.VersionUpdateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import app.imaging.CacheManager;
import app.imaging.TimeUtils;
import app.net.RxNet;
import app.net.api.ApiClient;
import app.net.api.RequestCallback;
import app.net.response.RxHelper;
import io.reactivex.Observable;
import app.upload.OssUploader;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** One short test per group of endpoints, through the app's own ApiClient against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends AppTestSupport {

    /** Outcome of one ApiClient call: data, or the code and message given to onFailure. */
    private static final class Result<T> {
        /**
         * Volatile because the callbacks may run on another thread than the one polling it; each
         * callback writes it last, so once the poller sees true, data, code and msg are already
         * visible.
         */
        volatile boolean done;
        /**
         * Set only by onFailure; on success code stays 0 and msg null.
         */
        boolean failed;
        T data;
        int code;
        String msg;
    }

    private static ApiClient api() {
        return ApiClient.getInstance();
    }

    /**
     * Hands a fresh callback to the request lambda, then blocks until either onSuccess or
     * onFailure has run, failing the test with "no answer" if waitFor gives up; onStart is
     * ignored. Returns the whole Result so tests that expect a refusal can read its code and
     * message.
     */
    private static <T> Result<T> call(Consumer<ApiClient.ResultCallback<T>> request) throws InterruptedException {
        Result<T> r = new Result<>();
        request.accept(new ApiClient.ResultCallback<T>() {
            @Override public void onStart() { }
            @Override public void onSuccess(T data) { r.data = data; r.done = true; }
            @Override public void onFailure(int code, String msg) { r.failed = true; r.code = code; r.msg = msg; r.done = true; }
        });
        assertTrue("no answer", waitFor(() -> r.done));
        return r;
    }

    /**
     * Same as call, but any onFailure fails the test with the server's code and message in the
     * assertion text; returns the data, which is null if the server sent none.
     */
    private static <T> T ok(Consumer<ApiClient.ResultCallback<T>> request) throws InterruptedException {
        Result<T> r = call(request);
        assertFalse("failed: " + r.code + " " + r.msg, r.failed);
        return r.data;
    }

    /** A GET through RxNet, as the app makes the calls ApiClient has no method for. */
    private static <T> T rxGet(String url, Class<T> cls) throws InterruptedException {
        // A one-slot array the anonymous callback can write. It holds either the data or an
        // AssertionError carrying the failure code and message, so the wait below ends on both
        // outcomes. A success with null data leaves the slot null, and the wait then fails as if
        // no answer came.
        Object[] out = new Object[1];
        RxNet.getInstance().get(url, cls, new RequestCallback<T>() {
            @Override public void onSuccess(T data) { out[0] = data; }
            @Override public void onFailure(String code, String msg, T data) { out[0] = new AssertionError(code + " " + msg); }
        });
        assertTrue(waitFor(() -> out[0] != null));
        // Rethrows on the test thread so the failure is reported by this test rather than lost in
        // the callback.
        if (out[0] instanceof AssertionError) throw (AssertionError) out[0];
        return cls.cast(out[0]);
    }

    /**
     * Builds a new client for each call with redirects off and runs the request synchronously, so
     * a 302 such as the short link's comes back as is, with its Location header readable.
     */
    private static Response fetch(String url) throws Exception {
        return new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(url).build()).execute();
    }

    /** Logs in by SMS code as the login screen does; the session token is kept by the app. */
    private static void login(String phone) throws Exception {
        // SDK setup must run before the first request, as in every test here.
        ArApplication.instance.initSdks();
        // 86 is passed as the country code. The server records the code it issued, so no real SMS
        // is needed.
        ok((ApiClient.ResultCallback<String> cb) -> api().sendVerifyCode(phone, 86, cb));
        // server.lastCode reads the code the test server issued for this phone, completing the
        // same two-step login the screen performs.
        ok((ApiClient.ResultCallback<LoginResultBean> cb) -> api().loginWithPhone(phone, server.lastCode(phone), cb));
        // Login only counts as done if a non-empty token was stored under "token".
        assertFalse(CacheManager.getInstance().getString("token", "").isEmpty());
    }

    @Test
    public void initAndHomeInit() throws Exception {
        // (SplashActivityTest follows the splash screen, which caches these values.)
        ArApplication.instance.initSdks();
        InitBean init = ok(cb -> api().initSystem(cb));
        // The CDN base points at the test server, so every asset URL the app builds from it is
        // served locally.
        assertEquals(server.baseUrl() + "/cdn/", init.getCdnurl());
        // Both agreement URLs from init must be reachable: the privacy page returns HTML and the
        // service terms answer 200.
        assertTrue(fetch(init.getPrivacyAgreementUrl()).body().string().contains("<html"));
        assertEquals(200, fetch(init.getUserServiceUrl()).code());
        String homeInit = "https://gate.app.example/user/home/init";
        // By default the home init call answers false; with the server's privacy reprompt flag set
        // it answers true.
        assertFalse(rxGet(homeInit, Boolean.class));
        server.setPrivacyReprompt(true);
        try {
            assertTrue(rxGet(homeInit, Boolean.class));
        } finally {
            // Resets the flag in finally so it does not stay set when the assertion above fails.
            server.setPrivacyReprompt(false);
        }
    }

    @Test
    public void versionCheck() throws Exception {
        ArApplication.instance.initSdks();
        String pkg = context().getPackageName();
        // Version code 1 counts as outdated: the server asks for an upgrade and its download URL
        // answers 200.
        VersionUpdateBean old = ok(cb -> api().checkVersion(pkg, 1, cb));
        assertEquals(1, old.getNeedUpgrade());
        assertEquals(200, fetch(old.getUpdateUrl()).code());
        // Reporting the server's own lastVersionCode means no upgrade is needed, and the update
        // URL then comes back as an empty string.
        VersionUpdateBean current = ok(cb -> api().checkVersion(pkg, old.getLastVersionCode(), cb));
        assertEquals(0, current.getNeedUpgrade());
        assertEquals("", current.getUpdateUrl());
    }

    @Test
    public void smsLoginQueryAndEditUser() throws Exception {
        login("13800000003");
        UserInfoBean user = ok(cb -> api().queryUserInfo(cb));
        // Login and queryUserInfo leave the phone number and the user id in CacheManager under
        // these keys.
        assertEquals("13800000003", CacheManager.getInstance().getString("phone_num", ""));
        assertEquals(user.getUserId(), CacheManager.getInstance().getString("user_id", ""));
        user.setNickName("框友");
        // Sends the modified bean back; success updates both the cached nickname and what the
        // server returns on the next query.
        ok((ApiClient.ResultCallback<String> cb) -> api().editUserInfo(user, cb));
        assertEquals("框友", CacheManager.getInstance().getString("user_nice_name", ""));
        assertEquals("框友", ok((ApiClient.ResultCallback<UserInfoBean> cb) -> api().queryUserInfo(cb)).getNickName());
    }

    @Test
    public void opinionsReachTheServer() throws Exception {
        ArApplication.instance.initSdks();
        ok((ApiClient.ResultCallback<String> cb) -> api().submitOpinion("  相框很好看  ", cb));
        // The padded text is found among the server's opinions in its trimmed form.
        assertTrue(server.opinions().contains("相框很好看"));
        ok((ApiClient.ResultCallback<String> cb) -> api().submitWorksOpinion("77", "请再审一次", cb));
        // A work opinion is filed under the given work id; exactly one entry is expected for "77".
        assertEquals(List.of("请再审一次"), server.workOpinions("77"));
    }

    @Test
    public void catalogueZipIsDownloadedAndUnzipped() throws Exception {
        // The device has free space (RxHelper checks the external storage before a download).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ArApplication.instance.initSdks();
        List<FrameGroupListBean> groups = ok(cb -> api().queryFrameGroups(cb));
        // Uses the first source of the first frame group, which must be a .zip on the test server.
        String zipUrl = groups.get(0).getSourceList().get(0).getSourceUrl();
        assertTrue(zipUrl, zipUrl.startsWith(server.baseUrl()) && zipUrl.endsWith(".zip"));
        // One-slot arrays for the callback. path[0] is set on failure too, as a "failed ..." text,
        // so the wait ends either way and assertNotNull reports that text.
        String[] path = new String[1];
        List<?>[] files = new List<?>[1];
        api().downloadZip(context(), "frame", zipUrl, new ApiClient.ZipCallback() {
            @Override public void onFailure(int code, String msg) { path[0] = "failed " + code + " " + msg; }
            @Override public void onSuccess(String p, List<String> f) { files[0] = f; path[0] = p; }
        });
        assertTrue(waitFor(() -> path[0] != null));
        assertNotNull(path[0], files[0]);
        assertFalse(files[0].isEmpty());
        // Every file reported by the unzip must exist with some content.
        for (Object f : files[0]) assertTrue(f + " missing", new File((String) f).length() > 0);
        // The whole archive arrived (the app asks for "bytes=0-" and sizes the file by Content-Length).
        byte[] expected = fetch(zipUrl).body().bytes();
        // The saved archive must equal, byte for byte, what a direct fetch of the same URL
        // returns.
        assertArrayEquals(expected, Files.readAllBytes(new File(path[0]).toPath()));
        // Sent without a length (chunked), it is saved whole all the same.
        File chunked = new File(context().getCacheDir(), "chunked.zip");
        String[] saved = new String[1];
        // A body with content length -1 stands for a chunked answer with no Content-Length. It is
        // fed straight into the RxHelper download transformer, and the subscriber gets either the
        // saved path or a "failed" text.
        Observable.just(ResponseBody.create(null, -1, new Buffer().write(expected)))
                .compose(RxHelper.downloadFile(chunked.getPath(), 0, null))
                .subscribe(p -> saved[0] = p, e -> saved[0] = "failed " + e);
        assertTrue(waitFor(() -> saved[0] != null));
        assertEquals(chunked.getPath(), saved[0]);
        assertArrayEquals(expected, Files.readAllBytes(chunked.toPath()));
    }

    @Test
    public void stsThenOssUploadIsServedAtCdnUrl() throws Exception {
        login("13800000006");
        // The user id is needed because the uploaded object's name contains it.
        String userId = ok((ApiClient.ResultCallback<UserInfoBean> cb) -> api().queryUserInfo(cb)).getUserId();
        AliKeyTokenBean sts = ok(cb -> api().queryStsToken(cb));
        File work = new File(context().getCacheDir(), "work.png");
        // The bytes need not be an image; only the bytes and the .png name are checked.
        byte[] bytes = "not really a png".getBytes("UTF-8");
        Files.write(work.toPath(), bytes);
        String[] url = new String[1];
        // Uploads with the endpoint, bucket, CDN base, folder and temporary credentials that the
        // STS call returned.
        OssUploader.getInstance().uploadFile(sts.getEndPoint(), sts.getBucketName(), sts.getCdnurl(), sts.getClientfolder(),
                sts.getAccessKeyId(), sts.getAccessKeySecret(), sts.getSecurityToken(), work.getPath(), 2,
                new OssUploader.UploadListener() {
                    @Override public void onSuccess(String u) { url[0] = u; }
                    @Override public void onFailure(String msg) { url[0] = "failed " + msg; }
                });
        assertTrue(waitFor(() -> url[0] != null));
        // Expected name: CDN base, client folder, then "/works_android_", the user id and "_".
        // With base "B/", folder "f" and user "7", the URL must start with "B/f/works_android_7_"
        // and end with ".png".
        String prefix = sts.getCdnurl() + sts.getClientfolder() + "/works_android_" + userId + "_";
        assertTrue(url[0], url[0].startsWith(prefix) && url[0].endsWith(".png"));
        // The object key is the URL with the CDN base cut off. The server must hold exactly the
        // uploaded bytes under it and serve them at the CDN URL.
        assertArrayEquals(bytes, server.object(url[0].substring(sts.getCdnurl().length())));
        assertArrayEquals(bytes, fetch(url[0]).body().bytes());
    }

    @Test
    public void worksSaveListCheckAndDelete() throws Exception {
        login("13800000007");
        // An empty category map; the other nullable arguments are passed as null.
        HashMap<String, app.poster.model.CategoryItem> none = new HashMap<>();
        SaveWorkResultBean first = ok(cb -> api().saveWork("p1", 10, 20, "w1", 30, 40, null, none, null, cb));
        SaveWorkResultBean second = ok(cb -> api().saveWork("p2", 10, 20, "w2", 30, 40, null, none, null, cb));
        // The server lists a user's work ids in save order.
        assertEquals(List.of(first.getId(), second.getId()), server.workIds("13800000007"));

        // First page from "now" (as OpusListActivity does), next page from the last item's ctime.
        List<OpusBean> page = ok(cb -> api().queryUserOpusList(TimeUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"), cb));
        // Both works fall before the current time, and the newest (w2) comes first.
        assertEquals(2, page.size());
        assertEquals("w2", page.get(0).getWorksUrl());
        // Paging from the newest work's ctime returns only the older work, so that work itself is
        // excluded from the page.
        List<OpusBean> next = ok(cb -> api().queryUserOpusList(page.get(0).getCtime(), cb));
        assertEquals(1, next.size());
        assertEquals(first.getId(), next.get(0).getId());

        // A fresh work's state is "pass".
        assertEquals("pass", ok((ApiClient.ResultCallback<String> cb) -> api().queryWorkState(first.getId(), cb)));
        server.setWorkCheckResult(first.getId(), "reject");
        // Once the server marks the work "reject", the state query fails with code 4003, while the
        // check result query still succeeds and reports the verdict.
        assertEquals(4003, call((ApiClient.ResultCallback<String> cb) -> api().queryWorkState(first.getId(), cb)).code);
        CheckImageResultBean check = ok(cb -> api().queryCheckResult(first.getId(), cb));
        assertEquals("reject", check.getCheckResult());

        // Deleting the first work leaves only the second on the server.
        ok((ApiClient.ResultCallback<String> cb) -> api().queryDeleteDetail(first.getId(), cb));
        assertEquals(List.of(second.getId()), server.workIds("13800000007"));
    }

    @Test
    public void statementAndShortUrl() throws Exception {
        ArApplication.instance.initSdks();
        String statement = ok(cb -> api().queryLiteraryStatement(cb));
        // The statement must be one of the lines in the server's statements file.
        assertTrue(statement, Files.readAllLines(new File("stubs/server-data/statements.txt").toPath()).contains(statement));

        // As OpusSharingActivity builds the QR text: shortUrlPrefix + "/" + key of the share page URL.
        InitBean init = ok(cb -> api().initSystem(cb));
        // The share page URL from init plus the query OpusSharingActivity appends, with a fixed
        // userId value.
        String origin = init.getQrImgShareUrl() + "?channeId=3&userId=NDI=";
        // The origin is URL-encoded into the query; the answer body is the short key.
        String key = rxGet("https://gate.example/tool/genShortUrl?originUrl=" + URLEncoder.encode(origin, "utf-8"), String.class);
        Response redirect = fetch(init.getShortUrlPrefix() + "/" + key);
        // The short URL answers 302 without being followed, its Location is the original share
        // URL, and that page contains the expected user text.
        assertEquals(302, redirect.code());
        assertEquals(origin, redirect.header("Location"));
        assertTrue(fetch(origin).body().string().contains("42"));
    }

    @Test
    public void refusedCallsReachOnFailureWithServerCodeAndMessage() throws Exception {
        ArApplication.instance.initSdks();
        // Without a login, the user query reaches onFailure with 401 and the server's
        // login-expired message.
        Result<UserInfoBean> anonymous = call(cb -> api().queryUserInfo(cb));
        assertEquals(401, anonymous.code);
        assertEquals("登录已失效，请重新登录", anonymous.msg);

        ok((ApiClient.ResultCallback<String> cb) -> api().sendVerifyCode("13800000009", 86, cb));
        // A code other than the one issued fails with 1002, and no token is stored.
        Result<LoginResultBean> wrongCode = call((ApiClient.ResultCallback<LoginResultBean> cb) -> api().loginWithPhone("13800000009", "bad", cb));
        assertEquals(1002, wrongCode.code);
        assertEquals("验证码错误或已过期", wrongCode.msg);
        assertEquals("", CacheManager.getInstance().getString("token", ""));

        // A malformed number is refused before any code is sent, with 1001.
        Result<String> badPhone = call((ApiClient.ResultCallback<String> cb) -> api().sendVerifyCode("123", 86, cb));
        assertEquals(1001, badPhone.code);
        assertEquals("手机号格式不正确", badPhone.msg);
    }
}
