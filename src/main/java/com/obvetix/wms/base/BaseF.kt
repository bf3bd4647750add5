/*
 * Builds a base page fragment that is shown either from a layout resource or from a compiled
 * template. For a template, the page's XML structure is compiled once into bytes that are cached
 * on the PageData, loaded into the view manager, and the resulting container is attached under a
 * fixed shell view. loadTemplete then walks the view tree to collect widgets and edit fields and
 * makes this fragment their event handler, moves any menu layout into the right-hand drawer,
 * translates texts, runs the page's onLoad commands and sets the first focus. Widget events come
 * back through support and link, which run command strings with BatchExecute and pass anything
 * else to eventInterceptor. The order of fields in edits drives focus moves and the final submit,
 * and the alive and inited flags follow the view's lifetime; every call to the host casts the
 * activity to BaseActivity.
 */
package com.obvetix.wms.base

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.EditAble
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.TransAble
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.base.weiget.viewBase.Body
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.base.weiget.viewImpl.Progress
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.SwitchImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.draroro.compiler.expr.compiler.api.ViewCompilerApi
import com.draroro.compiler.virtualview.compiler.config.ConfigManager
import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.view.nlayout.NativeLayoutImpl
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.functions.Function5

/**
 * Implements SupportAble so widgets can send their events here, and CancelAble by reporting
 * canceled whenever the view is not alive.
 */
open class BaseF : Fragment(), SupportAble, CancelAble {
    companion object {
        /**
         * Shared by every BaseF instance; getApi returns the API at once when this is true.
         */
        var apiInited = false
        /**
         * Created lazily once and shared by all pages; getApi locks on this object.
         */
        val api by lazy { ViewCompilerFactory.getViewCompilerApi() }

    }

    /***
     * 所有布局文件生成的View
     */
    val viewCache: MutableMap<String, IWidget> by lazy { mutableMapOf() }

    /**  eventInterceptor 用于替换默认的  event to  collus 的 翻译方式  **/
    var  eventInterceptor :SupportAble? = null

    /**
     * The view that the container service returned for this page's key; menu() searches its tree
     * for the menu layout.
     */
    private var _container: View? = null
    /**
     * Cached result of the menu search; onCreateView resets it to null so a new view is searched
     * again.
     */
    private var menu: NativeLayoutImpl? = null
    /**
     * Makes init run once per view lifetime: onStart sets it and onDestroyView clears it.
     */
    private val inited = AtomicBoolean(false)
    /**
     * True from onCreateView until onDestroyView; canceled() returns its negation, and widgets
     * store its value in their tag after parsing.
     */
    val alive = AtomicBoolean(false)
    private var thisPage: PageData? = null
    var rootView: View? = null;

    private var queueIndex: Int = 0

    /**
     * Filled by drawer() on its first successful lookup.
     */
    private var _drawer: DrawerLayout? = null

    /**
     * Installs a loader that opens config.properties from the activity's assets, then returns the
     * shared API. The lock keeps two pages from installing the loader at the same moment.
     * requireActivity is evaluated only when getConfigResource is called, not when getApi runs.
     */
    fun getApi(): ViewCompilerApi {
        synchronized(api) {
            if (apiInited) return api
            val conf = object : ConfigManager.ConfigLoader {
                override fun getConfigResource(): InputStream {
                    try {
                        return requireActivity().assets.open("config.properties")
                    } catch (e: Exception) {
                        // The failure is logged and then rethrown, so the caller of the loader
                        // still gets the original exception.
                        log(e)
                        if (BuildConfig.DEBUG) {
                            e.printStackTrace()
                        }
                        throw e
                    }
                }
            }
            api.setConfigLoader(conf)
            return api
        }
    }

    /**
     * Compiles the current page; requireThisPage throws when the page, its id or its structure is
     * missing.
     */
    fun compiler() {
        compiler(requireThisPage())
    }

    /**
     * Compiles the page's XML structure once and stores the bytes in p.compiled; once compiled is
     * non-null, later calls do nothing. Locking on the PageData keeps two callers from compiling
     * the same page twice. The compile key is p2K(p), the same key onCreateView uses to request
     * the container, so both must produce the same string.
     */
    fun compiler(p: PageData) {
        synchronized(p) {
            if (p.compiled == null) {
                // When this is reached through requireThisPage the structure is non-empty; a
                // direct call with a null structure throws at this line.
                val xml = p.structure!!
                val out = getApi().compile(
                    ByteArrayInputStream(xml.toByteArray()),
                    this.p2K(p), 0
                )
                p.compiled = out
            }
        }
    }


    /**
     * Asks the hosting BaseActivity to pop this fragment instance.
     */
    fun finish() {
        (activity as BaseActivity).pop(this)
    }

    fun close() {
        finish()
    }

    fun ids(func: (ids: MutableSet<String>) -> Unit) {
        (activity as BaseActivity).ids(func)
    }

    fun back() {
        (activity as BaseActivity).back()
    }

    /**
     * Removes pages by class through the activity, not just this instance.
     */
    fun finish(clz: Class<BaseF>) {
        (activity as BaseActivity).remove(clz)
    }

    fun finish(clzs: MutableList<Class<BaseF>>) {
        (activity as BaseActivity).remove(clzs)
    }

