/*
 * Shows a screen with a back button and two rows, each of which opens WebActivity with a title and
 * a page URL passed as the "title" and "url" extras. The activity registers itself as the one
 * click listener in initView, and onClick routes each click by view id.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.WebActivity

/**
 *  Describe :用户协议与隐私条款
 */
class AgreeClauseActivity : BaseActivity(),View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agree_clause)
        initView()
    }


    private fun initView(){
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_agree_user).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_agree_privacy).setOnClickListener(this)

    }


    /**
     * A click on a view whose id matches none of the three branches does nothing. The two
     * agreement rows differ only in the title and in the type query parameter of the URL, which is
     * 0 for one row and 1 for the other.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_back->onBackPressed()
            R.id.ll_agree_user->startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("title", "用户协议")
                    .putExtra("url", "https://apk.service.example/agreement/terms.html?type=0"))
            R.id.ll_agree_privacy->startActivity(Intent(this, WebActivity::class.java)
                .putExtra("title", "隐私条款")
                .putExtra("url", "https://apk.service.example/agreement/terms.html?type=1"))
        }
    }
}
