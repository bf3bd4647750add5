/*
 * Drives the main screen: it loads the user's warehouses, makes one the default on the server,
 * then fetches and shows the menu for that warehouse as a three-column grid. The right-hand drawer
 * lists the warehouses, offers name search, language choice, refresh and log out. Data flows in a
 * chain: initWareHouseList picks the default, and updateDefaultWarehous calls askApi2QueryMenu
 * only after the server accepts it. The three adapters keep their own lists, and onClick and
 * onKeyDown read those lists by position. Dats and Translate hold shared state that refresh,
 * warehouse changes and log out clear or reload.
 */
package com.obvetix.wms.saas.main

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.I.OnClickListener
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.LangEntityData
import com.obvetix.wms.base.entity.UserInfo
import com.obvetix.wms.base.entity.WareHouse
import com.obvetix.wms.base.entity.WareHouseDataX
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.AutoEditImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.LogF
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.Menu
import com.obvetix.wms.saas.entity.MenuNavNode
import com.obvetix.wms.saas.login.LoginActivity
import com.zhy.autolayout.utils.AutoUtils

class MenuF : BaseF(),OnClickListener {
    /**
     * Each of these getters runs findViewById on requireView at every access, so they only work
     * while the fragment's view exists; requireView throws before creation or after destruction.
     */
    private val menus: RecyclerView get() = requireView().findViewById(R.id.menus)
    private val vtitle: TitleImpl get() = requireView().findViewById(R.id.vtitle)
    private val drawer: DrawerLayout get() = requireView().findViewById(R.id.drawer)
    private val refresh: View get() = requireView().findViewById(R.id.refresh)
    private val warehouses: RecyclerView get() = requireView().findViewById(R.id.warehouses)
    private val logOut: TextView get() = requireView().findViewById(R.id.logOut)
    private val autoComplete: AutoEditImpl get() = requireView().findViewById(R.id.autoComplete)
    private val changeLang: TextView get() = requireView().findViewById(R.id.changeLang)
    private val changeWarehouse: TextView get() = requireView().findViewById(R.id.changeWarehouse)
    private val lang: TextView get() = requireView().findViewById(R.id.lang)
    /**
     * Time of the last back press that showed the exit hint, in milliseconds; onKeyDown compares
     * new presses against it.
     */
    var lastPress= 0L



    /**
     * Language list adapter; it is built lazily and shared by the language dialog, which fills it
     * each time the dialog is shown.
     */
    val adapter:Adapter by lazy {
        Adapter()
    }
    /**
     * Built once on first use and reused afterwards, so its window layout is only adjusted once,
     * in showLangSelectDialog.
     */
    val langSelectDialog: AlertDialog by lazy {
        val root = LayoutInflater.from(activity).inflate(R.layout.view_dialog_lang_select, null)
        val dialog = AlertDialog.Builder(activity).setView(root).create()


        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.adapter = adapter

        val btn = root.findViewById<TextView>(R.id.btn)

        // The cancel text is set on every show, so it picks up a language change made while the
        // fragment is alive.
        dialog.setOnShowListener {
            btn.setText(Translate.translate(Constant.TrasnKey.RF_CANCLE))
        }
        btn.setOnClickListener{
            dialog.dismiss()
        }
        dialog
    }

    /**
     * Stays true until the dialog window attributes were actually applied, so a null window is
     * retried on the next show.
     */
    var langFirstShow=true



