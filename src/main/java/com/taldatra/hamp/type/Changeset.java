/*
 * Holds one changeset record as an Apache Thrift struct with eleven optional fields and converts
 * it to and from Thrift protocols. Presence of the ten numeric fields is tracked in a short
 * bitfield, with bit 0 for id through bit 9 for numchanges. The tags field counts as present
 * whenever its set is non-null. equals, hashCode, compareTo, toString and both serializers go by
 * this presence rather than by the raw values. read and write pick a scheme per protocol: the
 * standard scheme tags each field with its id and type, while the tuple scheme writes an 11-bit
 * presence mask followed by the bare values. A static block builds field metadata for Thrift
 * reflection, and the nested _Fields enum ties field ids and names to these members.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class Changeset implements Serializable, Cloneable, Comparable, TBase
{
  /**
   * Descriptors used by the standard writer; each pairs a field name with a type code and a field
   * id. Ids 1 to 11 must stay in step with _Fields and with the case labels in the standard
   * reader's switch.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Changeset");
  private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
  private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte)10, (short)2);
  private static final TField CREATETIME_FIELD_DESC = new TField("createtime", (byte)10, (short)3);
  private static final TField CLOSETIME_FIELD_DESC = new TField("closetime", (byte)10, (short)4);
  private static final TField COMMITTIME_FIELD_DESC = new TField("committime", (byte)10, (short)5);
  private static final TField MINLATE6_FIELD_DESC = new TField("minlate6", (byte)8, (short)6);
  private static final TField MAXLATE6_FIELD_DESC = new TField("maxlate6", (byte)8, (short)7);
  private static final TField MINLONE6_FIELD_DESC = new TField("minlone6", (byte)8, (short)8);
  private static final TField MAXLONE6_FIELD_DESC = new TField("maxlone6", (byte)8, (short)9);
  private static final TField NUMCHANGES_FIELD_DESC = new TField("numchanges", (byte)8, (short)10);
  private static final TField TAGS_FIELD_DESC = new TField("tags", (byte)14, (short)11);
  /**
   * Factories chosen by scheme(); each getScheme call returns a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ChangesetStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ChangesetTupleSchemeFactory();
  /**
   * Public values. For the ten numeric fields a value counts only when its bit in __isset_bitfield
   * is set. Assigning the field directly without the matching set...IsSet call leaves it invisible
   * to write, equals, hashCode and toString.
   */
  public long id;
  public long user_id;
  public long createtime;
  public long closetime;
  public long committime;
  public int minlate6;
  public int maxlate6;
  public int minlone6;
  public int maxlone6;
  public int numchanges;
  /**
   * Tag set; null means absent. Both readers fill a HashSet, so Tag equality decides which
   * incoming duplicates are merged.
   */
  public Set<Tag> tags;
  /**
   * Presence bits: 0 id, 1 user_id, 2 createtime, 3 closetime, 4 committime, 5 minlate6, 6
   * maxlate6, 7 minlone6, 8 maxlone6, 9 numchanges. The set...IsSet methods and setFieldValue
   * change them, and clear resets them all to zero.
   */
  private short __isset_bitfield = 0;
  private static final _Fields[] optionals;
  /**
   * Unmodifiable field-to-metadata map, filled and registered with FieldMetaData in the static
   * block.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  /**
   * Orders by class name when the classes differ, then walks the fields in id order and returns
   * the first nonzero result. Values are compared only when both sides have that field set.
   * Example: if this has id unset and the other has id 7, the result is negative and no later
   * field is examined. A non-Changeset argument fails at the cast with ClassCastException, and
   * null fails with NullPointerException at getClass.
   */
  public int compareTo(Object o)
  {
    Changeset otherTypedObj = (Changeset)o;

    if (!getClass().equals(otherTypedObj.getClass()))
    {
      return getClass().getName().compareTo(otherTypedObj.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so a struct lacking a field sorts before one that
    // has it.
    lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(otherTypedObj.isSetId()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, otherTypedObj.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUser_id()).compareTo(Boolean.valueOf(otherTypedObj.isSetUser_id()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetUser_id()) {
      lastComparison = TBaseHelper.compareTo(this.user_id, otherTypedObj.user_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCreatetime()).compareTo(Boolean.valueOf(otherTypedObj.isSetCreatetime()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetCreatetime()) {
      lastComparison = TBaseHelper.compareTo(this.createtime, otherTypedObj.createtime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClosetime()).compareTo(Boolean.valueOf(otherTypedObj.isSetClosetime()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetClosetime()) {
      lastComparison = TBaseHelper.compareTo(this.closetime, otherTypedObj.closetime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCommittime()).compareTo(Boolean.valueOf(otherTypedObj.isSetCommittime()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetCommittime()) {
      lastComparison = TBaseHelper.compareTo(this.committime, otherTypedObj.committime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMinlate6()).compareTo(Boolean.valueOf(otherTypedObj.isSetMinlate6()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetMinlate6()) {
      lastComparison = TBaseHelper.compareTo(this.minlate6, otherTypedObj.minlate6);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxlate6()).compareTo(Boolean.valueOf(otherTypedObj.isSetMaxlate6()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetMaxlate6()) {
      lastComparison = TBaseHelper.compareTo(this.maxlate6, otherTypedObj.maxlate6);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMinlone6()).compareTo(Boolean.valueOf(otherTypedObj.isSetMinlone6()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetMinlone6()) {
      lastComparison = TBaseHelper.compareTo(this.minlone6, otherTypedObj.minlone6);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxlone6()).compareTo(Boolean.valueOf(otherTypedObj.isSetMaxlone6()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetMaxlone6()) {
      lastComparison = TBaseHelper.compareTo(this.maxlone6, otherTypedObj.maxlone6);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNumchanges()).compareTo(Boolean.valueOf(otherTypedObj.isSetNumchanges()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetNumchanges()) {
      lastComparison = TBaseHelper.compareTo(this.numchanges, otherTypedObj.numchanges);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTags()).compareTo(Boolean.valueOf(otherTypedObj.isSetTags()));
    if (lastComparison != 0) {
      return lastComparison;
    }

    // Reached only when both sides hold a non-null set; the set ordering itself is left to
    // TBaseHelper.
    if (isSetTags()) {
      lastComparison = TBaseHelper.compareTo(this.tags, otherTypedObj.tags);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns the stored value even when id is unset, which is 0 on a new instance; use isSetId to
   * tell absent from zero.
   */
  public final long getId()
  {
    return this.id;
  }

  /**
   * Stores the value, marks bit 0 and returns this so calls can be chained.
   */
  public final Changeset setId(long id)
  {
    this.id = id; setIdIsSet(); return this;
  }

  public final boolean isSetId() {
    return EncodingUtils.testBit(this.__isset_bitfield, 0);
  }

  /**
   * Only ever turns bit 0 on; clear or setFieldValue(ID, null) are the ways back to absent.
   */
  public final void setIdIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
  }

  public final long getUser_id() {
    return this.user_id;
  }

  public final Changeset setUser_id(long user_id)
  {
    this.user_id = user_id; setUser_idIsSet(); return this;
  }

  public final boolean isSetUser_id() {
    return EncodingUtils.testBit(this.__isset_bitfield, 1);
  }

  public final void setUser_idIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
  }

  /**
   * Takes no argument: it stores 0 and marks bit 2, so createtime becomes present with value 0. To
   * store another value, assign the public field and call setCreatetimeIsSet, or use
   * setFieldValue. The following no-argument setters work the same way on their own fields and
   * bits.
   */
  public final Changeset setCreatetime()
  {
    this.createtime = 0L; setCreatetimeIsSet(); return this;
  }

  public final boolean isSetCreatetime() {
    return EncodingUtils.testBit(this.__isset_bitfield, 2);
  }

  public final void setCreatetimeIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
  }

  public final Changeset setClosetime()
  {
    this.closetime = 0L; setClosetimeIsSet(); return this;
  }

  public final boolean isSetClosetime() {
    return EncodingUtils.testBit(this.__isset_bitfield, 3);
  }

  public final void setClosetimeIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
  }

  public final Changeset setCommittime()
  {
    this.committime = 0L; setCommittimeIsSet(); return this;
  }

  public final boolean isSetCommittime() {
    return EncodingUtils.testBit(this.__isset_bitfield, 4);
  }

  public final void setCommittimeIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
  }

  public final Changeset setMinlate6()
  {
    this.minlate6 = 0; setMinlate6IsSet(); return this;
  }

  public final boolean isSetMinlate6() {
    return EncodingUtils.testBit(this.__isset_bitfield, 5);
  }

  public final void setMinlate6IsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, true);
  }

  public final Changeset setMaxlate6()
  {
    this.maxlate6 = 0; setMaxlate6IsSet(); return this;
  }

  public final boolean isSetMaxlate6() {
    return EncodingUtils.testBit(this.__isset_bitfield, 6);
  }

  public final void setMaxlate6IsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 6, true);
  }

  public final Changeset setMinlone6()
  {
    this.minlone6 = 0; setMinlone6IsSet(); return this;
  }

  public final boolean isSetMinlone6() {
    return EncodingUtils.testBit(this.__isset_bitfield, 7);
  }

  public final void setMinlone6IsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 7, true);
  }

  public final Changeset setMaxlone6()
  {
    this.maxlone6 = 0; setMaxlone6IsSet(); return this;
  }

  public final boolean isSetMaxlone6() {
    return EncodingUtils.testBit(this.__isset_bitfield, 8);
  }

  public final void setMaxlone6IsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 8, true);
  }

  /**
   * Unlike the other no-argument setters, this stores 1 rather than 0 before marking bit 9.
   */
  public final Changeset setNumchanges()
  {
    this.numchanges = 1; setNumchangesIsSet(); return this;
  }

  public final boolean isSetNumchanges() {
    return EncodingUtils.testBit(this.__isset_bitfield, 9);
  }

  public final void setNumchangesIsSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 9, true);
  }

  /**
   * tags has no bit; presence is simply non-null, so assigning null to the field makes it absent.
   */
  public final boolean isSetTags()
  {
    return this.tags != null;
  }

  /**
   * Rejects null and any non-Changeset, then delegates to the typed overload.
   */
  public boolean equals(Object that) {
    if ((that == null) || (!(that instanceof Changeset))) {
      return false;
    }
    return equals((Changeset)that);
  }

  /**
   * Equal when every field has the same presence on both sides and, where both have it, the same
   * value. The stored value of an absent field is ignored, so two structs whose unset id fields
   * hold different numbers are still equal.
   */
  public final boolean equals(Changeset that) {
    if (that == null) {
      return false;
    }
    if (this == that) {
      return true;
    }
    boolean this_present_id = isSetId();
    boolean that_present_id = that.isSetId();
    if ((this_present_id) || (that_present_id)) {
      if ((!this_present_id) || (!that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }
    boolean this_present_user_id = isSetUser_id();
    boolean that_present_user_id = that.isSetUser_id();
    if ((this_present_user_id) || (that_present_user_id)) {
      if ((!this_present_user_id) || (!that_present_user_id))
        return false;
      if (this.user_id != that.user_id)
        return false;
    }
    boolean this_present_createtime = isSetCreatetime();
    boolean that_present_createtime = that.isSetCreatetime();
    if ((this_present_createtime) || (that_present_createtime)) {
      if ((!this_present_createtime) || (!that_present_createtime))
        return false;
      if (this.createtime != that.createtime)
        return false;
    }
    boolean this_present_closetime = isSetClosetime();
    boolean that_present_closetime = that.isSetClosetime();
    if ((this_present_closetime) || (that_present_closetime)) {
      if ((!this_present_closetime) || (!that_present_closetime))
        return false;
      if (this.closetime != that.closetime)
        return false;
    }
    boolean this_present_committime = isSetCommittime();
    boolean that_present_committime = that.isSetCommittime();
    if ((this_present_committime) || (that_present_committime)) {
      if ((!this_present_committime) || (!that_present_committime))
        return false;
      if (this.committime != that.committime)
        return false;
    }
    boolean this_present_minlate6 = isSetMinlate6();
    boolean that_present_minlate6 = that.isSetMinlate6();
    if ((this_present_minlate6) || (that_present_minlate6)) {
      if ((!this_present_minlate6) || (!that_present_minlate6))
        return false;
      if (this.minlate6 != that.minlate6)
        return false;
    }
    boolean this_present_maxlate6 = isSetMaxlate6();
    boolean that_present_maxlate6 = that.isSetMaxlate6();
    if ((this_present_maxlate6) || (that_present_maxlate6)) {
      if ((!this_present_maxlate6) || (!that_present_maxlate6))
        return false;
      if (this.maxlate6 != that.maxlate6)
        return false;
    }
    boolean this_present_minlone6 = isSetMinlone6();
    boolean that_present_minlone6 = that.isSetMinlone6();
    if ((this_present_minlone6) || (that_present_minlone6)) {
      if ((!this_present_minlone6) || (!that_present_minlone6))
        return false;
      if (this.minlone6 != that.minlone6)
        return false;
    }
    boolean this_present_maxlone6 = isSetMaxlone6();
    boolean that_present_maxlone6 = that.isSetMaxlone6();
    if ((this_present_maxlone6) || (that_present_maxlone6)) {
      if ((!this_present_maxlone6) || (!that_present_maxlone6))
        return false;
      if (this.maxlone6 != that.maxlone6)
        return false;
    }
    boolean this_present_numchanges = isSetNumchanges();
    boolean that_present_numchanges = that.isSetNumchanges();
    if ((this_present_numchanges) || (that_present_numchanges)) {
      if ((!this_present_numchanges) || (!that_present_numchanges))
        return false;
      if (this.numchanges != that.numchanges)
        return false;
    }
    boolean this_present_tags = isSetTags();
    boolean that_present_tags = that.isSetTags();
    if ((this_present_tags) || (that_present_tags)) {
      if ((!this_present_tags) || (!that_present_tags))
        return false;
      // Set equality, so iteration order does not matter.
      if (!this.tags.equals(that.tags))
        return false;
    }
    return true;
  }

  /**
   * Mixes presence as well as values into the hash so that it agrees with equals. For each field,
   * the running total is multiplied by 8191, then 131071 is added if the field is set or 524287 if
   * not, then the value's hash is added when set. Example for the first field: id unset gives 8191
   * + 524287 = 532478. id set to 5 gives 8191 + 131071 = 139262, then 139262 * 8191 = 1140695042,
   * plus TBaseHelper's hash of 5. Later steps overflow int and wrap, which Java defines, so the
   * result stays deterministic.
   */
  public int hashCode()
  {
    int hashCode = 8191 + (isSetId() ? 131071 : 524287);
    if (isSetId())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
    hashCode = hashCode * 8191 + (isSetUser_id() ? 131071 : 524287);
    if (isSetUser_id())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.user_id);
    hashCode = hashCode * 8191 + (isSetCreatetime() ? 131071 : 524287);
    if (isSetCreatetime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.createtime);
    hashCode = hashCode * 8191 + (isSetClosetime() ? 131071 : 524287);
    if (isSetClosetime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.closetime);
    hashCode = hashCode * 8191 + (isSetCommittime() ? 131071 : 524287);
    if (isSetCommittime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.committime);
    hashCode = hashCode * 8191 + (isSetMinlate6() ? 131071 : 524287);
    // Int fields add their value directly as their own hash.
    if (isSetMinlate6())
      hashCode = hashCode * 8191 + this.minlate6;
    hashCode = hashCode * 8191 + (isSetMaxlate6() ? 131071 : 524287);
    if (isSetMaxlate6())
      hashCode = hashCode * 8191 + this.maxlate6;
    hashCode = hashCode * 8191 + (isSetMinlone6() ? 131071 : 524287);
    if (isSetMinlone6())
      hashCode = hashCode * 8191 + this.minlone6;
    hashCode = hashCode * 8191 + (isSetMaxlone6() ? 131071 : 524287);
    if (isSetMaxlone6())
      hashCode = hashCode * 8191 + this.maxlone6;
    hashCode = hashCode * 8191 + (isSetNumchanges() ? 131071 : 524287);
    if (isSetNumchanges())
      hashCode = hashCode * 8191 + this.numchanges;
    hashCode = hashCode * 8191 + (isSetTags() ? 131071 : 524287);
    if (isSetTags())
      hashCode = hashCode * 8191 + this.tags.hashCode();
    return hashCode;
  }

  /**
   * Fills this object through the scheme matching iprot. Fields missing from the input keep their
   * previous values and bits, so call clear first when reusing an instance.
   */
  public final void read(TProtocol iprot)
    throws TException
  {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Serializes through the scheme matching oprot; only present fields reach the output.
   */
  public final void write(TProtocol oprot)
    throws TException
  {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only present fields, in id order, as name:value, placing a comma before every entry
   * after the first. With nothing set the result is Changeset(). tags prints through the Set's own
   * toString.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("Changeset(");
    boolean first = true;
    if (isSetId()) {
      sb.append("id:");
      sb.append(this.id);
      first = false;
    }
    if (isSetUser_id()) {
      if (!first) sb.append(", ");
      sb.append("user_id:");
      sb.append(this.user_id);
      first = false;
    }
    if (isSetCreatetime()) {
      if (!first) sb.append(", ");
      sb.append("createtime:");
      sb.append(this.createtime);
      first = false;
    }
    if (isSetClosetime()) {
      if (!first) sb.append(", ");
      sb.append("closetime:");
      sb.append(this.closetime);
      first = false;
    }
    if (isSetCommittime()) {
      if (!first) sb.append(", ");
      sb.append("committime:");
      sb.append(this.committime);
      first = false;
    }
    if (isSetMinlate6()) {
      if (!first) sb.append(", ");
      sb.append("minlate6:");
      sb.append(this.minlate6);
      first = false;
    }
    if (isSetMaxlate6()) {
      if (!first) sb.append(", ");
      sb.append("maxlate6:");
      sb.append(this.maxlate6);
      first = false;
    }
    if (isSetMinlone6()) {
      if (!first) sb.append(", ");
      sb.append("minlone6:");
      sb.append(this.minlone6);
      first = false;
    }
    if (isSetMaxlone6()) {
      if (!first) sb.append(", ");
      sb.append("maxlone6:");
      sb.append(this.maxlone6);
      first = false;
    }
    if (isSetNumchanges()) {
      if (!first) sb.append(", ");
      sb.append("numchanges:");
      sb.append(this.numchanges);
      first = false;
    }
    if (isSetTags()) {
      if (!first) sb.append(", ");
      sb.append("tags:");
      if (this.tags == null)
        sb.append("null");
      else {
        sb.append(this.tags);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Linear scan over the eleven constants by Thrift id; returns null for ids without a field, such
   * as 0 or 12.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * The cast makes any TFieldIdEnum other than a _Fields constant fail with ClassCastException.
   * Every constant has a case, so the trailing throw only satisfies the compiler's need for a
   * return path.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case USER_ID: return isSetUser_id();
    case CREATETIME: return isSetCreatetime();
    case CLOSETIME: return isSetClosetime();
    case COMMITTIME: return isSetCommittime();
    case MINLATE6: return isSetMinlate6();
    case MAXLATE6: return isSetMaxlate6();
    case MINLONE6: return isSetMinlone6();
    case MAXLONE6: return isSetMaxlone6();
    case NUMCHANGES: return isSetNumchanges();
    case TAGS: return isSetTags();
    }
    throw new IllegalStateException();
  }

  /**
   * Numeric values come back boxed as Long or Integer whether or not they are set, so an unset
   * field reports its stored number, not null. Only TAGS can yield null.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return this.id;
    case USER_ID: return this.user_id;
    case CREATETIME: return this.createtime;
    case CLOSETIME: return this.closetime;
    case COMMITTIME: return this.committime;
    case MINLATE6: return this.minlate6;
    case MAXLATE6: return this.maxlate6;
    case MINLONE6: return this.minlone6;
    case MAXLONE6: return this.maxlone6;
    case NUMCHANGES: return this.numchanges;
    case TAGS: return this.tags;
    }
    throw new IllegalStateException();
  }

  /**
   * A null value zeroes a numeric field and clears its bit; any other value is unboxed and the bit
   * is set. The boxed type must match exactly, so passing an Integer for ID fails with
   * ClassCastException. For TAGS the given set is stored as-is, and null makes the field absent.
   */
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
    case USER_ID: this.user_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
    case CREATETIME: this.createtime = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
    case CLOSETIME: this.closetime = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
    case COMMITTIME: this.committime = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
    case MINLATE6: this.minlate6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
    case MAXLATE6: this.maxlate6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
    case MINLONE6: this.minlone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, value != null); break;
    case MAXLONE6: this.maxlone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 8, value != null); break;
    case NUMCHANGES: this.numchanges = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 9, value != null); break;
    case TAGS: this.tags = (Set<Tag>) value; break;
    }
  }

  /**
   * Copies by serializing this struct with a default TSerializer and reading the bytes into a
   * fresh instance. Only present fields carry over, and tags becomes a new HashSet of newly read
   * Tag objects. A TException from either step is rethrown as IllegalStateException.
   */
  public Changeset deepCopy() {
    Changeset copy = new Changeset();
    try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
    return copy;
  }

  /**
   * Returns the object to the state of a fresh instance: every presence bit off, every number
   * zero, tags null.
   */
  public void clear() {
    this.__isset_bitfield = 0;
    this.id = 0;
    this.user_id = 0;
    this.createtime = 0;
    this.closetime = 0;
    this.committime = 0;
    this.minlate6 = 0;
    this.maxlate6 = 0;
    this.minlone6 = 0;
    this.maxlone6 = 0;
    this.numchanges = 0;
    this.tags = null;
  }

  /**
   * Called after each standard-scheme read and before each standard-scheme write. The tuple scheme
   * does not call it. The body is empty, so nothing is checked now; a TException thrown here would
   * abort that read or write.
   */
  public static void validate()
    throws TException
  {
  }

  // Standard protocols get the field-by-field scheme, all others the tuple scheme.
  private static <S extends IScheme> S scheme(TProtocol proto)
  {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /**
   * Registers every field with requirement type 2, which is Thrift's OPTIONAL, together with its
   * wire type code and typedef name. tags is described as a set of Tag structs.
   */
  static
  {
    optionals = new _Fields[] { _Fields.ID, _Fields.USER_ID, _Fields.CREATETIME, _Fields.CLOSETIME, _Fields.COMMITTIME, _Fields.MINLATE6, _Fields.MAXLATE6, _Fields.MINLONE6, _Fields.MAXLONE6, _Fields.NUMCHANGES, _Fields.TAGS };

    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));

    tmpMap.put(_Fields.USER_ID, new FieldMetaData("user_id", (byte)2, new FieldValueMetaData((byte)10, "ID")));

    tmpMap.put(_Fields.CREATETIME, new FieldMetaData("createtime", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));

    tmpMap.put(_Fields.CLOSETIME, new FieldMetaData("closetime", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));

    tmpMap.put(_Fields.COMMITTIME, new FieldMetaData("committime", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));

    tmpMap.put(_Fields.MINLATE6, new FieldMetaData("minlate6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));

    tmpMap.put(_Fields.MAXLATE6, new FieldMetaData("maxlate6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));

    tmpMap.put(_Fields.MINLONE6, new FieldMetaData("minlone6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));

    tmpMap.put(_Fields.MAXLONE6, new FieldMetaData("maxlone6", (byte)2, new FieldValueMetaData((byte)8, "Integer")));

    tmpMap.put(_Fields.NUMCHANGES, new FieldMetaData("numchanges", (byte)2, new FieldValueMetaData((byte)8, "Integer")));

    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, Tag.class))));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registration lets Thrift's FieldMetaData.getStructMetaDataMap find this map by class.
    FieldMetaData.addStructMetaDataMap(Changeset.class, metaDataMap);
  }

  /**
   * Field identifiers for Thrift's generic accessors. Each constant's id must match the TField
   * descriptors above and the standard reader's case labels.
   */
  public static enum _Fields implements TFieldIdEnum
  {
    ID((short)1, "id"), 
    USER_ID((short)2, "user_id"), 
    CREATETIME((short)3, "createtime"), 
    CLOSETIME((short)4, "closetime"), 
    COMMITTIME((short)5, "committime"), 
    MINLATE6((short)6, "minlate6"), 
    MAXLATE6((short)7, "maxlate6"), 
    MINLONE6((short)8, "minlone6"), 
    MAXLONE6((short)9, "maxlone6"), 
    NUMCHANGES((short)10, "numchanges"), 
    TAGS((short)11, "tags");

    /**
     * Maps each field name to its constant, filled once by the static block below.
     */
    private static final Map byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;
    public short getThriftFieldId() { return _thriftId; }
    public String getFieldName() { return _fieldName; }

    static
    {
      Iterator iterator = EnumSet.allOf(_Fields.class).iterator(); while (iterator.hasNext()) { Object element = iterator.next();

        _Fields field = (_Fields)element;
        byName.put(field._fieldName, field);
      }
    }

    private _Fields(short thriftId, String fieldName) { this._thriftId = thriftId;
      this._fieldName = fieldName;
    }
  }

  /**
   * Returns a new tuple scheme on each call; used for every protocol whose scheme is not
   * StandardScheme.
   */
  private static class ChangesetTupleSchemeFactory
    implements SchemeFactory
  {
    public IScheme getScheme()
    {
      return new Changeset.ChangesetTupleScheme();
    }
  }

  /**
   * Compact encoding: an 11-bit presence mask, then only the present values in id order, with no
   * field headers. Writer and reader must agree exactly on bit order and value order, since
   * nothing on the wire labels a value.
   */
  private static class ChangesetTupleScheme extends TupleScheme
  {
    /**
     * The cast to TTupleProtocol means this scheme needs a tuple protocol. Bits 0 to 10 follow
     * field order from id through tags. Example: a struct with only id and tags set writes mask
     * bits 0 and 10, then one i64, then the tag count and each Tag.
     */
    public void write(TProtocol prot, TBase base)
      throws TException
    {
      Changeset struct = (Changeset)base;
      TTupleProtocol oprot = (TTupleProtocol)prot;
      BitSet optionals = new BitSet();
      if (struct.isSetId()) {
        optionals.set(0);
      }
      if (struct.isSetUser_id()) {
        optionals.set(1);
      }
      if (struct.isSetCreatetime()) {
        optionals.set(2);
      }
      if (struct.isSetClosetime()) {
        optionals.set(3);
      }
      if (struct.isSetCommittime()) {
        optionals.set(4);
      }
      if (struct.isSetMinlate6()) {
        optionals.set(5);
      }
      if (struct.isSetMaxlate6()) {
        optionals.set(6);
      }
      if (struct.isSetMinlone6()) {
        optionals.set(7);
      }
      if (struct.isSetMaxlone6()) {
        optionals.set(8);
      }
      if (struct.isSetNumchanges()) {
        optionals.set(9);
      }
      if (struct.isSetTags()) {
        optionals.set(10);
      }
      // The mask goes first because the reader needs it to know which values follow.
      oprot.writeBitSet(optionals, 11);
      if (struct.isSetId()) {
        oprot.writeI64(struct.id);
      }
      if (struct.isSetUser_id()) {
        oprot.writeI64(struct.user_id);
      }
      if (struct.isSetCreatetime()) {
        oprot.writeI64(struct.createtime);
      }
      if (struct.isSetClosetime()) {
        oprot.writeI64(struct.closetime);
      }
      if (struct.isSetCommittime()) {
        oprot.writeI64(struct.committime);
      }
      if (struct.isSetMinlate6()) {
        oprot.writeI32(struct.minlate6);
      }
      if (struct.isSetMaxlate6()) {
        oprot.writeI32(struct.maxlate6);
      }
      if (struct.isSetMinlone6()) {
        oprot.writeI32(struct.minlone6);
      }
      if (struct.isSetMaxlone6()) {
        oprot.writeI32(struct.maxlone6);
      }
      if (struct.isSetNumchanges()) {
        oprot.writeI32(struct.numchanges);
      }
      if (struct.isSetTags()) {
        // Tags go out as a bare i32 count followed by each Tag in the set's iteration order; no
        // element type byte is sent.
        oprot.writeI32(struct.tags.size());
        for (Tag tag : struct.tags)
        {
          tag.write(oprot);
        }
      }
    }

    /**
     * Reads the mask, then each flagged value in the same order the writer emits them, marking
     * presence as it goes. Fields whose bit is off are left untouched, not cleared.
     */
    public void read(TProtocol prot, TBase base)
      throws TException
    {
      Changeset struct = (Changeset)base;
      TTupleProtocol iprot = (TTupleProtocol)prot;
      BitSet incoming = iprot.readBitSet(11);
      if (incoming.get(0)) {
        struct.id = iprot.readI64();
        struct.setIdIsSet();
      }
      if (incoming.get(1)) {
        struct.user_id = iprot.readI64();
        struct.setUser_idIsSet();
      }
      if (incoming.get(2)) {
        struct.createtime = iprot.readI64();
        struct.setCreatetimeIsSet();
      }
      if (incoming.get(3)) {
        struct.closetime = iprot.readI64();
        struct.setClosetimeIsSet();
      }
      if (incoming.get(4)) {
        struct.committime = iprot.readI64();
        struct.setCommittimeIsSet();
      }
      if (incoming.get(5)) {
        struct.minlate6 = iprot.readI32();
        struct.setMinlate6IsSet();
      }
      if (incoming.get(6)) {
        struct.maxlate6 = iprot.readI32();
        struct.setMaxlate6IsSet();
      }
      if (incoming.get(7)) {
        struct.minlone6 = iprot.readI32();
        struct.setMinlone6IsSet();
      }
      if (incoming.get(8)) {
        struct.maxlone6 = iprot.readI32();
        struct.setMaxlone6IsSet();
      }
      if (incoming.get(9)) {
        struct.numchanges = iprot.readI32();
        struct.setNumchangesIsSet();
      }
      if (incoming.get(10)) {
        // The element type 12 is fixed here because the tuple encoding carries only the count. The
        // set is sized at twice that count, and a negative count makes the HashSet constructor
        // throw IllegalArgumentException.
        TSet set = new TSet((byte)12, iprot.readI32());
        struct.tags = new HashSet(2 * set.size);
        for (int i = 0; i < set.size; i++)
        {
          Tag tag = new Tag();
          tag.read(iprot);
          // Tags that are equal under equals are merged, so the set can end up smaller than the
          // count read.
          struct.tags.add(tag);
        }
      }
    }
  }

  /**
   * Returns a new standard scheme on each call; used when the protocol reports StandardScheme.
   */
  private static class ChangesetStandardSchemeFactory
    implements SchemeFactory
  {
    public IScheme getScheme()
    {
      return new Changeset.ChangesetStandardScheme();
    }
  }

  /**
   * Tagged encoding: each present field is written with its id and type code, and the struct ends
   * with a stop marker, so a reader can skip unknown or mistyped fields.
   */
  private static class ChangesetStandardScheme extends StandardScheme
  {
    /**
     * Reads field headers until the stop marker, type 0, and dispatches on field id. A header
     * whose type differs from the expected one (10 for the i64 fields, 8 for the i32 fields, 14
     * for the tag set) is skipped rather than read, as is any id outside 1 to 11. In both cases
     * the field keeps its previous state. Example: id 6 arriving as type 10 is skipped, so
     * minlate6 stays as it was.
     */
    public void read(TProtocol iprot, TBase base)
      throws TException
    {
      Changeset struct = (Changeset)base;
      iprot.readStructBegin();
      while (true)
      {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) {
          break;
        }
        switch (schemeField.id)
        {
        case 1:
          if (schemeField.type == 10) {
            struct.id = iprot.readI64();
            struct.setIdIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }break;
        case 2:
          if (schemeField.type == 10) {
            struct.user_id = iprot.readI64();
            struct.setUser_idIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == 10) {
            struct.createtime = iprot.readI64();
            struct.setCreatetimeIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == 10) {
            struct.closetime = iprot.readI64();
            struct.setClosetimeIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == 10) {
            struct.committime = iprot.readI64();
            struct.setCommittimeIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6:
          if (schemeField.type == 8) {
            struct.minlate6 = iprot.readI32();
            struct.setMinlate6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7:
          if (schemeField.type == 8) {
            struct.maxlate6 = iprot.readI32();
            struct.setMaxlate6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8:
          if (schemeField.type == 8) {
            struct.minlone6 = iprot.readI32();
            struct.setMinlone6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9:
          if (schemeField.type == 8) {
            struct.maxlone6 = iprot.readI32();
            struct.setMaxlone6IsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10:
          if (schemeField.type == 8) {
            struct.numchanges = iprot.readI32();
            struct.setNumchangesIsSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }break;
        case 11:
          if (schemeField.type == 14) {
            // Only the element count from the set header is used; each element is then read as a
            // Tag, and duplicates are merged in the HashSet.
            TSet set = iprot.readSetBegin();
            struct.tags = new HashSet(2 * set.size);
            for (int i = 0; i < set.size; i++)
            {
              Tag tag = new Tag();
              tag.read(iprot);
              struct.tags.add(tag);
            }
            iprot.readSetEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Runs after every field, whether it was read or skipped, so the protocol's field framing
        // stays balanced.
        iprot.readFieldEnd();
      }

      iprot.readStructEnd();

      Changeset.validate();
    }

    /**
     * Writes the present fields in id order between struct begin and end; absent fields produce no
     * bytes at all.
     */
    public void write(TProtocol oprot, TBase base)
      throws TException
    {
      Changeset struct = (Changeset)base;
      Changeset.validate();

      oprot.writeStructBegin(Changeset.STRUCT_DESC);
      if (struct.isSetId()) {
        oprot.writeFieldBegin(Changeset.ID_FIELD_DESC);
        oprot.writeI64(struct.id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetUser_id()) {
        oprot.writeFieldBegin(Changeset.USER_ID_FIELD_DESC);
        oprot.writeI64(struct.user_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetCreatetime()) {
        oprot.writeFieldBegin(Changeset.CREATETIME_FIELD_DESC);
        oprot.writeI64(struct.createtime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetClosetime()) {
        oprot.writeFieldBegin(Changeset.CLOSETIME_FIELD_DESC);
        oprot.writeI64(struct.closetime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetCommittime()) {
        oprot.writeFieldBegin(Changeset.COMMITTIME_FIELD_DESC);
        oprot.writeI64(struct.committime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMinlate6()) {
        oprot.writeFieldBegin(Changeset.MINLATE6_FIELD_DESC);
        oprot.writeI32(struct.minlate6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxlate6()) {
        oprot.writeFieldBegin(Changeset.MAXLATE6_FIELD_DESC);
        oprot.writeI32(struct.maxlate6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMinlone6()) {
        oprot.writeFieldBegin(Changeset.MINLONE6_FIELD_DESC);
        oprot.writeI32(struct.minlone6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxlone6()) {
        oprot.writeFieldBegin(Changeset.MAXLONE6_FIELD_DESC);
        oprot.writeI32(struct.maxlone6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNumchanges()) {
        oprot.writeFieldBegin(Changeset.NUMCHANGES_FIELD_DESC);
        oprot.writeI32(struct.numchanges);
        oprot.writeFieldEnd();
      }
      // Writes a set header with element type 12 and the current size, then each Tag writes
      // itself. An empty but non-null set still writes a header with size 0.
      if ((struct.tags != null) && (struct.isSetTags())) {
        oprot.writeFieldBegin(Changeset.TAGS_FIELD_DESC);
        oprot.writeSetBegin(new TSet((byte)12, struct.tags.size()));
        for (Tag tag : struct.tags)
        {
          tag.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker must come before writeStructEnd; the standard reader's loop ends only when
      // it sees this marker.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
