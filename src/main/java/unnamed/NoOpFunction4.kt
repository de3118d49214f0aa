/*
 * Accepts a flag and three values, ignores them all, returns Unit.
 */
package unnamed

object NoOpFunction4 : Function4<Boolean, Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Boolean, p2: Any?, p3: Any?, p4: Any?) {}
}
