/*
 * Personal-center screen that shows the user's account, nickname, app version and cache size, and
 * sends each row tap to a sub-screen, a confirm dialog or a version check. The layout is inflated
 * in onCreateView, and initView then fills the labels and registers this fragment as the click
 * listener for every row. onClick turns a tapped row into navigation, logout, cache clearing or a
 * network version request. The only state kept is versionSubscribe, the running version request,
 * which onDestroy disposes.
 */
package com.jaltelio.company_client.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltelio.common_library.utils.AppUtils
import com.jaltelio.common_library.utils.CacheUtils
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.MyApplication
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.NetVersionModel
import com.jaltelio.company_client.ui.base.BaseFragment
import com.jaltelio.company_client.ui.activity.LoginActivity
import com.jaltelio.company_client.ui.modular.person_info.AgreeClauseActivity
import com.jaltelio.company_client.ui.modular.person_info.CloseAccActivity
import com.jaltelio.company_client.ui.modular.person_info.ModPasswordActivity
import com.jaltelio.company_client.ui.modular.person_info.PushSettingActivity
import com.jaltelio.company_client.ui.modular.person_info.SuggestActivity
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.UpdateAppManager

import cn.jpush.android.api.JPushInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 个人中心
 */
class PersonFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_person, container, false)
    }

    override fun initView() {
        // requireView throws if no view exists yet, so this method is only valid after
        // onCreateView has returned the layout.
        requireView().findViewById<TextView>(R.id.tv_account).text =
            "登录账号:" + DataServer.mUserAccount
        requireView().findViewById<TextView>(R.id.tv_nick).text = DataServer.mUserNickName
        //当前版本
        context?.let {
            requireView().findViewById<TextView>(R.id.tv_version).text =
                "v " + AppUtils.getVersionName(it)

            //缓存
            requireView().findViewById<TextView>(R.id.tv_cache).text =
                CacheUtils.getTotalCacheSize(it.applicationContext)
        }

        // Every clickable row, including the exit button, shares this one listener and is told
        // apart by view id in onClick.
        requireView().findViewById<LinearLayout>(R.id.lay_version).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_push).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_cache).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_password).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_suggest).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_agreement).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_exit).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_close_acc).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // When isFastClick reports true the tap is dropped before any branch runs.
        if (ViewUtil.isFastClick()) return//快速点击
        // A null view or an id not listed here matches no branch, so the tap does nothing.
        when (v?.id) {
            //1、退出登陆
            R.id.btn_exit -> {
                showDialogLogout()
            }
            //2、检查更新
            R.id.lay_version -> {
                getVersion()
            }
            //3、推送设置
            R.id.lay_push -> {
                forward(PushSettingActivity::class.java)
            }
            //4、清除缓存
            R.id.lay_cache -> {
                showDialogCache()
            }
            //5、修改密码
            R.id.lay_password -> {
                forward(ModPasswordActivity::class.java)
            }
            //6、意见与建议
            R.id.lay_suggest -> {
                forward(SuggestActivity::class.java)
            }
            //7、用户协议
            R.id.lay_agreement -> {
                forward(AgreeClauseActivity::class.java)
            }
            //8、注销账户
            R.id.lay_close_acc -> {
                forward(CloseAccActivity::class.java)
            }
        }
    }

    /**
     * 退出登陆对话框
     */
    private fun showDialogLogout() {
        context?.let {
            // The first lambda runs on confirm, and the empty second lambda makes cancel just
            // close the dialog.
            DialogUtil.showNoTitleDialog(it, "确定要退出登录？", "确定", "取消", {
                //删除推送别名
                JPushInterface.deleteAlias(MyApplication.context, 0)
                //清空数据
                DataServer.clear()
                // Session data is cleared before this, and CLEAR_TASK together with NEW_TASK
                // empties the back stack, so Back cannot return to logged-in screens.
                val intent = Intent(it, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                activity?.finish()
            }, {})
        }
    }

    /**
     * 清除缓存对话框
     */
    private fun showDialogCache() {
        context?.let {
            DialogUtil.showNoTitleDialog(it, "确定要清除缓存？", "确定", "取消", {
                CacheUtils.clearAllCache(it.applicationContext)
                // The size is read again after clearing, so the label shows whatever the cache
                // still holds rather than assuming it is empty.
                val size = CacheUtils.getTotalCacheSize(it.applicationContext)
                requireView().findViewById<TextView>(R.id.tv_cache).text = size
            }, {})
        }
    }

    /**
     * Holds the most recent version request so that onDestroy can cancel it.
     */
    private var versionSubscribe: Disposable? = null
    //获取最新的版本号
    private fun getVersion() {
        // The request runs on the io scheduler, and the result comes back on the main thread
        // because showNetVersion updates the UI. Errors are only printed, with no message to the
        // user.
        versionSubscribe = RetrofitManager.apiHelper.getNetVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model -> showNetVersion(model) }) { e -> e.printStackTrace() }
    }

    private fun showNetVersion(model: NetVersionModel) {
        // A response with success false shows the retry toast instead of comparing versions.
        if (model.success) {
            val newVersionCode = model.data.version
            //有新版本（当前版本小于网络版本）
            if (AppUtils.getVersionCode(context) < newVersionCode) {
                // For example, an installed code of 5 and a server version of 6 open the update
                // dialog, forced when isForce is 1, while a server version of 5 shows the
                // up-to-date toast.
                context?.let {
                    UpdateAppManager.util
                        .showUpdateDialog(
                            it,
                            model.data.content,
                            model.data.isForce == 1,
                            (newVersionCode).toString(),
                            model.data.apkUrl
                        )
                }
            } else {
                // The context check keeps a late response from showing a toast after the fragment
                // has detached.
                if (context != null) {
                    toast("已是最新版本")
                }
            }
        } else {
            if (context != null) {
                toast("获取版本失败，请稍后再试~")
            }
        }
    }

    override fun onDestroy() {
        // Disposing cancels a pending response, so showNetVersion is not called after the fragment
        // is destroyed.
        versionSubscribe?.dispose()
        super.onDestroy()
    }

}
