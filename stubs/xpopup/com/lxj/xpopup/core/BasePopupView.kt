// Stand-in for XPopup's BasePopupView: not the library; written from this app's calls.
// A full-screen, dimmed FrameLayout laid over the activity's content (android.R.id.content). On first show
// it inflates getImplLayoutId() into a holder placed by the subclass (bottom or centre) and capped by
// getMaxWidth()/getMaxHeight(), then calls onCreate. show() runs beforeShow/onShow and dismiss() runs
// beforeDismiss/onDismiss, each followed by the matching XPopupCallback hook. Back presses and taps on the
// dimmed area dismiss it when the builder allows.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo: PopupInfo = PopupInfo()

    /** The builder's context, used to find the activity when the popup's own context is not one. */
    internal var hostContext: Context? = null

    var isShow = false
        private set

    private var created = false
    private var backCallback: OnBackPressedCallback? = null
    private val holder = Holder(context)

    init {
        setBackgroundColor(Color.parseColor("#80000000"))
        isClickable = true
        isFocusableInTouchMode = true
        setOnClickListener { if (popupInfo.isDismissOnTouchOutside) dismiss() }
        setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            if (event.action == KeyEvent.ACTION_UP) onBackKey()
            true
        }
        holder.isClickable = true
        addView(holder, holderLayoutParams())
    }

    protected open fun getImplLayoutId(): Int = 0

    /** 0 means no limit. */
    protected open fun getMaxWidth(): Int = 0

    /** 0 means no limit. */
    protected open fun getMaxHeight(): Int = 0

    /** Where the popup's layout sits on the screen. */
    protected abstract fun holderLayoutParams(): LayoutParams

    protected open fun onCreate() {}
    protected open fun beforeShow() {}
    protected open fun onShow() {}
    protected open fun beforeDismiss() {}
    protected open fun onDismiss() {}

    fun show(): BasePopupView {
        if (isShow) return this
        val activity = findActivity(context) ?: findActivity(hostContext)
            ?: throw IllegalStateException("a popup needs an Activity context")
        if (!created) {
            created = true
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), holder, true)
            onCreate()
            popupInfo.xPopupCallback?.onCreated(this)
        }
        beforeShow()
        popupInfo.xPopupCallback?.beforeShow(this)
        (parent as? ViewGroup)?.removeView(this)
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isShow = true
        requestFocus()
        if (activity is ComponentActivity) {
            backCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = onBackKey()
            }.also { activity.onBackPressedDispatcher.addCallback(it) }
        }
        if (popupInfo.autoFocusEditText || popupInfo.autoOpenSoftInput) focusFirstEditText()
        onShow()
        popupInfo.xPopupCallback?.onShow(this)
        return this
    }

    fun dismiss() {
        if (!isShow) return
        beforeDismiss()
        popupInfo.xPopupCallback?.beforeDismiss(this)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
        backCallback?.remove()
        backCallback = null
        (parent as? ViewGroup)?.removeView(this)
        isShow = false
        onDismiss()
        popupInfo.xPopupCallback?.onDismiss(this)
    }

    private fun onBackKey() {
        if (popupInfo.xPopupCallback?.onBackPressed(this) == true) return
        if (popupInfo.isDismissOnBackPressed) dismiss()
    }

    private fun focusFirstEditText() {
        val edit = findEditText(holder) ?: return
        edit.requestFocus()
        if (popupInfo.autoOpenSoftInput) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun findActivity(start: Context?): Activity? {
        var c = start
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** Holds the popup's layout and keeps it within getMaxWidth()/getMaxHeight(). */
    private inner class Holder(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(cap(widthMeasureSpec, getMaxWidth()), cap(heightMeasureSpec, getMaxHeight()))
        }

        private fun cap(spec: Int, max: Int): Int {
            if (max <= 0) return spec
            val size = MeasureSpec.getSize(spec)
            return when (MeasureSpec.getMode(spec)) {
                MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(minOf(size, max), MeasureSpec.EXACTLY)
                MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(minOf(size, max), MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
            }
        }
    }
}
