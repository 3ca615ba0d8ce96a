// Stand-in (stubs/) for the Umeng share action: hands the title and text to Android's own share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private UMShareListener[] listeners;
    private String text;
    private String title;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TITLE, title);
        // The first listed platform is reported for every outcome, and onResult fires as soon as
        // the chooser opens; Umeng instead reports the platform picked after the share completes.
        SHARE_MEDIA platform = displayList[0];
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (Exception e) {
            for (UMShareListener listener : listeners) {
                listener.onError(platform, e);
            }
            return;
        }
        for (UMShareListener listener : listeners) {
            listener.onResult(platform);
        }
    }
}
