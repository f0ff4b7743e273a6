/*
 * Shows a web page whose URL comes from the launching intent's data, with an optional title extra
 * and the URL in the toolbar. A WebViewClient tracks page loads to toggle the swipe-to-refresh
 * spinner and invalidate the options menu. Pull-to-refresh and the menu reload the page or go back
 * or forward in the same WebView, and the up button calls onMenuHome.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draroza.zenfolio.moments.app.R;

public class WebViewActivity extends BaseMomentsActivity
{

    public static final String TITLE = "title";

    private ActionBar mActionBar;
    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        setupToolbarAsActionBar(R.id.toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        mSwipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshView);
        // The listener reads mWebView only when a pull happens, after onCreate has assigned it
        // below.
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                mWebView.reload();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);

        // setAcceptThirdPartyCookies exists only from API 21, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        Intent intent = getIntent();
        if (intent != null)
        {
            // The intent's data Uri is the page to open, and the same string becomes the toolbar
            // subtitle.
            String url = intent.getData().toString();
            mWebView.loadUrl(url);

            String title = intent.getStringExtra(TITLE);
            // Without a title extra, the toolbar title keeps its existing value.
            if (title != null)
            {
                setActionBarTitle(title);
            }

            setActionBarSubtitle(url);
        }

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Invalidating the menu makes the framework call onPrepareOptionsMenu again as the
                // page state changes.
                supportInvalidateOptionsMenu();
                mSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                supportInvalidateOptionsMenu();
                // The spinner shows from page start to page finish, whether the load came from a
                // pull, a menu item or a link.
                mSwipeRefreshView.setRefreshing(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Returning true keeps the menu shown whatever the superclass returns.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
            {
                mWebView.reload();
                // Reload, back and forward break out of the switch and return the superclass
                // result; only home reports the item as handled directly.
                break;
            }
            case R.id.menu_back:
            {
                mWebView.goBack();
                break;
            }
            case R.id.menu_forward:
            {
                mWebView.goForward();
                break;
            }
            case android.R.id.home:
            {
                onMenuHome();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
