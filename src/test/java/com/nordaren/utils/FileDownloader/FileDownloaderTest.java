/*
 * Runs FileDownloader against an HttpServer on loopback whose paths each give one kind of
 * response: a body of known length, one of unknown length, a body cut short, a small body, a 404,
 * and one that stalls until released. Tasks are built with a URL on the server's port, a folder
 * and the name f.bin. A Recorder listener turns each callback into a string in a queue. Tests wait
 * for the first success or error string, then check the file on disk, the error code, how many
 * stalled tasks the downloader takes before refusing, and which HTTPS certificates it accepts.
 */
package com.nordaren.utils.FileDownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads from an HTTP(S) server on loopback that the test starts; https logs through Android's log. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 30000 bytes, filled in startServer with each index cut to a byte, so a wrong order or a
     * dropped range shows up in the comparison.
     */
    private static final byte[] BODY = new byte[30000];
    private HttpServer server;
    /**
     * Opened in stopServer so /stall handlers still waiting return and the server can stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * One downloader with its default configuration, shared by every task of a test.
     */
    private final FileDownloader downloader = new FileDownloader.Builder().configDefaultDownloader();

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
        // Port 0 picks a free port on loopback; 50 is the accept backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        server.createContext("/known", ex -> { ex.sendResponseHeaders(200, BODY.length); write(ex.getResponseBody(), BODY); });
        // A response length of 0 makes HttpServer send the body chunked, with no Content-Length.
        server.createContext("/unknown", ex -> { ex.sendResponseHeaders(200, 0); write(ex.getResponseBody(), BODY); });
        // Promises 1000 bytes but sends 10 and closes, so the download ends early.
        server.createContext("/short", ex -> { ex.sendResponseHeaders(200, 1000); ex.getResponseBody().write(BODY, 0, 10); ex.close(); });
        server.createContext("/small", ex -> { ex.sendResponseHeaders(200, 10); ex.getResponseBody().write(BODY, 0, 10); ex.close(); });
        // A length of -1 means the 404 carries no body.
        server.createContext("/missing", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.createContext("/stall", ex -> {
            // Holds the handler's thread until release opens or 20 s pass.
            try { release.await(20, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            ex.sendResponseHeaders(200, BODY.length); write(ex.getResponseBody(), BODY);
        });
        // A cached pool gives every request its own thread, so stalled handlers do not hold up the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // Released before stopping so waiting handlers finish.
        release.countDown();
        server.stop(0);
    }

    private static void write(OutputStream out, byte[] data) {
        // Closes the body after writing; write errors are ignored.
        try (OutputStream o = out) { o.write(data); } catch (Exception ignored) { }
    }

    /** Records every callback as a string. */
    private static class Recorder implements OnDownloadListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        public void onDownloadBegin(String url, long len) { events.add("begin " + len); }
        public void onDownloadPos(String url, int pos) { events.add("pos " + pos); }
        public void onDownloadSuccess(String url, String filePath) { events.add("success " + filePath); }
        public void onDownloadError(String url, int errCode) { events.add("error " + errCode); }

        /**
         * Returns the first success or error string and skips begin and pos events. It gives null
         * if no event arrives for 10 s.
         */
        String last() throws InterruptedException {
            String e, end = null;
            while (end == null && (e = events.poll(10, TimeUnit.SECONDS)) != null) {
                if (e.startsWith("success") || e.startsWith("error")) end = e;
            }
            return end;
        }
    }

    /**
     * The name is always f.bin, so tasks that share a folder write the same file.
     */
    private DownloadTask task(String path, String dir, Recorder rec) {
        return new DownloadTask.Builder().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path)
                .setDownloadPath(dir).setFilename("f.bin").setOnDownloadListener(rec).build();
    }

    @Test
    public void downloadsWithKnownAndUnknownLength() throws Exception {
        for (String path : new String[]{"/known", "/unknown"}) {
            File dir = new File(tmp.getRoot(), path.substring(1));
            Recorder rec = new Recorder();
            assertTrue(downloader.addDownloadTask(task(path, dir.getPath(), rec)));
            // The first event must be begin with the length: 30000 from Content-Length for /known,
            // and -1 for the chunked /unknown.
            String begin = rec.events.poll(10, TimeUnit.SECONDS);
            assertEquals(path, "/known".equals(path) ? "begin 30000" : "begin -1", begin);
            File f = new File(dir, "f.bin");
            assertEquals("success " + f.getPath(), rec.last());
            // The saved file must equal BODY byte for byte.
            assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
        }
    }

    @Test
    public void reportsEachError() throws Exception {
        for (String path : new String[]{"/short", "/missing"}) {
            Recorder rec = new Recorder();
            downloader.addDownloadTask(task(path, tmp.getRoot().getPath(), rec));
            // A body cut short and a 404 both end with ERR_NetError, and neither leaves f.bin
            // behind.
            assertEquals(path, "error " + DownloadErrInfo.ERR_NetError, rec.last());
            assertFalse(new File(tmp.getRoot(), "f.bin").exists());
        }

        Recorder rec = new Recorder();
        // The folder lies under a regular file, so it cannot be created.
        downloader.addDownloadTask(task("/known", tmp.newFile("plain").getPath() + "/sub", rec));
        assertEquals("error " + DownloadErrInfo.ERR_CanNotMkDir, rec.last());

        // 3 core threads + a queue of 20 + 2 more threads hold 25 stalled tasks; the next one is refused
        // (one fewer for each of the three earlier tasks' threads still winding down).
        List<DownloadTask> stalled = new ArrayList<>();
        Recorder refused = null;
        // Tries at most 30 stalled tasks, each in its own folder, until one is refused.
        while (refused == null && stalled.size() < 30) {
            Recorder r = new Recorder();
            DownloadTask t = task("/stall", tmp.newFolder().getPath(), r);
            if (downloader.addDownloadTask(t)) stalled.add(t); else refused = r;
        }
        // The range allows for threads of the earlier tasks still occupying the pool.
        assertTrue(stalled.size() >= 22 && stalled.size() <= 25);
        assertEquals("error " + DownloadErrInfo.ERR_PutInTooManyTask, refused.last());

        // The listener is taken from the task before removal so its last event can still be read.
        Recorder removed = (Recorder) stalled.get(0).getmListener();
        assertTrue(downloader.removeDownloadTask(stalled.get(0)));
        // Removing a held task returns true and sends ERR_TaskRemoved to its listener.
        assertEquals("error " + DownloadErrInfo.ERR_TaskRemoved, removed.last());
        // The rest are removed so they do not keep the downloader busy after the test; the
        // server's release then frees their handlers.
        for (DownloadTask t : stalled) downloader.removeDownloadTask(t);
    }

    @Test
    public void httpsAcceptsWhatThePlatformTrustsForItsHostOnly() throws Exception {
        // the platform trusts the certificate for localhost; a self-signed one for another host is refused
        List<String> ends = new ArrayList<>();
        char[] psw = "secret".toCharArray();
        try {
            for (String host : new String[]{"localhost", "other.example"}) {
                File ks = new File(tmp.getRoot(), host + ".p12");
                // keytool from the running JDK makes an RSA key pair with a certificate for this
                // host, its name also in the SAN, stored in a keystore file under the password.
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=" + host,
                        "-ext", "SAN=dns:" + host, "-keystore", ks.getPath(), "-storepass", "secret").start().waitFor();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // KeyStore.getInstance(File, char[]) detects the store type from the file itself.
                kmf.init(KeyStore.getInstance(ks, psw), psw);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                // A new HTTPS server for each host, on a free loopback port, presenting that
                // host's certificate.
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
                https.setHttpsConfigurator(new HttpsConfigurator(ctx));
                https.createContext("/", ex -> { ex.sendResponseHeaders(200, BODY.length); write(ex.getResponseBody(), BODY); });
                https.start();
                // The trust store is the localhost store in both rounds, so only the certificate
                // made for localhost is trusted.
                System.setProperty("javax.net.ssl.trustStore", new File(tmp.getRoot(), "localhost.p12").getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "secret");
                Recorder rec = new Recorder();
                // The URL always names localhost, so in the second round the client meets a
                // certificate for another host that is also absent from the trust store.
                downloader.addDownloadTask(new DownloadTask.Builder().setUrl("https://localhost:" + https.getAddress().getPort() + "/f")
                        .setDownloadPath(tmp.newFolder().getPath()).setFilename("f.bin").setOnDownloadListener(rec).build());
                // Only the first word, success or error, is kept.
                ends.add(rec.last().split(" ")[0]);
                https.stop(0);
            }
        } finally {
            // Cleared even on failure so the trust settings do not leak into other tests.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        assertEquals("[success, error]", ends.toString());
    }

    @Test
    public void fileIsWholeWhenSuccessIsReported() throws Exception {
        Recorder rec = new Recorder() {
            // Records the file length seen at the moment success is reported, instead of the path.
            @Override public void onDownloadSuccess(String url, String filePath) { events.add("success " + new File(filePath).length()); }
        };
        downloader.addDownloadTask(task("/small", tmp.getRoot().getPath(), rec));
        // The success callback must already find all 10 bytes on disk.
        assertEquals("success 10", rec.last());
    }
}
