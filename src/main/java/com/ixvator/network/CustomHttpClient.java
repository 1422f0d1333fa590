package com.ixvator.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CustomHttpClient {

    public enum Method{
        GET,
        POST
    }

    public interface OnSuccess{
        void onSucess(String response);
    }
    public interface OnFailure{
        void onFailure(String response);
    }

    private Activity activity;

    public CustomHttpClient(Activity activity) {
        this.activity = activity;
    }

    public void executeHttp(final String strUrl, final HashMap<String,String> postParameters, final ProgressDialog progress, final OnSuccess success,final OnFailure failure, final Method type)
    {
        Handler handler = new Handler();
        if(progress!=null)
            progress.show();
        if (postParameters != null) {
            String token = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");
            postParameters.put("token", token);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        processInBackground(strUrl,postParameters,progress,success,failure,type);
                    }
                }.start();
            }
        });
    }

    private String toJson(HashMap<String,String> map)
    {
        return new Gson().toJson(map).toString();
    }


    private void processInBackground(String url,HashMap postParameters,final ProgressDialog progress,final OnSuccess success, final OnFailure failure,Method type)
    {

        try{

            if(!(NetworkConnection.getInstance(activity).isOnline(activity)))
            {
                showToastAndNoInternet("Please check you internet connection.",failure,"{\"status\":\"error\",\"Message\":\"Please check you internet connection.\"}",progress);

                return;
            }
            ArrayList<NameValuePair> postParametersLocal = toNameValuePair(postParameters);
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            HttpResponse response = null;
            if (type == Method.POST){
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(postParametersLocal, "UTF-8"));
            response  = client.execute(post);
            }else {
                HttpGet httpGet = new HttpGet(url);
                response  = client.execute(httpGet);
                postParametersLocal.clear();
            }
            String node = null;
            JSONObject obj = null;
            String result = EntityUtils.toString(response.getEntity());
            client.getConnectionManager().shutdown();
            String param = "";
            for (NameValuePair nameValuePair:postParametersLocal) {
                param = param + nameValuePair.getName()+" ";
            }
            if (result!=null)
                System.out.println("From "+url+" Parameters "+param+" get "+result.length()+" characters");
            else {
                System.out.println("From "+url+" Parameters "+param+" get null");
            }

            if (result!=null)
            {
                try
                {

                    obj = new JSONObject(result);
                    Boolean status = obj.optBoolean("status");
                    if(status)
                    {
                        node = obj.optString("message").trim();
                        showToastAndSuccess(node,success,result,progress);
                    }else {
                        node = obj.optString("message");
                        showToastAndFailure(node,failure,result,progress);
                    }
                } catch (Exception e){

                    e.printStackTrace();
                    showToastAndFailure("Network Error.",failure,result,progress);
                }

            }else {
                showToast("Network Error.", progress);

            }

        }catch (Exception e){

            e.printStackTrace();
            showToastAndFailure("Network Error.",failure,"{\"status\":\"error\",\"Message\":\"Network Error.\"}",progress);
        }

    }




    private static ArrayList<NameValuePair> toNameValuePair(HashMap<String,String> postParameters)
    {

        // Create a list of name value pair from Post parameter
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if(postParameters==null)
            return parameters;
        Iterator it = postParameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();

            parameters.add(new BasicNameValuePair((String)pairs.getKey(),(String)pairs.getValue()));
        }
        return parameters;
    }

    private void showToastAndSuccess(final String msg,final OnSuccess success , final String result ,final ProgressDialog progress)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(success!=null)
                    success.onSucess(result);
            }
        });
        activity.runOnUiThread(thread);
    }

    private void showToast(final String msg , final ProgressDialog progress)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(msg.length()>0)
                    Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();
            }
        });
        activity.runOnUiThread(thread);
    }

    private void showToastAndFailure(final String msg,final OnFailure failure , final String result ,final ProgressDialog progress)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(msg.length()>0)
                    Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();

                if(failure!=null)
                    failure.onFailure(result);
            }
        });
        activity.runOnUiThread(thread);
    }

    private void showToastAndNoInternet(final String msg,final OnFailure failure , final String result ,final ProgressDialog progress)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(msg.length()>0)
                    Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();

                if(failure!=null)
                    failure.onFailure(result);
            }
        });
        activity.runOnUiThread(thread);
    }
}
