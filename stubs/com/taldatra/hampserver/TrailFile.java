// Stand-in for TaldaTra's HAMP backend (its server can't be had here): reads the data file the HAMP
// server stand-in starts with (trail.txt beside this file) into HAMP's Thrift records, and gets and
// sets their fields by name.
//
// The file: '#' starts a comment line. A line "<Type> field=value ..." at the left margin is a
// record of com.taldatra.hamp.type (User, Selector, Point, Relation, Track, Contest, Changeset, Datastatus); a value
// runs up to the next " name=". An indented line "<field> field=value ..." adds a struct to that
// collection or struct field of the record above it (tag -> tags, mileage -> mileages, member ->
// members, path -> path, pathpoint -> pathpoints, resource -> resources, full -> full), deeper
// lines go into that struct; "selector <id>" adds to selector_ids. Binary fields take the text's
// UTF-8 bytes. ${tile_server_port} stands for the tile stand-in's port the server was started with.
package com.taldatra.hampserver;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class TrailFile {

    private TrailFile() {}

    /** The records of the file, in its order. */
    @SuppressWarnings("rawtypes")
    static List<TBase> read(File file, int tileServerPort) throws IOException {
        List<TBase> records = new ArrayList<>();
        Deque<Object[]> open = new ArrayDeque<>(); // {indent, struct}
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            String text = line.trim().replace("${tile_server_port}", String.valueOf(tileServerPort));
            if (text.isEmpty() || text.startsWith("#")) continue;
            int indent = line.indexOf(text.charAt(0));
            String word = text.split("\\s+", 2)[0];
            String rest = text.substring(word.length()).trim();
            while (!open.isEmpty() && (Integer) open.peek()[0] >= indent) open.pop();
            try {
                TBase made;
                if (open.isEmpty()) {
                    made = (TBase) Class.forName("com.taldatra.hamp.type." + word).getDeclaredConstructor().newInstance();
                    fill(made, rest);
                    records.add(made);
                } else {
                    made = add((TBase) open.peek()[1], word, rest);
                }
                if (made != null) open.push(new Object[] {indent, made});
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e, e);
            }
        }
        return records;
    }

    /** Sets the fields named in "field=value ..." on a struct. */
    @SuppressWarnings("rawtypes")
    static void fill(TBase struct, String pairs) throws ReflectiveOperationException {
        if (pairs.isEmpty()) return;
        for (String pair : pairs.split("\\s+(?=[A-Za-z_][A-Za-z0-9_:]*=)")) {
            int eq = pair.indexOf('=');
            FieldMetaData meta = meta(struct, pair.substring(0, eq));
            set(struct, meta.fieldName, parse(meta.valueMetaData, pair.substring(eq + 1)));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static TBase add(TBase parent, String word, String rest) throws ReflectiveOperationException {
        FieldMetaData meta = null;
        for (String name : new String[] {word, word + "s", word + "_ids"}) {
            if (meta == null) meta = find(parent, name);
        }
        if (meta == null) throw new IllegalArgumentException("no field " + word + " in " + parent.getClass().getSimpleName());
        FieldValueMetaData value = meta.valueMetaData;
        if (value instanceof StructMetaData) {
            TBase child = ((StructMetaData) value).structClass.getDeclaredConstructor().newInstance();
            fill(child, rest);
            set(parent, meta.fieldName, child);
            return child;
        }
        FieldValueMetaData elem = value instanceof SetMetaData ? ((SetMetaData) value).elemMetaData
                : ((ListMetaData) value).elemMetaData;
        Collection coll = (Collection) get(parent, meta.fieldName);
        if (coll == null) {
            coll = value instanceof SetMetaData ? new HashSet<>() : new ArrayList<>();
            set(parent, meta.fieldName, coll);
        }
        if (elem instanceof StructMetaData) {
            TBase child = ((StructMetaData) elem).structClass.getDeclaredConstructor().newInstance();
            fill(child, rest);
            coll.add(child);
            return child;
        }
        coll.add(parse(elem, rest));
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object parse(FieldValueMetaData meta, String text) {
        switch (meta.type) {
            case TType.BOOL: return Boolean.parseBoolean(text);
            case TType.I32: return Integer.parseInt(text);
            case TType.I64: return Long.parseLong(text);
            case TType.DOUBLE: return Double.parseDouble(text);
            case TType.ENUM: return Enum.valueOf((Class) ((EnumMetaData) meta).enumClass, text);
            case TType.STRING: return meta.isBinary() ? ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)) : text;
            default: throw new IllegalArgumentException("can't read a value of type " + meta.type);
        }
    }

    @SuppressWarnings("rawtypes")
    private static FieldMetaData find(TBase struct, String name) {
        for (FieldMetaData meta : FieldMetaData.getStructMetaDataMap(struct.getClass()).values()) {
            if (meta.fieldName.equals(name)) return meta;
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static FieldMetaData meta(TBase struct, String name) {
        FieldMetaData meta = find(struct, name);
        if (meta == null) throw new IllegalArgumentException("no field " + name + " in " + struct.getClass().getSimpleName());
        return meta;
    }

    @SuppressWarnings("rawtypes")
    private static TFieldIdEnum id(TBase struct, String name) {
        for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> e
                : FieldMetaData.getStructMetaDataMap(struct.getClass()).entrySet()) {
            if (e.getValue().fieldName.equals(name)) return e.getKey();
        }
        throw new IllegalArgumentException("no field " + name + " in " + struct.getClass().getSimpleName());
    }

    /** Whether the struct has the field at all. */
    @SuppressWarnings("rawtypes")
    static boolean has(TBase struct, String name) {
        return find(struct, name) != null;
    }

    /** The value of a field, or null when it is not set. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object get(TBase struct, String name) {
        TFieldIdEnum id = id(struct, name);
        return struct.isSet(id) ? struct.getFieldValue(id) : null;
    }

    /** A number field, 0 when not set. */
    @SuppressWarnings("rawtypes")
    static long num(TBase struct, String name) {
        Object v = get(struct, name);
        return v == null ? 0 : ((Number) v).longValue();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void set(TBase struct, String name, Object value) {
        struct.setFieldValue(id(struct, name), value);
    }
}
