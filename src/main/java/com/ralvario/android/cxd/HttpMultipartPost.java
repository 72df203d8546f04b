/*
 * Uploads a multipart form of string fields to the image_uploads endpoint in the background, while
 * a horizontal progress dialog tracks the bytes sent. onPreExecute shows the dialog on the UI
 * thread, and doInBackground builds and posts the entity. The entity's listener feeds percentages
 * through publishProgress to onProgressUpdate. The response body passes to onPostExecute as the
 * task result, null when the request fails, and onPostExecute reads its JSON Result code, shows a
 * toast and dismisses the dialog.
 */
package com.ralvario.android.cxd;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralvario.utils.CustomMultipartEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog pd;
	private long totalSize;
	private List<NameValuePair> content;

	public HttpMultipartPost(Context context, List<NameValuePair> content) {
		this.context = context;
		this.content = content;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("上传图片...");
		pd.setCancelable(false);
		pd.show();

	}

	@Override
	protected String doInBackground(String... params) 
	{
		HttpClient httpClient = new DefaultHttpClient();
		String httpReponse = null;
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(Constands.BaseUrl + "image_uploads" );
		
		CustomMultipartEntity multipartContent = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// The listener runs while the entity is written, after totalSize is set
						// below. For example, 5120 bytes sent of 20480 gives 0.25 × 100 = 25, and
						// the int cast drops any fraction.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

		try {

			// The list must hold at least eleven pairs, indexes 0 to 10, or get throws
			// IndexOutOfBoundsException; pairs past index 10 are not sent.
			multipartContent.addPart(content.get(0).getName(), new StringBody(
					content.get(0).getValue()));
			multipartContent.addPart(content.get(1).getName(), new StringBody(
					content.get(1).getValue()));
			multipartContent.addPart(content.get(2).getName(), new StringBody(
					content.get(2).getValue()));
			multipartContent.addPart(content.get(3).getName(), new StringBody(
					content.get(3).getValue()));
			multipartContent.addPart(content.get(4).getName(), new StringBody(
					content.get(4).getValue()));
			multipartContent.addPart(content.get(5).getName(), new StringBody(
					content.get(5).getValue()));
			multipartContent.addPart(content.get(6).getName(), new StringBody(
					content.get(6).getValue()));
			multipartContent.addPart(content.get(7).getName(), new StringBody(
					content.get(7).getValue()));
			multipartContent.addPart(content.get(8).getName(), new StringBody(
					content.get(8).getValue()));
			multipartContent.addPart(content.get(9).getName(), new StringBody(
					content.get(9).getValue()));
			multipartContent.addPart(content.get(10).getName(), new StringBody(
					content.get(10).getValue()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Read after all parts are added, so the percentage is measured against the full body
		// length.
		totalSize = multipartContent.getContentLength();
		httpPost.setEntity(multipartContent);

		try {
			// On a protocol or I/O error the response stays null, which onPostExecute handles by
			// only closing the dialog.
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			httpReponse = EntityUtils.toString(response.getEntity());
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpReponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// the request failed, so there is no response to parse
		if (result == null) {
			pd.dismiss();
			return;
		}
		String http_result = null;
		JSONObject jsonObj;
		try 
		{
			jsonObj = new JSONObject(result);
			http_result = jsonObj.getString("Result");

			// Result 0 shows a success toast, 1 to 3 show a failure toast and any other code shows
			// nothing. The dialog is dismissed after the switch, and also when the JSON cannot be
			// parsed.
			switch (Integer.parseInt(http_result)){
				case 0:
					Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			pd.dismiss();
			System.out.println("result: "+ result);
		} 
		
		catch (JSONException e) {
			e.printStackTrace();
			pd.dismiss();
		}
	}

	@Override
	protected void onCancelled() 
	{
		System.out.println("cancle");
	}
}
