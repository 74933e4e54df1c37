package com.elredex.webapp.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elredex.webapp.appConfig;
import com.elredex.webapp.update.listener.OnUpdateListener;
import com.elredex.webapp.update.pojo.UpdateInfo;
import com.elredex.webapp.update.utils.HttpRequest;
import com.elredex.webapp.update.utils.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtil implements OnUpdateListener {

    private final Context context;
    private final boolean manual;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File apkFile;
    private ProgressDialog progressDialog;

    private UpdateUtil(Context context, boolean manual) {
        this.context = context;
        this.manual = manual;
        File dir = context.getExternalFilesDir(null);
        this.apkFile = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
    }

    /**
     * 检查更新，manual为用户手动检查
     */
    public static void checkUpdateApp(Context context, boolean manual) {
        if (!new NetWorkUtils(context).isConnected()) {
            Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        new UpdateUtil(context, manual).check();
    }

    private void check() {
        onStartCheck();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = null;
                try {
                    InputStream in = HttpRequest.get(appConfig.getInstance().getCheckUpdateURL());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    info = UpdateInfo.parse(new String(out.toByteArray(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final UpdateInfo result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinishCheck(result);
                    }
                });
            }
        }).start();
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartCheck() {
        if (manual) {
            toast("正在检查更新...");
        }
    }

    @Override
    public void onFinishCheck(final UpdateInfo newVersion) {
        if (newVersion == null) {
            if (manual) {
                toast("检查更新失败");
            }
        } else if (newVersion.getVersionCode() > getVersionCode()) {
            new AlertDialog.Builder(context)
                    .setTitle("发现新版本 V" + newVersion.getVersionName())
                    .setMessage(newVersion.getUpdateContent())
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(newVersion.getApkUrl());
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        } else if (manual) {
            toast("当前已是最新版本");
        }
    }

    private void download(final String apkUrl) {
        onStartDownload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int last = -1;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        if (total > 0 && (int) (done * 100 / total) != last) {
                            last = (int) (done * 100 / total);
                            final int progress = last;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloading(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinishDownload();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            toast("下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onStartDownload() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onDownloading(int downloadProgress) {
        progressDialog.setProgress(downloadProgress);
    }

    @Override
    public void onFinishDownload() {
        progressDialog.dismiss();
        // 打开安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
