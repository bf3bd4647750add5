package com.obvetix.wms.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.base.weiget.viewImpl.Progress
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.MenuChildren
import com.obvetix.wms.saas.entity.MenuNavNode
import java.lang.ref.WeakReference

/**
 * Host of the page fragments. Pages form a stack keyed by their tag, the page id; only the top
 * one is shown and receives the key presses. The stack is updated at once, the fragment
 * transactions follow on the UI thread.
 */
open class BaseActivity : AppCompatActivity(), CancelAble {

    /**
     * Shared by every BaseActivity; none of this passes through an intent or saved state.
     */
    companion object {
        /**
         * Pages of the module being opened, set before CommonActivity starts.
         */
        var page: Page? = null

        /**
         * The first-level menu node picked in the main menu.
         */
        var menu: MenuNavNode? = null

        fun set_1_menu(m: MenuNavNode) {
            menu = m
        }

        /**
         * The login token, kept in SharedPreferences "config" under "jwt"; null removes it.
         */
        var jwt: String?
            get() = config().getString("jwt", null)
            set(value) {
                // commit, not apply, so the change is on disk before the setter returns.
                config().edit().putString("jwt", value).commit()
            }

        private fun config() = App.instance().getSharedPreferences("config", Context.MODE_PRIVATE)

        fun claerPageCache() {
            // Takes the same lock that guards the page stack and that startFromServer and
            // startById use for the cache.
            synchronized(BaseActivityLock) { BaseActivityPageCache.clear() }
        }
    }

    var menuId: String = ""

    fun menuId(): String = menuId

    val clzs: MutableMap<String, Class<*>> get() = BaseActivityClzs

    fun datProvider(): DatProviderImpl = BaseActivityDatProvider

    /**
     * Lazy, so no Progress is made until one is needed. track adds it to the shared list, and
     * onDestroy removes it again.
     */
    private val _progress = lazy { track(Progress(this)) }
    private val _progress_2 = lazy { track(Progress(this)) }

    /**
     * For the pages' requests.
     */
    val progress: Progress by _progress

    /**
     * For the activity's own loads (translations, page lists).
     */
    val progress_2: Progress by _progress_2

    private fun track(p: Progress): Progress {
        synchronized(BaseActivityProgress) { BaseActivityProgress.add(p) }
        return p
    }

    fun showProgress(): Progress {
        progress.show()
        return progress
    }

