/*
 * Runs the login screen. It fills in the saved account, and it enables the login button only while
 * both the account and password fields are non-empty. On first entry it shows a privacy-agreement
 * dialog, and accepting it starts the push and map SDKs. Login sends the credentials, saves the
 * returned token, area and coordinates in DataServer and registers a push alias. It then fetches
 * the account details, and it opens MainActivity only when that reply has code 1. The two text
 * watchers share the hasAccount and hasPwd flags, and login is blocked unless
 * DataServer.mAgreePrivacyAgreement is true.
 */
package com.jaltelio.company_client.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import cn.jiguang.api.JCoreInterface
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.amap.api.maps.MapsInitializer
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.common_library.interfaces.MyTextWatcher
import com.jaltelio.common_library.utils.AnimatorUtils
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.LoginModel
import com.jaltelio.company_client.data.model.response.InfoModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.WebActivity
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*


class LoginActivity: BaseActivity(), View.OnClickListener {
    // Whether the account field is non-empty. Both watchers read it, together with hasPwd, to
    // decide whether the login button is enabled.
    private var hasAccount = false
    // Whether the password field is non-empty. Only the password watcher sets it, and it starts
    // false, so the button stays disabled until something is typed.
    private var hasPwd = false
    // Tracks whether the password is currently shown as plain text; pwd_switch flips it on each
    // click.
    private var openPwd = false
    //登录中的loading（懒加载）
    private val loading: Dialog by lazy {
        DialogUtil.loadingTextDialog(this, "正在登录...")
    }
    // Holds only the login request so onDestroy can dispose it; the account-info request is
    // registered through addDisposables instead.
    private var subscribe: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .reset() //重置沉浸式框架
            .init() //初始化

