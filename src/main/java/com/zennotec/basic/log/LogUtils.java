/*
 * Keeps one folder of plain-text logs per day for the app, and zips that folder and uploads it
 * when a crash is handled. init resolves today's folder into the static file, writes a startup
 * line and removes older folders; each writer then appends to, or rewrites, a fixed file name in
 * that folder. General lines go to a.text, crash traces to 1.text, recorded errors to 2.text, and
 * device and server details are rewritten into 3.txt before each trace. The isStop flag makes
 * every writer skip its output while uploadLog zips the folder.
 */
package com.zennotec.basic.log;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.utils.WidgetPackageUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.ZipUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * 写日志
 */
public class LogUtils {

    /**
     * volatile, so the unlocked first check in getInstance never sees a partly built object.
     */
    private static volatile LogUtils mLogUtils = null;
    /**
     * Today's log folder, set by init and shared by every reader and writer; until init runs it is
     * null, and the writers' failures land in their catch blocks.
     */
    private static File file = null;
    private static Object lock = new Object();

    /**
     * Identity fields sent with each upload; callers set them directly and resetUploadData clears
     * them.
     */
    public String ah = "";
    public String reserveId = "";
    public String personName = "";

    /**
     * 构造方法
     */
    private LogUtils() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static LogUtils getInstance() {
        if (mLogUtils == null) {
            synchronized (lock) {
                if (mLogUtils == null) {
                    mLogUtils = new LogUtils();
                }
            }
        }
        return mLogUtils;
    }

    /**
     * 变量初始化
     */
    public void init() {
        try {
            // The path is FILE_LOCATION, the package name, FILE_LOG and today's yyyy-MM-dd date,
            // joined by File.separator, so each day gets its own folder. The date is fixed here,
            // so writes after midnight still go to the folder of the day init ran.
            StringBuffer filePath = new StringBuffer(Constants.FILE_LOCATION)
                    .append(YhyApplication.getSingleton().getPackageName())
                    .append(File.separator)
                    .append(Constants.FILE_LOG)
                    .append(File.separator);

            filePath.append(getTagTime(0));

            file = StorageUtils.getOwnCacheDirectory(YhyApplication.getSingleton(), filePath.toString());
            if (!file.exists()) {
                file.mkdirs();
            }
            write("", "-------------程序启动-------");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pruning runs even if the folder setup threw; delFile skips it when file is still null.
        delFile();
    }

    /**
     * Set by uploadLog during zipping; volatile so other threads see the change. Writers check it
     * once on entry, so a write already under way is not stopped.
     */
    private volatile boolean isStop = false;

    /**
     *
     * @param ex
     *            异常
     * @return 是否成功写入
     */
    public boolean handleException(Throwable ex) {
        // Returns true only when the whole trace was written; a null throwable, or a call during
        // zipping, returns false with no write and no upload.
        boolean isSuccess = false;
        if (ex != null && !isStop) {
            // Device and server details are refreshed first, so the uploaded archive carries them
            // with the trace.
            writeBaseMessage();
            PrintWriter pw = null;
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
                File logFile = new File(file, new StringBuffer("1").append(".text").toString());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Append mode, so 1.text collects every crash of the day; each block is a
                // crashTime line, the stack trace and a separator line.
                FileWriter fileWriter = new FileWriter(logFile, true);
                pw = new PrintWriter(fileWriter);

                SimpleDateFormat hmSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuffer sb = new StringBuffer("crashTime：").append(hmSdf.format(new Date()));

                pw.println(sb.toString());
                ex.printStackTrace(pw);
                pw.println("---------------------分割线-------------------------");
                fileWriter.flush();
                pw.flush();
                fileWriter.close();
                isSuccess = true;
            } catch (Exception ee) {
                ee.printStackTrace();
                isSuccess = false;
            } finally {
                if (pw != null) {
                    pw.close();
                }
                // The upload sits in finally, so the folder is sent even when writing the trace
                // failed.
                uploadLog();
            }
        }
        return isSuccess;
    }

