/*
 * Declares four form-encoded POST calls, each sending its map as form fields. The relative path
 * "." resolves to the base URL's own directory. Results arrive as RxJava Flowables parsed by the
 * client's converter.
 */
package app.net;

import app.install.core.model.InstallResponse;

import com.project.xinstallsdk.model.ConfigInfo;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InstallApi {

    @POST(".")
    @FormUrlEncoded
    Flowable<ConfigInfo> installConfig(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<InstallResponse> registerInfo(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<InstallResponse> eventInfo(@FieldMap Map<String, String> params);

    @POST(".")
    @FormUrlEncoded
    Flowable<ConfigInfo> installInfo(@FieldMap Map<String, String> params);

}
