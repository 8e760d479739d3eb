/*
 * Fetches device and region data from two regional server sets, a CN set and a foreign set.
 * selectUri picks one set from a country code, and each public query retries the other set when
 * the first answer is null or empty. Every HTTPS request goes through getHttpsContent, which first
 * calls setHttpsTrust. That call replaces the process-wide HttpsURLConnection defaults with
 * delegates to the platform trust store and to the hostname verifier captured at class load.
 * Bodies come back as raw text; executeGet also parses them into a flat array of pairs.
 */
package com.nordaren.core.httpServer;

import android.text.TextUtils;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.utils.log.LogUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;

public class NordaRenModelQueryClient {
    /**
     * Each endpoint comes in a CN form, read by selectCNUri, and a _foreign form, read by
     * selectForeignUri.
     */
    public static final String ModelGetUri="https://api.cn-server.example/FileServer/func_down_pps";
    public static final String ModelGetUri_foreign="https://api.global-server.example/FileServer/func_down_pps";
    public static final String ModelGetUri_="http://www.legacy-server.example/FileServer/func_down_pps";

    /**
     * These end in "code=", so callers append the country code straight after the selected prefix.
     */
    public static final String ServerCodeGetUri="https://api.cn-server.example/Index/GetUrlPrefix?code=";
    public static final String ServerCodeGetUri_foreign="https://api.global-server.example/Index/GetUrlPrefix?code=";
    public static final String ServerCodeGetUri_="http://www.legacy-server.example/Index/GetUrlPrefix?code=";

    public static final String DevTypeUri="https://api.cn-server.example/Index/showCameraType";
    public static final String DevTypeUri_foreign="https://api.global-server.example/Index/showCameraType";
    public static final String DevTypeUri_="http://www.legacy-server.example/Index/showCameraType";

    public static final String DevPanoUri="https://api.cn-server.example/Index/getLensConfig";
    public static final String DevPanoUri_foreign="https://api.global-server.example/Index/getLensConfig";
    public static final String DevPanoUri_="http://www.legacy-server.example/Index/getLensConfig";

    /**
     * Only CN and foreign forms exist; checkDevBinding appends the mac and prefix query itself.
     */
    public static final String DevCheckbindingUri="https://api.cn-server.example/Index/CheckBinding";
    public static final String DevCheckbindingUri_foreign="https://api.global-server.example/Index/CheckBinding";

    // platform hostname verifier, captured before setHttpsTrust replaces the default
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * May be null; executeGet checks it before logging.
     */
    private IXmLogger mLogger=null;

    /**
     * Each constant maps to exactly one endpoint in both selectCNUri and selectForeignUri.
     */
    private enum UriTypes{
        ModelGet,
        ServerCode,
        DevType,
        DevPanoEx,
        CheckBind,
    }

    public NordaRenModelQueryClient(IXmLogger logger)
    {
        mLogger = logger;
    }

    /**
     * A null uriType matches no branch and yields the empty string.
     */
    private static String selectCNUri(UriTypes uriType) {
        return uriType == UriTypes.ModelGet ? ModelGetUri : (
                uriType == UriTypes.ServerCode ? ServerCodeGetUri : (
                        uriType == UriTypes.DevType ? DevTypeUri : (
                                uriType == UriTypes.DevPanoEx ? DevPanoUri : (
                                        uriType == UriTypes.CheckBind ? DevCheckbindingUri:""))));
    }

    private static String selectForeignUri(UriTypes uriType) {
        return uriType == UriTypes.ModelGet ? ModelGetUri_foreign : (
                uriType == UriTypes.ServerCode ? ServerCodeGetUri_foreign : (
                        uriType == UriTypes.DevType ? DevTypeUri_foreign : (
                                uriType == UriTypes.DevPanoEx ? DevPanoUri_foreign : (
                                        uriType == UriTypes.CheckBind ? DevCheckbindingUri_foreign:""))));
    }

