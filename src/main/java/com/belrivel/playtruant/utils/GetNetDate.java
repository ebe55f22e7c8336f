package com.belrivel.playtruant.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends one GET of a URL on the given queue and hands the body, or the failure, to the callback set
 * with setonGetChange. With showDialog a progress dialog shows until the answer or the failure.
 */
public class GetNetDate {

    private static final String TAG = "GetNetDate";

    private GetCallBack callBack;
    private ProgressDialog dialog;

    public interface GetCallBack {
        void onGetSuccess(String str);

        void onGetFailure();
    }

    public GetNetDate(Context context, String url, boolean showDialog, RequestQueue requestQueue) {
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.show();
        }
        Log.d(TAG, "url=" + url);
        requestQueue.add(new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                callBack.onGetSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error=" + error);
                dismissDialog();
                callBack.onGetFailure();
            }
        }));
    }

    public void setonGetChange(GetCallBack callBack) {
        this.callBack = callBack;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
