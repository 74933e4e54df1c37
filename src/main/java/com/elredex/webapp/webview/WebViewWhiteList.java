/*
 * Decides whether a URL may be loaded by matching it against regular expressions built from host
 * names. The constructor compiles a built-in host list and then starts a background task that
 * downloads more host names as JSON and appends them, so lookups made before that task ends see
 * only the built-in hosts. URLs that match are remembered in a per-URL cache. The pattern list is
 * a CopyOnWriteArrayList, so the background task can append while isUrlWhiteListed iterates over a
 * snapshot.
 */
package com.elredex.webapp.webview;

import android.os.AsyncTask;

import com.elredex.webapp.appConfig;
import com.elredex.webapp.update.utils.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewWhiteList{
    /**
     * Maps an exact URL string to true. Only matches are stored, so a URL rejected before the
     * remote list arrives is tested again on its next lookup. Entries are never removed.
     */
    private Hashtable whiteListCache;
    /**
     * Holds compiled Pattern objects in insertion order. Each pattern is anchored at the scheme
     * with ^, so find() only succeeds on a match from the start of the URL.
     */
    private List whiteList;
    // 域名之后只能是端口、路径、查询或结尾
    private static final String HOST_END = "(:\\d+)?([/?#]|$)";

    /**
     * Buffers the whole stream in memory in 1024-byte reads. The input stream is closed in the
     * finally block even when a read throws.
     */
    private byte[] readStream(InputStream ins) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = ins.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
        } finally {
            ins.close();
        }
        outstream.close();
        return outstream.toByteArray();
    }
    /**
     * Every built-in host is added with subdomains enabled. A host that appears both here and in
     * defaultList compiles to a second, identical pattern, which only repeats the same test.
     */
    public WebViewWhiteList() {
        whiteListCache = new Hashtable();
        whiteList = new CopyOnWriteArrayList();
        final String[] defaultList = {
            "utimu.com",
            "youti100.com",
            "hqwx.com",
            "cdeledu.com",
            "163yun.com",
            "126.net",
            "nmec.org.cn",
            "21wecan.com",
            "123.103.117.11",
            "123.103.117.19",
            "123.103.117.13",
            "123.103.117.16",
            "cpta.com.cn",
            "hnyxh.cn",
            "gov.cn",
            "aliyuncs.com"
        };
        addWhiteListEntry("webapp-host.example",true);
        addWhiteListEntry("webapp-host2.example",true);
        addWhiteListEntry("ksbao.com",true);
        addWhiteListEntry("tibosi.com",true);
        addWhiteListEntry("qq.com",true);
        addWhiteListEntry("baidu.com", true);
        addWhiteListEntry("google.com", true);
        addWhiteListEntry("cnzz.com", true);
        addWhiteListEntry("alicdn.com", true);
        addWhiteListEntry("203.0.113.10", true);
        addWhiteListEntry("203.0.113.11", true);
        addWhiteListEntry("uuoke.com",true);
        addWhiteListEntry("codeok.com",true);
        addWhiteListEntry("youti100.com",true);
        addWhiteListEntry("meiqia.com",true);
        addWhiteListEntry("upaiyun.com",true);
        addWhiteListEntry("edu24ol.com",true);
        addWhiteListEntry("hqwx.com",true);
        addWhiteListEntry("med66.com",true);
        addWhiteListEntry("jianshe99.com",true);
        addWhiteListEntry("chinaacc.com",true);
        addWhiteListEntry("100.com",true);
        addWhiteListEntry("aliyuncs.com",true);
        addWhiteListEntry("qpic.cn",true);
        addWhiteListEntry("weixinbridge.com",true);

        for(int i = 0; i<defaultList.length; i++){
            addWhiteListEntry(defaultList[i],true);
        }
        // Started last, after every built-in pattern is in place. Its results arrive later on
        // another thread.
        AsyncAdd async = new AsyncAdd();
        async.execute();
    }

    public boolean isUrlWhiteListed(String url) {
        if(url.startsWith("blob")) {
            return true;
        }
        if (this.whiteListCache.get(url) != null) {
            return true;
        }
        Iterator iter = whiteList.iterator();
        while (iter.hasNext()) {
            Pattern p = (Pattern)iter.next();
            Matcher m = p.matcher(url);
            if (m.find()) {
                this.whiteListCache.put(url, true);
                return true;
            }
        }
        return false;
    }

    public void addWhiteListEntry(String origin, boolean subdomains) {
        try {
            if(origin.compareTo("*") == 0){
                Pattern PATTERN_ACCEPT_ALL_SCHEMES = Pattern.compile(".*");
                whiteList.add(PATTERN_ACCEPT_ALL_SCHEMES);
            }else{
                if(subdomains) {
                    // match the origin and any of its subdomains, up to the end of the host
                    if(origin.startsWith("http")){
                        Pattern subdomainsPattern = Pattern.compile(
                                "^https?://([^/?#]*\\.)?" + Pattern.quote(origin.replaceFirst("https?://", "")) + HOST_END
                        );
                        whiteList.add(subdomainsPattern);
                    }else{
                        Pattern subdomainsPattern = Pattern.compile(
                                "^https?://" + "([^/?#]*\\.)?" + Pattern.quote(origin) + HOST_END
                        );
                        whiteList.add(subdomainsPattern);
                    }
                } else {
                    if(origin.startsWith("http")){
                        Pattern mainDomainPattern = Pattern.compile(
                                "^https?://" + Pattern.quote(origin.replaceFirst("https?://", "")) + HOST_END
                        );
                        whiteList.add(mainDomainPattern);
                    }else{
                        Pattern mainDomainPattern = Pattern.compile(
                                "^https?://" + Pattern.quote(origin) + HOST_END
                        );
                        whiteList.add(mainDomainPattern);
                    }
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Fetches the URL configured in appConfig and expects a JSON object whose "list" array holds
     * host strings. Each host is added with subdomains enabled. On any network or parse failure
     * the stack trace is printed, and hosts added before the failure stay in the list.
     */
    private class AsyncAdd extends AsyncTask{
        @Override
        protected Object doInBackground(Object... objects) {
            appConfig appconfig = appConfig.getInstance();
            String url = appconfig.getWebViewWhiteListURL();
            try {
                InputStream home = HttpRequest.get(url);
                String text = new String(readStream(home));
                home.close();
                JSONObject mJsonObject = new JSONObject(text);
                JSONArray mJsonArray = mJsonObject.getJSONArray("list");
                for(int i=0;i<mJsonArray.length();i++){
                    String domain = mJsonArray.getString(i);
                    addWhiteListEntry(domain,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
