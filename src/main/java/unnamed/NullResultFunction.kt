/*
 * Takes any non-null value, ignores it and always returns null.
 */
package unnamed

object NullResultFunction : Function1<Any, Any?> {
    override fun invoke(p1: Any) = null
}
