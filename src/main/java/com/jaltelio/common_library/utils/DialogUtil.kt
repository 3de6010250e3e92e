/*
 * Builds Android dialogs from layout resources, filling their text views and wiring button clicks.
 * Each builder creates a Dialog with a style, sets its content view, then looks up views by id, so
 * the layout must contain those ids. Button handlers run the caller's callback first and dismiss
 * the dialog after it. The show-prefixed builders display the dialog before returning it, while
 * the two loading builders return it unshown for the caller to show and dismiss.
 */
package com.jaltelio.common_library.utils

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import com.jaltelio.common_library.R

object DialogUtil {

    fun showNoTitleDialog(
        context: Context,
        content: String,
        confirm: String,
        cancel: String,
        onConfirmClick: () -> Unit,
        onCancelClick: () -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog).apply {
            // The content view must be set before the findViewById lookups below, which search it
            // for the views.
            setContentView(R.layout.dialog_no_title)
            // Neither a back press nor an outside touch closes this dialog, so only the two
            // buttons dismiss it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            val tvContent = findViewById<TextView>(R.id.content)
            val tvCancel = findViewById<TextView>(R.id.btn_cancel)
            val tvConfirm = findViewById<TextView>(R.id.btn_confirm)

            tvContent.text = content
            tvConfirm.text = confirm
            tvCancel.text = cancel

            tvConfirm.setOnClickListener {
                onConfirmClick.invoke()
                dismiss()
            }

            tvCancel.setOnClickListener {
                onCancelClick.invoke()
                dismiss()
            }
        }
        dialog.show()


        return dialog
    }

    fun showTipDialog(
        context: Context?,
        content: String,
        confirm: String,
        onConfirmClick: (() -> Unit)?
    ): Dialog? {
        // A null context yields null and no dialog is created, so callers must handle a null
        // return.
        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog2).apply {
            setContentView(R.layout.dialog_tip)
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            val tvContent = findViewById<TextView>(R.id.content)
            val tvConfirm = findViewById<TextView>(R.id.btn_confirm)

            tvContent.text = content
            tvConfirm.text = confirm

            tvConfirm.setOnClickListener {
                // onConfirmClick is optional here; when it is null the button only dismisses.
                onConfirmClick?.invoke()
                dismiss()
            }
        }
        dialog.show()
        return dialog
    }

    fun showTipDialog(
        context: Context?,
        content: String,
        confirm: String,
        onConfirmClick: (() -> Unit)?,
        onDismissListener: (() -> Unit)?
    ): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context, R.style.dialog2).apply {
            setContentView(R.layout.dialog_tip)
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            val tvContent = findViewById<TextView>(R.id.content)
            val tvConfirm = findViewById<TextView>(R.id.btn_confirm)

            // This listener fires on every dismissal, including back press, outside touch and the
            // confirm button, where it runs after onConfirmClick.
            setOnDismissListener {
                onDismissListener?.invoke()
            }

            tvContent.text = content
            tvConfirm.text = confirm

            tvConfirm.setOnClickListener {
                onConfirmClick?.invoke()
                dismiss()
            }
        }
        dialog.show()
        return dialog
    }

    /**
     * Returned without being shown; the back key can cancel it but a touch outside cannot.
     */
    fun loadingTextDialog(context: Context, tip: String): Dialog {
        val dialog = Dialog(context, R.style.dialog2).apply {
            setContentView(R.layout.dialog_loading_text)

            // The tip text is bound here, so the caller only needs to call show().
            val tvContent = findViewById<TextView>(R.id.content)
            tvContent.text = tip

            setCancelable(true)
            setCanceledOnTouchOutside(false)

        }
        return dialog
    }

    /**
     * Also returned unshown, and unlike loadingTextDialog it closes on an outside touch as well.
     */
    fun loadingDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.dialog2).apply {
            setContentView(R.layout.dialog_loading)

            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        return dialog
    }

    fun showUpdateDialog(
        context: Context,
        content: String,
        confirm: String,
        onConfirmClick: () -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog).apply {
            setContentView(R.layout.dialog_update)

            setCancelable(true)
            setCanceledOnTouchOutside(true)

            val tvContent = findViewById<TextView>(R.id.tv_desc)
            val tvCancel = findViewById<TextView>(R.id.btn_cancel)
            val tvConfirm = findViewById<TextView>(R.id.btn_confirm)

            tvContent.text = content
            tvConfirm.text = confirm

            tvConfirm.setOnClickListener {
                onConfirmClick.invoke()
                dismiss()
            }
            // The cancel button keeps the text from the layout and only dismisses, with no
            // callback.
            tvCancel.setOnClickListener {
                dismiss()
            }
        }

        dialog.show()
        return dialog
    }

    fun showPrivacyAgreementDialog(
        context: Context,
        onConfirmClick: () -> Unit,
        onAgreeUser: () -> Unit,
        onAgreePrivateClick: () -> Unit,
        onCancelClick: () -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog).apply {
            setContentView(R.layout.dialog_privacy_agreement)

            setCancelable(false)
            setCanceledOnTouchOutside(false)

            val tvAgreeUser = findViewById<TextView>(R.id.tv_agree_user)
            val tvAgreePrivate = findViewById<TextView>(R.id.tv_agree_private)
            val tvCancel = findViewById<TextView>(R.id.btn_cancel)
            val tvConfirm = findViewById<TextView>(R.id.btn_confirm)

            // The two agreement links run their callbacks but leave the dialog open; only confirm
            // or cancel close it, since closing by back press or outside touch is turned off
            // above.
            tvAgreeUser.setOnClickListener {
                onAgreeUser.invoke()
            }

            tvAgreePrivate.setOnClickListener {
                onAgreePrivateClick.invoke()
            }

            tvConfirm.setOnClickListener {
                onConfirmClick.invoke()
                dismiss()
            }
            tvCancel.setOnClickListener {
                onCancelClick.invoke()
                dismiss()
            }
        }

        dialog.show()
        return dialog
    }

}
