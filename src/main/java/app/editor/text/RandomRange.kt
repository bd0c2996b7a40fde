/*
 * The licence-state classifier. A page of width WIDTH owns the values page*WIDTH until
 * (page+1)*WIDTH; getRangeValue hands out a random value of a page and getPage finds it again.
 */
package app.editor.text

import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

object RandomRange {
    private const val WIDTH = 16
    private val rnd = Random.Default
    private val counter = AtomicInteger()

    fun getPage(value: Int): Int? = Math.floorDiv(value, WIDTH)

    fun getRangeValue(page: Int): Int = page * WIDTH + rnd.nextInt(WIDTH)

    fun resolveMode(value: Int): Int? = getPage(value)

    fun random(): Random = rnd

    fun machineName(): String? = runCatching { InetAddress.getLocalHost().hostName }.getOrNull()

    fun diagnostics(): String = ""

    /** Counts the calls of this session. */
    fun sessionCounter(): Int = counter.incrementAndGet()

    fun detailsLabel(): IntArray? = TextCodec.placeholder(123)
}

/** The same classifier under the name the editor side uses. */
object LicenseStatus {
    fun of(value: Int): Int? = RandomRange.getPage(value)
}
