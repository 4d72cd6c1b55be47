package timing

import kotlin.time.TimeMark

object DurationFormat {
    /** The time since the mark, as Duration prints it (e.g. "1.2s"). */
    @JvmStatic
    fun format(mark: TimeMark): String = mark.elapsedNow().toString()
}
