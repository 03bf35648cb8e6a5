package com.velvolio.framework.unity;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/** Static state outlives a test under Robolectric: the plug-ins' single instances and the stand-ins' stores. */
public class StaticState {
	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public static void set(Class<?> owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}

	public static void clear(Class<?> owner, String name) throws Exception {
		Object value = field(owner, name).get(null);
		if (value instanceof Map) {
			((Map<?, ?>) value).clear();
		} else {
			((Collection<?>) value).clear();
		}
	}
}
