// Stand-in for com.google.firebase.firestore (Cloud Firestore is a server database, not served here):
// the mapping between documents (maps of Long, Double, Boolean, String, Date, List, Map) and Java objects.
//
// Rules (those the models rely on):
// - Stored values: whole numbers as Long, other numbers as Double, enums by constant name or by the
//   @PropertyName on the constant, maps and collections copied, objects as maps of their properties.
// - Reading an object: a no-argument constructor (private too); a document property goes to a public
//   setter (named by @PropertyName or setX -> x), else to a public field (@PropertyName or field name),
//   else, for a public getter without setter or public field (Kotlin `val`), to its private backing
//   field. @Exclude hides a member. Numbers are converted to the setter's/field's type, enums by name,
//   nested maps/lists into nested objects. Unknown properties are ignored; an unknown enum value or a
//   value of the wrong kind throws a RuntimeException.
// - Writing an object: public getters (getX/isX, @PropertyName renames), then public fields whose
//   name no getter took. A getter that throws (e.g. an unboxed null) leaves its property out.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {

    private DocumentMapper() {
    }

    // ---- Java value -> stored value ----

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return enumName((Enum<?>) value);
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                map.put(String.valueOf(e.getKey()), encode(e.getValue()));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(encode(o));
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
                list.add(encode(java.lang.reflect.Array.get(value, i)));
            return list;
        }
        return encodeObject(value);
    }

    /** A document's content from a Map or an object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map))
            throw new IllegalArgumentException("A document must be a map or an object, not " + data);
        return (Map<String, Object>) encoded;
    }

    private static Map<String, Object> encodeObject(Object pojo) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c = pojo.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String name = getterName(m);
                if (name == null || map.containsKey(name) || !isPublicGetter(pojo.getClass(), m)) continue;
                try {
                    m.setAccessible(true);
                    map.put(name, encode(m.invoke(pojo)));
                } catch (InvocationTargetException e) {
                    // getter cannot answer for this object: the property stays out
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (Class<?> c = pojo.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isMappedField(f)) continue;
                String name = propertyName(f, f.getName());
                if (map.containsKey(name)) continue;
                try {
                    f.setAccessible(true);
                    map.put(name, encode(f.get(pojo)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map;
    }

    /** A public instance method of the model, not excluded, taking that many parameters. */
    private static boolean isMappedMethod(Method m, int parameterCount) {
        return !Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && !m.isBridge()
                && !m.isSynthetic() && m.getParameterCount() == parameterCount && !m.isAnnotationPresent(Exclude.class);
    }

    /** The property a getter stands for, or null if the method is no getter. */
    private static String getterName(Method m) {
        if (!isMappedMethod(m, 0)) return null;
        String n = m.getName();
        String base;
        if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) base = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) base = n.substring(2);
        else return null;
        return propertyName(m, decapitalize(base));
    }

    /** Getters overridden in a subclass are taken from the subclass only (it comes first). */
    private static boolean isPublicGetter(Class<?> type, Method m) {
        try {
            return type.getMethod(m.getName()).getDeclaringClass() == m.getDeclaringClass();
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static String setterName(Method m) {
        if (!isMappedMethod(m, 1)) return null;
        String n = m.getName();
        if (!n.startsWith("set") || n.length() <= 3) return null;
        return propertyName(m, decapitalize(n.substring(3)));
    }

    private static boolean isMappedField(Field f) {
        int mod = f.getModifiers();
        return Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                && !f.isSynthetic() && !f.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(java.lang.reflect.AnnotatedElement e, String fallback) {
        PropertyName p = e.getAnnotation(PropertyName.class);
        return p != null ? p.value() : fallback;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String enumName(Enum<?> constant) {
        try {
            Field f = constant.getDeclaringClass().getField(constant.name());
            return propertyName(f, constant.name());
        } catch (NoSuchFieldException e) {
            return constant.name();
        }
    }

    // ---- stored value -> Java value ----

    /** A fresh copy of a stored value (maps and lists are never shared with the store). */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                map.put(e.getKey(), copy(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(copy(o));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object value, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (value == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return copy(value);
        if (raw == String.class) {
            if (value instanceof String) return value;
            throw mismatch(value, type);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) return value;
            throw mismatch(value, type);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) throw mismatch(value, type);
            Number n = (Number) value;
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == int.class || raw == Integer.class) {
                if (n instanceof Long && (n.longValue() > Integer.MAX_VALUE || n.longValue() < Integer.MIN_VALUE))
                    throw new RuntimeException("Numeric value out of 32-bit integer range: " + n);
                return n.intValue();
            }
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == Number.class) return n;
            throw mismatch(value, type);
        }
        if (raw.isEnum()) {
            if (!(value instanceof String)) throw mismatch(value, type);
            for (Object constant : raw.getEnumConstants())
                if (enumName((Enum<?>) constant).equals(value)) return constant;
            throw new RuntimeException("Could not find enum value of " + raw.getName() + " for value \"" + value + "\"");
        }
        if (raw == Date.class) {
            if (value instanceof Date) return new Date(((Date) value).getTime());
            throw mismatch(value, type);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) throw mismatch(value, type);
            Type valueType = typeArgument(type, 1);
            Map map = raw.isInterface() ? new HashMap() : (Map) instantiate(raw);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                map.put(e.getKey(), decode(e.getValue(), valueType));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) throw mismatch(value, type);
            Type elementType = typeArgument(type, 0);
            Collection list = raw.isInterface() ? new ArrayList() : (Collection) instantiate(raw);
            for (Object o : (List<?>) value) list.add(decode(o, elementType));
            return list;
        }
        if (!(value instanceof Map)) throw mismatch(value, type);
        return decodeObject((Map<String, Object>) value, raw);
    }

    private static Object decodeObject(Map<String, Object> data, Class<?> type) {
        Object target = instantiate(type);
        Map<String, Object> setters = settersOf(type);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object member = setters.get(e.getKey());
            try {
                if (member instanceof Method) {
                    Method m = (Method) member;
                    Object v = decode(e.getValue(), m.getGenericParameterTypes()[0]);
                    if (v == null && m.getParameterTypes()[0].isPrimitive()) continue;
                    m.setAccessible(true);
                    m.invoke(target, v);
                } else if (member instanceof Field) {
                    Field f = (Field) member;
                    Object v = decode(e.getValue(), f.getGenericType());
                    if (v == null && f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    f.set(target, v);
                }
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (InvocationTargetException ex) {
                throw new RuntimeException("Setter of " + e.getKey() + " in " + type.getName() + " failed", ex.getCause());
            }
        }
        return target;
    }

    /** Property name -> the Method (setter) or Field that receives it. */
    private static Map<String, Object> settersOf(Class<?> type) {
        Map<String, Object> members = new HashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) {
                String name = setterName(m);
                if (name != null && !members.containsKey(name)) members.put(name, m);
            }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (isMappedField(f)) members.putIfAbsent(propertyName(f, f.getName()), f);
        // read-only properties (Kotlin `val`): the getter's private backing field
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) {
                String name = getterName(m);
                if (name == null || members.containsKey(name)) continue;
                String javaName = decapitalize(m.getName().substring(m.getName().startsWith("is") ? 2 : 3));
                try {
                    Field f = c.getDeclaredField(javaName);
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isPublic(f.getModifiers())
                            && !f.isAnnotationPresent(Exclude.class))
                        members.put(name, f);
                } catch (NoSuchFieldException ignored) {
                    // a computed property: nothing to fill
                }
            }
        return members;
    }

    private static Object instantiate(Class<?> type) {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + type.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType) throw new RuntimeException("Arrays are not supported: " + type);
        return Object.class; // type variable
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    private static RuntimeException mismatch(Object value, Type type) {
        return new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getTypeName());
    }

    // ---- values in queries ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    /** Firestore's order of values: null, booleans, numbers, dates, strings, lists, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            default:
                return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        }
    }

    /** Range filters only match values of the bound's kind (numbers with numbers, ...). */
    static boolean sameKind(Object a, Object b) {
        return a != null && rank(a) == rank(b);
    }

    static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    /** A field of a document, "a.b" reaching into nested maps; MISSING if absent. */
    static final Object MISSING = new Object();

    @SuppressWarnings("unchecked")
    static Object field(Map<String, Object> data, String path) {
        Object current = data;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(part)) return MISSING;
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    /** A copy of data with the field at path ("a.b" into nested maps) set to value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withField(Map<String, Object> data, String path, Object value) {
        Map<String, Object> result = new LinkedHashMap<>(data);
        int dot = path.indexOf('.');
        if (dot < 0) {
            result.put(path, value);
        } else {
            String head = path.substring(0, dot);
            Object inner = result.get(head);
            result.put(head, withField(inner instanceof Map ? (Map<String, Object>) inner : new LinkedHashMap<>(),
                    path.substring(dot + 1), value));
        }
        return result;
    }

    /** A copy of base with the fields of changes merged in, nested maps merged too. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> changes) {
        Map<String, Object> result = new LinkedHashMap<>(base);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Object old = result.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map)
                result.put(e.getKey(), merge((Map<String, Object>) old, (Map<String, Object>) e.getValue()));
            else
                result.put(e.getKey(), e.getValue());
        }
        return result;
    }
}
