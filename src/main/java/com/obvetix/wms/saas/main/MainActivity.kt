/*
 * Hosts the warehouse RF screens. It maps route keys to fragment classes, loads translations
 * before showing the root menu fragment, and listens on GlobalBus for menu and permission events.
 * Each event is either handled at once or stored in a flag that onResume applies later, depending
 * on savedInstanceState. checkUpdate asks the server for an update URL and passes it to
 * downloadApk, which downloads the package, opens the installer and sets forceClose so that the
 * next onResume finishes the activity.
 */
package com.obvetix.wms.saas.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle

import androidx.core.content.FileProvider

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.entity.StringEntity
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.GetApi
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.net.NetEngine
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.CancleReceiptF
import com.obvetix.wms.saas.clz.CartPutAwayF
import com.obvetix.wms.saas.clz.ContainerPickF
import com.obvetix.wms.saas.clz.CycleF
import com.obvetix.wms.saas.clz.GroupReceipt
import com.obvetix.wms.saas.clz.InvF
import com.obvetix.wms.saas.clz.LabelPickF
import com.obvetix.wms.saas.clz.LoadF
import com.obvetix.wms.saas.clz.LpnBatchReceiptF
import com.obvetix.wms.saas.clz.LpnReceiptF
import com.obvetix.wms.saas.clz.MixReceiptF
import com.obvetix.wms.saas.clz.PickDistributeF
import com.obvetix.wms.saas.clz.PickF
import com.obvetix.wms.saas.clz.PutAwayF
import com.obvetix.wms.saas.clz.ReceiptF
import com.obvetix.wms.saas.clz.RejectReciptF
import com.obvetix.wms.saas.clz.ReplishF
import com.obvetix.wms.saas.clz.ShipmentPickF
import com.obvetix.wms.saas.clz.StageF


import java.io.File

class MainActivity : BaseActivity(), Observer {

    /**
     * Set by non-9999 events when savedInstanceState is false; onResume then closes MENU2 and
     * clears it.
     */
    private var needClose: Boolean = false
    /**
     * Set by EVENT_9999 when savedInstanceState is false; onResume then pops back to MENU1,
     * re-queries the menu and clears it.
     */
    private var needzRefreshDat: Boolean = false
    /**
     * Set only after the installer intent has been started; the next onResume finishes the
     * activity and skips all other work.
     */
    private var forceClose: Boolean = false
    /**
     * Starts true, so events before the first onResume are handled at once. It is cleared at the
     * end of each onResume that does not finish, and set again in onSaveInstanceState.
     */
    private var savedInstanceState: Boolean = true

