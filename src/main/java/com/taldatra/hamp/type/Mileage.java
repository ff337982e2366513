/*
 * Holds one record of eleven optional values (three longs, one boolean, one string and six ints)
 * and converts it to and from a Thrift protocol stream. Each primitive value has a presence bit in
 * a shared mask that every setter updates, while the string counts as present whenever it is
 * non-null. Equality, hashing, ordering, printing and both serializers look at this presence state
 * as well as the raw values. Reading and writing go through read and write, which pick a
 * field-tagged encoding for standard protocols or a compact bit-set encoding for tuple protocols.
 * The two encodings lay out bytes differently, so a stream must be read with the same kind of
 * protocol that wrote it.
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

/**
 * Implements TBase so generic Thrift code can drive the struct through the _Fields ids. Comparable
 * is used with a raw type, so compareTo accepts any Object.
 */
public class Mileage implements Serializable, Cloneable, TBase, Comparable {
/**
 * Walks the fields in id order and returns the first nonzero result. For each field, an unset
 * field sorts before a set one, because Boolean false precedes true, and the values are compared
 * only when both are set. Example: if a has selector_id unset and b has it set to 3, the first
 * Boolean comparison gives -1, so a sorts first whatever the other fields hold. Fields unset on
 * both sides compare equal even if their stored values differ. A non-Mileage argument makes the
 * cast throw ClassCastException.
 */
public int compareTo(Object o) {
    int lastComparison = 0;
    Mileage typedOther = (Mileage)o;
    // Objects of different runtime classes, such as a subclass, are ordered by class name before
    // any field is examined.
    if(!getClass().equals(typedOther.getClass())) {
      return getClass().getName().compareTo(typedOther.getClass().getName());
    }
    lastComparison = Boolean.valueOf(isSetSelector_id()).compareTo(typedOther.isSetSelector_id());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetSelector_id()) {
      lastComparison = TBaseHelper.compareTo(selector_id, typedOther.selector_id);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWalk_hash()).compareTo(typedOther.isSetWalk_hash());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetWalk_hash()) {
      lastComparison = TBaseHelper.compareTo(walk_hash, typedOther.walk_hash);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsextratrack()).compareTo(typedOther.isSetIsextratrack());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetIsextratrack()) {
      lastComparison = TBaseHelper.compareTo(isextratrack, typedOther.isextratrack);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTrack_id()).compareTo(typedOther.isSetTrack_id());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetTrack_id()) {
      lastComparison = TBaseHelper.compareTo(track_id, typedOther.track_id);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTrack_name()).compareTo(typedOther.isSetTrack_name());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetTrack_name()) {
      lastComparison = TBaseHelper.compareTo(track_name, typedOther.track_name);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMileagee5()).compareTo(typedOther.isSetMileagee5());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetMileagee5()) {
      lastComparison = TBaseHelper.compareTo(mileagee5, typedOther.mileagee5);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMilesfromtraile5()).compareTo(typedOther.isSetMilesfromtraile5());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetMilesfromtraile5()) {
      lastComparison = TBaseHelper.compareTo(milesfromtraile5, typedOther.milesfromtraile5);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBearingfromtraile6()).compareTo(typedOther.isSetBearingfromtraile6());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetBearingfromtraile6()) {
      lastComparison = TBaseHelper.compareTo(bearingfromtraile6, typedOther.bearingfromtraile6);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetElevme2attrail()).compareTo(typedOther.isSetElevme2attrail());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetElevme2attrail()) {
      lastComparison = TBaseHelper.compareTo(elevme2attrail, typedOther.elevme2attrail);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetElevgainme2attrail()).compareTo(typedOther.isSetElevgainme2attrail());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetElevgainme2attrail()) {
      lastComparison = TBaseHelper.compareTo(elevgainme2attrail, typedOther.elevgainme2attrail);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetElevlossme2attrail()).compareTo(typedOther.isSetElevlossme2attrail());
    if(lastComparison != 0) {
      return lastComparison;
    }
    if(isSetElevlossme2attrail()) {
      lastComparison = TBaseHelper.compareTo(elevlossme2attrail, typedOther.elevlossme2attrail);
      if(lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reaching this point means every field has the same presence on both sides and every set
    // value matches.
    return 0;
  }
  /**
   * Describes the struct and its fields for the standard scheme. Each TField carries the wire
   * name, the type code that the matching write call emits, and the field id that the reader's
   * switch matches on.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Mileage");
  private static final TField SELECTOR_ID_FIELD_DESC = new TField("selector_id", (byte)10, (short)1);
  private static final TField WALK_HASH_FIELD_DESC = new TField("walk_hash", (byte)10, (short)2);
  private static final TField ISEXTRATRACK_FIELD_DESC = new TField("isextratrack", (byte)2, (short)3);
  private static final TField TRACK_ID_FIELD_DESC = new TField("track_id", (byte)10, (short)4);
  private static final TField TRACK_NAME_FIELD_DESC = new TField("track_name", (byte)11, (short)5);
  private static final TField MILEAGEE5_FIELD_DESC = new TField("mileagee5", (byte)8, (short)6);
  private static final TField MILESFROMTRAILE5_FIELD_DESC = new TField("milesfromtraile5", (byte)8, (short)7);
  private static final TField BEARINGFROMTRAILE6_FIELD_DESC = new TField("bearingfromtraile6", (byte)8, (short)8);
  private static final TField ELEVME2ATTRAIL_FIELD_DESC = new TField("elevme2attrail", (byte)8, (short)9);
  private static final TField ELEVGAINME2ATTRAIL_FIELD_DESC = new TField("elevgainme2attrail", (byte)8, (short)10);
  private static final TField ELEVLOSSME2ATTRAIL_FIELD_DESC = new TField("elevlossme2attrail", (byte)8, (short)11);

  /**
   * Both factories return a new scheme object on each call, and scheme() chooses between them for
   * each protocol.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new MileageStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new MileageTupleSchemeFactory();

  /**
   * These public fields can be assigned directly, but that bypasses the presence bit. A value
   * stored this way is ignored by equals, hashCode, toString and both serializers until the
   * matching IsSet method runs.
   */
  public long selector_id;
  public long walk_hash;
  public boolean isextratrack;
  public long track_id;
  /**
   * The string has no presence bit: it is present exactly when non-null, so assigning null unsets
   * it.
   */
  public String track_name;
  public int mileagee5;
  public int milesfromtraile5;
  public int bearingfromtraile6;
  public int elevme2attrail;
  public int elevgainme2attrail;
  public int elevlossme2attrail;

/** The set of fields this struct contains. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs the wire id used by both schemes with the wire name. The ids run from 1
     * to 11 in declaration order, and fieldForId matches on the id.
     */
    SELECTOR_ID((short)1, "selector_id"),
    WALK_HASH((short)2, "walk_hash"),
    ISEXTRATRACK((short)3, "isextratrack"),
    TRACK_ID((short)4, "track_id"),
    TRACK_NAME((short)5, "track_name"),
    MILEAGEE5((short)6, "mileagee5"),
    MILESFROMTRAILE5((short)7, "milesfromtraile5"),
    BEARINGFROMTRAILE6((short)8, "bearingfromtraile6"),
    ELEVME2ATTRAIL((short)9, "elevme2attrail"),
    ELEVGAINME2ATTRAIL((short)10, "elevgainme2attrail"),
    ELEVLOSSME2ATTRAIL((short)11, "elevlossme2attrail");

    /**
     * Maps each wire name to its constant and is filled once, when the enum class initializes.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for(_Fields field: EnumSet.allOf(_Fields.class)) {
        byName.put(field._fieldName, field);
      }
    }

    private final short _thriftId;
    private final String _fieldName;
    public short getThriftFieldId() { return _thriftId; }
    public String getFieldName() { return _fieldName; }

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }
  }

  // isset id assignments
  private static final int __SELECTOR_ID_ISSET_ID = 0;
  private static final int __WALK_HASH_ISSET_ID = 1;
  private static final int __ISEXTRATRACK_ISSET_ID = 2;
  private static final int __TRACK_ID_ISSET_ID = 3;
  /**
   * From here on, each isset id is one lower than the field's tuple-scheme bit index. The string
   * takes tuple bit 4 but has no isset id.
   */
  private static final int __MILEAGEE5_ISSET_ID = 4;
  private static final int __MILESFROMTRAILE5_ISSET_ID = 5;
  private static final int __BEARINGFROMTRAILE6_ISSET_ID = 6;
  private static final int __ELEVME2ATTRAIL_ISSET_ID = 7;
  private static final int __ELEVGAINME2ATTRAIL_ISSET_ID = 8;
  private static final int __ELEVLOSSME2ATTRAIL_ISSET_ID = 9;
  /**
   * Bit i is set when the field with isset id i holds a value, and the ten ids fit in a short.
   * Example: after only setSelector_id and setTrack_id, bits 0 and 3 are set and the mask equals
   * 9.
   */
  private short __isset_bitfield = 0;
  /**
   * Lists all eleven field constants in id order.
   */
  private static final _Fields optionals[] = {_Fields.SELECTOR_ID,_Fields.WALK_HASH,_Fields.ISEXTRATRACK,_Fields.TRACK_ID,_Fields.TRACK_NAME,_Fields.MILEAGEE5,_Fields.MILESFROMTRAILE5,_Fields.BEARINGFROMTRAILE6,_Fields.ELEVME2ATTRAIL,_Fields.ELEVGAINME2ATTRAIL,_Fields.ELEVLOSSME2ATTRAIL};
  /**
   * Field metadata keyed by _Fields, made read-only and registered for this class in the static
   * block below.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Each entry records the wire name, the requirement code 2 that every field here shares, and
    // the value type code. The long and int entries also carry a type name string.
    tmpMap.put(_Fields.SELECTOR_ID, new FieldMetaData("selector_id", (byte)2, 
        new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.WALK_HASH, new FieldMetaData("walk_hash", (byte)2, 
        new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.ISEXTRATRACK, new FieldMetaData("isextratrack", (byte)2, 
        new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.TRACK_ID, new FieldMetaData("track_id", (byte)2, 
        new FieldValueMetaData((byte)10, "ID")));
    tmpMap.put(_Fields.TRACK_NAME, new FieldMetaData("track_name", (byte)2, 
        new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.MILEAGEE5, new FieldMetaData("mileagee5", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.MILESFROMTRAILE5, new FieldMetaData("milesfromtraile5", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.BEARINGFROMTRAILE6, new FieldMetaData("bearingfromtraile6", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.ELEVME2ATTRAIL, new FieldMetaData("elevme2attrail", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.ELEVGAINME2ATTRAIL, new FieldMetaData("elevgainme2attrail", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    tmpMap.put(_Fields.ELEVLOSSME2ATTRAIL, new FieldMetaData("elevlossme2attrail", (byte)2, 
        new FieldValueMetaData((byte)8, "Integer")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registration lets generic Thrift code look up this map by class.
    FieldMetaData.addStructMetaDataMap(Mileage.class, metaDataMap);
  }

  /**
   * Starts with every presence bit clear and track_name null, so no field is present.
   */
  public Mileage() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Mileage(Mileage other) {
    // Copying the mask first carries over presence for the ten primitive fields. Their values are
    // then copied unconditionally, unset ones included. track_name is copied only when non-null,
    // and the reference is shared, which is acceptable because Java strings are immutable.
    __isset_bitfield = other.__isset_bitfield;
    this.selector_id = other.selector_id;
    this.walk_hash = other.walk_hash;
    this.isextratrack = other.isextratrack;
    this.track_id = other.track_id;
    if(other.isSetTrack_name()) {
      this.track_name = other.track_name;
    }
    this.mileagee5 = other.mileagee5;
    this.milesfromtraile5 = other.milesfromtraile5;
    this.bearingfromtraile6 = other.bearingfromtraile6;
    this.elevme2attrail = other.elevme2attrail;
    this.elevgainme2attrail = other.elevgainme2attrail;
    this.elevlossme2attrail = other.elevlossme2attrail;
  }

  /**
   * Each setter stores the value, marks it present and returns this so calls can chain, as in new
   * Mileage().setSelector_id(1).setMileagee5(2).
   */
  public final Mileage setSelector_id(long selector_id) {
    this.selector_id = selector_id;
    setSelector_idIsSet();
    return this;
  }

  /**
   * Presence checks test one bit of the mask and say nothing about the stored value, which stays 0
   * or false after clear().
   */
  public final boolean isSetSelector_id() {
    return EncodingUtils.testBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID);
  }

  /**
   * Marks the field present without changing its value. To unset a field, pass null to
   * setFieldValue or call clear().
   */
  public final void setSelector_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID, true);
  }

  public final Mileage setWalk_hash(long walk_hash) {
    this.walk_hash = walk_hash;
    setWalk_hashIsSet();
    return this;
  }

  public final boolean isSetWalk_hash() {
    return EncodingUtils.testBit(__isset_bitfield, __WALK_HASH_ISSET_ID);
  }

  public final void setWalk_hashIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WALK_HASH_ISSET_ID, true);
  }

  public final Mileage setIsextratrack(boolean isextratrack) {
    this.isextratrack = isextratrack;
    setIsextratrackIsSet();
    return this;
  }

  public final boolean isSetIsextratrack() {
    return EncodingUtils.testBit(__isset_bitfield, __ISEXTRATRACK_ISSET_ID);
  }

  public final void setIsextratrackIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISEXTRATRACK_ISSET_ID, true);
  }

  public final Mileage setTrack_id(long track_id) {
    this.track_id = track_id;
    setTrack_idIsSet();
    return this;
  }

  public final boolean isSetTrack_id() {
    return EncodingUtils.testBit(__isset_bitfield, __TRACK_ID_ISSET_ID);
  }

  public final void setTrack_idIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TRACK_ID_ISSET_ID, true);
  }

  /**
   * Presence for the string is just a null test, so the string is set by assigning the public
   * field or by calling setFieldValue.
   */
  public final boolean isSetTrack_name() {
    return this.track_name != null;
  }

  public final Mileage setMileagee5(int mileagee5) {
    this.mileagee5 = mileagee5;
    setMileagee5IsSet();
    return this;
  }

  public final boolean isSetMileagee5() {
    return EncodingUtils.testBit(__isset_bitfield, __MILEAGEE5_ISSET_ID);
  }

  public final void setMileagee5IsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MILEAGEE5_ISSET_ID, true);
  }

  public final Mileage setMilesfromtraile5(int milesfromtraile5) {
    this.milesfromtraile5 = milesfromtraile5;
    setMilesfromtraile5IsSet();
    return this;
  }

  public final boolean isSetMilesfromtraile5() {
    return EncodingUtils.testBit(__isset_bitfield, __MILESFROMTRAILE5_ISSET_ID);
  }

  public final void setMilesfromtraile5IsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MILESFROMTRAILE5_ISSET_ID, true);
  }

  public final Mileage setBearingfromtraile6(int bearingfromtraile6) {
    this.bearingfromtraile6 = bearingfromtraile6;
    setBearingfromtraile6IsSet();
    return this;
  }

  public final boolean isSetBearingfromtraile6() {
    return EncodingUtils.testBit(__isset_bitfield, __BEARINGFROMTRAILE6_ISSET_ID);
  }

  public final void setBearingfromtraile6IsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BEARINGFROMTRAILE6_ISSET_ID, true);
  }

  public final Mileage setElevme2attrail(int elevme2attrail) {
    this.elevme2attrail = elevme2attrail;
    setElevme2attrailIsSet();
    return this;
  }

  public final boolean isSetElevme2attrail() {
    return EncodingUtils.testBit(__isset_bitfield, __ELEVME2ATTRAIL_ISSET_ID);
  }

  public final void setElevme2attrailIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVME2ATTRAIL_ISSET_ID, true);
  }

  public final Mileage setElevgainme2attrail(int elevgainme2attrail) {
    this.elevgainme2attrail = elevgainme2attrail;
    setElevgainme2attrailIsSet();
    return this;
  }

  public final boolean isSetElevgainme2attrail() {
    return EncodingUtils.testBit(__isset_bitfield, __ELEVGAINME2ATTRAIL_ISSET_ID);
  }

  public final void setElevgainme2attrailIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVGAINME2ATTRAIL_ISSET_ID, true);
  }

  public final Mileage setElevlossme2attrail(int elevlossme2attrail) {
    this.elevlossme2attrail = elevlossme2attrail;
    setElevlossme2attrailIsSet();
    return this;
  }

  public final boolean isSetElevlossme2attrail() {
    return EncodingUtils.testBit(__isset_bitfield, __ELEVLOSSME2ATTRAIL_ISSET_ID);
  }

  public final void setElevlossme2attrailIsSet() {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVLOSSME2ATTRAIL_ISSET_ID, true);
  }

  /**
   * Rejects null and non-Mileage objects before delegating to the typed overload.
   */
  public boolean equals(Object that) {
    return that == null || !(that instanceof Mileage)?false:this.equals((Mileage)that);
  }

  /**
   * Compares field by field. A field set on one side only makes the objects unequal, and a field
   * unset on both sides is skipped whatever value it stores. Fields set on both sides must hold
   * equal values. This matches hashCode, which also ignores unset values.
   */
  public final boolean equals(Mileage that) {
    if(that == null) {
      return false;
    } else if(this == that) {
      return true;
    } else {
      boolean this_present_selector_id = this.isSetSelector_id();
      boolean that_present_selector_id = that.isSetSelector_id();
      if(this_present_selector_id || that_present_selector_id) {
        if(!this_present_selector_id || !that_present_selector_id) {
          return false;
        }

        if(this.selector_id != that.selector_id) {
          return false;
        }
      }

      boolean this_present_walk_hash = this.isSetWalk_hash();
      boolean that_present_walk_hash = that.isSetWalk_hash();
      if(this_present_walk_hash || that_present_walk_hash) {
        if(!this_present_walk_hash || !that_present_walk_hash) {
          return false;
        }

        if(this.walk_hash != that.walk_hash) {
          return false;
        }
      }

      boolean this_present_isextratrack = this.isSetIsextratrack();
      boolean that_present_isextratrack = that.isSetIsextratrack();
      if(this_present_isextratrack || that_present_isextratrack) {
        if(!this_present_isextratrack || !that_present_isextratrack) {
          return false;
        }

        if(this.isextratrack != that.isextratrack) {
          return false;
        }
      }

      boolean this_present_track_id = this.isSetTrack_id();
      boolean that_present_track_id = that.isSetTrack_id();
      if(this_present_track_id || that_present_track_id) {
        if(!this_present_track_id || !that_present_track_id) {
          return false;
        }

        if(this.track_id != that.track_id) {
          return false;
        }
      }

      boolean this_present_track_name = this.isSetTrack_name();
      boolean that_present_track_name = that.isSetTrack_name();
      if(this_present_track_name || that_present_track_name) {
        if(!this_present_track_name || !that_present_track_name) {
          return false;
        }

        // track_name is non-null on both sides here because both presence checks passed, so
        // String.equals cannot be called on null.
        if(!this.track_name.equals(that.track_name)) {
          return false;
        }
      }

      boolean this_present_mileagee5 = this.isSetMileagee5();
      boolean that_present_mileagee5 = that.isSetMileagee5();
      if(this_present_mileagee5 || that_present_mileagee5) {
        if(!this_present_mileagee5 || !that_present_mileagee5) {
          return false;
        }

        if(this.mileagee5 != that.mileagee5) {
          return false;
        }
      }

      boolean this_present_milesfromtraile5 = this.isSetMilesfromtraile5();
      boolean that_present_milesfromtraile5 = that.isSetMilesfromtraile5();
      if(this_present_milesfromtraile5 || that_present_milesfromtraile5) {
        if(!this_present_milesfromtraile5 || !that_present_milesfromtraile5) {
          return false;
        }

        if(this.milesfromtraile5 != that.milesfromtraile5) {
          return false;
        }
      }

      boolean this_present_bearingfromtraile6 = this.isSetBearingfromtraile6();
      boolean that_present_bearingfromtraile6 = that.isSetBearingfromtraile6();
      if(this_present_bearingfromtraile6 || that_present_bearingfromtraile6) {
        if(!this_present_bearingfromtraile6 || !that_present_bearingfromtraile6) {
          return false;
        }

        if(this.bearingfromtraile6 != that.bearingfromtraile6) {
          return false;
        }
      }

      boolean this_present_elevme2attrail = this.isSetElevme2attrail();
      boolean that_present_elevme2attrail = that.isSetElevme2attrail();
      if(this_present_elevme2attrail || that_present_elevme2attrail) {
        if(!this_present_elevme2attrail || !that_present_elevme2attrail) {
          return false;
        }

        if(this.elevme2attrail != that.elevme2attrail) {
          return false;
        }
      }

      boolean this_present_elevgainme2attrail = this.isSetElevgainme2attrail();
      boolean that_present_elevgainme2attrail = that.isSetElevgainme2attrail();
      if(this_present_elevgainme2attrail || that_present_elevgainme2attrail) {
        if(!this_present_elevgainme2attrail || !that_present_elevgainme2attrail) {
          return false;
        }

        if(this.elevgainme2attrail != that.elevgainme2attrail) {
          return false;
        }
      }

      boolean this_present_elevlossme2attrail = this.isSetElevlossme2attrail();
      boolean that_present_elevlossme2attrail = that.isSetElevlossme2attrail();
      if(this_present_elevlossme2attrail || that_present_elevlossme2attrail) {
        if(!this_present_elevlossme2attrail || !that_present_elevlossme2attrail) {
          return false;
        }

        if(this.elevlossme2attrail != that.elevlossme2attrail) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Folds each field into a running int. It first adds a marker for present (131071) or absent
   * (524287), then adds the value's hash only when the field is present. It multiplies by 8191
   * before each addition and lets int arithmetic wrap. Example: with selector_id unset, the first
   * step gives 1*8191+524287 = 532478. Unset fields contribute only the absent marker, so objects
   * that equals treats as equal get the same hash.
   */
  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (this.isSetSelector_id()?131071:524287);
    if(this.isSetSelector_id()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.selector_id);
    }

    hashCode = hashCode * 8191 + (this.isSetWalk_hash()?131071:524287);
    if(this.isSetWalk_hash()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.walk_hash);
    }

    hashCode = hashCode * 8191 + (this.isSetIsextratrack()?131071:524287);
    if(this.isSetIsextratrack()) {
      // The boolean reuses the two markers as its value hash.
      hashCode = hashCode * 8191 + (this.isextratrack?131071:524287);
    }

    hashCode = hashCode * 8191 + (this.isSetTrack_id()?131071:524287);
    if(this.isSetTrack_id()) {
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.track_id);
    }

    hashCode = hashCode * 8191 + (this.isSetTrack_name()?131071:524287);
    if(this.isSetTrack_name()) {
      hashCode = hashCode * 8191 + this.track_name.hashCode();
    }

    hashCode = hashCode * 8191 + (this.isSetMileagee5()?131071:524287);
    if(this.isSetMileagee5()) {
      // Int fields are added directly as their own hash.
      hashCode = hashCode * 8191 + this.mileagee5;
    }

    hashCode = hashCode * 8191 + (this.isSetMilesfromtraile5()?131071:524287);
    if(this.isSetMilesfromtraile5()) {
      hashCode = hashCode * 8191 + this.milesfromtraile5;
    }

    hashCode = hashCode * 8191 + (this.isSetBearingfromtraile6()?131071:524287);
    if(this.isSetBearingfromtraile6()) {
      hashCode = hashCode * 8191 + this.bearingfromtraile6;
    }

    hashCode = hashCode * 8191 + (this.isSetElevme2attrail()?131071:524287);
    if(this.isSetElevme2attrail()) {
      hashCode = hashCode * 8191 + this.elevme2attrail;
    }

    hashCode = hashCode * 8191 + (this.isSetElevgainme2attrail()?131071:524287);
    if(this.isSetElevgainme2attrail()) {
      hashCode = hashCode * 8191 + this.elevgainme2attrail;
    }

    hashCode = hashCode * 8191 + (this.isSetElevlossme2attrail()?131071:524287);
    if(this.isSetElevlossme2attrail()) {
      hashCode = hashCode * 8191 + this.elevlossme2attrail;
    }

    return hashCode;
  }

  /**
   * Delegates to the scheme that matches the protocol. Fields missing from the input keep their
   * current values, so an object reused for a second read can keep values from the first unless
   * clear() runs in between.
   */
  public final void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Writes only fields that are present, in the layout of the chosen scheme.
   */
  public final void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only present fields, comma-separated in id order, and returns Mileage() when nothing is
   * set. The first flag suppresses the separator before the first field. Example: with walk_hash 5
   * and mileagee5 7 set, the output is Mileage(walk_hash:5, mileagee5:7).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Mileage(");
    boolean first = true;
    if (isSetSelector_id()) {
      sb.append("selector_id:");
      sb.append(this.selector_id);
      first = false;
    }
    if (isSetWalk_hash()) {
      if (!first) sb.append(", ");
      sb.append("walk_hash:");
      sb.append(this.walk_hash);
      first = false;
    }
    if (isSetIsextratrack()) {
      if (!first) sb.append(", ");
      sb.append("isextratrack:");
      sb.append(this.isextratrack);
      first = false;
    }
    if (isSetTrack_id()) {
      if (!first) sb.append(", ");
      sb.append("track_id:");
      sb.append(this.track_id);
      first = false;
    }
    if (isSetTrack_name()) {
      if (!first) sb.append(", ");
      sb.append("track_name:");
      if (this.track_name == null) {
        sb.append("null");
      } else {
        sb.append(this.track_name);
      }
      first = false;
    }
    if (isSetMileagee5()) {
      if (!first) sb.append(", ");
      sb.append("mileagee5:");
      sb.append(this.mileagee5);
      first = false;
    }
    if (isSetMilesfromtraile5()) {
      if (!first) sb.append(", ");
      sb.append("milesfromtraile5:");
      sb.append(this.milesfromtraile5);
      first = false;
    }
    if (isSetBearingfromtraile6()) {
      if (!first) sb.append(", ");
      sb.append("bearingfromtraile6:");
      sb.append(this.bearingfromtraile6);
      first = false;
    }
    if (isSetElevme2attrail()) {
      if (!first) sb.append(", ");
      sb.append("elevme2attrail:");
      sb.append(this.elevme2attrail);
      first = false;
    }
    if (isSetElevgainme2attrail()) {
      if (!first) sb.append(", ");
      sb.append("elevgainme2attrail:");
      sb.append(this.elevgainme2attrail);
      first = false;
    }
    if (isSetElevlossme2attrail()) {
      if (!first) sb.append(", ");
      sb.append("elevlossme2attrail:");
      sb.append(this.elevlossme2attrail);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * These getters return the stored int whether or not it is present, so 0 can mean unset or a
   * real zero. Check the matching isSet method to tell the two apart.
   */
  public final int getMileagee5() { return this.mileagee5; }
  public final int getMilesfromtraile5() { return this.milesfromtraile5; }
  public final int getBearingfromtraile6() { return this.bearingfromtraile6; }
  public final int getElevme2attrail() { return this.elevme2attrail; }
  public final int getElevgainme2attrail() { return this.elevgainme2attrail; }
  public final int getElevlossme2attrail() { return this.elevlossme2attrail; }

  /**
   * Scans all constants for a matching wire id and returns null for any id outside 1 to 11.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Casts to _Fields and dispatches to the per-field presence check.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case SELECTOR_ID: return isSetSelector_id();
    case WALK_HASH: return isSetWalk_hash();
    case ISEXTRATRACK: return isSetIsextratrack();
    case TRACK_ID: return isSetTrack_id();
    case TRACK_NAME: return isSetTrack_name();
    case MILEAGEE5: return isSetMileagee5();
    case MILESFROMTRAILE5: return isSetMilesfromtraile5();
    case BEARINGFROMTRAILE6: return isSetBearingfromtraile6();
    case ELEVME2ATTRAIL: return isSetElevme2attrail();
    case ELEVGAINME2ATTRAIL: return isSetElevgainme2attrail();
    case ELEVLOSSME2ATTRAIL: return isSetElevlossme2attrail();
    }
    throw new IllegalStateException();
  }

  /**
   * Boxes primitives as Long, Boolean or Integer and returns the stored value even when the field
   * is unset. track_name comes back null when unset.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case SELECTOR_ID: return this.selector_id;
    case WALK_HASH: return this.walk_hash;
    case ISEXTRATRACK: return this.isextratrack;
    case TRACK_ID: return this.track_id;
    case TRACK_NAME: return this.track_name;
    case MILEAGEE5: return this.mileagee5;
    case MILESFROMTRAILE5: return this.milesfromtraile5;
    case BEARINGFROMTRAILE6: return this.bearingfromtraile6;
    case ELEVME2ATTRAIL: return this.elevme2attrail;
    case ELEVGAINME2ATTRAIL: return this.elevgainme2attrail;
    case ELEVLOSSME2ATTRAIL: return this.elevlossme2attrail;
    }
    throw new IllegalStateException();
  }

  /**
   * A non-null value is unboxed into the field and marks it present. Null stores 0 or false and
   * clears the presence bit, and for track_name null simply unsets it. The value must be the
   * field's own boxed type (Long, Boolean, Integer or String) or the cast throws
   * ClassCastException. For example, an Integer passed for a long field fails.
   */
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    case SELECTOR_ID: this.selector_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SELECTOR_ID_ISSET_ID, value != null); break;
    case WALK_HASH: this.walk_hash = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WALK_HASH_ISSET_ID, value != null); break;
    case ISEXTRATRACK: this.isextratrack = value == null ? false : (Boolean) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISEXTRATRACK_ISSET_ID, value != null); break;
    case TRACK_ID: this.track_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TRACK_ID_ISSET_ID, value != null); break;
    case TRACK_NAME: this.track_name = (String) value; break;
    case MILEAGEE5: this.mileagee5 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MILEAGEE5_ISSET_ID, value != null); break;
    case MILESFROMTRAILE5: this.milesfromtraile5 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MILESFROMTRAILE5_ISSET_ID, value != null); break;
    case BEARINGFROMTRAILE6: this.bearingfromtraile6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BEARINGFROMTRAILE6_ISSET_ID, value != null); break;
    case ELEVME2ATTRAIL: this.elevme2attrail = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVME2ATTRAIL_ISSET_ID, value != null); break;
    case ELEVGAINME2ATTRAIL: this.elevgainme2attrail = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVGAINME2ATTRAIL_ISSET_ID, value != null); break;
    case ELEVLOSSME2ATTRAIL: this.elevlossme2attrail = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ELEVLOSSME2ATTRAIL_ISSET_ID, value != null); break;
    }
  }

  /**
   * Builds a copy through the copy constructor, with the same presence state and values.
   */
  public Mileage deepCopy() {
    return new Mileage(this);
  }

  /**
   * Zeroing the mask unsets every primitive field and nulling track_name unsets the string, so
   * afterwards no field is present.
   */
  public void clear() {
    this.__isset_bitfield = 0;
    this.selector_id = 0;
    this.walk_hash = 0;
    this.isextratrack = false;
    this.track_id = 0;
    this.track_name = null;
    this.mileagee5 = 0;
    this.milesfromtraile5 = 0;
    this.bearingfromtraile6 = 0;
    this.elevme2attrail = 0;
    this.elevgainme2attrail = 0;
    this.elevlossme2attrail = 0;
  }

  /**
   * Performs no checks, so any mix of set and unset fields passes. The standard read and write
   * still call it.
   */
  public static void validate() throws TException {}

  // Standard protocols get the field-by-field scheme, all others the tuple scheme.
  @SuppressWarnings("unchecked")
  private static <S extends IScheme> S scheme(TProtocol proto) {
    // A protocol whose getScheme() reports StandardScheme gets the field-tagged encoding, and any
    // other protocol gets the tuple encoding. The tuple scheme's methods cast the protocol to
    // TTupleProtocol.
    return (S) (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  private static final class MileageTupleSchemeFactory implements SchemeFactory {
    private MileageTupleSchemeFactory() {}

    public final IScheme getScheme() {
      return new MileageTupleScheme();
    }
  }

  /**
   * Encodes presence as an 11-bit set followed by the present values in id order. No field ids or
   * type codes go on the wire, so reader and writer must agree exactly on field order and count.
   */
  private static final class MileageTupleScheme extends TupleScheme {
    private MileageTupleScheme() {}

    /**
     * Casts the protocol to TTupleProtocol, so any other protocol type makes it throw
     * ClassCastException.
     */
    public final void write(TProtocol prot, TBase base) throws TException {
      Mileage struct = (Mileage)base;
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // Bit i here is the field's position in id order, 0 to 10. For every field after track_name
      // this differs from the isset id; for example, mileagee5 is tuple bit 5 but isset id 4.
      BitSet optionals = new BitSet();
      if(struct.isSetSelector_id()) {
        optionals.set(0);
      }

      if(struct.isSetWalk_hash()) {
        optionals.set(1);
      }

      if(struct.isSetIsextratrack()) {
        optionals.set(2);
      }

      if(struct.isSetTrack_id()) {
        optionals.set(3);
      }

      if(struct.isSetTrack_name()) {
        optionals.set(4);
      }

      if(struct.isSetMileagee5()) {
        optionals.set(5);
      }

      if(struct.isSetMilesfromtraile5()) {
        optionals.set(6);
      }

      if(struct.isSetBearingfromtraile6()) {
        optionals.set(7);
      }

      if(struct.isSetElevme2attrail()) {
        optionals.set(8);
      }

      if(struct.isSetElevgainme2attrail()) {
        optionals.set(9);
      }

      if(struct.isSetElevlossme2attrail()) {
        optionals.set(10);
      }

      // The fixed width 11 must match readBitSet(11) in read. The values then follow in the same
      // order as the bits.
      oprot.writeBitSet(optionals, 11);
      if(struct.isSetSelector_id()) {
        oprot.writeI64(struct.selector_id);
      }

      if(struct.isSetWalk_hash()) {
        oprot.writeI64(struct.walk_hash);
      }

      if(struct.isSetIsextratrack()) {
        oprot.writeBool(struct.isextratrack);
      }

      if(struct.isSetTrack_id()) {
        oprot.writeI64(struct.track_id);
      }

      if(struct.isSetTrack_name()) {
        oprot.writeString(struct.track_name);
      }

      if(struct.isSetMileagee5()) {
        oprot.writeI32(struct.mileagee5);
      }

      if(struct.isSetMilesfromtraile5()) {
        oprot.writeI32(struct.milesfromtraile5);
      }

      if(struct.isSetBearingfromtraile6()) {
        oprot.writeI32(struct.bearingfromtraile6);
      }

      if(struct.isSetElevme2attrail()) {
        oprot.writeI32(struct.elevme2attrail);
      }

      if(struct.isSetElevgainme2attrail()) {
        oprot.writeI32(struct.elevgainme2attrail);
      }

      if(struct.isSetElevlossme2attrail()) {
        oprot.writeI32(struct.elevlossme2attrail);
      }

    }

    public final void read(TProtocol prot, TBase base) throws TException {
      Mileage struct = (Mileage)base;
      TTupleProtocol iprot = (TTupleProtocol)prot;
      // Reads the presence bits, then consumes values in exactly the order write emitted them. A
      // clear bit leaves the field untouched rather than resetting it.
      BitSet incoming = iprot.readBitSet(11);
      if(incoming.get(0)) {
        struct.selector_id = iprot.readI64();
        struct.setSelector_idIsSet();
      }

      if(incoming.get(1)) {
        struct.walk_hash = iprot.readI64();
        struct.setWalk_hashIsSet();
      }

      if(incoming.get(2)) {
        struct.isextratrack = iprot.readBool();
        struct.setIsextratrackIsSet();
      }

      if(incoming.get(3)) {
        struct.track_id = iprot.readI64();
        struct.setTrack_idIsSet();
      }

      if(incoming.get(4)) {
        // Assigning a non-null string is enough to mark track_name present.
        struct.track_name = iprot.readString();
      }

      if(incoming.get(5)) {
        struct.mileagee5 = iprot.readI32();
        struct.setMileagee5IsSet();
      }

      if(incoming.get(6)) {
        struct.milesfromtraile5 = iprot.readI32();
        struct.setMilesfromtraile5IsSet();
      }

      if(incoming.get(7)) {
        struct.bearingfromtraile6 = iprot.readI32();
        struct.setBearingfromtraile6IsSet();
      }

      if(incoming.get(8)) {
        struct.elevme2attrail = iprot.readI32();
        struct.setElevme2attrailIsSet();
      }

      if(incoming.get(9)) {
        struct.elevgainme2attrail = iprot.readI32();
        struct.setElevgainme2attrailIsSet();
      }

      if(incoming.get(10)) {
        struct.elevlossme2attrail = iprot.readI32();
        struct.setElevlossme2attrailIsSet();
      }

    }
  }

  /**
   * Each getScheme call returns a new standard scheme.
   */
  private static final class MileageStandardSchemeFactory implements SchemeFactory {
    private MileageStandardSchemeFactory() {}

    public final IScheme getScheme() {
      return new MileageStandardScheme();
    }
  }

  /**
   * Writes each present field tagged with its id and type and ends with a stop marker. Reads by
   * dispatching on the id of each incoming field.
   */
  private static final class MileageStandardScheme extends StandardScheme {
    private MileageStandardScheme() {}

    public final void read(TProtocol iprot, TBase base) throws TException {
      Mileage struct = (Mileage)base;
      iprot.readStructBegin();

      // Loops until the stop field, whose type code is 0. A field with an unknown id, or a known
      // id with an unexpected type code, is skipped with TProtocolUtil.skip instead of failing the
      // read.
      while(true) {
        TField schemeField = iprot.readFieldBegin();
        if(schemeField.type == 0) {
          iprot.readStructEnd();
          // Validation runs only after the whole struct is consumed, so it sees the merged result
          // of the read.
          Mileage.validate();
          return;
        }

        switch(schemeField.id) {
          case 1:
            // Accepts id 1 only with type code 10, the code that the writer's writeI64 emits for
            // this field.
            if(schemeField.type == 10) {
              struct.selector_id = iprot.readI64();
              struct.setSelector_idIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if(schemeField.type == 10) {
              struct.walk_hash = iprot.readI64();
              struct.setWalk_hashIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3:
            if(schemeField.type == 2) {
              struct.isextratrack = iprot.readBool();
              struct.setIsextratrackIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4:
            if(schemeField.type == 10) {
              struct.track_id = iprot.readI64();
              struct.setTrack_idIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5:
            // Type code 11 is the code that writeString emits for this field.
            if(schemeField.type == 11) {
              struct.track_name = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6:
            // Ids 6 through 11 all expect type code 8 and are read with readI32.
            if(schemeField.type == 8) {
              struct.mileagee5 = iprot.readI32();
              struct.setMileagee5IsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7:
            if(schemeField.type == 8) {
              struct.milesfromtraile5 = iprot.readI32();
              struct.setMilesfromtraile5IsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8:
            if(schemeField.type == 8) {
              struct.bearingfromtraile6 = iprot.readI32();
              struct.setBearingfromtraile6IsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9:
            if(schemeField.type == 8) {
              struct.elevme2attrail = iprot.readI32();
              struct.setElevme2attrailIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10:
            if(schemeField.type == 8) {
              struct.elevgainme2attrail = iprot.readI32();
              struct.setElevgainme2attrailIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11:
            if(schemeField.type == 8) {
              struct.elevlossme2attrail = iprot.readI32();
              struct.setElevlossme2attrailIsSet();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Ids outside 1 to 11 are skipped whole, including any nested content, so the loop
            // stays aligned with the stream.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Every field, whether handled or skipped, is closed with readFieldEnd before the next
        // readFieldBegin.
        iprot.readFieldEnd();
      }
    }

    public final void write(TProtocol oprot, TBase base) throws TException {
      Mileage struct = (Mileage)base;
      // Validation runs before anything is written, so a failure leaves the output untouched.
      Mileage.validate();
      oprot.writeStructBegin(Mileage.STRUCT_DESC);
      // Unset fields are left out entirely rather than written as defaults, so a reader keeps
      // whatever it already held for them.
      if(struct.isSetSelector_id()) {
        oprot.writeFieldBegin(Mileage.SELECTOR_ID_FIELD_DESC);
        oprot.writeI64(struct.selector_id);
        oprot.writeFieldEnd();
      }

      if(struct.isSetWalk_hash()) {
        oprot.writeFieldBegin(Mileage.WALK_HASH_FIELD_DESC);
        oprot.writeI64(struct.walk_hash);
        oprot.writeFieldEnd();
      }

      if(struct.isSetIsextratrack()) {
        oprot.writeFieldBegin(Mileage.ISEXTRATRACK_FIELD_DESC);
        oprot.writeBool(struct.isextratrack);
        oprot.writeFieldEnd();
      }

      if(struct.isSetTrack_id()) {
        oprot.writeFieldBegin(Mileage.TRACK_ID_FIELD_DESC);
        oprot.writeI64(struct.track_id);
        oprot.writeFieldEnd();
      }

      // The string is written only when it is non-null.
      if(struct.track_name != null && struct.isSetTrack_name()) {
        oprot.writeFieldBegin(Mileage.TRACK_NAME_FIELD_DESC);
        oprot.writeString(struct.track_name);
        oprot.writeFieldEnd();
      }

      if(struct.isSetMileagee5()) {
        oprot.writeFieldBegin(Mileage.MILEAGEE5_FIELD_DESC);
        oprot.writeI32(struct.mileagee5);
        oprot.writeFieldEnd();
      }

      if(struct.isSetMilesfromtraile5()) {
        oprot.writeFieldBegin(Mileage.MILESFROMTRAILE5_FIELD_DESC);
        oprot.writeI32(struct.milesfromtraile5);
        oprot.writeFieldEnd();
      }

      if(struct.isSetBearingfromtraile6()) {
        oprot.writeFieldBegin(Mileage.BEARINGFROMTRAILE6_FIELD_DESC);
        oprot.writeI32(struct.bearingfromtraile6);
        oprot.writeFieldEnd();
      }

      if(struct.isSetElevme2attrail()) {
        oprot.writeFieldBegin(Mileage.ELEVME2ATTRAIL_FIELD_DESC);
        oprot.writeI32(struct.elevme2attrail);
        oprot.writeFieldEnd();
      }

      if(struct.isSetElevgainme2attrail()) {
        oprot.writeFieldBegin(Mileage.ELEVGAINME2ATTRAIL_FIELD_DESC);
        oprot.writeI32(struct.elevgainme2attrail);
        oprot.writeFieldEnd();
      }

      if(struct.isSetElevlossme2attrail()) {
        oprot.writeFieldBegin(Mileage.ELEVLOSSME2ATTRAIL_FIELD_DESC);
        oprot.writeI32(struct.elevlossme2attrail);
        oprot.writeFieldEnd();
      }

      // The stop marker ends the field list, and the reader's loop returns when it sees it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
