/*
 * Attaches input filters to an EditText. Three variants keep a decimal amount to at most two
 * fractional digits and block a bare "00"; of these, one also caps the integer part at two digits
 * and one forwards accepted text to a callback. A fourth variant strips trailing spaces. Each
 * variant pairs a TextWatcher with a focus listener: onTextChanged sets flags, afterTextChanged
 * acts on them by calling setText with trimmed text, and the focus listener tidies the value when
 * the field loses focus. Because setText inside afterTextChanged fires the same watcher again, the
 * shortened text is checked once more.
 */
package com.quaranix.giggling.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 输入框处理格式
 */
object EditextUtils {



    /**
     * 第三方回调，获得editext 最后一个字符
     *
     * @param editText  输入框
     * @param listener
     */
    fun editextTwo(editText: EditText,listener: MyEditextCengeListener) {
        // One character is trimmed only when a flag is set; otherwise the text goes to the
        // listener. So the listener sees only text that passed both checks, including the
        // shortened text from the re-entrant call.
        editText.addTextChangedListener(object : TextWatcher {
            // Set in onTextChanged when the text after the last '.' has three or more characters.
            // For "12.345", length 6 minus index 2 gives 4, so the last digit is cut, leaving
            // "12.34".
            var deleteLastChar = false
            // Set when the whole text, with no '.', is exactly "00"; afterTextChanged then cuts it
            // back to "0".
            var delete0 = false
            override fun afterTextChanged(s: Editable?) {
                if (s==null){
                   return
                }
                if (deleteLastChar || delete0) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                } else {
                    listener.afterEditextChenger(s)
                }
                // A leading '.' gets a '0' prepended, so ".5" becomes "0.5". After every setText
                // the selection is moved to the end so the cursor stays after the last character.
                if (s.toString().startsWith(".")) {
                    editText.setText("0" + s)
                    editText.setSelection(editText.getText().length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the flag for the branch taken is updated; the other keeps its value from
                // the previous change.
                if (s.toString().contains(".")) {
                    deleteLastChar = s!!.length - s.toString().lastIndexOf(".") >= 4
                } else {
                    delete0 = ("" + s) == "00"
                }
            }
        })

        // This replaces any earlier focus listener on the view. On blur the two checks run in
        // order on the current text, so "0." first loses its '.' and the resulting "0" is then
        // cleared, leaving an empty field.
        editText.setOnFocusChangeListener { v, hasFocus ->
            val et = v as EditText
            if (!hasFocus) { //失去焦点事件：在失去焦点时，如果存在输入内容且末位为"."，则删除最后一位字符
                if (et.text != null && et.text.toString().endsWith(".")) {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
                if (et.text != null && et.text.toString() == "0") {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
            }
        }
    }


    /**
     *  哔哩哔哩 的 限制 可以输入0  但是不能 00 3位，输入 0.00不影响
     *
     * @param editText  输入框
     */
    fun editextInputBILI(editText: EditText) {
        // Same trimming as editextTwo but with no callback. It adds deleteMax, which limits a
        // number without a '.' to two digits.
        editText.addTextChangedListener(object : TextWatcher {
            var deleteMax = false
            var deleteLastChar = false
            var delete0 = false
            override fun afterTextChanged(s: Editable?) {
                if (s==null){
                    return
                }
                if (deleteLastChar) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
                if (deleteMax) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
                if (delete0) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
                if (s.toString().startsWith(".")) {
                    editText.setText("0" + s)
                    editText.setSelection(editText.getText().length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(".")) {
                    deleteLastChar = s!!.length - s.toString().lastIndexOf(".") >= 4
                } else {
                    // For text without a '.', three or more characters trigger one cut, so "123"
                    // becomes "12". "00" sets delete0 instead, since its length is only 2.
                    deleteMax = s!!.length >= 3
                    delete0 = ("" + s) == "00"
                }
            }
        })
        editText.setOnFocusChangeListener { v, hasFocus ->
            val et = v as EditText
            if (!hasFocus) { //失去焦点事件：在失去焦点时，如果存在输入内容且末位为"."，则删除最后一位字符
                if (et.text != null && et.text.toString().endsWith(".")) {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
                if (et.text != null && et.text.toString() == "0") {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
            }
        }
    }

    /**
     *  金额专用,不能输入00
     *
     * @param editText  输入框
     */
    fun editextInputMoney(editText: EditText) {
        // Same rules as editextTwo without the listener: at most two decimal places, no "00", a
        // leading '.' completed to "0.", and the same cleanup on blur.
        editText.addTextChangedListener(object : TextWatcher {
            var deleteLastChar = false
            var delete0 = false
            override fun afterTextChanged(s: Editable?) {
                if (s==null){
                    return
                }
                if (deleteLastChar) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
                if (delete0) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
                if (s.toString().startsWith(".")) {
                    editText.setText("0" + s)
                    editText.setSelection(editText.getText().length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(".")) {
                    deleteLastChar = s!!.length - s.toString().lastIndexOf(".") >= 4
                } else {
                    delete0 = ("" + s) == "00"
                }
            }
        })
        editText.setOnFocusChangeListener { v, hasFocus ->
            val et = v as EditText
            if (!hasFocus) { //失去焦点事件：在失去焦点时，如果存在输入内容且末位为"."，则删除最后一位字符
                if (et.text != null && et.text.toString().endsWith(".")) {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
                if (et.text != null && et.text.toString() == "0") {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }
            }
        }
    }

    /**
     *  不能以空格结尾
     *
     * @param editText  输入框
     */
    fun editextNoNull(editText: EditText) {
        // Any change that ends in a space removes one character. The re-entrant call from setText
        // keeps removing until no trailing space is left, so "ab  " becomes "ab". A space typed at
        // the end is undone at once, so spaces can only be inserted inside existing text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s==null){
                    return
                }
                if (s.toString().endsWith(" ")) {
                    editText.setText(s.toString().substring(0, s.toString().length - 1))
                    editText.setSelection(editText.getText().length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        editText.setOnFocusChangeListener { v, hasFocus ->
            val et = v as EditText
            if (!hasFocus) { //失去焦点事件：在失去焦点时，如果存在输入内容且末位为空格，则删除最后一位字符
                if (et.text != null && et.text.toString().endsWith(" ")) {
                    editText.setText(et.text.subSequence(0, et.text.length-1))
                    editText.setSelection(editText.getText().length)
                }

            }
        }
    }

    /**
     * Callback used by editextTwo. It receives the Editable only for a change where no trimming
     * flag is set.
     */
    interface MyEditextCengeListener {
        fun afterEditextChenger(s: Editable?)
    }
}
