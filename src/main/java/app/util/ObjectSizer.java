/*
 * Estimates how many bytes an object graph occupies in memory by walking it with reflection, using
 * header and reference sizes given by a layout factory. shallowSizeOf recurses through fields and
 * array elements, counting each reference as 4 bytes with no alignment, and skips an object only
 * while it is already on the current recursion path. deepSizeOf counts each object once per call,
 * tracked in the seen list, and rounds each object's header and field bytes up to multiples of 8.
 * Both use primitiveTypeSize and arrayLength, and both abort with UnsupportedOperationException
 * when a reference field cannot be read.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 虚拟机中求 Object  大小( 而不是 序列化后的流的大小 ) 的算法
 * 基本类型大小：
 * byte(1),boolean(1),char(2),short(2),int(4),float(4),long(8),double(8)
 * 头信息与实例数据分别按 8 字节对齐。
 */
public class ObjectSizer {
    /**
     * Byte counts per layout: referenceSize is used only by deep sizing, objectHeaderSize is added
     * per object and arrayHeaderSize again per array.
     */
    private final byte referenceSize, objectHeaderSize, arrayHeaderSize;
    /**
     * Identity keys of objects already counted in the current deepSizeOf call; as instance state
     * cleared by each call, one sizer should run one deep measurement at a time.
     */
    private List seen = new ArrayList<>();
    /**
     * Objects on the current shallow recursion path, compared by identity; entries are removed on
     * return, so this only breaks cycles.
     */
    private final Set<Object> shallowPath = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    public ObjectSizer(byte referenceSize, byte objectHeaderSize, byte arrayHeaderSize) {
        this.referenceSize = referenceSize;
        this.objectHeaderSize = objectHeaderSize;
        this.arrayHeaderSize = arrayHeaderSize;
    }

    /**
     * @return an object sizer for a 32bit layout
     */
    public static ObjectSizer layout32() {
        return new ObjectSizer((byte) 4, (byte) 8, (byte) 8);
    }

    /**
     * @return an object sizer for a 32bit layout with compressed OOPs
     */
    public static ObjectSizer layoutCompressed() {
        return new ObjectSizer((byte) 4, (byte) 8, (byte) 4);
    }

    /**
     * @return an object sizer for a 64bit layout
     */
    public static ObjectSizer layout64() {
        return new ObjectSizer((byte) 8, (byte) 16, (byte) 8);
    }

    /**
     * Returns no sizer; callers must check for null.
     */
    public static ObjectSizer layoutNone() {
        return null;
    }

    /**
     * These overloads report the byte size of the argument's static primitive type; the value
     * itself is not read.
     */
    public static int primitiveSize(boolean v){return 1;}

    public static int primitiveSize(byte v){return 1;}

    public static int primitiveSize(short v){return 2;}

    public static int primitiveSize(char v){return 2;}

    public static int primitiveSize(int v){return 4;}

    public static int primitiveSize(float v){return 4;}

    public static int primitiveSize(long v){return 8;}

    public static int primitiveSize(double v){return 8;}

    /**
     * Same sizes as primitiveSize under another name.
     */
    public static int primitiveSizeOf(boolean v){return 1;}

    public static int primitiveSizeOf(byte v){return 1;}

    public static int primitiveSizeOf(short v){return 2;}

    public static int primitiveSizeOf(char v){return 2;}

    public static int primitiveSizeOf(int v){return 4;}

    public static int primitiveSizeOf(float v){return 4;}

    public static int primitiveSizeOf(long v){return 8;}

    public static int primitiveSizeOf(double v){return 8;}

    public int shallowSizeOf(Object obj) {
        return shallowChild(obj);
    }

    private int shallowChild(Object obj) {
        // Null or an object already on the path counts 0, e.g. a field pointing back to a parent;
        // removal in finally means an object reached by two paths, such as the same element in two
        // array slots, is counted twice.
        if (obj == null || !shallowPath.add(obj)) return 0;
        try {
            return shallowMeasure(obj);
        } finally {
            shallowPath.remove(obj);
        }
    }

