package app.net;

import app.install.core.model.InstallResponse;

import com.project.xinstallsdk.model.ConfigInfo;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call posts a form to the base URL itself; the calls differ only in their fields and in how
 * the response is parsed.
 */
public interface InstallApi {

    @POST(".")
    @FormUrlEncoded
    Flowable<ConfigInfo> fetchConfig(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<InstallResponse> fetchStatus(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<InstallResponse> fetchReport(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<ConfigInfo> fetchConfigAlt(@FieldMap Map<String, String> params);

}
