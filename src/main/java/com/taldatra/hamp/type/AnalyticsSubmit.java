/*
 * Holds one analytics event for Thrift transport: three long ids (user, target, target version),
 * an event type, an int value, a long timestamp and a UUID string. The five primitive fields track
 * presence in a shared bit mask, while event_type and UUID count as present when non-null.
 * Setters, equals, hashCode, compareTo, toString and both wire schemes all go by these presence
 * checks rather than by raw values. read and write pick a scheme from the protocol. The standard
 * scheme writes id-tagged fields and skips unknown or mistyped ones, while the tuple scheme writes
 * a seven-bit presence mask followed by the present values in fixed order.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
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

/**
 * Implements raw Comparable, so compareTo takes Object. The public fields can be assigned
 * directly, but doing so for a primitive leaves its presence bit untouched, so the setters are
 * what make a value count.
 */
public class AnalyticsSubmit implements Serializable, Cloneable, Comparable, TBase
{
    /**
     * The struct name and the seven field descriptors below are what the standard scheme writes
     * before each value. Each descriptor's id must match the _Fields id and the case in the
     * standard reader, and its type code must match the code that reader checks.
     */
    private static final TStruct STRUCT_DESC = new TStruct("AnalyticsSubmit");
    private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte)10, (short)1);
    private static final TField TARGET_ID_FIELD_DESC = new TField("target_id", (byte)10, (short)2);
    private static final TField TARGET_VERSION_FIELD_DESC = new TField("target_version", (byte)10, (short)3);
    private static final TField EVENT_TYPE_FIELD_DESC = new TField("event_type", (byte)8, (short)4);
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte)8, (short)5);
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", (byte)10, (short)6);
    private static final TField UUID_FIELD_DESC = new TField("UUID", (byte)11, (short)7);
    /**
     * One factory per scheme is shared by every instance, and scheme() asks it for a fresh scheme
     * object on every read or write. The factory constructor ignores the byte passed in.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new AnalyticsSubmitStandardSchemeFactory((byte)0);
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new AnalyticsSubmitTupleSchemeFactory((byte)0);
    /**
     * The schemes read and write these fields directly. A primitive only counts once its bit in
     * __isset_bitfield is set, because 0 is also the unset default.
     */
    public long user_id;
    public long target_id;
    public long target_version;
    public AnalyticsType event_type;
    public int value;
    public long timestamp;
    public String UUID;
    /**
     * Presence mask for the primitives: bit 0 is user_id, 1 target_id, 2 target_version, 3 value
     * and 4 timestamp. event_type and UUID have no bit. The tuple scheme numbers its bits
     * differently and puts event_type at 3.
     */
    private byte __isset_bitfield = 0;
    private static final _Fields optionals[];
    /**
     * An unmodifiable EnumMap, iterated in _Fields declaration order, and registered with
     * FieldMetaData in the static block.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Leaves every field unset: bitfield 0, primitives 0, and event_type and UUID null.
     */
    public AnalyticsSubmit()
    {
    }

    /**
     * Compares field by field in id order and stops at the first difference. For each field an
     * unset side sorts before a set side (Boolean false < true), and values are compared only when
     * both sides are set. Example: a.user_id set to 5 with b.user_id unset gives a positive
     * result, while both set to 5 and 7 gives a negative one. The cast throws ClassCastException
     * for an argument that is not an AnalyticsSubmit.
     */
    public int compareTo(Object other)
    {
        AnalyticsSubmit typedOther = (AnalyticsSubmit)other;
        int lastComparison = 0;
        // Reached only when one side is a subclass, in which case ordering falls back to class
        // names.
        if(!getClass().equals(typedOther.getClass()))
            return getClass().getName().compareTo(typedOther.getClass().getName());
        lastComparison = Boolean.valueOf(isSetUser_id()).compareTo(Boolean.valueOf(typedOther.isSetUser_id()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetUser_id())
        {
            lastComparison = TBaseHelper.compareTo(user_id, typedOther.user_id);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetTarget_id()).compareTo(Boolean.valueOf(typedOther.isSetTarget_id()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetTarget_id())
        {
            lastComparison = TBaseHelper.compareTo(target_id, typedOther.target_id);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetTarget_version()).compareTo(Boolean.valueOf(typedOther.isSetTarget_version()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetTarget_version())
        {
            lastComparison = TBaseHelper.compareTo(target_version, typedOther.target_version);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetEvent_type()).compareTo(Boolean.valueOf(typedOther.isSetEvent_type()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetEvent_type())
        {
            // Compares the enum constants by declaration order rather than by wire number.
            lastComparison = TBaseHelper.compareTo(event_type, typedOther.event_type);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetValue()).compareTo(Boolean.valueOf(typedOther.isSetValue()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetValue())
        {
            lastComparison = TBaseHelper.compareTo(value, typedOther.value);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetTimestamp()).compareTo(Boolean.valueOf(typedOther.isSetTimestamp()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetTimestamp())
        {
            lastComparison = TBaseHelper.compareTo(timestamp, typedOther.timestamp);
            if(lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetUUID()).compareTo(Boolean.valueOf(typedOther.isSetUUID()));
        if(lastComparison != 0)
            return lastComparison;
        if(isSetUUID())
        {
            lastComparison = TBaseHelper.compareTo(UUID, typedOther.UUID);
            if(lastComparison != 0)
                return lastComparison;
        }
        // Every field agrees in presence and, where set, in value, which is the same test equals
        // applies.
        return 0;
    }

    /**
     * Stores the value, marks it present and returns this for chaining, e.g. new
     * AnalyticsSubmit().setUser_id(5).setValue(1).
     */
    public final AnalyticsSubmit setUser_id(long user_id)
    {
        this.user_id = user_id;
        setUser_idIsSet();
        return this;
    }

    /**
     * Reads bit 0 of __isset_bitfield. This is true even when the stored value is 0, as long as a
     * setter or reader marked the field.
     */
    public final boolean isSetUser_id()
    {
        return EncodingUtils.testBit(__isset_bitfield, 0);
    }

    /**
     * Only ever raises the bit. Among the shown code, only setFieldValue with null and clear()
     * lower it.
     */
    public final void setUser_idIsSet()
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, true);
    }

    public final AnalyticsSubmit setTarget_id(long target_id)
    {
        this.target_id = target_id;
        setTarget_idIsSet();
        return this;
    }

    public final boolean isSetTarget_id()
    {
        return EncodingUtils.testBit(__isset_bitfield, 1);
    }

    public final void setTarget_idIsSet()
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, true);
    }

    public final AnalyticsSubmit setTarget_version(long target_version)
    {
        this.target_version = target_version;
        setTarget_versionIsSet();
        return this;
    }

    public final boolean isSetTarget_version()
    {
        return EncodingUtils.testBit(__isset_bitfield, 2);
    }

    public final void setTarget_versionIsSet()
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, true);
    }

    /**
     * Has no presence bit of its own: passing null makes the field unset.
     */
    public final AnalyticsSubmit setEvent_type(AnalyticsType event_type)
    {
        this.event_type = event_type;
        return this;
    }

    public final boolean isSetEvent_type()
    {
        return event_type != null;
    }

    public final AnalyticsSubmit setValue(int value)
    {
        this.value = value;
        setValueIsSet();
        return this;
    }

    public final boolean isSetValue()
    {
        return EncodingUtils.testBit(__isset_bitfield, 3);
    }

    public final void setValueIsSet()
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, true);
    }

    public final AnalyticsSubmit setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        setTimestampIsSet();
        return this;
    }

    public final boolean isSetTimestamp()
    {
        return EncodingUtils.testBit(__isset_bitfield, 4);
    }

    public final void setTimestampIsSet()
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, true);
    }

    /**
     * As with setEvent_type, null unsets the field and there is no separate flag.
     */
    public final AnalyticsSubmit setUUID(String UUID)
    {
        this.UUID = UUID;
        return this;
    }

    public final boolean isSetUUID()
    {
        return UUID != null;
    }

    /**
     * Hands AnalyticsSubmit instances, subclasses included, to the typed overload. null or any
     * other type is unequal.
     */
    public boolean equals(Object that)
    {
        if(that == null)
            return false;
        if(that instanceof AnalyticsSubmit)
            return equals((AnalyticsSubmit)that);
        else
            return false;
    }

    /**
     * Two structs are equal when every field has the same presence and, where set on both, the
     * same value. Values held by unset primitives are ignored.
     */
    public boolean equals(AnalyticsSubmit that)
    {
        if(that == null)
            return false;
        if(this == that)
            return true;
        boolean this_present_user_id = isSetUser_id();
        boolean that_present_user_id = that.isSetUser_id();
        // Fails when exactly one side is set, or when both are set with different values. Example:
        // this.user_id set to 0 and that.user_id never set are unequal, although both hold 0.
        if((this_present_user_id || that_present_user_id) && (!this_present_user_id || !that_present_user_id || user_id != that.user_id))
            return false;
        boolean this_present_target_id = isSetTarget_id();
        boolean that_present_target_id = that.isSetTarget_id();
        if((this_present_target_id || that_present_target_id) && (!this_present_target_id || !that_present_target_id || target_id != that.target_id))
            return false;
        boolean this_present_target_version = isSetTarget_version();
        boolean that_present_target_version = that.isSetTarget_version();
        if((this_present_target_version || that_present_target_version) && (!this_present_target_version || !that_present_target_version || target_version != that.target_version))
            return false;
        boolean this_present_event_type = isSetEvent_type();
        boolean that_present_event_type = that.isSetEvent_type();
        // The presence checks above guarantee that neither side is null when equals is called
        // here.
        if((this_present_event_type || that_present_event_type) && (!this_present_event_type || !that_present_event_type || !event_type.equals(that.event_type)))
            return false;
        boolean this_present_value = isSetValue();
        boolean that_present_value = that.isSetValue();
        if((this_present_value || that_present_value) && (!this_present_value || !that_present_value || value != that.value))
            return false;
        boolean this_present_timestamp = isSetTimestamp();
        boolean that_present_timestamp = that.isSetTimestamp();
        if((this_present_timestamp || that_present_timestamp) && (!this_present_timestamp || !that_present_timestamp || timestamp != that.timestamp))
            return false;
        boolean this_present_UUID = isSetUUID();
        boolean that_present_UUID = that.isSetUUID();
        if((this_present_UUID || that_present_UUID) && (!this_present_UUID || !that_present_UUID || !UUID.equals(that.UUID)))
            return false;

        return true;
    }

    /**
     * Folds each field into a running int, multiplying by 8191 per step and letting int arithmetic
     * wrap. A presence marker goes in first (131071 when set, 0x7ffff when not), so set and unset
     * fields hash differently, and only set fields then add their value. Example first step with
     * user_id set: 1 * 8191 + 131071 = 139262. Unset primitives contribute no value, which matches
     * equals.
     */
    public int hashCode()
    {
        int hashCode = 1;
        boolean present_user_id = isSetUser_id();
        hashCode = hashCode * 8191 + (present_user_id ? 131071 : 0x7ffff);
        if(present_user_id)
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(user_id);
        boolean present_target_id = isSetTarget_id();
        hashCode = hashCode * 8191 + (present_target_id ? 131071 : 0x7ffff);
        if(present_target_id)
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(target_id);
        boolean present_target_version = isSetTarget_version();
        hashCode = hashCode * 8191 + (present_target_version ? 131071 : 0x7ffff);
        if(present_target_version)
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(target_version);
        boolean present_event_type = isSetEvent_type();
        hashCode = hashCode * 8191 + (present_event_type ? 131071 : 0x7ffff);
        // Adds the enum's wire number rather than Enum.hashCode, so the result depends only on
        // field contents.
        if(present_event_type)
            hashCode = hashCode * 8191 + event_type.value;
        boolean present_value = isSetValue();
        hashCode = hashCode * 8191 + (present_value ? 131071 : 0x7ffff);
        if(present_value)
            hashCode = hashCode * 8191 + value;
        boolean present_timestamp = isSetTimestamp();
        hashCode = hashCode * 8191 + (present_timestamp ? 131071 : 0x7ffff);
        if(present_timestamp)
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(timestamp);
        boolean present_UUID = isSetUUID();
        hashCode = hashCode * 8191 + (present_UUID ? 131071 : 0x7ffff);
        if(present_UUID)
            hashCode = hashCode * 8191 + UUID.hashCode();
        return hashCode;
    }

    /**
     * The chosen scheme fills this object's fields and presence bits. Fields absent from the input
     * keep whatever they already held, so a reused object needs clear() first.
     */
    public final void read(TProtocol iprot)
        throws TException
    {
        scheme(iprot).read(iprot, this);
    }

    /**
     * Both schemes put only present fields on the wire; unset fields are left out.
     */
    public final void write(TProtocol oprot)
        throws TException
    {
        scheme(oprot).write(oprot, this);
    }

    /**
     * Lists only present fields, comma-separated in id order. For example, a struct with just
     * user_id 5 and value 1 set prints AnalyticsSubmit(user_id:5, value:1), and an empty struct
     * prints AnalyticsSubmit().
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder("AnalyticsSubmit(");
        boolean first = true;
        if(isSetUser_id())
        {
            sb.append("user_id:");
            sb.append(user_id);
            first = false;
        }
        if(isSetTarget_id())
        {
            if(!first)
                sb.append(", ");
            sb.append("target_id:");
            sb.append(target_id);
            first = false;
        }
        if(isSetTarget_version())
        {
            if(!first)
                sb.append(", ");
            sb.append("target_version:");
            sb.append(target_version);
            first = false;
        }
        if(isSetEvent_type())
        {
            if(!first)
                sb.append(", ");
            sb.append("event_type:");
            if(event_type == null)
                sb.append("null");
            else
                sb.append(event_type);
            first = false;
        }
        if(isSetValue())
        {
            if(!first)
                sb.append(", ");
            sb.append("value:");
            sb.append(value);
            first = false;
        }
        if(isSetTimestamp())
        {
            if(!first)
                sb.append(", ");
            sb.append("timestamp:");
            sb.append(timestamp);
            first = false;
        }
        if(isSetUUID())
        {
            if(!first)
                sb.append(", ");
            sb.append("UUID:");
            if(UUID == null)
                sb.append("null");
            else
                sb.append(UUID);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Searches the seven constants linearly by Thrift id and returns null for any id outside 1..7.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    /**
     * Calls the matching isSet method. A null argument makes the switch throw
     * NullPointerException, and the IllegalStateException is reached only if _Fields gains a
     * constant with no case here.
     */
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case USER_ID: return isSetUser_id();
        case TARGET_ID: return isSetTarget_id();
        case TARGET_VERSION: return isSetTarget_version();
        case EVENT_TYPE: return isSetEvent_type();
        case VALUE: return isSetValue();
        case TIMESTAMP: return isSetTimestamp();
        case UUID: return isSetUUID();
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the raw field, boxed for primitives, without checking presence. An unset primitive
     * therefore reads as whatever it holds, 0 unless it was assigned directly.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case USER_ID: return this.user_id;
        case TARGET_ID: return this.target_id;
        case TARGET_VERSION: return this.target_version;
        case EVENT_TYPE: return this.event_type;
        case VALUE: return this.value;
        case TIMESTAMP: return this.timestamp;
        case UUID: return this.UUID;
        }
        throw new IllegalStateException();
    }

    /**
     * A null value clears the field and its presence bit. A non-null value stores the field and
     * marks it present. Boxed types must match exactly: for example, an Integer passed for a long
     * field throws ClassCastException at the (Long) cast.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        // These bit indexes must stay in step with the isSet methods: 0, 1 and 2 for the ids, 3
        // for value, 4 for timestamp.
        case USER_ID: this.user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        case TARGET_ID: this.target_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
        case TARGET_VERSION: this.target_version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
        // Enum and string fields carry presence through null alone, so a plain assignment is
        // enough.
        case EVENT_TYPE: this.event_type = (AnalyticsType) value; break;
        case VALUE: this.value = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
        case TIMESTAMP: this.timestamp = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
        case UUID: this.UUID = (String) value; break;
        }
    }

    /**
     * Serializes this struct with TSerializer's default protocol and deserializes the bytes into a
     * fresh instance, so presence and values carry over exactly as the wire scheme writes and
     * reads them. A TException during the round trip is rethrown as IllegalStateException.
     */
    public AnalyticsSubmit deepCopy() {
        AnalyticsSubmit copy = new AnalyticsSubmit();
        try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
        return copy;
    }

    /**
     * Puts the struct back into its just-constructed state, with all seven fields unset.
     */
    public void clear() {
        this.__isset_bitfield = 0;
        this.user_id = 0;
        this.target_id = 0;
        this.target_version = 0;
        this.event_type = null;
        this.value = 0;
        this.timestamp = 0;
        this.UUID = null;
    }

    public static void validate()
        throws TException
    {
    }

    /**
     * Uses the standard scheme when the protocol reports StandardScheme and the tuple scheme for
     * any other scheme class. Each call builds a new scheme object from the shared factory.
     */
    private static IScheme scheme(TProtocol proto)
    {
        return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    static 
    {
        optionals = (new _Fields[] {
            _Fields.USER_ID, _Fields.TARGET_ID, _Fields.TARGET_VERSION, _Fields.EVENT_TYPE, _Fields.VALUE, _Fields.TIMESTAMP, _Fields.UUID
        });
        // Each entry holds the wire field name, a requirement code, and the value's type code with
        // its typedef name. The three id fields share the typedef ID.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.USER_ID, new FieldMetaData("user_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(_Fields.TARGET_ID, new FieldMetaData("target_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(_Fields.TARGET_VERSION, new FieldMetaData("target_version", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(_Fields.EVENT_TYPE, new FieldMetaData("event_type", (byte)2, new FieldValueMetaData((byte)16, "AnalyticsType")));
        tmpMap.put(_Fields.VALUE, new FieldMetaData("value", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        tmpMap.put(_Fields.TIMESTAMP, new FieldMetaData("timestamp", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
        tmpMap.put(_Fields.UUID, new FieldMetaData("UUID", (byte)2, new FieldValueMetaData((byte)11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map globally under this class, so Thrift's per-class metadata lookups find
        // it.
        FieldMetaData.addStructMetaDataMap(AnalyticsSubmit.class, metaDataMap);
    }

    /**
     * Pairs each struct member with its Thrift id and field name. isSet, getFieldValue and
     * setFieldValue switch on these constants.
     */
    public static enum _Fields implements TFieldIdEnum
    {

        USER_ID((short)1, "user_id"), TARGET_ID((short)2, "target_id"), TARGET_VERSION((short)3, "target_version"), EVENT_TYPE((short)4, "event_type"), VALUE((short)5, "value"), TIMESTAMP((short)6, "timestamp"), UUID((short)7, "UUID");

        private static final Map byName;
        private final short _thriftId;
        private final String _fieldName;
        public short getThriftFieldId() { return _thriftId; }
        public String getFieldName() { return _fieldName; }

        _Fields(short thriftId, String fieldName)
        {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        /**
         * An enum's static initialiser runs after all its constants are constructed, so values()
         * already returns all seven here. Each field name is distinct, so no entry overwrites
         * another.
         */
        static 
        {
            byName = new HashMap();
            _Fields fields[] = values();
            int i = 0;
            for(int j = fields.length; i < j; i++)
            {
                _Fields field = fields[i];
                byName.put(field._fieldName, field);
            }

        }
    }

    /**
     * Compact encoding for TTupleProtocol. No field ids or type codes go on the wire, only a
     * presence mask and the present values in a fixed order, so reader and writer must agree
     * exactly on the field list and its order.
     */
    private static class AnalyticsSubmitTupleScheme extends TupleScheme
    {

        public final void write(TProtocol prot, TBase struct)
            throws TException
        {
            AnalyticsSubmit struct1 = (AnalyticsSubmit)struct;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            // Tuple bits follow field id minus one (user_id at 0 through UUID at 6), unlike
            // __isset_bitfield.
            BitSet optionals = new BitSet();
            if(struct1.isSetUser_id())
                optionals.set(0);
            if(struct1.isSetTarget_id())
                optionals.set(1);
            if(struct1.isSetTarget_version())
                optionals.set(2);
            if(struct1.isSetEvent_type())
                optionals.set(3);
            if(struct1.isSetValue())
                optionals.set(4);
            if(struct1.isSetTimestamp())
                optionals.set(5);
            if(struct1.isSetUUID())
                optionals.set(6);
            // Exactly seven bits are written, so the reader consumes the same width with
            // readBitSet(7). The values follow in bit order. Example: with only user_id and value
            // set, bits 0 and 4 go out, then one i64 and one i32.
            oprot.writeBitSet(optionals, 7);
            if(struct1.isSetUser_id())
                oprot.writeI64(struct1.user_id);
            if(struct1.isSetTarget_id())
                oprot.writeI64(struct1.target_id);
            if(struct1.isSetTarget_version())
                oprot.writeI64(struct1.target_version);
            // The enum travels as its integer wire number.
            if(struct1.isSetEvent_type())
                oprot.writeI32(struct1.event_type.value);
            if(struct1.isSetValue())
                oprot.writeI32(struct1.value);
            if(struct1.isSetTimestamp())
                oprot.writeI64(struct1.timestamp);
            if(struct1.isSetUUID())
                oprot.writeString(struct1.UUID);
        }

        /**
         * Mirrors write: reads the seven-bit mask, then each present value in the same order,
         * marking primitives present as they arrive.
         */
        public final void read(TProtocol prot, TBase struct)
            throws TException
        {
            AnalyticsSubmit struct1 = (AnalyticsSubmit)struct;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            BitSet incoming = iprot.readBitSet(7);
            if(incoming.get(0))
            {
                struct1.user_id = iprot.readI64();
                struct1.setUser_idIsSet();
            }
            if(incoming.get(1))
            {
                struct1.target_id = iprot.readI64();
                struct1.setTarget_idIsSet();
            }
            if(incoming.get(2))
            {
                struct1.target_version = iprot.readI64();
                struct1.setTarget_versionIsSet();
            }
            // findByValue returns null for a number with no matching constant, so an unknown event
            // type leaves event_type unset instead of failing.
            if(incoming.get(3))
                struct1.event_type = AnalyticsType.findByValue(iprot.readI32());
            if(incoming.get(4))
            {
                struct1.value = iprot.readI32();
                struct1.setValueIsSet();
            }
            if(incoming.get(5))
            {
                struct1.timestamp = iprot.readI64();
                struct1.setTimestampIsSet();
            }
            if(incoming.get(6))
                struct1.UUID = iprot.readString();
        }

        private AnalyticsSubmitTupleScheme()
        {
        }

        AnalyticsSubmitTupleScheme(byte x0)
        {
            this();
        }
    }


    /**
     * Holds no state and returns a new tuple scheme on every getScheme call.
     */
    private static class AnalyticsSubmitTupleSchemeFactory
        implements SchemeFactory
    {

        public final IScheme getScheme()
        {
            return new AnalyticsSubmitTupleScheme();
        }

        private AnalyticsSubmitTupleSchemeFactory()
        {
        }

        /**
         * Called by the TUPLE_SCHEME_FACTORY initialiser with a 0 argument, which is ignored.
         */
        AnalyticsSubmitTupleSchemeFactory(byte x0)
        {
            this();
        }
    }


    /**
     * Field-tagged encoding, used for every protocol whose scheme is StandardScheme. Each present
     * value is preceded by its descriptor, and the reader matches on id.
     */
    private static class AnalyticsSubmitStandardScheme extends StandardScheme
    {

        /**
         * Reads field headers until the stop marker and dispatches on field id. A known id with an
         * unexpected type, or an unknown id, is skipped with TProtocolUtil.skip, which keeps the
         * stream aligned. Ids may arrive in any order, and a repeated id overwrites the earlier
         * value.
         */
        public final void read(TProtocol iprot, TBase struct)
            throws TException
        {
            AnalyticsSubmit struct1 = (AnalyticsSubmit)struct;
            iprot.readStructBegin();
            do
            {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker that writeFieldStop emits at the end of a struct.
                if(schemeField.type == 0)
                    break;
                switch(schemeField.id)
                {
                case 1: // '\001'
                    // The expected type code is the one in USER_ID_FIELD_DESC; the other cases
                    // check their own descriptors' codes the same way.
                    if(schemeField.type == 10)
                    {
                        struct1.user_id = iprot.readI64();
                        struct1.setUser_idIsSet();
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2: // '\002'
                    if(schemeField.type == 10)
                    {
                        struct1.target_id = iprot.readI64();
                        struct1.setTarget_idIsSet();
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3: // '\003'
                    if(schemeField.type == 10)
                    {
                        struct1.target_version = iprot.readI64();
                        struct1.setTarget_versionIsSet();
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                // As in the tuple reader, an unknown wire number gives null and leaves event_type
                // unset.
                case 4: // '\004'
                    if(schemeField.type == 8)
                        struct1.event_type = AnalyticsType.findByValue(iprot.readI32());
                    else
                        TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case 5: // '\005'
                    if(schemeField.type == 8)
                    {
                        struct1.value = iprot.readI32();
                        struct1.setValueIsSet();
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6: // '\006'
                    if(schemeField.type == 10)
                    {
                        struct1.timestamp = iprot.readI64();
                        struct1.setTimestampIsSet();
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 7: // '\007'
                    if(schemeField.type == 11)
                        struct1.UUID = iprot.readString();
                    else
                        TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                }
                // Runs after every field, skipped ones included, so the protocol's field framing
                // stays balanced.
                iprot.readFieldEnd();
            } while(true);
            iprot.readStructEnd();
            struct1.validate();
        }

        /**
         * Writes present fields in id order, each framed by its descriptor, then the stop marker
         * and the struct end. Unset fields are omitted entirely, so a reader sees them as absent.
         */
        public final void write(TProtocol oprot, TBase struct)
            throws TException
        {
            AnalyticsSubmit struct1 = (AnalyticsSubmit)struct;
            struct1.validate();
            oprot.writeStructBegin(AnalyticsSubmit.STRUCT_DESC);
            if(struct1.isSetUser_id())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.USER_ID_FIELD_DESC);
                oprot.writeI64(struct1.user_id);
                oprot.writeFieldEnd();
            }
            if(struct1.isSetTarget_id())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.TARGET_ID_FIELD_DESC);
                oprot.writeI64(struct1.target_id);
                oprot.writeFieldEnd();
            }
            if(struct1.isSetTarget_version())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.TARGET_VERSION_FIELD_DESC);
                oprot.writeI64(struct1.target_version);
                oprot.writeFieldEnd();
            }
            if(struct1.event_type != null && struct1.isSetEvent_type())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.EVENT_TYPE_FIELD_DESC);
                oprot.writeI32(struct1.event_type.value);
                oprot.writeFieldEnd();
            }
            if(struct1.isSetValue())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.VALUE_FIELD_DESC);
                oprot.writeI32(struct1.value);
                oprot.writeFieldEnd();
            }
            if(struct1.isSetTimestamp())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.TIMESTAMP_FIELD_DESC);
                oprot.writeI64(struct1.timestamp);
                oprot.writeFieldEnd();
            }
            if(struct1.UUID != null && struct1.isSetUUID())
            {
                oprot.writeFieldBegin(AnalyticsSubmit.UUID_FIELD_DESC);
                oprot.writeString(struct1.UUID);
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends the standard reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private AnalyticsSubmitStandardScheme()
        {
        }

        AnalyticsSubmitStandardScheme(byte x0)
        {
            this();
        }
    }


    /**
     * Holds no state and returns a new standard scheme on every getScheme call.
     */
    private static class AnalyticsSubmitStandardSchemeFactory
        implements SchemeFactory
    {

        public final IScheme getScheme()
        {
            return new AnalyticsSubmitStandardScheme();
        }

        private AnalyticsSubmitStandardSchemeFactory()
        {
        }

        /**
         * Called by the STANDARD_SCHEME_FACTORY initialiser with a 0 argument, which is ignored.
         */
        AnalyticsSubmitStandardSchemeFactory(byte x0)
        {
            this();
        }
    }

}
