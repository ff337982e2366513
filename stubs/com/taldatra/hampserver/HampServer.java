// Stand-in for TaldaTra's HAMP backend (its server can't be had here): a small Thrift-over-HTTP server
// on 127.0.0.1 answering the app's HAMP services (Authentication and Sync, multiplexed under those
// names, TBinaryProtocol) at /hamp, with the state of HampStore, which starts from trail.txt beside
// this file: one small trail, whose offline maps' tiles come from the tile stand-in (TileServer) at
// the port it is started with. Started by the tests that need it (start) and by the README's start
// command (main, which reads the ports and the server client id from the app's settings,
// hamp_server_port, tile_server_port and server_client_id in src/main/res/values/strings.xml).
package com.taldatra.hampserver;

import com.sun.net.httpserver.HttpServer;
import com.taldatra.hamp.authentication.Authentication;
import com.taldatra.hamp.sync.Sync;

import org.apache.thrift.TException;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HampServer {

    /** The trail the server starts with. */
    public static final File DATA_FILE = new File("stubs/com/taldatra/hampserver/trail.txt");

    private final HttpServer mHttp;
    private final HampStore mStore;

    private HampServer(int port, String serverClientId, int tileServerPort) throws IOException {
        mStore = new HampStore(serverClientId, DATA_FILE, tileServerPort);
        final TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("Authentication", new Authentication.Processor<>(mStore));
        processor.registerProcessor("Sync", new Sync.Processor<>(mStore));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/hamp", exchange -> {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                TBinaryProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(in, answer));
                processor.process(protocol, protocol);
            } catch (TException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
            exchange.sendResponseHeaders(200, answer.size());
            try (OutputStream out = exchange.getResponseBody()) {
                answer.writeTo(out);
            }
        });
        mHttp.start();
    }

    /** Starts a server with a fresh state on 127.0.0.1:port; idTokens must be for serverClientId; tiles from 127.0.0.1:tileServerPort. */
    public static HampServer start(int port, String serverClientId, int tileServerPort) throws IOException {
        return new HampServer(port, serverClientId, tileServerPort);
    }

    public void stop() {
        mHttp.stop(0);
    }

    public HampStore store() {
        return mStore;
    }

    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
                StandardCharsets.UTF_8);
        int port = Integer.parseInt(setting(settings, "hamp_server_port"));
        start(port, setting(settings, "server_client_id"), Integer.parseInt(setting(settings, "tile_server_port")));
        System.out.println("HAMP stand-in on http://127.0.0.1:" + port + "/hamp");
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no setting " + name);
        return m.group(1);
    }
}
