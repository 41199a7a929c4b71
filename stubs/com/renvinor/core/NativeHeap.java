// Stand-in for the map SDK's native memory: every native object of the stand-in lives here under
// a pointer, a number handed out by add. Shared objects are reference counted (add gives the first
// reference, retain one more, release drops one and frees at zero); a value handed over by pointer
// is taken once by its receiver.
package com.renvinor.core;

import java.util.HashMap;
import java.util.Map;

public class NativeHeap {

	/** An object that holds references to others and drops them when it is freed. */
	public interface Owner {
		void released();
	}

	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static final Map<Long, Integer> counts = new HashMap<Long, Integer>();
	private static long next = 1;

	public static synchronized long add(Object o) {
		objects.put(next, o);
		counts.put(next, 1);
		return next++;
	}

	public static synchronized Object get(long ptr) {
		return objects.get(ptr);
	}

	public static synchronized long retain(long ptr) {
		if (ptr != 0)
			counts.put(ptr, counts.get(ptr) + 1);
		return ptr;
	}

	public static synchronized void release(long ptr) {
		Integer n = counts.get(ptr);
		if (n == null)
			return;
		if (n > 1) {
			counts.put(ptr, n - 1);
			return;
		}
		counts.remove(ptr);
		Object o = objects.remove(ptr);
		if (o instanceof Owner)
			((Owner) o).released();
	}

	public static synchronized Object take(long ptr) {
		counts.remove(ptr);
		return objects.remove(ptr);
	}
}
