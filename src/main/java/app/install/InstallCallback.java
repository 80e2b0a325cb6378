/*
 * Handles the config response for an install. When the response carries a non-empty install id, it
 * stores the id on the shared XSignInstall object and sets a locked flag in the private
 * "signinmsg" preferences. If FileUtil finds no text at configPath, it also writes the id to a
 * file on mounted external storage, and then calls reportEvent.
 */
package app.install;

import app.install.core.callback.ApiCallback;
import app.install.core.callback.BaseCallback;
import app.storage.FileUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.project.xinstallsdk.XSignInstall;
import com.project.xinstallsdk.model.ConfigInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class InstallCallback extends BaseCallback<ConfigInfo> {

    public final XSignInstall installer;

    public InstallCallback(XSignInstall installer, ApiCallback apiCallback) {
        super(apiCallback);
        this.installer = installer;
    }

    @Override
    public void onSuccess(ConfigInfo config) {
        Log.e("dfdsfd", "onSuccess:b ");
        if (config.getData() != null) {
            // The id is assigned even when it is empty, overwriting any earlier value; only a
            // non-empty id goes on to the steps below.
            installer.installId = config.getData().getInstallId();
            Log.e("dfdsfd", "getApi:: " + installer.installId);
            if (!TextUtils.isEmpty(installer.installId)) {
                Log.e("dfdsfd", "next:: " + installer.installId);
                SharedPreferences.Editor editor = installer.context.getSharedPreferences("signinmsg", Context.MODE_PRIVATE).edit();
                editor.putBoolean("islocked", true);
                // apply saves the flag asynchronously, and the flag is set before the file write,
                // so it stays set even if writing fails.
                editor.apply();
                // 本地文件中还没有 installId 时写入外部存储
                if (TextUtils.isEmpty(FileUtil.readTextFile(installer.configPath))) {
                    try {
                        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        Log.e("dfdsfd", "writeText: sdCardExist:" + sdCardExist);
                        if (sdCardExist) {
                            // The path is a plain concatenation, so configPath must begin with a
                            // separator.
                            File file = new File(Environment.getExternalStorageDirectory().toString() + installer.configPath);
                            Log.e("dfdsfd", "writeText: aa::" + file.getPath());
                            if (file.exists()) {
                                Log.e("dfdsfd", "writeText: aaa");
                                // The file is deleted and then appended to, so it ends up holding
                                // only this id and not text from an earlier write.
                                file.delete();
                            }
                            Log.e("dfdsfd", "writeText: aaaa");
                            file.createNewFile();
                            Log.e("dfdsfd", "writeText: a");
                            // try-with-resources closes the writer even when write throws; that
                            // exception then reaches the catch below.
                            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                                Log.e("dfdsfd", "writeText: b");
                                writer.write(installer.installId);
                                Log.e("dfdsfd", "writeText: c");
                                writer.flush();
                                Log.e("dfdsfd", "writeText: d");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("dfdsfd", "writeText: " + e.toString());
                        e.printStackTrace();
                    }
                }
                Log.e("dfdsfd", "next:: ");
                // Runs whether the file step succeeded, was skipped or threw, because the catch
                // above swallows every exception.
                installer.reportEvent();
            }
        }
    }

    /**
     * This override is empty, so an error leaves installId and the preferences unchanged.
     */
    @Override
    public void onError(String errorMsg) {
    }
}
