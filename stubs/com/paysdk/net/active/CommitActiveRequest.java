// Stand-in for the maker's pay SDK (com.paysdk): reports an activation code as a GET to the pay host.
package com.paysdk.net.active;

import android.content.Context;
import android.net.Uri;

import com.app.net.http.HttpContract;
import com.app.net.http.RequestLauncher;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class CommitActiveRequest extends HttpContract.BaseRequest {
    private final int code;

    public CommitActiveRequest(int code, Context context, String path, String partPath) {
        init(RequestLauncher.primaryUrl + "active/commit", context, path, partPath);
        this.code = code;
    }

    @Override
    public HttpUriRequest buildRequest() {
        return new HttpGet(url + "?code=" + code + "&appId=" + Uri.encode(path) + "&channel=" + Uri.encode(partPath));
    }
}
