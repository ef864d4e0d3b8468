/*
 * Base activity that creates a loading dialog at onCreate, holds Rx subscriptions until onDestroy
 * disposes them, and pins resources to a default configuration so text ignores the system font
 * size.
 */
package com.sydarex.trusteeshiplib

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {
    /**
     * Null until onCreate runs, and showLoading and hideLoading skip it while it is null.
     */
    protected var mLoadingPopDialog: LoadingPopDialog? = null


    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLoading()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, and a disposable added after this point is disposed at
        // once by the composite.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    fun autoDispose(disposable: Disposable?) {
        // A null argument throws here.
        compositeDisposable.add(disposable!!)
    }


    private fun initLoading() {
        mLoadingPopDialog = LoadingPopDialog(this)
    }

    fun showLoading() {
        mLoadingPopDialog?.let {
            if (!it.isShowing)
                it.show()
        }
    }

    fun hideLoading() {
        mLoadingPopDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }


    /**
     * 解决Android 应用里的字体大小不随系统字体大小而变化
     */
    override fun getResources(): Resources {
        // Runs on every resource lookup: all configuration fields, not only font scale, are reset
        // to defaults and applied to the returned Resources.
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }
}
