/*
 * Holds one vote record as a Thrift struct with six optional fields, and moves it to and from any
 * Thrift protocol. The five primitive fields record their presence in the __isset_bitfield byte,
 * while vote_type counts as present whenever it is non-null. read and write hand off to a scheme
 * chosen by scheme(): protocols reporting StandardScheme get the field-by-field encoding with ids
 * and type codes, and any other protocol gets the compact tuple encoding, which begins with a
 * six-bit presence mask. equals, hashCode, compareTo and toString look only at fields marked
 * present, so a value left behind a cleared bit never affects them.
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
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.EnumMetaData;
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

public class Vote implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("Vote");
    /**
     * Type codes follow Thrift's TType numbering, where 10 is a 64-bit integer and 8 a 32-bit
     * integer, and the short is the field id written on the wire. The standard reader matches
     * incoming fields against these same id and type pairs.
     */
    private static final TField TARGET_ID_FIELD_DESC = new TField("target_id", (byte) 10, (short) 1);
    private static final TField TARGET_VERSION_FIELD_DESC = new TField("target_version", (byte) 10, (short) 2);
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte) 8, (short) 4);
    private static final TField TARGET_USER_ID_FIELD_DESC = new TField("target_user_id", (byte) 10, (short) 6);
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", (byte) 10, (short) 5);
    private static final TField VOTE_TYPE_FIELD_DESC = new TField("vote_type", (byte) 8, (short) 3);
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new VoteStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new VoteTupleSchemeFactory();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Lists all six fields, in id order, as optional; none of them is required for reading or
     * writing.
     */
    private static final _Fields[] optionals = new _Fields[]{_Fields.TARGET_ID, _Fields.TARGET_VERSION, _Fields.VOTE_TYPE, _Fields.VALUE, _Fields.TIMESTAMP, _Fields.TARGET_USER_ID};
    /**
     * Public fields can be assigned directly, but a direct assignment does not mark the field
     * present, so write, equals and toString still treat it as absent until its setter or the
     * IsSet method runs.
     */
    public long target_id;
    public long target_user_id;
    public long target_version;
    public long timestamp;
    public int value;
    public VoteType vote_type;
    /**
     * Presence bits: 0 is target_id, 1 is target_version, 2 is value, 3 is timestamp and 4 is
     * target_user_id. vote_type has no bit because its presence is its non-nullness. clear()
     * resets the whole byte to 0.
     */
    private byte __isset_bitfield = (byte) 0;


    /**
     * Ties each field to its Thrift id and its wire name; ids 1 to 6 match the TField descriptors
     * above and the case labels in the standard reader.
     */
    public enum _Fields implements TFieldIdEnum {
        TARGET_ID((short) 1, "target_id"),
        TARGET_VERSION((short) 2, "target_version"),
        VOTE_TYPE((short) 3, "vote_type"),
        VALUE((short) 4, "value"),
        TIMESTAMP((short) 5, "timestamp"),
        TARGET_USER_ID((short) 6, "target_user_id");
        
        
        /**
         * Filled once in the static block below, keyed by wire name; the six names are distinct,
         * so each maps to exactly one constant.
         */
        private static final Map<String, _Fields> byName;
        private final String _fieldName;
        private final short _thriftId;
        public short getThriftFieldId() { return _thriftId; }
        public String getFieldName() { return _fieldName; }

        static {
            byName = new HashMap<>();
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field._fieldName, field);
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }
    }


    /**
     * Builds a new standard scheme on every call; the scheme holds no state of its own.
     */
    private static final class VoteStandardSchemeFactory implements SchemeFactory {
        private VoteStandardSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new VoteStandardScheme();
        }
    }


    private static final class VoteStandardScheme extends StandardScheme {
        private VoteStandardScheme() {
        }

        /**
         * Reads fields until the STOP marker, whose type code is 0. A known id is accepted only
         * when its wire type matches; otherwise it is skipped, and the field and its bit are left
         * untouched. Unknown ids are skipped too, so extra fields from a sender with more fields
         * do not fail the read. Nothing is cleared first, so reading into a reused Vote keeps
         * earlier values for fields missing from the input.
         */
        public final void read(TProtocol iprot, TBase base) throws TException {
            Vote struct = (Vote) base;
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.target_id = iprot.readI64();
                            struct.setTarget_idIsSet();
                            break;
                        }
                    case 2:
                        if (schemeField.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.target_version = iprot.readI64();
                            struct.setTarget_versionIsSet();
                            break;
                        }
                    case 3:
                        if (schemeField.type != (byte) 8) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            // findByValue returns null for a number outside 1 to 6, which leaves
                            // vote_type absent and overwrites any earlier vote_type with null.
                            struct.vote_type = VoteType.findByValue(iprot.readI32());
                            break;
                        }
                    case 4:
                        if (schemeField.type != (byte) 8) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.value = iprot.readI32();
                            // value is the only field whose IsSet method takes a flag, so true has
                            // to be passed here.
                            struct.setValueIsSet(true);
                            break;
                        }
                    case 5:
                        if (schemeField.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.timestamp = iprot.readI64();
                            struct.setTimestampIsSet();
                            break;
                        }
                    case 6:
                        if (schemeField.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.target_user_id = iprot.readI64();
                            struct.setTarget_user_idIsSet();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            Vote.validate();
        }

        /**
         * Emits only the present fields, in id order 1 to 6, and then writes the STOP marker that
         * the reader's loop ends on. Absent fields cost nothing on the wire.
         */
        public final void write(TProtocol oprot, TBase base) throws TException {
            Vote struct = (Vote) base;
            Vote.validate();
            oprot.writeStructBegin(Vote.STRUCT_DESC);
            if (struct.isSetTarget_id()) {
                oprot.writeFieldBegin(Vote.TARGET_ID_FIELD_DESC);
                oprot.writeI64(struct.target_id);
                oprot.writeFieldEnd();
            }
            if (struct.isSetTarget_version()) {
                oprot.writeFieldBegin(Vote.TARGET_VERSION_FIELD_DESC);
                oprot.writeI64(struct.target_version);
                oprot.writeFieldEnd();
            }
            // This condition comes down to vote_type being non-null, because that is also all that
            // isSetVote_type checks.
            if (!(struct.vote_type == null || !struct.isSetVote_type() || struct.vote_type == null)) {
                oprot.writeFieldBegin(Vote.VOTE_TYPE_FIELD_DESC);
                oprot.writeI32(struct.vote_type.value);
                oprot.writeFieldEnd();
            }
            if (struct.isSetValue()) {
                oprot.writeFieldBegin(Vote.VALUE_FIELD_DESC);
                oprot.writeI32(struct.value);
                oprot.writeFieldEnd();
            }
            if (struct.isSetTimestamp()) {
                oprot.writeFieldBegin(Vote.TIMESTAMP_FIELD_DESC);
                oprot.writeI64(struct.timestamp);
                oprot.writeFieldEnd();
            }
            if (struct.isSetTarget_user_id()) {
                oprot.writeFieldBegin(Vote.TARGET_USER_ID_FIELD_DESC);
                oprot.writeI64(struct.target_user_id);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }


    private static final class VoteTupleSchemeFactory implements SchemeFactory {
        private VoteTupleSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new VoteTupleScheme();
        }
    }


    private static final class VoteTupleScheme extends TupleScheme {
        private VoteTupleScheme() {
        }

        /**
         * Tuple positions 0 to 5 follow field id order and include vote_type at position 2, so
         * they do not match the __isset_bitfield positions. The values that follow carry no ids or
         * types, so the reader must read them in this same order. Example: with only target_id and
         * value set, bits 0 and 3 are written, then one i64 and then one i32.
         */
        public final void write(TProtocol prot, TBase base) throws TException {
            Vote struct = (Vote) base;
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isSetTarget_id()) {
                optionals.set(0);
            }
            if (struct.isSetTarget_version()) {
                optionals.set(1);
            }
            if (struct.isSetVote_type()) {
                optionals.set(2);
            }
            if (struct.isSetValue()) {
                optionals.set(3);
            }
            if (struct.isSetTimestamp()) {
                optionals.set(4);
            }
            if (struct.isSetTarget_user_id()) {
                optionals.set(5);
            }
            // Writes exactly six bits, and the reader requests the same count; adding a field
            // means changing both counts.
            oprot.writeBitSet(optionals, 6);
            if (struct.isSetTarget_id()) {
                oprot.writeI64(struct.target_id);
            }
            if (struct.isSetTarget_version()) {
                oprot.writeI64(struct.target_version);
            }
            if (struct.isSetVote_type()) {
                oprot.writeI32(struct.vote_type.value);
            }
            if (struct.isSetValue()) {
                oprot.writeI32(struct.value);
            }
            if (struct.isSetTimestamp()) {
                oprot.writeI64(struct.timestamp);
            }
            if (struct.isSetTarget_user_id()) {
                oprot.writeI64(struct.target_user_id);
            }
        }

        /**
         * Mirrors the tuple write step for step; reading in any other order or with another bit
         * count would misalign every value that follows.
         */
        public final void read(TProtocol prot, TBase base) throws TException {
            Vote struct = (Vote) base;
            TTupleProtocol iprot = (TTupleProtocol) prot;
            BitSet incoming = iprot.readBitSet(6);
            if (incoming.get(0)) {
                struct.target_id = iprot.readI64();
                struct.setTarget_idIsSet();
            }
            if (incoming.get(1)) {
                struct.target_version = iprot.readI64();
                struct.setTarget_versionIsSet();
            }
            if (incoming.get(2)) {
                // An unknown number yields null here, so vote_type reads back as absent even
                // though its presence bit was on the wire.
                struct.vote_type = VoteType.findByValue(iprot.readI32());
            }
            if (incoming.get(3)) {
                struct.value = iprot.readI32();
                struct.setValueIsSet(true);
            }
            if (incoming.get(4)) {
                struct.timestamp = iprot.readI64();
                struct.setTimestampIsSet();
            }
            if (incoming.get(5)) {
                struct.target_user_id = iprot.readI64();
                struct.setTarget_user_idIsSet();
            }
        }
    }


    static {
        // In each entry the byte 2 is Thrift's optional requirement type, and each string is the
        // typedef name recorded for the field's value. vote_type uses enum metadata with type code
        // 16. The finished map is made read-only and registered with FieldMetaData, so generic
        // Thrift code can look it up by the Vote class.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.TARGET_ID, new FieldMetaData("target_id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        tmpMap.put(_Fields.TARGET_VERSION, new FieldMetaData("target_version", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        tmpMap.put(_Fields.VOTE_TYPE, new FieldMetaData("vote_type", (byte) 2, new EnumMetaData((byte)16, VoteType.class)));
        tmpMap.put(_Fields.VALUE, new FieldMetaData("value", (byte) 2, new FieldValueMetaData((byte) 8, "Integer")));
        tmpMap.put(_Fields.TIMESTAMP, new FieldMetaData("timestamp", (byte) 2, new FieldValueMetaData((byte) 10, "Timestamp")));
        tmpMap.put(_Fields.TARGET_USER_ID, new FieldMetaData("target_user_id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(Vote.class, metaDataMap);
    }

    /**
     * Like the other primitive setters, this stores the value, marks the field present and returns
     * this, so calls can be chained.
     */
    public final Vote setTarget_id(long target_id) {
        this.target_id = target_id;
        setTarget_idIsSet();
        return this;
    }

    public final boolean isSetTarget_id() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    public final void setTarget_idIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
    }

    public final Vote setTarget_version(long target_version) {
        this.target_version = target_version;
        setTarget_versionIsSet();
        return this;
    }

    public final boolean isSetTarget_version() {
        return EncodingUtils.testBit(this.__isset_bitfield, 1);
    }

    public final void setTarget_versionIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
    }

    /**
     * Presence is derived from nullness, so setting vote_type to null is the only way to unset it.
     */
    public final boolean isSetVote_type() {
        return this.vote_type != null;
    }

    public final Vote setValue(int value) {
        this.value = value;
        setValueIsSet(true);
        return this;
    }

    public final boolean isSetValue() {
        return EncodingUtils.testBit(this.__isset_bitfield, 2);
    }

    /**
     * Passing false unmarks value but leaves the stored number in place; equals, hashCode, write
     * and toString then ignore it.
     */
    public final void setValueIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, value);
    }

    public final Vote setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        setTimestampIsSet();
        return this;
    }

    public final boolean isSetTimestamp() {
        return EncodingUtils.testBit(this.__isset_bitfield, 3);
    }

    public final void setTimestampIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
    }

    public final Vote setTarget_user_id(long target_user_id) {
        this.target_user_id = target_user_id;
        setTarget_user_idIsSet();
        return this;
    }

    public final boolean isSetTarget_user_id() {
        return EncodingUtils.testBit(this.__isset_bitfield, 4);
    }

    public final void setTarget_user_idIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
    }

    /**
     * Any non-Vote object, including null, is unequal; every Vote is handed to the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Vote)) {
            return false;
        }
        return equals((Vote) that);
    }

    /**
     * For each field in id order: if both sides have it absent, the field counts as equal whatever
     * the stored values are; if only one side has it, the votes are unequal; if both have it, the
     * values must match. Example: two votes that both have only target_id set to 7 are equal even
     * when one of them still holds an old timestamp behind a cleared bit.
     */
    public final boolean equals(Vote that) {
        if (that == null) {
            return false;
        }
        if (this == that) {
            return true;
        }
        boolean this_present_target_id = isSetTarget_id();
        boolean that_present_target_id = that.isSetTarget_id();
        if (this_present_target_id || that_present_target_id) {
            if (!this_present_target_id || !that_present_target_id) {
                return false;
            }
            if (this.target_id != that.target_id) {
                return false;
            }
        }
        boolean this_present_target_version = isSetTarget_version();
        boolean that_present_target_version = that.isSetTarget_version();
        if (this_present_target_version || that_present_target_version) {
            if (!this_present_target_version || !that_present_target_version) {
                return false;
            }
            if (this.target_version != that.target_version) {
                return false;
            }
        }
        boolean this_present_vote_type = isSetVote_type();
        boolean that_present_vote_type = that.isSetVote_type();
        if (this_present_vote_type || that_present_vote_type) {
            if (!this_present_vote_type || !that_present_vote_type) {
                return false;
            }
            // Enum constants are singletons, so this amounts to an identity check.
            if (!this.vote_type.equals(that.vote_type)) {
                return false;
            }
        }
        boolean this_present_value = isSetValue();
        boolean that_present_value = that.isSetValue();
        if (this_present_value || that_present_value) {
            if (!this_present_value || !that_present_value) {
                return false;
            }
            if (this.value != that.value) {
                return false;
            }
        }
        boolean this_present_timestamp = isSetTimestamp();
        boolean that_present_timestamp = that.isSetTimestamp();
        if (this_present_timestamp || that_present_timestamp) {
            if (!this_present_timestamp || !that_present_timestamp) {
                return false;
            }
            if (this.timestamp != that.timestamp) {
                return false;
            }
        }
        boolean this_present_target_user_id = isSetTarget_user_id();
        boolean that_present_target_user_id = that.isSetTarget_user_id();
        if (this_present_target_user_id || that_present_target_user_id) {
            if (!this_present_target_user_id || !that_present_target_user_id) {
                return false;
            }
            if (this.target_user_id != that.target_user_id) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each field first adds a presence marker, 131071 if set or 524287 if absent, and then its
     * value if set; every step multiplies the running total by 8191, wrapping on int overflow.
     * Example: with target_id unset the start is 524287 + 8191 = 532478, and with it set to 5 the
     * start is 131071 + 8191 = 139262, which becomes 139262 * 8191 + TBaseHelper.hashCode(5). Only
     * present fields contribute, which keeps this consistent with equals.
     */
    public int hashCode() {
        int i;
        int hashCode = (!isSetTarget_id() ? 524287 : 131071) + 8191;
        if (isSetTarget_id()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(this.target_id);
        }
        hashCode = (hashCode * 8191) + (!isSetTarget_version() ? 524287 : 131071);
        if (isSetTarget_version()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(this.target_version);
        }
        hashCode = (hashCode * 8191) + (!isSetVote_type() ? 524287 : 131071);
        if (isSetVote_type()) {
            // Uses the enum's wire number instead of its identity hash, so the result does not
            // change from one JVM run to the next.
            hashCode = (hashCode * 8191) + this.vote_type.value;
        }
        hashCode = (hashCode * 8191) + (!isSetValue() ? 524287 : 131071);
        if (isSetValue()) {
            hashCode = (hashCode * 8191) + this.value;
        }
        hashCode = (hashCode * 8191) + (!isSetTimestamp() ? 524287 : 131071);
        if (isSetTimestamp()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(this.timestamp);
        }
        hashCode = (hashCode * 8191) + (!isSetTarget_user_id() ? 524287 : 131071);
        // When target_user_id is absent, the hash ends with its presence marker alone; otherwise
        // its value is folded in as one more step.
        if (!isSetTarget_user_id()) {
            return hashCode;
        }
        i = (hashCode * 8191) + TBaseHelper.hashCode(this.target_user_id);
        return i;
    }

    /**
     * The argument is cast to Vote at once, so any other type throws ClassCastException before the
     * class check, which therefore only separates Vote from a subclass. Fields are compared in id
     * order. For each one, absent sorts before present because Boolean false is less than true,
     * and then the values are compared if both are present. Example: a vote without target_id
     * sorts before one with target_id 1, whatever the later fields hold.
     */
    public int compareTo(Object o) {
        Vote other = (Vote) o;
        int i = 0;
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetTarget_id()).compareTo(Boolean.valueOf(other.isSetTarget_id()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTarget_id()) {
            lastComparison = TBaseHelper.compareTo(this.target_id, other.target_id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTarget_version()).compareTo(Boolean.valueOf(other.isSetTarget_version()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTarget_version()) {
            lastComparison = TBaseHelper.compareTo(this.target_version, other.target_version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetVote_type()).compareTo(Boolean.valueOf(other.isSetVote_type()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVote_type()) {
            // Enums compare by declaration order, which for VoteType follows the numbers 1 to 6.
            lastComparison = TBaseHelper.compareTo(this.vote_type, other.vote_type);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetValue()).compareTo(Boolean.valueOf(other.isSetValue()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetValue()) {
            lastComparison = TBaseHelper.compareTo(this.value, other.value);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTimestamp()).compareTo(Boolean.valueOf(other.isSetTimestamp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTimestamp()) {
            lastComparison = TBaseHelper.compareTo(this.timestamp, other.timestamp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTarget_user_id()).compareTo(Boolean.valueOf(other.isSetTarget_user_id()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTarget_user_id()) {
            lastComparison = TBaseHelper.compareTo(this.target_user_id, other.target_user_id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Still 0 at this point, which means every field matched in both presence and value.
        return i;
    }

    /**
     * The protocol's scheme decides between the standard and tuple readers; see scheme() below.
     */
    public final void read(TProtocol iprot) throws TException {
        scheme(iprot).read(iprot, this);
    }

    public final void write(TProtocol oprot) throws TException {
        scheme(oprot).write(oprot, this);
    }

    /**
     * Lists only the present fields as name:value, joined by ", ", and first records whether a
     * separator is needed yet. Example: with target_id 7 and value 1 set the result is
     * Vote(target_id:7, value:1), and with nothing set it is Vote().
     */
    public String toString() {
        boolean first;
        StringBuilder sb = new StringBuilder("Vote(");
        if (isSetTarget_id()) {
            sb.append("target_id:");
            sb.append(this.target_id);
            first = false;
        } else {
            first = true;
        }
        if (isSetTarget_version()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("target_version:");
            sb.append(this.target_version);
            first = false;
        }
        if (isSetVote_type()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("vote_type:");
            if (this.vote_type == null) {
                sb.append("null");
            } else {
                sb.append(this.vote_type);
            }
            first = false;
        }
        if (isSetValue()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("value:");
            sb.append(this.value);
            first = false;
        }
        if (isSetTimestamp()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("timestamp:");
            sb.append(this.timestamp);
            first = false;
        }
        if (isSetTarget_user_id()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("target_user_id:");
            sb.append(this.target_user_id);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no presence bit to update; passing null makes vote_type absent.
     */
    public final Vote setVote_type(VoteType vote_type) { this.vote_type = vote_type; return this; }

    /**
     * Scans the six constants in order and returns null for any id outside 1 to 6.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    /**
     * Routes each generic presence query to the matching isSet method, so vote_type again means
     * non-null.
     */
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case TARGET_ID: return isSetTarget_id();
        case TARGET_VERSION: return isSetTarget_version();
        case VOTE_TYPE: return isSetVote_type();
        case VALUE: return isSetValue();
        case TIMESTAMP: return isSetTimestamp();
        case TARGET_USER_ID: return isSetTarget_user_id();
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the boxed stored value even for an absent field, for example 0 after clear(), so
     * callers should check isSet first.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case TARGET_ID: return this.target_id;
        case TARGET_VERSION: return this.target_version;
        case VOTE_TYPE: return this.vote_type;
        case VALUE: return this.value;
        case TIMESTAMP: return this.timestamp;
        case TARGET_USER_ID: return this.target_user_id;
        }
        throw new IllegalStateException();
    }

    /**
     * A null value zeroes the field and clears its bit, and for vote_type it simply stores null. A
     * non-null value must be a Long for the 64-bit fields and an Integer for VALUE; any other
     * boxed type throws ClassCastException when it is unboxed.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        case TARGET_ID: this.target_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        case TARGET_VERSION: this.target_version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
        case VOTE_TYPE: this.vote_type = (VoteType) value; break;
        case VALUE: this.value = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
        case TIMESTAMP: this.timestamp = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
        case TARGET_USER_ID: this.target_user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
        }
    }

    /**
     * Makes the copy by serializing and then deserializing with the default serializer and
     * deserializer, so only present fields carry over and the copy's presence matches the
     * original's. A TException is rethrown unchecked.
     */
    public Vote deepCopy() {
        Vote copy = new Vote();
        try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
        return copy;
    }

    /**
     * Zeroing the bitfield marks every primitive field absent, and the null marks vote_type absent
     * as well.
     */
    public void clear() {
        this.__isset_bitfield = 0;
        this.target_id = 0;
        this.target_version = 0;
        this.vote_type = null;
        this.value = 0;
        this.timestamp = 0;
        this.target_user_id = 0;
    }

    /**
     * Called by the standard scheme after reading and before writing, but not by the tuple scheme.
     * Its body is empty, so it rejects nothing.
     */
    public static void validate() throws TException {
    }

    // Standard protocols get the field-by-field scheme, everything else the tuple scheme.
    @SuppressWarnings("unchecked")
    private static <S extends IScheme> S scheme(TProtocol proto) {
        // The chosen factory builds a new scheme on each call. Any protocol that does not report
        // StandardScheme must be a TTupleProtocol, because the tuple scheme casts it to one.
        return (S) (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY)
                .getScheme();
    }
}
