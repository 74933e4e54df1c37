/*
 * Shows a full-screen, dimmed popup menu for an image the user long-pressed in a WebView, with
 * buttons to share the image, save it, or scan it for a QR code. Each button reads the image URL
 * from the hit-test result, runs its work on a new background thread and dismisses the popup 200
 * ms later without waiting for that work. All three actions first download the image with
 * getBitmap. Share and save then write it to an app folder on external storage with save2Album,
 * while scan decodes it and hands the text to the page's JavaScript. Results reach the UI through
 * runOnUiThread or, for sharing, through sharePicHandler.
 */
package com.elredex.webapp.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualebex.webapp.R;
import com.google.zxing.Result;
import com.elredex.webapp.share.shareUtil;
import com.elredex.webapp.weixin.miniProgramCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class webviewLongClickPopup extends PopupWindow {

    /**
     * Provides the UI thread for toasts, the content resolver and broadcasts, and the WebView that
     * a successful scan is looked up in.
     */
    private Activity mActivity;
    private View mMenuView;
    /**
     * Its getExtra value is read as the image URL only when a button is clicked. The constructor
     * does not check the hit type.
     */
    private WebView.HitTestResult mHitTestResult;

    private TextView btnSharePic; //分享照片
    private TextView btnSavePic;  //保存照片
    private TextView btnScanPic;  //识别图中二维码

    /**
     *构造方法，接收上下文和长按命中结果
     */
    public webviewLongClickPopup(Activity context, WebView.HitTestResult hitTestResult) {
        super(context);
        mActivity = context;
        mHitTestResult = hitTestResult;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.webview_longclick_popup, null);
        setContentView(mMenuView);
        // MATCH_PARENT on both sides lets the popup cover the screen, so taps outside the item
        // list land on mMenuView and dismiss it.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives touch and back-key events instead of the page beneath
        // it.
        setFocusable(true);  //设为可点击
        // ARGB 0x50000000 is black at alpha 0x50, which is 80 of 255, about 31% opaque.
        setBackgroundDrawable(new ColorDrawable(0x50000000));  //背景颜色，半透明
        setAnimationStyle(R.style.longclickPopupAnimation);
        // The window animation style animates the popup window itself, while this loaded animation
        // plays separately on the item list inside it.
        Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.longclick_popup_open);
        LinearLayout itemsLayout = mMenuView.findViewById(R.id.webview_popup_items);
        itemsLayout.startAnimation(animation);

        // Must run after inflation, because initView looks its buttons up in mMenuView.
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        btnSharePic = mMenuView.findViewById(R.id.webview_popup_button1);
        btnSavePic = mMenuView.findViewById(R.id.webview_popup_button2);
        btnScanPic = mMenuView.findViewById(R.id.webview_popup_button3);
        btnSharePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the UI thread at click time and captured as final so the worker thread
                // can use it.
                final String imageUrl = mHitTestResult.getExtra();
                // The download and file I/O run off the UI thread, because Android refuses network
                // access on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getBitmap(imageUrl);
                        if (bitmap != null) {
                            // Sharing needs a local file path, so the image is saved first. If the
                            // download or the save fails, nothing is shared, and only a save
                            // failure shows a toast, raised inside save2Album.
                            File file = save2Album(imageUrl, bitmap);
                            if (file != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = file.getAbsolutePath();
                                // Hands the path to sharePicHandler's thread. handleMessage does
                                // not check the what value.
                                sharePicHandler.sendMessage(msg);
                            }
                        }
                    }
                }).start();
                // This Handler binds to the UI thread because onClick runs there. The popup closes
                // after 200 ms even if the worker thread is still running.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 200L);
            }
        });
        btnSavePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String imageUrl = mHitTestResult.getExtra();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        savePicFile(imageUrl);
                    }
                }).start();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 200L);
            }
        });
        btnScanPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String imageUrl = mHitTestResult.getExtra();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scanImg(imageUrl);
                    }
                }).start();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 200L);
            }
        });
        // The buttons consume their own clicks, so this fires only for taps elsewhere on the
        // full-screen view.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 分享图片
     */
    private Handler sharePicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj holds the absolute path of the saved file. The no-argument Handler is bound to
            // the looper of the thread that built the popup, because field initialisers run inside
            // the constructor.
            String imagePath = (String) msg.obj;

            //分享功能
            shareUtil shareutil = new shareUtil(mActivity);
            // A fixed title, text and link are passed with the image path to shareUtil's image
            // share board.
            String title = "题海学堂";
            String text = "这里面有很多历年真题,还有老师讲解考点,快来下载!";
            String url = "https://m.exam-app.example/?u=imgfx";
            shareutil.showShareBoardByImage(title, text, url, imagePath);
        }
    };

    /**
     * 保存图片
     */
    private void savePicFile(String imageUrl) {
        // Runs on the background thread. getBitmap returns null for any download or decode
        // failure.
        Bitmap bitmap = getBitmap(imageUrl);
        if (bitmap != null) {
            File file = save2Album(imageUrl, bitmap);
            // A null file means save2Album has already shown its own failure toast, so nothing
            // more is done here.
            if (file != null) {
                onSaveSuccess(file);
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 识别图中二维码
     */
    private void scanImg(String imageUrl) {
        Bitmap bitmap = getBitmap(imageUrl);
        if (bitmap != null) {
            //识别
            final Result zxingResult = DecodeImage.handleQRCodeFromBitmap(bitmap);
            //识别成功
            if (zxingResult != null) {
                // If the result carries null text, the check below skips the page call.
                final String codeText = zxingResult.getText();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up each time a result arrives. If the activity has no such view,
                        // the result is dropped without a message.
                        ehWebView webview = mActivity.findViewById(R.id.webview100);

                        if ((webview != null) && (codeText != null)) {
                            //转义后放入JS字符串字面量
                            String escapedText = miniProgramCallBack.escapeJsString(codeText);
                            // Escaping stops quotes, backslashes and line breaks in the code text
                            // from ending the single-quoted literal. For example, a'b becomes
                            // a\'b.
                            String jscript = "javascript:BFBCallBackCaptureScanComplete('" + escapedText + "')";
                            // evaluateJavascript exists from API 19 (KITKAT) on, and its empty
                            // callback ignores the return value. Older versions run the
                            // javascript: URL through loadUrl.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webview.evaluateJavascript(jscript, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            } else {
                                webview.loadUrl(jscript);
                            }
                        }
                    }
                });
            }
            //识别不成功
            else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "没有识别到二维码", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        //获取图片不成功
        else {
            // A failed download shows the same message as an image with no code in it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "没有识别到二维码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 获取网络图片
     */
    private Bitmap getBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            // A malformed URL, or one that is not http or https and so fails the HttpURLConnection
            // cast, throws here and ends in a null result.
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Sets a 5000 ms read timeout. No connect timeout is set.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            boolean redirect = false;
            // Only 302, 301 and 303 count as redirects, and only one hop is followed.
            // HttpURLConnection follows same-protocol redirects itself, so this branch mainly sees
            // redirects between http and https.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }
            if (redirect) {
                String location = conn.getHeaderField("Location");
                String cookie = conn.getHeaderField("Set-Cookie");
                // The Location target is fetched with the Set-Cookie value of the first response
                // sent back as Cookie.
                conn = (HttpURLConnection) new URL(location).openConnection();
                conn.setRequestProperty("Cookie", cookie);
            }
            // Any code other than 200 leaves bitmap null. For example, a 404 is not a redirect, so
            // the same connection is checked again and fails.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                // decodeStream returns null for data that is not a decodable image.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 保存图片到指定文件夹
     */
    private File save2Album(String imageUrl, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Saves into a folder named examapp under the external storage root. mkdir creates only
        // this one level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "examapp");
        //判断文件所在目录是否存在
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the last path segment, so a/b/pic.png gives pic.png. Trailing empty strings
        // are dropped by split, so a/b/ gives b.
        String[] segments = imageUrl.split("/");
        String fileName = segments[segments.length - 1];
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream. A file with the same name is overwritten.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The bytes are JPEG at quality 100, whatever extension the name carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            // Null tells the caller the save failed, and the toast has already been shown.
            return null;
        }
        return file;
    }

    /*
     * 显示保存成功
     */
    private void onSaveSuccess(File file) {
        // Runs on the calling background thread, so the MediaStore insert finishes before the UI
        // work is posted.
        displayToGallery(mActivity, file);
        // The UI runnable sends a media-scanner broadcast for the file and shows the saved path in
        // a toast.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //保存图片后发送广播通知更新数据库
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                Toast.makeText(mActivity, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送广播刷新图库
     */
    private static void displayToGallery(Context context, File photoFile) {
        // A null or missing file does nothing.
        if (null == photoFile || !photoFile.exists()) {
            return;
        }
        final String photoPath = photoFile.getAbsolutePath();
        final String photoName = photoFile.getName();
        try {
            // Registers a copy of the picture in the MediaStore images table under the file's
            // name. A FileNotFoundException is only logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), photoPath, photoName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
    }
}
