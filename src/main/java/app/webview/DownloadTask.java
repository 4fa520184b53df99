/*
 * Saves the payload of a data URL as a file on the device, then reports the path. run gets its
 * settings strings, may request permissions from the BrowserActivity, and continues only if the
 * activity reports storage permission. It then derives a file name, taking the last path segment
 * or building a random name with an extension from the MIME type, and strips the data URL header.
 * The payload goes to AppConfig.saveBase64ToFile, the file may be renamed using a suffix from
 * FileHasher, and the path is shown in a toast before ImageSettings.scanFile is called. Both
 * switch branches run identical steps, and JsBridge.down posts this task to the UI thread with
 * action 0.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.core.BrowserActivity;
import app.core.StringDecoder;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import java.io.File;
import java.util.Random;

import app.config.AppConfig;
import files.FileHasher;
import media.ImageSettings;
import app.compat.CompatHelper;
import app.util.ToastUtil;

/**
 * 将 data URL 中的数据保存为文件的 Runnable
 */
public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch, but 0 and every other value run the same steps.
     */
    public final int action;
    /**
     * The permission calls cast this to BrowserActivity. Any other Context throws there, and the
     * catch shows the failure toast.
     */
    public final Context context;
    /**
     * This may be a path, and only its last segment is used. An empty name triggers a generated
     * one.
     */
    public final String fileName;
    /**
     * Expected in the form scheme:mime;...,payload. The MIME part is read only when the name is
     * empty.
     */
    public final String dataUrl;

    public DownloadTask(Context context, String fileName, String dataUrl, int action) {
        this.action = action;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
    }

    @Override
    public final void run() {
        // Each of these strings comes from passing decodeText's result to
        // StringDecoder.decodeBase64Split. The code uses them as the random-name characters, the
        // name prefix, the save directory, the folder to create, the toast texts, two permissions
        // and a suffix to replace.
        String nameChars = StringDecoder.decodeBase64Split(decodeText(""));
        String namePrefix = StringDecoder.decodeBase64Split(decodeText(""));
        String saveDir = StringDecoder.decodeBase64Split(decodeText(""));
        String outOfMemoryMessage = StringDecoder.decodeBase64Split(decodeText(""));
        String folderPath = StringDecoder.decodeBase64Split(decodeText(""));
        String invalidNameMessage = StringDecoder.decodeBase64Split(decodeText(""));
        String extraPermission = StringDecoder.decodeBase64Split(decodeText(""));
        String failedMessage = StringDecoder.decodeBase64Split(decodeText(""));
        Context context = this.context;
        String permission = StringDecoder.decodeBase64Split(decodeText(""));
        String extensionToReplace = StringDecoder.decodeBase64Split(decodeText(""));
        String name = this.fileName;
        String data = this.dataUrl;
        // Both cases hold the same code, so a change to one must be copied to the other.
        switch (action) {
        case 0:
            try {
                //检查并请求权限
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                        && CompatHelper.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    CompatHelper.requestPermissions((BrowserActivity) context, new String[]{extraPermission, permission});
                }
                // The save continues only if the activity reports storage permission at this
                // point. Otherwise the method ends without any toast.
                if (((BrowserActivity) context).hasStoragePermission()) {
                    // Keeping only the last path segment, for example "a/b/pic.png" becoming
                    // "pic.png", keeps the name inside the save directory. The names "." and ".."
                    // are refused next.
                    name = new File(name).getName();
                    if (name.equals(".") || name.equals("..")) {
                        ToastUtil.show(context, invalidNameMessage);
                        return;
                    }
                    if (name.equals("")) {
                        // For example, "data:image/png;base64,AAA" is cut at the first ';' to
                        // "data:image/png", and the part after the first ':' is "image/png".
                        // Without a ';', indexOf returns -1, substring throws, and the outer catch
                        // shows the failure toast.
                        String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
                        // MimeTypeMap returns null for unknown types, which is refused. For
                        // image/png it gives "png".
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        if (extension == null) {
                            ToastUtil.show(context, invalidNameMessage);
                            return;
                        }
                        //生成随机文件名
                        StringBuilder randomPart = new StringBuilder(4);
                        Random random = new Random();
                        for (int i = 0; i < 4; i++) {
                            // Four picks from nextInt(36) mean nameChars needs at least 36
                            // characters, otherwise charAt throws into the outer catch. The result
                            // has the form prefix + four characters + "." + extension.
                            randomPart.append(nameChars.charAt(random.nextInt(36)));
                        }
                        name = new StringBuilder().append(namePrefix + randomPart).append(".").append(extension).toString();
                    }
                    // A name without a dot, such as a supplied "photo", is refused.
                    if (name.contains(".")) {
                        if (data.contains(",")) {
                            try {
                                //base64 数据去掉 "data:image/png;base64," 头部
                                data = data.substring(data.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                ToastUtil.show(context, outOfMemoryMessage);
                                return;
                            }
                        }
                        File folder = new File(folderPath);
                        if (!folder.exists()) {
                            // The folder and any missing parent folders are created before
                            // writing.
                            folder.mkdirs();
                        }
                        // This is plain concatenation, so saveDir must end with a path separator.
                        String path = saveDir + name;
                        AppConfig.saveBase64ToFile(data, path);

                        //保存后按文件内容替换后缀并重命名
                        if (path.endsWith(extensionToReplace)) {
                            new FileHasher(context);
                            String newPath = path.substring(0, path.length() - extensionToReplace.length()) + "." + FileHasher.getSuffix(new File(path));
                            new File(path).renameTo(new File(newPath));
                            // The path now points at the renamed file, so the toast and the media
                            // scan use the final name.
                            path = newPath;
                        }
                        // R.string.ar is a format string that takes the final path.
                        ToastUtil.show(context, String.format(context.getString(R.string.ar), path));
                        // Scans the final file so the system media store can list it.
                        ImageSettings.scanFile(context, new File(path));
                    } else {
                        ToastUtil.show(context, invalidNameMessage);
                    }
                }
            } catch (Exception e) {
                // Any Exception in this branch, such as a bad cast, a malformed data URL or a
                // write failure, ends in this single failure toast.
                ToastUtil.show(context, failedMessage);
            }
            break;

        // Runs the same steps as case 0.
        default:
            try {
                //检查并请求权限
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                        && CompatHelper.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    CompatHelper.requestPermissions((BrowserActivity) context, new String[]{extraPermission, permission});
                }
                if (((BrowserActivity) context).hasStoragePermission()) {
                    name = new File(name).getName();
                    if (name.equals(".") || name.equals("..")) {
                        ToastUtil.show(context, invalidNameMessage);
                        return;
                    }
                    if (name.equals("")) {
                        String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        if (extension == null) {
                            ToastUtil.show(context, invalidNameMessage);
                            return;
                        }
                        //生成随机文件名
                        StringBuilder randomPart = new StringBuilder(4);
                        Random random = new Random();
                        for (int i = 0; i < 4; i++) {
                            randomPart.append(nameChars.charAt(random.nextInt(36)));
                        }
                        name = new StringBuilder().append(namePrefix + randomPart).append(".").append(extension).toString();
                    }
                    if (name.contains(".")) {
                        if (data.contains(",")) {
                            try {
                                //base64 数据去掉 "data:image/png;base64," 头部
                                data = data.substring(data.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                ToastUtil.show(context, outOfMemoryMessage);
                                return;
                            }
                        }
                        File folder = new File(folderPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        String path = saveDir + name;
                        AppConfig.saveBase64ToFile(data, path);

                        //保存后按文件内容替换后缀并重命名
                        if (path.endsWith(extensionToReplace)) {
                            new FileHasher(context);
                            String newPath = path.substring(0, path.length() - extensionToReplace.length()) + "." + FileHasher.getSuffix(new File(path));
                            new File(path).renameTo(new File(newPath));
                            path = newPath;
                        }
                        ToastUtil.show(context, String.format(context.getString(R.string.ar), path));
                        ImageSettings.scanFile(context, new File(path));
                    } else {
                        ToastUtil.show(context, invalidNameMessage);
                    }
                }
            } catch (Exception e) {
                ToastUtil.show(context, failedMessage);
            }
            break;

        }
    }

    // Base64 解码后取分隔符后的部分，并还原转义字符；失败时返回原文
    public static String decodeText(String def) {
        String text;
        try {
            // Works the same way as BrowserChromeClient.decodeText, but with this class's own
            // separator and replacement arguments. On any failure the input is returned unchanged.
            text = new String(Base64.decode(def, 0)).split("")[1];
        } catch (Exception e) {
            return def;
        }
        return text.replace("\\'", "'").replace("", "\n").replace("", "");
    }
}
