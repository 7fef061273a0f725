/*
 * Downloads into a given File and reports the end to a Handler. Failure and cancel delete the
 * partly written file and clear material, so the finish message carries the Material only when
 * neither happened. The receiving handler can tell the outcome by checking whether obj is null.
 */
package com.zennotec.conference.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.zennotec.conference.model.Material;

import java.io.File;

import org.apache.http.Header;

public class DownLoadFileHttp extends FileAsyncHttpResponseHandler {

    private Handler mHandler;
    private int finish;
    private Context context;
    private Material material;
    private File tempFile;

    /**
     * @param handler
     * @param finish
     * @param material
     * @param file
     */
    public DownLoadFileHttp(Handler handler, int finish, Material material, File file) {
        super(file);
        this.material = material;
        this.mHandler = handler;
        this.finish = finish;
        // Kept so failure and cancel can delete the same file the parent class writes into.
        tempFile = file;
    }


    /**
     * @param file
     * @param append
     */
    public DownLoadFileHttp(File file, boolean append) {
        super(file, append);

    }


    /**
     * @param context
     */
    public DownLoadFileHttp(Context context) {
        super(context);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // The isFile check keeps a directory at that path from being deleted.
        if (tempFile != null && tempFile.isFile() && tempFile.exists()) {
            tempFile.delete();
        }
        // Clearing this makes a later finish message report null instead of the Material.
        material = null;
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (tempFile != null && tempFile.isFile() && tempFile.exists()) {
            tempFile.delete();
        }
        material = null;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Message msg = Message.obtain();
        msg.what = finish;
        // After a failure or cancel this is null; otherwise it is the Material given to the
        // constructor.
        msg.obj = material;
        mHandler.sendMessage(msg);
    }
}
