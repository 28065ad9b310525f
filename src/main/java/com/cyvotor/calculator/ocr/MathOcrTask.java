/*
 * Sends a bitmap to a remote formula recognition service and reports a TextDetectionResult through
 * a callback. run checks connectivity, shrinks and encodes the image into a JSON body, and posts
 * it synchronously. It then fills the result from the reply, or marks a failure with an error
 * code. Stopping or destroying the hosting screen clears the callback, so later results go
 * nowhere. Credentials come from stored preferences.
 */
package com.cyvotor.calculator.ocr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvotor.calculator.model.TextDetectionResult;
import com.cyvotor.calculator.util.ImageEncoder;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.http.ModuleHttpClient;
import com.cyvotor.calculator.ui.lifecycle.LifecycleCallback;
import com.cyvotor.framework.utils.NetworkUtils;
import com.cyvotor.framework.utils.log.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图形识别数学公式识别任务
 */
public class MathOcrTask extends BitmapScaler implements LifecycleCallback {
	private ResultCallback callback;

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}


	public MathOcrTask(Bitmap bitmap) {
		super(bitmap);
	}

	/**
	 * Builds the JSON body: the requested output formats, the scaled image as a base64 JPEG data
	 * URI, and the math and text OCR modes. A JSONException leaves only the fields added so far.
	 */
	private String buildRequestBody() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("formats", new JSONObject(getFormatOptions()));
			jsonObject.put("url", "data:image/jpeg;base64," + ImageEncoder.encode(scaleBitmap()));
			// 同时辨别图片中的文字和数学公式信息
			JSONArray array =new JSONArray();
			array.put("math");
			array.put("text");
			jsonObject.put("ocr", array);
		} catch (JSONException ignored) {
		}
		return jsonObject.toString();
	}

	@Override
	public void run() {
		TextDetectionResult result = new TextDetectionResult();
		// With no connection the request is skipped and errorCode 0 is reported at once.
		if (!NetworkUtils.isConnected()) {
			result.success = false;
			result.errorCode = 0;
			ResultCallback current = callback;
			if (current != null) {
                current.onResult(result);
            }
			Logger.info("TextRecognize","无网络连接");
			return;
		}
		try {
			OkHttpClient client = ModuleHttpClient.getOkHttpClient();
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), buildRequestBody());
			// execute() blocks until the reply arrives, so run belongs on a worker thread; Android
			// refuses network calls on the main thread.
			Response response = client
					.newCall(new Request.Builder()
							.url("https://api.mathpix.com/v3/latex")
							.addHeader("content-type", "application/json")
							.addHeader("app_id", getAppId())
							.addHeader("app_key", getAppKey())
							.addHeader("pcode", getPcode())
							.post(body)
							.build()
					)
					.execute();
			if (response.isSuccessful()) {
				// string() reads the whole body and closes it. optString gives an empty latex, and
				// optDouble gives NaN, when a field is absent.
				String jsonString = response.body().string();
				JSONObject json = new JSONObject(jsonString);
				result.error = json.optString("error");
				result.latex = json.optString("latex");
				result.latexConfidence = json.optDouble("latex_confidence");
				// An accepted reply with no LaTeX still counts as a failure, with errorCode 2.
				if (TextUtils.isEmpty(result.latex)) {
					result.success = false;
					result.errorCode = 2;
				} else {
					result.success = true;
				}
				Logger.info("TextRecognize","api请求成功");
			} else {
				// A non-success status logs an analytics event, and the response is closed because
				// its body is never read.
				StatsQueue.getInstance().enqueue("photo", "photo_math_api_error", false);
				result.success = false;
				result.errorCode = 1;
				result.error = "Failed to send to server. Check your connection and try again";
				response.close();
				Logger.info("TextRecognize","api请求返回:fail");
			}
		} catch (Exception e) {
			// Any exception, including a malformed JSON reply, is reported like an HTTP failure:
			// errorCode 1 with the same message.
			StatsQueue.getInstance().enqueue("photo", "photo_math_api_error", false);
			result.success = false;
			result.errorCode = 1;
			result.error = "Failed to send to server. Check your connection and try again";
			Logger.info("TextRecognize","api请求异常");
		}
        // Each run reports once, unless a lifecycle method below has cleared the callback; it is read
        // once, as the screen may clear it meanwhile.
        ResultCallback current = callback;
        if (current != null) {
            current.onResult(result);
        }
    }

	/**
	 * Each credential getter uses the stored preference value, or a fixed fallback string when
	 * that value is null or empty.
	 */
	private String getAppId(){
		String appId=AppPrefs.getTextRecognitionId();
		if(TextUtils.isEmpty(appId)){
			appId="YOUR_MATHPIX_APP_ID";
		}
		return appId;
	}

	private String getAppKey(){
		String appKey=AppPrefs.getTextRecognition();
		if(TextUtils.isEmpty(appKey)){
			appKey="YOUR_MATHPIX_APP_KEY";
		}
		return appKey;
	}

	private String getPcode(){
		String pcode=AppPrefs.getTextRecognitionPcode();
		if(TextUtils.isEmpty(pcode)){
			pcode="YOUR_MATHPIX_PCODE";
		}
		return pcode;
	}

	/**
	 * onStop, onDestroy and onDestroyView all drop the callback, so a finished request no longer
	 * reaches a screen that is gone.
	 */
	@Override
	public void onStop() {
		Logger.info("TextRecognizeTask", "onScreenGone");
        callback = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments) {

	}

	@Override
	public void onDestroy() {
		Logger.info("TextRecognizeTask","onScreenStop");
        callback = null;
	}

	@Override
	public void onDestroyView() {
        callback = null;
    }

    /**
     * Parsed into a JSON object for the formats field. It asks for simplified LaTeX along with the
     * other listed formats.
     */
    private String getFormatOptions() {
        return "{\"wolfram\":\"true\",\"mathml\":\"true\",\"latex\":\"simplified\"}";
    }

    public interface ResultCallback {

        void onResult(TextDetectionResult result);

    }
}
