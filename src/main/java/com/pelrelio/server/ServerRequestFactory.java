/*
 * Returns a new ServerRequest on each call; the context and country code are ignored, so every
 * region gets the same request.
 */
package com.pelrelio.server;

import android.content.Context;

/**
 * 按国家/地区创建应用服务器的请求；这里不连应用服务器，各地区的请求相同
 */
public class ServerRequestFactory {
    public static ServerRequest create(Context context, String countryCode) {
        return new ServerRequest();
    }
}
