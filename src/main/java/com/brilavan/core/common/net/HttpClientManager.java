/*
 * Wraps one shared OkHttp client, built once inside a lazily created singleton, to send GET and
 * POST requests. Calls run either synchronously, returning an HttpResponse, or asynchronously,
 * delivering one to an HttpClient.HttpCallback. GET helpers append a query string built by
 * buildUrl. The synchronous POST overloads build a body and go through doPost, while the
 * asynchronous ones go through enqueuePost. Asynchronous requests carry a tag so that
 * cancleRequestByTag can cancel them. Async failures reach the callback with code REQUEST_ERROR;
 * sync failures return the HttpResponse with whatever fields were set before the exception.
 */
package com.brilavan.core.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求网络接口类，包括get post请求方式，支持同步和异步两种方式</br>
 * 同时支持json数据模式、数组等模式数据提交
 * 
 */
public class HttpClientManager {

	/**请求错误值*/
	public static int REQUEST_ERROR = -1;

	private static String TAG = "HttpClientManager";
	/**
	 * Every request goes through this one client, so they all share the dispatcher that
	 * cancleRequestByTag scans; the field stays null if building the client throws.
	 */
	private OkHttpClient client;
	/**
	 * Supplies the connect, read and write timeouts, in seconds, that are applied when the client
	 * is built.
	 */
	private HttpOptions options;
	/**
	 * Declared volatile so that a thread seeing a non-null value in the unlocked first check also
	 * sees a fully constructed object.
	 */
	private static volatile HttpClientManager instance;
	/**
	 * Guards creation in getInstance and is taken only while instance is still null.
	 */
	private static ReentrantLock lock = new ReentrantLock();

	/**
	 * Private so that getInstance is the only way to create an instance; Proxy.NO_PROXY makes
	 * requests connect directly even when a system proxy is set.
	 */
	private HttpClientManager() {
		try {
			options = new HttpOptions();

			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(options.connectTimeout, TimeUnit.SECONDS)
					.readTimeout(options.readTimeout, TimeUnit.SECONDS)
					.writeTimeout(options.writeTimeout, TimeUnit.SECONDS)
					.proxy(Proxy.NO_PROXY);
			client = builder.build();

		} catch (Exception e) {
		}

	}

	/**
	 * 获取单例实例对象
	 * 
	 * @return
	 */
	public static HttpClientManager getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops a thread that waited on the lock from building a second instance.
		if (instance == null) {
			lock.lock();
			if (instance == null) {
				instance = new HttpClientManager();
			}
			lock.unlock();
		}

