/*
 * Converts a Retrofit response body to the requested type with Gson. It first parses the text as
 * Placeholder and rejects any body that parses to null, such as an empty one.
 */
package app.net;

import app.net.model.Placeholder;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonBodyConverter<T> implements Converter<ResponseBody, T> {

    public final Gson gson;
    public final Type type;

    public GsonBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is read once and then parsed twice from memory.
        String body = value.string();
        try {
            // 响应内容解析为空时直接抛出异常
            if (gson.fromJson(body, Placeholder.class) == null) {
                // Throwing null raises a NullPointerException; the finally block still closes the
                // body.
                throw null;
            }

            // 正常情况下，返回 json 解析后的类型
            return gson.fromJson(body, type);
        } finally {
            value.close();
        }
    }
}
