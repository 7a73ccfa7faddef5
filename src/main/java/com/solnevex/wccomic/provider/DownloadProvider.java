/*
 * Subclasses FileProvider unchanged, giving a separate class that inherits all its behavior.
 */
package com.solnevex.wccomic.provider;

import android.support.v4.content.FileProvider;

public class DownloadProvider extends FileProvider {

}
