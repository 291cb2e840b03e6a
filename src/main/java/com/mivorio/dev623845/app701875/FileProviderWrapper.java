package com.mivorio.dev623845.app701875;

import android.support.v4.content.FileProvider;

/**
 * Empty sub-class of {@link android.support.v4.content.FileProvider}
 */
public class FileProviderWrapper extends FileProvider {

}
