package app.compare;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.List;

/**
 * Aligns two lists along their longest common subsequence.
 */
public final class ListDiffs {

	private ListDiffs() {
		// Cannot be instantiated
	}

	/**
	 * Computes the longest common subsequence of two lists.
	 * 
	 * @return the elements of {@code b} that are common to both lists, in order
	 */
	public static <E> List<E> diff(List<? extends E> a, List<? extends E> b, Equivalence<? super E> equivalence) {
		final int n = a.size();
		final int m = b.size();
		// lengths[i][j]: length of the common subsequence of a[i..] and b[j..]
		final int[][] lengths = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				lengths[i][j] = equivalence.equivalent(a.get(i), b.get(j)) ? lengths[i + 1][j + 1] + 1
						: Math.max(lengths[i + 1][j], lengths[i][j + 1]);
			}
		}

		final List<E> result = new ArrayList<>(lengths[0][0]);
		for (int i = 0, j = 0; i < n && j < m;) {
			if (equivalence.equivalent(a.get(i), b.get(j))) {
				result.add(b.get(j));
				i++;
				j++;
			} else if (lengths[i + 1][j] >= lengths[i][j + 1]) {
				i++;
			} else {
				j++;
			}
		}
		return result;
	}

	/**
	 * The positions in {@code b} of the elements that the {@code common} subsequence leaves out, that is
	 * those inserted into the other list to make {@code b}.
	 * 
	 * @param common
	 *            the {@linkplain #diff(List, List, Equivalence) common subsequence} of the lists
	 * @return ascending indices in {@code b}
	 */
	public static <E> int[] insertionIndices(List<? extends E> b, List<? extends E> common,
			Equivalence<? super E> equivalence) {
		final int[] result = new int[b.size() - common.size()];
		for (int i = 0, j = 0, k = 0; i < b.size(); i++) {
			if (j < common.size() && equivalence.equivalent(b.get(i), common.get(j))) {
				j++;
			} else {
				result[k++] = i;
			}
		}
		return result;
	}
}