    /**
     * Once this fragment leaves, the page now on top of the activity gets onPageHasFocus so it can
     * restore its field focus. Any exception from the lookup, for example when the activity is no
     * longer a BaseActivity, is only logged.
     */
    override fun onDetach() {
        super.onDetach()
        try {
            val f = (activity as BaseActivity).findTopF()
            f?.onPageHasFocus()
        } catch (e: java.lang.Exception) {
            Logger.log(e)
        }
    }

    fun startActivity(clz: Class<*>) {
        (activity as BaseActivity).startActivity(clz)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both branches mark the page alive and reset the widget cache and menu, so a recreated
        // view never reuses widgets from the old one.
        return if (useTemplete()) {
            alive.set(true)
            this.viewCache.clear()
            this.menu = null
            // The template path inflates the fixed view_container shell; loadTemplete later looks
            // up its container, menu and drawer views.
            val root = inflater.inflate(R.layout.view_container, container, false)
            this.rootView = root
            // getTemplete compiles on first use, so the first opening of a page does the compile
            // on the thread that runs onCreateView.
            val binBuffer = this.getTemplete()
            // The template's widgets are built by the builders that App registers off the main thread.
            App.instance().buildersRegistered.await()
            if (binBuffer != null) {
                // The buffer is loaded before the container is requested with the same p2K key
                // that was used when compiling.
                App.instance().viewManager.loadBinBufferSync(binBuffer)
                val view = App.instance().vafCtxt.containerService
                    .getContainer(this@BaseF.p2K(requireThisPage()), true)
                _container = view
                // Only an IContainer is attached and wired; any other view is kept in _container
                // but is not added to the root.
                if (view is IContainer) {
                    loadTemplete((view as IContainer), root)
                }
            } else {
                // When there is no template, a translated parse-error message is shown and the
                // empty shell is returned.
                val tip = Translate.translate(Constant.TrasnKey.RF_TEMPLETE_PARSE_ERROR)
                Util.Toast.show(tip)
            }
            rootView
        } else {
            // Layout path: the default getLayoutRes returns 0, which is not a valid layout
            // resource, so a subclass that returns false from useTemplete must also override
            // getLayoutRes.
            alive.set(true)
            this.viewCache.clear()
            menu = null
            rootView = inflater.inflate(getLayoutRes(), container, false)
            rootView
        }

    }

    /**
     * Returns the menu layout and searches _container's tree only while none has been found; a
     * miss is not cached, so every call searches again until a menu turns up.
     */
    fun menu(): NativeLayoutImpl? {
        if (this.menu != null) return this.menu
        val c = this._container
        if (c is ViewGroup) {
            this.findContainer(c)
        }
        return this.menu
    }

    /**
     * Depth-first search for the NativeLayoutImpl whose _id() equals Constant.ID.MENU. After the
     * first match every recursive call returns at the null check, so the first match in tree order
     * is kept.
     */
    fun findContainer(view: ViewGroup) {
        if (this.menu != null) return
        if (view is NativeLayoutImpl && Constant.ID.MENU == view._id()) {
            this.menu = view
            return
        }
        val _c = view.childCount
        for (i in 0 until _c) {
            val v = view.getChildAt((i))
            if (v is ViewGroup) {
                findContainer(v)
            }
        }
    }

    /**
     * init runs on the first start after each view creation, not every time the page comes back
     * from the background.
     */
    override fun onStart() {
        super.onStart()
        if (!inited.get()) {
            inited.set(true)
            init()
        }

    }

    /**
     * Hook for subclasses; called from onStart once per view lifetime.
     */
    open fun init() {

    }

    open fun getLayoutRes(): Int {
        return 0
    }

    /**
     * Template rendering is the default; subclasses return false to inflate getLayoutRes instead.
     */
    open fun useTemplete(): Boolean {
        return true
    }

    /**
     * Locks the drawer closed and gives the title's right button a new action: it finishes the
     * activity and publishes the main-menu event with an empty payload, in place of opening the
     * drawer.
     */
    fun disableDrawable() {
        val rv: View? = rootView
        val dl = rv?.findViewById<DrawerLayout>(R.id.drawer)
        dl?.findViewById<DrawerLayout>(R.id.drawer)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val tb = idAt(Constant.ID.TITLE) as? TitleImpl

        tb?.apply {
            menuMore(false)
            right.setOnClickListener {
                (activity as BaseActivity).finish()
                GlobalBus.publish(Constant.EVENT_MAIN_MENU, "")
            }
        }
    }

