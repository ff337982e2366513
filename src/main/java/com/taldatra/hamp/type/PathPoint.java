/*
 * Holds a Thrift struct of seven optional numeric fields, two 64-bit and five 32-bit, and tracks
 * which of them hold a value through one presence bit per field in a single byte. Each setter
 * stores its value and raises that field's bit. equals, hashCode, compareTo, toString and both
 * wire formats look only at fields whose bit is raised. read and write pick a codec from the
 * protocol's scheme: a standard codec writes tagged fields ended by a stop marker, and a tuple
 * codec writes a 7-bit presence mask followed by the raised fields in a fixed order.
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

public class PathPoint implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Wire descriptors used only by the standard codec's writer: the struct name, then each
     * field's name, Thrift type code (10 is i64, 8 is i32) and field id 1 to 7. The ids must match
     * the case labels in the standard reader and the _Fields constants, or written fields will be
     * skipped when read back.
     */
    private static final TStruct STRUCT_DESC = new TStruct("PathPoint");
    private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte)10, (short)2);
    private static final TField LATE6_FIELD_DESC = new TField("late6", (byte)8, (short)3);
    private static final TField LONE6_FIELD_DESC = new TField("lone6", (byte)8, (short)4);
    private static final TField ELEME2_FIELD_DESC = new TField("eleme2", (byte)8, (short)5);
    private static final TField MAINLINEMILEAGEE5_FIELD_DESC = new TField("mainlinemileagee5", (byte)8, (short)6);
    private static final TField ZLFO_FIELD_DESC = new TField("zlfo", (byte)8, (short)7);
    /**
     * Stateless factories; scheme() asks one of them for a fresh codec instance on every read or
     * write.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new PathPoint.PathPointStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new PathPoint.PathPointTupleSchemeFactory();
    /**
     * Public fields can be assigned directly, but that does not raise the presence bit, so such a
     * value is left out of serialization, equality, hashing and toString until the matching
     * setXIsSet method is called.
     */
    public long id;
    public long version;
    public int late6;
    public int lone6;
    public int eleme2;
    public int mainlinemileagee5;
    public int zlfo;
    /**
     * Presence mask: bit 0 is id, 1 version, 2 late6, 3 lone6, 4 eleme2, 5 mainlinemileagee5, 6
     * zlfo; bit 7 is never touched. The tuple codec writes its BitSet with the same bit positions.
     */
    private byte __isset_bitfield;
    private static final _Fields[] optionals = new _Fields[]{PathPoint._Fields.ID, PathPoint._Fields.VERSION, PathPoint._Fields.LATE6, PathPoint._Fields.LONE6, PathPoint._Fields.ELEME2, PathPoint._Fields.MAINLINEMILEAGEE5, PathPoint._Fields.ZLFO};
    /**
     * Read-only field metadata, filled by the static block below and also registered globally for
     * this class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Orders field by field in id order, and the first difference decides. For each field,
     * presence is compared first: Boolean false sorts before true, so an instance lacking id comes
     * before one that has it (returns -1) whatever the later fields hold. Values are compared only
     * when both sides have the field. The cast throws ClassCastException for a non-PathPoint
     * argument.
     */
    public int compareTo(Object o) {
        PathPoint other = (PathPoint)o;
        int lastComparison;
        // Reached only for a subclass on one side; the class names then decide the order.
        if(!this.getClass().equals(other.getClass())) {
            lastComparison = this.getClass().getName().compareTo(other.getClass().getName());
            return lastComparison;
        } else {
            lastComparison = Boolean.valueOf(this.isSetId()).compareTo(Boolean.valueOf(other.isSetId()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                // After the presence check both sides agree, so testing this side alone covers
                // both.
                if(this.isSetId()) {
                    lastComparison = TBaseHelper.compareTo(this.id, other.id);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetVersion()).compareTo(Boolean.valueOf(other.isSetVersion()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetVersion()) {
                        lastComparison = TBaseHelper.compareTo(this.version, other.version);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetLate6()).compareTo(Boolean.valueOf(other.isSetLate6()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetLate6()) {
                            lastComparison = TBaseHelper.compareTo(this.late6, other.late6);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetLone6()).compareTo(Boolean.valueOf(other.isSetLone6()));
                        if(lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if(this.isSetLone6()) {
                                lastComparison = TBaseHelper.compareTo(this.lone6, other.lone6);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetEleme2()).compareTo(Boolean.valueOf(other.isSetEleme2()));
                            if(lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if(this.isSetEleme2()) {
                                    lastComparison = TBaseHelper.compareTo(this.eleme2, other.eleme2);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = Boolean.valueOf(this.isSetMainlinemileagee5()).compareTo(Boolean.valueOf(other.isSetMainlinemileagee5()));
                                if(lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if(this.isSetMainlinemileagee5()) {
                                        lastComparison = TBaseHelper.compareTo(this.mainlinemileagee5, other.mainlinemileagee5);
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetZlfo()).compareTo(Boolean.valueOf(other.isSetZlfo()));
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    } else {
                                        if(this.isSetZlfo()) {
                                            lastComparison = TBaseHelper.compareTo(this.zlfo, other.zlfo);
                                            if(lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }

                                        // Every field matched in presence and in any present
                                        // value, which agrees with equals returning true.
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts with every presence bit cleared and all values at zero.
     */
    public PathPoint() {
        this.__isset_bitfield = 0;
    }

    /**
     * Copies the mask and every value; all fields are primitives, so the copy shares no state with
     * its source.
     */
    public PathPoint(PathPoint other) {
        this.__isset_bitfield = 0;
        this.__isset_bitfield = other.__isset_bitfield;
        this.id = other.id;
        this.version = other.version;
        this.late6 = other.late6;
        this.lone6 = other.lone6;
        this.eleme2 = other.eleme2;
        this.mainlinemileagee5 = other.mainlinemileagee5;
        this.zlfo = other.zlfo;
    }

    /**
     * Setters return this so calls can be chained, e.g. new PathPoint().setId(5).setZlfo(3) leaves
     * bits 0 and 6 raised.
     */
    public final PathPoint setId(long id2) {
        this.id = id2;
        this.setIdIsSet();
        return this;
    }

    /**
     * Reports presence only; the getters return the stored value whether or not this bit is
     * raised.
     */
    public final boolean isSetId() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    /**
     * Only raises the bit; no shown method lowers a single bit except setFieldValue with null,
     * while clear lowers them all.
     */
    public final void setIdIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
    }

    // Only version 1 is ever written.
    public final PathPoint setVersion() {
        this.version = 1L;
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
     * The remaining setter, isSet and setIsSet trios follow the same pattern, each on its own bit
     * from 2 to 6.
     */
    public final PathPoint setLate6(int late6) {
        this.late6 = late6;
        this.setLate6IsSet();
        return this;
    }

    public final boolean isSetLate6() {
        return EncodingUtils.testBit(this.__isset_bitfield, 2);
    }

    public final void setLate6IsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
    }

    public final PathPoint setLone6(int lone6) {
        this.lone6 = lone6;
        this.setLone6IsSet();
        return this;
    }

    public final boolean isSetLone6() {
        return EncodingUtils.testBit(this.__isset_bitfield, 3);
    }

    public final void setLone6IsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
    }

    public final PathPoint setEleme2(int eleme2) {
        this.eleme2 = eleme2;
        this.setEleme2IsSet();
        return this;
    }

    public final boolean isSetEleme2() {
        return EncodingUtils.testBit(this.__isset_bitfield, 4);
    }

    public final void setEleme2IsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
    }

    public final PathPoint setMainlinemileagee5(int mainlinemileagee5) {
        this.mainlinemileagee5 = mainlinemileagee5;
        this.setMainlinemileagee5IsSet();
        return this;
    }

    public final boolean isSetMainlinemileagee5() {
        return EncodingUtils.testBit(this.__isset_bitfield, 5);
    }

    public final void setMainlinemileagee5IsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, true);
    }

    public final PathPoint setZlfo(int zlfo) {
        this.zlfo = zlfo;
        this.setZlfoIsSet();
        return this;
    }

    public final boolean isSetZlfo() {
        return EncodingUtils.testBit(this.__isset_bitfield, 6);
    }

    public final void setZlfoIsSet() {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 6, true);
    }

    /**
     * The instanceof test also rejects null, so the typed overload receives only non-null
     * PathPoint values.
     */
    public boolean equals(Object that) {
        return that != null && that instanceof PathPoint?this.equals((PathPoint)that):false;
    }

    /**
     * Fields are compared only where presence differs or both have a value. A field set on one
     * side only makes the result false; a field unset on both sides is ignored even if the stored
     * values differ, matching hashCode, which also skips unset values.
     */
    public final boolean equals(PathPoint that) {
        if(that == null) {
            return false;
        } else if(this == that) {
            return true;
        } else {
            boolean this_present_id = this.isSetId();
            boolean that_present_id = that.isSetId();
            if(this_present_id || that_present_id) {
                if(!this_present_id || !that_present_id) {
                    return false;
                }

                if(this.id != that.id) {
                    return false;
                }
            }

            boolean this_present_version = this.isSetVersion();
            boolean that_present_version = that.isSetVersion();
            if(this_present_version || that_present_version) {
                if(!this_present_version || !that_present_version) {
                    return false;
                }

                if(this.version != that.version) {
                    return false;
                }
            }

            boolean this_present_late6 = this.isSetLate6();
            boolean that_present_late6 = that.isSetLate6();
            if(this_present_late6 || that_present_late6) {
                if(!this_present_late6 || !that_present_late6) {
                    return false;
                }

                if(this.late6 != that.late6) {
                    return false;
                }
            }

            boolean this_present_lone6 = this.isSetLone6();
            boolean that_present_lone6 = that.isSetLone6();
            if(this_present_lone6 || that_present_lone6) {
                if(!this_present_lone6 || !that_present_lone6) {
                    return false;
                }

                if(this.lone6 != that.lone6) {
                    return false;
                }
            }

            boolean this_present_eleme2 = this.isSetEleme2();
            boolean that_present_eleme2 = that.isSetEleme2();
            if(this_present_eleme2 || that_present_eleme2) {
                if(!this_present_eleme2 || !that_present_eleme2) {
                    return false;
                }

                if(this.eleme2 != that.eleme2) {
                    return false;
                }
            }

            boolean this_present_mainlinemileagee5 = this.isSetMainlinemileagee5();
            boolean that_present_mainlinemileagee5 = that.isSetMainlinemileagee5();
            if(this_present_mainlinemileagee5 || that_present_mainlinemileagee5) {
                if(!this_present_mainlinemileagee5 || !that_present_mainlinemileagee5) {
                    return false;
                }

                if(this.mainlinemileagee5 != that.mainlinemileagee5) {
                    return false;
                }
            }

            boolean this_present_zlfo = this.isSetZlfo();
            boolean that_present_zlfo = that.isSetZlfo();
            if(this_present_zlfo || that_present_zlfo) {
                if(!this_present_zlfo || !that_present_zlfo) {
                    return false;
                }

                if(this.zlfo != that.zlfo) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Mixes presence and value per field in id order with multiplier 8191. A present field adds
     * 131071 and an absent one 524287 before its value. With nothing set, the first step gives
     * 1*8191+524287 = 532478 and the next steps keep multiplying; int overflow wraps silently,
     * which is harmless for a hash.
     */
    public int hashCode() {
        int hashCode = 1;
        hashCode = hashCode * 8191 + (this.isSetId() ? 131071 : 524287);
        if(this.isSetId()) {
            // TBaseHelper folds the 64-bit value into an int; the 32-bit fields below are added as
            // they are.
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
        }

        hashCode = hashCode * 8191 + (this.isSetVersion() ? 131071 : 524287);
        if(this.isSetVersion()) {
            hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.version);
        }

        hashCode = hashCode * 8191 + (this.isSetLate6() ? 131071 : 524287);
        if(this.isSetLate6()) {
            hashCode = hashCode * 8191 + this.late6;
        }

        hashCode = hashCode * 8191 + (this.isSetLone6() ? 131071 : 524287);
        if(this.isSetLone6()) {
            hashCode = hashCode * 8191 + this.lone6;
        }

        hashCode = hashCode * 8191 + (this.isSetEleme2() ? 131071 : 524287);
        if(this.isSetEleme2()) {
            hashCode = hashCode * 8191 + this.eleme2;
        }

        hashCode = hashCode * 8191 + (this.isSetMainlinemileagee5() ? 131071 : 524287);
        if(this.isSetMainlinemileagee5()) {
            hashCode = hashCode * 8191 + this.mainlinemileagee5;
        }

        hashCode = hashCode * 8191 + (this.isSetZlfo() ? 131071 : 524287);
        if(this.isSetZlfo()) {
            hashCode = hashCode * 8191 + this.zlfo;
        }

        return hashCode;
    }

    /**
     * Fields missing from the input keep whatever they held before, presence bits included, so
     * call clear first to reuse an instance for a fresh decode.
     */
    public final void read(TProtocol iprot) throws org.apache.thrift.TException {
        scheme(iprot).read(iprot, this);
    }

    /**
     * Only fields whose bit is raised are written, so a field set only by direct assignment is
     * lost.
     */
    public final void write(TProtocol oprot) throws org.apache.thrift.TException {
        scheme(oprot).write(oprot, this);
    }

    /**
     * Lists present fields in id order, separated by ", ", e.g. "PathPoint(id:5, zlfo:3)"; with
     * nothing set the result is "PathPoint()". The last block never clears first because nothing
     * follows it.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("PathPoint(");
        boolean first = true;
        if(this.isSetId()) {
            sb.append("id:");
            sb.append(this.id);
            first = false;
        }

        if(this.isSetVersion()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("version:");
            sb.append(this.version);
            first = false;
        }

        if(this.isSetLate6()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("late6:");
            sb.append(this.late6);
            first = false;
        }

        if(this.isSetLone6()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("lone6:");
            sb.append(this.lone6);
            first = false;
        }

        if(this.isSetEleme2()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("eleme2:");
            sb.append(this.eleme2);
            first = false;
        }

        if(this.isSetMainlinemileagee5()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("mainlinemileagee5:");
            sb.append(this.mainlinemileagee5);
            first = false;
        }

        if(this.isSetZlfo()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("zlfo:");
            sb.append(this.zlfo);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * The getters return the raw value, which is zero or the last stored value when the field is
     * unset; check isSetX to tell the two apart.
     */
    public final long getId() { return this.id; }
    public final long getVersion() { return this.version; }
    public final int getLate6() { return this.late6; }
    public final int getLone6() { return this.lone6; }
    public final int getEleme2() { return this.eleme2; }
    public final int getMainlinemileagee5() { return this.mainlinemileagee5; }
    public final int getZlfo() { return this.zlfo; }

    /**
     * Linear scan over the seven constants; an unknown id such as 8 returns null instead of
     * throwing.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    /**
     * The cast throws ClassCastException for a TFieldIdEnum of another struct, and a null field
     * throws NullPointerException at the switch.
     */
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return isSetId();
        case VERSION: return isSetVersion();
        case LATE6: return isSetLate6();
        case LONE6: return isSetLone6();
        case ELEME2: return isSetEleme2();
        case MAINLINEMILEAGEE5: return isSetMainlinemileagee5();
        case ZLFO: return isSetZlfo();
        }
        // Reachable only if a constant is added to _Fields without a case here.
        throw new IllegalStateException();
    }

    /**
     * Returns the boxed value (Long or Integer) without checking presence, so an unset field
     * yields its stored value rather than null.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return this.id;
        case VERSION: return this.version;
        case LATE6: return this.late6;
        case LONE6: return this.lone6;
        case ELEME2: return this.eleme2;
        case MAINLINEMILEAGEE5: return this.mainlinemileagee5;
        case ZLFO: return this.zlfo;
        }
        throw new IllegalStateException();
    }

    /**
     * A null value clears the field to zero and lowers its bit; any other value is stored and its
     * bit raised. The box must match the field: an Integer passed for ID or VERSION throws
     * ClassCastException, as does a Long for the int fields.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
        case LATE6: this.late6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
        case LONE6: this.lone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
        case ELEME2: this.eleme2 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
        case MAINLINEMILEAGEE5: this.mainlinemileagee5 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
        case ZLFO: this.zlfo = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
        }
    }

    /**
     * All fields are primitives, so the copy constructor already gives an independent copy.
     */
    public PathPoint deepCopy() {
        return new PathPoint(this);
    }

    /**
     * Lowers every presence bit and zeroes every value, returning the instance to the no-argument
     * constructor's state.
     */
    public void clear() {
        this.__isset_bitfield = 0;
        this.id = 0;
        this.version = 0;
        this.late6 = 0;
        this.lone6 = 0;
        this.eleme2 = 0;
        this.mainlinemileagee5 = 0;
        this.zlfo = 0;
    }

    public static void validate() throws org.apache.thrift.TException {
    }

    /**
     * Uses the standard codec when the protocol reports StandardScheme and the tuple codec for any
     * other scheme; the tuple codec then casts the protocol to TTupleProtocol.
     */
    private static <S extends IScheme> S scheme(TProtocol proto) {
        return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    static {
        // Every field is registered with requirement code 2, Thrift's optional, matching the
        // presence-bit handling. The two 64-bit fields carry the typedef name "ID" and the others
        // "Integer".
        EnumMap tmpMap = new EnumMap(PathPoint._Fields.class);
        tmpMap.put(PathPoint._Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(PathPoint._Fields.VERSION, new FieldMetaData("version", (byte)2, new FieldValueMetaData((byte)10, "ID")));
        tmpMap.put(PathPoint._Fields.LATE6, new FieldMetaData("late6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        tmpMap.put(PathPoint._Fields.LONE6, new FieldMetaData("lone6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        tmpMap.put(PathPoint._Fields.ELEME2, new FieldMetaData("eleme2", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        tmpMap.put(PathPoint._Fields.MAINLINEMILEAGEE5, new FieldMetaData("mainlinemileagee5", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        tmpMap.put(PathPoint._Fields.ZLFO, new FieldMetaData("zlfo", (byte)2, new FieldValueMetaData((byte)8, "Integer")));
        // Wrapping the map keeps callers from changing the metadata shared through the public
        // field.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map in Thrift's global per-class registry so generic Thrift code can find
        // it through the class.
        FieldMetaData.addStructMetaDataMap(PathPoint.class, metaDataMap);
    }

    /**
     * The two factories hand out a new codec on every call; the codecs hold no state, so this only
     * costs an allocation.
     */
    private static final class PathPointTupleSchemeFactory implements SchemeFactory {
        private PathPointTupleSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new PathPoint.PathPointTupleScheme();
        }
    }

    private static final class PathPointStandardSchemeFactory implements SchemeFactory {
        private PathPointStandardSchemeFactory() {
        }

        public final IScheme getScheme() {
            return new PathPoint.PathPointStandardScheme();
        }
    }

    /**
     * Tagged codec: each field carries its id and type on the wire, so a reader can skip fields it
     * does not know or whose type differs.
     */
    private static final class PathPointStandardScheme extends StandardScheme {
        private PathPointStandardScheme() {
        }

        /**
         * Loops field by field until the stop marker, type 0, then closes the struct. Unknown ids
         * and known ids with an unexpected type are skipped rather than failing, so the value and
         * bit for that field stay as they were.
         */
        public final void read(TProtocol iprot, TBase base) throws org.apache.thrift.TException {
            PathPoint struct = (PathPoint)base;
            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                if(schemeField.type == 0) {
                    iprot.readStructEnd();
                    PathPoint.validate();
                    return;
                }

                // Dispatch by field id, not by position, so the fields can arrive in any order; a
                // repeated id overwrites the earlier value.
                switch(schemeField.id) {
                    case 1:
                        // Type 10 is Thrift's i64; the 32-bit fields below check for 8, i32.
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
                    case 3:
                        if(schemeField.type == 8) {
                            struct.late6 = iprot.readI32();
                            struct.setLate6IsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if(schemeField.type == 8) {
                            struct.lone6 = iprot.readI32();
                            struct.setLone6IsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if(schemeField.type == 8) {
                            struct.eleme2 = iprot.readI32();
                            struct.setEleme2IsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6:
                        if(schemeField.type == 8) {
                            struct.mainlinemileagee5 = iprot.readI32();
                            struct.setMainlinemileagee5IsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7:
                        if(schemeField.type == 8) {
                            struct.zlfo = iprot.readI32();
                            struct.setZlfoIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Must be called after every field, including skipped ones, to keep the protocol
                // in step.
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes present fields in id order and ends with the stop marker the reader's loop looks
         * for; an instance with no fields set writes only the struct frame and the stop marker.
         */
        public final void write(TProtocol oprot, TBase base) throws org.apache.thrift.TException {
            PathPoint struct = (PathPoint)base;
            PathPoint.validate();
            oprot.writeStructBegin(PathPoint.STRUCT_DESC);
            if(struct.isSetId()) {
                oprot.writeFieldBegin(PathPoint.ID_FIELD_DESC);
                oprot.writeI64(struct.id);
                oprot.writeFieldEnd();
            }

            if(struct.isSetVersion()) {
                oprot.writeFieldBegin(PathPoint.VERSION_FIELD_DESC);
                oprot.writeI64(struct.version);
                oprot.writeFieldEnd();
            }

            if(struct.isSetLate6()) {
                oprot.writeFieldBegin(PathPoint.LATE6_FIELD_DESC);
                oprot.writeI32(struct.late6);
                oprot.writeFieldEnd();
            }

            if(struct.isSetLone6()) {
                oprot.writeFieldBegin(PathPoint.LONE6_FIELD_DESC);
                oprot.writeI32(struct.lone6);
                oprot.writeFieldEnd();
            }

            if(struct.isSetEleme2()) {
                oprot.writeFieldBegin(PathPoint.ELEME2_FIELD_DESC);
                oprot.writeI32(struct.eleme2);
                oprot.writeFieldEnd();
            }

            if(struct.isSetMainlinemileagee5()) {
                oprot.writeFieldBegin(PathPoint.MAINLINEMILEAGEE5_FIELD_DESC);
                oprot.writeI32(struct.mainlinemileagee5);
                oprot.writeFieldEnd();
            }

            if(struct.isSetZlfo()) {
                oprot.writeFieldBegin(PathPoint.ZLFO_FIELD_DESC);
                oprot.writeI32(struct.zlfo);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Compact codec for TTupleProtocol: no field ids or types go on the wire, so reader and writer
     * must agree exactly on the bit order and value order.
     */
    private static final class PathPointTupleScheme extends TupleScheme {
        private PathPointTupleScheme() {
        }

        /**
         * For id and zlfo set, the output is a mask with bits 0 and 6 raised, then one i64 for id
         * and one i32 for zlfo, with nothing for the other five fields.
         */
        public final void write(TProtocol prot, TBase base) throws org.apache.thrift.TException {
            PathPoint struct = (PathPoint)base;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            // Bit positions here match the presence bits of the mask field, but the BitSet is
            // built fresh from the isSet methods.
            BitSet optionals = new BitSet();
            if(struct.isSetId()) {
                optionals.set(0);
            }

            if(struct.isSetVersion()) {
                optionals.set(1);
            }

            if(struct.isSetLate6()) {
                optionals.set(2);
            }

            if(struct.isSetLone6()) {
                optionals.set(3);
            }

            if(struct.isSetEleme2()) {
                optionals.set(4);
            }

            if(struct.isSetMainlinemileagee5()) {
                optionals.set(5);
            }

            if(struct.isSetZlfo()) {
                optionals.set(6);
            }

            // Written with a fixed width of 7 bits so the reader knows how much mask to consume
            // before the values.
            oprot.writeBitSet(optionals, 7);
            // Values follow in the same id order as the mask bits, because the reader walks the
            // bits in that order.
            if(struct.isSetId()) {
                oprot.writeI64(struct.id);
            }

            if(struct.isSetVersion()) {
                oprot.writeI64(struct.version);
            }

            if(struct.isSetLate6()) {
                oprot.writeI32(struct.late6);
            }

            if(struct.isSetLone6()) {
                oprot.writeI32(struct.lone6);
            }

            if(struct.isSetEleme2()) {
                oprot.writeI32(struct.eleme2);
            }

            if(struct.isSetMainlinemileagee5()) {
                oprot.writeI32(struct.mainlinemileagee5);
            }

            if(struct.isSetZlfo()) {
                oprot.writeI32(struct.zlfo);
            }

        }

        /**
         * Reads the 7-bit mask, then one value for each raised bit in bit order. As with the
         * standard reader, fields not in the mask keep their earlier values and bits.
         */
        public final void read(TProtocol prot, TBase base) throws org.apache.thrift.TException {
            PathPoint struct = (PathPoint)base;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            BitSet incoming = iprot.readBitSet(7);
            if(incoming.get(0)) {
                struct.id = iprot.readI64();
                struct.setIdIsSet();
            }

            if(incoming.get(1)) {
                struct.version = iprot.readI64();
                struct.setVersionIsSet();
            }

            if(incoming.get(2)) {
                struct.late6 = iprot.readI32();
                struct.setLate6IsSet();
            }

            if(incoming.get(3)) {
                struct.lone6 = iprot.readI32();
                struct.setLone6IsSet();
            }

            if(incoming.get(4)) {
                struct.eleme2 = iprot.readI32();
                struct.setEleme2IsSet();
            }

            if(incoming.get(5)) {
                struct.mainlinemileagee5 = iprot.readI32();
                struct.setMainlinemileagee5IsSet();
            }

            if(incoming.get(6)) {
                struct.zlfo = iprot.readI32();
                struct.setZlfoIsSet();
            }

        }
    }

    /**
     * Ties each field's Thrift id to its name; the ids must match the descriptors at the top of
     * the class and the case labels in the standard reader.
     */
    public static enum _Fields implements TFieldIdEnum {
        ID((short)1, "id"),
        VERSION((short)2, "version"),
        LATE6((short)3, "late6"),
        LONE6((short)4, "lone6"),
        ELEME2((short)5, "eleme2"),
        MAINLINEMILEAGEE5((short)6, "mainlinemileagee5"),
        ZLFO((short)7, "zlfo");
        /**
         * Name-to-constant lookup, filled once by the static block below when the enum is
         * initialized.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;
        public short getThriftFieldId() { return _thriftId; }
        public String getFieldName() { return _fieldName; }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        static {
            // The constants are already built when this block runs, so every name is present;
            // names are unique, so no entry overwrites another.
            for(PathPoint._Fields field : EnumSet.allOf(PathPoint._Fields.class)) {
                byName.put(field._fieldName, field);
            }

        }
    }
}