    override fun init() {
        // Menu items appear three per row; the menu list starts empty until askApi2QueryMenu fills
        // it.
        menus.layoutManager = GridLayoutManager(activity, 3)
        menus.adapter = menuAdapter
        vtitle.left.visibility = View.GONE
        vtitle.tvLeft.visibility = View.VISIBLE
        vtitle.menuMore(true)
        vtitle.right.setOnClickListener {
            if (drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT)
            }else{
                drawer.openDrawer(Gravity.RIGHT)
            }
        }
        // Refresh wipes both lists, the activity state and Dats, then reloads translations; only
        // after they load does it reload warehouses, which in turn sets the default and reloads
        // the menu.
        refresh.setOnClickListener {
            warehousAdapter.l.clear()
            warehousAdapter.notifyDataSetChanged()
            menuAdapter.l.clear()
            menuAdapter.notifyDataSetChanged()
            (getActivity() as MainActivity).clear()
            Dats.clear()
            Translate.load((getActivity() as BaseActivity)){
                initWareHouseList()
            }
        }
        drawer()?.addDrawerListener(object :DrawerLayout.DrawerListener{
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            // When the drawer opens, the search field is looked up off the UI thread and focused
            // back on the UI thread, so typing goes straight into the warehouse search.
            override fun onDrawerOpened(drawerView: View) {
                Util.Schedulers.runOnIO{
                    val edit=activity?.findViewById<AutoEditImpl>(R.id.autoComplete)
                    Util.Schedulers.runOnUI{
                        edit?.requestFocus()
                    }
                }
            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })


        warehouses.layoutManager = LinearLayoutManager(activity)
        warehouses.adapter = warehousAdapter

        // The user's name fills the left title text; a failed request leaves it unchanged.
        val net = Net.post().url(Api.USER_INFO).byF(this)
        net.execute(object : Callback<UserInfo>() {
            override fun onComplete(t: UserInfo?, responseMsg: String) {
                vtitle.tvLeft.setText(t?.data?.name)
            }

            override fun onFailed(msg: String) {

            }

        })
        initWareHouseList()
        logOut.setOnClickListener {
            logOut()
        }
        // Hidden input codes open the log screens
        autoComplete.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Matching uses the trimmed text, and the field is cleared right after opening LogF,
            // so the code does not stay in the search box.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim() == "------"){
                    (requireActivity() as BaseActivity).startFragment(LogF::class.java, "log")
                    autoComplete.setText("")
                }else if (s.toString().trim() == "111111"){
                    (requireActivity() as BaseActivity).startFragment(LogF::class.java, "request")
                    autoComplete.setText("")
                }
            }

        })

        changeLang.setText(Translate.translate(Constant.TrasnKey.RF_CHANGE_LANG))
        logOut.setText(Translate.translate(Constant.TrasnKey.RF_LOGOUT))
        changeWarehouse.setText(Translate.translate(Constant.TrasnKey.RF_CHANGE_WAREHOUSE))
        // Shows the current language's display name by matching Translate.lang() to each code; if
        // none matches, the label keeps its layout text.
        Translate.enableLangs(progress, onError = {},
            onSuccess = { langs ->
                val lang = Translate.lang()
                for (it in langs ){
                    if (lang == it.code){
                        this.lang.setText(it.name)
                        break
                    }
                }

            })
        lang.setOnClickListener {
            showLangSelectDialog()

        }
        (getActivity() as MainActivity).checkUpdate()
    }
    /**
     * Fetches warehouses and keeps only entries that have both a code and a name. The first entry
     * marked default is sent to updateDefaultWarehous, which also loads the menu. When no entry is
     * default, the drawer opens so the user can pick one.
     */
    fun initWareHouseList() {
        // Names collected in the same order as l, used as the search suggestions.
        val tmp = mutableListOf<String>()


        Net.post().url(Api.GET_WAREHOUSE).byF(this).execute(object : Callback<WareHouse>() {
            override fun onComplete(t: WareHouse?, responseMsg: String) {
                // Permission type "none", or a missing or empty list, counts as no access: the
                // user gets a message and the drawer opens, and no menu is requested.
                if (t?.data?.permissionType == "none" || t?.data?.warehouseList.isNullOrEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_LACK_WAREHOUSE_PERMISSIONS))
                    drawer.openDrawer(Gravity.RIGHT)
                } else {
                    val l = mutableListOf<WareHouseDataX>()
                    t?.data?.warehouseList?.forEach {
                        if (it?.warehouseCode.isNullOrEmpty() || it?.warehouseName.isNullOrEmpty()) {
                            return@forEach
                        }
                        l.add(it!!)
                        tmp.add(it?.warehouseName ?: "")
                        if (it?.isDefault == true) {
                            vtitle.center.setText(it.warehouseName)
                        }
                    }
                    warehousAdapter.set(l)
                    autoComplete.setValue(tmp)
                    // A suggestion is matched back to a warehouse by name, so with duplicate names
                    // the first one in l is chosen.
                    autoComplete.setOnItemClickListener { parent, view, position, id ->
                        val str = parent?.getItemAtPosition(position)
                        for (it in l) {
                            if (it.warehouseName == str) {
                                updateDefaultWarehous(it)
                                break
                            }
                        }
                    }
                    // Only the first default entry is used; for example, with defaults at
                    // positions 2 and 4, only position 2 is sent to the server.
                    var find = false

                    for (it in l) {
                        if (it.isDefault == true) {
                            find = true

                            updateDefaultWarehous(it)
                            break
                        }
                    }
                    if (!find) {
                        drawer.openDrawer(Gravity.RIGHT)
                    }


                }


            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    /**
     * On first use the window is sized, anchored to the bottom and given its background. Every
     * call fetches the enabled languages into the adapter and shows the dialog; errors are shown
     * as a message.
     */
    fun showLangSelectDialog() {
        if (langFirstShow){
            val pamaras = langSelectDialog.window?.attributes
            if (pamaras != null) {
                langFirstShow=false
                pamaras.width = AutoUtils.getPercentWidthSize(978)
                pamaras.width = AutoUtils.getPercentWidthSize(900)
                langSelectDialog.window?.attributes = pamaras
                langSelectDialog.window?.setGravity(Gravity.BOTTOM)
                langSelectDialog.window?.setBackgroundDrawableResource(R.drawable.clz)
            }
        }

        Translate.enableLangs(progress, {showMsg(it) },
            onSuccess = { _langs ->
                adapter.set(_langs)
            })
        langSelectDialog.show()

    }

    /**
     * Empties the menu grid and the stored actions before the request, so a failed or denied
     * request never leaves the previous warehouse's menu visible.
     */
    fun askApi2QueryMenu() {
        menuAdapter.set(emptyList())
        Dats.clearAction()


        val net = Net.post().url(Api.GET_MENU).byF(this)
        net.execute(object : Callback<Menu>() {
            override fun onComplete(t: Menu?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                } else {
                    // Only code "0" counts as success; any other code shows the server message.
                    if (t.code != "0") {
                        showMsg(t.message ?: "")
                    } else {
                        val l = mutableListOf<MenuNavNode>()
                        // Null nodes are skipped; if every node is null the result counts as empty
                        // and the missing-permission message is shown.
                        t.data?.navNodes?.forEach {
                            l.add(it ?: return@forEach)
                        }
                        if (l.size == 0) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_LACK_MENU_PERMISSIONS))

                        } else {

                            menuAdapter.set(l)
                            // Action nodes are stored only when at least one menu node exists.
                            Dats.withAction(t.data?.actionNodes)
                        }

                    }
                }

            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    /**
     * Sends the warehouse id under "value". Local state changes only after the server reports no
     * error, and then the menu for the new warehouse is requested.
     */
    fun updateDefaultWarehous(it: WareHouseDataX) {
        val net = Net.post().url(Api.UPDATE_DEFAULT_WAREHOUSE).byF(this)
            .loadPamara("value", it.warehouseId)
        net.execute(object : Callback<BaseEntity>() {
            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                } else {
                    // On an error the menu and default flags stay as they were; an empty error
                    // message is not shown.
                    if (t.error()) {
                        val msg = t._msg()
                        if (!msg.isNullOrEmpty()) {
                            showMsg(msg)
                        }

                        return
                    }


                    // Inside this lambda `it` is each adapter entry; the parameter `it` below is
                    // marked afterwards, so exactly one entry shows the check when it is the same
                    // object held in the list.
                    warehousAdapter.l.forEach {
                        it.isDefault = false
                    }
                    it.isDefault = true
                    vtitle.center.setText(it.warehouseName)
                    warehousAdapter.notifyDataSetChanged()



                    // Temporary data tied to the previous warehouse is cleared before the new menu
                    // is requested.
                    Dats.cleanTmp()

                    askApi2QueryMenu()
                    autoComplete.setText("")
                }
            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    /**
     * Both success and failure go to toLogin, so the local session always ends, whatever the
     * server answers.
     */
    fun logOut() {
        val netJob = Net.post().url(Api.logout()).byF(this)
        netJob.execute(object : Callback<String>() {
            override fun onComplete(t: String?, responseMsg: String) {

                toLogin()
            }

            override fun onFailed(msg: String) {

                toLogin()

            }

        })
    }

    fun toLogin() {
        // commit writes synchronously, so the token is gone before LoginActivity starts.
        requireActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
            .remove("jwt").commit()
        Dats.clear()
        startActivity(LoginActivity::class.java)
        activity?.finish()
    }

    val warehousAdapter by lazy {
        WarehousAdapter()
    }

    /**
     * The check icon is visible only for the entry whose isDefault is true; false or null hide it.
     */
    class WHolder(val _root: View) : RecyclerView.ViewHolder(_root) {
        val label = _root!!.findViewById<TextView>(R.id.label)
        val icon = _root!!.findViewById<ImageView>(R.id.iv)
        fun with(item: WareHouseDataX) {
            label.setText(item.warehouseName)
            if (item.isDefault == true) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }
    }

    inner class WarehousAdapter : RecyclerView.Adapter<WHolder>() {
        val inflater by lazy {
            LayoutInflater.from(activity)
        }
        /**
         * Backing list that onClick and updateDefaultWarehous read and change directly by
         * position.
         */
        val l = mutableListOf<WareHouseDataX>()
        fun set(l: List<WareHouseDataX>) {
            this.l.clear()
            this.l.addAll(l)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return l.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WHolder {
            return WHolder(inflater.inflate(R.layout.view_main_warehouse_item, parent, false))
        }

        override fun onBindViewHolder(holder: WHolder, position: Int) {
            val it = l.getOrNull(position) ?: return
            holder.with(it)
            // The click handler captures the bind position and routes through onClick with the
            // warehouses list as the source.
            holder._root!!.setOnClickListener {
                onClick(warehouses, position)
            }

        }
    }

    inner class MenuAdapter : RecyclerView.Adapter<Holder>() {
        val inflater by lazy {
            LayoutInflater.from(activity)
        }
        val l = mutableListOf<MenuNavNode>()
        /**
         * A null list is treated as empty, which is how askApi2QueryMenu clears the grid.
         */
        fun set(l: List<MenuNavNode>?) {
            this.l.clear()
            if (l != null) {
                this.l.addAll(l)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return l.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(inflater.inflate(R.layout.view_main_menu_item, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val it = l.getOrNull(position) ?: return
            holder.with(it)
            holder._root!!.setOnClickListener {
                onClick(menus, position)
            }
        }

    }

    /**
     * Both labels show the same name. The icon is looked up by node id in map, with
     * R.drawable.other as the fallback argument to getOr; a null id is looked up as "".
     */
    inner class Holder(val _root: View) : RecyclerView.ViewHolder(_root) {
        val label = _root!!.findViewById<TextView>(R.id.label)
        val label1 = _root!!.findViewById<TextView>(R.id.label1)
        val imageView = _root!!.findViewById<ImageView>(R.id.iv)
        fun with(item: MenuNavNode) {
            label.setText(item.name)
            label1.setText(item.name)
            imageView.setImageResource(map.getOr(item.id ?: "", R.drawable.other))
        }

    }

    /**
     * Maps keyCode to a menu slot as keyCode - 7, so keyCode 8 opens the first item and keyCode 10
     * the third, as long as that slot exists. Any other key returns false.
     */
    override fun onKeyDown(keyCode: Int): Boolean {
        val index = keyCode - 8 + 1
        if (index <= menuAdapter.getItemCount() && index > 0) {
            onClick(menus, index - 1)
            return false
        } else if (4 == keyCode) {
            val current = System.currentTimeMillis()
            if (current - lastPress >= (2 * 1000)) {
                lastPress = current
                showMsg(Translate.translate(Constant.TrasnKey.RF_PRESS_ONCE_MORE_TO_EXIT))
                return true
            }
        }
        return false
    }

    /**
     * Any source other than menus is treated as the warehouse list.
     */
    override fun onClick(view: RecyclerView, pos: Int) {
        if (view == menus) {
            val get = menuAdapter.l.getOrNull(pos)
            if (get == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                return
            }
            // The chosen node is stored on BaseActivity before Menu2F starts, so the next screen
            // can read it.
            BaseActivity.set_1_menu(get)
            (activity as BaseActivity).startFragment(Menu2F::class.java, MainActivity.MENU2)
        } else {
            val it = warehousAdapter.l.getOrNull(pos) ?: return
            // Tapping the current default does nothing, which avoids a server call and a menu
            // reload.
            if (it.isDefault == true) {
                return
            }
            updateDefaultWarehous(it)
        }

    }

    override fun onResume() {
        super.onResume()
        autoComplete.requestFocus()
    }
    inner class Adapter() : RecyclerView.Adapter<SpinnerImpl.Holder>() {
        val inflater by lazy {
            LayoutInflater.from(activity)
        }
        val l = mutableListOf<LangEntityData>()

        fun set(l: List<LangEntityData>) {
            this.l.clear()
            this.l.addAll(l)
            notifyDataSetChanged()
        }



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerImpl.Holder {
            val view = inflater.inflate(R.layout.item_text, parent, false)
            return SpinnerImpl.Holder(view)
        }

        override fun onBindViewHolder(holder: SpinnerImpl.Holder, position: Int) {
            val it = l.getOrNull(position) ?: return
            holder.with(it.name ?: "")
            holder.label.setOnClickListener {
                // Picking a different code updates the current language, saves it and tells
                // MainActivity; picking the current one only closes the dialog.
                if (l[position].code != Translate.lang()) {
                    Translate.lang(l[position].code ?: "")
                    Translate.save(l[position].code ?: "", null)

                    langSelectDialog.dismiss()
                    (getActivity() as MainActivity).onLangChanged()
                }else{
                    langSelectDialog.dismiss()
                }

            }
        }

        override fun getItemCount(): Int {
            return l.size
        }
    }
    override fun getLayoutRes(): Int {
        return R.layout.activity_wms_saas_main
    }

    override fun useTemplete() = false


    val menuAdapter by lazy { MenuAdapter() }
    /**
     * Menu node ids mapped to icons; an id not listed here falls back to the generic icon in
     * Holder.
     */
    val map by lazy {
        mapOf(
            "checkIn" to R.drawable.receipt,
            "putaway" to R.drawable.putaway,
            "pick" to R.drawable.pick,
            "shipping" to R.drawable.dock,
            "inventory" to R.drawable.stock,
            "cycleCount" to R.drawable.cycle,
            "replenishment" to R.drawable.replish,
            "other" to R.drawable.other,
            "checking" to R.drawable.ic_checking,
            "load" to R.drawable.load,
            "collectGoods" to R.drawable.stage
        )
    }




}
