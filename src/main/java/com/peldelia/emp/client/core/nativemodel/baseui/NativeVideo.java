/*
 * Wraps a VideoPlayer as a widget model. creatUi builds the player, sets its control icons from
 * widget properties or bundled drawables, and publishes it in the activity's function map. render
 * then applies the autoPlay and url properties. The constructor registers a receiver for
 * "activityEvent" broadcasts that forwards pause and resume to the player and tears down both
 * receivers on destroy. creatUi must run before render, setUrl, start, stop or pause, because each
 * of them dereferences myVideoPlayer.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.peldelia.emp.client.core.BaseActivity;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.nativeAbility.myvideo.IPlayerImpl;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

/**
 * Video UI原子组件
 * 
 */
public class NativeVideo extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until creatUi runs.
     */
    private VideoPlayer myVideoPlayer = null;
    /**
     * Keeps its default of false unless render finds a non-empty autoPlay property.
     */
    private boolean autoPlay = false;
    /**
     * Held so the onDestroy branch can unregister the same instance that was registered.
     */
    private ActivityBroadcast receiver = null;

    public NativeVideo(BaseActivity context) {
        super(context);
        // The receiver is live from construction, so lifecycle events may arrive before creatUi
        // has created the player.
        registerActivityListener();
    }

    /** 注册activity的生命周期事件接收 */
    private void registerActivityListener() {
        IntentFilter filter = new IntentFilter();
        // Only this action is received; the eventType extra then chooses the handling in
        // ActivityBroadcast.
        filter.addAction("activityEvent");
        receiver = new ActivityBroadcast();
        context.registerReceiver(receiver, filter);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void creatUi() {
        myVideoPlayer = new VideoPlayer(context);

        myVideoPlayer.setNativeModelID(modelId);

        String playIcon = getFinalProperty("playIcon");
        String pauseIcon = getFinalProperty("pauseIcon");
        String fullScreenIcon = getFinalProperty("fullScreenIcon");
        String shrinkIcon = getFinalProperty("shrinkIcon");
        String loadingIcon = getFinalProperty("loadingIcon");
        Bitmap bitmapIcon;

        // The same rule applies to the play, pause, expand and shrink icons. A non-blank path is
        // tried as a local bitmap, and the bundled drawable is used if that load returns null. A
        // blank value such as "  " trims to "" and goes straight to the bundled drawable.
        if (playIcon != null && !playIcon.trim().equals("")) {
            bitmapIcon = getLocalIcon(playIcon);
            if (bitmapIcon == null) {
                myVideoPlayer
                        .setIconPlay(ResourceUtil.getDrawableId(context,
                                "play_new"));
            } else {
                myVideoPlayer.setIconPlay(bitmapIcon);
            }
        } else {
            myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context,
                    "play_new"));
        }

        if (pauseIcon != null && !pauseIcon.trim().equals("")) {
            bitmapIcon = getLocalIcon(pauseIcon);
            if (bitmapIcon == null) {
                myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context,
                        "pause_new"));
            } else {
                myVideoPlayer.setIconPause(bitmapIcon);
            }
        } else {
            myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context,
                    "pause_new"));
        }

        if (fullScreenIcon != null && !fullScreenIcon.trim().equals("")) {
            bitmapIcon = getLocalIcon(fullScreenIcon);
            if (bitmapIcon == null) {
                myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(
                        context, "expand_new"));
            } else {
                myVideoPlayer.setIconExpand(bitmapIcon);
            }
        } else {
            myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context,
                    "expand_new"));
        }

        if (shrinkIcon != null && !shrinkIcon.trim().equals("")) {
            bitmapIcon = getLocalIcon(shrinkIcon);
            if (bitmapIcon == null) {
                myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context,
                        "shrink_new"));
            } else {
                myVideoPlayer.setIconShrink(bitmapIcon);
            }
        } else {
            myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context,
                    "shrink_new"));
        }

        // Unlike the other icons, the loading icon is set as a Drawable. A non-blank path whose
        // bitmap fails to load leaves setIconLoading uncalled, with no bundled fallback.
        if (loadingIcon != null && !loadingIcon.trim().equals("")) {
            String localpath = ResourceManager.getResourcePathFormRes(loadingIcon);
            if(!FileUtil.isFileExist(localpath)){
                localpath = ResourceManager.convertToAssetPath(localpath);
            }   
            Bitmap bm = getLocalIcon(localpath);
            if (bm != null) {
                myVideoPlayer.setIconLoading(ImageUtil.bitmap2Drawable(bm));
            }
        } else {
            myVideoPlayer.setIconLoading(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "loading_red")));
        }
        myVideoPlayer.setProgressThumbDrawable(ResourceUtil.getDrawableId(
                context, "progress_thumb_new"));
        myVideoPlayer.setProgressLayerDrawables(R.drawable.biz_video_progressbar);
        // The anonymous subclass overrides nothing.
        IPlayerImpl playerImpl = new IPlayerImpl() {
        };
        
        myVideoPlayer.setPlayerController(playerImpl);
        setNativeWidget(myVideoPlayer);
        // Exposes the player to other code through the activity's function map under the key
        // "videoPlayer".
        context.getFunctions().put("videoPlayer", myVideoPlayer);
    }

    @Override
    public void render() {
        super.render();
        // Sets autoPlay before the url so the player's autoplay field already holds the property
        // value when setUrl starts loading.
        setAutoPlay(getProperty("autoPlay"));
        setUrl(getProperty("url"));
    }

    /**
     * 读取本地图标
     */
    private Bitmap getLocalIcon(String path) {
        // A resource path that is not an existing file is converted to an asset path before the
        // cached bitmap lookup.
        String localpath = ResourceManager.getResourcePathFormRes(path);
        if(!FileUtil.isFileExist(localpath)){
            localpath = ResourceManager.convertToAssetPath(localpath);
        }   
        return ImageUtil.getIImageCache().getBitmapFromLocal(localpath,
                context, true);
    }

    private void setAutoPlay(String autoPlay) {
        // An empty value leaves both flags unchanged. Boolean.parseBoolean ignores case, so "TRUE"
        // gives true and anything else, such as "yes", gives false.
        if (!Tools.isStrEmpty(autoPlay)) {
            this.autoPlay = Boolean.parseBoolean(autoPlay);
            myVideoPlayer.autoplay = this.autoPlay;
        }
    }

    public void setUrl(String url) {
        // With no url nothing is loaded, and the player is only asked to auto-hide its bars.
        if (!Tools.isStrEmpty(url)) {
            String resourcePathFormRes = ResourceManager
                    .getResourcePathFormRes(url);
            myVideoPlayer.loadAndStartVideo(context, resourcePathFormRes);
        } else {
            myVideoPlayer.sendAutoHideBarsMsg();
        }
    }

    public void stop() {
        myVideoPlayer.stopPlay();
    }

    public void start() {
        myVideoPlayer.startVideo();
    }

    public void pause() {
        myVideoPlayer.pausePlay();
    }

    /**
     * Deliberately empty, so values pushed to this widget are ignored.
     */
    @Override
    public void setValue(String value) {

    }

    /**
     * 监听Activity生命周期事件
     */
    private class ActivityBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String typeString = intent
                    .getStringExtra("eventType");
            if (typeString
                    .equals("onDestroy")) {
                // The qualified outer context is needed because the onReceive parameter named
                // context hides the field. After this call the widget gets no further lifecycle
                // events.
                myVideoPlayer.unRegisterNetworkReceiver();
                NativeVideo.this.context.unregisterReceiver(receiver);
            } else if (typeString
                    .equals("onPause")) {
                myVideoPlayer.onHostPause();
            } else if (typeString
                    .equals("onResume")) {
                myVideoPlayer.onHostResume();
            }
        }
    }
}
