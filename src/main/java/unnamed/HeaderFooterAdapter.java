/*
 * Wraps a ListAdapter so that an optional single header view comes before its rows and an optional
 * single footer view comes after them. Each position-based method subtracts headerCount from the
 * position. When the result falls inside the wrapped count, it forwards to the wrapped adapter;
 * otherwise it answers for the header (below headerCount) or the footer (past the wrapped rows).
 * View types are shifted so the header is 0, the footer 1 and wrapped types start at 2. Observers
 * are registered straight on the wrapped adapter, so its change notifications reach the list
 * directly.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class HeaderFooterAdapter implements WrapperListAdapter {

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	/**
	 * Header and footer each take one reserved view type, so getViewTypeCount adds this to the
	 * wrapped adapter's count.
	 */
	public static int EXTRA_VIEW_TYPES = 2;
	public static int HEADER_VIEW_TYPE = 0;
	public static int FOOTER_VIEW_TYPE = HEADER_VIEW_TYPE + 1;
	/**
	 * Wrapped types are shifted by this, e.g. wrapped type 0 becomes 2 and type 1 becomes 3, so
	 * they never clash with header 0 or footer 1.
	 */
	public static int WRAPPED_VIEW_TYPE_OFFSET = FOOTER_VIEW_TYPE + 1;

	/**
	 * Set to 0 or 1 in the constructor; -1 is only the initializer value.
	 */
	private int headerCount = -1;
	private int footerCount = -1;
	View headerView;
	View footerView;
	private ListAdapter wrappedAdapter;

	boolean wrappedAllEnabled;

	/**
	 * @param header
	 * @param footer
	 * @param adapter
	 *            原始的Adapter
	 */
	public HeaderFooterAdapter(View header, View footer, ListAdapter adapter) {
		super();
		this.wrappedAdapter = adapter;

		// A null header or footer counts as zero rows, so the position math below only needs the
		// two counts.
		if (header == null) {
			this.headerCount = 0;
		} else {
			this.headerCount = 1;
			headerView = header;
		}
		if (footer == null) {
			this.footerCount = 0;
		} else {
			this.footerCount = 1;
			footerView = footer;
		}

		wrappedAllEnabled = true;

	}



	@Override
	public int getViewTypeCount() {
		return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() + EXTRA_VIEW_TYPES
				: 1;
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter == null || wrappedAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter == null || wrappedAllEnabled && wrappedAdapter.areAllItemsEnabled();

	}

	@Override
	public boolean isEnabled(int position) {
		boolean ret = false;
		// Header rows are always enabled; footer positions fall outside the wrapped range and stay
		// false.
		if (position < headerCount) {
			ret = true;
		} else {
			final int adjPosition = position - headerCount;
			if (wrappedAdapter != null && adjPosition < (wrappedAdapter.getCount())) {
				ret = wrappedAdapter.isEnabled(adjPosition);
			}
		}
		return ret;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (wrappedAdapter != null) {
			wrappedAdapter.registerDataSetObserver(observer);
		}
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (wrappedAdapter != null) {
			wrappedAdapter.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// E.g. header and footer present with 5 wrapped rows gives 7; with no wrapped adapter only
		// the header and footer rows are counted.
		return wrappedAdapter != null ? headerCount + footerCount + wrappedAdapter.getCount()
				: headerCount + footerCount;
	}

	@Override
	public Object getItem(int position) {
		// Starts as the header view, so positions below headerCount return it unchanged.
		Object obj = headerView;
		if (position < headerCount) {
			// header
		} else {
			final int adjPosition = position - headerCount;
			if (wrappedAdapter != null && adjPosition < (wrappedAdapter.getCount())) {
				obj = wrappedAdapter.getItem(adjPosition);
			} else {
				obj = footerView;
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Header and footer rows report -1, as does every row when there is no wrapped adapter.
		long id = -1;
		if (wrappedAdapter != null && position >= headerCount) {
			final int adjPosition = position - headerCount;
			if (adjPosition < wrappedAdapter.getCount()) {
				id = wrappedAdapter.getItemId(adjPosition);
			}
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter != null ? wrappedAdapter.hasStableIds() : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret;

		// convertView is passed only to the wrapped adapter; header and footer positions return
		// their fixed view instances.
		if (position < headerCount) {
			ret = headerView;
		} else {
			final int adjPosition = position - headerCount;
			if (wrappedAdapter != null && adjPosition < (wrappedAdapter.getCount())) {
				ret = wrappedAdapter.getView(adjPosition, convertView, parent);
			} else {
				ret = footerView;

			}
		}

		return ret;
	}

	@Override
	public int getItemViewType(int position) { // header的viewtype为0，footer为1，
												// item的type从2开始
		int wrappedType = 0;

		if (position < headerCount) {
			wrappedType = HEADER_VIEW_TYPE;
		} else {
			final int adjPosition = position - headerCount;
			// With one header, position 3 maps to wrapped row 2; if that row has wrapped type 1,
			// the result is 3.
			if (wrappedAdapter != null && adjPosition < (wrappedAdapter.getCount())) {
				wrappedType = wrappedAdapter.getItemViewType(adjPosition)
						+ WRAPPED_VIEW_TYPE_OFFSET;
			} else {
				wrappedType = FOOTER_VIEW_TYPE;
			}
		}

		return wrappedType;

	}



}
