package com.solnevex.wccomic.ui.base;

/**
 * Base of the adult section's tab fragments; the same view binding and visibility hook.
 */
public class BaseFragment extends BaseFragment2 {
}
