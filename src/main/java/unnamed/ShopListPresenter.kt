/*
 * Binds a nullable shop view to ShopContract.ShopPresenter and adds no members.
 */
package unnamed

class ShopListPresenter(private var view: ShopContract.ShopView?) : ShopContract.ShopPresenter()
