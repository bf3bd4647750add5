/*
 * Runs the login screen. On init it restores the saved server URL and loads the language setting.
 * It then either goes straight to MainActivity, when auto-login is on and a token and a base URL
 * already exist, or wires the buttons and fetches the translated login texts. Login is two POSTs
 * in order: Api.key() returns an RSA public key and a loginKey, the password is encrypted with
 * that key, and Api.login() sends the username, the encrypted password and the loginKey. A token
 * in the reply is stored in jwt before the main screen opens. Changing the URL or the language
 * re-runs loadTexts so the labels follow the new choice.
 */
package com.obvetix.wms.saas.login

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.Key
import com.obvetix.wms.base.entity.User
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.main.MainActivity
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * The launcher: the server URL, the language of the login texts, then the key and the login.
 */
class LoginActivity : BaseActivity() {
    /**
     * Holds the saved server URL under SERVER_URL and is passed to Translate for the language
     * setting. It is created on first use, once the activity has a context.
     */
    private val config by lazy { getSharedPreferences("config", Context.MODE_PRIVATE) }
    /**
     * These are getters, not cached fields, so each access looks the view up again.
     */
    private val user: EditText get() = findViewById(R.id.id_user)
    private val pwd: EditText get() = findViewById(R.id.id_pwd)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wms_saas_login)
    }

    override fun init() {
        // Runs before Translate.init so that Api.BASE already holds the saved URL when the
        // callback tests it. A missing key gives an empty string, which leaves Api.BASE empty.
        serverUrl(config.getString(SERVER_URL, "") ?: "")
        Translate.init(config) {
            // The form is skipped only when all three hold: auto-login is enabled, jwt holds a
            // token, and a server URL is set. Otherwise the listeners are attached and the texts
            // fetched.
            if (Constant.Config.autoLogin && !jwt.isNullOrEmpty() && Api.BASE.isNotEmpty()) {
                toMain()
                return@init
            }
            findViewById<TextView>(R.id.id_btn).setOnClickListener { login() }
            findViewById<TextView>(R.id.changeServerUrl).setOnClickListener { askServerUrl() }
            findViewById<TextView>(R.id.changeLangZone).setOnClickListener { askLang() }
            findViewById<TextView>(R.id.copyText).setOnClickListener {
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("url", Api.BASE))
            }
            // With no server URL there is nowhere to fetch texts from, so the labels keep the
            // texts from the layout.
            if (Api.BASE.isNotEmpty()) loadTexts()
        }
    }

    /** The server URL sets both the API and the auth base. */
    private fun serverUrl(url: String) {
        val base = if (url.isEmpty() || url.endsWith("/")) url else "$url/"
        Api.BASE = base
        Api.AUTH = base
        findViewById<TextView>(R.id.copyText).text = base
    }

    private fun loadTexts() {
        // Fetches the KEYS texts for the current language, with progress shown and errors passed
        // to showMsg, then applies them to the button, both hints and the change-URL link.
        Translate.syncLogin(KEYS.toMutableList(), progress, { showMsg(it) }) {
            Translate.transLogin(Constant.TrasnKey.RF_LOGIN) { findViewById<TextView>(R.id.id_btn).text = it }
            Translate.transLogin(Constant.TrasnKey.RF_PLEASE_INPUT_USER) { user.hint = it }
            Translate.transLogin(Constant.TrasnKey.RF_PLEASE_INPUT_PWD) { pwd.hint = it }
            Translate.transLogin(Constant.TrasnKey.RF_CHANGESERVERURL) { findViewById<TextView>(R.id.changeServerUrl).text = it }
        }
        // Finds the display name of the current language among the enabled ones. If none matches,
        // the lang label is left unchanged.
        Translate.enableLangs(progress, { showMsg(it) }) { langs ->
            langs.firstOrNull { it.code == Translate.lang() }?.let { findViewById<TextView>(R.id.lang).text = it.name }
        }
    }

    private fun askLang() {
        Translate.enableLangs(progress, { showMsg(it) }) { langs ->
            AlertDialog.Builder(this).setItems(langs.map { it.name }.toTypedArray()) { _, i ->
                Translate.lang(langs[i].code ?: "")
                Translate.save(langs[i].code, config)
                loadTexts()
            }.show()
        }
    }

    private fun askServerUrl() {
        val root = layoutInflater.inflate(R.layout.view_server_input, null)
        val text = root.findViewById<EditText>(R.id.text)
        // Prefilled with the current base, which already carries the slash added by serverUrl.
        text.setText(Api.BASE)
        Translate.transLogin(Constant.TrasnKey.RF_PLEASE_INPUT_SERVER_URL) { text.hint = it }
        AlertDialog.Builder(this).setView(root).setPositiveButton(android.R.string.ok) { _, _ ->
            val url = text.text.toString().trim()
            // An entry that is empty after trim is refused with a translated message, and the old
            // URL is kept.
            if (url.isEmpty()) {
                Translate.transLogin(Constant.TrasnKey.RF_SERVER_URL_CANT_BE_EMPTY) { showMsg(it) }
            } else {
                // commit() writes synchronously, so the URL is stored before serverUrl and
                // loadTexts run.
                config.edit().putString(SERVER_URL, url).commit()
                serverUrl(url)
                loadTexts()
            }
        }.show()
    }

    private fun login() {
        val name = user.text.toString().trim()
        val password = pwd.text.toString()
        // Checks run in this order and only the first gap is reported: no server, then an empty
        // user name, then an empty password. The user name is trimmed but the password is not, so
        // spaces count as part of a password.
        val empty = when {
            Api.BASE.isEmpty() -> Constant.TrasnKey.RF_PLEASE_INPUT_SERVER_URL
            name.isEmpty() -> Constant.TrasnKey.RF_PLEASE_INPUT_USER
            password.isEmpty() -> Constant.TrasnKey.RF_PLEASE_INPUT_PWD
            else -> null
        }
        if (empty != null) {
            Translate.transLogin(empty) { showMsg(it) }
            return
        }
        Net.post().url(Api.key()).withCancelAble(this).execute(object : Callback<Key>() {
            override fun onComplete(t: Key?, responseMsg: String) {
                val key = t?.data
                // If either value is missing, the reply is handled as a failure and its message
                // shown. Otherwise the password is encrypted and the second request is sent.
                if (key?.loginKey == null || key.rsaPublicKey == null) onFailed(responseMsg) else login(name, encrypt(password, key.rsaPublicKey), key.loginKey)
            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    private fun login(name: String, password: String, loginKey: String) {
        Net.post().url(Api.login()).withCancelAble(this).loadPamara("username", name).loadPamara("password", password)
            .loadPamara("loginKey", loginKey).execute(object : Callback<User>() {
                override fun onComplete(t: User?, responseMsg: String) {
                    val token = t?.data?.token
                    // Success needs code "0" and a non-empty token. Otherwise msg() is shown,
                    // falling back to responseMsg when there is no User or no message.
                    if (t == null || t.code != "0" || token.isNullOrEmpty()) {
                        showMsg(t?.msg() ?: responseMsg)
                    } else {
                        // Stored in jwt, which the network layer sends as the jwt header and init
                        // checks for auto-login.
                        jwt = token
                        toMain()
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /** The password travels encrypted with the server's RSA public key. */
    private fun encrypt(text: String, publicKey: String): String {
        // The key arrives as Base64 of an X.509-encoded public key; a malformed key throws here,
        // inside the reply callback.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        // PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11, for
        // example 245 bytes with a 2048-bit key. toByteArray encodes the password as UTF-8.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // NO_WRAP keeps the Base64 output on one line, with no line breaks inside the parameter
        // value.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    private fun toMain() {
        startActivity(MainActivity::class.java)
        // finish() removes the login screen, so going back from the main screen does not return
        // here.
        finish()
    }

    companion object {
        const val SERVER_URL = "serverUrl"
        /**
         * Every text the login screen needs; syncLogin gets a new mutable copy on each call.
         */
        val KEYS = listOf(
            Constant.TrasnKey.RF_LOGIN, Constant.TrasnKey.RF_PLEASE_INPUT_USER, Constant.TrasnKey.RF_PLEASE_INPUT_PWD,
            Constant.TrasnKey.RF_CHANGESERVERURL, Constant.TrasnKey.RF_PLEASE_INPUT_SERVER_URL,
            Constant.TrasnKey.RF_SERVER_URL_CANT_BE_EMPTY
        )
    }
}
