package com.ixvator.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import org.json.JSONException;
import org.json.JSONObject;

public class CustomHttpClientContext {

    public enum Method{
        GET,
        POST
    }

    public interface OnSuccess{
        void onSuccess(String response) throws JSONException;
    }
    public interface OnFailure{
        void onFailure(String response);
    }

    private Context context;
    private String url;

    public CustomHttpClientContext(Context context) {
        this.context = context;
    }

    public void executeHttp(final String strUrl, final HashMap<String,String> postParameters, final ProgressDialog progress, final OnSuccess success, final OnFailure failure, final Method type)
    {
        this.url = strUrl;
        Handler handler = new Handler();
        if(progress!=null)
            progress.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        processInBackground(strUrl,toNameValuePair(postParameters),progress,success,failure,type);
                    }
                }.start();
            }
        });
    }

    private void processInBackground(String url,ArrayList<NameValuePair> postParametersLocal,final ProgressDialog progress,final OnSuccess success, final OnFailure failure,Method type)
    {

        try{

            if(!(NetworkConnection.getInstance(context).isOnline(context)))
            {
                showToastAndFailure("Please Provide Internet.",failure,"{\"result\":0,\"message\":\"Please Provide Internet.\"}",progress);
                return;
            }

            System.out.println("Url for execute " + url);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = null;
            if (type == Method.POST){
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(postParametersLocal, "UTF-8"));
                response = client.execute(post);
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
            if (result!=null)
            {
                try
                {
                    JSONObject obj = new JSONObject(result);
                    Boolean status = obj.optBoolean("status");
                    if(status)
                    {
                        String node = obj.optString("message").trim();
                        showToastAndSuccess(node,success,result,progress);
                    }else {
                        String node = obj.optString("message");
                        showToastAndFailure(node,failure,result,progress);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    showToastAndFailure(e.getMessage(),failure,"{\"result\":0,\"message\":"+JSONObject.quote(e.getMessage())+"}",progress);
                }
            }else {
                showToastAndFailure("Network Error.",failure,"{\"result\":0,\"message\":\"Network Error.\"}",progress);
            }
        }catch (Exception e){
            e.printStackTrace();
            showToastAndFailure("Please check Internet.",failure,"{\"result\":0,\"message\":"+JSONObject.quote(e.getMessage())+"}",progress);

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(success!=null) {
                    try {
                        success.onSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showToastAndFailure(final String msg,final OnFailure failure , final String result ,final ProgressDialog progress)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(progress!=null)
                        progress.cancel();
                }catch (Exception e){}

                if(failure!=null)
                    failure.onFailure(result);
            }
        });
    }

}
