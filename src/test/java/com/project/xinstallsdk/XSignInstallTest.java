package com.project.xinstallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.install.InstallCallback;
import app.net.ApiClient;
import app.net.GsonBodyConverter;

import com.google.gson.Gson;
import com.project.xinstallsdk.inter.ConfigCallBack;
import com.project.xinstallsdk.model.ConfigInfo;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.InstallServer;

@RunWith(RobolectricTestRunner.class)
public class XSignInstallTest {

    static InstallServer server;
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new InstallServer(0, "stubs/pb.properties");
        System.setProperty("xsign.api", server.baseUrl());
        ApiClient.service = null;
    }

    @Before
    public void setUp() {
        server.records.clear();
        context = ApplicationProvider.getApplicationContext();
        setUpDevice(context, ClipData.newHtmlText("pb", "WEB42", "<a id=xsignPB-WEB42>"));
    }

    /** What an app and its device give: the app key as manifest meta-data, a clip, mounted storage. */
    public static void setUpDevice(Context context, ClipData clip) {
        Bundle metaData = new Bundle();
        metaData.putString("com.XSign.APP_KEY", "APP-1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static File configFile() {
        return new File(Environment.getExternalStorageDirectory(), "Config.txt");
    }

    static void storeId(String installId) throws Exception {
        server.installs.put(installId, "APP-1 WEB42");
        try (FileWriter writer = new FileWriter(configFile())) {
            writer.write(installId);
        }
    }

    static String launchData(String json) throws Exception {
        String base64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return "xsign_data=" + URLEncoder.encode(base64, "UTF-8");
    }

    static class Answers implements ConfigCallBack {
        final AtomicReference<Map> config = new AtomicReference<>();
        final AtomicReference<Map> rouse = new AtomicReference<>();

        @Override
        public void OnSuccess(Map paramsInfo) {
            config.set(paramsInfo);
        }

        @Override
        public void RouseCallBack(Map paramsInfo) {
            rouse.set(paramsInfo);
        }
    }

    @Test
    public void wakeUpHandsTheLaunchParametersToRouseCallBack() throws Exception {
        Answers answers = new Answers();
        new XSignInstall(context, launchData("{\"data\":\"{\\\"channel\\\":\\\"web\\\",\\\"room\\\":\\\"42\\\"}\"}"), answers);
        assertEquals("web", answers.rouse.get().get("channel"));
        assertEquals("42", answers.rouse.get().get("room"));

        Answers linked = new Answers();
        new XSignInstall(context, "ref=mail&" + launchData("{\"data\":\"{\\\"channel\\\":\\\"web\\\"}\"}"), linked);
        assertEquals("web", linked.rouse.get().get("channel"));

        Answers none = new Answers();
        new XSignInstall(context, "channel=web", none);
        assertNull(none.rouse.get());
        assertNull(none.config.get());
    }

    @Test
    public void installReportStoresTheIssuedIdAndReportsAnEvent() throws Exception {
        new XSignInstall(context, "Installation_with_parameters");
        await(() -> server.records.size() == 2);
        String installId = server.records.get(0).substring("install ".length());
        assertEquals(Arrays.asList("install " + installId, "event " + installId), server.records);
        assertEquals("APP-1 WEB42", server.installs.get(installId));
        assertTrue(context.getSharedPreferences("signinmsg", 0).getBoolean("islocked", false));
        assertEquals(installId, new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void openReportSendsOnlyAnEventForTheStoredId() throws Exception {
        storeId("known-1");
        context.getSharedPreferences("signinmsg", 0).edit().putBoolean("islocked", true).apply();
        new XSignInstall(context, "Installation_with_parameters");
        await(() -> !server.records.isEmpty());
        assertEquals(Collections.singletonList("event known-1"), server.records);
    }

    @Test
    public void registerReportRecordsTheStoredId() throws Exception {
        storeId("known-2");
        new XSignInstall(context, "register");
        await(() -> !server.records.isEmpty());
        assertEquals(Collections.singletonList("register known-2"), server.records);
    }

    @Test
    public void installParametersOfTheBase64ClipGoToOnSuccess() throws Exception {
        String clip = Base64.getEncoder().encodeToString("xsignPB-SHOP7".getBytes(StandardCharsets.UTF_8));
        setUpDevice(context, ClipData.newPlainText("pb", clip));
        Answers answers = new Answers();
        new XSignInstall(context, "Get_config", answers);
        await(() -> answers.config.get() != null);
        assertEquals("shop", answers.config.get().get("channel"));
        assertEquals("spring", answers.config.get().get("coupon"));

        setUpDevice(context, ClipData.newHtmlText("pb", "X", "<a id=xsignPB-UNKNOWN>"));
        Answers unknown = new Answers();
        new XSignInstall(context, "Get_config", unknown);
        await(() -> unknown.config.get() != null);
        assertTrue(unknown.config.get().isEmpty());
    }

    @Test
    public void storedIdIsReadIntoInstallId() throws Exception {
        storeId("known-3");
        assertEquals("known-3", new XSignInstall(context, "Get_pbidandinstallid").installId);
    }

    @Test
    public void parseInstallIdTakesTheHtmlOrBase64FormOnly() {
        XSignInstall installer = new XSignInstall(context, "Get_config");
        assertEquals("WEB42", installer.parseInstallId("<a id=xsignPB-WEB42>"));
        assertEquals("SHOP7", installer.parseInstallId("eHNpZ25QQi1TSE9QNw=="));
        assertEquals("", installer.parseInstallId("eHNpZ25QQjpTSE9QNw=="));
        assertEquals("", installer.parseInstallId("xsignPB-WEB42"));
        assertEquals("", installer.parseInstallId(null));
    }

    @Test
    public void installWithoutClipOrStorageIsStillReported() throws Exception {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new XSignInstall(context, "Installation_with_parameters");
        await(() -> server.records.size() == 2);
        String installId = server.records.get(1).substring("event ".length());
        assertEquals("APP-1 ", server.installs.get(installId));
        assertFalse(configFile().exists());
    }

    @Test
    public void answersWithoutAnIdChangeNothing() throws Exception {
        GsonBodyConverter<ConfigInfo> converter = new GsonBodyConverter<>(new Gson(), ConfigInfo.class);
        try {
            converter.convert(ResponseBody.create(null, ""));
            fail("an empty body is an error");
        } catch (NullPointerException expected) {
        }
        ConfigInfo refused = converter.convert(ResponseBody.create(null, "{\"code\":401}"));
        new InstallCallback(new XSignInstall(context, "Get_config"), null).onSuccess(refused);
        assertFalse(context.getSharedPreferences("signinmsg", 0).getBoolean("islocked", false));
        assertFalse(configFile().exists());
    }
}
