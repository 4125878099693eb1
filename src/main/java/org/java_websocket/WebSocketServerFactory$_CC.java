/*
 * Static helpers that pass an adapter, plus either a list or a single draft, to the matching
 * createWebSocket overload of the given factory.
 */
package org.java_websocket;

import java.util.List;

import org.java_websocket.drafts.Draft;

public final class WebSocketServerFactory$_CC {
    public static WebSocket $default$createWebSocket(WebSocketServerFactory _this, WebSocketAdapter adapter, List list) {
        return _this.createWebSocket(adapter, list);
    }

    public static WebSocket $default$createWebSocket(WebSocketServerFactory _this, WebSocketAdapter adapter, Draft draft) {
        return _this.createWebSocket(adapter, draft);
    }
}
