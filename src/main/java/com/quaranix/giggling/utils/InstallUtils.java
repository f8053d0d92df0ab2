package com.quaranix.giggling.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update APK and hands it to the platform installer.
 *
 * downloadAPK() fetches the URL on a background thread into the app's external files dir
 * (Download/, or the cache dir when there is no external storage) as {@code <apkName>.apk}; the
 * callbacks run on the main thread: onStart, then onLoading(total, current) as bytes arrive, then
 * onComplete(path) or onFail(e).
 */
public class InstallUtils {
    /** The MIME type the platform installer opens. */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** Authority of the FileProvider declared in the manifest (res/xml/install_file_paths.xml). */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /** onLoading is reported at most this often, plus once at the end. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    public interface DownloadCallBack {
        void onStart();

        void onLoading(long total, long current);

        void onComplete(String path);

        void onFail(Exception e);
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private final Activity activity;
    private final String url;
    private final String apkName;
    private final DownloadCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InstallUtils(Activity activity, String url, String apkName, DownloadCallBack callBack) {
        this.activity = activity;
        this.url = url;
        this.apkName = apkName;
        this.callBack = callBack;
    }

    /** The file the APK is saved to. */
    public File getApkFile() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return new File(dir, apkName + ".apk");
    }

    public void downloadAPK() {
        final File target = getApkFile();
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onStart();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(target);
                    final String path = target.getAbsolutePath();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onComplete(path);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onFail(e);
                        }
                    });
                }
            }
        }, "apk-download");
        worker.setDaemon(true);
        worker.start();
    }

    private void download(File target) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("No download URL");
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final long total = conn.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            byte[] buf = new byte[16 * 1024];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && current != total) {
                throw new IOException("Download incomplete: " + current + " of " + total + " bytes");
            }
            reportLoading(total, current);
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
        } finally {
            conn.disconnect();
            if (part.exists()) {
                //noinspection ResultOfMethodCallIgnored
                part.delete();
            }
        }
    }

    /** An unknown length (-1) is reported as the bytes so far, so total is never below current. */
    private void reportLoading(long total, final long current) {
        final long shownTotal = total < current ? current : total;
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onLoading(shownTotal, current);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Opens the platform installer for the APK at path: on API 24+ through this app's FileProvider
     * with a read grant, before that as a file URI. On API 26+ an app not yet allowed to install
     * packages is sent to that setting instead, and onFail is called.
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            if (path == null || path.isEmpty()) {
                throw new FileNotFoundException("No APK path");
            }
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(settings);
                throw new SecurityException("Installing unknown apps is not allowed for " + activity.getPackageName());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = getApkUri(activity, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, APK_MIME_TYPE);
            activity.startActivity(intent);
            if (callBack != null) callBack.onSuccess();
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException | FileNotFoundException e) {
            if (callBack != null) callBack.onFail(e);
        }
    }

    /** The content URI this app's FileProvider gives for the file. */
    public static Uri getApkUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }
}
