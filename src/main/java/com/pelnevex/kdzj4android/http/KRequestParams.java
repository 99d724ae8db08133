/*
 * Collects string and file parameters for KHttpUtils.send, each kind in its own map created on the
 * first add. A getter returns null until something of its kind is added, and adding an existing
 * key replaces the earlier value.
 */
package com.pelnevex.kdzj4android.http;

import java.io.File;
import java.util.HashMap;

public class KRequestParams {
    private HashMap<String, String> stringParams;
    private HashMap<String, File> fileParams;

    public void addParameter(String key, String value) {
        if (null == stringParams) {
            stringParams = new HashMap<String, String>();
        }
        stringParams.put(key, value);
    }

    public void addParameterFile(String key, File value) {
        if (null == fileParams) {
            fileParams = new HashMap<String, File>();
        }
        fileParams.put(key, value);
    }


    public HashMap<String, File> getFileParams() {
        return fileParams;
    }


    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

}