    /**
     * Attaches the compiled container to the shell and wires the page. The order matters: deal
     * must collect the widgets and edits before the title, menu move, translation, onLoad commands
     * and focus steps use them.
     */
    fun loadTemplete(container: IContainer, root: View) {
        // 设置View
        val layoutParams = container.virtualView.comLayoutParams
        // The container's virtual layout sizes and margins are copied into LinearLayout params
        // because the shell's container view is a LinearLayout.
        val br = LinearLayout.LayoutParams(layoutParams.mLayoutWidth, layoutParams.mLayoutHeight)
        br.setMargins(
            layoutParams.mLayoutMarginLeft,
            layoutParams.mLayoutMarginTop,
            layoutParams.mLayoutMarginRight,
            layoutParams.mLayoutMarginBottom
        )
        val content = root.findViewById<LinearLayout>(R.id.container)
        content?.addView(container as View, br)
        Util.Schedulers.runOnUI { (container as View).requestLayout() }
        // widgets and edits are cleared before collecting, so a second template load does not keep
        // duplicate entries.
        widgets.clear()
        // edits uses its own monitor because requestNextOrSubmit reads it inside a runOnIO block;
        // lastFocus is reset with it so focus starts again from the first field.
        synchronized(edits) {
            edits.clear()
            lastFocus = null
        }
        // deal makes this fragment the SupportAble of every widget, so their events come back
        // through support and link.
        deal(container as View, this, widgets)
        val title = idAt(Constant.ID.TITLE)
        if (title is TitleImpl) {
            initTitle(title)
        }

        val menu = menu()
        val rv: View? = rootView

        val dl = rv?.findViewById<DrawerLayout>(R.id.drawer)
        // Without a menu the drawer is locked closed so it cannot be swiped open.
        if (menu == null) {
            dl?.findViewById<DrawerLayout>(R.id.drawer)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            if (rv != null && rv is ViewGroup) {
                // move the menu's children into the drawer's menu container
                val _menu = menu.parent as ViewGroup
                _menu.removeView(menu)
                val childs = mutableListOf<View>()
                val childCount = menu.childCount
                for (i in 0 until childCount) {
                    childs.add(menu.getChildAt(i))
                }
                menu.removeAllViews()

                val c = childs[0]

                val pamaras = c.layoutParams
                c.layoutParams = pamaras
                val _c = rv.findViewById<LinearLayout>(R.id.menu)
                if (_c != null) {
                    for (v in childs) {
                        _c.addView(v)
                    }
                }
                // The title's right button then toggles the right-side drawer: it closes it when
                // open, otherwise opens it.
                title?.let { tb ->
                    (tb as TitleImpl).menuMore(true)
                    val _drawer = dl
                    tb.right.setOnClickListener {
                        if (_drawer != null && _drawer.isDrawerOpen(Gravity.RIGHT)) {
                            _drawer.closeDrawer(Gravity.RIGHT)
                        } else {
                            _drawer?.openDrawer(Gravity.RIGHT)
                        }
                    }
                }
            }
        }
        // Translation runs over every collected widget, including menu widgets, because deal
        // collected them before they were moved into the drawer.
        for (w in widgets) {
            if (w is TransAble) {
                w.transLate()
            }
        }
        // The page's onLoad command string, if there is one, runs only after all widgets are
        // wired.
        val onLoad = thisPage()?.onLoad
        if (!onLoad.isNullOrEmpty()) {
            BatchExecute().with(onLoad, this).doExecute()
        }
        // Sets the first field focus now that edits is filled.
        this.onPageHasFocus()
    }

    /**
     * Every IWidget that deal found, in tree order; fill, loadFromView, loadInput, onResume and
     * onPause iterate it.
     */
    val widgets: MutableList<IWidget> by lazy { mutableListOf() }
    /**
     * EditAble widgets in tree order, which is the order Enter moves through; deal, loadTemplete,
     * requestNextOrSubmit and onPageHasFocus access it under synchronized(edits).
     */
    val edits: MutableList<EditAble> by lazy { mutableListOf() }
    private val linked: MutableSet<String> by lazy { mutableSetOf() }

    /**
     * Recursive walk: an IWidget is registered and not descended into, so a widget nested inside
     * another widget is never collected separately; a plain ViewGroup is searched child by child.
     * Passing null for widgets still wires the widget and records edits but leaves the widget list
     * alone.
     */
    fun deal(view: View, able: SupportAble, widgets: MutableList<IWidget>?) {
        if (view is IWidget) {
            // Spinners and more-menus receive the hosting BaseActivity before they are registered.
            if (view is SpinnerImpl) {
                view.withActivity((activity as BaseActivity))
            }
            if (view is MoreMenuImpl) {
                view.withActivity((activity as BaseActivity))
            }
            widgets?.add(view)
            view.support(able)
            // Widgets that take data are given the data provider shared with the activity.
            if (view is DatReceiver) view.with(datProvider())
            if (view is EditAble) {
                synchronized(edits) {
                    edits.add(view)
                }
            }
            // After parsing, the widget's tag holds whether the page was alive at that moment;
            // onResume and onPause later overwrite it with true and false.
            view.afterParseComplete { view.tag = this.alive.get() };
        } else if (view is ViewGroup) {
            val _c = view.childCount;
            if (_c == 0) {
                return;
            }
            for (i in 0 until _c) {
                val v = view.getChildAt(i)
                if (v is IWidget) {
                    deal(v, able, widgets)
                } else if (v is ViewGroup) {
                    deal(v, able, widgets)
                }
            }
        }
    }

    /**
     * Clearing inited makes init run again after the view is recreated; clearing alive makes
     * canceled() report true to any work that checks it.
     */
    override fun onDestroyView() {
        alive.set(false)
        inited.set(false)
        super.onDestroyView()
    }

    /**
     * Shows the title's more-menu control only when a menu layout exists; the change is made on
     * the UI thread.
     */
    open fun initTitle(title: TitleImpl) {
        Util.Schedulers.runOnUI { title.menuMore(this.menu() != null) }
    }

