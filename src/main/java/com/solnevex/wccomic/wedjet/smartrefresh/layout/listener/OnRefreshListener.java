/*
 * Receives the layout on refresh, so the handler can call finishRefresh on it.
 */
package com.solnevex.wccomic.wedjet.smartrefresh.layout.listener;

import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
