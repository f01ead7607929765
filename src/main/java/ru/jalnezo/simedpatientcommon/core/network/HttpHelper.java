/*
 * Sends an object as a JSON POST body with Gson and returns a ResponseModel with the raw reply
 * text, the parsed value or the caught exception. SendPost itself never throws: failures in
 * connecting, writing, status handling or parsing all end in the catch. The finally block
 * disconnects the connection on every path.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Синхронный POST-запрос с телом JSON. Вызывать только из фонового потока.
 */
public class HttpHelper<T> {
    /**
     * 15 seconds each for connecting and for reading, so a stalled server ends as a timeout
     * exception stored in the result.
     */
    private static final int TIMEOUT_MS = 15000;
    private final Gson gson = new Gson();

    /**
     * Ответ не 2xx или не JSON нужного вида не бросает исключение: оно кладётся в exception,
     * а текст ответа остаётся в dataString.
     */
    @SuppressWarnings("unchecked")
    public ResponseModel<T> SendPost(String url, Object model, Class<?> cls) {
        ResponseModel<T> result = new ResponseModel<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Output must be enabled before getOutputStream, which sends the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(model).getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply; for example, 204 counts as success, while 304
            // and 404 do not.
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // The error stream can be null; read turns that into an empty string.
            result.dataString = read(ok ? connection.getInputStream() : connection.getErrorStream());
            // A reply outside 2xx becomes an IOException whose message is the body, or for example
            // "HTTP 404" when the body is empty.
            if (!ok)
                throw new IOException(result.dataString.isEmpty() ? "HTTP " + code : result.dataString);
            // String.class skips Gson and returns the body text unchanged.
            result.data = (T) (cls == String.class ? result.dataString : gson.fromJson(result.dataString, cls));
        } catch (Exception ex) {
            // Forcing data to null keeps data null whenever exception is set.
            result.data = null;
            result.exception = ex;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks, decodes it as UTF-8 and closes it; null
     * gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return buffer.toString("UTF-8");
        }
    }
}