    /**
     * Collects declared fields of the class and every superclass, statics included; the caller
     * skips statics.
     */
    private static List<Field> instanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields;
    }

    private int shallowMeasure(Object obj) {
        if (obj == null) return 0;
        // Example under layout32: an object with one int field and one null reference counts 8 + 4
        // + 4 = 16, with no rounding here.
        int size = objectHeaderSize;
        Class<?> clazz = obj.getClass();
        if (clazz.isArray()) {
            // Arrays pay both headers; an int[3] under layout32 gives 8 + 8 + 12 = 28.
            size+=arrayHeaderSize;
            Class<?> componentType = clazz.getComponentType();
            if (componentType.isPrimitive()) {
                return size+arrayLength(obj)*primitiveTypeSize(componentType);
            } else {
                Object[] array= (Object[]) obj;
                // references are counted as 4 bytes here
                size+=array.length*4;
                for (Object child : array) {
                    size+=shallowChild(child);
                }
                return size;
            }
        }
        List<Field> fields = instanceFields(clazz);
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            Class<?> type = field.getType();
            if (type.isPrimitive()) {
                size+=primitiveTypeSize(type);
            } else {
                size+=4;
                try {
                    field.setAccessible(true);
                    size+=shallowChild(field.get(obj));
                } catch (Exception ex) {
                    size+=unreadableFieldShallow(obj, field);
                }
            }
        }
        return size;
    }

    public int deepSizeOf(Object obj) {
        // Clearing here makes repeated calls on one sizer independent.
        seen.clear();
        return measureDeep(obj);
    }

    private int measureDeep(Object obj) {
        if (obj == null) return 0;
        // IdentityKey compares by ==, so equal but distinct objects are each counted; the list
        // lookup scans every entry.
        IdentityKey key=new IdentityKey(obj);
        if (seen.contains(key)) return 0;
        seen.add(key);
        int size=0;
        int instSize=0;
        Class<?> clazz = obj.getClass();
        // Walks from the runtime class up to but excluding Object, adding each level's own fields;
        // arrays return on the first pass.
        while (clazz != Object.class) {
            if (clazz.isArray()) {
                size+=arrayHeaderSize;
                Class<?> componentType = clazz.getComponentType();
                if (componentType.isPrimitive()) {
                    size+=arrayLength(obj)*primitiveTypeSize(componentType);
                    // Example: int[3] under layout32 has 8 + 12 = 20 aligned to 24, plus header 8,
                    // total 32.
                    return combineSizes(objectHeaderSize, size, 0);
                } else {
                    Object[] objArray= (Object[]) obj;
                    size+=objArray.length*referenceSize;
                    for (Object child : objArray) {
                        instSize+=measureDeep(child);
                    }
                    return combineSizes(objectHeaderSize, size, instSize);
                }
            }
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (clazz == field.getDeclaringClass()) {
                    Class<?> type = field.getType();
                    if (type.isPrimitive()) {
                        size+=primitiveTypeSize(type);
                    } else {
                        // The reference costs referenceSize in this object, while the target's own
                        // size goes to instSize and is added unaligned in combineSizes.
                        size+=referenceSize;

                        try {
                            field.setAccessible(true);
                            Object child = field.get(obj);
                            instSize+=measureDeep(child);
                        } catch (Exception ex) {
                            instSize+=unreadableFieldDeep(obj, field);
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        // Example under layout64 with one int and one reference to an already seen object: header
        // 16, fields 4 + 8 = 12 aligned to 16, child 0, total 32.
        return combineSizes(objectHeaderSize, size, instSize);
    }

    private static class IdentityKey {
        final Object wrapped;

        public IdentityKey(Object wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof IdentityKey && ((IdentityKey) obj).wrapped == wrapped;
        }

        @Override
        public int hashCode() {
            // Uses the wrapped object's own hashCode; the list lookup in measureDeep relies only
            // on equals.
            return wrapped.hashCode();
        }
    }

    /**
     * Thrown whenever a reference field cannot be read, so measurement stops instead of skipping
     * the field.
     */
    private static int unreadableFieldDeep(Object obj, Field field) {
        throw new UnsupportedOperationException("field type Constructor not accessible: " + obj.getClass() + " field:" + field);
    }

    private static int unreadableFieldShallow(Object obj, Field field) {
        throw new UnsupportedOperationException("field type Constructor not accessible: " + obj.getClass() + " field:" + field);
    }

    /**
     * Rounds up to a multiple of 8: 13 gives 16, 16 stays 16, 0 stays 0; sums near
     * Integer.MAX_VALUE wrap negative.
     */
    private static int alignToEight(int size) {
        return ((size + 7) / 8) * 8;
    }

    private static int combineSizes(int size1, int size2, int size3) {
        return alignToEight(size1)+alignToEight(size2)+size3;
    }

    /**
     * Any type other than boolean, byte, char, short, int and float falls through to 8, which
     * covers long and double.
     */
    private static int primitiveTypeSize(Class<?> clazz) {
        return (clazz == boolean.class || clazz == byte.class) ? 1
                : (clazz == char.class || clazz == short.class) ? 2
                : (clazz == int.class || clazz == float.class) ? 4
                : 8;
    }

    /**
     * The last branch casts to double[], so only primitive arrays may be passed, as both callers
     * ensure.
     */
    private static int arrayLength(Object array) {
        Class<?> clazz = array.getClass();
        return clazz == boolean[].class ? ((boolean[]) array).length
                : clazz == byte[].class ? ((byte[]) array).length
                : clazz == char[].class ? ((char[]) array).length
                : clazz == short[].class ? ((short[]) array).length
                : clazz == int[].class ? ((int[]) array).length
                : clazz == float[].class ? ((float[]) array).length
                : clazz == long[].class ? ((long[]) array).length
                : ((double[]) array).length;
    }
}
