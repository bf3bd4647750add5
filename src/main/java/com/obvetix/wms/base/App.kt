/*
 * Sets up the application: a process-wide singleton, a crash logger and the VirtualView engine.
 * onCreate stores the instance, wraps the default uncaught-exception handler and calls init. init
 * installs the RxJava error handler and sets layout scaling. It then loads three layout binaries
 * and registers the custom view builders on an IO thread. viewManager reads vafCtxt, so whichever
 * first touches viewManager also creates the context. buildersRegistered is the handshake that
 * template pages wait on before building views.
 */
package com.obvetix.wms.base

import androidx.multidex.MultiDexApplication
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewBase.AutoEdit
import com.obvetix.wms.base.weiget.viewBase.BigImg
import com.obvetix.wms.base.weiget.viewBase.Body
import com.obvetix.wms.base.weiget.viewBase.Btn
import com.obvetix.wms.base.weiget.viewBase.Edit
import com.obvetix.wms.base.weiget.viewBase.Field
import com.obvetix.wms.base.weiget.viewBase.Img
import com.obvetix.wms.base.weiget.viewBase.Line
import com.obvetix.wms.base.weiget.viewBase.LinkEdit
import com.obvetix.wms.base.weiget.viewBase.List
import com.obvetix.wms.base.weiget.viewBase.Menu
import com.obvetix.wms.base.weiget.viewBase.MoreMenu
import com.obvetix.wms.base.weiget.viewBase.ScrollerLayout
import com.obvetix.wms.base.weiget.viewBase.Space
import com.obvetix.wms.base.weiget.viewBase.Spinner
import com.obvetix.wms.base.weiget.viewBase.Switch
import com.obvetix.wms.base.weiget.viewBase.Text
import com.obvetix.wms.base.weiget.viewBase.Title
import com.obvetix.wms.base.weiget.viewBase.Verify
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.libra.Utils
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.framework.ViewManager
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader
import com.tmall.wireless.vaf.virtualview.bytes.FRAMELAYOUT
import com.tmall.wireless.vaf.virtualview.bytes.NVHLAYOUT
import com.tmall.wireless.vaf.virtualview.bytes.VHLAYOUT
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase
import com.zhy.autolayout.config.AutoLayoutConifg
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.util.concurrent.CountDownLatch

class App : MultiDexApplication() {
    companion object{
        /**
         * Set in onCreate; calling instance() before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var INSTANCE: App
        fun instance(): App = INSTANCE
    }

    val vafCtxt: VafContext by lazy {
        @Suppress("LocalVariableName")
        val _vafCtxt = VafContext(applicationContext)
        // This adapter loads no images: both callbacks return Unit without touching the image view
        // or listener.
        _vafCtxt.setImageLoaderAdapter(object : ImageLoader.IImageLoaderAdapter {
            override fun bindImage(uri: String?, imageBase: ImageBase?, reqWidth: Int, reqHeight: Int) = Unit
            override fun getBitmap(uri: String?, reqWidth: Int, reqHeight: Int, lis: ImageLoader.Listener?) = Unit
        })
        _vafCtxt
    }

    /**
     * Opened once init() has registered the builders, which template pages wait for.
     */
    val buildersRegistered = CountDownLatch(1)

    /**
     * lazy caches the result, so init(applicationContext) runs only on the first read of
     * viewManager.
     */
    val viewManager: ViewManager by lazy {
        val _viewManager = vafCtxt.viewManager
        _viewManager.init(applicationContext)
        _viewManager
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // This wraps the default handler, so uncaught exceptions are logged and printed before
        // passing to the previous handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            Logger.log(e)
            e.printStackTrace()
            // When no earlier default handler existed, logging and printing are all that happens.
            previousHandler?.uncaughtException(t, e)
        }
        // Runs after INSTANCE is assigned, so code started from init can already call instance().
        init()
    }

    fun init() {

    
        // RxJava errors that reach the plugin hook are printed and logged here instead of taking
        // RxJava's default path.
        RxJavaPlugins.setErrorHandler { t ->
            t.printStackTrace()
            Logger.log(t)
        }

        AutoLayoutConifg.getInstance(
            this,
            978,
            1878
        )
        // This receives the same 978 passed first to AutoLayoutConifg above.
        Utils.setUedScreenWidth(978)

        // Loading the templates and registering builders happen off the main thread; template
        // pages wait for buildersRegistered before they build their views.
        Util.Schedulers.runOnIO {
            // The three base layout binaries load in sequence on this IO thread before any builder
            // is registered.
            this.viewManager.loadBinBufferSync(FRAMELAYOUT.BIN)
            this.viewManager.loadBinBufferSync(NVHLAYOUT.BIN)
            this.viewManager.loadBinBufferSync(VHLAYOUT.BIN)
        
            try {
                // Each Constant.ViewSignId is bound to the companion object of its view class,
                // which the factory calls to build that view type.
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Text, Text.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Edit, Edit.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Img, Img.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Title, Title.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Space, Space.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.List, List.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Spinner, Spinner.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Btn,Btn.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.LinkEdit,LinkEdit.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Line,Line.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.AutoEdit,AutoEdit.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.BigImg,BigImg.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Verify,Verify.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Body,Body.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Menu,Menu.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Switch,Switch.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.ScrollerLayout, ScrollerLayout.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.MoreMenu, MoreMenu.Companion)
                this.viewManager.viewFactory.registerBuilder(Constant.ViewSignId.Field, Field.Companion)
                // Unlike the others, this uses overrideBuilder, so IdNVHLayout takes the place of
                // any builder already held for IdNVHLayout.ID.
                this.viewManager.viewFactory.overrideBuilder(IdNVHLayout.ID, IdNVHLayout)
            } catch (e: Exception) {
                // A throwing registration skips the ones after it, but is logged rather than
                // propagated.
                Logger.log(e)
                e.printStackTrace()
            }
            // Placed after the try, so waiting template pages are released even when a
            // registration throws.
            buildersRegistered.countDown()
        }
    }
}
