/*
 * Checks a REST service for a newer build of the app, downloads the package file, confirms it is
 * signed like the installed app and hands it to the system installer. checkUpdate and
 * downloadPackage each run on a new background thread. Each writes its results into shared fields
 * (hasNewVersion, checkVerMsg, progress and the static UPDATE_DOWNURL), then posts a message code
 * to updateHandler, which reads those fields and calls the matching UpdateCallback method. The
 * calls depend on order: checkUpdate sets the URL, downloadPackage writes filePath from that URL,
 * and update opens filePath. cancelDownload sets a flag that the download loop polls.
 */
package com.galtelio.mailbox.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
    /**
     * Message codes for updateHandler; each background step sends one, and the handler's switch
     * turns it into one callback call.
     */
    private static final int UPDATE_CHECKCOMPLETED = 1;
    private static final int UPDATE_DOWNLOADING = 2;
    private static final int UPDATE_DOWNLOAD_ERROR = 3;
    private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
    private static final int UPDATE_DOWNLOAD_CANCELED = 5;
    public static final String UPDATE_SAVENAME = "MaiBoxApp.apk";
    /**
     * Static, so it is shared by every instance; checkUpdate sets it from the second element of
     * the server reply and downloadPackage reads it.
     */
    public static String UPDATE_DOWNURL;

    private Context ctx;
    private UpdateCallback callback;

    private String filePath;
    /**
     * True when filePath is on external storage; downloadPackage then writes with a plain
     * FileOutputStream instead of openFileOutput.
     */
    private boolean isInSD = false;
    private int newVersionCode;
    private int curVersionCode;

    private Boolean hasNewVersion;
    private String checkVerMsg;
    private String updateInfo;
    /**
     * Set false by the constructor and set true only by cancelDownload; nothing resets it, so once
     * cancelled, this instance's download loop exits after its first chunk.
     */
    private Boolean canceled;
    /**
     * Percentage written by the download thread and read by the handler when an UPDATE_DOWNLOADING
     * message arrives.
     */
    private int progress;

    public UpdateManager(Context context, UpdateCallback updateCallback) {
        this.ctx = context;
        this.callback = updateCallback;

        // With mounted external storage the package goes into a download_hld folder there;
        // otherwise the path is under the app's data directory and is written through
        // openFileOutput.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String apkFolder = Environment.getExternalStorageDirectory().getPath() + "/download_hld";
            File destDir = new File(apkFolder);
            if (!destDir.exists()) {
                // mkdir creates only the last folder level, and its result is ignored.
                destDir.mkdir();
            }
            this.filePath = apkFolder + "/" + UPDATE_SAVENAME;
            this.isInSD = true;
        } else {
            this.filePath = "/data/data/" + this.ctx.getPackageName() + "/files/" + UPDATE_SAVENAME;
            this.isInSD = false;
        }

        this.canceled = false;
    }

    public String getUpdateInfo() {
        return this.updateInfo;
    }

    /**
     * Supplies the installed versionCode that checkUpdate compares against and publishes
     * versionName to CDataMgr.AppVer; if the lookup fails, a fixed fallback code is used so the
     * comparison can still run.
     */
    private void getCurVersion() {
        try {
            PackageInfo info = this.ctx.getPackageManager().getPackageInfo(this.ctx.getPackageName(), 0);
            this.curVersionCode = info.versionCode;
            CDataMgr.AppVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("update", e.getMessage());
            this.curVersionCode = 111000;
        }
    }

    /**
     * Resets the result fields and reads the current version on the caller's thread, then queries
     * the server in the background. UPDATE_CHECKCOMPLETED is sent even when an exception is
     * swallowed, so the callback always fires, possibly with hasNewVersion false and an empty
     * message.
     */
    public void checkUpdate() {
        this.hasNewVersion = false;
        this.checkVerMsg = "";
        getCurVersion();
        new Thread() {
            public void run() {
                try {
                    // Element 0 is read as a decimal version code, element 1 as the download URL.
                    String newVersion[] = CRestDAO.getInstance().CheckAppUpdate(); //检测更新
                    int code = CRestDAO.getInstance().GetLastCode();
                    switch (code) {
                        case CRestDAO.OK:
                            if (newVersion != null) {
                                // A non-numeric code throws NumberFormatException, which the catch
                                // below absorbs, leaving hasNewVersion false.
                                newVersionCode = Integer.parseInt(newVersion[0]);
                                UPDATE_DOWNURL = newVersion[1];
                                // An update counts only if it has a non-empty URL. For example,
                                // server code 120 against installed 115 sets hasNewVersion, while
                                // 115 against 115 gives the IsLastVer message. A null reply under
                                // OK leaves both fields at their reset values.
                                if (newVersionCode > curVersionCode && !"".equalsIgnoreCase(UPDATE_DOWNURL))
                                    hasNewVersion = true;
                                else
                                    checkVerMsg = CWordLibrary.IsLastVer;
                            }
                            break;
                        case CRestDAO.NONE:
                            checkVerMsg = CWordLibrary.NoneVer;
                            break;
                        case CRestDAO.NETERROR:
                            checkVerMsg = CRestDAO.getInstance().GetLastError();
                            break;
                    }
                } catch (Exception ex) {
                }

                updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
            }
        }.start();
    }

    /**
     * Streams UPDATE_DOWNURL into filePath on a new thread and posts progress after every read.
     */
    public void downloadPackage() {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream;
                FileOutputStream outputStream;
                try {
                    URL url = new URL(UPDATE_DOWNURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length, and the
                    // progress values below are then not percentages.
                    int length = conn.getContentLength();
                    inputStream = conn.getInputStream();
                    File file = new File(filePath);
                    // Removes any earlier download so the output starts empty.
                    if (file.exists())
                        file.delete();
                    if (isInSD) {
                        outputStream = new FileOutputStream(file);
                    } else {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // openFileOutput takes a bare name, so only the file name is used, and the
                        // file lands in the app's private files directory.
                        outputStream = ctx.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                    }

                    byte[] buffer = new byte[512];
                    boolean readToEnd = false;
                    int count = 0;
                    int readCount;
                    do {
                        readCount = inputStream.read(buffer);
                        count += readCount;
                        // Example: 25600 bytes read of 102400 gives 0.25 * 100 = 25.
                        progress = (int) (((float) count / length) * 100);
                        updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
                        // read returns -1 at end of stream; that, or the cancel flag, are the only
                        // ways the loop ends.
                        if (readCount > 0) {
                            outputStream.write(buffer, 0, readCount);
                        } else {
                            readToEnd = true;
                            break;
                        }
                    } while (!canceled);

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // A cancel takes precedence over a finished read when choosing which message
                    // to send.
                    if (canceled) {
                        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
                    } else if (readToEnd) {
                        updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
                    }
                } catch (MalformedURLException e) {
                    // The exception message travels in msg.obj and becomes the errorMsg of
                    // downloadCompleted(false, ...).
                    updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
                } catch (IOException e) {
                    updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Call only after a completed download. Every failure here, including a signature mismatch, is
     * reported as UPDATE_DOWNLOAD_ERROR, which reaches the caller as downloadCompleted(false,
     * message).
     */
    public void update() {
        try {
            if (!isSignedLikeInstalledApp(this.filePath)) {
                throw new SecurityException("Package signature does not match the installed application");
            }
            // Makes the file world-readable so the installer process can open it; the exit status
            // is not checked.
            String cmd = "chmod 644 " + this.filePath;
            try {
                Runtime.getRuntime().exec(cmd);
            } catch (IOException iOException) {

            }
            File file = new File(filePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(this.ctx, "com.galtelio.mailbox.fileProvider", file);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            this.ctx.startActivity(intent);
        } catch (Exception e) {
            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
        }

    }

    /**
     * Accepts the archive only if it parses, carries signatures, has this app's package name and
     * has a signature array equal to the installed one, element by element and in order.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        PackageManager pm = this.ctx.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !this.ctx.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(this.ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every method is called from updateHandler, never from the worker threads; downloadCompleted
     * carries both successes and errors.
     */
    public interface UpdateCallback {
        public void checkUpdateCompleted(Boolean hasNewVersion, String checkVerMsg);

        void downloadProgressChanged(int progress);

        void downloadCanceled();

        public void downloadCompleted(Boolean sucess, CharSequence errorMsg);
    }

    /**
     * Only sets the flag; the loop sees it after writing the current chunk, so the thread ends on
     * its own.
     */
    public void cancelDownload() {
        this.canceled = true;
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs this UpdateManager,
     * which therefore needs a Looper; all callbacks run on that thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CHECKCOMPLETED:
                    callback.checkUpdateCompleted(hasNewVersion, checkVerMsg);
                    break;
                case UPDATE_DOWNLOADING:
                    callback.downloadProgressChanged(progress);
                    break;
                case UPDATE_DOWNLOAD_COMPLETED:
                    callback.downloadCompleted(true, "");
                    break;
                case UPDATE_DOWNLOAD_CANCELED:
                    callback.downloadCanceled();
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    // msg.obj holds the exception message attached when the error was sent.
                    callback.downloadCompleted(false, msg.obj.toString());
                    break;
            }
        }
    };
}
