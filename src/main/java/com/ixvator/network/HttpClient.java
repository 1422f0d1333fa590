package com.ixvator.network;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class HttpClient {

    public interface OnResponse {
        void onResponse(String response);

    }
    public enum Method{
        GET,
        POST
    }

    private Activity activity;

    public HttpClient(Activity activity) {
        this.activity = activity;
    }

    public void executeHttp(final String strUrl, final HashMap<String,String> postParameters, final ProgressDialog progress, final OnResponse success, final Method type)
    {
        Handler handler = new Handler();
        if(progress!=null)
            progress.show();

        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        processInBackground(strUrl,postParameters,progress,success,type);
                    }
                }.start();
            }
        });
    }

    private String toJson(HashMap<String,String> map)
    {
        return new Gson().toJson(map).toString();
    }


    private void processInBackground(String url,HashMap postParameters,final ProgressDialog progress,final OnResponse success, Method type)
    {

        try{

            if(!(NetworkConnection.getInstance(activity).isOnline(activity)))
            {
                showToastAndNoInternet("Please check you internet connection.", success,"{\"status\":\"error\",\"Message\":\"Please check you internet connection.\"}",progress);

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
            }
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
            showToastAndSuccess(success,result,progress);

        }catch (Exception e){

            e.printStackTrace();
            String message = e.getMessage() == null ? "" : e.getMessage();
            showToastAndFailure(message,success,"{\"status\":\"error\",\"message\":"+JSONObject.quote(message)+"}",progress);
            showToast("", progress);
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

    private void showToastAndSuccess(final OnResponse success , final String result , final ProgressDialog progress)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(success!=null) {
                        success.onResponse(result);
                }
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

    private void showToastAndFailure(final String msg,final OnResponse failure , final String result ,final ProgressDialog progress)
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
                    failure.onResponse(result);
            }
        });
        activity.runOnUiThread(thread);
    }

    private void showToastAndNoInternet(final String msg,final OnResponse failure , final String result ,final ProgressDialog progress)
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
                    failure.onResponse(result);
            }
        });
        activity.runOnUiThread(thread);
    }
}
