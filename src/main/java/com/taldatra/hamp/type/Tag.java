/*
 * Holds two optional strings, k and v, and an optional 64-bit value, deleted, and reads and writes
 * them through Apache Thrift protocols. The strings count as set when they are non-null. deleted
 * has its own presence bit in __isset_bitfield. equals, hashCode, compareTo and toString therefore
 * check presence before they look at a value. read and write pass the work to scheme(), which
 * picks either a standard scheme that tags each field or a compact tuple scheme, based on the
 * protocol.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class Tag implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("Tag");
    /**
     * Type code 11 is Thrift's STRING and the short is the field id; the standard scheme writes
     * these descriptors ahead of each value, so they must agree with _Fields and with the read
     * switch.
     */
    private static final TField K_FIELD_DESC = new TField("k", (byte) 11, (short) 1);
    private static final TField V_FIELD_DESC = new TField("v", (byte) 11, (short) 2);
    /**
     * Type code 10 is Thrift's I64; field id 3.
     */
    private static final TField DELETED_FIELD_DESC = new TField("deleted", 
    		(byte) 10, (short) 3);
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = 
    		new TagStandardSchemeFactory((byte) 0);
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TagTupleSchemeFactory((byte) 0);
    private static final _Fields[] optionals = new _Fields[]{_Fields.K, _Fields.V, _Fields.DELETED};
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Bit 0 records whether deleted was assigned, because a long has no null to mark it absent as
     * k and v do.
     */
    private byte __isset_bitfield;
    public String k;
    public String v;
    public long deleted;

    public int compareTo(Object other) {
        // A non-Tag argument throws ClassCastException here, and a null argument throws
        // NullPointerException on the next line.
        Tag typedOther = (Tag) other;
        int lastComparison;
        
        // Instances of different runtime classes are ordered by class name before any field is
        // compared.
        if (!this.getClass().equals(typedOther.getClass())) {
            lastComparison = this.getClass().getName().compareTo(typedOther.getClass().getName());
            return lastComparison;
        } else {
            // Presence is compared before value, and false sorts before true, so a Tag without k
            // sorts before one with k = "a": the comparison gives -1, which is returned at the
            // end.
            lastComparison = Boolean.valueOf(this.isSetK()).compareTo(Boolean.valueOf(typedOther.isSetK()));
            if (lastComparison == 0) {
                if (this.isSetK()) {
                    lastComparison = TBaseHelper.compareTo(this.k, typedOther.k);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetV()).compareTo(Boolean.valueOf(typedOther.isSetV()));
                if (lastComparison == 0) {
                    if (this.isSetV()) {
                        lastComparison = TBaseHelper.compareTo(this.v, typedOther.v);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetDeleted()).compareTo(Boolean.valueOf(typedOther.isSetDeleted()));
                    if (lastComparison == 0) {
                        if (this.isSetDeleted()) {
                            lastComparison = TBaseHelper.compareTo(this.deleted, typedOther.deleted);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        // All three fields tie, so the Tags compare equal.
                        lastComparison = 0;
                    }
                }
            }

            return lastComparison;
        }
    }

    public Tag() {
        this.__isset_bitfield = 0;
    }

    public Tag(Tag other) {
        this.__isset_bitfield = 0;
        // Copying the whole bitfield keeps deleted's presence; the Strings are immutable, so
        // sharing their references is enough.
        this.__isset_bitfield = other.__isset_bitfield;
        if (other.isSetK()) {
            this.k = other.k;
        }

        if (other.isSetV()) {
            this.v = other.v;
        }

        this.deleted = other.deleted;
    }

    public final String getK() {
        return this.k;
    }

    /**
     * Passing null leaves k unset, because presence is a null check; returning this allows chained
     * setters.
     */
    public final Tag setK(String k) {
        this.k = k;
        return this;
    }

    public final boolean isSetK() {
        return this.k != null;
    }

    public final String getV() {
        return this.v;
    }

    public final Tag setV(String v) {
        this.v = v;
        return this;
    }

    public final boolean isSetV() {
        return this.v != null;
    }

    /**
     * Besides storing the value, this marks deleted as present; only clear() or setFieldValue with
     * null removes that mark again.
     */
    public final Tag setDeleted(long deleted) {
        this.deleted = deleted;
        this.setDeletedIsSet();
        return this;
    }

    public final boolean isSetDeleted() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    public final void setDeletedIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
    }

    public boolean equals(Object that) {
        return that != null && that instanceof Tag && this.equals((Tag) that);
    }

    /**
     * A field present on only one side makes the Tags unequal, and a field absent on both sides
     * matches, so two Tags with deleted unset are equal whatever long each holds.
     */
    public final boolean equals(Tag that) {
        if (that == null) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            boolean this_present_k = this.isSetK();
            boolean that_present_k = that.isSetK();
            if (this_present_k || that_present_k) {
                if (!this_present_k || !that_present_k) {
                    return false;
                }

                if (!this.k.equals(that.k)) {
                    return false;
                }
            }

            boolean this_present_v = this.isSetV();
            boolean that_present_v = that.isSetV();
            if (this_present_v || that_present_v) {
                if (!this_present_v || !that_present_v) {
                    return false;
                }

                if (!this.v.equals(that.v)) {
                    return false;
                }
            }

            boolean this_present_deleted = this.isSetDeleted();
            boolean that_present_deleted = that.isSetDeleted();
            if (this_present_deleted || that_present_deleted) {
                if (!this_present_deleted || !that_present_deleted) {
                    return false;
                }

                if (this.deleted != that.deleted) {
                    return false;
                }
            }

            return true;
        }
    }

    public int hashCode() {
        // Each field adds a presence marker and then, if set, its value, using int arithmetic that
        // may wrap; for an empty Tag the first step gives 8191 + 524287 = 532478.
        int hashCode = 8191 + (this.isSetK() ? 131071 : 524287);
        if (this.isSetK()) {
            hashCode = hashCode * 8191 + this.k.hashCode();
        }

        hashCode = hashCode * 8191 + (this.isSetV() ? 131071 : 524287);
        if (this.isSetV()) {
            hashCode = hashCode * 8191 + this.v.hashCode();
        }

        hashCode = hashCode * 8191 + (this.isSetDeleted() ? 131071 : 524287);
        if (this.isSetDeleted()) {
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.deleted);
        }

        return hashCode;
    }

    /**
     * read does not clear the Tag first, so fields missing from the input keep their current
     * values.
     */
    public final void read(TProtocol iprot) throws TException {
        scheme(iprot).read(iprot, this);
    }

    public final void write(TProtocol oprot) throws TException {
        scheme(oprot).write(oprot, this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Tag(");
        boolean first = true;
        if (this.isSetK()) {
            sb.append("k:");
            if (this.k == null) {
                sb.append("null");
            } else {
                sb.append(this.k);
            }

            first = false;
        }

        if (this.isSetV()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("v:");
            if (this.v == null) {
                sb.append("null");
            } else {
                sb.append(this.v);
            }

            first = false;
        }

        if (this.isSetDeleted()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("deleted:");
            sb.append(this.deleted);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Scans the three constants in order and returns null for an id that none of them has.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case K: return isSetK();
        case V: return isSetV();
        case DELETED: return isSetDeleted();
        }
        throw new IllegalStateException();
    }

    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case K: return this.k;
        case V: return this.v;
        // The long is boxed even when unset, so an unset deleted comes back as 0 rather than null;
        // check isSet to tell the two apart.
        case DELETED: return this.deleted;
        }
        throw new IllegalStateException();
    }

    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        case K: this.k = (String) value; break;
        case V: this.v = (String) value; break;
        // A null value zeroes deleted and clears its bit; setFieldValue(DELETED, 5L) stores 5 and
        // sets the bit, and a non-Long value throws ClassCastException.
        case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        }
    }

    public Tag deepCopy() {
        return new Tag(this);
    }

    public void clear() {
        // Resetting the bitfield makes isSetDeleted false, and nulling the strings unsets k and v.
        this.__isset_bitfield = 0;
        this.k = null;
        this.v = null;
        this.deleted = 0;
    }

    public static void validate() throws TException {
    }

    /**
     * Any protocol whose scheme class is not StandardScheme gets the tuple factory, and each call
     * builds a new scheme object.
     */
    private static <S extends IScheme> S scheme(TProtocol proto) {
        return (StandardScheme.class.equals(proto.getScheme()) 
        		? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    static {
    	 
        // Requirement code 2 is Thrift's OPTIONAL, and value types 11 and 10 are STRING and I64;
        // deleted also records the typedef name "Timestamp".
        Map tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.K, new FieldMetaData("k", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.V, new FieldMetaData("v", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", (byte) 2,
                new FieldValueMetaData((byte) 10, "Timestamp")));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registering makes this map available to reflective Thrift code through
        // FieldMetaData.getStructMetaDataMap(Tag.class).
        FieldMetaData.addStructMetaDataMap(Tag.class, metaDataMap);
    }

    /**
     * The short ids must equal the ids in the TField descriptors and in the standard scheme's read
     * switch.
     */
    public static enum _Fields implements TFieldIdEnum {
        K((short) 1, "k"),
        V((short) 2, "v"),
        DELETED((short) 3, "deleted");

        /**
         * Maps each field name to its constant and is filled by the static block below.
         */
        private static final Map byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;
        public short getThriftFieldId() { return _thriftId; }
        public String getFieldName() { return _fieldName; }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field._fieldName, field);
            }

        }
    }

    private static final class TagStandardSchemeFactory implements SchemeFactory {
        private TagStandardSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new TagStandardScheme();
        }

        TagStandardSchemeFactory(byte ignore) {
            this();
        }
    }

    private static final class TagStandardScheme extends StandardScheme {
        private TagStandardScheme() {
        }

        public final void read(TProtocol iprot, TBase struct) throws TException {
            Tag tag = (Tag) struct;
            iprot.readStructBegin();

            // Reads fields until the STOP marker (type 0), then ends the struct and runs validate,
            // which makes no checks.
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    Tag.validate();
                    return;
                }

                // Unknown ids, and known ids that arrive with an unexpected wire type, are skipped
                // rather than rejected, so data written with extra or retyped fields still parses.
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 11) {
                            tag.k = iprot.readString();
                            break;
                        }

                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 2:
                        if (schemeField.type == 11) {
                            tag.v = iprot.readString();
                            break;
                        }

                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 3:
                        if (schemeField.type == 10) {
                            // The presence bit must be set by hand, because assigning the long
                            // alone does not record that deleted was read.
                            tag.deleted = iprot.readI64();
                            tag.setDeletedIsSet();
                            break;
                        }

                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        public final void write(TProtocol oprot, TBase struct) throws TException {
            Tag tag = (Tag) struct;
            Tag.validate();
            TStruct stru = Tag.STRUCT_DESC;
            oprot.writeStructBegin(stru);
            // Only set fields are written, so a reader sees absent fields as unset or keeps the
            // values it already has.
            if (tag.k != null && tag.isSetK()) {
                oprot.writeFieldBegin(Tag.K_FIELD_DESC);
                oprot.writeString(tag.k);
                oprot.writeFieldEnd();
            }

            if (tag.v != null && tag.isSetV()) {
                oprot.writeFieldBegin(Tag.V_FIELD_DESC);
                oprot.writeString(tag.v);
                oprot.writeFieldEnd();
            }

            if (tag.isSetDeleted()) {
                oprot.writeFieldBegin(Tag.DELETED_FIELD_DESC);
                oprot.writeI64(tag.deleted);
                oprot.writeFieldEnd();
            }

            // The stop marker is what ends the read loop on the other side.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static final class TagTupleSchemeFactory implements SchemeFactory {
        private TagTupleSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new TagTupleScheme();
        }

        TagTupleSchemeFactory(byte ignore) {
            this();
        }
    }

    private static final class TagTupleScheme extends TupleScheme {
        private TagTupleScheme() {
        }

        public final void write(TProtocol prot, TBase struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            Tag tag = (Tag) struct;
            // Bit i stands for field id i + 1; a Tag with only k and deleted set gets bits 0 and
            // 2.
            BitSet optionals = new BitSet();
            if (tag.isSetK()) {
                optionals.set(0);
            }

            if (tag.isSetV()) {
                optionals.set(1);
            }

            if (tag.isSetDeleted()) {
                optionals.set(2);
            }

            // The 3-bit presence mask is followed by the set values in the order k, v, deleted,
            // with no ids or type codes, so the reader must consume them in exactly this order.
            oprot.writeBitSet(optionals, 3);
            if (tag.isSetK()) {
                oprot.writeString(tag.k);
            }

            if (tag.isSetV()) {
                oprot.writeString(tag.v);
            }

            if (tag.isSetDeleted()) {
                oprot.writeI64(tag.deleted);
            }

        }

        public final void read(TProtocol prot, TBase struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            Tag tag = (Tag) struct;
            // No ids or types exist on the wire to skip by, so this only works if the writer used
            // the same three-bit layout and field order.
            BitSet incoming = iprot.readBitSet(3);
            if (incoming.get(0)) {
                tag.k = iprot.readString();
            }

            if (incoming.get(1)) {
                tag.v = iprot.readString();
            }

            if (incoming.get(2)) {
                // As in the standard scheme, the long alone cannot show presence, so the bit is
                // set explicitly.
                tag.deleted = iprot.readI64();
                tag.setDeletedIsSet();
            }

        }
    }
    
}
