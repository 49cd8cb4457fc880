// Stand-in for the Weex host's engine (plain): only the module base that modules extend.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
