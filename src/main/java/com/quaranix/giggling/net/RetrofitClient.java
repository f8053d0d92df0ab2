/*
 * getApi builds an ApiService over an OkHttp client that adds token and sign headers to each
 * request, keeps it, and builds a fresh one whenever the base URL property has changed since the
 * last build. Answers go through ResultConverterFactory, which parses the JSON, throws
 * ResultException when the code is not 1 and otherwise decodes the tree into the declared type
 * with Gson; request bodies go to the stock Gson converter. Calls made through the returned
 * ApiService therefore fail with ResultException rather than returning an answer whose code is not
 * 1.
 */
package com.quaranix.giggling.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quaranix.giggling.store.PreferenceUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client. It talks to ApiService.baseUrl unless the system property
 * "giggling.api.url" points it at another server (e.g. the server stand-in on this machine), sends
 * the stored token and sign as headers, and turns an answer whose code is not 1 into a
 * ResultException.
 */
public class RetrofitClient {
    public static final String URL_SETTING = "giggling.api.url";
    /**
     * Created eagerly when the class loads; getInstance hands out this same object.
     */
    public static final RetrofitClient instance = new RetrofitClient();

    private ApiService api;
    private String apiUrl;

    public static RetrofitClient getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        // Read on every getApi call, so changing the property at runtime takes effect on the next
        // call.
        return System.getProperty(URL_SETTING, ApiService.baseUrl);
    }

    /**
     * Synchronized so concurrent callers cannot build two clients or see api and apiUrl out of
     * step.
     */
    public synchronized ApiService getApi() {
        String url = getBaseUrl();
        // Rebuilds when the URL changed: setting the property to another server builds a new
        // client, and clearing it later builds one for ApiService.baseUrl again.
        if (api == null || !url.equals(apiUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // Runs for every request, so a token or sign saved after the client was
                        // built is sent without rebuilding; a null sign goes out as an empty
                        // header, since OkHttp's header() does not take null values.
                        String sign = PreferenceUtil.INSTANCE.loadSign();
                        Request request = chain.request().newBuilder()
                                .header(PreferenceUtil.TOKEN, PreferenceUtil.INSTANCE.loadToken())
                                .header(PreferenceUtil.SIGN, sign == null ? "" : sign)
                                .build();
                        return chain.proceed(request);
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(new ResultConverterFactory(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            apiUrl = url;
        }
        return api;
    }

    /** Gson decoding that first checks the answer's code. */
    static class ResultConverterFactory extends Converter.Factory {
        private final Gson gson;
        private final GsonConverterFactory requests;

        ResultConverterFactory(Gson gson) {
            this.gson = gson;
            this.requests = GsonConverterFactory.create(gson);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    JsonElement json = JsonParser.parseString(body.string());
                    if (json.isJsonObject()) {
                        JsonObject object = json.getAsJsonObject();
                        // A missing code counts as success, and a body that is not a JSON object
                        // skips the check; {"code":401,"msg":"x"} becomes ResultException(401,
                        // "x").
                        int code = object.has("code") ? object.get("code").getAsInt() : 1;
                        if (code != 1) {
                            // A missing or JSON-null msg becomes an empty message.
                            String msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : "";
                            throw new ResultException(code, msg);
                        }
                    }
                    // Decodes the tree already parsed, because the body stream can be read only
                    // once.
                    return gson.fromJson(json, TypeToken.get(type).getType());
                } finally {
                    // Closed in finally so the body is released when parsing or the code check
                    // throws.
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                            Annotation[] methodAnnotations, Retrofit retrofit) {
            // Request bodies are encoded by the plain Gson converter; only responses get the code
            // check.
            return requests.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