    /**
     * Picks the home region from the country code, or the opposite region when reverse is true.
     * For example, "cn" with reverse false gives the CN endpoint, and "cn" with reverse true gives
     * the foreign one.
     */
    private static String selectUri(UriTypes uriType,String countryCode,boolean reverse)
    {
        String uri = "";
        // An empty code falls back to the logged-in user's country; if that is also empty, the
        // foreign branch is taken.
        if(TextUtils.isEmpty(countryCode)) {
            countryCode=XmSystem.getInstance().xmGetUserLoginCountry();
        }
        boolean isCn=false;

        // The comparison is made on the upper-cased code, so "cn", "Cn" and "CN" all select the CN
        // set.
        if (!TextUtils.isEmpty(countryCode) && (countryCode.toUpperCase()).equals("CN")) {
            LogUtils.e("UriSele","in china selectUri "+uriType+" ctcode "+countryCode+" selectAnother "+reverse);
            isCn=true;
        }
        else
        {
            isCn=false;
            LogUtils.e("UriSele","in foreign selectUri "+uriType+" ctcode "+countryCode+" selectAnother "+reverse);
        }
        if(isCn)//CN
        {
            if(reverse)
                uri=selectForeignUri(uriType);
            else
                uri=selectCNUri(uriType);
        }
        else//foreign
        {
            if(reverse)
                uri=selectCNUri(uriType);
            else
                uri=selectForeignUri(uriType);
        }

        return uri;
    }


