/*
 * Runs H5 pages and answers the named requests those pages send. Requests arrive in
 * onHtml5AccessRequest, which dispatches on the name. Replies go back to the page as events, sent
 * from short-lived background threads. One video path starts with setPlaySource, which stores the
 * rectangle and url. showVideoView then lays a player over the page, init and initVodPlayer build
 * the player, and removeVideoView tears it all down. One image path runs from PhotoAlertDialog
 * through a permission check to the gallery or camera, then onActivityResult, an optional crop,
 * and finally uploadAlbum and openAlbumListener. Other requests store login data, hot-update the
 * web widget from a zip, download an APK or open a gallery. The fields crop, uploadImgUrl and
 * outputImage carry choices across these asynchronous steps.
 */
package com.welvorio.qianyi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.alivc.player.VcPlayerLog;
import com.okhttp.callbacks.StringCallback;
import com.okhttp.utils.OkHttpUtils;
import com.welvorio.qianyi.manager.DialogManager;
import com.welvorio.qianyi.manager.LoadingManager;
import com.welvorio.qianyi.utils.CommonUtil;
import com.welvorio.qianyi.utils.FileUtils;
import com.welvorio.qianyi.utils.LogUtil;
import com.welvorio.qianyi.utils.PermissionUtils;
import com.welvorio.qianyi.utils.SharedPreferencesUtils;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state here lives in instance fields shared by UI-thread callbacks, player listeners
 * and worker threads. Methods must therefore be called in the order described on each of them.
 */
public class WebPageModule extends ExternalActivity {
    /**
     * These codes are used twice: as the permission request code in checkPermissionsAll and as the
     * activity request code. Both onRequestPermissionsResult and onActivityResult switch on the
     * same values.
     */
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    private static final int RESULT_CROP = 300;
    /**
     * Set by openCamera just before the camera is launched. The RESULT_CAMERA branch of
     * onActivityResult reads it directly, so it must already hold the capture target by the time
     * the camera returns.
     */
    private File outputImage;//相机结果
    private Uri imageUri;
    /**
     * Chosen in PhotoAlertDialog. A value of 0 uploads the picked or captured picture as it is.
     * Any other value sends it through ClipPictureActivity first.
     */
    private int crop = 0;

