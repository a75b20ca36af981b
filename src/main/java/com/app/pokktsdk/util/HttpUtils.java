/*
 * Builds URL-encoded query strings and makes blocking HTTP GET, POST or PUT calls with
 * HttpURLConnection, returning the response body as text. Both request methods follow the same
 * steps: open the connection, set a 15 second connect timeout and a 10 second read timeout, send,
 * check the status against a list of 2xx codes, then read the body line by line. A non-success
 * status, an I/O error or any other exception comes back as a PokktException. The finally blocks
 * release the stream and the connection on every path.
 */
package com.app.pokktsdk.util;

import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.exceptions.PokktException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    /**
     * Appends the key exactly as given, then the trimmed value URL-encoded as UTF-8, so the key
     * must carry its own separator; for example key "&id=" and value " a b " add "&id=a+b".
     */
    public static void appendRequestParam(StringBuilder stringBuilder, String key, String value) {
        try {
            stringBuilder
                    .append(key)
                    .append(URLEncoder.encode(value.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(
                    "Could not add " + key + " to request with value " + value,
                    e);
        }
    }

    /**
     * Leaves the builder unchanged, with no key or separator, when PokktUtils.hasValue rejects the
     * value.
     */
    public static void appendRequestParamNotEmpty(StringBuilder stringBuilder, String key, String value) {
        if(PokktUtils.hasValue(value)) {
            appendRequestParam(stringBuilder, key, value);
        }
    }

    /**
     * Accepts exactly the codes 200 through 206; callers treat any other status, such as 207 or
     * 304, as a failure.
     */
    private static boolean isSuccessfulResponse(int responseCode) {
        return  responseCode == HttpURLConnection.HTTP_OK ||
                responseCode == HttpURLConnection.HTTP_CREATED ||
                responseCode == HttpURLConnection.HTTP_ACCEPTED ||
                responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE ||
                responseCode == HttpURLConnection.HTTP_NO_CONTENT ||
                responseCode == HttpURLConnection.HTTP_RESET ||
                responseCode == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * Each line gets "\n" added back because readLine strips terminators, so a body "a\r\nb" comes
     * back as "a\nb\n" and an empty body as "". Decoding uses the platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        String response = "";
        InputStreamReader isr = new InputStreamReader(inputStream);

        /* Get the String data from InputStream */
        BufferedReader br = new BufferedReader(isr);
        String line;

        while ((line = br.readLine()) != null) {
            response += line + "\n";
        }

        br.close();
        return response;
    }

    public static String reqGet(String requestURL) throws PokktException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(requestURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod(RequestMethodType.GET.getValue());
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only success codes read the body; other codes throw before getInputStream is called,
            // and the code goes into the exception message.
            if (isSuccessfulResponse(responseCode)) {
                inputStream = urlConnection.getInputStream();
                return readStream(inputStream);
            } else {
                Logger.e("Response Code : " + responseCode);
                throw new PokktException("Invalid Response :" + responseCode);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new PokktException("IO Exception !");
        } catch (PokktException e) {
            throw e;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("HTTP Request Failed !");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static String reqPostORPut(String requestURL, String jsonBody, RequestMethodType type) throws PokktException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(requestURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // This must be set before the output stream is opened; the body goes as UTF-8 bytes.
            byte[] body = jsonBody.getBytes("UTF-8");
            // Length is counted in bytes, not characters: a body "é" has string length 1 but is
            // sent with a Content-Length of 2.
            urlConnection.setFixedLengthStreamingMode(body.length);
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            // The caller picks the verb through type, and this method does not limit it to POST or
            // PUT.
            urlConnection.setRequestMethod(type.getValue());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            // The whole body has to be written and closed before this call, which completes the
            // request and waits for the reply.
            int responseCode = urlConnection.getResponseCode();
            if (isSuccessfulResponse(responseCode)) {
                inputStream = urlConnection.getInputStream();
                return readStream(inputStream);
            } else {
                Logger.e("Response Code : " + responseCode);
                throw new PokktException("Invalid Response :" + responseCode);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new PokktException("IO Exception !");
        } catch (PokktException e) {
            throw e;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("HTTP Request Failed !");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
