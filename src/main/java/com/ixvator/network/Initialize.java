package com.ixvator.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Base64;

import com.ixvator.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {

	private final Activity activity;
	
	public Initialize(Activity activity) {
		this.activity =  activity;
		new Main().execute();
	}
	
	private class Main extends AsyncTask<Void, Void, Void>{

		String result = "";
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				if(!NetworkConnection.getInstance(activity).isOnline(activity))
					return null;
				
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(new String(Base64.decode("aHR0cDovL291cnRlY2h0ZWFtLmNvLmluL2F1dGgvYXR1dHNhbnlvZy5waHA=", 0)));
				PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				
				List<NameValuePair> namevalues = new ArrayList<NameValuePair>();
				namevalues.add(new BasicNameValuePair("app_name", activity.getResources().getString(R.string.app_name)));
				namevalues.add(new BasicNameValuePair("version_code",info.versionCode+""));
				namevalues.add(new BasicNameValuePair("version_name",info.versionName));
				namevalues.add(new BasicNameValuePair("package_name",activity.getPackageName()));
				post.setEntity(new UrlEncodedFormEntity(namevalues, "UTF-8"));
				HttpResponse response = client.execute(post);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(this.result==null)
					return;
				
				JSONObject object = new JSONObject(this.result);
				if(object.optInt("result") == -1){
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setCancelable(false);
					dialog.setTitle("!!Error!!");
					dialog.setMessage(object.optString("reason"));
					dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
					dialog.show();
				}else if(object.optInt("result") == -2){
					((Activity) null).finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