    /**
     * Sets the title text on the UI thread.
     */
    open fun initTitle(title: TitleImpl, text: String) {
        Util.Schedulers.runOnUI { title.setValue(text) }
    }

    /**
     * Checks the field through its checkIt callback: if it passes, focus moves on or the page
     * submits; if it fails, the field's error message is shown and the field asks for focus again.
     */
    fun orderedEnter(edit: EditAble) {
        edit.checkIt { isOK ->
            if (isOK) {
                this.requestNextOrSubmit(edit)
            } else {
                Util.Toast.show(edit.errMsg())
                edit.tryRequestFocus()
            }
        }
    }

    /**
     * The edit that last led to a submit, or the one onPageHasFocus last focused; it is used to
     * restore focus when the page comes back.
     */
    var lastFocus: EditAble? = null
    /**
     * Runs on the IO scheduler while holding the edits lock. With several fields, focus moves to
     * the one after edit; when edit is the last one, the body's SUBMIT event decides what happens:
     * a null body or an empty event calls submit(true), otherwise the event string goes through
     * link with edit as the source. Example: for edits [a, b, c], edit b focuses c and edit c
     * submits. An edit that is not in the list does nothing.
     */
    fun requestNextOrSubmit(edit: EditAble) {
        Util.Schedulers.runOnIO {
            synchronized(edits) {
                // An empty list is only logged, because no field can take focus.
                if (edits.size == 0) {
                    Logger.log(Exception("cant find next with edits.size == 0"))
                    return@runOnIO
                }
                if (1 == edits.size) {
                    // 仅有一个
                    lastFocus = edit
                    // With a single field, Enter always means submit, as long as edit is that
                    // field.
                    if (edits[0] == edit) {
                        val b = body()
                        if (b == null) {
                            // submit runs here on the IO scheduler with the edits lock still held.
                            submit(true)
                            return@runOnIO
                        }
                        val value = b.event(Constant.ViewKey.SUBMIT)
                        if (value.isNullOrEmpty()) {
                            submit(true)
                        } else {
                            link(
                                value,
                                (edit as IWidget).id(),
                                Constant.ViewKey.SUBMIT,
                                edit as Any,
                                ""
                            )
                        }
                    } else {
                        Logger.log(Exception("something error with the edit is not in edits"))
                    }
                    return@runOnIO
                } else {
                    // 有多个
                    (0 until edits.size).forEach { i ->
                        val e = edits[i]
                        if (edit != e) {
                            return@forEach
                        }
                        val next = edits.getOrNull(i + 1)
                        if (next != null) {
                            // The focus change itself is posted to the UI thread.
                            Util.Schedulers.runOnUI { next.tryRequestFocus() }
                            return@runOnIO
                        }
                        // edit is the last field, so the page's submit event is resolved.
                        val b = body()
                        // 是最后一个,就要触发end 事件
                        if (b == null) {
                            submit(true)
                            return@runOnIO
                        }
                        lastFocus = edit
                        val value = b.event(Constant.ViewKey.SUBMIT)
                        if (value.isNullOrEmpty()) {
                            submit(true)
                        } else {
                            link(
                                value,
                                (edit as IWidget).id(),
                                Constant.ViewKey.SUBMIT,
                                edit as Any,
                                ""
                            )
                        }
                        return@runOnIO
                    }
                    return@runOnIO
                }

            }
        }
    }

    /**
     * Must be called before the view is created, because onCreateView and getTemplete read the
     * page through requireThisPage.
     */
    fun pageWith(pageData: PageData) {
        this.thisPage = pageData;
    }

    fun id(): String? {
        return thisPage()?.id
    }

    fun thisPage(): PageData? {
        return this.thisPage;
    }

    /**
     * Logs, shows and throws when the page is unset or when its id or structure is null or empty.
     */
    fun requireThisPage(): PageData {
        val p = thisPage()
        if (p == null) {
            val msg = "this page is null"
            logAndShow(msg)
            throw Exception(msg)
        }

        if (p.id.isNullOrEmpty() || p.structure.isNullOrEmpty()) {
            val msg = "this page.id or page.structure  isNullOrEmpty"
            logAndShow(msg)
            throw Exception(msg)
        }
        return p
    }

    /**
     * Looks a widget up by id, first in viewCache and then by a depth-first search of rootView.
     * Only hits are cached, so a missing id is searched again on every call; onCreateView clears
     * the cache so widgets from an old view are not returned.
     */
    fun idAt(id: String): IWidget? {
        var tmp = this.viewCache[id]
        if (tmp != null) {
            return tmp;
        }
        val r = this.rootView ?: return null
        tmp = this.findWidgetById(r, id)
        if (tmp == null) {
            return null
        }
        this.viewCache[id] = tmp
        return tmp;
    }

    /**
     * Returns the widget with id "title" only when it is a TitleImpl.
     */
    fun titleAt(): TitleImpl? {
        val tmp = idAt("title")
        if (tmp == null) return null
        if (tmp is TitleImpl) {
            return tmp
        }
        return null
    }

    /**
     * Finds a NativeLayoutImpl by its _id() anywhere under rootView; unlike idAt, the result is
     * not cached.
     */
    fun nvhAt(id: String): NativeLayoutImpl? {
        val r = rootView ?: return null
        if (r is ViewGroup) {
            return this.nvhAt(id, r)
        }
        return null
    }


