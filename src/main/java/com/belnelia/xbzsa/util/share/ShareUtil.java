/*
 * Turns a "::"-separated share command into a WeChat or QQ share request. shareEvent splits the
 * string and reads the title, description, link, channel number and an optional image from fixed
 * positions. It then builds a WeChat image message, a WeChat web page message or a QQ share bundle
 * and hands it to the SDK objects held on AppApplication.
 */
package com.belnelia.xbzsa.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.util.AppCommonUtils;
import com.belnelia.xbzsa.util.UIUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareUtil {

    //分享
    public static void shareEvent(String val, final Activity mContext) {
        // Fields are positional and indexes 0 and 5 are never read. For example, "x::T::D::L::3"
        // shares link L titled T with description D over WeChat. Fewer than five parts throws
        // IndexOutOfBoundsException.
        List<String> items = Arrays.asList(val.split("::"));
        //分享标题
        String shareTitle = items.get(1);
        //分享描述
        String shareDesc = items.get(2);
        //分享链接
        String shareHref = items.get(3);
        //分享缩略图
        String shareImg = "";
        // With six or fewer parts, shareImg stays empty and QQ receives an empty image URL.
        if (items.size() > 6) {
            shareImg = items.get(6);
        }


        //1=微信朋友圈图片 2=微信好友图片 3=微信链接 4=QQ 5=QQ空间
        int channel = Integer.parseInt(items.get(4));

        if (channel == 1 || channel == 2) {
            Bitmap bitmap = null;

            try {
                // The image channels download the link itself as the image; title, description and
                // thumbnail are ignored. openStream does blocking network I/O. Any failure,
                // including Android's main-thread network exception, shares nothing and toasts.
                URL url = new URL(shareHref);
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                if (channel == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                // Channels 1 and 2 set the same transaction tag.
                req.transaction = "timeline";
                AppApplication.mWxApi.sendReq(req);

            } catch (Exception e) {
                UIUtils.showToast("分享失败");
            }

        } else if (channel == 3) {
            //分享微信链接
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareHref;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDesc;
            // The bundled logo is the thumbnail here; shareImg is not used for this channel.
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo);
            msg.setThumbImage(thumb);
            // No scene is set, so the request keeps the Req's default scene.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "wx";
            req.message = msg;
            AppApplication.mWxApi.sendReq(req);
        } else if (channel == 4 || channel == 5) {
            //分享QQ
            if (!AppCommonUtils.isQQInstalled(mContext)) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast("手机未安装qq");
                    }
                });

                return;
            }
            final Bundle params = new Bundle();
            // Both QQ channels send req_type 1 with the same title, summary and link. Channel 4
            // passes imageUrl as a single string, while channel 5 passes it as a one-element
            // string list.
            if (channel == 4) {
                params.putInt("req_type", 1);
                params.putString("title", shareTitle);
                params.putString("summary", shareDesc);
                params.putString("targetUrl", shareHref);
                params.putString("imageUrl", shareImg);
            } else {
                params.putInt("req_type", 1);
                params.putString("title", shareTitle);
                params.putString("summary", shareDesc);
                params.putString("targetUrl", shareHref);

                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(shareImg);
                params.putStringArrayList("imageUrl", imageUrls);
            }

            // shareToQQ runs on the activity's UI thread with ShareManager's listener, which
            // reports success or failure by toast.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppApplication.mTencent.shareToQQ(mContext, params, ShareManager.getInstance().shareListener);
                }
            });
        }
    }


}