    private static final String TAG = "WebPageModule";
    private ImageView videoPlay;
    /**
     * Adds "startUrl" only when url is non-empty. A null or empty url starts the activity with no
     * such extra.
     */
    public static void startWebPage(Context context, String url) {
        Log.d(TAG, "startWebPage: ");
        Intent intent = new Intent(context, WebPageModule.class);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("startUrl", url);
        }
        context.startActivity(intent);
    }
    /**
     * A synchronized list, because each DownloadWidget thread adds and removes its own url
     * concurrently with the others.
     */
    private List<String> downloadTask = Collections.synchronizedList(new ArrayList<String>());

    private View contentView;
    private SurfaceView mSurfaceView;
    private View playView;
    private TextView positionTxt;
    private TextView durationTxt;
    private SeekBar progressBar;
    private AliVcMediaPlayer mPlayer;
    /**
     * While true, showVideoProgressInfo leaves the position text and seek bar alone so they don't
     * jump back during a pending seek. It is cleared by onSeekCompleted or the next frame-info
     * callback.
     */
    private boolean inSeek = false;
    /**
     * Set in onCompleted. After that, a user seek leaves inSeek false, so the bar keeps updating.
     */
    private boolean isCompleted = false;
    private String mUrl;
    private NetWatchdog netWatchdog;
    private AlertDialog netChangeDialog = null;


    /**
     * The page's rectangle for the small player. showVideoView and smallScreenPlayer pass each
     * value through CommonUtil.dip2px before using it as a margin or size.
     */
    private int x,y,width,height;
    private View back;
    private View fullscreen;
    private View videoContainer;
    private String videoPath;
    /**
     * Both values come from the page in seconds. time fills the duration text before the player
     * reports one. againTime is the resume point, multiplied by 1000 in onPrepared.
     */
    private int time;
    private int againTime;
    private ImageView thumbnails;
    /**
     * Playback position in whole seconds, refreshed on every progress tick and reported to the
     * page as "againTime".
     */
    private int curPosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }
    /**
     * The page's video id, echoed back unchanged in every close or pause report.
     */
    private int vid;

    /**
     * Reports the current position on a new thread as event "closeVIdeoListen", carrying type, vid
     * and curPosition in seconds. Callers pass 2 for a page request or a replaced overlay, and 1
     * when the user confirmed leaving.
     */
    private void sendVideoTimeToHtml5(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("type", type);
                    extra.put("vid", vid);
                    extra.put("againTime", curPosition);
                    sendEventToHtml5("closeVIdeoListen",extra);
                    LogUtil.d(TAG, "run: closeVIdeoListen "+extra.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Dispatches on "name" and always returns true, unknown names included. Every branch that
     * reads extra calls it without a null check, so the page must send extra for those names.
     */
    @Override
    protected boolean onHtml5AccessRequest(WebViewProvider webViewProvider, UZModuleContext uzModuleContext) {
        String name = uzModuleContext.optString("name");
        Log.d(TAG, "onHtml5AccessRequest: name " + name);
        JSONObject extra = uzModuleContext.optJSONObject("extra");
        // login data carries the user's token, so it is not logged
        if (!name.equals("login")) {
            Log.d(TAG, "onHtml5AccessRequest: extra " + extra);
        }

        // Missing keys become empty strings through optString. Note the mapping: chatServerUrl is
        // stored as HOST and pushPort as TzPoint. The object is kept in MsgCache through
        // setUserInfo, where getUserInfo later finds it.
        if (name.equals("login")) {
            String token = extra.optString("token");
            String id = extra.optString("id");
            String chatid = extra.optString("chatid");
            String noticeId = extra.optString("noticeId");
            String icon = extra.optString("icon");
            String chatServerUrl = extra.optString("chatServerUrl");
            String chatPort = extra.optString("chatPort");
            String pushServerUrl = extra.optString("pushServerUrl");
            String pushPort = extra.optString("pushPort");
            String uploadImgUrl = extra.optString("uploadImgUrl");
            String aname = extra.optString("name");

            UserInfo userInfo = new UserInfo();
            userInfo.setToken(token);
            userInfo.setId(id);
            userInfo.setChatid(chatid);
            userInfo.setNoticeId(noticeId);
            userInfo.setIcon(icon);
            userInfo.setHOST(chatServerUrl);
            userInfo.setChatPort(chatPort);
            userInfo.setPushServerUrl(pushServerUrl);
            userInfo.setTzPoint(pushPort);
            userInfo.setUploadImgUrl(uploadImgUrl);
            userInfo.setName(aname);
            setUserInfo(userInfo);
        }
        else if("openVideoPlay".equals(name)) {
            // setPlaySource must run first, because the runnable posted by showVideoView reads the
            // rectangle, url and resume time from the fields it fills.
            setPlaySource(extra.optJSONObject("param"));
            showVideoView();
        }else if("paseVideo".equals(name)) {
            // Only reports the position; playback itself is not paused here.
            sendVideoTimeToHtml5(2);
        }else if("closeVideo".equals(name)) {
            removeVideoView(2);
        }
        else if (name.equals("openAlbum")){
            int crop = extra.optInt("crop");
            uploadImgUrl = null;
            PhotoAlertDialog(crop);
        }else if (name.equals("openSetCover")){
            int crop = extra.optInt("crop");
            uploadImgUrl = extra.optString("url");
            PhotoAlertDialog(crop);
        }
        else if ("appVersions".equals(name)) {
            // Waits 500 ms before replying with "aVersions". Any failure is swallowed and no reply
            // is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject extra = new JSONObject();
                        Thread.sleep(500);
                        extra.put("Version", getPackageManager().
                                getPackageInfo(getPackageName(), 0).versionName);
                        sendEventToHtml5("aVersions", extra);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        else if (name.equals("hotUpdate")){
            String url = extra.optString("url");
            // Runs off the UI thread. The outcome reaches the page only through hotUpdateListener.
            new  Thread(new DownloadWidget(url)).start();
        }
        else if (name.equals("DownloadNewVersion")){
            Log.d(TAG, "onHtml5AccessRequest: DownloadNewVersion "+extra.toString());
            // The APK url is the fixed value below; extra is only logged.
            String url = "http://gdown.baidu.com/data/wisegame/684e30b4511b4ea8/yingyongbao_7342130.apk";
            downLoadApk(getApplication(),url);
        }
        else if(name.equals("photoBrowser")) {
            String placeholderImg = extra.optString("placeholderImg");
            JSONArray ThumbnailsArray = extra.optJSONArray("thumbnails");
            JSONArray ImgsArray = extra.optJSONArray("imgs");
            JSONArray orgImgsArray = extra.optJSONArray("orgImgs");
            int activeIndex = extra.optInt("activeIndex");

            // Only "imgs" builds the gallery list. The array must be present, since length() is
            // called on it; an empty array opens nothing.
            if(ImgsArray.length() > 0) {
                List<ImageModel> imgList = new ArrayList<ImageModel>();
                for (int i = 0; i < ImgsArray.length(); i++) {
                    ImageModel imageModel = new ImageModel.Builder()
                            .path(ImgsArray.optString(i))
                            .build();
                    imgList.add(imageModel);
                }

                Intent intent = new Intent(this, WebGalleryActivity.class);
                Bundle bundle = new Bundle();
                ArrayList mlist = new ArrayList<>();
                mlist.add(imgList);
                bundle.putParcelableArrayList("data", mlist);
                bundle.putInt("activeIndex", activeIndex);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        else if (name.equals("firstInstallation")){
            // After 500 ms, sends the app's external files directory with a trailing separator. If
            // getExternalFilesDir returns null, the string concatenation makes the path "null/".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        JSONObject extra = new JSONObject();
                        extra.put("path", getExternalFilesDir(null)+ File.separator);
                        sendEventToHtml5("getFirstInstallation", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return true;
    }
    private DownloadBroadcast mDownloadBroadcast;
    /**
     * Downloads over Wi-Fi only, to qianyi.apk in the app's external Downloads folder. When the
     * download completes, DownloadBroadcast opens the installer on that file.
     */
    public void downLoadApk(Context context, String fileUrl) {
        Uri uri = Uri.parse(fileUrl);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        String path = "qianyi.apk";
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
        // An older file is deleted first so the new download lands at exactly the path the
        // receiver will open.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, path);

        //显示下载界面
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();


        request.setTitle("千蚁更新下载");
        request.setDescription("千蚁更新下载");
        // 将下载请求加入下载队列
        downloadManager.enqueue(request);
        // The filter also admits notification-click and view-downloads actions, but onReceive acts
        // only on the completion action.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // 注册广播接收者，监听下载状态
        if (mDownloadBroadcast == null) {
            mDownloadBroadcast = new DownloadBroadcast(file);
            registerReceiver(mDownloadBroadcast, intentFilter);
        }
    }
    /**
     * Holds the APK path fixed at registration and launches the package installer for it when the
     * completion broadcast arrives.
     */
    private class DownloadBroadcast extends BroadcastReceiver {

        private final File file;

        public DownloadBroadcast(File file) {
            this.file = file;
            Log.d(TAG, "DownloadBroadcast: "+file.getAbsolutePath());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //ACTION_DOWNLOAD_COMPLETE 下载完成 ACTION_NOTIFICATION_CLICKED 通知被点击
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // 7.0 起需通过FileProvider授权安装包的读取
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".provider", so it must match the
                    // FileProvider declared in the manifest, as openCamera also requires.
                    Uri apkUri = FileProvider.getUriForFile(getApplication(), getPackageName()+".provider", file);
                    i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                startActivity(i);
            }
        }
    }
    /**
     * Extracts widgetRootPath + widgetZipName into widgetRootPath. The two are joined without a
     * separator, so the root must end with one. It remembers the top folder named by the last
     * folder entry or slashed file entry. For "app/index.html" that is "app", saved as
     * getWidgetPath() + "app/". Success is sent to the page before that path is stored.
     */
    public boolean unWidgetZip(String widgetZipName, String widgetRootPath) throws IOException {
        File file = new File(widgetRootPath);
        if (!file.exists()) {
            file.mkdirs();//没有则创建
        }
        Log.d(TAG, "unWidgetZip: widgetFile " + widgetRootPath + widgetZipName);
        FileInputStream fis = new FileInputStream(widgetRootPath + widgetZipName);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry entry = zis.getNextEntry();
        // A single 1 MiB buffer is reused for every entry. Each read from the ZipInputStream stops
        // at the end of the current entry.
        byte[] buffer = new byte[1024 * 1024];
        FileOutputStream fos;
        String h5widgetFileName = null;
        while (entry != null) {
            if (!entry.isDirectory()) {
                // Every entry path goes through resolveZipEntry. An entry that resolves outside
                // the root throws IOException, which stops the whole extraction.
                File widgetFile = resolveZipEntry(widgetRootPath, entry.getName());
                // An archive may list no folder entries: the folder is then made, and named, here.
                widgetFile.getParentFile().mkdirs();
                // Only an index greater than 0 counts, so a root-level file with no slash, or a
                // name starting with "/", leaves the remembered folder unchanged.
                if (entry.getName().indexOf("/") > 0) {
                    h5widgetFileName = entry.getName().substring(0, entry.getName().indexOf("/"));
                }
                widgetFile.createNewFile();
                fos = new FileOutputStream(widgetFile);
                int count;
                // read returns -1 at the end of the entry, and the "> 0" test ends the copy there.
                while ((count = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
            } else {
                //获取文件夹名称
                h5widgetFileName = entry.getName();
                // Folder entry names end with "/", so the text before the first slash is the top
                // folder. For example, "app/css/" gives "app".
                h5widgetFileName = h5widgetFileName.substring(0, h5widgetFileName.indexOf("/"));
                Log.d(TAG, "unWidgetZip: h5widgetFileName " + h5widgetFileName);
                File widgetFile = resolveZipEntry(widgetRootPath, entry.getName());
                widgetFile.mkdir();
            }
            entry = zis.getNextEntry();
        }
        hotUpdateListener(true);
        SharedPreferencesUtils.setDownloadWidget(FileUtils.getWidgetPath() + h5widgetFileName + File.separator);
        zis.close();
        return true;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before checking. A
     * target must equal the root or start with root plus separator. The added separator keeps a
     * sibling such as "/w2/x" from passing for root "/w". Example: root "/w" with entry "../x"
     * resolves to "/x", which has neither form, so IOException is thrown.
     */
    private static File resolveZipEntry(String rootPath, String entryName) throws IOException {
        String rootCanon = new File(rootPath + File.separator).getCanonicalPath();
        File target = new File(rootPath + File.separator + entryName);
        String targetCanon = target.getCanonicalPath();
        String prefix = rootCanon.endsWith(File.separator) ? rootCanon : rootCanon + File.separator;
        if (!targetCanon.equals(rootCanon) && !targetCanon.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
        return target;
    }

    /**
     * Sends "hotUpdateListener" with the boolean status from a new thread, like the other page
     * events.
     */
    private void hotUpdateListener(final boolean status) {
        Log.d(TAG, "hotUpdateListener: status "+status);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("status",status);
                    sendEventToHtml5("hotUpdateListener",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * One hot-update download. The url comes straight from the page's "hotUpdate" request.
     */
    private class DownloadWidget implements Runnable {

        private String url = "";

        public DownloadWidget(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "downloading " + url);

            // Marks this url as in progress. The mark is removed at the end of run whether or not
            // the download succeeded, because every exception is caught inside.
            downloadTask.add(url);

            InputStream is = null;
            OutputStream os = null;

            try {
                // unWidgetZip later opens the archive by name under FileUtils.getWidgetPath(), so
                // this file and that path must refer to the same place.
                File widgetZipFile = FileUtils.createWidgetFile("widget.zip");
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                // The connection gives up after 15 s without connecting, or 30 s without data.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(30 * 1000);
                is = conn.getInputStream();
                os = new FileOutputStream(widgetZipFile);
                byte[] bs = new byte[1024];
                int len;
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                unWidgetZip("widget.zip", FileUtils.getWidgetPath());
            } catch (Exception e) {
                // A network error, a file error or an entry rejected by resolveZipEntry all end
                // here and report false to the page.
                e.printStackTrace();
                hotUpdateListener(false);
            } finally {
                try {
                    if (os != null) os.close();
                    if (is != null) is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            //下载完成，清除正在下载的标记
            downloadTask.remove(url);
        }

    }

    /**
     * The crop choice goes into the field because the result arrives later in onActivityResult.
     * Item 0 opens the gallery and item 1 the camera, so the entries in R.array.media_list_dialog
     * must stay in that order. If a permission is missing, checkPermissionsAll requests it
     * instead, and onRequestPermissionsResult resumes the same action.
     */
    public void PhotoAlertDialog(final int crop) {
        this.crop = crop;
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setItems(R.array.media_list_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (checkPermissionsAll(PermissionUtils.STORAGE, RESULT_GALLERY)){
                            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            gallery.setType("image/*");
                            startActivityForResult(gallery, RESULT_GALLERY);
                        }
                        break;
                    case 1:
                        if (checkPermissionsAll(PermissionUtils.CAMERA, RESULT_CAMERA)) {
                            openCamera();
                        }
                        break;
                }
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // A millisecond timestamp keeps each capture file name distinct, for example
        // "1700000000000_Avatar.jpg".
        String filename = System.currentTimeMillis() + "_Avatar.jpg";
        File file = FileUtils.createTempFile(filename);
        // If FileUtils.createTempFile gives no existing file, nothing is launched and the dialog
        // choice has no visible effect.
        if (file != null && file.exists()) {
            outputImage = file;
            // 开启一个带有返回值的Activity，请求码为RESULT_CAMERA
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0 对camera文件的申请加了锁 所以要创建Uri对象
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                // The camera app writes into the content Uri, so it needs write permission on it.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(camera, RESULT_CAMERA);
        }
    }

    /**
     * An empty result array, which is what a cancelled request produces, counts as denied, as does
     * any single refused permission. On denial the app-details screen opens with a label naming
     * the needed group.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permission;
        switch (requestCode) {
            case RESULT_GALLERY:
                permission = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permission = false;
                        break;
                    }
                }
                if (permission) {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, RESULT_GALLERY);
                } else {
                    PermissionUtils.openAppDetails(this, "储存");
                }
                break;
            case RESULT_CAMERA:
                permission = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permission = false;
                        break;
                    }
                }
                if (permission) {
                    openCamera();
                } else {
                    PermissionUtils.openAppDetails(this, "储存和相机");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled picker, camera or crop does nothing and leaves
        // the page without a reply.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_GALLERY:
                    if (data != null && data.getData() != null) {
                        // The chosen picture is reduced to a file path by querying the DATA
                        // column, because both uploadAlbum and ClipPictureActivity take a path
                        // rather than a Uri.
                        Uri uri = CommonUtil.getPictureUri(data, this);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        if (crop == 0){
                            uploadAlbum(picturePath);
                        }else {
                            startPhotoClip(picturePath);
                        }
                    }
                    break;
                case RESULT_CAMERA:
                    if (crop == 0){
                        // The camera branch reads no intent data; the picture is already in
                        // outputImage, the EXTRA_OUTPUT target.
                        uploadAlbum(outputImage.getPath());
                    }else {
                        startPhotoClip(outputImage.getPath());
                    }
                    break;
                case RESULT_CROP:
                    if (data != null) {
                        // ClipPictureActivity returns the cropped file's path in "clipPicture",
                        // and that path is uploaded. The crop flag is not consulted again here.
                        String picturePath = data.getStringExtra("clipPicture");
                        uploadAlbum(picturePath);
                    }
                    break;
            }
        }
    }

    private void startPhotoClip(String imgPath) {
        // Passes the path as "filePath" and ratio=true, and expects the result under RESULT_CROP.
        Intent intent = new Intent(this, ClipPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", imgPath);
        bundle.putBoolean("ratio",true);
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_CROP);
    }

    /**
     * A non-blank value set by "openSetCover" takes priority over the user's upload url.
     * "openAlbum" clears it.
     */
    private String uploadImgUrl;
    /**
     * Posts the file as multipart field "file", using the name after the last "/" as its file
     * name. A loading dialog covers the request from onBefore to onAfter. A successful reply must
     * be JSON whose "ok" key holds the uploaded url; otherwise the exception is only printed and
     * the page hears nothing.
     */
    private void uploadAlbum(String imgPath) {
        Log.d(TAG, "uploadAlbum: "+imgPath);
        String filename = imgPath.substring(imgPath.lastIndexOf("/")+1);
        OkHttpUtils
                .post()
                .addFile("file",filename, new File(imgPath))
                .url(!CommonUtil.isBlank(uploadImgUrl) ? uploadImgUrl : getUserInfo().uploadImgUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        LoadingManager.showLoadingDialog(WebPageModule.this);
                    }

                    @Override
                    public void onAfter(int id) {
                        LoadingManager.hideLoadingDialog(WebPageModule.this);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String url = object.getString("ok");
                            openAlbumListener(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }
                });
    }

    /**
     * Hands the uploaded url to the page as event "openAlbumListener", from a new thread.
     */
    private void openAlbumListener(final String url) {
        Log.d(TAG, "openAlbumListener: url "+url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("url",url);
                    sendEventToHtml5("openAlbumListener",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Everything runs on the UI thread. Any overlay already on screen is removed first, reporting
     * its position with type 2, so at most one player exists. The layout is added on top of the
     * whole content, and videoContainer is placed at the page's rectangle. A thumbnail made from
     * mUrl stays visible until the first frame arrives.
     */
    private void showVideoView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeVideoView(2);

                Log.d(TAG, "run: showVideoView init ");
                contentView = getLayoutInflater().inflate(R.layout.view_video_play,null);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addContentView(contentView,layoutParams);
                videoContainer = contentView.findViewById(R.id.videoContainer);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = CommonUtil.dip2px(WebPageModule.this,x);
                lp.topMargin = CommonUtil.dip2px(WebPageModule.this,y);
                lp.width = CommonUtil.dip2px(WebPageModule.this,width);
                lp.height = CommonUtil.dip2px(WebPageModule.this,height);
                videoContainer.setLayoutParams(lp);

                mSurfaceView = contentView.findViewById(R.id.surfaceView);
                positionTxt = contentView.findViewById(R.id.currentPosition);
                durationTxt = contentView.findViewById(R.id.totalDuration);
                progressBar = contentView.findViewById(R.id.progress);
                playView = contentView.findViewById(R.id.playView);
                videoPlay = contentView.findViewById(R.id.videoPlay);
                thumbnails =  contentView.findViewById(R.id.thumbnails);
                back = contentView.findViewById(R.id.back);
                fullscreen = contentView.findViewById(R.id.fullscreen);


                // Which action a tap triggers depends on the player's state, so the same button
                // pauses, resumes or replays.
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: getPlayerState "+mPlayer.getPlayerState());
                        // 2: 播放中, 4: 已暂停, 3: 已停止
                        if (mPlayer.getPlayerState() == 2) {
                            WebPageModule.this.pause();
                        } else if (mPlayer.getPlayerState() == 4) {
                            WebPageModule.this.resume();
                        }else if (mPlayer.getPlayerState() == 3){
                            replay();
                        }
                    }
                });

                fullscreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOrientation();
                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In landscape, back returns to portrait and the page's rectangle.
                        // Otherwise it asks first, and on confirmation removes the overlay,
                        // reporting type 1.
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            smallScreenPlayer();
                        }else {
                            DialogManager.showConfirmDialog(WebPageModule.this, "确认退出此次学习吗？", new DialogManager.ConfirmOnClickListener() {
                                @Override
                                public void onConfirm() {
                                    removeVideoView(1);
                                }
                            });
                        }
                    }
                });


               // The thumbnail is built at 600x600 from the same url the player will use.
               videoPath =  FileUtils.createVideoThumbnail(mUrl, 600, 600);

                GlideLoader.loadImage(WebPageModule.this,videoPath,thumbnails);

                thumbnails.setVisibility(View.VISIBLE);


                // init needs the views found above, so it must come last.
                init();
            }
        });

    }

    /**
     * Resets the controls and shows the page's duration in seconds, converted to ms. The seek bar
     * stays disabled until onPrepared, so no seek reaches a player that is not ready. The bar's
     * max is set to the duration in ms by showVideoProgressInfo, so its progress can be passed
     * straight to seekTo.
     */
    private void init() {
        progressBar.setProgress(0);
        positionTxt.setText(Formatter.formatTime(0));
        durationTxt.setText(Formatter.formatTime(time * 1000));
        videoPlay.setImageResource(R.mipmap.ic_media_pause);

        progressBar.setEnabled(false);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());

                    if (isCompleted) {
                        inSeek = false;
                    } else {
                        inSeek = true;
                    }
                    Log.d(TAG, "onStopTrackingTouch , inSeek= " + inSeek);
                    Log.d(TAG, "onStopTrackingTouch , progress= " + seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // The callback is added before initVodPlayer. surfaceCreated is delivered later on this UI
        // thread, by which time mPlayer is set, so the surface reaches the player.
        final SurfaceHolder holder = mSurfaceView.getHolder();
        /*为SurfaceView添加状态监听*/
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setKeepScreenOn(true);
                Log.e(TAG, "surfaceCreated ");
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                Log.e(TAG, "surfaceChanged ");
                if (mPlayer != null) {
                    mPlayer.setSurfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "surfaceDestroyed ");
            }
        });

        initVodPlayer();

        // A new watchdog starts with each overlay. removeVideoView or onDestroy stops it.
        netWatchdog = new NetWatchdog(this);
        netWatchdog.setNetChangeListener(new MyNetChangeListener(this));
        netWatchdog.startWatch();
    }

    /**
     * Missing numbers become 0 and a missing url becomes an empty string through optInt and
     * optString. The rectangle is in the same units that dip2px takes, and the times are in
     * seconds. The "param" object itself must be present.
     */
    private void setPlaySource(JSONObject jsonObject) {
        Log.d(TAG, "setPlaySource: ");
        x = jsonObject.optInt("x");
        y = jsonObject.optInt("y");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        mUrl = jsonObject.optString("url");
        time = jsonObject.optInt("time");
        againTime = jsonObject.optInt("againTime");
        vid = jsonObject.optInt("vid");
    }

    /**
     * Holds the activity weakly so the watchdog can't keep it alive. Once the activity is
     * collected, events are dropped.
     */
    private static class MyNetChangeListener implements NetWatchdog.NetChangeListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyNetChangeListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onWifiTo4G() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onWifiTo4G();
            }
        }

        @Override
        public void on4GToWifi() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.on4GToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onNetDisconnected();
            }
        }
    }

    /**
     * If mUrl names an existing file, nothing happens because playback doesn't use the network.
     * Otherwise playback pauses and a dialog asks whether to continue. A dialog already showing is
     * reused rather than stacked. On confirm, a paused player resumes; in any other state it is
     * stopped, seeked to the bar's position and prepared again.
     */
    private void onWifiTo4G() {
        if (mUrl != null) {
            File file = new File(mUrl);
            if (file.exists()) {
                return;
            }
        }
        if (mPlayer.isPlaying()) {
            pause();
        }
        if (netChangeDialog == null || !netChangeDialog.isShowing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.net_change_to_4g));
            alertDialog.setMessage(getString(R.string.net_change_to_continue));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 4: 已暂停
                    if (mPlayer.getPlayerState() == 4) {
                        resume();
                    } else {
                        stop();
                        mPlayer.seekTo(progressBar.getProgress());
                        start();
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.no), null);
            netChangeDialog = alertDialog.create();
            netChangeDialog.show();
        }
        Toast.makeText(getApplicationContext(), R.string.net_change_to_4g, Toast.LENGTH_SHORT).show();
    }

    private void on4GToWifi() {
        Toast.makeText(getApplicationContext(), R.string.net_change_to_wifi, Toast.LENGTH_SHORT).show();
    }

    private void onNetDisconnected() {
        Toast.makeText(getApplicationContext(), R.string.net_disconnect, Toast.LENGTH_SHORT).show();
    }

    /**
     * This and the listener classes below share one pattern: a weak reference to the activity, and
     * a callback forwarded to the private method of the same name. A collected activity silently
     * drops the call.
     */
    private static class MyPrepareListener implements MediaPlayer.MediaPlayerPreparedListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyPrepareListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onPrepared() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    private static class MyPcmDataListener implements MediaPlayer.MediaPlayerPcmDataListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyPcmDataListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onPcmData(byte[] pcmData, int size) {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPcmData(pcmData, size);
            }
        }
    }

    private static class MyCircleStartListener implements MediaPlayer.MediaPlayerCircleStartListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyCircleStartListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onCircleStart() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCircleStart();
            }
        }
    }

    private static class MyFrameInfoListener implements MediaPlayer.MediaPlayerFrameInfoListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyFrameInfoListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onFrameInfoListener() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFrameInfoListener();
            }
        }
    }

    private static class MyErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyErrorListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onError(int i, String s) {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onError(i, s);
            }
        }
    }

    private static class MyCompletedListener implements MediaPlayer.MediaPlayerCompletedListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyCompletedListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onCompleted() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompleted();
            }
        }
    }

    private static class MySeekCompleteListener implements MediaPlayer.MediaPlayerSeekCompleteListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MySeekCompleteListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onSeekCompleted() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onSeekCompleted();
            }
        }
    }

    private static class MyPlayerStoppedListener implements MediaPlayer.MediaPlayerStoppedListener {
        private WeakReference<WebPageModule> activityWeakReference;

        public MyPlayerStoppedListener(WebPageModule activity) {
            activityWeakReference = new WeakReference<WebPageModule>(activity);
        }

        @Override
        public void onStopped() {
            WebPageModule activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    /**
     * A fresh player is created for every overlay and bound to mSurfaceView. removeVideoView has
     * already destroyed the previous one. Each callback goes through a weakly-held wrapper so the
     * player doesn't pin the activity.
     */
    private void initVodPlayer() {
        //创建player对象
        mPlayer = new AliVcMediaPlayer(WebPageModule.this, mSurfaceView);

        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        //关闭边播边缓存
        mPlayer.setPlayingCache(false, sdDir, 60 * 60 /*时长, s */, 300 /*大小，MB*/);
        //关闭循环播放
        mPlayer.setCirclePlay(false);
        //准备成功监听
        mPlayer.setPreparedListener(new MyPrepareListener(this));
        //pcm数据回调，这里可以进行pcm数据的加密解密工作，如果不需要修改pcm数据，不用设置此回调
        mPlayer.setPcmDataListener(new MyPcmDataListener(this));
        //设置视频循环播放开始回调
        mPlayer.setCircleStartListener(new MyCircleStartListener(this));
        //设置码流信息回调
        mPlayer.setFrameInfoListener(new MyFrameInfoListener(this));
        //报错监听
        mPlayer.setErrorListener(new MyErrorListener(this));
        //视频播放完成监听
        mPlayer.setCompletedListener(new MyCompletedListener(this));
        //Seek完成监听
        mPlayer.setSeekCompleteListener(new MySeekCompleteListener(this));
        //视频停止监听
        mPlayer.setStoppedListener(new MyPlayerStoppedListener(this));
        //设置refer信息
        mPlayer.setRefer("http://aliyun.com");
        //调试日志开启
        mPlayer.enableNativeLog();

        if (mPlayer != null) {
            mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
    }

    /**
     * Starts playback, enables the seek bar and jumps to the page's resume point. For example,
     * againTime 95 seeks to 95000 ms. Once onCompleted has run, againTime is 0 and a replay starts
     * from the beginning.
     */
    private void onPrepared() {
        LogUtil.d(TAG, "onPrepared: "+againTime);
        LogUtil.d(TAG, "onPrepared: "+againTime*1000);
        mPlayer.play();
        videoPlay.setImageResource(R.mipmap.ic_media_play);
        progressBar.setEnabled(true);
        mPlayer.seekTo(againTime * 1000);
    }

    private void onPcmData(byte[] pcmData, int size) {

    }

    private void onCircleStart() {
        Log.d("lfj0929", "MediaPlayerCircleStartListener onCircleStart  ");
    }

    /**
     * The first frame-info callback hides the thumbnail, clears any pending-seek hold and starts
     * the once-a-second progress loop.
     */
    private void onFrameInfoListener() {
        inSeek = false;
        thumbnails.setVisibility(View.GONE);
        showVideoProgressInfo();
        updateLogInfo();
    }

    private void updateLogInfo() {
        Map<String, String> allDebugInfo = mPlayer.getAllDebugInfo();
        long startInterval = 0;
        long openUrlInterval = 0;
        long findStreamInfoInterval = 0;
        long openStreamInterval = 0;
        if (allDebugInfo.get("create_player") != null) {
            startInterval = (long) Double.parseDouble(allDebugInfo.get("create_player"));
        }
        if (allDebugInfo.get("open-url") != null) {
            openUrlInterval = (long) Double.parseDouble(allDebugInfo.get("open-url")) + startInterval;
        }
        if (allDebugInfo.get("find-stream") != null) {
            findStreamInfoInterval = (long) Double.parseDouble(allDebugInfo.get("find-stream")) + startInterval;
        }
        if (allDebugInfo.get("open-stream") != null) {
            openStreamInterval = (long) Double.parseDouble(allDebugInfo.get("open-stream")) + startInterval;
        }
    }

    /**
     * Created in a field initializer on the main thread, so its messages run there and may touch
     * views. Every message, which is always what 0 means here, redraws progress and schedules the
     * next tick.
     */
    private Handler progressUpdateTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showVideoProgressInfo();
        }
    };

    /**
     * Player values are in ms. curPosition keeps whole seconds, so 95400 ms becomes 95. Only the
     * view updates depend on inSeek. The next tick is always scheduled, even with no player, until
     * stopUpdateTimer is called.
     */
    private void showVideoProgressInfo() {
        if (mPlayer != null) {
            int currentPosition = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            int bufferPosition = mPlayer.getBufferPosition();
            curPosition = currentPosition/1000;
            if (!inSeek) {
                positionTxt.setText(Formatter.formatTime(currentPosition));
                durationTxt.setText(Formatter.formatTime(duration));
                progressBar.setMax(duration);
                progressBar.setSecondaryProgress(bufferPosition);
                progressBar.setProgress(currentPosition);
            }
        }
        startUpdateTimer();
    }

    private void startUpdateTimer() {
        // Removing first keeps at most one tick pending, however often this is called.
        progressUpdateTimer.removeMessages(0);
        progressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
    }

    private void stopUpdateTimer() {
        progressUpdateTimer.removeMessages(0);
    }

    private void onError(int i, String s) {
        LogUtil.d(TAG, "onError: ");
        pause();
        Toast.makeText(getApplicationContext(), getString(R.string.toast_fail_msg) + s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refreshes the display one last time, then stops ticking. The order matters because
     * showVideoProgressInfo schedules another tick. againTime is reset so the next prepare starts
     * at 0.
     */
    private void onCompleted() {
        LogUtil.d(TAG, "onCompleted: ");
        isCompleted = true;
        showVideoProgressInfo();
        stopUpdateTimer();
        videoPlay.setImageResource(R.mipmap.ic_media_pause);
        againTime = 0;
    }

    private void onSeekCompleted() {
        inSeek = false;
        LogUtil.d(TAG, "MediaPlayerSeekCompleteListener inSeek = " + inSeek);
    }

    private void onStopped() {
        LogUtil.d(TAG, "onStopped: " + getString(R.string.log_play_stopped));
    }

    /**
     * Only begins preparing; playback and the resume seek follow in onPrepared.
     */
    private void start() {
        LogUtil.e(TAG, "VodmodeAtivity start() mPlayer  =  " + mPlayer);
        if (mPlayer != null) {
            mPlayer.prepareToPlay(mUrl);
        }
    }

    /**
     * The null check makes this a no-op after removeVideoView has cleared mPlayer, for example
     * when the network dialog fires late. The icon is swapped the same way resume and onPrepared
     * swap it back.
     */
    private void pause() {
        if (mPlayer != null) {
            VcPlayerLog.d("lfj0927", "mPlayer.pause start");
            mPlayer.pause();
            videoPlay.setImageResource(R.mipmap.ic_media_pause);
            VcPlayerLog.d("lfj0927", "mPlayer.pause end");
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private void resume() {
        if (mPlayer != null) {
            VcPlayerLog.d("lfj0927", "mPlayer.play start");
            mPlayer.play();
            videoPlay.setImageResource(R.mipmap.ic_media_play);
            VcPlayerLog.d("lfj0927", "mPlayer.play end");
        }
    }

    private void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
        }
    }

    /**
     * Stops, then prepares the same url again. onPrepared then seeks to againTime, which is 0
     * after a completion.
     */
    private void replay() {
        LogUtil.d(TAG, "VodmodeAtivity replay()");
        stop();
        start();
    }

    /**
     * Runs on the UI thread, and only while the overlay is attached, so repeated calls do nothing.
     * The position is reported before teardown. Clearing mPlayer turns later pause, resume and
     * start calls into no-ops through their null checks.
     */
    private void removeVideoView(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contentView != null && contentView.getParent() != null) {
                    sendVideoTimeToHtml5(type);
                    stop();
                    destroyPlayer();
                    stopUpdateTimer();
                    netWatchdog.stopWatch();
                    mPlayer = null;
                    ((ViewGroup) contentView.getParent()).removeViewInLayout(contentView);
                    contentView = null;
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only while an overlay is attached. Resuming is left to the user's tap.
        if (contentView != null && contentView.getParent() != null) {
            pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in order: landscape goes to portrait, an open overlay asks to close, and
        // only then does the activity itself go back.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (contentView != null && contentView.getParent() != null) {
                smallScreenPlayer();
            }
        } else if (contentView != null && contentView.getParent() != null) {
            DialogManager.showConfirmDialog(this, "确认退出此次学习吗？", new DialogManager.ConfirmOnClickListener() {
                @Override
                public void onConfirm() {
                    removeVideoView(1);
                }
            });
        }
        else {
            super.onBackPressed();
        }
    }



    @Override
    protected void onDestroy() {
        // A video still open when the page goes: its player, watch and progress ticks end here.
        if (contentView != null && contentView.getParent() != null) {
            destroyPlayer();
            netWatchdog.stopWatch();
        }
        stopUpdateTimer();
        progressUpdateTimer = null;

        netWatchdog = null;
        // The receiver exists only if downLoadApk ran, hence the null test.
        if (mDownloadBroadcast!=null) {
            unregisterReceiver(mDownloadBroadcast);
        }

        LogUtil.e(TAG, "onDestroy()");
        super.onDestroy();
    }
    /**
     * The requested orientation records which mode is on, so each call flips to the other and lays
     * out the player to match.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            smallScreenPlayer();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullScreenPlayer();
        }
    }
    /**
     * The container goes to the left edge, just below the status bar, with a size computed from
     * the screen size through the same helpers.
     */
    private void fullScreenPlayer(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            lp.leftMargin = CommonUtil.dip2px(WebPageModule.this,0);
            lp.topMargin = CommonUtil.getStatusBarHeight(this);
            lp.width = CommonUtil.dip2px(WebPageModule.this,CommonUtil.getScreenWidth(this));
            lp.height = CommonUtil.dip2px(WebPageModule.this,CommonUtil.getScreenHeight(this));
            videoContainer.setLayoutParams(lp);
    }
    /**
     * Restores the rectangle the page gave in setPlaySource, converted exactly as showVideoView
     * does.
     */
    private void smallScreenPlayer(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            lp.leftMargin = CommonUtil.dip2px(WebPageModule.this,x);
            lp.topMargin = CommonUtil.dip2px(WebPageModule.this,y);
            lp.width = CommonUtil.dip2px(WebPageModule.this,width);
            lp.height = CommonUtil.dip2px(WebPageModule.this,height);
            videoContainer.setLayoutParams(lp);
    }
    public static class Formatter {

        /**
         * Rounds to the nearest second by adding 500 ms, then splits into h, m, s. Example:
         * 3725400 ms gives 3725 s, which is "01:02:05". With zero hours the hour part is dropped:
         * 65000 gives "01:05", and 0 gives "00:00". Hours above 9 are not padded and may run to
         * any length.
         */
        public static String formatTime(int timeMs) {
            int totalSeconds = (timeMs + 500) / 1000;
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60 % 60;
            int hours = totalSeconds / 60 / 60;

            String timeStr = "";

            if (hours > 9) {
                timeStr += hours + ":";
            } else if (hours > 0) {
                timeStr = timeStr + "0" + hours + ":";
            }

            if (minutes > 9) {
                timeStr += minutes + ":";
            } else if (minutes > 0) {
                timeStr = timeStr + "0" + minutes + ":";
            } else {
                timeStr += "00:";
            }

            if (seconds > 9) {
                timeStr += seconds;
            } else if (seconds > 0) {
                timeStr = timeStr + "0" + seconds;
            } else {
                timeStr += "00";
            }

            return timeStr;
        }

        /**
         * Takes seconds, converts to ms, and prints the time of day as HH:mm:ss in the device's
         * time zone; the date part is dropped. It is an instance method, unlike formatTime.
         */
        public String formatDate(long time) {
            String finalStr = "";

            long mills = time * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mills);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            finalStr = finalStr + ((hour < 10) ? "0" + hour : hour) + ":";

            int min = calendar.get(Calendar.MINUTE);
            finalStr = finalStr + ((min < 10) ? "0" + min : min) + ":";

            int sec = calendar.get(Calendar.SECOND);
            finalStr = finalStr + ((sec < 10) ? "0" + sec : sec);

            return finalStr;
        }
    }

    /**
     * Stored in MsgCache under Constants.USER_INFO, where getUserInfo reads it back.
     */
    public void setUserInfo(UserInfo userInfo) {
        MsgCache.get(getApplication()).put(Constants.USER_INFO, userInfo);
    }

    public UserInfo getUserInfo() {
        UserInfo user = (UserInfo) MsgCache.get(getApplication()).getAsObject(Constants.USER_INFO);
        // If CommonUtil.isBlank reports the cached object blank, a fresh UserInfo is returned so
        // callers such as uploadAlbum still get an object.
        return CommonUtil.isBlank(user) ? new UserInfo() : user;
    }

    /**
     * Below Android 6.0, permissions are granted at install time, so this returns true. From 6.0
     * on, missing permissions are requested with the given code and false is returned, so the
     * caller's action waits for onRequestPermissionsResult.
     */
    public boolean checkPermissionsAll(String type, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasAll = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!hasAll) {
                PermissionUtils.requestPermissions(this, type, code);
                return false;
            }
        }
        return true;
    }
}
