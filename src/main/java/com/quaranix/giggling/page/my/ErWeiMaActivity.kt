/*
 * Shows a QR code for the user in the "uid" extra, with a head picture laid over it. With no
 * picture address the built-in head image is used at once. Otherwise returnBitMap downloads the
 * picture on a worker thread, crops it round, stores it in bitmap and sends message 101, and
 * handler then builds and shows the code on the main thread. The encoded text is the fixed prefix,
 * 8 random characters, the uid and 6 more random characters, so each build yields a different
 * code.
 */
package com.quaranix.giggling.page.my

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.utils.MyBitmapUtils
import kotlinx.android.synthetic.main.activity_er_wei_ma.*
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Random
import kotlin.concurrent.thread

class ErWeiMaActivity : BaseActivity() {
    var uid = ""
    /**
     * Overlay passed to the QR builder; set on the main thread for the built-in image, or on the
     * download thread before message 101 is sent.
     */
    var bitmap: Bitmap? = null

    override fun getContentView(): Int {
        return R.layout.activity_er_wei_ma
    }

    override fun initView() {
        // toString() turns a missing extra into the text "null", which is not empty, so only an
        // extra holding an empty string takes the built-in head branch.
        val imgurl = intent.getStringExtra("user_img").toString()
        uid = intent.getStringExtra("uid").toString()
        if (TextUtils.isEmpty(imgurl)) {
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_head)
            val qrBitmap =
                MyBitmapUtils.createQRCodeBitmap(
                    "com.quaranix.giggling" + genRandomNum(8) + uid + genRandomNum(6),
                    800,
                    800,
                    "UTF-8",
                    "H",
                    "1",
                    Color.BLACK,
                    Color.WHITE,
                    bitmap,
                    0.2F
                )
            if (qrBitmap != null) {
                erweima.setImageBitmap(qrBitmap)
            }
        } else {
            returnBitMap(imgurl)
        }
    }


    /**
     * Picks num characters at random from 62 letters and digits. nextInt(62) returns 0 to 61, so
     * every pass appends one character: genRandomNum(8) gives 8 characters and genRandomNum(0)
     * gives "".
     */
    fun genRandomNum(num: Int): String {
        //创建一个包含所有大小写字母和数字的数组
        val chars = charArrayOf(
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
            'g',
            'h',
            'i',
            'j',
            'k',
            'l',
            'm',
            'n',
            'o',
            'p',
            'q',
            'r',
            's',
            't',
            'u',
            'v',
            'w',
            'x',
            'y',
            'z',
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9'
        )
        //用于存放生成的随机字符串
        val sb = StringBuffer("")
        val rd = Random()
        var index = 0
        var length = chars.size
        for (i in 0 until num) {
            //在0到length之间随机生成一个数，并以这个数同作为数组chars的索引，获取到对应的值
            index = Math.abs(rd.nextInt(length))
            if (index < 0 || index >= length) continue
            sb.append(chars[index])
        }
        //返回生成的字符串
       return sb.toString()
    }


    /**
     * Created as the activity is built on the main thread, so messages run on the main looper
     * where erweima may be touched.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 101 is the only message handled; it is sent by returnBitMap after the round picture
            // is stored.
            if (msg.what == 101) {
                genRandomNum(8)
                val qrBitmap = MyBitmapUtils.createQRCodeBitmap(
                    "com.quaranix.giggling" + genRandomNum(8) + uid + genRandomNum(6),
                    800,
                    800,
                    "UTF-8",
                    "H",
                    "1",
                    Color.BLACK,
                    Color.WHITE,
                    bitmap,
                    0.2f
                )
                if (qrBitmap != null) {
                    erweima.setImageBitmap(qrBitmap)
                }
            }
        }
    }


    fun returnBitMap(url: String) {
        // The download runs on a separate thread because Android refuses network calls on the main
        // thread.
        thread {
            var myFileUrl: URL? = null
            try {
                myFileUrl = URL(url)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            val bitmap: Bitmap
            try {
                val conn = myFileUrl!!.openConnection() as HttpURLConnection
                conn.doInput = true
                conn.connect()
                val input = conn.inputStream
                bitmap = BitmapFactory.decodeStream(input)
                // Written to the field rather than the local, so the handler uses the round crop
                // as the overlay.
                this.bitmap = MyBitmapUtils.createCircleBitmap(bitmap)
                input.close()
                handler.sendEmptyMessage(101)
            } catch (e: Exception) {
                // No network, a failed request or a reply that is no image: no code is drawn,
                // and the app goes on.
                e.printStackTrace()
            }
        }
    }
}
