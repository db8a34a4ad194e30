package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end servers (produce, query, upload, intercept, check, upgrade, cloud-store and
 * materials servers) for local runs and tests. It is not the real back end: one HTTP listener on 127.0.0.1 that
 * answers every request from the data files in its data directory (data/ops.tsv says which file and reply shape
 * belong to which XML op, JSON path, form path or protobuf path), checks site, staff number and MD5 password
 * against data/users.tsv, and keeps every uploaded record (see {@link Store}). Point the app at it through the Key_*
 * preferences only (README).
 *
 * <pre>
 *   java standin.StandInServer PORT DATA_DIR [STORE_DIR]     (PORT 0 = a free port)
 *   StandInServer s = StandInServer.start(0, new File("stubs/standin/data")); ... s.url() ... s.stop();
 * </pre>
 */
public class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Ops ops;

    private StandInServer(int port, File dataDir, File storeDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store(storeDir);
        ops = new Ops(dataDir, store, "http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port); uploads go to a new temporary directory. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, Files.createTempDirectory("standin-store").toFile());
    }

    /** Starts on 127.0.0.1:port (0 = a free port); uploads are appended to storeDir/uploads.jsonl. */
    public static StandInServer start(int port, File dataDir, File storeDir) throws IOException {
        return new StandInServer(port, dataDir, storeDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1", the value for the Key_*IP preferences. */
    public String host() {
        return "127.0.0.1";
    }

    /** "http://127.0.0.1:PORT", the value for the full-address Key_* preferences. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The uploaded records. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Ops.Reply reply;
        try {
            reply = ops.handle(Req.decode(ex));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Ops.Reply();
            reply.status = 500;
            reply.contentType = "text/plain; charset=UTF-8";
            reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.gzip) {
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/data");
        StandInServer s = args.length > 2 ? start(port, data, new File(args[2])) : start(port, data);
        System.out.println("stand-in server on " + s.url() + " (data " + data.getAbsolutePath() + ", uploads "
                + s.store().file().getAbsolutePath() + ")");
    }
}
