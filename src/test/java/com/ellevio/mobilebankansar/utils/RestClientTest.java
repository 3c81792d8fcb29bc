package com.ellevio.mobilebankansar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.Test;

public class RestClientTest {

    @Test
    public void postSendsHeadersAndReturnsBodyAndCodeOfAnyStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestHeaders().getFirst("token") + ":" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.isEmpty() ? 400 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
            ArrayList<RestClient.WSParameter> headers = new ArrayList<>();
            headers.add(new RestClient.WSParameter("token", "abc"));
            MediaType json = MediaType.parse("application/json");

            RestClient.WSResponse ok = RestClient.getInstance().runPost(url, RequestBody.create(json, "{}"), headers);
            assertEquals(200, ok.code);
            assertEquals("abc:{}", ok.body);

            RestClient.WSResponse refused = RestClient.getInstance().runPost(url, RequestBody.create(json, ""), headers);
            assertEquals(400, refused.code);
            assertEquals("abc:", refused.body);
        } finally {
            server.stop(0);
        }
        // nothing listens there any more: an IOException gives null
        assertNull(RestClient.getInstance().runPost("http://127.0.0.1:1/", RequestBody.create(null, "x"), new ArrayList<>()));
    }
}