    /**
     * Depth-first: v itself is checked before its children, and the first match in child order is
     * returned.
     */
    fun nvhAt(id: String, v: ViewGroup?): NativeLayoutImpl? {
        if (v == null) {
            return null
        }
        if (v is NativeLayoutImpl && id == v._id()) {
            return v
        }
        (0 until v.childCount).forEach {
            val _v = v.getChildAt(it)
            if (_v is ViewGroup) {
                val tmp = nvhAt(id, _v)
                if (tmp != null) {
                    return tmp
                }
            }
        }
        return null
    }


    fun tagAtOrLog(id: String): IWidget? {
        val v = idAt(id)
        if (v == null) {
            val tip = "can not find widget by " + tag
            this.log(tip)
            Util.Toast.show(tip)
            return null
        }
        return v
    }

    /**
     * On a miss, logs and shows a message naming widgetName and the id, then returns null.
     */
    fun idAtOrLog(tag: String, widgetName: String): IWidget? {
        val v = idAt(tag)
        if (v == null) {
            val tip = "can not find aim widget $widgetName  by $tag"
            this.log(tip)
            Util.Toast.show(tip)
            return null
        }
        return v
    }


    /**
     * Depth-first match on IWidget.id(). A widget that does not match ends its branch, so widgets
     * inside other widgets are not found, the same way deal collects them.
     */
    fun findWidgetById(v: View, id: String): IWidget? {
        if (v is IWidget) {
            if (v.id() == id) {
                return v;
            }
        } else if (v is ViewGroup) {
            val _c = v.childCount
            if (_c == 0) {
                return null
            }
            for (i in 0 until _c) {
                val _v = v.getChildAt(i)
                val tmp = _v?.let { findWidgetById(it, id) }
                if (tmp != null) {
                    return tmp
                }
            }
        }
        return null;
    }

    /**
     * Returns the page's compiled bytes and compiles them on the first call; the bytes stay on the
     * PageData, so every fragment that shows the same PageData reuses them.
     */
    fun getTemplete(): ByteArray {
        val p = this.requireThisPage()
        if (p.compiled != null) {
            return p.compiled!!
        }
        this.compiler(p)
        return p.compiled!!
    }

    /**
     * Joins id, clz and identifier with '-', so strings "p1", "X" and "2" give "p1-X-2"; string
     * concatenation turns a null part into the text "null".
     */
    fun p2K(p: PageData): String {
        return p.id + "-" + p.clz + "-" + p.identifier
    }

    /**
     * Ignores the conventions argument and returns a function that passes all five values to link,
     * so every widget event from this page goes through link.
     */
    override fun support(conventions: String): (String, String, String, Any, String?) -> Boolean {
        return { c, id, event, from, value -> link(c, id, event, from, value) }
    }

    /**
     * A command string runs through BatchExecute and counts as handled; anything else goes to
     * eventInterceptor's handler, and when there is no interceptor the result is false.
     */
    open fun link(
        conventions: String,
        id: String,
        event: String,
        from: Any,
        value: String?
    ): Boolean {
       if(Cmd.isCmd(conventions)) {
            BatchExecute().with(conventions, this).doExecute()
           return true
        }
        return eventInterceptor?.support(conventions)?.invoke(conventions,id, event, from, value)?:false
    }

    /**
     * True before onCreateView and after onDestroyView.
     */
    override fun canceled(): Boolean {
        return !alive.get()
    }

    /**
     * String messages are logged from the IO scheduler, while throwables are logged on the calling
     * thread.
     */
    fun log(msg: String) {
        Util.Schedulers.runOnIO { Logger.log(msg) }
    }

    fun log(t: Throwable) {
        Logger.log(t)
    }

    /**
     * func is a failure check: when it returns true the message is logged and shown and func1 is
     * skipped; otherwise func1 runs.
     */
    fun requireOrLog(msg: String, func: () -> Boolean, func1: () -> Unit) {
        if (func()) {
            log(msg)
            Util.Toast.show(msg)
            return
        }
        func1()
    }

    /**
     * A null or empty message is ignored.
     */
    fun logAndShow(msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        log(msg)
        Util.Toast.show(msg)
    }

    fun showMsg(msg: String, virbate: Boolean = true) {
        Util.Toast.show(msg, virbate)
    }

    /**
     * A null receiver shows an empty message.
     */
    fun String?.showMsg() = showMsg(this ?: "")

    /**
     * msg2 is shown when msg1 is null or empty.
     */
    fun showMsg(msg1: String?, msg2: String, virbate: Boolean = true) {
        Util.Toast.show(if (msg1.isNullOrEmpty()) msg2 else msg1, virbate)
    }

    /**
     * Hook for the final submit; requestNextOrSubmit calls it with true.
     */
    open fun submit(scanded: Boolean = false) {

    }

    val progress: Progress
        get() = (activity as BaseActivity).progress

    fun showProgress(): Progress {
        return (activity as BaseActivity).showProgress()
    }


    /**
     *  something can delay
     */
    fun delay(interval: Long, func: () -> Unit) {
        // Runs func after interval milliseconds on the scheduler that RxJava's timer uses by
        // default, which is not the main thread.
        Flowable.timer(interval, TimeUnit.MILLISECONDS)
            .subscribe { func() }
    }


