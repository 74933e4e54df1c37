package com.elredex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.qualebex.webapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * 启动示例，不是测试：Robolectric 充当 Android 宿主，按清单启动应用（ApplicationUtil），
 * 像桌面一样打开欢迎页（命令行给出 -Dlink=... 时带深链接），等待 2 秒后打开它要求的主界面，
 * 打印每屏显示的内容并把截图存到 target/。
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=qualebexapp://m.exam-site.example/m/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        Intent launch = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("欢迎页: " + ((TextView) welcome.findViewById(R.id.welcome_version)).getText());
        save(welcome, "welcome");

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("欢迎页打开: " + next.getComponent().getClassName() + " " + next.getExtras());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("主界面标题: " + main.getTitle());
        System.out.println("网页地址: " + shadowOf((android.webkit.WebView) main.findViewById(R.id.webview100)).getLastLoadedUrl());
        // 宿主为标题栏菜单创建 Menu 并交给 onCreateOptionsMenu
        Menu menu = new PopupMenu(main, main.findViewById(R.id.webview100)).getMenu();
        main.onCreateOptionsMenu(menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(' ');
        }
        System.out.println("菜单: " + titles);
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("截图: target/" + name + ".png");
    }
}
