// Stand-in for the Weex host's JS callback (plain): invoke answers once and closes,
// invokeAndKeepAlive leaves the callback open.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
