package com.prinoro.kaidu.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/**
 * Volley request with a JSON body and a JSON answer, both through {@link #GSON}.
 * <ul>
 * <li>Fields marked {@link SerializationExclude} are left out when writing only; answers fill them.</li>
 * <li>Dates travel as Unix seconds (a JSON number) in both directions, the form the weather service
 * uses for {@code dt} and Firestore uses for zones.</li>
 * <li>An empty body (or a {@code Void} result) gives {@code onSuccess(null)}; a {@code JsonObject}
 * result is the raw answer.</li>
 * <li>An HTTP error status gives {@code onError(E, error)} with the body parsed as E (an empty E when
 * the body is empty or not JSON); 401/403 arrive there as {@link AuthFailureError}. No answer at all
 * (network, timeout, parse failure) gives {@code onError(error)}.</li>
 * </ul>
 */
public class GsonRequest<T, E> extends Request<T> {

    /**
     * Kept out of request bodies; still read from answers.
     */
    @Target({ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SerializationExclude {
    }

    private static final TypeAdapter<Date> SECONDS = new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime() / 1000);
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Date((long) (in.nextDouble() * 1000));
        }
    };

    public static final Gson GSON = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(SerializationExclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, SECONDS)
            .create();

    private final Object mBody;
    private final Type mResponseType;
    private final Class<E> mErrorClass;
    private final Map<String, String> mHeaders;
    private final ResponseListener<T, E> mListener;

    public GsonRequest(int method, String url, Object body, Type responseType, Class<E> errorClass,
                       Map<String, String> headers, ResponseListener<T, E> listener) {
        super(method, url, null);
        mBody = body;
        mResponseType = responseType;
        mErrorClass = errorClass;
        mHeaders = headers;
        mListener = listener;
        setShouldCache(false);
        // No retries: a refused sign-in or a created flight must not be sent twice.
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : GSON.toJson(mBody).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = null;
            if (response.data != null && response.data.length > 0 && mResponseType != Void.class) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                result = GSON.fromJson(json, mResponseType);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null || mErrorClass == null) {
            mListener.onError(error);
            return;
        }
        E body = null;
        try {
            if (response.data != null && response.data.length > 0) {
                body = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), mErrorClass);
            }
        } catch (RuntimeException ignored) {
            // not JSON: an empty error body below
        }
        if (body == null) {
            body = GSON.fromJson("{}", mErrorClass);
        }
        mListener.onError(body, error);
    }
}
