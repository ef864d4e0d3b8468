/*
 * A white, clickable panel with back and refresh buttons, each of which forwards to a
 * LoadErrorInterface supplied by the owner. Clicks made before an interface is set, or after it
 * has been set to null, do nothing.
 */
package com.belnelia.xbzsa.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belnelia.xbzsa.R;

/**
 * 网页加载失败时显示，提供返回和刷新
 */
public class LoadErrorView extends LinearLayout {

    /**
     * Callbacks for the two buttons; the owner decides what back and refresh actually do.
     */
    public interface LoadErrorInterface {
        void errorBack();

        void errorRefresh();
    }

    private LoadErrorInterface loadErrorInterface;

    public LoadErrorView(Context context) {
        this(context, null);
    }

    public LoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //盖住下面的网页
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Being clickable makes the panel consume touches, so taps do not fall through to the web
        // page underneath it.
        setClickable(true);
        // Passing attachToRoot as true adds the inflated layout as this view's children.
        LayoutInflater.from(context).inflate(R.layout.view_load_error, this, true);
        findViewById(R.id.load_error_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadErrorInterface != null) {
                    loadErrorInterface.errorBack();
                }
            }
        });
        findViewById(R.id.load_error_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadErrorInterface != null) {
                    loadErrorInterface.errorRefresh();
                }
            }
        });
    }

    public void setLoadErrorInterface(LoadErrorInterface loadErrorInterface) {
        this.loadErrorInterface = loadErrorInterface;
    }
}
