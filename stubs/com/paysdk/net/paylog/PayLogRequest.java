// Stand-in for the maker's pay SDK (com.paysdk): the pay log as an HTTP POST of its fields, with app id and channel.
package com.paysdk.net.paylog;

import android.content.Context;
import android.net.Uri;

import com.app.net.http.HttpContract;
import com.app.net.http.RequestLauncher;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class PayLogRequest extends HttpContract.BaseRequest {
    private final String body;

    // The log is read when it is handed over: the caller goes on changing the same PayLog.
    public PayLogRequest(PayLog log, Context context, String path, String partPath) {
        init(RequestLauncher.primaryUrl + "paylog/add", context, path, partPath);
        body = log.toQuery() + "&appId=" + Uri.encode(path) + "&channel=" + Uri.encode(partPath);
    }

    @Override
    public HttpUriRequest buildRequest() {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_FORM_URLENCODED));
        return post;
    }
}
