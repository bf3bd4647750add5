/*
 * Shows one virtual-view template on screen. onCreate waits for App's builders, loads the template
 * bytes into the view manager, gets a container of type "demo", binds it to an empty JSON object
 * and adds it to the layout's container. getTemplete picks the template source by file suffix:
 * .xml names are compiled through compiler, and other names are read raw from assets. Both paths
 * share templeteCache. support returns a handler that shows a toast for each event it receives.
 */
package com.obvetix.wms.saas

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.obvetix.wms.base.App
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.saas.base.util.Util
import com.draroro.compiler.expr.compiler.api.ViewCompilerApi
import com.draroro.compiler.virtualview.compiler.config.ConfigManager
import com.tmall.wireless.vaf.virtualview.core.IContainer
import java.io.InputStream
import org.json.JSONObject

internal class MyActivity : AppCompatActivity(), SupportAble {
    val layoutRes get() = R.layout.activity_my
    val type = "demo"

    /**
     * Raw asset bytes are stored under the bare file name and compiled bytes under
     * "type_name_version", so the name check in getTemplete never finds a compiled entry.
     */
    private val templeteCache by lazy {
        mutableMapOf<String, ByteArray>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutRes)

        // Its widgets are built by the builders that App registers off the main thread.
        App.instance().buildersRegistered.await()
        // The bytes are loaded synchronously, before getContainer runs, so the template for type
        // is loaded when the container is requested.
        App.instance().viewManager.loadBinBufferSync(
            getTemplete("tmp_templete.xml", type)
        )

        val v = App.instance().vafCtxt.containerService.getContainer(type,true)
        // If getContainer returns anything that is not an IContainer, nothing is added to the
        // screen.
        if (v is IContainer){
            v.virtualView.setVData(json())
            // The virtual view's layout params are copied field by field into LinearLayout params,
            // because the target container is looked up as a LinearLayout.
            val p = v.virtualView.comLayoutParams
            val params = LinearLayout.LayoutParams(p.mLayoutWidth, p.mLayoutHeight)
            params.topMargin = p.mLayoutMarginTop
            params.leftMargin = p.mLayoutMarginLeft
            params.bottomMargin = p.mLayoutMarginBottom
            params.rightMargin = p.mLayoutMarginRight
            findViewById<LinearLayout>(R.id.container).addView(v, params)
        }
    }

    /**
     * Returns an empty data object, so the template is bound with no values.
     */
    fun json() = JSONObject(mapOf<String, String>())

    fun getTemplete(templeteName: String, type: String?): ByteArray? {
        if (templeteCache.containsKey(templeteName)) {
            return templeteCache[templeteName]
        }
        // For .xml names, caching is left to compiler, whose key also holds the type and version.
        if (templeteName.endsWith(".xml")){
            // type is only needed for compilation, so it is required only on this branch.
            if (type.isNullOrEmpty())throw AssertionError("type cant be null or empty")
            return compiler(type, templeteName, 1)
        } else {
            val byteArray = readFromAssetsAsByteArray(templeteName)
            if (byteArray == null) {
                Logger.log("page templete not found for $templeteName")
                return null
            } else {
                // Only successful reads are cached, so a missing asset is looked up again on the
                // next call.
                templeteCache[templeteName] = byteArray
                return byteArray
            }
        }
    }

    /**
     * The buffer is sized by available(), and any exception while opening or reading yields null
     * instead of propagating.
     */
    fun readFromAssetsAsByteArray(fileName: String): ByteArray? {
        return try {
            val inputStream = this.assets.open(fileName)
            val lenght = inputStream.available()
            val buffer = ByteArray(lenght)
            inputStream.read(buffer)
            buffer
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null both when no view has this id and when the view found is not an IWidget.
     */
    fun findWidgetById(id: Int): IWidget? {
        val v = findViewById<View?>(id)
        return if (v == null) null else
            if (v is IWidget) v else null
    }

    // Compiles an XML template from assets, caching the result per type, name and version.
    private fun compiler(type: String, name: String, version: Int): ByteArray {
        // For example, type "demo", name "tmp_templete.xml" and version 1 give the key
        // "demo_tmp_templete.xml_1".
        val key="${type}_${name}_${version}"
        templeteCache[key]?.let {
            return it
        }

        val api = ViewCompilerApi()
        // The compiler reads its settings from config.properties in assets. If that file cannot be
        // opened, the stack trace is printed and the exception is rethrown out of compile.
        api.setConfigLoader(object : ConfigManager.ConfigLoader {
            override fun getConfigResource(): InputStream {
                return try {
                    assets.open("config.properties")
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                }
            }
        })
        // The result is cached only after compile returns, so a failed compile is tried again on
        // the next call.
        val tmp = api.compile(assets.open(name), type, version)
        templeteCache[key] = tmp
        return tmp
    }

    /**
     * The returned lambda's own parameters shadow the conventions argument. The lambda toasts
     * "conventions - value" and reports true for every event.
     */
    override fun support(conventions: String): (
        conventions: String,
        tag: String,
        event: String,
        from: Any,
        value: String?
    ) -> Boolean {
        return { conventions: String,
                 tag: String,
                 event: String,
                 from: Any,
                 value: String? ->
            Util.Toast.show("$conventions - $value")
            true
        }
    }
}
