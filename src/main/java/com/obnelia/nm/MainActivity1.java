/*
 * Hosts one web view behind a splash image, with two button bars and a five-tab bottom bar, and
 * sends every page load through that view. onCreate builds the layout and calls init, which sets
 * up the web view client, fades out the splash, starts two background lookups keyed by the app
 * label and then builds the tab holders. The lookups report back only through MyHandler messages
 * run on the main thread. Message 1 loads a returned address, message 0 reveals xufei_layout, and
 * message 2 matches no case. Tab clicks go through changeBottom, which loads that tab's fixed
 * address and recolours all five tabs so only the clicked one shows its selected look.
 */
package com.obnelia.nm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelia.nm.view.ProgressWebView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity1 extends Activity implements View.OnClickListener {

    private ProgressWebView main_wv;
    private TextView back_tv, reload_tv, title_tv;//头部标题
    private LinearLayout b1_layout, b2_layout, b3_layout, b4_layout, b5_layout;//本地跳转

    private LinearLayout channel1, channel2, channel3, channel4, channel5;
    private ImageView img01, img02, img03, img04, img05;
    private TextView textView1, textView2, textView3, textView4, textView5;

    private ImageView welcome_iv;//显示欢迎界面
    private RelativeLayout xufei_layout;
    private View cover_view;

    /**
     * Indexed by tab position 0 to 4, in the same order as channel1..channel5, unSelectedIcon,
     * selectedIcon and viewHolderList. All five must keep the same length or changeBottom indexes
     * past an end.
     */
    private static final String[] UrlNames = {
            "https://m.portal.example/index",
            "https://m.portal.example/activity",
            "https://www.games.example",
            "https://m.portal.example/register",
            "https://pay.checkout.example",
    };
    private int[] unSelectedIcon = {R.mipmap.icon_n1, R.mipmap.icon_n2, R.mipmap.icon_n3, R.mipmap.icon_n4, R.mipmap.icon_n5};
    private int[] selectedIcon = {R.mipmap.icon_s1, R.mipmap.icon_s2, R.mipmap.icon_s3, R.mipmap.icon_s4, R.mipmap.icon_s5};

    /**
     * Opaque ARGB ints: the leading ff is full alpha.
     */
    private int selectedTextColor = 0xffD81E06;//红色
    private int unSelectedTextColor = 0xffDBDBDB;//灰色

    private List<ViewHolder> viewHolderList = new ArrayList<>();

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper. Messages sent from the worker threads therefore run where views may be
     * touched.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bar_color), 0);

        init();
    }

    private void init() {
        back_tv = findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
        reload_tv = findViewById(R.id.reload_tv);
        reload_tv.setOnClickListener(this);
        title_tv = findViewById(R.id.title_tv);

        main_wv = findViewById(R.id.main_wv);

        cover_view = findViewById(R.id.cover_view);
        welcome_iv = findViewById(R.id.welcome_iv);

        xufei_layout = findViewById(R.id.xufei_layout);
        b1_layout = findViewById(R.id.b1_layout);
        b2_layout = findViewById(R.id.b2_layout);
        b3_layout = findViewById(R.id.b3_layout);
        b4_layout = findViewById(R.id.b4_layout);
        b5_layout = findViewById(R.id.b5_layout);

        b1_layout.setOnClickListener(this);
        b2_layout.setOnClickListener(this);
        b3_layout.setOnClickListener(this);
        b4_layout.setOnClickListener(this);
        b5_layout.setOnClickListener(this);

        // The web view client and title listener are set before either lookup thread starts, so a
        // loaded address is already handled by them.
        initWebViewSetting();
        initWelcome();
        checkLianBaseAddress();
        check();

        initBottom();
    }

    private void initBottom() {
        channel1 = findViewById(R.id.channel1);
        channel1.setOnClickListener(this);
        channel2 = findViewById(R.id.channel2);
        channel2.setOnClickListener(this);
        channel3 = findViewById(R.id.channel3);
        channel3.setOnClickListener(this);
        channel4 = findViewById(R.id.channel4);
        channel4.setOnClickListener(this);
        channel5 = findViewById(R.id.channel5);
        channel5.setOnClickListener(this);

        img01 = findViewById(R.id.img01);
        img02 = findViewById(R.id.img02);
        img03 = findViewById(R.id.img03);
        img04 = findViewById(R.id.img04);
        img05 = findViewById(R.id.img05);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);

        // List position i is the tab index that changeBottom compares against, so insertion order
        // must follow channel1..channel5.
        ViewHolder viewHolder1 = new ViewHolder(channel1, img01, textView1);
        ViewHolder viewHolder2 = new ViewHolder(channel2, img02, textView2);
        ViewHolder viewHolder3 = new ViewHolder(channel3, img03, textView3);
        ViewHolder viewHolder4 = new ViewHolder(channel4, img04, textView4);
        ViewHolder viewHolder5 = new ViewHolder(channel5, img05, textView5);
        viewHolderList.add(viewHolder1);
        viewHolderList.add(viewHolder2);
        viewHolderList.add(viewHolder3);
        viewHolderList.add(viewHolder4);
        viewHolderList.add(viewHolder5);
    }

    private void initWebViewSetting() {
        main_wv.setDownloadListener(new MyDownloadStart());
        main_wv.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that contains any entry of StringConstant.jumpStrs is handed to another
                // app through ACTION_VIEW instead of loading in place. Returning true keeps the
                // web view from loading it even when no app takes the intent and the exception is
                // only logged. An empty URL matches nothing and falls through to the default
                // handling.
                for (int i = 0; i < StringConstant.jumpStrs.length; i++) {
                    if (!TextUtils.isEmpty(url) && url.contains(StringConstant.jumpStrs[i])) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        // ProgressWebView reports page titles through this callback, which copies them into the
        // header.
        main_wv.setOnRefreshTitleListener(new ProgressWebView.OnRefreshTitleListener() {
            @Override
            public void refresh(String title) {
                title_tv.setText(title);
            }
        });
    }

    private void initWelcome() {
        // Fades the splash from 60% to full opacity over 1500 ms. When the animation ends, the
        // cover and the splash are set to GONE, which exposes the web view. Adding the listener
        // after start still works because the end callback arrives on a later frame.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(welcome_iv, "alpha", 0.6f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.play(alphaAnimator);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cover_view.setVisibility(View.GONE);
                welcome_iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void checkLianBaseAddress() {
        // The request runs on a worker thread, and its result reaches the UI only through
        // myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appName = getAppName();
                    String encodeAppName = URLEncoder.encode(appName, "utf-8");
                    // Example: a label "My App" is encoded as My+App, giving LIAN_CHECK_IP +
                    // "?name=My+App".
                    String url = UrlConstant.LIAN_CHECK_IP + "?name=" + encodeAppName;
                    String json = MyHttpUtils.toGet(url);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // optString returns "" when "url" is absent. A missing key, an empty body
                        // and any exception all send message 2, including the encode throwing on a
                        // null label.
                        String address = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(address)) {
                            // Message 1 carries the address in obj, and handleMessage casts it
                            // back to a String before loading it.
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = address;
                            myHandler.sendMessage(msg);
                        } else {
                            myHandler.sendEmptyMessage(2);
                        }
                    } else {
                        myHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    myHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void check() {
        // Resolved on the calling thread. A null or empty label skips the check entirely.
        final String appName = getAppName();
        if (!TextUtils.isEmpty(appName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String encodeAppName = URLEncoder.encode(appName, "utf-8");
                        String url = UrlConstant.CHECK_IP + "?name=" + encodeAppName;
                        String json = MyHttpUtils.toGet(url);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            String limit = jsonObject.optString("limit");
                            // Any value other than exactly "YES" sends message 0 and reveals
                            // xufei_layout, and the comparison is case-sensitive. A missing key
                            // counts too, because optString turns it into "". An empty response or
                            // a parse error sends nothing.
                            if (!TextUtils.equals("YES", limit)) {
                                myHandler.sendEmptyMessage(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the label through its resource id. If the label is not a string resource, labelRes is
     * 0, getString throws, and null is returned.
     */
    public String getAppName() {
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return getApplicationContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It walks the web history first and asks before finishing only
        // when no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (main_wv.canGoBack()) {
                main_wv.goBack();
            } else {
                showFinishDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showFinishDialog() {
        // The positive button finishes the activity. The negative button has no listener and only
        // dismisses the dialog.
        new AlertDialog.Builder(MainActivity1.this).setTitle("温馨提示:").setMessage("您确认要马上退出" + "(" + getApplicationName() + ")" + "吗?")
                .setPositiveButton("马上退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton("再玩一下", null).create().show();
    }

    /**
     * Asks PackageManager for the label directly instead of resolving labelRes, which covers a
     * literal label as well as a resource.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Downloads are not saved by this activity. The file URL is handed to whichever app handles
     * ACTION_VIEW.
     */
    class MyDownloadStart implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Home loads no fixed page. It repeats the remote lookup, and the reply loads its
            // address through message 1.
            case R.id.b1_layout://首页
                checkLianBaseAddress();
                break;
            // back_tv below performs the same guarded step back.
            case R.id.b2_layout://返回
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.b3_layout://前进
                if (main_wv.canGoForward()) {
                    main_wv.goForward();
                }
                break;
            case R.id.b4_layout://刷新
                main_wv.reload();
                break;
            case R.id.b5_layout://关闭
                finish();
                break;
            case R.id.back_tv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.reload_tv://刷新
                main_wv.reload();
                break;
            // Maps channel1..channel5 to positions 0..4.
            case R.id.channel1:
                changeBottom(0);
                break;
            case R.id.channel2:
                changeBottom(1);
                break;
            case R.id.channel3:
                changeBottom(2);
                break;
            case R.id.channel4:
                changeBottom(3);
                break;
            case R.id.channel5:
                changeBottom(4);
                break;
        }
    }

    /**
     * position must be 0 to 4. Example: position 2 loads the third UrlNames entry and gives tab 3
     * selectedIcon[2] with red text. The other four tabs get their unSelectedIcon entries and grey
     * text.
     */
    private void changeBottom(int position) {
        main_wv.loadUrl(UrlNames[position]);
        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            if (i == position) {
                viewHolder.imageView.setImageResource(selectedIcon[i]);
                viewHolder.textView.setTextColor(selectedTextColor);
            } else {
                viewHolder.imageView.setImageResource(unSelectedIcon[i]);
                viewHolder.textView.setTextColor(unSelectedTextColor);
            }
        }
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 from a failed lookup matches no case and is dropped, so the current page
            // stays.
            switch (msg.what) {
                case 0:
                    xufei_layout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    String url = (String) msg.obj;
                    main_wv.loadUrl(url);
                    break;
            }
        }

    }

    /**
     * Holds one tab's container, icon and label so changeBottom can restyle tabs by index.
     */
    class ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;

        public ViewHolder(LinearLayout linearLayout, ImageView imageView, TextView textView) {
            this.linearLayout = linearLayout;
            this.imageView = imageView;
            this.textView = textView;
        }
    }

}
