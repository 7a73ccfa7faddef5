package com.solnevex.wccomic.wedjet.smartrefresh.layout.api;

/**
 * The layout as the listeners receive it. It extends RefreshController, so a listener body may
 * take either type.
 */
public interface RefreshLayout extends RefreshController {
}
