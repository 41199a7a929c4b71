/*
 * Wraps one target class, and optionally one instance, to create objects, call methods and read or
 * write fields by name through reflection. Declared members are searched from the target class up
 * through its superclasses and made accessible, so private and inherited members are reached.
 * Methods are named by comma-separated strings, method name first and then parameter type tokens,
 * and each resolved Method or Constructor is cached under its exact string. Instance calls need an
 * object from the Object constructor or setObject, while the static variants pass the class.
 * Failures are logged or printed and yield null.
 */
package com.brimevex.alh.util;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectUtil {
    private final static String TAG = "ReflectUtil";
    private Object mObject = null;
    private Class<?> mClass = null;
    /**
     * Keyed by the full descriptor, such as "setValue,I,S"; a value may be null after a failed
     * lookup, which stops repeated searches.
     */
    private HashMap<String, Method> mAllMethods = new HashMap<String, Method>();
    /**
     * Keyed by the bare parameter list passed to newInstance, e.g. "I,S".
     */
    private HashMap<String, Constructor<?>> mAllConstructors = new HashMap<String, Constructor<?>>();

    /**
     * A non-null clsName replaces cls with the class loaded by that name; if loading fails, the
     * trace is printed and cls stays the target.
     */
    public ReflectUtil(Class<?> cls, String clsName) {
        mClass = cls;
        if (clsName != null) {
            try {
                mClass = Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ReflectUtil(Object object) {
        mObject = object;
        if (mObject != null)
            mClass = mObject.getClass();
    }

    /**
     * cons lists only parameter types, e.g. "I,S" for (int, String), and null means the
     * no-argument constructor. Any failure, including one thrown inside the constructor, prints a
     * trace and returns null.
     */
    public Object newInstance(String cons, Object... objs) {
        Object obj = null;
        try {
            Constructor<?> constructor = mAllConstructors.get(cons);
            if (constructor == null) {
                Class<?>[] pas = splitParams(cons, false);
                if (pas == null)
                    pas = new Class[0];
                constructor = mClass.getDeclaredConstructor(pas);
                constructor.setAccessible(true);
                mAllConstructors.put(cons, constructor);
            }
            obj = constructor.newInstance(objs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void setObject(Object obj) {
        mObject = obj;
    }

    /**
     * If given, fromSuper must be mClass or one of its superclasses, and the search starts there.
     * Each level tries getDeclaredMethod and logs misses at debug level; null comes back once the
     * top of the hierarchy is passed.
     */
    private Method findMethod(String method, Class<?> fromSuper) {
        Class<?> cls = mClass;
        Method mtd = null;
        Class<?>[] pp = splitParams(method, true);
        String[] params = method.split(",");
        String s = params[0];
        if (fromSuper != null) {
            while (!cls.equals(fromSuper))
                cls = cls.getSuperclass();
        }
        while (mtd == null && cls != null) {
            try {
                // A bare name like "run" yields an empty type array, so the no-argument overload
                // is looked up.
                if (pp != null && pp.length > 0)
                    mtd = cls.getDeclaredMethod(s, pp);
                else
                    mtd = cls.getDeclaredMethod(s);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, s + " not found in class:" + cls.getName());
            }
            cls = cls.getSuperclass();
        }
        return mtd;
    }

    private Class<?>[] splitParams(String par, boolean firstIsMethod) {
        if (par == null)
            return null;
        String[] params = par.split(",");
        int len = params.length;
        Class<?>[] pp = null;
        if (firstIsMethod)
            pp = new Class[len - 1];
        else
            pp = new Class[len];
        int offset = 0;
        int i = 0;
        if (firstIsMethod)
            i++;
        for (; i < len; i++) {
            String a = params[i];
            Class<?> tmpclass = null;
            if (a.equals("int") || a.equalsIgnoreCase("I")) {
                tmpclass = int.class;
            } else if (a.equals("boolean") || a.equalsIgnoreCase("Z")) {
                tmpclass = boolean.class;
            } else if (a.equals("float") || a.equalsIgnoreCase("F")) {
                tmpclass = float.class;
            } else if (a.equals("long") || a.equalsIgnoreCase("J")) {
                tmpclass = long.class;
            } else if (a.equalsIgnoreCase("S")) {
                tmpclass = String.class;
            } else if (a.equalsIgnoreCase("[I")) {
                tmpclass = int[].class;
            } else if (a.equalsIgnoreCase("[B")) {
                tmpclass = byte[].class;
            } else
                try {
                    tmpclass = Class.forName(a);
                } catch (ClassNotFoundException e) {
                }
            if (tmpclass != null)
                pp[offset++] = tmpclass;

        }
        return pp;
    }

    private Object reflectInvokeMethod(Object objectOrClass, String method, Object... param) {
        Method met = null;
        Object obj = null;
        try {
            // The cached value may be a null left by an earlier failed search; that null is used
            // without searching again.
            if (mAllMethods.containsKey(method)) {
                met = mAllMethods.get(method);
            } else {
                met = findMethod(method, null);
                mAllMethods.put(method, met);
            }

            if (met != null) {
                met.setAccessible(true);
                // For static methods the receiver is ignored, so the static variant can pass the
                // Class object. A null result covers void methods and caught exceptions alike.
                obj = met.invoke(objectOrClass, param);
            }

        } catch (Exception e) {
            Log.w(TAG, "reflect Get Method error:" + method);
        }
        return obj;
    }

    /**
     * Returns the first declared field with this name, walking up from cls, or from fromSuper,
     * which must be an ancestor. If no class has it, the NoSuchFieldException from the last class
     * checked is rethrown.
     */
    private static Field findField(Class<?> cls, Class<?> fromSuper, String fieldName)
            throws NoSuchFieldException {
        if (fromSuper != null) {
            while (!cls.equals(fromSuper))
                cls = cls.getSuperclass();
        }
        Field f = null;
        NoSuchFieldException er = null;
        while (f == null && cls != null) {
            try {
                f = cls.getDeclaredField(fieldName);
                if (f != null)
                    return f;
            } catch (NoSuchFieldException e) {
                er = e;
            }
            cls = cls.getSuperclass();
        }
        throw er;
    }

    public Object reflectGetFeildToObj(Object obj, String fieldName) {
        Object objr = null;
        try {
            // The field is looked up again from mClass on every call, with no cache; for a static
            // field obj is ignored.
            Field field = findField(mClass, null, fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            objr = field.get(obj);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "reflect Get Field error NoSuchFieldException:" + fieldName);
        } catch (Exception e) {
            Log.e(TAG, "reflect Get Field error:" + fieldName);
        }
        return objr;
    }

    public void reflectSetFeildToObj(Object obj, String fieldName, Object value) {
        try {
            Field field = findField(mClass, null, fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            // A value of the wrong type ends in the general catch and is only logged.
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "reflect Get Field error NoSuchFieldException:" + fieldName);
        } catch (Exception e) {
            Log.e(TAG, "reflect Get Field error:" + fieldName);
        }
    }

    private boolean onlyInvokeStaticMtd() {
        // Without an instance only static members can be reached, so the instance-level calls
        // refuse to run.
        return mObject == null;
    }

    public Object reflectInvokeMethod(String method, Object... param) {
        if (onlyInvokeStaticMtd())
            throw new IllegalArgumentException("Please Invoke reflectInvokeMethod(obj, mtd, param)");
        return reflectInvokeMethod(mObject, method, param);
    }

    public Object reflectInvokeStaticMethod(String method, Object... param) {
        return reflectInvokeMethod(mClass, method, param);
    }

    public Object reflectGetFeild(String fieldName) {
        if (onlyInvokeStaticMtd())
            throw new IllegalArgumentException("Please Invoke reflectGetFeildToObj(obj, field)");
        return reflectGetFeildToObj(mObject, fieldName);
    }

    public void reflectSetFeild(String fieldName, Object value) {
        if (onlyInvokeStaticMtd())
            throw new IllegalArgumentException("Please Invoke reflectSetFeildToObj(obj, field, obj)");
        reflectSetFeildToObj(mObject, fieldName, value);
    }

    public Object reflectGetStaticFeild(String fieldName) {
        return reflectGetFeildToObj(mClass, fieldName);
    }

    public void reflectSetStaticFeild(String fieldName, Object value) {
        reflectSetFeildToObj(mClass, fieldName, value);
    }

    public static Object reflectGetFeildToObjEx(Object objArg, String fieldName) {
        Object obj = null;
        try {
            // Needs no ReflectUtil instance, because the field is searched from objArg's runtime
            // class.
            Field field = findField(objArg.getClass(), null, fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            obj = field.get(objArg);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "reflect Get Field error NoSuchFieldException:" + fieldName);
        } catch (Exception e) {
            Log.e(TAG, "reflect Get Field error:" + fieldName);
        }
        return obj;
    }

    public boolean isMethodExist(String method, Class<?> fromSuper) {
        // Calls findMethod directly, so it neither reads nor fills the method cache.
        return findMethod(method, fromSuper) == null ? false : true;
    }

    public void destroy() {
        // Drops the target object, the class and the method cache; cached constructors remain.
        mObject = null;
        mClass = null;
        if (mAllMethods != null)
            mAllMethods.clear();
        mAllMethods = null;
    }
}
