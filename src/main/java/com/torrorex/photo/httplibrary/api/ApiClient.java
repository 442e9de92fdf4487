/*
 * Sends ApiRequest objects asynchronously over OkHttp and reports each outcome to one
 * ResponseListener by the request's integer tag. A lazily built client and a single
 * Request.Builder are shared by every call on an instance, so each send sets the tag and URL
 * before building. postParams and postJson encode the request's params as a form or JSON body,
 * postRawBody sends a given string, and the request itself parses the reply in parseResponse.
 * Listener callbacks come from OkHttp's background thread, except when building the request fails,
 * which is reported at once on the caller's thread.
 */
package com.torrorex.photo.httplibrary.api;

import android.util.Log;

import com.torrorex.photo.httplibrary.HttpConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求帮助类
 */
public class ApiClient{
    /**
     * Used both for the JSON body from buildRequestBody and for the raw string body of
     * postRawBody.
     */
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/x-markdown; charset=utf-8");
    private OkHttpClient client;
    /**
     * Reused for every request; tag, URL and method are overwritten on each send rather than
     * starting from a fresh builder.
     */
    private Request.Builder requestBuilder;
    /**
     * Read when a response arrives, not when the call is sent, so replacing it while calls are in
     * flight sends their results to the new listener; null drops results silently.
     */
    private ResponseListener listener;

    public void setListener(ResponseListener l) {
        listener = l;
    }

    /**
     * Called at the start of each send and of setTimeout, so the client and builder exist before
     * use; the 20-second defaults apply only when the client is first created.
     */
    private void initClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(HttpConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setWriteTimeout(HttpConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setReadTimeout(HttpConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
        }

    }

    /**
     * Changes connect, write and read timeouts together on the shared client, affecting every
     * request sent afterwards from this instance.
     */
    public void setTimeout(int time, TimeUnit unit) {
        initClient();
        if (client != null) {
            client.setConnectTimeout(time, unit);
            client.setWriteTimeout(time, unit);
            client.setReadTimeout(time, unit);
        }
    }

    /**
     * 请求
     *
     * @param req  ApiRequest 请求
     * @param form true:表单上传，false：json上传
     */
    public void postParams(ApiRequest req, boolean form) {

        if (req == null) {
            return;
        }

        initClient();
        // With form true and no params or an empty param list, the body is null and the request
        // below is sent as GET; with form false, any non-null params produce a JSON body, even an
        // empty "{}".
        RequestBody body = buildRequestBody(req, form);
        requestBuilder.tag(req.getTag());

        try {
            Request request;
            if (body != null) {
                request = requestBuilder.url(req.getUrl())
                        .post(body)
                        .build();
            } else {
                request = requestBuilder.url(req.getUrl())
                        .get()
                        .build();
            }
            // The tag set above is an autoboxed Integer, which is why the callbacks can cast
            // request.tag() back to Integer.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (listener != null)
                        listener.onFailure2(((Integer) request.tag()).intValue(), e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if (listener != null) {
                        try {
                            // Parsing is delegated to the request; any exception it throws, or one
                            // thrown by onSuccess, is reported through onFailure2 with the
                            // exception message.
                            ApiResponse er = req.parseResponse(response);
                            listener.onSuccess(((Integer) response.request().tag()).intValue(), er);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Integer integer = (Integer) response.request().tag();
                            listener.onFailure2(integer, e.getMessage());
                        }
                    } else {
                        // With no listener the response is never read, so its body is closed here
                        // to release the connection.
                        response.body().close();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when getUrl throws for a missing endpoint or the builder rejects the URL;
            // reported right away on the calling thread.
            if (listener != null)
                listener.onFailure2(req.getTag(), e.getMessage());
        }
    }

    /**
     * 请求
     *
     * @param req ApiRequest 请求
     */
    public void postJson(ApiRequest req){

        try {
            Log.e("08211","AllTemplateRequest"+req.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (req == null) {
            return;
        }

        initClient();
        // Always builds a JSON body, so non-null params are posted as a JSON object.
        RequestBody body = buildRequestBody(req, false);
        requestBuilder.tag(req.getTag());

        try {
            Request request;
            if (body != null) {
                request = requestBuilder.url(req.getUrl())
                        .post(body)
                        .build();
            } else {
                request = requestBuilder.url(req.getUrl())
                        .build();
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("123","onFailure "+e.getMessage()+"  "+request.tag());

                    if (listener != null)
                        listener.onFailure2(((Integer) request.tag()).intValue(), e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (listener != null) {
                        try {
                            ApiResponse er = req.parseResponse(response);
                            listener.onSuccess(((Integer) response.request().tag()).intValue(), er);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("123","parse error!");
                            if (listener != null)
                                listener.onFailure2(((Integer) response.request().tag()).intValue(), e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null)
                listener.onFailure2(req.getTag(), e.getMessage());
        }
    }

    /**
     * 发送body为字符串的请求
     *
     * @param req  ApiRequest 请求
     * @param body 请求体字符串
     */
    public void postRawBody(ApiRequest req, String body) {
        if (req == null) {
            return;
        }

        initClient();
        // The request's params are ignored; the given string becomes the whole body, always sent
        // as POST.
        RequestBody rawBody = createStringBody(body);
        requestBuilder.tag(req.getTag());

        try {
            Request request = requestBuilder.url(req.getUrl())
                    .post(rawBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (listener != null)
                        listener.onFailure2(((Integer) request.tag()).intValue(), e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if (listener != null) {
                        try {
                            ApiResponse er = req.parseResponse(response);
                            listener.onSuccess(((Integer) response.request().tag()).intValue(), er);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the response carries no tag, the parse failure is not reported at
                            // all.
                            if (response != null && response.request() != null && response.request().tag() != null)
                                listener.onFailure2(((Integer) response.request().tag()).intValue(), e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null)
                listener.onFailure2(req.getTag(), e.getMessage());
        }
    }

    /**
     * 取消请求
     *
     * @param tag 唯一标示
     */
    public void cancel(Object tag) {
        // Pass the same integer tag that was given to the ApiRequest, since requests are tagged
        // with that value.
        if (client != null) {
            client.cancel(tag);
        }
    }

    /**
     * 创建请求body
     *
     * @param req  请求体
     * @param form 是否表单
     */
    private RequestBody buildRequestBody(ApiRequest req, boolean form) {
        RequestBody body = null;
        RequestParams params = req.getParams();
        if (params != null) {
            if (form) {
                List<RequestParams.Param> paramList = params.getItems();
                if (paramList != null && !paramList.isEmpty()) {
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    for (RequestParams.Param param : paramList) {
                        // Keys and values go in list order; repeated keys are all sent, because
                        // form encoding allows duplicates.
                        builder.add(param.key, param.value);
                    }
                    body = builder.build();
                }
            } else {
                // No wrapper key is passed, so the body is the flat params object, e.g. params a=1
                // give {"a":"1"}.
                String json = JsonBuilder.buildJson(params, null);
                body = RequestBody.create(MEDIA_TYPE_TEXT, json);
            }
        }
        return body;
    }

    /**
     * 创建字符串请求体
     */
    private RequestBody createStringBody(String content) {
        return RequestBody.create(MEDIA_TYPE_TEXT, content);
    }

    /**
     * 响应回调
     */
    public interface ResponseListener {
        /**
         * 请求成功
         *
         * @param requestTag 任务ID
         * @param response 返回结果集
         */
        void onSuccess(int requestTag, ApiResponse response);

        /**
         * 请求失败
         *
         * @param requestTag 任务ID
         * @param error    错误信息
         */
        void onFailure2(int requestTag, String error);
    }
}
