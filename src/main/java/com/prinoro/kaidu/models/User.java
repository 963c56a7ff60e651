/*
 * Models a user record with identity, contact, license, status and a free-form meta map. getMap
 * turns the object into a map of names to values by reflection. It walks this class and every
 * superclass, so a subclass's public fields are included too. Fields marked WriteExclude or
 * Firestore Exclude are left out, and publicOnly further limits the map to PublicAccess fields.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.prinoro.kaidu.models.annotations.PublicAccess;
import com.prinoro.kaidu.models.annotations.WriteExclude;
import com.prinoro.kaidu.network.GsonRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class User {

    static public String DB_NODE_NAME = "droneUser";

    @PublicAccess
    public String id;
    public String licenseId;
    public String phone;
    public String email;
    @PublicAccess
    public String firstName;
    @PublicAccess
    public String lastName;
    public int status = 0;

    @GsonRequest.SerializationExclude
    public String deletedAt;
    @GsonRequest.SerializationExclude
    public String expiredAt;

    public Map<String, Object> meta = new HashMap<>();

    @Exclude
    public Map<String, Object> getMap()
    {
        return getMap(false);
    }

    @Exclude
    public Map<String, Object> getMap(boolean publicOnly)
    {
        // Only public, non-static fields are mapped. If a subclass and a superclass declare the
        // same field name, the superclass field is visited later and its value wins under the
        // shared key.
        Map<String, Object> map = new HashMap<String, Object>();
        List<Field> inheritedFields = new LinkedList<>();
        for (Field prop : getAllFields(inheritedFields, this.getClass())) {
            if (Modifier.isPublic(prop.getModifiers()) && !Modifier.isStatic(prop.getModifiers())) {
                if (!prop.isAnnotationPresent(WriteExclude.class) && !prop.isAnnotationPresent(Exclude.class)) {
                    if (!publicOnly || prop.isAnnotationPresent(PublicAccess.class)) {
                        String name = prop.getName();
                        // Example: a field annotated PropertyName("x") is stored under "x" instead
                        // of its Java name.
                        if (prop.isAnnotationPresent(PropertyName.class)) {
                            PropertyName dbProp = prop.getDeclaredAnnotation(PropertyName.class);
                            name = dbProp.value();
                        }
                        try {
                            // An access error is swallowed, so that field is simply missing from
                            // the map.
                            map.put(name, prop.get(this));
                        } catch (IllegalAccessException e) {
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Adds the declared fields of type and then of each superclass up to Object into the given
     * list, and returns that list. getDeclaredFields guarantees no order within a class.
     */
    public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }

    @Exclude
    public void setFai(String fai)
    {
        // Kept as the faiNumber entry in meta.
        this.meta.put("faiNumber", fai);
    }
    @Exclude
    public String getFai()
    {
        return (String)this.meta.get("faiNumber");
    }
}