    /**
     * Never returns null: a failed fetch, an empty body, an exception or a JSON parse failure all
     * give a zero-length array.
     */
    public String[] executeGet(String countryCode) {
        String[] res=null;
        try {
            String ret=getHttpsContent(selectUri(UriTypes.ModelGet,countryCode,false));
            if(TextUtils.isEmpty(ret))
            {
                // Empty or null from the home region triggers one retry against the other region.
                ret=getHttpsContent(selectUri(UriTypes.ModelGet,countryCode,true));
            }
            if (!TextUtils.isEmpty(ret)){
                if (mLogger != null)
                    mLogger.log("NordaRenModelQueryClient ModelGet:{} countrycode:{}", ret, countryCode);
                res = getDevModel(ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(res == null){
            return new String[0];
        }

        return res;
    }


    /**
     * Flattens a JSON array of objects into pairs, so element i's "ar" lands at index 2i and its
     * "ra" at index 2i+1. For two objects the result is [ar0, ra0, ar1, ra1], length 4. Any
     * missing key or non-array input discards everything and returns null, never a partial array.
     */
    private String[] getDevModel(String ret)
    {
        String[] res=null;
        try {
            JSONArray jarray = new JSONArray(ret);
            res = new String[jarray.length()*2];
            for(int i=0;i<jarray.length();i++)
            {
                res[i*2] = jarray.getJSONObject(i).getString("ar");
                res[i*2+1] = jarray.getJSONObject(i).getString("ra");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }

        return res;

    }

    /**
     * Returns the raw body from the first region that answers non-empty, otherwise whatever the
     * retry returned (null or "").
     */
    public String getDevTypes(String countryCode) {
        String ret=getHttpsContent(selectUri(UriTypes.DevType,countryCode,false));
        if(TextUtils.isEmpty(ret))
            ret=getHttpsContent(selectUri(UriTypes.DevType,countryCode,true));
        return ret;
    }


    public String getPanoExs(String countryCode) {
        String ret=getHttpsContent(selectUri(UriTypes.DevPanoEx,countryCode,false));
        if(TextUtils.isEmpty(ret))
            ret=getHttpsContent(selectUri(UriTypes.DevPanoEx,countryCode,true));
        return ret;
    }


    /**
     * Starts from true, so if both regions return null the device is reported as bound. A non-null
     * body is read as an integer, and only 1 means bound. The mac and prefix are upper-cased, so
     * "aa:bb" is sent as "AA:BB".
     */
    public boolean checkDevBinding(String mac,String prefix,String countryCode) {

        boolean res=true;

        StringBuilder uri=new StringBuilder();
        uri.append(selectUri(UriTypes.CheckBind,countryCode,false)).append("?")
                .append("mac").append("=")
                .append(mac.toUpperCase()).append("&")
                .append("prefix").append("=")
                .append(prefix.toUpperCase());

        String ret=getHttpsContent(uri.toString());
        if(TextUtils.isEmpty(ret))
        {
            // Rebuilds the query on the opposite region's endpoint with the same upper-cased
            // parameters.
            uri=new StringBuilder();
            uri.append(selectUri(UriTypes.CheckBind,countryCode,true)).append("?")
                    .append("mac").append("=")
                    .append(mac.toUpperCase()).append("&")
                    .append("prefix").append("=")
                    .append(prefix.toUpperCase());
            ret=getHttpsContent(uri.toString());
        }

        if (ret != null) {
            if(Integer.valueOf(ret).intValue()==1)
                res=true;
            else
                res=false;
        }

        return res;
    }

    /**
     * The same code both chooses the region and fills the code= parameter. Unlike
     * executeGetCountryCode, an "error" body is returned as is.
     */
    public String executeGetCountryCodeWithDefault(String defaultCountryCode) {
        String ret=getHttpsContent(selectUri(UriTypes.ServerCode,defaultCountryCode,false)+defaultCountryCode);

        if(TextUtils.isEmpty(ret))//Try another one
            ret=getHttpsContent(selectUri(UriTypes.ServerCode,defaultCountryCode,true)+defaultCountryCode);

        return ret;
    }

    public String executeGetCountryCode(String ctcode) {
        String ret=getHttpsContent(selectUri(UriTypes.ServerCode,ctcode,false)+ctcode);

        if(TextUtils.isEmpty(ret))//Try another one
            ret=getHttpsContent(selectUri(UriTypes.ServerCode,ctcode,true)+ctcode);

        // Maps the server's "error" body to null, so callers test one failure value.
        if((ret == null) || ret.equals("error")){
            return null;
        }

        return ret;
    }


    /**
     * Looks up the first X509TrustManager from the default factory on every check, so chain
     * validation is whatever the platform store decides. Lookup failures are rethrown as
     * CertificateException, which makes the handshake fail.
     */
    class MyX509TrustManager implements X509TrustManager {

        // verifies against the platform's default trust store
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No platform X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {

            return null;

        }
    }
    /**
     * Delegates to the verifier saved at class load; reading the default at verify time would
     * return this class itself once setHttpsTrust has run.
     */
    class MyHostnameVerifier implements HostnameVerifier {

        @Override

        public boolean verify(String hostname, SSLSession session) {

            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);

        }
    }
    /**
     * Changes JVM-wide defaults, so every HttpsURLConnection opened afterwards in the process uses
     * them, not only this client's. If the SSLContext cannot be built, only the hostname verifier
     * is replaced; the method still returns true.
     */
    public boolean setHttpsTrust(){
        TrustManager[] tm = {new MyX509TrustManager()};
        SSLContext sc = null;
        HostnameVerifier hnv = new MyHostnameVerifier();
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, tm, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            sc = null;
        }
        if(sc!=null)
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(hnv);
        return true;
    }

    private String getHttpsContent(String inurl)
    {
        String ret=null;

        LogUtils.e("SSLContent", "===begin==url:"+inurl);
        // Re-installed before each request, so another component that changed the defaults in
        // between is overridden again.
        setHttpsTrust();
        BufferedReader reader = null;
        try {
            URL url = new URL(inurl);
            // A plain http URL yields a connection that is not an HttpsURLConnection; the cast
            // throws, the catch below swallows it, and the method returns null.
            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            // Only the connect phase is bounded at 4000 ms.
            conn.setConnectTimeout(4000);
            conn.setRequestMethod("GET");
            conn.connect();
            // getInputStream throws for 4xx and 5xx statuses, so those end in the catch with a
            // null result. The non-200 branch below only sees statuses that still yield a stream.
            DataInputStream input = new DataInputStream(conn.getInputStream());
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(input));
                StringBuffer strBuf = new StringBuffer("");
                String line = "";

                while(true) {
                    line = reader.readLine();
                    if (line == null) {
                        reader.close();

                        ret = strBuf.toString();
                        break;
                    }

                    // Lines are joined without separators, so a body of "a\nb" comes back as "ab",
                    // and an empty 200 body gives "".
                    strBuf.append(line);
                }
            } else {
                // non-200 responses return without the result log
                return ret;
            }
        } catch (Exception e) {
            // request failed; ret stays null
        } finally {
            // The loop already closed the reader on success; this close covers paths that throw
            // mid-read, and closing a BufferedReader twice is harmless.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        // Reached on success and after a caught exception; in the exception case the logged
        // content is null.
        LogUtils.e("SSLContent", "=====url:"+inurl+" content "+ret);
        return ret;
    }

    /**
     * Plain-HTTP form of getHttpsContent with the same read loop and joining. It installs no trust
     * settings, prints the stack trace on failure, and returns null for a non-200 status by
     * falling through. The cast to HttpURLConnection accepts both http and https URLs.
     */
    private String getHttpContent(String inurl)
    {
        String ret=null;

        BufferedReader reader = null;
        try {
            URL url = new URL(inurl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(4000);
            conn.setRequestMethod("GET");
            conn.connect();
            DataInputStream input = new DataInputStream(conn.getInputStream());
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(input));
                StringBuffer strBuf = new StringBuffer("");
                String line = "";

                while(true) {
                    line = reader.readLine();
                    if (line == null) {
                        reader.close();

                        ret = strBuf.toString();
                        break;
                    }

                    strBuf.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return ret;
    }
}
