/*
 * Drives the download engine end to end under Robolectric. Each test binds DownloadManager to a
 * real DownloadService and enqueues requests against a local HTTP server. The server serves seeded
 * byte arrays with Range support. setUp clears the shared DownloadThreadManager and
 * DownloadManager singletons, starts the server on a free port, and creates the service. It then
 * registers the service's binder for the bind intent and waits until the manager's handler is set.
 * await repeatedly forwards start commands and runs the main looper while polling a check. Tests
 * then compare the Recorder's callbacks, the server's request log and the bytes written to disk.
 */
package com.sysazo.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.utils.SPUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.core.AddConfirmCallbackStub;
import app.download.core.DownloadListenerStub;
import app.download.core.DownloadThreadManager;
import app.download.core.RestartDownloadTask;
import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.DownloadUtil;

/**
 * The download engine end to end: DownloadManager bound to the real DownloadService (Robolectric
 * plays Android: it creates the service, hands its binder to the bind call and delivers the
 * service's start commands), against an HTTP server on 127.0.0.1 with Range support.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    private HttpServer server;
    private ExecutorService serverThreads;
    /**
     * Bodies the server hands out, keyed by request path. Any path missing here gets a 404, except
     * a path ending in moved.ts.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /** "path range" of each request the server got. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private DownloadService service;
    private DownloadManager manager;
    private File dir;
    /**
     * One listener shared by every request built with request(), so callbacks from all rows land
     * in the same lists in arrival order.
     */
    private final Recorder recorder = new Recorder();

    /** Records the callbacks, and whether each came on the main thread. */
    static class Recorder extends DownloadListenerStub {
        /**
         * Every status callback in arrival order. last() and after() search it by row id and
         * status.
         */
        final List<DownloadBean> statuses = new ArrayList<>();
        final List<DownloadBean> progress = new ArrayList<>();
        /**
         * One entry per onDownloadListLoaded call. query() waits for this list to grow.
         */
        final List<List<DownloadBean>> lists = new ArrayList<>();
        final List<DownloadRequest> confirms = new ArrayList<>();
        /**
         * Set by the first callback that runs off the main looper and never reset, so a single
         * stray callback is enough to fail the first test's check.
         */
        boolean offMainThread;

        void check() {
            // A worker thread without a looper gets null from myLooper, which also differs from
            // the main looper.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                offMainThread = true;
            }
        }

        @Override
        public void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallbackStub callback) {
            check();
            confirms.add(request);
            // Passes the call on to the stub after recording it, so the stub's own handling still
            // decides the add.
            super.onDownloadAddConfirm(request, callback);
        }

        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            check();
            statuses.add(bean);
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean bean) {
            check();
            progress.add(bean);
        }

        @Override
        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> list) {
            check();
            lists.add(list);
        }

        /**
         * Scans from the newest callback backwards, so it returns the latest match. An id of 0
         * matches any row: last(0, 200) is the most recent completion of any download. It returns
         * null until one arrives, which await treats as "not yet".
         */
        DownloadBean last(int id, int status) {
            for (int i = statuses.size() - 1; i >= 0; i--) {
                DownloadBean bean = statuses.get(i);
                if ((id == 0 || bean.id == id) && bean.status == status) {
                    return bean;
                }
            }
            return null;
        }

        /**
         * Status codes of one row in callback order, with duplicates kept, so tests can compare
         * positions with indexOf.
         */
        List<Integer> statusesOf(int id) {
            List<Integer> result = new ArrayList<>();
            for (DownloadBean bean : statuses) {
                if (bean.id == id) {
                    result.add(bean.status);
                }
            }
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide singletons before a new service is built, so nothing from an
        // earlier test is reused.
        DownloadThreadManager.sharedInstance = null;
        DownloadManager.instance = null;
        // Each body uses its own seed, so a segment placed in the wrong order or taken from the
        // wrong file fails the byte comparison.
        files.put("/video.mp4", bytes(40 * 1024, 1));
        // At 8 KB per 100 ms, 256 KB takes 32 chunks, about 3.2 s, which leaves time to pause
        // midway.
        files.put("/slow.mp4", bytes(256 * 1024, 2));
        files.put("/image.jpg", bytes(20 * 1024, 3));
        // A master playlist with one variant, named relative to the master, so the engine has to
        // follow it to media.m3u8.
        files.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100000\nmedia.m3u8\n".getBytes(StandardCharsets.UTF_8));
        // Three segments of 5000 + 7000 + 3000 = 15000 bytes, the size the playlist test expects
        // in the output.
        files.put("/hls/media.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n"
                + "#EXTINF:2.0,\nseg2.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        files.put("/hls/seg0.ts", bytes(5000, 4));
        files.put("/hls/seg1.ts", bytes(7000, 5));
        files.put("/hls/seg2.ts", bytes(3000, 6));
        // The variant here sits in subfolder v/, so its segments resolve under /hls/v/.
        files.put("/hls/crlf.m3u8", "#EXTM3U\r\n#EXT-X-STREAM-INF:BANDWIDTH=1\r\nv/media.m3u8\r\n".getBytes(StandardCharsets.UTF_8));
        // moved.ts has no body entry. serve answers it with a 302 to /hls/seg1.ts, so the expected
        // output is v/seg0.ts followed by seg1.ts.
        files.put("/hls/v/media.m3u8", "#EXTM3U\r\n#EXTINF:2.0,\r\nseg0.ts\r\n\r\n#EXTINF:2.0,\r\nmoved.ts\r\n#EXT-X-ENDLIST"
                .getBytes(StandardCharsets.UTF_8));
        files.put("/hls/v/seg0.ts", bytes(4000, 7));
        // /get sends a Content-Disposition name containing a percent sign, which the probe test
        // expects to be kept as given.
        files.put("/get", bytes(1000, 8));
        serverThreads = Executors.newCachedThreadPool();
        // Port 0 lets the system choose a free port; url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so a slow /slow.mp4 response does not hold up the other requests.
        server.setExecutor(serverThreads);
        server.createContext("/", this::serve);
        server.start();

        app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        dir = new File(app.getFilesDir(), "downloads");
        DownloadConfig config = new DownloadConfig();
        config.path = dir.getAbsolutePath();
        // With notifications on, the first test expects a notification under the row's id.
        config.openNotification = true;
        // Android's part: create the service and hand its binder to the bind call
        Intent bind = new Intent(app, DownloadService.class);
        // The config travels in the bind intent, which is handed directly to onBind below.
        bind.putExtra("download_config", config);
        // setupService creates the service. The binder from onBind is then registered, so the
        // manager's later bindService for the same intent receives it.
        service = Robolectric.setupService(DownloadService.class);
        IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DownloadService.class), binder);
        // Must follow the registration; otherwise the manager's bind would find no binder.
        DownloadManager.init(app, config);
        manager = DownloadManager.getInstance();
        // The bind result reaches the manager through the main looper, so setUp polls until the
        // handler is set.
        await("bound", () -> manager.handler != null);
    }

    @After
    public void tearDown() {
        // Stops without delay. Any exchange still writing fails, and serve's catch swallows the
        // error.
        server.stop(0);
        // shutdownNow interrupts pool threads still sleeping inside a /slow.mp4 response.
        serverThreads.shutdownNow();
        // one thread manager per process: the next test's service makes its own
        DownloadThreadManager.sharedInstance = null;
        DownloadManager.instance = null;
    }

    private static byte[] bytes(int size, int seed) {
        // The i/251 term adds a slowly growing offset, so the pattern is not a plain 256-byte
        // cycle. For example, i = 251 with seed 1 gives 7781 + 1 + 1 = 7783, stored as 7783 mod
        // 256 = 103.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed + i / 251);
        }
        return data;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves the files with Range; /slow.mp4 comes 8 KB every 100 ms. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Logged before any answer, including 404s and redirects, so tests can look for exact
        // "path range" strings.
        requests.add(path + " " + range);
        byte[] body = files.get(path);
        try {
            // This check comes before the null test because moved.ts has no body. A length of -1
            // sends headers only.
            if (path.endsWith("/moved.ts")) {
                exchange.getResponseHeaders().set("Location", "/hls/seg1.ts");
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (path.equals("/get")) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"50%off.mp4\"");
            }
            // Chosen by suffix. Anything else, such as /get or /slow.mp4, is reported as
            // video/mp4.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : path.endsWith(".ts") ? "video/mp2t" : path.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
            // A fixed ETag and Accept-Ranges tell the client it may resume with a Range request.
            exchange.getResponseHeaders().set("ETag", "\"v1\"");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            int start = 0;
            int end = body.length - 1;
            int code = 200;
            // Only the "bytes=start-end" form is parsed. For example, "bytes=8192-" on slow.mp4
            // gives a 206 for bytes 8192 to 262143 with Content-Range "bytes 8192-262143/262144".
            if (range != null && range.startsWith("bytes=")) {
                // The -1 limit keeps the empty text after the dash, so parts[1] exists for an
                // open-ended range.
                String[] parts = range.substring(6).split("-", -1);
                start = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) {
                    // Clamps an end past the file to the last byte.
                    end = Math.min(end, Integer.parseInt(parts[1]));
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            // The range is inclusive, so the length is end - start + 1.
            exchange.sendResponseHeaders(code, end - start + 1);
            OutputStream out = exchange.getResponseBody();
            // Writes and flushes 8 KB at a time, so the client sees progress between the slow
            // file's sleeps.
            for (int at = start; at <= end; at += 8192) {
                out.write(body, at, Math.min(8192, end + 1 - at));
                out.flush();
                if (path.equals("/slow.mp4")) {
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a pause, or the size probe)
        } finally {
            exchange.close();
        }
    }

    /** Plays Android while waiting: delivers started services and runs the main looper. */
    private <T> T await(String what, Callable<T> check) throws Exception {
        // A generous deadline, because worker threads and the server run in real time.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass forwards pending start commands to the service, then runs the main
            // looper's ready tasks, then checks.
            AppHost.deliverStartCommands(app, service);
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            // Null and FALSE both mean "not yet". Any other value, such as a bean or TRUE, ends
            // the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws, so the loop ends here once time runs out.
                fail("timed out waiting for " + what + "; statuses " + recorder.statuses.size() + ", requests " + requests);
            }
            // Sleeps between passes so worker threads and the server can make progress.
            Thread.sleep(20);
        }
    }

    private DownloadRequest request(String path) {
        DownloadRequest request = new DownloadRequest(url(path));
        request.listener = recorder;
        return request;
    }

    /**
     * localUri is a file URI; only its path is used.
     */
    private File fileOf(DownloadBean bean) {
        return new File(Uri.parse(bean.localUri).getPath());
    }

    /**
     * The count is noted before the query, so only a list loaded after this call is returned.
     * Callers add the recorder as a manager listener first.
     */
    private List<DownloadBean> query() throws Exception {
        int before = recorder.lists.size();
        manager.queryDownloads(new DownloadQuery());
        return await("list", () -> recorder.lists.size() > before ? recorder.lists.get(recorder.lists.size() - 1) : null);
    }

    @Test
    public void enqueueWritesTheFileUnderTheConfiguredFolder() throws Exception {
        manager.enqueue(request("/slow.mp4"));
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        assertEquals(1, recorder.confirms.size());
        // the row is read back after the insert: queued (191), or already started (190)
        List<Integer> statuses = recorder.statusesOf(done.id);
        assertTrue(statuses.toString(), statuses.get(0) == 191 || statuses.get(0) == 190);
        // Running (192) must come after the first callback and before completion (200).
        assertTrue(statuses.toString(), statuses.indexOf(192) > 0 && statuses.indexOf(192) < statuses.indexOf(200));
        assertFalse(recorder.progress.isEmpty());
        assertFalse(recorder.offMainThread);
        assertEquals(dir, fileOf(done).getParentFile());
        assertEquals("slow.mp4", done.title);
        assertArrayEquals(files.get("/slow.mp4"), Files.readAllBytes(fileOf(done).toPath()));
        assertEquals(256 * 1024, done.totalBytes);
        assertEquals(256 * 1024, done.currentBytes);
        assertEquals("video/mp4", done.mimeType);
        // The manager keeps the request's listener under the new row id.
        assertEquals(recorder, manager.listenersById.get(done.id));
        assertTrue(shadowOf(service.notifier.notificationManager).getNotification(done.id) != null);
    }

    @Test
    public void pauseThenResumeContinuesWithARangeFromTheSavedOffset() throws Exception {
        manager.enqueue(request("/slow.mp4"));
        // Pauses at the first progress callback, while /slow.mp4 is still streaming.
        DownloadBean running = await("progress", () -> recorder.progress.isEmpty() ? null : recorder.progress.get(0));
        manager.pauseDownload(running.id);
        DownloadBean paused = await("paused", () -> recorder.last(running.id, 193));
        assertTrue(paused.currentBytes > 0);

        manager.resumeDownload(running.id);
        DownloadBean done = await("done", () -> recorder.last(running.id, 200));

        List<Integer> after = recorder.statusesOf(running.id);
        // The callback right after the pause puts the row back to queued (191).
        assertEquals(Integer.valueOf(191), after.get(after.indexOf(193) + 1));
        // Resume asks for the rest from the saved count. If paused at 16384 bytes, the request is
        // "bytes=16384-262143".
        assertTrue(requests.toString(), requests.contains("/slow.mp4 bytes=" + paused.currentBytes + "-" + (256 * 1024 - 1)));
        assertArrayEquals(files.get("/slow.mp4"), Files.readAllBytes(fileOf(done).toPath()));
    }

    @Test
    public void restartDeletesTheFileAndItsPartsAndDownloadsAgain() throws Exception {
        manager.enqueue(request("/image.jpg"));
        DownloadBean first = await("done", () -> recorder.last(0, 200));
        // A leftover part file next to the finished file; restart must remove it.
        File stalePart = new File(fileOf(first).getPath() + ".1");
        assertTrue(stalePart.createNewFile());
        // Callbacks before the restart are excluded from the search below by this index.
        int mark = recorder.statuses.size();

        // The restart task runs on the manager's executor, given the row ids as an array.
        manager.executor.execute(new RestartDownloadTask(manager, new int[]{first.id}));
        DownloadBean reset = await("reset", () -> after(mark, first.id, 191));
        // Searches from the reset callback onwards, so the first run's 200 is not picked up.
        DownloadBean again = await("done again", () -> after(recorder.statuses.indexOf(reset), first.id, 200));

        assertEquals(0, reset.currentBytes);
        assertEquals(0, reset.totalBytes);
        assertFalse(stalePart.exists());
        // Both runs requested the whole image as "bytes=0-20479".
        assertEquals(2, Collections.frequency(requests, "/image.jpg bytes=0-" + (20 * 1024 - 1)));
        assertEquals(first.localUri, again.localUri);
        assertArrayEquals(files.get("/image.jpg"), Files.readAllBytes(fileOf(again).toPath()));
    }

    /** The first status callback of the row, from index from on. */
    private DownloadBean after(int from, int id, int status) {
        for (int i = from; i < recorder.statuses.size(); i++) {
            DownloadBean bean = recorder.statuses.get(i);
            if (bean.id == id && bean.status == status) {
                return bean;
            }
        }
        return null;
    }

    @Test
    public void deleteMarksTheRowDeletedAndKeepsTheFile() throws Exception {
        manager.enqueue(request("/video.mp4"));
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        manager.deleteDownload(done.id);
        // The deleted flag is expected on the newest status callback.
        DownloadBean deleted = await("deleted", () -> {
            DownloadBean last = recorder.statuses.get(recorder.statuses.size() - 1);
            return last.deleted ? last : null;
        });

        assertEquals(done.id, deleted.id);
        assertTrue(fileOf(done).exists());
        manager.addListener(recorder);
        // A deleted row no longer appears in the query, even though its file remains.
        assertTrue(query().isEmpty());
    }

    @Test
    public void queryListsTheRowsNewestFirst() throws Exception {
        manager.enqueue(request("/video.mp4"));
        DownloadBean first = await("first", () -> recorder.last(0, 200));
        manager.enqueue(request("/image.jpg"));
        // Until the second row finishes, last(0, 200) still returns the first row, so that id is
        // filtered out.
        DownloadBean second = await("second", () -> {
            DownloadBean bean = recorder.last(0, 200);
            return bean.id != first.id ? bean : null;
        });

        manager.addListener(recorder);
        List<DownloadBean> list = query();

        assertEquals(2, list.size());
        // Newest first: the later enqueue heads the list.
        assertEquals(second.id, list.get(0).id);
        assertEquals(first.id, list.get(1).id);
        assertEquals(200, list.get(1).status);
        assertEquals(first.localUri, list.get(1).localUri);
    }

    @Test
    public void nestedPlaylistIsFetchedSegmentBySegmentIntoOneFile() throws Exception {
        manager.enqueue(request("/hls/master.m3u8"));
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        // Segments join in playlist order at offsets 0, 5000 and 12000, totalling 15000 bytes.
        byte[] expected = new byte[15000];
        System.arraycopy(files.get("/hls/seg0.ts"), 0, expected, 0, 5000);
        System.arraycopy(files.get("/hls/seg1.ts"), 0, expected, 5000, 7000);
        System.arraycopy(files.get("/hls/seg2.ts"), 0, expected, 12000, 3000);
        // The output takes the master playlist's base name with .mp4.
        assertEquals("master.mp4", fileOf(done).getName());
        assertArrayEquals(expected, Files.readAllBytes(fileOf(done).toPath()));
        assertEquals(15000, done.totalBytes);
        assertEquals("video/mp4", done.mimeType);

        // CRLF lines, a blank line and a last comment with no newline; a variant in a subfolder
        // lists its segments relative to itself, and one of them redirects
        manager.enqueue(request("/hls/crlf.m3u8"));
        DownloadBean other = await("other", () -> {
            DownloadBean bean = recorder.last(0, 200);
            return bean.id != done.id ? bean : null;
        });
        // 4000 bytes from v/seg0.ts, then 7000 from seg1.ts, which moved.ts redirects to.
        expected = new byte[11000];
        System.arraycopy(files.get("/hls/v/seg0.ts"), 0, expected, 0, 4000);
        System.arraycopy(files.get("/hls/seg1.ts"), 0, expected, 4000, 7000);
        assertArrayEquals(expected, Files.readAllBytes(fileOf(other).toPath()));
    }

    @Test
    public void theStrongestSliceStatusWins() throws Exception {
        // Only localUri is set; the status is filled in from the three slice tasks.
        DownloadBean bean = new DownloadBean();
        bean.localUri = Uri.fromFile(new File(dir, "x.mp4")).toString();
        List<app.download.core.DownloadWorker> workers = new ArrayList<>();
        for (int status : new int[]{195, 200, 193}) {
            app.download.core.DownloadTask task = new app.download.core.DownloadTask(bean, new app.download.core.SliceInfo(workers.size(), 0, 0, 10));
            task.status = status;
            workers.add(new app.download.core.HttpSliceThread(task, service.taskManager));
        }

        // Slices report 195, 200 and 193. The bean is expected to end at 195, not at the finished
        // 200.
        service.taskManager.updateBeanStatus(bean, workers);

        assertEquals(195, bean.status);
    }

    @Test
    public void probedLinksAreQueuedWhenTheProbeFailsOrTheNameHasAPercent() throws Exception {
        // /nothing answers 404 yet is still queued and ends failed (400). /get is queued under its
        // Content-Disposition name.
        manager.enqueue(request("/nothing"));
        manager.enqueue(request("/get"));
        DownloadBean failed = await("failed", () -> recorder.last(0, 400));
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        // The failed row's path still carries the link's last segment.
        assertTrue(failed.localUri, failed.localUri.contains("nothing"));
        assertEquals("50%off.mp4", fileOf(done).getName());
    }

    @Test
    public void aNameWithoutExtensionLandsInTheFolder() throws Exception {
        // mkdirs returns false when the folder already exists, which isDirectory covers.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        SPUtils.put("download_path", dir.getAbsolutePath());
        manager.addListener(recorder);
        // The given name "notes" has no extension and is expected to be used exactly as the file
        // name.
        DownloadUtil.addRequest(app, url("/video.mp4"), null, "video/mp4", "test-agent", "notes");
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        assertEquals(new File(dir, "notes"), fileOf(done));
    }

    @Test
    public void renamingTheFileChangesOnlyTheLastSegment() throws Exception {
        assertTrue(dir.mkdirs() || dir.isDirectory());
        DownloadRequest request = request("/video.mp4");
        // The file starts as dir/downloads. After the rename it must be dir/clip.mp4, with only
        // the last segment replaced.
        request.filePath = new File(dir, "downloads").getPath();
        manager.enqueue(request);
        DownloadBean done = await("done", () -> recorder.last(0, 200));
        android.os.Parcel data = android.os.Parcel.obtain();
        // Calls the binder directly with transaction code 9. The parcel carries the interface
        // token, row id, new name and an int 1, in the order the service reads them.
        data.writeInterfaceToken("com.sysazo.downloader.IDownloadHandler");
        data.writeInt(done.id);
        data.writeString("clip.mp4");
        data.writeInt(1);
        service.binder.transact(9, data, android.os.Parcel.obtain(), 0);

        manager.addListener(recorder);
        assertEquals(new File(dir, "clip.mp4"), fileOf(query().get(0)));
    }

    @Test
    public void notFoundEndsTheRowFailedWithAReason() throws Exception {
        manager.enqueue(request("/missing.mp4"));
        DownloadBean failed = await("failed", () -> recorder.last(0, 400));

        // A 404 ends the row with reason 6, and it never reaches 200.
        assertEquals(6, failed.reason);
        assertEquals(null, recorder.last(failed.id, 200));
    }

    @Test
    public void withoutANetworkTheRowWaitsUntilWifiComes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the row is expected to wait (195) instead of starting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        manager.enqueue(request("/video.mp4"));
        DownloadBean waiting = await("waiting", () -> recorder.last(0, 195));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once the network is back, the waiting row is expected to finish after this broadcast
        // goes out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DownloadBean done = await("done", () -> recorder.last(waiting.id, 200));

        assertArrayEquals(files.get("/video.mp4"), Files.readAllBytes(fileOf(done).toPath()));
        assertEquals(40 * 1024, done.totalBytes);
    }

    @Test
    public void aTakenFileIsConfirmedAgainWithOverwriteByDownloadUtil() throws Exception {
        manager.addListener(recorder);
        manager.enqueue(request("/video.mp4"));
        DownloadBean first = await("first", () -> recorder.last(0, 200));

        DownloadRequest again = new DownloadRequest(url("/video.mp4"));
        again.filePath = fileOf(first).getPath();
        // DownloadUtil's global listener answers the confirm for a file that already exists.
        again.listener = DownloadUtil.getGlobalDownloadListener(app);
        manager.enqueue(again);
        DownloadBean second = await("second", () -> {
            DownloadBean bean = recorder.last(0, 200);
            return bean.id != first.id ? bean : null;
        });

        // The confirm is expected to set overwrite on the same request object.
        assertTrue(again.overwrite);
        assertEquals(first.localUri, second.localUri);
        List<DownloadBean> list = query();
        // Only the second row is listed, and it writes to the same path as the first.
        assertEquals(1, list.size());
        assertEquals(second.id, list.get(0).id);
        assertNotEquals(first.id, second.id);
        assertArrayEquals(files.get("/video.mp4"), Files.readAllBytes(fileOf(second).toPath()));
    }

    @Test
    public void downloadUtilQueuesALinkUnderItsHashName() throws Exception {
        assertTrue(dir.mkdirs() || dir.isDirectory());
        SPUtils.put("download_path", dir.getAbsolutePath());
        manager.addListener(recorder);
        DownloadUtil.startSimpleRequest(app, url("/image.jpg"), "test-agent");
        DownloadBean done = await("done", () -> recorder.last(0, 200));

        assertTrue(fileOf(done).getName().matches("[0-9a-f]{32}\\.jpg"));
        assertEquals("image/jpeg", done.mimeType);
        assertArrayEquals(files.get("/image.jpg"), Files.readAllBytes(fileOf(done).toPath()));
        assertEquals(20 * 1024, done.totalBytes);
    }

    @Test
    public void resumingOnTheMobileNetworkIsConfirmedInDownloadUtilsDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A real activity is needed because DownloadUtil's dialog is shown as a fragment on it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        manager.addListener(recorder);
        DownloadRequest request = new DownloadRequest(url("/slow.mp4"));
        request.listener = DownloadUtil.getGlobalDownloadListener(activity);
        manager.enqueue(request);
        DownloadBean running = await("progress", () -> recorder.progress.isEmpty() ? null : recorder.progress.get(0));
        // Starting on Wi-Fi records connection type 2; after resuming on the mobile network, 1 is
        // expected.
        assertEquals(2, running.connectionType);
        manager.pauseDownload(running.id);
        await("paused", () -> recorder.last(running.id, 193));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        manager.resumeDownload(running.id);
        // The dialog is found by a tag equal to the activity's class name.
        PCustomDialog dialog = await("dialog", () -> (PCustomDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(AppCompatActivity.class.getName()));
        assertEquals(app.getString(R.string.download_network_confirm), dialog.messageView.getText().toString());
        // Confirming lets the resume continue on the mobile network.
        dialog.confirmButton.performClick();
        DownloadBean done = await("done", () -> recorder.last(running.id, 200));

        assertEquals(1, done.connectionType);
        assertArrayEquals(files.get("/slow.mp4"), Files.readAllBytes(fileOf(done).toPath()));
    }
}