    /**
     * The pages, bottom first.
     */
    private val stack = mutableListOf<BaseF>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pages are built from page data held in memory, which a saved state does not carry, so
        // nothing is restored.
        super.onCreate(null)
        // Weak references, so the list does not keep a finished activity alive. toLogin finishes
        // every activity still listed.
        synchronized(BaseActivityActivitys) { BaseActivityActivitys.add(WeakReference(this)) }
    }

    /**
     * init() runs once, after the subclass's onCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        init()
    }

    open fun init() {
    }

    override fun onDestroy() {
        synchronized(BaseActivityActivitys) {
            // Also drops entries whose activity has already been collected.
            BaseActivityActivitys.removeAll { it.get() == null || it.get() == this }
        }
        for (p in listOf(_progress, _progress_2)) {
            // Skips a Progress that was never created, so closing does not build one just to
            // dismiss it.
            if (!p.isInitialized()) continue
            p.value.dismiss()
            synchronized(BaseActivityProgress) { BaseActivityProgress.remove(p.value) }
        }
        super.onDestroy()
    }

    override fun canceled(): Boolean {
        return isFinishing || isDestroyed
    }

    /**
     * The top page gets the key first; a back key it leaves alone closes the top page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no page, the back key goes to back(), which finishes the activity.
        if (topF()?.onKeyDown(keyCode) == true) return true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showMsg(msg: String?) {
        Util.Toast.show(msg)
    }

    fun logAndShow(msg: String?) {
        // A null or empty message is neither logged nor shown.
        if (msg.isNullOrEmpty()) return
        Util.Schedulers.runOnIO(BaseActivityLogMsg(msg))
        showMsg(msg)
    }

    /**
     * False, after a message, when the module has no pages.
     */
    fun checkPage(p: Page?): Boolean {
        // A null page counts as having no pages.
        if (p?.data.isNullOrEmpty()) {
            logAndShow(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_NO_PAGE))
            return false
        }
        return true
    }

    fun startActivity(clz: Class<*>) {
        startActivity(Intent(this, clz))
    }

    /**
     * Loads the module's pages from the server, then runs func.
     */
    fun startFromServer(item: MenuChildren, func: () -> Unit) {
        // An item without an id does nothing, and func does not run.
        val id = item.id ?: return
        Dats.pageAt(this, id) { l ->
            val p = Page("0", l, null, true)
            // Cached under the menu id, so startById can reopen the module without asking the
            // server.
            synchronized(BaseActivityLock) { BaseActivityPageCache[id] = p }
            page = p
            func()
        }
    }

    /**
     * Takes the module's pages from the cache, then runs func; throws when they are not there.
     */
    @Throws(Exception::class)
    fun startById(id: String, func: () -> Unit) {
        // The throw comes before the assignment, so page keeps its old value when id is not
        // cached.
        page = synchronized(BaseActivityLock) { BaseActivityPageCache[id] }
            ?: throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_NO_PAGE))
        func()
    }

    fun startFragment(clz: Class<out BaseF>, tag: String) {
        // The fragment class needs a no-argument constructor. Reflection throws otherwise, and
        // that throw reaches the caller.
        push(clz.getDeclaredConstructor().newInstance(), tag)
    }

    fun startFragment(p: PageData) {
        // Errors are logged and shown, not thrown. startToByCmd is the variant that lets them
        // through.
        try {
            push(newPage(p), p.id)
        } catch (e: Exception) {
            Util.Schedulers.runOnIO(BaseActivityLogThrowable(e))
            showMsg(e.message)
        }
    }

    fun start(p: PageData) {
        startFragment(p)
    }

    fun startTo(id: String) {
        startTo(id) {
            logAndShow(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE) + " : " + id)
        }
    }

    fun startTo(id: String, _else: () -> Unit) {
        val p = pageOf(id)
        if (p == null) _else() else startFragment(p)
    }

    @Throws(Exception::class)
    fun startToByCmd(id: String) {
        val p = pageOf(id)
            ?: throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE) + " : " + id)
        push(newPage(p), p.id)
    }

    private fun pageOf(id: String): PageData? = page?.data?.firstOrNull { it.id == id }

    @Throws(Exception::class)
    private fun newPage(p: PageData): BaseF {
        val clz = clzs[p.clz ?: ""]
            ?: throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR) + " : " + p.clz)
        val f = clz.getDeclaredConstructor().newInstance() as BaseF
        f.pageWith(p)
        return f
    }

    /**
     * With duplicate tags, the topmost page is found.
     */
    fun findF(id: String): BaseF? = synchronized(BaseActivityLock) { stack.lastOrNull { it.tag == id } }

    fun findTopF(): BaseF? = synchronized(BaseActivityLock) { stack.lastOrNull() }

    fun topF(): BaseF? = findTopF()

    fun ids(func: (MutableSet<String>) -> Unit) {
        // func gets a copy, so changing it leaves the stack alone. Untagged pages are left out,
        // and a duplicate tag appears once.
        func(synchronized(BaseActivityLock) { stack.mapNotNull { it.tag }.toMutableSet() })
    }

    /**
     * Closes f; the activity finishes when no page is left.
     */
    fun pop(f: BaseF) {
        drop(listOf(f))
        // Closing the last page finishes the activity.
        if (findTopF() == null) finish()
    }

    fun back() {
        val f = findTopF()
        if (f == null) finish() else pop(f)
    }

    /**
     * Closes every page above the one tagged id.
     */
    fun popTo(id: String) {
        synchronized(BaseActivityLock) {
            // The topmost page with that tag stays; only the pages above it close.
            val i = stack.indexOfLast { it.tag == id }
            if (i < 0) {
                Util.Schedulers.runOnIO(BaseActivityLogMsg("popTo: no page $id"))
                return
            }
            // Copied because subList is a view of stack, which drop changes.
            drop(stack.subList(i + 1, stack.size).toList())
        }
    }

    @Throws(Exception::class)
    fun popToByCmd(id: String) {
        if (findF(id) == null) {
            throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE) + " : " + id)
        }
        popTo(id)
    }

    /**
     * Closes the page tagged id; the pages above it stay.
     */
    fun close(id: String) {
        // Every page with this tag closes.
        drop(synchronized(BaseActivityLock) { stack.filter { it.tag == id } })
    }

    /**
     * Closes f at once, not after the pending transactions.
     */
    fun closeNow(f: BaseF) {
        drop(listOf(f))
        // Runs the committed removal now instead of later. The FragmentManager needs this call on
        // the main thread.
        supportFragmentManager.executePendingTransactions()
    }

    @Throws(Exception::class)
    fun closeByCmd(f: BaseF) {
        // Only a page still on the stack can be closed this way.
        if (synchronized(BaseActivityLock) { !stack.contains(f) }) {
            throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE) + " : " + f.tag)
        }
        pop(f)
    }

    @Throws(Exception::class)
    fun closeByCmd(id: String) {
        if (findF(id) == null) {
            throw Exception(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE) + " : " + id)
        }
        close(id)
    }

    fun closeThisAndStart(f: BaseF, id: String) {
        drop(listOf(f))
        startTo(id)
    }

    /**
     * Goes back to the page toId, then starts startId and the further ids, in that order.
     */
    fun closeToAndStart(toId: String, startId: String, vararg more: String) {
        // If toId is not on the stack, nothing closes, but startId and the rest still start.
        popTo(toId)
        startTo(startId)
        more.forEach { startTo(it) }
    }

    fun remove(clz: Class<BaseF>) {
        // Matches the exact class; instances of subclasses stay.
        drop(synchronized(BaseActivityLock) { stack.filter { it.javaClass == clz } })
    }

    fun remove(clzs: MutableList<Class<BaseF>>) {
        drop(synchronized(BaseActivityLock) { stack.filter { clzs.contains(it.javaClass) } })
    }

    private fun push(f: BaseF, tag: String?) {
        synchronized(BaseActivityLock) {
            val t = supportFragmentManager.beginTransaction()
            // The old top is hidden, not removed, so it keeps its state until it shows again.
            stack.lastOrNull()?.let { t.hide(it) }
            t.add(android.R.id.content, f, tag)
            // The stack changes at once; the fragment appears when the transaction runs.
            stack.add(f)
            // Allowing state loss keeps a push after onSaveInstanceState from throwing. onCreate
            // restores nothing anyway.
            t.commitAllowingStateLoss()
        }
    }

    /**
     * Removes the given pages and shows the new top.
     */
    private fun drop(fs: List<BaseF>) {
        synchronized(BaseActivityLock) {
            // Nothing to do when fs is empty or none of it is on the stack.
            if (fs.isEmpty() || !stack.removeAll(fs)) return
            val t = supportFragmentManager.beginTransaction()
            fs.forEach { t.remove(it) }
            // The new top was hidden by push, so it is shown again here.
            stack.lastOrNull()?.let { t.show(it) }
            t.commitAllowingStateLoss()
        }
    }
}
