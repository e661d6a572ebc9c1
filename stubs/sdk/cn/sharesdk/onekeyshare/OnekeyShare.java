// Stand-in for the share SDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): show hands the
// title, text and link to the system share chooser (ACTION_SEND, text/plain), titled with the
// notification label.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String label;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setNotification(int icon, String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A text share carries no image: the image link is kept but not sent. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        if (ShareSDK.getContext() == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        String link = url != null ? url : titleUrl;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + " " + link);
        Intent chooser = Intent.createChooser(send, label);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
