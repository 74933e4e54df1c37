/*
 * Acts as the launch screen: it shows the welcome layout with the app version, then forwards to
 * MainActivity, passing along the address from a VIEW intent that opened the app. On the first
 * launch counted in this process the screen stays for 2000 ms; on later launches it forwards at
 * once. The launch count lives in appConfig's in-memory map, so it starts from zero whenever the
 * process starts.
 */
package com.elredex.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.qualebex.webapp.R;

public class WelcomeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Handler handler = new Handler();
        // Posted rather than run inline, so the version text is filled after onCreate has
        // finished; if the package lookup fails, the text stays as the layout defines it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                PackageInfo pi = null;
                try {
                    pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                TextView tview = findViewById(R.id.welcome_version);
                if (tview != null && pi != null) {
                    tview.setText("V " + pi.versionName);
                }
            }
        });
        appConfig appconfig = appConfig.getInstance();
        int runcount = appconfig.getInt("runcount");
        // getInt returns 0 when runcount has never been stored, and 0 selects the delayed welcome
        // path.
        if (runcount == 0) {
            displayWelcomeActivity();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            initScheme(intent);
            this.startActivity(intent);
            WelcomeActivity.this.finish();
        }
        // Incremented after the branch, so the next creation in this process sees at least 1 and
        // skips the delay.
        runcount++;
        appconfig.put("runcount", runcount);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {//键盘已经显示

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {//键盘已经隐藏

        }
    }

    private void initScheme(Intent mainIntent) {
        //处理应用跳转
        Intent intent = this.getIntent();
        //获取intent的action
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            //获取url的Uri
            Uri uri = intent.getData();
            if (uri != null) {
                String weburl = "https:" + uri.getSchemeSpecificPart();
                mainIntent.putExtra(appConfig.webViewUrlExtra, weburl);
            }
        }
    }

    private void displaySplashActivity() {
    }

    private void displayWelcomeActivity() {
        // After 2000 ms, starts MainActivity with any VIEW address and finishes, so pressing back
        // does not return to the welcome screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                initScheme(intent);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }, 2000);
    }

}