    companion object {
        /**
         * Fragment tags: MENU1 is the root menu started in init, and MENU2 is the tag closed by
         * non-9999 events.
         */
        val MENU1 = "mainMenu"
        val MENU2 = "menu2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both registrations deliver to onEvent, which tells them apart by event name.
        GlobalBus.register(Constant.EVENT_MAIN_MENU, this)
        GlobalBus.register(GlobalBus.EVENT_9999, this)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        savedInstanceState = true
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onResume() {
        super.onResume()
        // Checked before any cleanup, so a pending install closes the screen without touching
        // caches or flags.
        if (forceClose) finish()
        else {
            Dats.clearAttributeCache()
            Dats.cleanTmp()
            if (needClose) {
                close(MENU2)
                needClose = false
            }
            if (needzRefreshDat) {
                // popTo runs first so that MENU1 is on top before its menu is queried; if no
                // fragment has the MENU1 tag, the cast on the next line throws.
                popTo(MENU1)
                (findF(MENU1) as MenuF).askApi2QueryMenu()
                needzRefreshDat = false
            }
            savedInstanceState = false
        }

    }

    public fun clear() {
        BaseActivity.claerPageCache()
    }

    override fun init() {

        // Fills clzs with route keys and their fragment classes on the IO scheduler, separately
        // from the translation load below.
        Util.Schedulers.runOnIO {

            clzs.put("receipt", ReceiptF::class.java)
            clzs.put("putaway", PutAwayF::class.java)
            clzs.put("pick", PickF::class.java)
            clzs.put("pickDistribute", PickDistributeF::class.java)
            clzs.put("inv", InvF::class.java)
            clzs.put("replish", ReplishF::class.java)
            clzs.put("cycle", CycleF::class.java)
            clzs.put("shipmentPick", ShipmentPickF::class.java)
            clzs.put("labelPick", LabelPickF::class.java)
            clzs.put("containerPick", ContainerPickF::class.java)
            clzs.put("cartCheckIn", GroupReceipt::class.java)
            clzs.put("cartPutaway", CartPutAwayF::class.java)
            clzs.put("lpnReceipt", LpnReceiptF::class.java)
            clzs.put("lpnBatchReceipt", LpnBatchReceiptF::class.java)
            clzs.put("mixReceipt", MixReceiptF::class.java)
            clzs.put("cancleReceipt", CancleReceiptF::class.java)
            clzs.put("rejectReceipt", RejectReciptF::class.java)
            clzs.put("load", LoadF::class.java)
            clzs.put("stage", StageF::class.java)

        }

        // The root menu is started only in the load callback, so translations are in place when it
        // is built and focused.
        Translate.load(this) {
            startFragment(MenuF::class.java, MENU1)
            topF()?.onPageHasFocus()
        }


    }

    /**
     * Makes checkUpdate run once per activity instance, even if the request fails or throws.
     */
    private var checked = false
    fun checkUpdate() {

        if (checked) return

        checked = true

        try {
            // The raw versionName is appended to the endpoint, for example Api.CHECK_UPDATE +
            // "1.2.0".
            val version = packageManager.getPackageInfo(packageName, 0).versionName

            Net.post().url(Api.CHECK_UPDATE + version)
                    .withProgress {
                        progress
                    }
                    .execute(object : Callback<StringEntity>() {
                        override fun onComplete(t: StringEntity?, responseMsg: String) {
                            val url = t?.data
                            // A null or zero-length data field skips the download.
                            if (url != null && url.length != 0) {
                                downloadApk(url)
                            }
                        }

                        override fun onFailed(msg: String) {
                            Logger.log("检查更新失败 : ->" + msg)
                        }
                    })
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
        }

    }

    fun downloadApk(url: String) {
        // The progress dialog is dismissed on every exit: completion, failure and a thrown
        // exception.
        val p = showProgress()
        val api = GetApi()
                .url(url)
        api.loadHeadPamaras()
        try {
            NetEngine.download(api, object : Callback<File>() {
                override fun onComplete(t: File?, responseMsg: String) {
                    p.dismiss()
                    if (t != null && t.exists()) {
                        val install = Intent(Intent.ACTION_VIEW)
                        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // From API 24 a file URI can't be handed to another app, so a FileProvider
                        // content URI with a temporary read grant is used there; older versions
                        // pass the file URI directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val apkUri = FileProvider.getUriForFile(this@MainActivity,
                                    "com.obvetix.wms.saas.fileprovider", t) //在AndroidManifest中的android:authorities值
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            install.setDataAndType(apkUri, "application/vnd.android" +
                                    ".package-archive")
                        } else {
                            install.setDataAndType(Uri.fromFile(t),
                                    "application/vnd.android.package-archive")
                        }
                        startActivity(install)
                        // Closes the app on the next resume so that the installer can replace it.
                        forceClose = true
                    }
                }

                override fun onFailed(msg: String) {
                    p.dismiss()
                }
            })
        } catch (e: Exception) {
            p.dismiss()
            e.printStackTrace()
            Logger.log(e)
            // Falls back to localizedMessage when message is null.
            showMsg(e.message ?: e.localizedMessage)

        }
    }

    /**
     * Closes the current menu fragment at once, then rebuilds it after the new language's
     * translations load.
     */
    fun onLangChanged() {
        findF(MENU1)?.apply {
            this@MainActivity.closeNow(this)
        }
        Translate.load(this) { startFragment(MenuF::class.java, MENU1) }
    }


    override fun onEvent(event: String, from: Any, value: String?) {

        if (event == GlobalBus.EVENT_9999) {

            // A value of "9999" means a missing navigation permission; any other value shows the
            // action-permission message.
            if (value == "9999")
                showMsg(Translate.translate(Constant.TrasnKey.RF_LACK_NAV_PERMISSIONS))
            else
                showMsg(Translate.translate(Constant.TrasnKey.RF_LACK_ACTION_PERMISSIONS))

            // While the flag is true the menu is reset and re-queried now; otherwise the work is
            // deferred to onResume through needzRefreshDat.
            if (savedInstanceState) {
                popTo(MENU1)
                (findF(MENU1) as MenuF).askApi2QueryMenu()
            } else
                needzRefreshDat = true
        } else {
            // Other events close MENU2 now or defer it through needClose, following the same flag.
            if (savedInstanceState)
                close(MENU2)
            else
                needClose = true
        }

    }


}
