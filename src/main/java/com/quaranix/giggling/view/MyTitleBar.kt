/*
 * A title bar that is built and styled from XML attributes. Only the (context, attrs) constructor
 * inflates the layout and reads the title text, right text, right icon and barStyle. The other
 * constructors leave the bar empty and tvTitle uninitialized, so calling settext on such an
 * instance throws UninitializedPropertyAccessException. barStyle picks the background, the text
 * colours and the back icon, and the attribute array is recycled once every value has been read.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quaranix.giggling.R

class MyTitleBar : LinearLayout {
    private lateinit var tvTitle: TextView
    private var title_text: String? = ""

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {

    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val layoutInflater = LayoutInflater.from(context)
        val view: View
        // Inflating with a null root drops the layout parameters of the layout's root, so addView
        // supplies match_parent width and wrap_content height.
        view = layoutInflater.inflate(R.layout.my_toolbar_black, null)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MyToolBar)
        title_text = attributes.getString(R.styleable.MyToolBar_titleText)
        val right_text = attributes.getString(R.styleable.MyToolBar_rightText)
        // When barStyle is missing it defaults to 0, the white style.
        val style = attributes.getInt(R.styleable.MyToolBar_barStyle, 0)
        val rightIcon = attributes.getDrawable(R.styleable.MyToolBar_rightIcon)
        val bitmapDrawable: BitmapDrawable?
        if (rightIcon is BitmapDrawable) {
            bitmapDrawable = rightIcon
        } else {
            bitmapDrawable = null
        }
        tvTitle = view.findViewById(R.id.toolbarTitle)
        val leftButton: ImageButton = view.findViewById(R.id.toolbarBack)
        val rightTitle: TextView = view.findViewById(R.id.rightTitle)

        if (bitmapDrawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum width and height.
            bitmapDrawable.setBounds(
                0,
                0,
                bitmapDrawable.minimumWidth,
                bitmapDrawable.minimumHeight
            )
            rightTitle.setCompoundDrawables(null, null, bitmapDrawable, null)
        }


        // When the titleText or rightText attribute is missing, getString returns null and the
        // text view is left empty.
        tvTitle.setText(title_text)
        rightTitle.setText(right_text)

        // 0 gives a white background with black text and icon1; 1 gives a transparent background
        // with white text and my1; 2 gives a transparent background with black text and icon1. Any
        // other value keeps the layout's own colours and icon.
        when (style) {
            0 -> {

                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                rightTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                leftButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon1))

            }
            1 -> {


                view.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.transparent
                    )
                )
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
                rightTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
                leftButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.my1))


            }
            2 -> {

                view.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.transparent
                    )
                )
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                rightTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                leftButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon1))

            }
        }



        // Recycled only after the last attribute read, because the TypedArray must not be used
        // once it is recycled.
        attributes.recycle()
    }

    fun settext(text: String) {//给标题设置新名称
        tvTitle.setText(text)
    }
}
