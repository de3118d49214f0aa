/*
 * Treats a null list and an empty list alike as empty.
 */
package unnamed;

import java.util.List;

public class ListUtils {
	public static <T> boolean isNullOrEmpty(List<T> list) {
		boolean result = false;
		if (list == null || list.isEmpty()) {
			result = true;
		}
		return result;
	}
}
