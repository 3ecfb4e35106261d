/*
 * Sends one HTTP request described by a WebserviceType and parses its body. call turns the ordered
 * argument array into a key-to-value map through getParamsMap, then dispatches on the request type
 * to a GET, a form POST or a multipart POST. The first values fill "%s" slots in the endpoint URL
 * and the rest go to the query string or the body. Each request method records the URL it built in
 * fullUrl and returns a SimpleResponse, falling back to code 0 and a null body when anything
 * throws. parse then turns the body into the type's response object.
 */
package com.elbeto.makook.controller.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.util.StringUtils;
import com.elbeto.makook.model.parser.BaseParser;
import com.elbeto.makook.model.vos.SimpleResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class RestWebService {

    public enum RestServiceType {GET, POST, POST_MULTI_PART, PUT, DELETE}

    private WebserviceType mWebserviceType;

    public static final String BASE_URL = "http://mobile-app.example/index.php?r=";
    public static final String BASE_URL_DEV = "http://mobile-app.example/index.php?r=";
    public static final String BASE_URL_LIVE = "http://mobile-app.example/index.php?r=";
    public static final int CONNECTION_TIME_OUT = 10000;

    /**
     * URL built by the most recent request; the task reads it after call to report which address
     * was used.
     */
    public String fullUrl;

    public RestWebService(Context context, WebserviceType webserviceType) {
        mWebserviceType = webserviceType;
    }

    public SimpleResponse call(String[] values) {

        // Sets a process-wide system property, not a setting on this request alone.
        System.setProperty("http.keepAlive", "true");

        SimpleResponse response;
        switch (mWebserviceType.restServiceType) {
            case POST:
                response = callPost(mWebserviceType.url, getParamsMap(values));
                break;
            case GET:
                response = callGet(mWebserviceType.url, getParamsMap(values));
                break;
            case POST_MULTI_PART:
                response = callPostMultipart(mWebserviceType.url, getParamsMap(values));
                break;
            // PUT and DELETE have no request method here, so they get code 0 and a null body
            // without any network traffic.
            default:
                response = new SimpleResponse(0, null);
                break;
        }
        return response;
    }

    public SimpleResponse callPost(String url, Map<String, String> paramsMap) {

        int responseCode;
        String response;

        try {

            // Works on a copy because getFullPostUrl removes the values it puts into the URL,
            // leaving only the remaining entries for the form body.
            Map<String, String> paramsCopy = new LinkedHashMap<>(paramsMap);

            fullUrl = getFullPostUrl(url, paramsCopy);

            HttpPost httpPost = new HttpPost(fullUrl);
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpPost.setEntity(new UrlEncodedFormEntity(mapToNameValuePairs(paramsCopy), "UTF-8"));
            HttpResponse httpResponse = RestHttpClientManager.getInstance().client.execute(httpPost);

            responseCode = httpResponse.getStatusLine().getStatusCode();

            HttpEntity httpEntity = httpResponse.getEntity();
            // A response with no entity falls through to the code 0, null body result even though
            // a status code was read.
            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                response = inputStreamToString(inputStream);
                inputStream.close();
                return new SimpleResponse(responseCode, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SimpleResponse(0, null);
    }

    /**
     * Fills the "%s" slots of url with the first values of params in insertion order, then removes
     * that many leading entries from params itself, so the caller's map changes. Example: url
     * "x/%s/%s" with {a:1, b:2, c:3} gives "x/1/2" and leaves {c:3}. If params holds fewer values
     * than there are slots, subList throws before anything is removed.
     */
    public String getFullPostUrl(String url, Map<String, String> params) {
        Map<String, String> paramsCopy = new LinkedHashMap<>(params);
        String fullUrl = url;

        int formatParamsCount = StringUtils.countWord("%s", url);
        if (formatParamsCount > 0) {
            // Locale.ENGLISH keeps the formatted URL independent of the device language.
            fullUrl = String.format(Locale.ENGLISH, url, new ArrayList<>(paramsCopy.values()).subList(0, formatParamsCount).toArray());
        }

        // Remove the used format params from the caller's map, so they are not posted again
        if (!params.isEmpty() && params.size() >= formatParamsCount) {
            for (int i = 0; i < formatParamsCount; i++) {
                // The key list is rebuilt on every pass so each pass drops whatever key is first
                // at that moment.
                params.remove(new ArrayList<>(params.keySet()).get(0));
            }
        }

        return fullUrl;
    }

    /**
     * Sends post request with multipart
     */
    public SimpleResponse callPostMultipart(String url, Map<String, String> paramsMap) {

        SimpleResponse response;

        try {

            // Uses its own client with the same protocol settings as the shared one but outside
            // the shared connection pool; its connection manager is shut down once the body has
            // been read.
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUseExpectContinue(params, false);

            // creates a new HttpClient
            HttpClient client = new DefaultHttpClient(params);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            Map<String, String> paramsCopy = new LinkedHashMap<>(paramsMap);

            for (Map.Entry<String, String> entry : paramsCopy.entrySet()) {
                // The entry keyed "file" is read as a path on disk and streamed as a part named
                // "file" with filename "file"; a missing path throws and yields code 0.
                if (entry.getKey().equals("file")) {
                    InputStream inputStream = new FileInputStream(new File(entry.getValue()));

                    InputStreamBody inputStreamBody = new InputStreamBody(inputStream, "file");

                    multipartEntityBuilder.addPart("file", inputStreamBody);
                } else {
                    multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
                }
            }

            // The body was built above from every entry, so values placed into the URL here are
            // also sent as parts.
            fullUrl = getFullPostUrl(url, paramsCopy);
            HttpPost httpPost = new HttpPost(fullUrl);
            HttpEntity httpEntity = multipartEntityBuilder.build();
            httpPost.setEntity(httpEntity);

            HttpResponse httpResponse = client.execute(httpPost);

            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // EntityUtils.toString reads the whole body; a response with no entity makes it throw
            // and the method returns code 0.
            String responseEntry = EntityUtils.toString(httpResponse.getEntity());
            client.getConnectionManager().shutdown();
            response = new SimpleResponse(responseCode, responseEntry);
        } catch (Exception e) {
            e.printStackTrace();
            response = new SimpleResponse(0, null);
        }

        return response;
    }

    /**
     * Builds the full URL, stores it in fullUrl as well, and reads the whole body into memory.
     */
    private SimpleResponse callGet(String url, Map<String, String> params) {
        SimpleResponse response;

        try {
            String fullUrl = this.fullUrl = getFullUrl(url, params);

            Log.d("fullUrl", "fullUrl " + fullUrl);

            HttpGet httpGet = new HttpGet(fullUrl);

            HttpResponse httpResponse = RestHttpClientManager.getInstance().client.execute(httpGet);

            StatusLine statusLine = httpResponse.getStatusLine();

            int statusCode = statusLine.getStatusCode();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A response with no entity makes this throw, which the catch turns into code 0 and a
            // null body.
            httpResponse.getEntity().writeTo(out);
            // Decodes the bytes with the platform default charset.
            String responseEntry = out.toString();
            out.close();
            response = new SimpleResponse(statusCode, responseEntry);
        } catch (Exception e) {
            e.printStackTrace();
            response = new SimpleResponse(0, null);
        }

        return response;
    }

    /**
     * Fills the "%s" slots with the first values in insertion order, appends the remaining entries
     * as an encoded query string after "&", then turns the literal markers "_AND_" and "_EQU_"
     * into "&" and "=". Example: url "r=item/%s" with {id:7, page:2} gives "r=item/7&page=2".
     * Since "_" survives encoding, markers inside values also become separators. Unlike
     * getFullPostUrl it leaves params untouched and formats with the default locale.
     */
    private String getFullUrl(String url, Map<String, String> params) {
        String fullUrl = url;

        int formatParamsCount = StringUtils.countWord("%s", url);
        if (formatParamsCount > 0) {
            fullUrl = String.format(url, new ArrayList<>(params.values()).subList(0, formatParamsCount).toArray());
        }

        // Add &param1=a&param2=b...
        if (params.values().size() - formatParamsCount > 0) {

            int subListSize = params.values().size() - formatParamsCount;

            Map<String, String> subMap = new LinkedHashMap<>(params);

            // Drops leading entries until only the ones after the format values remain.
            while (subMap.size() > subListSize) {
                subMap.remove(new ArrayList<>(subMap.keySet()).get(0));
            }

            fullUrl = fullUrl.concat("&").concat(paramsToString(subMap));
        }

        return fullUrl.replace("_AND_", "&").replace("_EQU_", "=");
    }

    private List<NameValuePair> mapToNameValuePairs(Map<String, String> map) {

        List<NameValuePair> list = new ArrayList<>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return list;
    }

    private String paramsToString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // Uri.Builder percent-encodes each key and value and joins the pairs with "&" and "=".
        Uri.Builder uriBuilder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return uriBuilder.build().getEncodedQuery();
    }

    /**
     * Reads line by line with the default charset, rejoins lines with "\n" and trims, so "\r\n"
     * endings become "\n" and leading or trailing whitespace is lost.
     */
    private String inputStreamToString(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Creates a fresh parser from the type's parserClass through its no-argument constructor on
     * each call and asks it for an instance of responseClass; any failure, including a class that
     * is not a BaseParser, yields null.
     */
    public Object parse(String response) {
        Object output = null;
        try {
            BaseParser baseParser = (BaseParser) mWebserviceType.parserClass.newInstance();
            output = baseParser.parse(mWebserviceType.responseClass, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Pairs keys[i] with values[i] up to the shorter array, keeping key order; a null value skips
     * its key without shifting the rest. Example: keys {a,b,c} with {"1",null,"3","4"} gives {a:1,
     * c:3}. Because the URL builders take values by position in this map, a skipped value moves
     * later values into earlier "%s" slots.
     */
    public Map<String, String> getParamsMap(String[] paramValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0, values = Math.min(mWebserviceType.keys.length, paramValues.length); i < values; i++) {
            if (paramValues[i] != null) {
                params.put(mWebserviceType.keys[i], paramValues[i]);
            }
        }
        return params;
    }
}
