/*
 * Collects static helpers used across screens: status labels and colours for exercises and
 * students, avatar display, date formatting from epoch seconds, state colours picked by label
 * text, and dp conversion. Two paths run off the main thread through one shared OkHttpClient:
 * openFile downloads into the storage folder and opens the result with another app, and
 * uploadFiles PUTs pending images and marks each one. Both hand their result back through the MAIN
 * handler, so toasts, activity starts and the upload callback run on the UI thread.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.App;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utils {

    public enum TYPE { IMG }

    public interface UploadCallback {
        void onUploadFinished(List<QiNiuFileModel> files);
    }

    /**
     * One client and one main-looper handler are shared by every download and upload instead of
     * being built per call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns the lowercase hex of the MD5 digest of key, 32 characters, each byte padded to two
     * digits by %02x.
     */
    public static String hashKey(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            // getBytes() with no charset uses the platform default, so non-ASCII keys hash the
            // same way only where that charset is the same.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the decimal String.hashCode, which may be negative
            // and is much shorter than the hex form.
            return String.valueOf(key.hashCode());
        }
    }

    /** Exercise status: 1 未开始, 2 进行中, 3 已结束. */
    public static String getStatusText(int status) {
        // Any status other than 1, 2 or 3 gives an empty label.
        return status == 1 ? "未开始" : status == 2 ? "进行中" : status == 3 ? "已结束" : "";
    }

    public static int getStatusColor(int status) {
        // Status 3 and every unknown status share the third colour; only 1 and 2 get their own.
        return status == 1 ? 0xFFFB8C00 : status == 2 ? 0xFF43A047 : 0xFF9E9E9E;
    }

    /** Student status: 1 submitted (未自批 / 去批阅 / 待批阅), 2 待订正, 3 未提交, 4 已批阅, 5 已订正. */
    public static String getStatusText(int status, int needCorrect, String groupId, int power) {
        switch (status) {
            case 1:
                // For a submitted student needCorrect 2 wins over power: it gives 未自批 whatever
                // power is; otherwise power 1 gives 去批阅 and any other power 待批阅.
                return needCorrect == 2 ? "未自批" : (power == 1 ? "去批阅" : "待批阅");
            case 2:
                return "待订正";
            case 3:
                return "未提交";
            case 4:
                return "已批阅";
            case 5:
                return "已订正";
            default:
                return "";
        }
    }

    public static int getStatusColor(int status, int needCorrect, String groupId, int power) {
        switch (status) {
            case 1:
                // Mirrors the label rule: only the 去批阅 case (needCorrect not 2 and power 1) gets
                // the first colour, while 未自批 and 待批阅 share the second.
                return needCorrect != 2 && power == 1 ? 0xFFE53935 : 0xFFFB8C00;
            case 2:
                return 0xFF8E24AA;
            case 4:
                return 0xFF43A047;
            case 5:
                return 0xFF1E88E5;
            // Status 3 (未提交) has no case of its own and takes this default colour, as do unknown
            // values.
            default:
                return 0xFF9E9E9E;
        }
    }

    /** Shows the avatar, or a plain placeholder colour by sex (1 = male) when there is none. */
    public static void showAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar) {
        boolean none = TextUtils.isEmpty(avatar);
        // With an avatar the background becomes 0, fully transparent, clearing a placeholder
        // colour left on a reused view; any sex value other than "1" gets the second placeholder
        // colour.
        view.setBackgroundColor(none ? ("1".equals(sex) ? 0xFF90CAF9 : 0xFFF48FB1) : 0);
        // Passing null clears any image a reused view was showing, so only the placeholder colour
        // remains.
        view.setImageURI(none ? null : Uri.parse(avatar));
    }

    /** Seconds since the epoch as "yyyy-MM-dd HH:mm". */
    public static String formatDate(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /**
     * Same as formatDate without the year.
     */
    public static String formatTime(long seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    public static String formatTimeRange(String start, String end) {
        // Both strings must be whole epoch seconds; anything else makes Long.parseLong throw
        // NumberFormatException.
        return formatDate(Long.parseLong(start)) + " - " + formatDate(Long.parseLong(end));
    }

    private static String format(String pattern, long seconds) {
        // Seconds are widened to milliseconds in long arithmetic; the pattern uses Locale.CHINA
        // but the device's default time zone, and a formatter per call means no SimpleDateFormat
        // is ever shared between threads, which it does not support.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** Downloads the file once (kept as sha1 + the title's extension), then opens it with the system. */
    public static void openFile(final Context context, final String url, String title, String sha1) {
        // The extension comes from the title, not the URL: title "Notes.PDF" with sha1 "ab12"
        // gives ext "pdf" and file "ab12.pdf"; a title without a dot gives ext "" and a file named
        // just "ab12".
        int dot = title.lastIndexOf('.');
        final String ext = dot < 0 ? "" : title.substring(dot + 1).toLowerCase(Locale.ROOT);
        final File file = new File(getStoragePath(context), sha1 + (dot < 0 ? "" : "." + ext));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing file with that name is reused without a request; only when it is
                // missing does the worker thread download it.
                final boolean ok = file.exists() || download(url, file);
                // Toast and startActivity must run on the UI thread, so the outcome is posted back
                // through MAIN.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            view(context, file, ext);
                        } else {
                            Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File file) {
        // The body goes to a ".part" sibling and is renamed to the final name only at the end, so
        // file.exists() in openFile sees only finished downloads.
        File part = new File(file.getPath() + ".part");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
             OutputStream out = new FileOutputStream(part)) {
            // A non-2xx response counts as failure and its body is never written.
            if (!response.isSuccessful()) {
                return false;
            }
            // The whole body is read into memory before writing, so the largest file that can be
            // opened is bounded by available heap.
            out.write(response.body().bytes());
        } catch (Exception e) {
            return false;
        }
        // A failed rename also reports failure, so openFile shows the download error toast.
        return part.renameTo(file);
    }

    private static void view(Context context, File file, String ext) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // FileProvider gives a content URI instead of a file path; the authority string must match
        // the provider the app declares, and the read-grant flag lets the receiving app open it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, "cn.alvarel.alvarel2bv3.fileprovider", file),
                        mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException means no installed app handles the type, reported with a toast
        // rather than a crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static String createFileKey(Context context, TYPE type) {
        // Produces keys like img/yyyyMMdd/<random UUID>.jpg with today's date in the device time
        // zone, so two calls in practice never share a key.
        return "img/" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "/" + UUID.randomUUID() + ".jpg";
    }

    /** PUTs each file not yet uploaded to upload_url + its key, marks the result, then calls back on the main thread. */
    public static void uploadFiles(final List<QiNiuFileModel> files, Object unused, final UploadCallback callback) {
        // The base URL is read once on the calling thread before the worker starts; each file's
        // getUrl() is its key and is appended directly to it.
        final String base = App.getInstance().getString(R.string.upload_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (QiNiuFileModel file : files) {
                    // Files already marked uploaded are skipped, so calling again after a partial
                    // failure re-sends only the ones that failed.
                    if (!file.isIsuploaded()) {
                        boolean ok;
                        Request request = new Request.Builder().url(base + file.getUrl())
                                .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(file.getPath()))).build();
                        try (Response response = CLIENT.newCall(request).execute()) {
                            ok = response.isSuccessful();
                        } catch (IOException e) {
                            ok = false;
                        }
                        // Both flags take the same outcome; a failed file stays not uploaded,
                        // which isAllUploaded reports and a later call retries.
                        file.setIsuploaded(ok);
                        file.setSuccessed(ok);
                    }
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the same list instance whose flags were just
                        // updated, after every file has been tried.
                        callback.onUploadFinished(files);
                    }
                });
            }
        }).start();
    }

    /**
     * True when every file is marked uploaded; an empty list gives true.
     */
    public static boolean isAllUploaded(List<QiNiuFileModel> files) {
        for (QiNiuFileModel file : files) {
            if (!file.isIsuploaded()) {
                return false;
            }
        }
        return true;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.0 gives 16 px, and 3 dp at density 1.5
        // gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Every file from openFile lands in the folder StorageHelper resolves: external files dir when
     * there is one, else internal.
     */
    public static String getStoragePath(Context context) {
        return StorageHelper.getInstance().getDirPath();
    }

    public static int getStateBgColor(String name) {
        // Matching is by substring in this order: "未提交" first, then "已提交", then any label
        // containing "批" such as "去批阅" or "已批阅"; anything else, such as "待订正", gets the default
        // resource.
        return name.contains("未提交") ? R.color.state_bg_unsubmitted : name.contains("已提交") ? R.color.state_bg_submitted
                : name.contains("批") ? R.color.state_bg_marked : R.color.state_bg_default;
    }

    public static int getStateMidColor(String name) {
        // Uses the same order and substrings as getStateBgColor, so a label's middle colour always
        // pairs with its background.
        return name.contains("未提交") ? R.color.state_mid_unsubmitted : name.contains("已提交") ? R.color.state_mid_submitted
                : name.contains("批") ? R.color.state_mid_marked : R.color.state_mid_default;
    }
}
