package com.solnevex.wccomic.wedjet.smartrefresh.layout.api;

import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

/**
 * What screens call on a pull-to-refresh layout: listeners, ending a refresh or a load-more, and
 * the no-more-data state that stops further load-more.
 */
public interface RefreshController {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void finishRefresh();

    void finishLoadMore();

    void setNoMoreData(boolean noMoreData);
}
