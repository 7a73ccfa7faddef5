/*
 * Callback that receives the channel index picked in the share dialog.
 */
package com.solnevex.wccomic.util.login;

public interface ShareCallback {

    void onResult(int i);
}
