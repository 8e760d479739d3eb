package com.nordaren.utils;

import com.nordaren.core.httpServer.NordaRenModelQueryClient;

public class HttpsTrustUtil {
    /**
     * Makes later HttpsURLConnections check server certificates and host names as the platform
     * does, the way NordaRenModelQueryClient sets its HTTPS trust.
     */
    public static void setHttpsUrlConnectionTrust() {
        new NordaRenModelQueryClient(null).setHttpsTrust();
    }
}
