/*
 * Resolves Uris picked from the system into file paths, builds view Intents for meeting materials,
 * places downloaded materials in the cache and formats byte sizes. Both path methods rely on
 * getDataColumn, which reads the MediaStore data column. getFilePathFromURI falls back to copying
 * the content into an upload cache folder, under the display name from getFileName. getFileIntent
 * maps a material's suffix through getMimeType. It then wraps the path in a FileProvider Uri on
 * Android N and later, or in a file Uri before that.
 */
package com.zennotec.basic;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zennotec.conference.model.Material;
import com.zennotec.meet.model.Participant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：选择文件的路径、打开文件的 Intent、资料下载位置
 */
public class FileUtils {

    /**
     * Must match the authority of the FileProvider the app declares, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zennotec.yhy.bf.fileProvider";

    /**
     * 从系统选择的文件（无法取得路径时）复制到此目录后上传
     */
    private static final String FILE_UPLOAD_LOCATION = "upload/";

    //图片、音频、视频后缀（含点）
    public static List<String> picList = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp");
    /**
     * Entries are lowercase and include the dot; getMimeType lowercases the suffix first, so
     * ".JPG" matches ".jpg".
     */
    public static List<String> audioList = Arrays.asList(".mp3", ".wav", ".amr", ".aac", ".m4a", ".ogg");
    public static List<String> videoList = Arrays.asList(".mp4", ".3gp", ".avi", ".mov", ".mkv", ".wmv", ".flv");

    /**
     * 取系统选择的 Uri 对应的文件路径（DocumentsContract / MediaStore 的 _data），取不到时返回 ""
     */
    public static String getPhotoPathFromContentUri(Context context, Uri uri) {
        String path = "";
        // Document Uris are handled by provider authority; any other authority leaves the result
        // as "".
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External storage ids look like "primary:Download/a.pdf", which becomes the
                // external storage root plus "/Download/a.pdf"; volumes other than primary leave
                // the path as "".
                String[] split = docId.split(":");
                if (split.length >= 2 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Some download ids carry the path directly after a "raw:" prefix, which is cut
                // off; the others are numeric row ids looked up in the public downloads table.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    path = getDataColumn(context, contentUri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like "image:42": the type picks the MediaStore table and the
                // number becomes the _ID selection argument.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                path = getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried as it is; getDataColumn gives null when there is no
            // row, so this branch can yield null as well as a path.
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 通用的取路径：file:// 直接取路径，content:// 先查 _data 列，查不到则把内容复制到缓存文件（保留原文件名）；失败返回 ""
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        // File Uris need no lookup.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try {
            // Lookup failures, such as a provider without the data column, are swallowed so that
            // the copy fallback runs.
            path = getDataColumn(context, uri, null, null);
        } catch (Exception e) {
            path = null;
        }
        // A found path is used only if that file can be read; otherwise the content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies go to the upload folder under the app's cache location; an existing file with
            // the same name is overwritten.
            File dir = StorageUtils.getOwnCacheDirectory(context, Constants.FILE_LOCATION + FILE_UPLOAD_LOCATION);
            File file = new File(dir, getFileName(context, uri));
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (Exception e) {
            // Any failure during the copy, including a null stream from the resolver, yields "".
            return "";
        } finally {
            // Both streams are closed whether or not the copy succeeded.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 打开文件的 Intent；类型由 material 的后缀决定，不支持的类型返回 null（此时不使用 path）。
     * path 为空时只设置类型（用于判断是否支持）。
     */
    public static Intent getFileIntent(Context context, Material material, String path) {
        // Only the suffix decides support; nothing checks the file at path.
        String type = getMimeType(material.getSuffix());
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Without a path, the Intent carries only the type, so a caller can ask whether any app
        // handles it.
        if (TextUtils.isEmpty(path)) {
            intent.setType(type);
            return intent;
        }
        File file = new File(path);
        Uri uri;
        // From Android N on, file Uris cannot be passed to other apps, so a FileProvider content
        // Uri is used, with a read grant for the app that opens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * 资料的本地下载文件：缓存目录/zennotec/material/庭审id/storageId+后缀，上级目录不存在时创建
     */
    public static File getDownFile(Context context, Participant participant, Material material) {
        // Files are grouped in a folder named after the participant's reserve id and named as
        // storage id plus suffix.
        File dir = new File(StorageUtils.getOwnCacheDirectory(context,
                Constants.FILE_LOCATION + Constants.FILE_MATERIAL_LOCATION), participant.getReserveId());
        if (!dir.exists()) {
            // Missing parent folders are created, so the caller can write the returned file
            // directly.
            dir.mkdirs();
        }
        return new File(dir, material.getStorageId() + material.getSuffix());
    }

    /**
     * 文件大小显示，如 512B、12.30KB、1.05MB
     */
    public static String formatFileSize(int size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each unit is 1024 times the one before. Example: 12595 bytes gives 12595 / 1024 =
        // 12.2998, shown as 12.30KB; 1100000 bytes gives about 1.049, shown as 1.05MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 字节写入文件（文件不存在时创建），成功返回 true
     */
    public static boolean writeFileTo(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            // Replaces any content the file already has.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Returns null for a suffix with no mapping, which getFileIntent treats as unsupported; ".wps"
     * opens with the Word type.
     */
    private static String getMimeType(String suffix) {
        String s = suffix.toLowerCase(Locale.ROOT);
        if (picList.contains(s)) {
            return "image/*";
        } else if (audioList.contains(s)) {
            return "audio/*";
        } else if (videoList.contains(s)) {
            return "video/*";
        } else if (s.equals(".pdf")) {
            return "application/pdf";
        } else if (s.equals(".txt")) {
            return "text/plain";
        } else if (s.equals(".doc") || s.equals(".wps")) {
            return "application/msword";
        } else if (s.equals(".docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (s.equals(".xls")) {
            return "application/vnd.ms-excel";
        } else if (s.equals(".xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (s.equals(".ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (s.equals(".pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (s.equals(".zip")) {
            return "application/zip";
        } else if (s.equals(".rar")) {
            return "application/x-rar-compressed";
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the data column; selection and its args narrow the query when the Uri
            // names a whole table.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; no row gives null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        // The display name keeps the original file name for the copy; if the provider gives none,
        // the last path segment of the Uri is used instead.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * Close errors are ignored so that cleanup in a finally block cannot replace the result or
     * exception of the main work.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
