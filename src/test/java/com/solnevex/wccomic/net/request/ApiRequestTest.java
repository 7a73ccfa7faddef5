/*
 * Checks ApiRequest2 and RequestManager against a one-route HttpServer on a free local port. The
 * handler records the request path and the decoded form fields of the body, then answers with the
 * status and reply the test set beforehand. The server URL goes into the system property the app
 * reads. It is set in Before and cleared in After. Each test sends one request and turns the main
 * looper until a listener fires, since the network replies arrive on it.
 */
package com.solnevex.wccomic.net.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.base.AppConstants;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApiRequestTest {
    private HttpServer server;
    private String path;
    private final Map<String, String> form = new HashMap<>();
    /**
     * Default status, used unless a test changes it before sending.
     */
    private int status = 200;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            // The "\A" delimiter makes next return the whole body as a single token.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // Limit 2 keeps any '=' inside a value as part of that value.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Port 0 gives the server a free port, and the property tells the app to send requests
        // there.
        System.setProperty(AppConstants.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(AppConstants.SERVER_PROPERTY);
        // Zero means no wait for open exchanges before the server stops.
        server.stop(0);
    }

    @Test
    public void recordGoesToServerAndParsesReply() {
        reply = "{\"code\":1000,\"info\":\"ok\",\"userId\":\"u1\",\"result\":{\"sessionId\":\"s1\",\"nickName\":\"Ann\"}}";
        RegisterRecord[] got = new RegisterRecord[1];
        RequestManager.request(new ApiRequest2<>(false, RegisterRecord.Input.buildInput("ann", "secret"),
                record -> got[0] = record, error -> { }));
        // Each field is set only once its request has completed.
        loopUntil(() -> got[0] != null);

        assertEquals("/client/user/appRegister", path);
        assertEquals("ann", form.get("loginName"));
        assertEquals("secret", form.get("pwd"));
        // "from" is not passed by the test, so the request adds it on its own.
        assertEquals("app", form.get("from"));
        assertEquals(1000, got[0].code);
        assertEquals("ok", got[0].info);
        assertEquals("s1", got[0].result.sessionId);
    }

    @Test
    public void errorReplyReachesErrorListener() {
        status = 500;
        reply = "{}";
        VolleyError[] error = new VolleyError[1];
        Object[] record = new Object[1];
        RequestManager.request(new ApiRequest2<>(false, LastUpdateCartoonListRecord.InputHW.buildInput("20", "0"),
                r -> record[0] = r, e -> error[0] = e));
        loopUntil(() -> error[0] != null || record[0] != null);

        assertEquals("/client/getLastUpdateCartoons", path);
        // The input was built from "20" and "0", yet the form also carries cartoonType 2.
        assertEquals("2", form.get("cartoonType"));
        assertNull(record[0]);
        assertNotNull(error[0]);
        // The error keeps the server's network response, including the 500 status.
        assertEquals(500, error[0].networkResponse.statusCode);
    }

    private static void loopUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // The loop returns either when the condition holds or after 10 s; on timeout the
        // assertions that follow report the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
