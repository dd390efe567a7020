/*
 * Checks the ranges helpers called from Java: until's exclusive end, empty and inclusive ranges,
 * stepping down, a rejected zero step, and coerceIn clamping or rejecting reversed bounds.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RangesTest {

	private static List<Integer> list(Iterable<Integer> values) {
		List<Integer> out = new ArrayList<>();
		values.forEach(out::add);
		return out;
	}

	@Test
	public void rangesIterateStepAndCoerce() {
		assertEquals(Arrays.asList(1, 2, 3), list(RangesKtKt.until(1, 4)));
		// No int lies below Integer.MIN_VALUE, and the range is expected to be empty.
		assertTrue(RangesKtKt.until(0, Integer.MIN_VALUE).isEmpty());
		assertEquals(IntRange.Companion.getEMPTY(), new IntRange(5, 2));
		assertTrue(ClosedRangeKtKt.contains(new IntRange(1, 3), 3));
		assertFalse(ClosedRangeKtKt.contains(new IntRange(1, 3), 4));

		// 10 downTo 1 by 3 gives 10, 7, 4, then 1, since 1 still lies within the range.
		assertEquals(Arrays.asList(10, 7, 4, 1), list(RangesKtKt.step(RangesKtKt.downTo(10, 1), 3)));
		try {
			RangesKtKt.step(RangesKtKt.downTo(10, 1), 0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Step must be positive, was: 0.", e.getMessage());
		}

		assertEquals(5, RangesKtKt.coerceIn(7, 1, 5));
		try {
			// A minimum of 5 above a maximum of 3 is expected to throw.
			RangesKtKt.coerceIn(4, 5, 3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
