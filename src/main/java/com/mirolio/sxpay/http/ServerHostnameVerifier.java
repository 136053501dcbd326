/*
 * Host-name check for the client that OKManager builds first: a connection is accepted only when
 * the host equals the one expected name and the platform's default verifier also accepts the
 * session for it; any other host is logged and refused.
 */
package com.mirolio.sxpay.http;

import com.mirolio.sxpay.sxutil.SXLogs;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class ServerHostnameVerifier implements HostnameVerifier{
    final OKManager owner;

    ServerHostnameVerifier(OKManager owner){
        this.owner= owner;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        SXLogs.i("" + s);
        if (s.equals("www.server.example")) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        } else {
            SXLogs.i("域名验证false==============" + s);

        }
        return false;
    }
}