    /**
     * 记录错误
     */
    public void recordErr(Throwable ex) {
        // Same block format as handleException, but written to 2.text, with the trace also printed
        // to standard error and no upload afterwards.
        if (ex != null && !isStop) {
            ex.printStackTrace();
            writeBaseMessage();
            PrintWriter pw = null;
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
                File logFile = new File(file, new StringBuffer("2").append(".text").toString());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                FileWriter fileWriter = new FileWriter(logFile, true);
                pw = new PrintWriter(fileWriter);

                SimpleDateFormat hmSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuffer sb = new StringBuffer("crashTime：").append(hmSdf.format(new Date()));

                pw.println(sb.toString());
                ex.printStackTrace(pw);
                pw.println("---------------------分割线-------------------------");
                fileWriter.flush();
                pw.flush();
                fileWriter.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    private void writeBaseMessage() {
        if (!isStop) {
            PrintWriter pw = null;
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
                File logFile = new File(file, new StringBuffer("3").append(".txt").toString());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                // PrintWriter(File) truncates the file, so 3.txt holds only the latest snapshot of
                // package, server URLs, model, brand and version.
                pw = new PrintWriter(logFile);

                StringBuffer sb = new StringBuffer("package：").append(YhyApplication.getSingleton().getPackageName());
                pw.println(sb.toString());
                sb = new StringBuffer("baseUrlStr：").append(ZennotecPropertiesUtils.getProperty("app.android.url"));
                pw.println(sb.toString());
                sb = new StringBuffer("socketUrlStr：").append(ZennotecPropertiesUtils.getProperty("app.android.socket"));
                pw.println(sb.toString());
                sb = new StringBuffer("model：").append(android.os.Build.MODEL);
                pw.println(sb.toString());
                sb = new StringBuffer("brand：").append(android.os.Build.BRAND);
                pw.println(sb.toString());
                sb = new StringBuffer("VersonName：").append(WidgetPackageUtils.getVersionName());
                pw.println(sb.toString());
                sb = new StringBuffer("versionCode：").append(WidgetPackageUtils.getVersionCode());
                pw.println(sb.toString());
                pw.flush();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    public synchronized void write(String msg) {
        write("", msg);
    }

    /**
     * 写入字符
     *
     * @param title
     *            标题，可为空
     * @param msg
     *            内容
     */
    public void write(String title, String msg) {
        if (!isStop) {
            PrintWriter pw = null;
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
                File logFile = new File(file, new StringBuffer("a").append(".text").toString());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                FileWriter fileWriter = new FileWriter(logFile, true);

                pw = new PrintWriter(fileWriter);

                SimpleDateFormat hmSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuffer sb = new StringBuffer(hmSdf.format(new Date()));
                // A null or empty title gives "timestamp  msg"; with title net and msg timeout the
                // line reads "timestamp  net：timeout", using a full-width colon.
                if (TextUtils.isEmpty(title)) {
                    sb.append("  ").append(msg);
                } else {
                    sb.append("  ").append(title).append("：").append(msg);
                }

                pw.println(sb.toString());
                fileWriter.flush();
                pw.flush();
                fileWriter.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * tagTime is a day offset from now: 0 gives today's name and -1 gives yesterday's.
     * Calendar.add rolls across month and year ends, so on the first of a month -1 gives the last
     * day of the previous month.
     */
    private String getTagTime(int tagTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 设置时间
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); // 设置时间为当前时间
        c.add(Calendar.DATE, tagTime);// 按天偏移
        return format.format(c.getTime());
    }

    /**
     * 删除以前记录
     */
    private void delFile() {
        if (file != null) {
            // 文件父目录
            File fileParent = file.getParentFile();
            File[] files = fileParent.listFiles();
            String tagTime = getTagTime(0);
            String before_tagTime = getTagTime(-1);

            // Every entry in the parent folder except those named for today and yesterday is
            // removed, including the log.zip from an earlier upload.
            for (File item : files) {
                if (!item.getName().equals(tagTime) && !item.getName().equals(before_tagTime)) {
                    deleteFile(item);
                }
            }
        }
    }

    /**
     * Deletes children depth-first before their folder, because a non-empty directory cannot be
     * deleted. The result reflects only the top-level delete and is false when the path does not
     * exist.
     */
    public static boolean deleteFile(File file) {
        boolean delete = false;
        if (file.exists()) {
            if (file.isFile()) {
                delete = file.delete();
            } else {
                for (File f : file.listFiles()) {
                    deleteFile(f);
                }
                delete = file.delete();
            }
        }
        return delete;
    }

    /**
     * 压缩当天日志并上传到服务器
     */
    public void uploadLog() {
        try {
            // Writers pause only for the zip; the flag is cleared before the asynchronous request
            // is sent, so logging resumes while the upload is in flight.
            isStop = true;
            // The archive goes beside the date folders, not inside today's folder, so the zip
            // never includes itself.
            File zipFile = new File(file.getParentFile(), "log.zip");
            ZipUtils.zip(file, zipFile);
            isStop = false;
            if (zipFile.exists()) {
                RequestParams params = new RequestParams();
                params.put("ah", ah);
                params.put("reserveId", reserveId);
                params.put("personName", personName);
                params.put("fileName", zipFile.getName());
                params.put("fileName", zipFile);
                params.put("clientType", "22");
                AsyncHttpHelper.uploadFile("/log/api/v1/files", params, new LogUpload());
            }
        } catch (Exception e) {
            // A failed zip must not stop the writers for good.
            isStop = false;
            e.printStackTrace();
        }
    }

    public void resetUploadData() {
        ah = "";
        reserveId = "";
        personName = "";
    }

    /**
     * Static, so the callback holds no reference to a LogUtils instance; it only logs each outcome
     * at verbose level.
     */
    private static final class LogUpload extends AsyncHttpResponseJsonHandler {

        @Override
        public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.v("LogUpload", "onAsyncSuccess");
        }

        @Override
        public void onAsyncFailure(int statusCode, Header[] headers, JSONObject response, Throwable throwable) {
            Log.v("LogUpload", "onAsyncFailure");
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

}
