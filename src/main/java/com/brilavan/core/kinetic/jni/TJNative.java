/*
 * Posts a report string to a URL from the config with an HTTP POST, retrying up to three times
 * through a task handed to TaskManager.
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TJNative {

	public static native void nativeKafkaReport(int topic, String data);

	public static void reportKafka(int topic, final String data) {
		// The URL is read once, on the calling thread, before the task is queued, so every retry
		// posts to the same address.
		final String url = ConfigVigame.getInstance().getValue("tj_kafka_url");
		TaskManager.getInstance().runProxy(new Runnable() {
			private int retryCount = 3;//重试3次

			@Override
			public void run() {
				// The count belongs to this Runnable, so each report gets its own three attempts.
				while (retryCount > 0)
				{
					HttpURLConnection urlConnection = null;
					try {
						urlConnection = (HttpURLConnection) new URL(url).openConnection();
						urlConnection.setConnectTimeout(3000);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						urlConnection.setRequestMethod("POST");
						urlConnection.setUseCaches(false);
						urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
						urlConnection.connect();
						// The body bytes use the platform default charset.
						urlConnection.getOutputStream().write(data.getBytes(), 0, data.getBytes().length);
						LogUtil.d("tjnative", "num = " + " ,responseCode ： " + urlConnection.getResponseCode());
						// Any status other than 200, like any IOException below, leads to another
						// attempt.
						if (urlConnection.getResponseCode() == 200) {
							LogUtil.d("tjnative", "netPostReport " + " SUCCESS ");
							break;
						}
						LogUtil.d("tjnative", "netPostReport " + " CONNECTED ERROR ");

					} catch (IOException e) {
						e.printStackTrace();
						LogUtil.d("tjnative", "netPostReport " + " CONNECTED Exception...  ");
					}
					finally {
						// This also runs after break, but the loop has already ended by then.
						retryCount --;
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}
		});
	}

}
