package com.example.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server at http://portal.example/ and https://portal.example/: a small HTTP
 * server on loopback, which the app reaches through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so that no URL in the app changes. HTTPS goes through a CONNECT tunnel on
 * -Dhttps.proxyPort to an HTTPS server whose certificate for portal.example is the one the JVM trusts
 * through -Djavax.net.ssl.trustStore and -Djavax.net.ssl.trustStorePassword (stubs/portal.p12).
 * <ul>
 * <li>Any other path is a file under stubs/data: the theme list, theme zips and images (a
 * "Range: bytes=N-" request gets the rest from N, status 206).</li>
 * <li>/php/AdSenseJumpUrl.php: the search jump url, built from the query q in the scheme that the
 * request came in; status 0 for an empty q.</li>
 * <li>/php/PushMessageStats.php and /php/UploadThemes.php: recorded in {@link #received}.</li>
 * </ul>
 */
public final class PortalServer {
    /** The reports and uploads received, each as "path?query". */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    private static final List<String> RECORDED = Arrays.asList("/php/PushMessageStats.php", "/php/UploadThemes.php");
    private static HttpServer server;

    /** Starts the server on the proxy port that the JVM was given, unless it already runs there. */
    public static synchronized void ensureStarted() throws IOException {
        if (server != null) {
            return;
        }
        try {
            start(Integer.parseInt(System.getProperty("http.proxyPort")),
                    Integer.parseInt(System.getProperty("https.proxyPort")), new File("stubs/data"));
        } catch (BindException alreadyRunning) {
            // started by another class loader of this JVM
        }
    }

    public static synchronized void start(int port, int tunnelPort, final File data) throws IOException {
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange, data);
                } finally {
                    exchange.close();
                }
            }
        };
        created.createContext("/", handler);
        created.start();
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secure.createContext("/", handler);
        secure.start();
        startTunnel(new ServerSocket(tunnelPort, 50, InetAddress.getLoopbackAddress()), secure.getAddress().getPort());
        server = created;
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    /** Answers each CONNECT with 200, then passes the bytes both ways between it and the HTTPS server. */
    private static void startTunnel(final ServerSocket tunnel, final int securePort) {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = tunnel.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pass(client, securePort);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // the JVM exits
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private static void pass(Socket client, int securePort) {
        try (Socket from = client; final Socket to = new Socket(InetAddress.getLoopbackAddress(), securePort)) {
            final InputStream in = from.getInputStream();
            // skip the CONNECT request, up to the blank line that ends its headers
            for (int last4 = 0, b; last4 != 0x0D0A0D0A && (b = in.read()) != -1; ) {
                last4 = (last4 << 8) | b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException closed) {
                        // the other way closed the sockets
                    }
                }
            }).start();
            to.getInputStream().transferTo(from.getOutputStream());
        } catch (IOException closed) {
            // the client or the server went away
        }
    }

    private static void serve(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("/php/AdSenseJumpUrl.php".equals(path)) {
            String q = params(query).get("q");
            if (q == null || q.isEmpty()) {
                send(exchange, 200, "{\"status\":0,\"msg\":\"empty query\"}".getBytes("UTF-8"));
            } else {
                String scheme = exchange instanceof HttpsExchange ? "https" : "http";
                String jumpUrl = scheme + "://portal.example/search?q=" + URLEncoder.encode(q, "UTF-8");
                send(exchange, 200, ("{\"status\":1,\"msg\":\"ok\",\"data\":{\"jumpUrl\":\"" + jumpUrl + "\"}}")
                        .getBytes("UTF-8"));
            }
            return;
        }
        if (RECORDED.contains(path)) {
            received.add(path + "?" + query);
            System.out.println("portal received " + path + "?" + query);
            send(exchange, 200, "{\"status\":1}".getBytes("UTF-8"));
            return;
        }
        File file = new File(data, path);
        if (!file.isFile()) {
            send(exchange, 404, "not found".getBytes("UTF-8"));
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            send(exchange, 206, Arrays.copyOfRange(content, Math.min(from, content.length), content.length));
        } else {
            send(exchange, 200, content);
        }
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