		return instance;
	}

	/**
	 * 根据请求的tag值取消正在执行和排队中的请求
	 * @param tag 请求的tag值
	 */
	public void cancleRequestByTag(String tag){
		// A null or empty tag returns at once, so requests sent without a tag cannot be cancelled
		// here.
		if(TextUtils.isEmpty(tag))return;
		// Running and queued calls come from separate dispatcher lists, and both are scanned; a
		// call matches when its tag equals the one set with Request.Builder.tag.
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				LogUtil.i(TAG, "cancleRequestByTag runningCalls" + tag);
			}
		}
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				LogUtil.i(TAG, "cancleRequestByTag queuedCalls" + tag);
			}
		}
	}
	
	/**
	 * 同步请求网络数据，使用get方式
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回网络响应
	 */
	public HttpResponse getDataByUrlsync(String url) {
		return getDatasync(url, null);
	}

    /**
     * 同步请求网络数据，使用get方式,
     * @param url   请求地址
     * @param param  请求参数
     * @return
     */
    public HttpResponse getDatasync(String url,Map<String, String> param) {

        // execute() blocks the calling thread until the response arrives or fails, so this must
        // not be called from the Android main thread.
        Request request = new Request.Builder().url(buildUrl(url, param)).get() .build();

        HttpResponse response = new HttpResponse();

        // Any exception is printed and the partly filled response is returned, so callers should
        // check its code before reading the body.
        try {
            Response r = client.newCall(request).execute();
            response.setCode(r.code()); //设置返回码，值为 200 则代表成功
            response.setMessage(r.message()); //设置message
            // string() reads the whole body as text and closes it.
            response.setBody(r.body().string()); 

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return response;
    }

	/**
	 * 异步请求网络数据，使用get方式，返回二进制数据
	 * 
	 * @param url
	 *            请求地址
	 * @param param
	 *            请求参数
	 * @param callback
	 *            请求返回的回调，为null则不需要返回
	 * @param tag 请求的tag值
	 */
	public void getByteDataAsync(String url, Map<String, String> param,
			final HttpClient.HttpCallback callback, String tag) {
		try {

			// The tag lets cancleRequestByTag find this call while it is queued or running.
			Request request = new Request.Builder().url(buildUrl(url, param))
					.tag(tag).get().build();
			// Filled in on OkHttp's callback thread, so onRequestFinish runs off the caller's
			// thread.
			final HttpResponse response = new HttpResponse();
			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					LogUtil.i(TAG, "getDataAsync fail :" + e.toString());
					if (callback != null) {
						response.setCode(REQUEST_ERROR);
						response.setMessage(e.getMessage());
						callback.onRequestFinish(response);
					}

				}

				@Override
				public void onResponse(Call call, Response r)
						throws IOException {
					LogUtil.i(TAG, "getDataAsync success :" + r.toString());
					if (callback != null) {
						response.setCode(r.code());
						response.setMessage(r.message());
						// bytes() loads the entire body into memory and closes it.
						response.setByteBody(r.body().bytes());
						callback.onRequestFinish(response);
					} else {
						// With no callback the body is never read, so the response is closed here
						// to release the connection.
						r.close();
					}
				}
			});
		} catch (Exception e1) {
			// Errors raised while building the request, such as a malformed url, reach the
			// callback with REQUEST_ERROR before this method returns.
			e1.printStackTrace();
			if (callback != null) {
				HttpResponse response = new HttpResponse();
				response.setCode(REQUEST_ERROR);
				response.setMessage(e1.getMessage());
				callback.onRequestFinish(response);
			}
		}
	}

	/**
	 * 同步请求网络数据，使用get方式，返回二进制数据
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回网络响应
	 */
	public HttpResponse getByteDataByUrlsync(String url) {
		return getByteDatasync(url, null);
	}

	/**
	 * 同步请求网络数据，使用get方式,
	 * @param url   请求地址
	 * @param param  请求参数
	 * @return
	 */
	public HttpResponse getByteDatasync(String url,Map<String, String> param) {

		Request request = new Request.Builder().url(buildUrl(url, param))
				.get().build();

		HttpResponse response = new HttpResponse();

		try {
			// Follows the same flow as getDatasync but stores the body as raw bytes through
			// setByteBody.
			Response r = client.newCall(request).execute();
			response.setCode(r.code());
			response.setMessage(r.message());
			response.setByteBody(r.body().bytes());

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return response;
	}

	/**
	 * get方式,异步接口</br>
	 * @param url 请求地址
	 * @param param 发送的数据参数，可以为null
	 * @param callback 返回数据接口
	 * @param tag 请求的tag值
	 */
	public void getDataAsync(String url, Map<String, String> param,
			final HttpClient.HttpCallback callback, String tag) {
		// Follows the same flow as getByteDataAsync, except that the body is read as text with
		// string().
		try {
			
			Request request = new Request.Builder()
			.url(buildUrl(url, param))
			.tag(tag)
			.get()
			.build();
			
			final HttpResponse response = new HttpResponse();
			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					
					LogUtil.i(TAG, "getDataAsync fail :" + e.toString());
					if (callback != null) {
						response.setCode(REQUEST_ERROR);
						response.setMessage(e.getMessage());
						callback.onRequestFinish(response);
					}
				}

				@Override
				public void onResponse(Call call, Response r) throws IOException {
					LogUtil.i(TAG, "getDataAsync success :" + r.toString());
					if (callback != null) {
						response.setCode(r.code());
						response.setMessage(r.message());
						response.setBody(r.body().string());
						callback.onRequestFinish(response);
					} else {
						r.close();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			if (callback != null) {
				HttpResponse response = new HttpResponse();
				response.setCode(REQUEST_ERROR);
				response.setMessage(e1.getMessage());
				callback.onRequestFinish(response);
			}
		}
	}

	
	/**
	 * 同步发送网络数据，使用post方式，以表单形式提交
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数，空键或空值会被忽略
	 * @return 返回网络响应
	 */
	public HttpResponse postDataSync(String url, Map<String, String> params) {

		Map<String, String> p = params;
		// A null map is treated as empty, which produces a form body with no fields.
		if (p == null) {
			p = new HashMap<String, String>();
		}

		FormBody.Builder builder = new FormBody.Builder();

		for (Map.Entry<String, String> entry : p.entrySet()) {

			String key = entry.getKey();
			String value = entry.getValue();
			// Entries with a null or empty key or value are skipped; for example, {a=1, b=""}
			// posts only a=1.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				builder.add(key, value);
			}
		}
		
		return doPost(url, builder.build());
	}

	/**
	 * 同步发送网络数据，使用post方式
	 * 
	 * @param url
	 *            请求地址
	 * @param json
	 *            请求的文本数据
	 * @return 返回网络响应
	 */
	public HttpResponse postDataSync(String url, String json) {
		// Sent with a text/plain content type; postJsonDataSync sends the same kind of string as
		// application/json.
		RequestBody requestBody = RequestBody.create(
				MediaType.parse("text/plain; charset=utf-8"), json);

		return doPost(url, requestBody);
	}

	/**
	 * 同步发送网络数据，使用post方式
	 *
	 * @param url
	 *            请求地址
	 * @param data
	 *            请求的二进制数据
	 * @return 返回网络响应
	 */
	public HttpResponse postDataSync(String url, byte[] data) {
		// The bytes are posted unchanged as application/octet-stream.
		RequestBody requestBody = RequestBody
				.create(MediaType.parse("application/octet-stream"), data);

		return doPost(url, requestBody);
	}

	
	/**
	 * 异步发送网络数据，使用post方式
	 * 
	 * @param url
	 *            请求地址
	 * @param json
	 *            请求的文本数据
	 * @param callback
	 *            返回请求结果
	 * @param tag 请求的tag值
	 */
	public void postDataAsync(String url, String json, HttpClient.HttpCallback callback,
			String tag) {
		// Text/plain counterpart of postJsonDataAsync; both hand their body to enqueuePost.
		RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), json);
		enqueuePost(url, requestBody, callback, tag);
	}

	/**
	 * 异步发送网络数据，使用post方式,此方法会与服务器通过json数据通信
	 * 
	 * @param url
	 *            请求地址
	 * @param json
	 *            请求的json数据
	 * @param callback
	 *            返回请求结果
	 * @param tag 请求的tag值
	 */
	public void postJsonDataAsync(String url, String json,
			HttpClient.HttpCallback callback, String tag) {
		RequestBody requestBody = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"),
						json);

		enqueuePost(url, requestBody, callback, tag);

	}

	/**
	 * 同步发送网络数据，使用post方式,此方法会与服务器通过json数据通信</br>
	 * 
	 * @param url
	 *            请求地址
	 * @param json
	 *            请求的json数据
	 * @return 返回网络响应
	 */
	public HttpResponse postJsonDataSync(String url, String json) {

		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"), json);

		return doPost(url, body);

	}

	/**
	 * Shared asynchronous POST path. Unlike the GET helpers it does not pass url through buildUrl,
	 * so any query must already be part of url.
	 */
	private void enqueuePost(String url, RequestBody body,
			final HttpClient.HttpCallback callback, String tag) {

		LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());

		try {

			Request request = new Request.Builder().url(url).post(body).tag(tag).build();
			final HttpResponse response = new HttpResponse();

			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					LogUtil.i(TAG, "postDataAsync fail :" + e.toString());
					if (callback != null) {
						response.setCode(REQUEST_ERROR);
						response.setMessage(e.getMessage());
						callback.onRequestFinish(response);
					}
				}

				@Override
				public void onResponse(Call call, Response r) throws IOException {
					LogUtil.i(TAG, "postDataAsync success :" + r.toString());
					if (callback != null) {
						response.setCode(r.code());
						response.setMessage(r.message());
						response.setBody(r.body().string());
						callback.onRequestFinish(response);
					} else {
						r.close();
					}
				}
			});

		} catch (Exception e1) {
			// A request that cannot be built is reported only to the callback, with REQUEST_ERROR
			// and the exception message.
			if (callback != null) {
				HttpResponse response = new HttpResponse();
				response.setCode(REQUEST_ERROR);
				response.setMessage(e1.getMessage());
				callback.onRequestFinish(response);
			}
		}
	}

	/**
	 * 组织url的请求字符创，如：http://?a=1&b=2
	 * @param url
	 * @param params
	 * @return 返回url请求字符串
	 */
	private String buildUrl(String url, Map<String, String> params){
		
		// A null map returns url untouched, and an empty map does too, since the loop then appends
		// nothing.
		if (params == null ) {
			return url;
		}
		
		StringBuilder buffer = new StringBuilder(url);
		Boolean flag = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first pair gets '?' only when url has no query yet; later pairs, or all pairs
			// when url already contains '?', are joined with '&'. Pairs follow the map's iteration
			// order and are percent-encoded by Uri.encode: /p with a=1 and b='x y' gives
			// /p?a=1&b=x%20y, and /p?k=v with a=1 gives /p?k=v&a=1.
			if(flag && !url.contains("?")){
				flag = false;
				buffer.append("?")
				.append(Uri.encode(entry.getKey())).append("=")
				.append(Uri.encode(entry.getValue()));
			} else {
				buffer.append("&")
				.append(Uri.encode(entry.getKey())).append("=")
				.append(Uri.encode(entry.getValue()));
			}
		}
		return buffer.toString();
	}


	/**
	 * Synchronous POST used by every postDataSync overload and by postJsonDataSync; it sets no
	 * tag, so cancleRequestByTag cannot cancel these calls.
	 */
	private HttpResponse doPost(String url, RequestBody requestBody) {


		LogUtil.i(TAG, "url: " + url + "RequestBody : " + requestBody.toString());


		Request request = new Request.Builder().url(url).post(requestBody).build();

		HttpResponse response = new HttpResponse();

		try {
			Response r = client.newCall(request).execute();
			response.setCode(r.code());
			response.setMessage(r.message());
			response.setBody(r.body().string());
		} catch (Exception e) {
			// Failures are only logged, and the returned response keeps whatever code, message and
			// body were set before the exception.
			LogUtil.d(TAG, e.getMessage());
		}

		return response;
	}

}
