/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. Fetch.Impl keeps a queue of requests,
 * runs up to the configured number of them at a time on worker threads, streams each URL into its
 * file (creating the folders) and reports added/queued/started/progress/completed/error to the
 * listeners on the main thread.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    class Impl implements Fetch {
        private static final long UPDATE_INTERVAL_MS = 250;

        private final FetchConfiguration configuration;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Queued and running downloads live only in these two in-memory lists in this stub, so
         * nothing survives the process, unlike Fetch2, which keeps its downloads in a database.
         */
        private final LinkedList<Download> queue = new LinkedList<>();
        private final List<Download> active = new ArrayList<>();

        private Impl(FetchConfiguration configuration) {
            this.configuration = configuration;
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            final Download download = new Download(request);
            synchronized (this) {
                if (find(queue, request.getId()) != null || find(active, request.getId()) != null) {
                    post(() -> {
                        if (func2 != null) func2.call(Error.REQUEST_ALREADY_EXISTS);
                    });
                    return this;
                }
                // Requests with a priority go before the queued ones without.
                if (request.priority() != null) {
                    int at = 0;
                    while (at < queue.size() && queue.get(at).request.priority() != null) at++;
                    queue.add(at, download);
                } else {
                    queue.add(download);
                }
            }
            post(() -> {
                if (func != null) func.call(request);
                for (FetchListener l : listeners) l.onAdded(download);
                for (FetchListener l : listeners) l.onQueued(download, false);
            });
            startNext();
            return this;
        }

        private static Download find(List<Download> list, int id) {
            for (Download d : list) if (d.getId() == id) return d;
            return null;
        }

        private void startNext() {
            final Download next;
            synchronized (this) {
                if (queue.isEmpty() || active.size() >= configuration.concurrentLimit) return;
                next = queue.removeFirst();
                active.add(next);
            }
            Thread worker = new Thread(() -> {
                try {
                    run(next);
                } finally {
                    synchronized (Impl.this) {
                        active.remove(next);
                    }
                    startNext();
                }
            }, "fetch-" + next.getId());
            worker.setDaemon(true);
            worker.start();
            startNext();
        }

        private void run(final Download download) {
            File target = new File(download.request.file());
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                fail(download, Error.FILE_NOT_CREATED, new IOException("cannot create " + parent));
                return;
            }
            URLConnection connection;
            InputStream in;
            try {
                connection = new URL(download.request.url()).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(download, Error.HTTP_ERROR, new IOException("HTTP " + code + " for " + download.request.url()));
                        return;
                    }
                }
                download.total = connection.getContentLengthLong();
                in = connection.getInputStream();
            } catch (IOException e) {
                fail(download, Error.CONNECTION_ERROR, e);
                return;
            }
            final DownloadBlock first = new DownloadBlock(0, download.total);
            post(() -> {
                for (FetchListener l : listeners) l.onStarted(download, Collections.singletonList(first), 1);
            });
            long startTime = System.currentTimeMillis();
            long lastUpdate = 0;
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= UPDATE_INTERVAL_MS) {
                        lastUpdate = now;
                        reportProgress(download, now - startTime);
                    }
                }
            } catch (IOException e) {
                boolean written = target.exists();
                fail(download, written ? Error.CONNECTION_ERROR : Error.FILE_NOT_CREATED, e);
                return;
            }
            if (download.total < 0) download.total = download.downloaded;
            reportProgress(download, System.currentTimeMillis() - startTime);
            post(() -> {
                for (FetchListener l : listeners) l.onCompleted(download);
            });
        }

        private void reportProgress(final Download download, long elapsedMs) {
            final long done = download.downloaded;
            final long total = download.total;
            final long perSecond = elapsedMs > 0 ? done * 1000 / elapsedMs : done;
            final long eta = total > 0 && perSecond > 0 ? (total - done) * 1000 / perSecond : -1;
            final DownloadBlock block = new DownloadBlock(done, total);
            post(() -> {
                for (FetchListener l : listeners) l.onDownloadBlockUpdated(download, block, 1);
                for (FetchListener l : listeners) l.onProgress(download, eta, perSecond);
            });
        }

        private void fail(final Download download, final Error error, final Throwable throwable) {
            post(() -> {
                for (FetchListener l : listeners) l.onError(download, error, throwable);
            });
        }

        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }
}