        setContentView(R.layout.activity_login)
        // Must run after setContentView, because it reaches the synthetic views of activity_login.
        initDefaultShowView()
    }


    private fun initDefaultShowView() {
        // The text is set before the watcher is attached at the addTextChangedListener call, so
        // the watcher does not fire here and hasAccount has to be computed by hand just below.
        et_account.setText(DataServer.mUserAccount)//默认用户名
        // Puts the cursor after the prefilled account, for example at position 5 for a
        // five-character name.
        et_account.setSelection(DataServer.mUserAccount.length)//默认指针位置
        et_account.requestFocus()
        hasAccount = !TextUtils.isEmpty(DataServer.mUserAccount)
        if (hasAccount) {
            img_clean.visibility = View.VISIBLE
        }
        et_account.addTextChangedListener(mAccountTextWatcher) //用户名输入监听
        et_password.addTextChangedListener(mPasswordTextWatcher) //密码输入监听
        btn_login.setOnClickListener(this)
        img_clean.setOnClickListener(this)
        rlIvAgreement.setOnClickListener(this)
        tvAgreementUser.setOnClickListener(this)
        tvAgreementPrivate.setOnClickListener(this)
        pwd_switch.setOnClickListener(this)
        // Disabled explicitly because hasPwd is still false; the watchers only update the button
        // once the user types.
        btn_login.isEnabled = false //不能点击
        //首次进入需要提示用户隐私协议
        if (!DataServer.mReadPrivacyAgreement) {
            DialogUtil.showPrivacyAgreementDialog(
                this, {
                    // First callback: accepting marks the agreement as read and agreed, ticks the
                    // checkbox, and only then starts JPush, JCollectionAuth consent and the AMap
                    // privacy flags.
                    DataServer.mReadPrivacyAgreement = true
                    DataServer.mAgreePrivacyAgreement = true
                    imgAgreement.setImageResource(R.mipmap.cb_yes)
                    JCoreInterface.setWakeEnable(this, false)
                    JPushInterface.setDebugMode(true)
                    JPushInterface.init(this)
                    JCollectionAuth.setAuth(this, true)
                    MapsInitializer.updatePrivacyShow(this, true, true)
                    MapsInitializer.updatePrivacyAgree(this, true)
                },
                {
                    // The second and third callbacks open the user agreement and the privacy terms
                    // in WebActivity; the dialog stays in place.
                    startActivity(
                        Intent(this, WebActivity::class.java)
                            .putExtra("title", "用户协议")
                            .putExtra(
                                "url",
                                "https://apk.company.example/agreement/terms.html?type=0"
                            )
                    )
                },
                {
                    startActivity(
                        Intent(this, WebActivity::class.java)
                            .putExtra("title", "隐私条款")
                            .putExtra(
                                "url",
                                "https://apk.company.example/agreement/terms.html?type=1"
                            )
                    )
                }, {
                    // The fourth callback closes the login screen.
                    finish()
                }
            )
        }
        // Syncs the checkbox image with the stored agreement flag on every entry. This covers the
        // case where the dialog was skipped.
        if (!DataServer.mAgreePrivacyAgreement) {
            imgAgreement.setImageResource(R.mipmap.cb_no)
        } else {
            imgAgreement.setImageResource(R.mipmap.cb_yes)
        }
    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_clean -> { //更换账户
                // Clearing the text fires mAccountTextWatcher, which also hides img_clean and
                // disables the login button.
                et_account.setText("")
                hasAccount = false
            }
            R.id.btn_login -> { //登录
                login()
            }
            R.id.pwd_switch -> {
                if (openPwd) {
                    imgPwd.setBackgroundResource(R.mipmap.icon_pwd_close)
                    // Switches back to masked input, then moves the cursor to the end of the
                    // existing text.
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    et_password.setSelection(et_password.text.length)
                    openPwd = false
                } else {
                    imgPwd.setBackgroundResource(R.mipmap.icon_pwd_open)
                    // HideReturnsTransformationMethod shows the characters in plain form; the
                    // cursor is again moved to the end.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    et_password.setSelection(et_password.text.length)
                    openPwd = true
                }
            }
            R.id.rlIvAgreement -> {
                // Toggles the shared agreement flag and its checkbox image. login() reads this
                // flag before sending anything.
                if (DataServer.mAgreePrivacyAgreement) {
                    DataServer.mAgreePrivacyAgreement = false
                    imgAgreement.setImageResource(R.mipmap.cb_no)
                } else {
                    DataServer.mAgreePrivacyAgreement = true
                    imgAgreement.setImageResource(R.mipmap.cb_yes)
                }
            }
            R.id.tvAgreementPrivate -> {
                startActivity(Intent(this, WebActivity::class.java).putExtra("title", "隐私条款").putExtra("url", "https://apk.company.example/agreement/terms.html?type=1"))
            }
            R.id.tvAgreementUser -> {
                startActivity(Intent(this, WebActivity::class.java).putExtra("title", "用户协议").putExtra("url", "https://apk.company.example/agreement/terms.html?type=0"))
            }
        }
    }

    //用户名监听事件
    private val mAccountTextWatcher = object : MyTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Reads the field itself rather than s, and trims nothing, so a single space counts as
            // a non-empty account.
            hasAccount = !TextUtils.isEmpty(et_account.text.toString())//是否为空
            if (hasAccount) {
                img_clean.visibility = View.VISIBLE
            } else {
                img_clean.visibility = View.GONE
            }
            // The button is enabled only when both flags are true; otherwise it is dimmed to half
            // opacity and disabled.
            if (hasAccount && hasPwd) {
                btn_login.alpha = 1f
                btn_login.isEnabled = true
            } else {
                btn_login.alpha = 0.5f
                btn_login.isEnabled = false
            }
        }
    }
    //密码监听事件
    private val mPasswordTextWatcher = object : MyTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Updates only the password flag; the account flag comes from the other watcher or
            // from initDefaultShowView.
            hasPwd = !TextUtils.isEmpty(et_password.text.toString())//是否为空
            if (hasAccount && hasPwd) {
                btn_login.alpha = 1f
                btn_login.isEnabled = true
            } else {
                btn_login.alpha = 0.5f
                btn_login.isEnabled = false
            }
        }
    }

    private fun login() {
        // A login attempt without the ticked agreement only shows a toast; no request is made and
        // the loading dialog is not shown.
        if (!DataServer.mAgreePrivacyAgreement) {
            toast("请勾选并同意《用户协议》和《隐私条款》")
            return
        }
        loading.show()
        // Counts a login attempt as having read the agreement, so the first-entry dialog is not
        // shown again.
        DataServer.mReadPrivacyAgreement = true
        val map: HashMap<String, String> = HashMap()
        map["loginName"] = et_account.text.toString()
        map["password"] = et_password.text.toString()
        // Sent as a fixed value with every request.
        map["loginType"] = "1"
        // The request runs on an IO thread, and its results are delivered on the main thread so
        // they can touch views. The error handler and the completion handler each dismiss the
        // loading dialog.
        subscribe = RetrofitManager.apiHelper.login(map)//网络请求
            .subscribeOn(Schedulers.io())//请求开启线程
            .observeOn(AndroidSchedulers.mainThread())//回调主线程
            .subscribe({
                showLoginResult(it)
            }, {
                it.printStackTrace()
                loading.dismiss()
                toast("登录失败")
            }, {
                loading.dismiss()
            })
    }

    private fun showLoginResult(model: LoginModel) {
        if (model.success) {
            // Clears agreement consent after a successful login, so the next visit to this screen
            // shows the checkbox unticked and consent must be given again.
            DataServer.mAgreePrivacyAgreement = false
            DataServer.mUserAccount = et_account.text.toString()//记录账号
            DataServer.mUserToken = model.data.token
            DataServer.mUserType = model.data.enterpriseType
            DataServer.mAffairsEnable = model.data.enable
            DataServer.mUserCityCode = model.data.districtFullSpell //汉字全拼
            DataServer.mUserAreaCode = model.data.code //地区编号
            //地区编号以4117或4103开头的为特殊用户
            DataServer.mSpecialUser = DataServer.mUserAreaCode.startsWith("4117") || DataServer.mUserAreaCode.startsWith("4103")
            //没有坐标时使用默认坐标
            DataServer.mUserLat = model.data.lat.let {
                if (it.isNullOrEmpty()) {
                    "34.7566100641"
                } else {
                    it
                }
            }
            DataServer.mUserLon = model.data.lng.let {
                if (it.isNullOrEmpty()) {
                    "113.64964385"
                } else {
                    it
                }
            }
            val alias = model.data.alias //推送别名
            // Registers the returned alias with JPush; the 0 passed is the sequence number of this
            // call.
            JPushInterface.setAlias(applicationContext, 0, alias)
            //获取用户详细信息
            getAccountInfo()
        } else {
            toast(model.msg)
            // A rejected login shakes both input rows and shows the server's message.
            AnimatorUtils.showVibrateAnimator(lay_account)
            AnimatorUtils.showVibrateAnimator(lay_password)
        }
    }
    private fun getAccountInfo() {
        addDisposables(RetrofitManager.apiOrderHelper.getAccountInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    showAccountInfo(it)
                },
                {
                    // An error here is only printed; the user stays on the login screen with no
                    // message.
                    it.printStackTrace()
                }))
    }
    private fun showAccountInfo(model: InfoModel) {
        // Only code 1 is treated as success. Any other code shows the server message and stays on
        // this screen.
        if (model.code == 1) { //获取数据成功
            DataServer.mUserId = model.data.operId
            DataServer.mUserNickName = model.data.nickname
            // Replaces the account saved at login with the server's loginName, which
            // initDefaultShowView prefills next time.
            DataServer.mUserAccount = model.data.loginName
            DataServer.mUserPhone = model.data.phone
            DataServer.mUserSiteId = model.data.siteId
            DataServer.mUserSiteName = model.data.siteName
            DataServer.mUserEnterpriseId = model.data.enterpriseId
            DataServer.mUserBuildUnit = model.data.buildUnit
            DataServer.mUserEnterpriseName = model.data.enterpriseName
            DataServer.mUserSiteAddress = model.data.siteAddress
            forward(MainActivity::class.java)
            // Finishing keeps the login screen out of the back stack once MainActivity opens.
            finish()
        } else { //数据异常
            toast(model.message)
        }
    }
    override fun onDestroy() {
        // Disposing stops a pending login callback from touching views after destruction. The
        // loading dialog is dismissed as well, in case it is still showing.
        subscribe?.dispose()
        loading.dismiss()
        super.onDestroy()
    }
}
