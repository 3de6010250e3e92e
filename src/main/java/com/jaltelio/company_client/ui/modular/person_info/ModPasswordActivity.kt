/*
 * Lets the user change their password. Three PasswordEditText fields feed a submit button, and the
 * activity hands the old and new values to ModPasswordPresenter, which reports back through
 * showModPasswordResult. Each field's TextWatcher keeps one flag up to date, but the flags only
 * change the button's alpha, so modPassword repeats the checks itself. The presenter is attached
 * in initDefaultShowView and detached in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.ui.activity.LoginActivity
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.ModPasswordPresenter
import com.jaltelio.company_client.ui.view.PasswordEditText

/**
 *  Describe :修改密码
 */
class ModPasswordActivity : BaseActivity(), Contract.ModPasswordView, View.OnClickListener {

    /**
     * True once the old-password field holds at least one character, and false again after it is
     * cleared; hasNew and hasNewConfirm track their own fields the same way.
     */
    private var hasOld = false
    private var hasNew = false
    private var hasNewConfirm = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mod_password)
        initDefaultShowView()

    }

    /**
     * This must run after setContentView, because every findViewById here looks up views in that
     * layout. The lazy mPresenter is created by its first access on the line below.
     */
    private fun initDefaultShowView() {
        mPresenter.attachView(this)

        findViewById<TextView>(R.id.tv_title).text = "修改密码"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)


        findViewById<PasswordEditText>(R.id.et_oldPwd)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    hasOld = !TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_oldPwd).text.toString())
                    // The button is fully opaque only when all three flags are true. For example,
                    // with old and new filled but confirm empty it drops to 0.5. The alpha is only
                    // a visual hint, because the button stays clickable either way.
                    if (hasNew&& hasOld&& hasNewConfirm){
                        findViewById<Button>(R.id.btn_submit).alpha = 1F
                    }else
                        findViewById<Button>(R.id.btn_submit).alpha = 0.5F
                }

            })

        findViewById<PasswordEditText>(R.id.et_newPwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                hasNew = !TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_newPwd).text.toString())
                if (hasNew&& hasOld&& hasNewConfirm){
                    findViewById<Button>(R.id.btn_submit).alpha = 1F
                }else
                    findViewById<Button>(R.id.btn_submit).alpha = 0.5F
            }

        })


        findViewById<PasswordEditText>(R.id.et_confirmPwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                hasNewConfirm = !TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_confirmPwd).text.toString())
                if (hasNew&& hasOld&& hasNewConfirm){
                    findViewById<Button>(R.id.btn_submit).alpha = 1F
                }else
                    findViewById<Button>(R.id.btn_submit).alpha = 0.5F
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            R.id.btn_submit -> {
                //关闭输入框
                closeInputKeyboard(v)
                modPassword()
            }
        }
    }

    override fun showModPasswordResult(commonModel: CommonModel) {
        if (commonModel.isSuccess) {
            //清除token
            DataServer.mUserToken = ""
            //跳转登陆
            val intent = Intent(this, LoginActivity::class.java)
            // Together these flags clear the existing back stack and start LoginActivity as the
            // root of a new task, so pressing back at login cannot return here. The call to
            // finish() then ends this activity as well.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            toast(commonModel.msg)
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: old empty, new empty,
     * confirm empty, then mismatch. For example, new "abc" with confirm "abd" passes the first
     * three checks and fails the last, so no request is sent.
     */
    private fun modPassword() {
        if (TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_oldPwd).text.toString())) {
            toast("请输入当前密码")
            return
        }
        if (TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_newPwd).text.toString())) {
            toast("请输入新密码")
            return
        }

        if (TextUtils.isEmpty(findViewById<PasswordEditText>(R.id.et_confirmPwd).text.toString())) {
            toast("请再次输入新密码")
            return
        }
        if (findViewById<PasswordEditText>(R.id.et_newPwd).text.toString() !=
            findViewById<PasswordEditText>(R.id.et_confirmPwd).text.toString()
        ) {
            toast("两次输入新密码不一致")
            return
        }

        val map = HashMap<String, String>()
        map.put("oldPwd", findViewById<PasswordEditText>(R.id.et_oldPwd).text.toString())
        // newPwd is read from the confirm field. This gives the same value as the new field,
        // because the check above has already returned unless the two fields match.
        map.put("newPwd", findViewById<PasswordEditText>(R.id.et_confirmPwd).text.toString())
        mPresenter.modPassword(map)
    }

    /**
     * Declared after its first use in the file, but because it is lazy it is created on first
     * access, in initDefaultShowView.
     */
    private val mPresenter: ModPasswordPresenter by lazy { ModPasswordPresenter() }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Left empty, so no progress indicator is shown while the request is running.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }
}
