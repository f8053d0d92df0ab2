// Stand-in server (not the real one): draws an image code as a PNG with java.awt (headless). The
// digits come from a built-in 5x7 pixel font, so no system font is needed.
package stubserver

import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Random
import javax.imageio.ImageIO

object Captcha {
    private val glyphs = mapOf(
        '0' to "01110 10001 10011 10101 11001 10001 01110",
        '1' to "00100 01100 00100 00100 00100 00100 01110",
        '2' to "01110 10001 00001 00010 00100 01000 11111",
        '3' to "11111 00010 00100 00010 00001 10001 01110",
        '4' to "00010 00110 01010 10010 11111 00010 00010",
        '5' to "11111 10000 11110 00001 00001 10001 01110",
        '6' to "00110 01000 10000 11110 10001 10001 01110",
        '7' to "11111 00001 00010 00100 01000 01000 01000",
        '8' to "01110 10001 10001 01110 10001 10001 01110",
        '9' to "01110 10001 10001 01111 00001 00010 01100"
    ).mapValues { (_, rows) -> rows.split(' ') }

    private const val SCALE = 4

    fun png(code: String): ByteArray {
        val rnd = Random()
        val width = 16 + code.length * 6 * SCALE
        val height = 7 * SCALE + 16
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(235, 240, 245)
        g.fillRect(0, 0, width, height)
        repeat(80) {
            g.color = Color(150 + rnd.nextInt(100), 150 + rnd.nextInt(100), 150 + rnd.nextInt(100))
            g.fillRect(rnd.nextInt(width), rnd.nextInt(height), 2, 2)
        }
        code.forEachIndexed { i, ch ->
            val rows = glyphs[ch] ?: error("no glyph for $ch")
            g.color = Color(rnd.nextInt(110), rnd.nextInt(110), rnd.nextInt(110))
            val x0 = 8 + i * 6 * SCALE + rnd.nextInt(3)
            val y0 = 5 + rnd.nextInt(6)
            rows.forEachIndexed { y, row ->
                row.forEachIndexed { x, bit -> if (bit == '1') g.fillRect(x0 + x * SCALE, y0 + y * SCALE, SCALE, SCALE) }
            }
        }
        g.stroke = BasicStroke(1.5f)
        repeat(3) {
            g.color = Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200))
            g.drawLine(0, rnd.nextInt(height), width, rnd.nextInt(height))
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
