/*
 * Resolves the generated subclass whose name is a class's name plus "_", falling back to the class
 * itself, and creates instances through it with the no-argument constructor.
 */
package com.library.android.widget.utils;

/**
 * AndroidAnnotations生成类(类名后加"_")工具
 */
public class WidgetGenerated_ClassUtils {

	/**
	 * 返回cls对应的生成类(cls.getName()+"_"),不存在时返回cls本身
	 */
	public static <T> Class<? extends T> get(Class<T> cls) {
		try {
			// For com.x.Foo this looks up com.x.Foo_ in the same class loader; false loads it
			// without running static initializers, and asSubclass throws ClassCastException if
			// that class does not extend cls.
			return Class.forName(cls.getName() + "_", false, cls.getClassLoader()).asSubclass(cls);
		} catch (ClassNotFoundException e) {
			return cls;
		}
	}

	/**
	 * 新建cls对应生成类的实例(无参构造)
	 */
	public static <T> T newInstance(Class<T> cls) {
		try {
			// Reflection failures are rethrown as unchecked RuntimeExceptions, so callers handle
			// no checked exceptions.
			return get(cls).newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
