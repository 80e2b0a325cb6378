package com.project.xinstallsdk;

import static com.project.xinstallsdk.XSignInstallTest.await;
import static com.project.xinstallsdk.XSignInstallTest.setUpDevice;

import android.content.ClipData;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.storage.FileUtil;

import com.project.xinstallsdk.inter.ConfigCallBack;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An example app on Robolectric's Android, run by name against the install server that
 * -Dxsign.api points at: it starts each job as an app would and prints what each gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        setUpDevice(context, ClipData.newHtmlText("pb", "WEB42", "<a id=xsignPB-WEB42>"));

        XSignInstall firstLaunch = new XSignInstall(context, "Installation_with_parameters");
        await(() -> !FileUtil.readTextFile("/Config.txt").isEmpty());
        System.out.println("install report: installId=" + firstLaunch.installId
                + ", Config.txt holds " + FileUtil.readTextFile("/Config.txt"));

        XSignInstall nextLaunch = new XSignInstall(context, "Installation_with_parameters");
        System.out.println("open report: event sent for " + nextLaunch.installId);
        System.out.println("register: sent for " + new XSignInstall(context, "register").installId);

        Map[] answer = new Map[1];
        ConfigCallBack callBack = new ConfigCallBack() {
            @Override
            public void OnSuccess(Map paramsInfo) {
                System.out.println("install parameters: " + paramsInfo);
                answer[0] = paramsInfo;
            }

            @Override
            public void RouseCallBack(Map paramsInfo) {
                System.out.println("wake-up parameters: " + paramsInfo);
            }
        };
        new XSignInstall(context, "Get_config", callBack);
        await(() -> answer[0] != null);

        String json = "{\"data\":\"{\\\"page\\\":\\\"promo\\\",\\\"ref\\\":\\\"friend\\\"}\"}";
        new XSignInstall(context, XSignInstallTest.launchData(json), callBack);

        System.out.println("Get_pbidandinstallid: installId="
                + new XSignInstall(context, "Get_pbidandinstallid").installId);
    }
}
