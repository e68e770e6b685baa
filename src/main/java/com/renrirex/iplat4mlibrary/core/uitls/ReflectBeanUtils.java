/*
 * Builds an object from a map by setting each declared field whose name is a key in the map.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 反射工具：Map 转对象
 */
public class ReflectBeanUtils {

	/**
	 * 新建 clazz 的对象，与 map 的键同名的字段取 map 的值
	 */
	public static Object mapToObject(Map map, Class clazz) throws Exception {
		// Needs an accessible no-argument constructor; inherited fields are not set.
		Object object = clazz.newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			if (!map.containsKey(field.getName())) {
				continue;
			}
			Object value = map.get(field.getName());
			field.setAccessible(true);
			// String fields take any value's text, so 42 becomes "42". Other fields take the value
			// only if it is null or of the field's type, and otherwise keep their default; null
			// into a primitive field throws.
			if (value != null && field.getType() == String.class) {
				field.set(object, value.toString());
			} else if (value == null || field.getType().isInstance(value)) {
				field.set(object, value);
			}
		}
		return object;
	}
}
