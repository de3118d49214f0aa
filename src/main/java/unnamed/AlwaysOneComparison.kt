/*
 * Ignores both arguments and always returns 1 for any pair.
 */
package unnamed

object AlwaysOneComparison : Function2<Any?, Any?, Int> {
    override fun invoke(p1: Any?, p2: Any?): Int = 1
}
