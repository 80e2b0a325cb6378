/*
 * Ties an Android activity subclass to install-attribution reporting. A constructor picks an
 * action from a string. It reads a stored id from a text file on external storage and parses a
 * short code from the clipboard. It then sends install, register, event or config requests whose
 * parameters are signed by signParams. Every request passes through lifecycleTransformer, so
 * network work runs on the IO scheduler and results arrive on the main thread, bound to this
 * activity's lifecycle. Config and launch-data results are flattened into string maps and handed
 * to a ConfigCallBack.
 */
package com.project.xinstallsdk;

import app.install.InstallCallback;
import app.install.core.callback.ApiCallback;
import app.install.core.callback.BaseCallback;
import app.net.ApiClient;
import app.net.RetryHandler;
import app.install.core.model.InstallResponse;
import app.storage.FileUtil;
import app.storage.ParamsBuilder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.project.xinstallsdk.inter.ConfigCallBack;
import com.project.xinstallsdk.model.ConfigInfo;
import com.project.xinstallsdk.model.Rouse;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class XSignInstall extends RxAppCompatActivity implements ApiCallback {

    public Context context;
    /**
     * Shared by the constructors and report methods; each path that sends it reads it from the
     * config file first, and it stays null until one does.
     */
    public String installId;
    /**
     * FileUtil.readTextFile appends this directly to the external storage root, so the leading
     * slash is what separates it from the root directory.
     */
    public String configPath="/Config.txt";
    /**
     * Self reference used by the stream filter and passed to every response callback; every
     * constructor sets it.
     */
    public XSignInstall activity;
    /**
     * Dispatches on actionCode and ignores unknown codes; a null code throws NullPointerException
     * from the string switch.
     */
    public XSignInstall(Context context, String actionCode) {
        activity=this;
        this.context=context;
        switch (actionCode){
            case "register":
                //查找已存在的配置文件
                installId= FileUtil.readTextFile(configPath);
                // installId is read just above because reportRegister sends it as it stands.
                reportRegister();
                break;
            case "Get_config":
                break;
            case "Get_pbidandinstallid":
                String clipboardContent = getClipboardText(context);
                Log.e("asdgdagd", "clipboardContent:" + clipboardContent);
                installId= FileUtil.readTextFile(configPath);
                parseInstallId(clipboardContent);
                break;
            case "Installation_with_parameters":
                SharedPreferences preferences = context.getSharedPreferences("signinmsg",MODE_PRIVATE);
                // The flag defaults to false, so with no stored preference the install report is
                // sent; nothing in this class writes the flag.
                boolean islocked = preferences.getBoolean("islocked", false);
                Log.e("dfdsfd", "XSignInstall: isLocked::"+islocked );
                if(!islocked){
                    Log.e("dfdsfd", "init: ");
                    reportInstall();
                }else{
                    installId= FileUtil.readTextFile(configPath);
                    Log.e("dfdsfd", "readText:: "+installId );
                    // Once the flag is set, only the event report is sent, carrying the stored
                    // installId.
                    reportEvent();
                }
                break;
        }
    }


    /**
     * Only sets the fields; callBack is not kept, so no request starts.
     */
    public XSignInstall(Context context, ConfigCallBack callBack) {
        activity=this;
        this.context=context;
    }
    /**
     * "Get_config" loads installId before requestConfig reads it; any other value is treated as
     * launch data and ignored unless it contains xsign_data=.
     */
    public XSignInstall(Context context,String launchData,ConfigCallBack callBack){
        activity=this;
        this.context=context;
        switch (launchData) {
            case "Get_config":
                //查找已存在的配置文件
                installId = FileUtil.readTextFile(configPath);
                requestConfig(callBack);
                break;
            default:
                if (launchData.contains("xsign_data=")) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        // Takes everything after the first xsign_data=, including any later
                        // parameters; for example "x?xsign_data=ab%3D" yields "ab%3D", which
                        // URL-decodes to "ab=" before Base64 decoding.
                        String xsigndata = launchData.substring(launchData.indexOf("xsign_data=") + "xsign_data=".length());
                        String decodeString = java.net.URLDecoder.decode(xsigndata, "UTF-8");
                        String result = new String(Base64.decode(decodeString, Base64.DEFAULT));
                        Gson gson = new Gson();
                        Rouse rouse = gson.fromJson(result, Rouse.class);
                        // A null data value becomes the text "null" through + "", which JSONObject
                        // rejects, so control lands in the catch.
                        JSONObject json = new JSONObject(rouse.getData() + "");
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // optString turns numbers and nested values into their string form, so
                            // the map holds only strings.
                            map.put(key, json.optString(key));

                        }
                        callBack.RouseCallBack(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Returns null for a null context, a missing metadata bundle, an absent key or any exception
     * during lookup.
     */
    public static String getMetaData(Context context, String key) {
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = appInfo != null ? appInfo.metaData : null;
                return bundle != null ? bundle.getString(key) : null;
            } catch (Exception e) {
               return null;
            }
        } else {
            return null;
        }
    }



    /**
     * Subscribes on the IO pool and delivers on the main thread, retries as RetryHandler decides,
     * drops items while activity is null and completes with this activity's lifecycle. Raw types
     * let one method serve every element type.
     */
    private Publisher applySchedulers(Flowable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryHandler())
                .filter(obj -> activity != null)
                .compose(bindToLifecycle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }



    /**
     * 上报app安装信息
     */

    public void reportInstall() {

        // The app key comes from manifest metadata and is sent as it is, null included.
        String appKey = getMetaData(context, "com.XSign.APP_KEY");
        String pbId = getClipboardText(context);
        // parseInstallId returns "" when the clipboard holds nothing recognizable, so pbid is
        // never null.
        pbId=parseInstallId(pbId);
        Log.e("dfdsfd", "onSuccess:a " );

        installId= FileUtil.readTextFile(configPath);
        // Keeps installId non-null in the request map.
        if(TextUtils.isEmpty(installId)){
            installId="";
        }
        Map<String , String> params = ParamsBuilder.create();
        params.put("action", "statistic_app_install_info");
        params.put("pbid", pbId);
        params.put("app_key", appKey);
        params.put("installId", installId);
        // signParams runs before this put, so the token covers every other parameter but not
        // itself.
        params.put("token", signParams(params));

        // The response goes to InstallCallback, with this class as its ApiCallback.
        ApiClient.getService().installInfo(params).compose(this.<ConfigInfo>lifecycleTransformer()).subscribe(new InstallCallback(activity, this));


    }


    /**
     * 上报app注册信息
     */

    public void reportRegister() {

        Map<String , String> params = ParamsBuilder.create();
        params.put("action", "statistic_app_register_info");
        params.put("installId", installId);
        params.put("token", signParams(params));

        // Both callbacks are empty, so the register result and any error are ignored.
        ApiClient.getService().registerInfo(params).compose(this.<InstallResponse>lifecycleTransformer())
                .subscribe(new BaseCallback<InstallResponse>(activity) {

                    @Override
                    public void onSuccess(InstallResponse installResponse) {
                    }

                    @Override
                    public void onError(String e) {


                    }
                });
    }

    /**
     * The method reference adapts applySchedulers to FlowableTransformer, so compose can apply it
     * to any typed request.
     */
    public <T> FlowableTransformer<T, T> lifecycleTransformer() {
        return this::applySchedulers;
    }


    @Nullable
    public String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData cd = cm.getPrimaryClip();
            // Only the first clip item is read; a missing manager, a missing clip or an empty clip
            // gives null.
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                if (item == null) {
                    return null;
                } else {
                    // The item is read through coerceToHtmlText, so parseInstallId receives the
                    // item's HTML form rather than its plain text.
                    CharSequence text = item.coerceToHtmlText(context);
                    return text != null ? text.toString() : null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Returns "" for null, empty or unrecognized text. For "<a id=xsignPB-abc>" the code runs from
     * after the first "-" to the first ">", giving "abc".
     */
    public final String parseInstallId(String clipboardText) {
        String shortCode = "";
        if(!TextUtils.isEmpty(clipboardText)){
            if(clipboardText.startsWith("<a id=xsignPB-")){
                shortCode=clipboardText.substring(clipboardText.indexOf("-")+1, clipboardText.indexOf(">"));
            }else if(clipboardText.startsWith("eHNpZ25QQi")){
                String decode = new String(Base64.decode(clipboardText, Base64.DEFAULT));
                if(decode.startsWith("xsignPB-")){
                    shortCode=decode.substring(decode.indexOf("-")+1);
                }
            }
        }
        return shortCode;
    }

    /**
     * 上报app
     拉取配置信息
     动态参数
     */
    public final void requestConfig(final ConfigCallBack callBack) {
        // installId is sent as last assigned, so callers set it first, as the Get_config
        // constructor does.
        String appKey=getMetaData(context,"com.XSign.APP_KEY");
        String pbId = getClipboardText(context);
        pbId=parseInstallId(pbId);
        Map<String , String> params = ParamsBuilder.create();
        params.put("action", "app_install_config");
        params.put("pbid", pbId);
        params.put("app_key", appKey);
        params.put("installId", installId);
        params.put("token", signParams(params));

        ApiClient.getService().installConfig(params).compose(this.<ConfigInfo>lifecycleTransformer())
                .subscribe(new BaseCallback<ConfigInfo>(activity) {
                    @Override
                    public void onSuccess(ConfigInfo configInfo) {
                        try {
                            Map<String, String> map = new HashMap<>();
                            // pbData must be a JSON object string; each top-level key becomes one
                            // entry of the map given to OnSuccess.
                            JSONObject json = new JSONObject(configInfo.getData().getPbData());
                            Iterator<String> keys =json.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                map.put(key, json.optString(key));

                            }
                            callBack.OnSuccess(map);
                        } catch (Exception e) {
                            // A parse failure is printed and OnSuccess is not called; onError
                            // below is also empty, so failures never reach callBack.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errStr) {
                    }
                });
    }
    /**
     * 上报app
    事件信息
     */

       public final void reportEvent() {
        // Sends only installId and the token; both response callbacks ignore the result.
        Log.e("dfdsfd", "livelyInfo: "+installId);
        Map<String , String> params = ParamsBuilder.create();
        params.put("action", "statistic_app_event_info");
        params.put("installId", installId);
        params.put("token", signParams(params));
        ApiClient.getService().eventInfo(params).compose(this.<InstallResponse>lifecycleTransformer())
                .subscribe(new BaseCallback<InstallResponse>(activity) {
                    @Override
                    public void onError(String e) {

                    }

                    @Override
                    public void onSuccess(InstallResponse installResponse) {
                    }
                });
    }
    /**
     * 签名
     */
    public final String signParams(final Map<String, String> params) {
        String secret = "YOUR_SIGN_SECRET";
        // The secret enters the map only for the digest and is removed before returning, so it is
        // never sent with the request.
        params.put("xinhuo_778_sign_key", secret);

        String paramString = null;
        // Entries are joined as key=value with &, as in a=1&b=2, in the map's own iteration order,
        // so the signature depends on that order.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (paramString == null) {
                paramString = key + "=" + value;
            } else {
                paramString += "&" + key + "=" + value;
            }
        }

        paramString = paramString != null && paramString.length() != 0 ? paramString : null;
        String sigStr = null;
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            // SHA-1 gives 20 bytes, which the loop below turns into 40 lowercase hex characters.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(paramString.getBytes("UTF-8"));
            byte[] byteSign = messageDigest.digest();

            char[] hexChars = new char[byteSign.length * 2];

            for (int j = 0; j < byteSign.length; ++j) {
                byte v = byteSign[j];
                // v is sign-extended to int, so the mask keeps only the high nibble. For byte 0xA7
                // (-89), v >>> 4 is 0x0FFFFFFA, and & 0xF gives 0xA, writing 'a' and then '7'.
                hexChars[j * 2] = hexArray[(v >>> 4 & 0xF)];
                hexChars[j * 2 + 1] = hexArray[(v & 0xF)];
            }

            sigStr = new String(hexChars);
        } catch (Exception e) {

        }

        // Runs after the try on both paths, so the caller's map loses the secret even when hashing
        // fails and null is returned.
        params.remove("xinhuo_778_sign_key");
        return sigStr;
    }




}
