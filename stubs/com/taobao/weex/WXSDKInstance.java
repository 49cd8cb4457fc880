// Stand-in for the Weex host's page instance (plain). The host gives it the running app's id;
// rewriteUri resolves "_doc" to that app's doc folder.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;

public class WXSDKInstance extends UniSDKInstance {
    private final String appId;

    public WXSDKInstance(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public Uri rewriteUri(Uri uri, String type) {
        if (!"_doc".equals(uri.getPath())) {
            return uri;
        }
        File doc = new File(getContext().getFilesDir(), "apps/" + appId + "/doc");
        return Uri.fromFile(doc);
    }
}