    /**
     * Posts func to the Android main thread; the returned Disposable can cancel it before it runs.
     */
    fun runOnUi(func: () -> Unit): Disposable {
        return AndroidSchedulers.mainThread().scheduleDirect() { func() }
    }

    /**
     * The data provider shared with the activity; deal hands this one to every widget that takes
     * data.
     */
    fun datProvider(): DatProviderImpl {
        return activityDatProvider()
    }

    fun activityDatProvider(): DatProviderImpl {
        return (activity as BaseActivity).datProvider()
    }

    fun fill(map: MutableMap<String, Any?>) {
        if (this.widgets.size == 0) {
            return
        }
        widgets.forEach {
            if (it is FillAble) {
                it.fill(map)
            }
        }
    }


    /**
     * Restores field focus. A remembered EditImpl that has been disabled since is forgotten first,
     * before the lock is taken. With nothing remembered, the first edit that is not a spinner and,
     * if it is an EditImpl, is enabled and visible gets focus; otherwise the left view of the
     * first spinner does. With a remembered edit, see the branch below.
     */
    open fun onPageHasFocus() {
        if (lastFocus is EditImpl && !(lastFocus as EditImpl).isEnabled) {
            lastFocus = null
        }
        synchronized(edits) {
            if (edits.size == 0) {
                return
            }

            if (lastFocus == null) {
                // the first enabled and visible edit that is not a spinner, otherwise the first spinner
                edits.forEach { e ->
                    if (e is SpinnerImpl) {
                        return@forEach
                    }

                    if (e is EditImpl) {
                        if (!e.isEnabled) {
                            return@forEach
                        }

                        if (e.visibility != View.VISIBLE) {
                            return@forEach
                        }

                    }
                    lastFocus = e
                    e.tryRequestFocus()
                    return
                }
                edits.forEach { e -> if (e is SpinnerImpl) { e.leftV.requestFocus(); return } };

            } else {
                // Refocuses the remembered edit if it is still eligible; otherwise focuses the
                // last eligible edit in the list, where spinners count too. For example, with
                // edits [a, b, c] and a remembered b that is now hidden, b is skipped, last
                // becomes c and c is focused.
                var last: EditAble? = null
                edits.forEach { e ->
                    if (e is EditImpl) {
                        if (!e.isEnabled) {
                            return@forEach
                        }
                        if (e.visibility != View.VISIBLE) {
                            return@forEach
                        }
                    }
                    if (lastFocus == e) {
                        e.tryRequestFocus()
                        return
                    } else {
                        last = e
                    }
                };

                last?.tryRequestFocus()
            }
        }
    }


    /**
     * The body widget; its SUBMIT event decides how requestNextOrSubmit finishes a page.
     */
    fun body(): IWidget? {
        return idAt(Body.ID)
    }

    /**
     * Returns false by default, meaning the key is not handled here.
     */
    open fun onKeyDown(keyCode: Int): Boolean {
        return false
    }

    fun dats(): DatProviderImpl {
        return (this.activity as BaseActivity).datProvider()
    }

    val flag: AtomicBoolean by lazy { AtomicBoolean(false) }

    /**
     * Returns the map after the first one whose key holds value, or null when nothing matches,
     * when the match is the last entry, or when the list is null or empty. For example, [{k=1},
     * {k=2}] with key k and value 1 gives {k=2}.
     */
    fun next(l: List<Map<String, Any?>>?, key: String, value: Any): Map<String, Any?>? {
        if (l == null) return null
        if (l.isEmpty()) return null
        val len = l.size
        (0 until len).forEach { i ->
            val item = l.get(i)

            if (item.contains(key) && value == item.get(key)) {
                return l.getOrNull(i + 1)
            }
        }
        return null
    }

    private val queue: MutableList<Map<String, Any?>> by lazy { mutableListOf() }

    /**
     * Finds this page by id in BaseActivity.page.data and opens the page after it with startTo. If
     * this is the last page, or the next page has no id, a translated message is logged and passed
     * to func. Nothing happens when the page list, its data or the current id is missing, or when
     * this page is not in the list.
     */
    fun startNext(func: (String) -> Unit) {
        val l = BaseActivity.page
        if (l == null) return
        if (l.data.isNullOrEmpty()) return
        val currentID = thisPage()?.id
        if (currentID.isNullOrEmpty()) {
            return
        }
        (0 until l.data.size).forEach { i ->
            if (l.data[i]?.id == currentID) {
                val next = l.data.getOrNull(i + 1)
                if (next == null) {
                    val tip = Translate.translate(Constant.TrasnKey.RF_NO_NEXT_PAGE_TO_START)
                    log(tip)
                    func(tip)
                    return
                }
                if (next.id.isNullOrEmpty()) {
                    val tip = Translate.translate(Constant.TrasnKey.RF_CANT_START_NEXT_PAGE_WITH_ID_IS_EMPTY)
                    log(tip)
                    func(tip)
                    return
                }
                startTo(next.id ?: "")
                return
            }
        }

    }

