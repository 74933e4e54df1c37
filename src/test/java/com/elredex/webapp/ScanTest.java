/*
 * Tests QR scanning and image saving started from the web view. press() builds a 200x200 PNG, with
 * or without a QR code of TEXT, serves it from a Backend, simulates a long press on it and clicks
 * a popup button. The popup tests then wait for one of three outcomes: the scan result reaching
 * the page as JavaScript, the toast saying no code was found, or the saved file.
 * captureScanReachesPage instead launches CaptureActivity through the bridge, feeds its camera one
 * NV21 preview frame that holds the code, and passes the result back into MainActivity. stop()
 * shuts the backend down after each test.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualebex.webapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    static final String TEXT = "it's\nok";
    /**
     * The callback must receive TEXT inside a single-quoted JavaScript string, so the apostrophe
     * becomes \' and the newline becomes \n.
     */
    static final String JS = "javascript:BFBCallBackCaptureScanComplete('it\\'s\\nok')";
    Backend b;
    MainActivity main;

    @After
    public void stop() {
        if (b != null) b.stop();
    }

    /**
     * Returns a w by h matrix in which true marks a dark pixel of the QR code for TEXT.
     */
    static BitMatrix qr(int w, int h) throws Exception {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, w, h);
    }

    /** Long-presses an image served as PNG and clicks a popup button. */
    void press(boolean code, int button) throws Exception {
        main = startMain();
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // On a white background, a false code leaves a plain image; otherwise the loop paints only
        // the code's dark pixels black.
        bm.eraseColor(0xFFFFFFFF);
        BitMatrix m = qr(200, 200);
        for (int y = 0; code && y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (m.get(x, y)) bm.setPixel(x, y, 0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        b = new Backend();
        b.body = png.toByteArray();
        WebView wv = webView(main);
        // The web view reports the long-pressed element as an image whose URL is the backend path,
        // so the popup actions act on that image.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, b.url("/img/qr.png")));
        // The long-click listener must consume the press and show the popup.
        assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        // As the tests below use them, button3 scans the image and button2 saves it.
        p.getContentView().findViewById(button).performClick();
    }

    @Test
    public void popupScanReachesPage() throws Exception {
        press(true, R.id.webview_popup_button3);
        // The scan result arrives asynchronously, so the test polls for the evaluated callback.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return JS.equals(shadowOf(webView(main)).getLastEvaluatedJavascript());
            }
        });
    }

    @Test
    public void popupScanPlainImage() throws Exception {
        press(false, R.id.webview_popup_button3);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "没有识别到二维码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void popupSave() throws Exception {
        press(true, R.id.webview_popup_button2);
        // The expected path keeps the file name from the image URL, qr.png, in an examapp folder
        // on external storage.
        final File f = new File(Environment.getExternalStorageDirectory(), "examapp/qr.png");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ("图片已保存到" + f.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(f.length() > 0);
    }

    @Test
    public void captureScanReachesPage() throws Exception {
        main = startMain();
        bridge(main).startCaptureScan();
        idle();
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        Intent i = r.intent;
        // The bridge must start CaptureActivity for a result, using request code 100.
        assertEquals(100, r.requestCode);
        assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
        // The private camera field is read by reflection to get the preview size the activity set,
        // so the frame built below matches it.
        Camera cam = ReflectionHelpers.getField(c, "camera");
        Camera.Size s = cam.getParameters().getPreviewSize();
        BitMatrix m = qr(s.width, s.height);
        // An NV21 frame holds width*height luma bytes followed by half as many interleaved chroma
        // bytes; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Luma is 0 for dark pixels and 255 for light ones. Every chroma byte is 128, the neutral
        // value, so the frame is plain grey-scale.
        for (int k = 0; k < nv21.length; k++)
            nv21[k] = k >= s.width * s.height ? (byte) 128 : m.get(k % s.width, k / s.width) ? 0 : (byte) 255;
        // One preview frame must be enough: the activity decodes it, returns RESULT_OK with the
        // text under SCAN_RESULT, and finishes.
        shadowOf(cam).invokePreviewCallback(nv21);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent data = shadowOf(c).getResultIntent();
        assertEquals(TEXT, data.getStringExtra(CaptureActivity.SCAN_RESULT));
        // Delivers the result the way the system would; MainActivity must then load JS into the
        // web view.
        shadowOf(main).receiveResult(i, Activity.RESULT_OK, data);
        assertEquals(JS, lastUrl(main));
    }
}
