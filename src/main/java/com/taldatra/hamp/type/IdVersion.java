/*
 * A Thrift struct that carries two optional 64-bit values, id and version, plus a bitfield
 * recording which of them have been assigned. read and write pick a scheme by the protocol's
 * scheme class. The standard scheme writes tagged fields and skips unknown or mistyped ones. The
 * tuple scheme writes a two-bit presence mask followed by only the set values. Equality, hashing,
 * ordering and toString all check the presence bits first, so an unset field holding 0 is not the
 * same as a set field holding 0. Writing the public fields directly does not mark them present;
 * setId and setVersion do.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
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

public class IdVersion implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("IdVersion");
    /**
     * Type code 10 is Thrift's i64 and the short is the field id; the standard scheme's read
     * switch checks these same numbers (1 and 2 with type 10).
     */
    private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte)10, (short)2);
    /**
     * Only the standard and tuple scheme classes are registered here, so read and write can
     * dispatch only for protocols that report one of these two.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public long id;
    public long version;
    /**
     * Bit 0 records that id is set and bit 1 that version is set; clear resets both by zeroing the
     * whole byte.
     */
    private byte __isset_bitfield = 0;
    private static final _Fields[] optionals;
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        schemes.put(StandardScheme.class, new IdVersionStandardSchemeFactory());
        schemes.put(TupleScheme.class, new IdVersionTupleSchemeFactory());
        optionals = new _Fields[]{com.taldatra.hamp.type.IdVersion._Fields.ID, com.taldatra.hamp.type.IdVersion._Fields.VERSION};
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        // Requirement code 2 marks each field as optional, and "ID" is the typedef name carried in
        // the value metadata; the finished map is also registered globally under this class.
        tmpMap.put(com.taldatra.hamp.type.IdVersion._Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(com.taldatra.hamp.type.IdVersion._Fields.VERSION, new FieldMetaData("version", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(IdVersion.class, metaDataMap);
    }

    /**
     * Compares id before version, and for each field presence comes before value: unset sorts
     * below set because false orders before true. For example, {id=5} against {} returns 1 from
     * the presence step, before any value is looked at. A class mismatch falls back to comparing
     * class names, and a non-IdVersion argument fails the cast.
     */
    public int compareTo(Object o) {
        IdVersion other = (IdVersion) o;
        int lastComparison;
        if(!this.getClass().equals(other.getClass())) lastComparison = this.getClass().getName().compareTo(other.getClass().getName());
        else {
            lastComparison = Boolean.valueOf(this.isSetId()).compareTo(Boolean.valueOf(other.isSetId()));
            if(lastComparison != 0) return lastComparison;
            if(this.isSetId()) {
                lastComparison = TBaseHelper.compareTo(this.id, other.id);
                if(lastComparison != 0) return lastComparison;
            }

            lastComparison = Boolean.valueOf(this.isSetVersion()).compareTo(Boolean.valueOf(other.isSetVersion()));
            if(lastComparison != 0) return lastComparison;
            if(this.isSetVersion()) {
                lastComparison = TBaseHelper.compareTo(this.version, other.version);
                if(lastComparison != 0) return lastComparison;
            }

            lastComparison = 0;
        }

        return lastComparison;
    }

    /**
     * Returns this so calls can be chained, e.g. new IdVersion().setId(7).setVersion(3).
     */
    public final IdVersion setId(long id) {
        this.id = id;
        this.setIdIsSet();
        return this;
    }

    public final boolean isSetId() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    public final void setIdIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
    }

    public final IdVersion setVersion(long version) {
        this.version = version;
        this.setVersionIsSet();
        return this;
    }

    public final boolean isSetVersion() {
        return EncodingUtils.testBit(this.__isset_bitfield, 1);
    }

    public final void setVersionIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
    }

    /**
     * Any non-IdVersion argument, including null, is unequal; otherwise the typed overload below
     * decides.
     */
    public boolean equals(Object that) {
        return that != null && that instanceof IdVersion?this.equals((IdVersion)that):false;
    }

    /**
     * A field counts as matching when both sides leave it unset, whatever raw value each holds, or
     * when both set it to the same value. Version is checked only after id matches.
     */
    public final boolean equals(IdVersion that) {
        if(that == null) return false;
        boolean this_present_id = this.isSetId();
        boolean that_present_id = that.isSetId();
        if(!this_present_id && !that_present_id || this_present_id && that_present_id && this.id == that.id) {
            boolean this_present_version = this.isSetVersion();
            boolean that_present_version = that.isSetVersion();
            return !this_present_version && !that_present_version || this_present_version && that_present_version && this.version == that.version;
        }
        return false;
    }

    /**
     * Hashes the same presence flags and values that equals compares, so equal objects hash alike;
     * an unset field adds only its false flag and not its stale value.
     */
    public int hashCode() {
        List<Object> list = new ArrayList<Object>();
        boolean present_id = this.isSetId();
        list.add(Boolean.valueOf(present_id));
        if(present_id) {
            list.add(Long.valueOf(this.id));
        }

        boolean present_version = this.isSetVersion();
        list.add(Boolean.valueOf(present_version));
        if(present_version) {
            list.add(Long.valueOf(this.version));
        }

        return list.hashCode();
    }

    /**
     * The scheme is chosen by the protocol's reported scheme class, and a fresh scheme object is
     * made on each call.
     */
    public final void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public final void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("IdVersion(");
        boolean first = true;
        if(this.isSetId()) {
            sb.append("id:");
            sb.append(this.id);
            first = false;
        }

        if(this.isSetVersion()) {
            if(!first) sb.append(", ");
            sb.append("version:");
            sb.append(this.version);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Linear scan over the two fields; an unknown id returns null instead of throwing.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    /**
     * Each of the two fields maps to its presence bit; the throw after the switch is reached only
     * if an enum constant is not handled.
     */
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return isSetId();
        case VERSION: return isSetVersion();
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the raw value, boxed as a Long, even when the field is unset, so callers must check
     * isSet to tell 0 from absent.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return this.id;
        case VERSION: return this.version;
        }
        throw new IllegalStateException();
    }

    /**
     * A null value zeroes the field and clears its bit; a non-null value must be a Long or the
     * cast throws ClassCastException.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
        }
    }

    /**
     * Copies by serializing with Thrift's default binary protocol and reading the bytes back.
     * Presence survives the round trip because only set fields are written and reading sets their
     * bits.
     */
    public IdVersion deepCopy() {
        IdVersion copy = new IdVersion();
        try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
        return copy;
    }

    public void clear() {
        this.__isset_bitfield = 0;
        this.id = 0;
        this.version = 0;
    }

    /**
     * Both fields are optional, so there is nothing to check; the two schemes still call this
     * before writing and after reading.
     */
    public static void validate() throws TException {
    }

    private static class IdVersionStandardSchemeFactory implements SchemeFactory {
        private IdVersionStandardSchemeFactory() {
        }

        public IdVersionStandardScheme getScheme() {
            return new IdVersionStandardScheme();
        }
    }

    private static class IdVersionStandardScheme extends StandardScheme {
        private IdVersionStandardScheme() {
        }

        /**
         * Reads fields until a STOP field (type 0). A field with id 1 or 2 and type i64 is stored
         * and marked set; a known id with the wrong type, or an unknown id, is skipped, so data
         * from a newer struct layout still parses. A repeated field overwrites the earlier value.
         */
        public void read(TProtocol iprot, TBase base) throws TException {
            IdVersion struct = (IdVersion) base;
            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                if(schemeField.type == 0) {
                    iprot.readStructEnd();
                    IdVersion.validate();
                    return;
                }

                switch(schemeField.id) {
                    case 1:
                        if(schemeField.type == 10) {
                            struct.id = iprot.readI64();
                            struct.setIdIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if(schemeField.type == 10) {
                            struct.version = iprot.readI64();
                            struct.setVersionIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Unset fields are left out of the output entirely, so a reader sees them as absent rather
         * than as 0.
         */
        public void write(TProtocol oprot, TBase base) throws TException {
            IdVersion struct = (IdVersion) base;
            IdVersion.validate();
            oprot.writeStructBegin(IdVersion.STRUCT_DESC);
            if(struct.isSetId()) {
                oprot.writeFieldBegin(IdVersion.ID_FIELD_DESC);
                oprot.writeI64(struct.id);
                oprot.writeFieldEnd();
            }

            if(struct.isSetVersion()) {
                oprot.writeFieldBegin(IdVersion.VERSION_FIELD_DESC);
                oprot.writeI64(struct.version);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class IdVersionTupleSchemeFactory implements SchemeFactory {
        private IdVersionTupleSchemeFactory() {
        }

        public IdVersionTupleScheme getScheme() {
            return new IdVersionTupleScheme();
        }
    }

    private static class IdVersionTupleScheme extends TupleScheme {
        private IdVersionTupleScheme() {
        }

        /**
         * Writes a two-bit mask and then only the set values, in id-then-version order. With only
         * version set, the mask is {1} and a single i64 follows. The tuple reader depends on this
         * exact order and mask width.
         */
        public void write(TProtocol prot, TBase base) throws TException {
            IdVersion struct = (IdVersion) base;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            BitSet optionals = new BitSet();
            if(struct.isSetId()) {
                optionals.set(0);
            }

            if(struct.isSetVersion()) {
                optionals.set(1);
            }

            oprot.writeBitSet(optionals, 2);
            if(struct.isSetId()) {
                oprot.writeI64(struct.id);
            }

            if(struct.isSetVersion()) {
                oprot.writeI64(struct.version);
            }

        }

        /**
         * Mirrors the tuple write: reads the two-bit mask and then one i64 for each set bit, id
         * first. A field whose bit is absent keeps whatever value and flag this object already
         * had.
         */
        public void read(TProtocol prot, TBase base) throws TException {
            IdVersion struct = (IdVersion) base;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            BitSet incoming = iprot.readBitSet(2);
            if(incoming.get(0)) {
                struct.id = iprot.readI64();
                struct.setIdIsSet();
            }

            if(incoming.get(1)) {
                struct.version = iprot.readI64();
                struct.setVersionIsSet();
            }

        }
    }

    /**
     * Pairs each field's Thrift id with its name; fieldForId searches by id, and byName is filled
     * once in the static block below.
     */
    public static enum _Fields implements TFieldIdEnum {
        ID((short)1, "id"),
        VERSION((short)2, "version");

        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;
        public short getThriftFieldId() { return _thriftId; }
        public String getFieldName() { return _fieldName; }

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field._fieldName, field);
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }
    }
}