    /**
     * Starts the first entry after the one with the given id through the activity's start. func
     * runs only when no such entry exists, because the id was not found or is last; missing page
     * data shows an error and skips func.
     */
    fun startNext(id: String, func: () -> Unit) {
        val l = BaseActivity.page
        if (l == null) {
            val tip = Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_NO_PAGE)
            showMsg(tip)
            return;
        }
        if (l.data.isNullOrEmpty()) {
            val tip = Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_NO_PAGE)
            showMsg(tip)
            return
        }
        var find = false
        l.data.forEach { data ->
            if (data?.id == id) {
                find = true
            } else if (find) {
                (this.activity as BaseActivity).start(data)
                return
            }
        };

        func()
    }

    /**
     * Returns _new plus every key that exists only in _old, mapped to null. For example, old {a=1,
     * b=2} and new {a=3} give {a=3, b=null}.
     */
    fun trans(_old: Map<String, Any?>, _new: Map<String, Any?>): MutableMap<String, Any?> {
        val l = mutableMapOf<String, Any?>()
        l.putAll(_new)
        _old.forEach { (k, v) ->
            if (!l.contains(k)) {
                l[k] = null
            }
        }
        return l
    }

    fun startTo(id: String, _else: () -> Unit) {
        (this.activity as BaseActivity).startTo(id, _else)
    }

    fun startTo(id: String) {
        (this.activity as BaseActivity).startTo(id)
    }

    fun closeCurrentAndStartTo(id: String) {
        (this.activity as BaseActivity).closeThisAndStart(this, id)
    }

    /**
     * Only the exact string "true" turns the switch on; null or any other text turns it off.
     */
    fun setSwitchValue(id: String, value: String?) {
        idAt(id)?.apply {
            if (this is SwitchImpl) {
                this.setValue(value == "true")
            }
        }

    }

    /**
     * Only EditImpl and TextImpl widgets take a hint; any other widget is left unchanged.
     */
    fun setAsHint(id: String, value: String?) {
        val v = idAt(id) ?: return;
        if (v is EditImpl) {
            v.setHint(value)
        } else if (v is TextImpl) {
            v.setHint(value)
        }
    }


    /**
     * The value is set on any widget, but enable is applied only to an EditImpl.
     */
    fun setValueAndChaneEnable(id: String, value: String?, enable: Boolean) {
        val v = idAt(id) ?: return;
        v.setValue(value)
        if (v is EditImpl) {
            v.setEnabled(enable)
        }
    }


    fun requestFocus(id: String) {
        val v = idAt(id) ?: return;
        if (v is EditImpl) {
            v.tryRequestFocus()
        }
    }


    fun editAt(id: String, func: (v: EditImpl) -> Unit) {
        val v = idAt(id) ?: return;
        if (v is EditImpl) {
            func(v)
        }
    }

    fun listAt(id: String): ListImpl? {
        val v = idAt(id) ?: return null;
        return if (v is ListImpl) {
            v
        } else {
            null
        }
    }


    /**
     * Looks up the drawer under rootView; a null result is stored as null, so later calls look
     * again.
     */
    fun drawer(): DrawerLayout? {
        return _drawer ?: let {
            val r = rootView
            val d = r?.findViewById<DrawerLayout>(R.id.drawer)
            _drawer = d
            d
        }
    }

    fun moreMenuAt(id: String): MoreMenuImpl? {
        val v = idAt(id) ?: return null;
        return if (v is MoreMenuImpl) {
            v
        } else {
            null
        }
    }

    fun clearSpinner(id: String) {
        val v = idAt(id) ?: return;
        if (v is SpinnerImpl) {
            v.clearDisplay()
        }
    }

    fun spinnerAt(id: String, func: (v: SpinnerImpl) -> Unit) {
        val v = idAt(id) ?: return;
        if (v is SpinnerImpl) {
            func(v)
        }
    }


    /**
     * Reads the widget's string value before it may be cleared, so func receives the old value; a
     * null value becomes empty. A missing widget shows an error and func is not called.
     */
    fun getWidgetValueById(clear: Boolean, id: String, func: (String) -> Unit) {
        val v = idAt(id)
        if (v == null) {
            val tip = Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET)
            showMsg(tip)
            return
        }
        val r = v.valueAsString()
        if (clear) {
            v.setValue("")
        }
        func(r ?: "")
    }

    /**
     * Every widget view is tagged true while the page is resumed and false while it is paused,
     * overwriting the tag that deal set after parsing.
     */
    override fun onResume() {
        widgets.forEach {
            if (it is View) {
                it.setTag(true)
            }
        }
        super.onResume()
    }


    override fun onPause() {
        widgets.forEach {
            if (it is View) {
                it.setTag(false)
            }
        }
        super.onPause()
    }

    fun menuId(): String {
        return (this.activity as BaseActivity).menuId()
    }

    /**
     * Uses the same lookup as startNext(func), but failures throw exceptions with translated
     * messages instead of calling back, and the next page is opened with startToByCmd.
     */
    @Throws(Exception::class)
    fun startNextByCmd() {
        val l = BaseActivity.page
        if (l == null) {
            return
        }
        if (l.data.isNullOrEmpty()) {
            return;
        }
        val currentID = thisPage()?.id
        if (currentID.isNullOrEmpty()) {
            return;
        }

        (0 until l.data.size).forEach { i ->
            if (l.data[i]?.id == currentID) {
                val next = l.data.getOrNull(i + 1)
                if (next == null) {
                    throw Exception(Translate.translate(Constant.TrasnKey.RF_NO_NEXT_PAGE_TO_START))
                }

                val nextId = next.id
                if (nextId.isNullOrEmpty()) {
                    throw Exception(Translate.translate(Constant.TrasnKey.RF_CANT_START_NEXT_PAGE_WITH_ID_IS_EMPTY))
                }
                (activity as BaseActivity).startToByCmd(nextId)
                return;
            }
        }

    }

    /**
     * Sent through support as both conventions and id when an item in the list dialog is clicked.
     */
    val CONVENTIONS_DIALOG_SELECTED = "conventions_dialog_selected"

    /**
     * Built on first use from view_spinner_menu: a RecyclerView fed by _adapter, and a button that
     * dismisses the dialog.
     */
    private val _dialog by lazy {
        val vg = LayoutInflater.from(activity)
            .inflate(R.layout.view_spinner_menu, null)
        val l = vg.findViewById<RecyclerView>(R.id.recyclerView)
        l.layoutManager = LinearLayoutManager(activity)
        l.adapter = _adapter
        val dialog = AlertDialog.Builder(activity)
            .setView(vg)
            .create()
        val btn = vg.findViewById<TextView>(R.id.btn)
        btn.setOnClickListener {
            dialog.dismiss()
        }
        dialog
    }

    /**
     * Shows the dialog if it is hidden. On the first show where window attributes are available,
     * it sizes the width with AutoUtils, anchors the dialog to the bottom and sets a rounded
     * background. firstShow is cleared only at that point, so the styling is tried again later if
     * the attributes were null.
     */
    fun showDialog() {
        if (!_dialog.isShowing) {
            _dialog.show()
        }
        if (firstShow != true) {
            return
        }
        val p = _dialog.window?.attributes
        if (p == null) {
            return
        }
        firstShow = false
        p.width = AutoUtils.getPercentWidthSize(900)
        _dialog.window?.attributes = p
        _dialog.window?.setGravity(Gravity.BOTTOM)
        _dialog.window?.setBackgroundDrawableResource(R.drawable.base_bg_corner)
    }

    private var firstShow = true;
    fun dialog(): AlertDialog {
        return _dialog;
    }

    /**
     * Adapter for the dialog list; it keeps its own copy of the item strings.
     */
    inner class _Adapter : RecyclerView.Adapter<SpinnerImpl.Holder>() {
        var onClick: (p: Int) -> Unit = {}
        private val inflater by lazy { LayoutInflater.from(this@BaseF.activity) }
        val l = mutableListOf<String>()
        /**
         * Copies the given items, so later changes to the caller's list do not show until set is
         * called again.
         */
        fun set(l: MutableList<String>) {
            this.l.clear()
            this.l.addAll(l)
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerImpl.Holder {
            var root = inflater.inflate(R.layout.spinner_list_item, parent, false)
            return SpinnerImpl.Holder(root)
        }

        /**
         * A click first runs onClick, then sends CONVENTIONS_DIALOG_SELECTED as both conventions
         * and id, with event onItemClick, the dialog as the source and the position as text. In
         * this class support forwards these values to link, which runs them as a command or hands
         * them to eventInterceptor.
         */
        override fun onBindViewHolder(holder: SpinnerImpl.Holder, position: Int) {
            val str = l.getOrNull(position) ?: return
            holder.with(str)
            holder.label.setOnClickListener {
                onClick(position)
                this@BaseF.support(this@BaseF.CONVENTIONS_DIALOG_SELECTED)?.invoke(
                    this@BaseF.CONVENTIONS_DIALOG_SELECTED,
                    this@BaseF.CONVENTIONS_DIALOG_SELECTED,
                    "onItemClick",
                    this@BaseF._dialog,
                    position.toString()
                )
            }
        }

        override fun getItemCount(): Int {
            return l.size
        }


    }

    private val _adapter by lazy {
        _Adapter()
    }

    fun adapter(): _Adapter {
        return _adapter;
    }

    /**
     * Returns two entries: "data", which holds the activity data provider's values, and
     * "pageInput", which maps each EditAble's id to its value. Edits with a null or empty id are
     * left out, and when an id repeats the later value wins.
     */
    fun loadFromView(): Map<String, Any?> {
        val flatMap = mutableMapOf<String, Any?>()
        this.widgets.forEach { widget ->
            if (widget is EditAble) {
                val key = widget.id()
                if (!key.isNullOrEmpty()) {
                    val value = widget.value()
                    flatMap.put(key, value)
                }
            }
        }
        return mapOf("data" to this.dats().values(), "pageInput" to flatMap)
    }

    /**
     * A null or empty key is ignored, and so is an id that idAt cannot find.
     */
    fun setValue(key: String?, value: Any?) {
        if ((key.isNullOrEmpty())) {
            return
        }
        val w = idAt(key)
        w?.setCmdValue(value)
    }

    /**
     * Every widget's load receives the same map, which is then merged into the activity data
     * provider's map.
     */
    fun loadInput(){
        val r = mutableMapOf<String, Any?>()
        widgets.forEach { it.load(r) }
        dats().map().putAll(r)
    }
}
