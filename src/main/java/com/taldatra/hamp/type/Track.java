/*
 * Holds one track record as a Thrift struct of fifteen optional fields and moves it to and from
 * Thrift protocols. Presence is tracked in two ways: each of the nine numeric fields owns a bit in
 * __isset_bitfield, while the string, Path and set fields count as present when non-null. equals,
 * hashCode, compareTo, toString and both writers consult these isSet checks and ignore the stored
 * values of unset fields. read and write choose a scheme from the protocol. The standard scheme
 * writes tagged fields and skips unknown or mistyped ones; the tuple scheme writes a 15-bit
 * presence mask and then the present values in fixed field order. The metadata map and the _Fields
 * enum expose field ids and names to generic Thrift code.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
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
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * A Track: a named path with its bounding box (south-west and north-east corners),
 * tags, resources and selectors.
 */
public class Track implements TBase, Serializable, Cloneable, Comparable {
  /**
   * The struct name and the field descriptors below are what the standard scheme puts on the wire.
   * Each field's numeric id and TType must stay as they are, because readers match incoming fields
   * by id and check the type before reading the value.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Track");
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField OWNER_ID_FIELD_DESC = new TField("owner_id", TType.I64, (short)4);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)5);
  private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRING, (short)6);
  /**
   * The swlate6, swlone6, nelate6 and nelone6 fields travel as 32-bit integers, unlike the 64-bit
   * ids and deleted.
   */
  private static final TField SWLATE6_FIELD_DESC = new TField("swlate6", TType.I32, (short)7);
  private static final TField SWLONE6_FIELD_DESC = new TField("swlone6", TType.I32, (short)8);
  private static final TField NELATE6_FIELD_DESC = new TField("nelate6", TType.I32, (short)9);
  private static final TField NELONE6_FIELD_DESC = new TField("nelone6", TType.I32, (short)10);
  /**
   * Path is nested as a whole struct. Tags and resources go out as Thrift sets of structs, and
   * selector_ids as a set of I64 values.
   */
  private static final TField PATH_FIELD_DESC = new TField("path", TType.STRUCT, (short)11);
  private static final TField TAGS_FIELD_DESC = new TField("tags", TType.SET, (short)12);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.SET, (short)13);
  private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", TType.SET, (short)14);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)15);
  /**
   * Each factory hands out a fresh scheme object on every getScheme call. scheme() below picks
   * between the two factories for each protocol.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new TrackStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TrackTupleSchemeFactory();

  /**
   * These fields are public and can be assigned directly. A direct write to a numeric field does
   * not turn on its presence bit, though. Until the matching setter or set...IsSet(true) runs,
   * equals, hashCode, toString and both writers treat the value as absent.
   */
  public long id;
  public long version;
  public long changeset_id;
  public long owner_id;
  /**
   * Strings, the Path and the three sets have no presence bit. Null means unset, and any non-null
   * value counts as set, including an empty string or an empty set.
   */
  public String name;
  public String description;
  public int swlate6;
  public int swlone6;
  public int nelate6;
  public int nelone6;
  public Path path;
  public Set<Tag> tags;
  public Set<Resource> resources;
  public Set<Long> selector_ids;
  public long deleted;
  /**
   * Bit positions inside __isset_bitfield for the nine numeric fields. Each index must be distinct
   * and below 16, since the bitfield is a short.
   */
  private static final int __ID_ISSET_ID = 0;
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __OWNER_ID_ISSET_ID = 3;
  private static final int __SWLATE6_ISSET_ID = 4;
  private static final int __SWLONE6_ISSET_ID = 5;
  private static final int __NELATE6_ISSET_ID = 6;
  private static final int __NELONE6_ISSET_ID = 7;
  private static final int __DELETED_ISSET_ID = 8;
  /**
   * Starts at 0, so a new Track reports every numeric field as unset. For example, after setId(5)
   * and setDeleted(9), bits 0 and 8 are on and the short holds 1 + 256 = 257.
   */
  private short __isset_bitfield = 0;
  /**
   * Maps each _Fields constant to its wire name, its requirement (OPTIONAL for all fifteen here)
   * and its value type. The extra string in some FieldValueMetaData entries is a typedef name,
   * recorded as given.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in _Fields declaration order, which is also field-id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.OWNER_ID, new FieldMetaData("owner_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.NAME, new FieldMetaData("name", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DESCRIPTION, new FieldMetaData("description", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SWLATE6, new FieldMetaData("swlate6", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.SWLONE6, new FieldMetaData("swlone6", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.NELATE6, new FieldMetaData("nelate6", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.NELONE6, new FieldMetaData("nelone6", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.PATH, new FieldMetaData("path", TFieldRequirementType.OPTIONAL, new StructMetaData(TType.STRUCT, Path.class)));
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Tag.class))));
    tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Resource.class))));
    tmpMap.put(_Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new FieldValueMetaData(TType.I64, "ID"))));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Timestamp")));
    // Made read-only before it is published. It is then registered under Track.class so that
    // Thrift's FieldMetaData lookup can find this struct's fields by class.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Track.class, metaDataMap);
  }

  /**
   * Leaves every field unset: numbers at 0, references null and the bitfield at 0.
   */
  public Track() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Track(Track other) {
    // Copying the whole bitfield first carries over the presence of all nine numeric fields at
    // once, so the plain value copies that follow need no per-field flag calls.
    __isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    this.owner_id = other.owner_id;
    // Strings are immutable, so sharing the reference is enough. A null name is not copied and
    // stays null, and therefore unset.
    if (other.isSetName()) this.name = other.name;
    if (other.isSetDescription()) this.description = other.description;
    this.swlate6 = other.swlate6;
    this.swlone6 = other.swlone6;
    this.nelate6 = other.nelate6;
    this.nelone6 = other.nelone6;
    // The nested Path and each set element are rebuilt through their own copy constructors, and
    // each set is a new HashSet. Adding to or removing from the copy's sets leaves other's sets
    // untouched.
    if (other.isSetPath()) this.path = new Path(other.path);
    if (other.isSetTags()) {
      this.tags = new HashSet<Tag>(other.tags.size());
      for (Tag _e : other.tags) this.tags.add(new Tag(_e));
    }
    if (other.isSetResources()) {
      this.resources = new HashSet<Resource>(other.resources.size());
      for (Resource _e : other.resources) this.resources.add(new Resource(_e));
    }
    if (other.isSetSelector_ids()) {
      this.selector_ids = new HashSet<Long>(other.selector_ids.size());
      // Long values are immutable, so the same boxed objects go into the new set.
      for (Long _e : other.selector_ids) this.selector_ids.add(_e);
    }
    this.deleted = other.deleted;
  }

  /**
   * Same as new Track(this). The narrowed return type saves callers a cast.
   */
  public Track deepCopy() {
    return new Track(this);
  }

  /**
   * Returns the struct to the state of new Track(). Zeroing the bitfield unsets all numeric
   * fields, and nulling the references unsets the rest.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.owner_id = 0;
    this.name = null;
    this.description = null;
    this.swlate6 = 0;
    this.swlone6 = 0;
    this.nelate6 = 0;
    this.nelone6 = 0;
    this.path = null;
    this.tags = null;
    this.resources = null;
    this.selector_ids = null;
    this.deleted = 0;
  }

  /**
   * Each numeric field has four accessors. The getter returns the stored value even when the field
   * is unset (0 by default). The setter stores the value, marks it present and returns this for
   * chaining. isSet tests the field's bit, and set...IsSet flips that bit without touching the
   * value.
   */
  public long getId() { return this.id; }
  public Track setId(long id) { this.id = id; setIdIsSet(true); return this; }
  public boolean isSetId() { return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID); }
  /**
   * Passing false only clears the presence bit. The old id stays in the field but is ignored by
   * equals, hashCode, toString and the writers.
   */
  public void setIdIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value); }

  public long getVersion() { return this.version; }
  public Track setVersion(long version) { this.version = version; setVersionIsSet(true); return this; }
  public boolean isSetVersion() { return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID); }
  public void setVersionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value); }

  public long getChangeset_id() { return this.changeset_id; }
  public Track setChangeset_id(long changeset_id) { this.changeset_id = changeset_id; setChangeset_idIsSet(true); return this; }
  public boolean isSetChangeset_id() { return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID); }
  public void setChangeset_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value); }

  public long getOwner_id() { return this.owner_id; }
  public Track setOwner_id(long owner_id) { this.owner_id = owner_id; setOwner_idIsSet(true); return this; }
  public boolean isSetOwner_id() { return EncodingUtils.testBit(__isset_bitfield, __OWNER_ID_ISSET_ID); }
  public void setOwner_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __OWNER_ID_ISSET_ID, value); }

  public String getName() { return this.name; }
  /**
   * There is no flag to update here. Assigning null is how name becomes unset.
   */
  public Track setName(String name) { this.name = name; return this; }
  public boolean isSetName() { return this.name != null; }

  public String getDescription() { return this.description; }
  public Track setDescription(String description) { this.description = description; return this; }
  public boolean isSetDescription() { return this.description != null; }

  public int getSwlate6() { return this.swlate6; }
  public Track setSwlate6(int swlate6) { this.swlate6 = swlate6; setSwlate6IsSet(true); return this; }
  public boolean isSetSwlate6() { return EncodingUtils.testBit(__isset_bitfield, __SWLATE6_ISSET_ID); }
  public void setSwlate6IsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SWLATE6_ISSET_ID, value); }

  public int getSwlone6() { return this.swlone6; }
  public Track setSwlone6(int swlone6) { this.swlone6 = swlone6; setSwlone6IsSet(true); return this; }
  public boolean isSetSwlone6() { return EncodingUtils.testBit(__isset_bitfield, __SWLONE6_ISSET_ID); }
  public void setSwlone6IsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SWLONE6_ISSET_ID, value); }

  public int getNelate6() { return this.nelate6; }
  public Track setNelate6(int nelate6) { this.nelate6 = nelate6; setNelate6IsSet(true); return this; }
  public boolean isSetNelate6() { return EncodingUtils.testBit(__isset_bitfield, __NELATE6_ISSET_ID); }
  public void setNelate6IsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NELATE6_ISSET_ID, value); }

  public int getNelone6() { return this.nelone6; }
  public Track setNelone6(int nelone6) { this.nelone6 = nelone6; setNelone6IsSet(true); return this; }
  public boolean isSetNelone6() { return EncodingUtils.testBit(__isset_bitfield, __NELONE6_ISSET_ID); }
  public void setNelone6IsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NELONE6_ISSET_ID, value); }

  public Path getPath() { return this.path; }
  /**
   * Stores the given Path object itself, not a copy.
   */
  public Track setPath(Path path) { this.path = path; return this; }
  public boolean isSetPath() { return this.path != null; }

  public Set<Tag> getTags() { return this.tags; }
  /**
   * Keeps the caller's set object itself, so later changes made through either reference show up
   * in this Track.
   */
  public Track setTags(Set<Tag> tags) { this.tags = tags; return this; }
  public boolean isSetTags() { return this.tags != null; }
  /**
   * Returns 0 both for an unset (null) set and for an empty one. Use isSetTags to tell the two
   * apart.
   */
  public int getTagsSize() { return (this.tags == null) ? 0 : this.tags.size(); }
  /**
   * Returns null rather than an empty iterator when tags is unset, so callers must check before
   * looping.
   */
  public Iterator<Tag> getTagsIterator() { return (this.tags == null) ? null : this.tags.iterator(); }
  /**
   * Creates a HashSet on first use, so a single call is enough to make tags present. Duplicates
   * are handled by whichever Set is currently held.
   */
  public void addToTags(Tag elem) { if (this.tags == null) this.tags = new HashSet<Tag>(); this.tags.add(elem); }

  public Set<Resource> getResources() { return this.resources; }
  public Track setResources(Set<Resource> resources) { this.resources = resources; return this; }
  public boolean isSetResources() { return this.resources != null; }
  public int getResourcesSize() { return (this.resources == null) ? 0 : this.resources.size(); }
  public Iterator<Resource> getResourcesIterator() { return (this.resources == null) ? null : this.resources.iterator(); }
  public void addToResources(Resource elem) { if (this.resources == null) this.resources = new HashSet<Resource>(); this.resources.add(elem); }

  public Set<Long> getSelector_ids() { return this.selector_ids; }
  public Track setSelector_ids(Set<Long> selector_ids) { this.selector_ids = selector_ids; return this; }
  public boolean isSetSelector_ids() { return this.selector_ids != null; }
  public int getSelector_idsSize() { return (this.selector_ids == null) ? 0 : this.selector_ids.size(); }
  public Iterator<Long> getSelector_idsIterator() { return (this.selector_ids == null) ? null : this.selector_ids.iterator(); }
  /**
   * The long is boxed to Long on insertion, with the same lazy set creation as addToTags.
   */
  public void addToSelector_ids(long elem) { if (this.selector_ids == null) this.selector_ids = new HashSet<Long>(); this.selector_ids.add(elem); }

  public long getDeleted() { return this.deleted; }
  public Track setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(true); return this; }
  public boolean isSetDeleted() { return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID); }
  public void setDeletedIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value); }

  /**
   * Scans all fifteen constants in order, comparing _thriftId. An id that matches no field, such
   * as 0 or 16, returns null.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * Casts to _Fields, so any other TFieldIdEnum type throws ClassCastException. A null field
   * throws when the switch evaluates it.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case OWNER_ID: return isSetOwner_id();
    case NAME: return isSetName();
    case DESCRIPTION: return isSetDescription();
    case SWLATE6: return isSetSwlate6();
    case SWLONE6: return isSetSwlone6();
    case NELATE6: return isSetNelate6();
    case NELONE6: return isSetNelone6();
    case PATH: return isSetPath();
    case TAGS: return isSetTags();
    case RESOURCES: return isSetResources();
    case SELECTOR_IDS: return isSetSelector_ids();
    case DELETED: return isSetDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Numeric fields come back boxed as Long or Integer even when unset; an unset id, for example,
   * yields 0L. Pair this with isSet when presence matters.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return getId();
    case VERSION: return getVersion();
    case CHANGESET_ID: return getChangeset_id();
    case OWNER_ID: return getOwner_id();
    case NAME: return getName();
    case DESCRIPTION: return getDescription();
    case SWLATE6: return getSwlate6();
    case SWLONE6: return getSwlone6();
    case NELATE6: return getNelate6();
    case NELONE6: return getNelone6();
    case PATH: return getPath();
    case TAGS: return getTags();
    case RESOURCES: return getResources();
    case SELECTOR_IDS: return getSelector_ids();
    case DELETED: return getDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Generic setter keyed by field. The value must be the type that field uses: Long for the ids,
   * version and deleted, Integer for swlate6 through nelone6, or String, Path or Set. Anything
   * else fails the cast with ClassCastException. The unchecked set casts cannot check element
   * types.
   */
  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    // For numeric fields, null means unset. Only the presence bit is cleared and the stored number
    // is left as it was. A non-null value is unboxed and marks the field present.
    case ID: if (value == null) setIdIsSet(false); else setId((Long) value); break;
    case VERSION: if (value == null) setVersionIsSet(false); else setVersion((Long) value); break;
    case CHANGESET_ID: if (value == null) setChangeset_idIsSet(false); else setChangeset_id((Long) value); break;
    case OWNER_ID: if (value == null) setOwner_idIsSet(false); else setOwner_id((Long) value); break;
    // Object fields simply take the value, so null here makes the field unset.
    case NAME: setName((String) value); break;
    case DESCRIPTION: setDescription((String) value); break;
    case SWLATE6: if (value == null) setSwlate6IsSet(false); else setSwlate6((Integer) value); break;
    case SWLONE6: if (value == null) setSwlone6IsSet(false); else setSwlone6((Integer) value); break;
    case NELATE6: if (value == null) setNelate6IsSet(false); else setNelate6((Integer) value); break;
    case NELONE6: if (value == null) setNelone6IsSet(false); else setNelone6((Integer) value); break;
    case PATH: setPath((Path) value); break;
    case TAGS: setTags((Set<Tag>) value); break;
    case RESOURCES: setResources((Set<Resource>) value); break;
    case SELECTOR_IDS: setSelector_ids((Set<Long>) value); break;
    case DELETED: if (value == null) setDeletedIsSet(false); else setDeleted((Long) value); break;
    }
  }

  /**
   * Any non-Track argument, null included, yields false before the typed overload is reached.
   */
  public boolean equals(Object that) {
    return that instanceof Track && this.equals((Track) that);
  }

  /**
   * Checks the fields in id order. For each field, presence must match and, when both are set, the
   * values must be equal. Stored values of unset fields are never compared, so a Track whose id
   * was set to 5 and then marked unset equals a fresh Track. Sets are compared with Set.equals,
   * which ignores iteration order.
   */
  public boolean equals(Track that) {
    if (that == null) return false;
    if (this == that) return true;
    if (this.isSetId() != that.isSetId() || this.isSetId() && this.id != that.id) return false;
    if (this.isSetVersion() != that.isSetVersion() || this.isSetVersion() && this.version != that.version) return false;
    if (this.isSetChangeset_id() != that.isSetChangeset_id() || this.isSetChangeset_id() && this.changeset_id != that.changeset_id) return false;
    if (this.isSetOwner_id() != that.isSetOwner_id() || this.isSetOwner_id() && this.owner_id != that.owner_id) return false;
    // The presence check comes first, so name.equals is only reached when both names are non-null.
    if (this.isSetName() != that.isSetName() || this.isSetName() && !this.name.equals(that.name)) return false;
    if (this.isSetDescription() != that.isSetDescription() || this.isSetDescription() && !this.description.equals(that.description)) return false;
    if (this.isSetSwlate6() != that.isSetSwlate6() || this.isSetSwlate6() && this.swlate6 != that.swlate6) return false;
    if (this.isSetSwlone6() != that.isSetSwlone6() || this.isSetSwlone6() && this.swlone6 != that.swlone6) return false;
    if (this.isSetNelate6() != that.isSetNelate6() || this.isSetNelate6() && this.nelate6 != that.nelate6) return false;
    if (this.isSetNelone6() != that.isSetNelone6() || this.isSetNelone6() && this.nelone6 != that.nelone6) return false;
    if (this.isSetPath() != that.isSetPath() || this.isSetPath() && !this.path.equals(that.path)) return false;
    if (this.isSetTags() != that.isSetTags() || this.isSetTags() && !this.tags.equals(that.tags)) return false;
    if (this.isSetResources() != that.isSetResources() || this.isSetResources() && !this.resources.equals(that.resources)) return false;
    if (this.isSetSelector_ids() != that.isSetSelector_ids() || this.isSetSelector_ids() && !this.selector_ids.equals(that.selector_ids)) return false;
    if (this.isSetDeleted() != that.isSetDeleted() || this.isSetDeleted() && this.deleted != that.deleted) return false;
    return true;
  }

  /**
   * Folds each field into a running int. For every field, the total is multiplied by 8191 and
   * gains 131071 if the field is set or 524287 if not. A set field then multiplies by 8191 again
   * and adds its value's hash. For an empty Track the first step gives 1 * 8191 + 524287 = 532478,
   * and later steps wrap on int overflow. Only set fields contribute values, which matches what
   * equals compares.
   */
  public int hashCode() {
    int hashCode = 1;
    hashCode = hashCode * 8191 + (isSetId() ? 131071 : 524287);
    if (isSetId()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(id);
    hashCode = hashCode * 8191 + (isSetVersion() ? 131071 : 524287);
    if (isSetVersion()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(version);
    hashCode = hashCode * 8191 + (isSetChangeset_id() ? 131071 : 524287);
    if (isSetChangeset_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(changeset_id);
    hashCode = hashCode * 8191 + (isSetOwner_id() ? 131071 : 524287);
    if (isSetOwner_id()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(owner_id);
    hashCode = hashCode * 8191 + (isSetName() ? 131071 : 524287);
    if (isSetName()) hashCode = hashCode * 8191 + name.hashCode();
    hashCode = hashCode * 8191 + (isSetDescription() ? 131071 : 524287);
    if (isSetDescription()) hashCode = hashCode * 8191 + description.hashCode();
    hashCode = hashCode * 8191 + (isSetSwlate6() ? 131071 : 524287);
    // The int fields are added as their own value, while the longs go through
    // TBaseHelper.hashCode.
    if (isSetSwlate6()) hashCode = hashCode * 8191 + swlate6;
    hashCode = hashCode * 8191 + (isSetSwlone6() ? 131071 : 524287);
    if (isSetSwlone6()) hashCode = hashCode * 8191 + swlone6;
    hashCode = hashCode * 8191 + (isSetNelate6() ? 131071 : 524287);
    if (isSetNelate6()) hashCode = hashCode * 8191 + nelate6;
    hashCode = hashCode * 8191 + (isSetNelone6() ? 131071 : 524287);
    if (isSetNelone6()) hashCode = hashCode * 8191 + nelone6;
    hashCode = hashCode * 8191 + (isSetPath() ? 131071 : 524287);
    if (isSetPath()) hashCode = hashCode * 8191 + path.hashCode();
    hashCode = hashCode * 8191 + (isSetTags() ? 131071 : 524287);
    if (isSetTags()) hashCode = hashCode * 8191 + tags.hashCode();
    hashCode = hashCode * 8191 + (isSetResources() ? 131071 : 524287);
    if (isSetResources()) hashCode = hashCode * 8191 + resources.hashCode();
    hashCode = hashCode * 8191 + (isSetSelector_ids() ? 131071 : 524287);
    if (isSetSelector_ids()) hashCode = hashCode * 8191 + selector_ids.hashCode();
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);
    return hashCode;
  }

  /**
   * Casts first, so a non-Track argument throws ClassCastException before the class-name check,
   * which only separates Track from a subclass. Fields are compared in id order. At each field, an
   * unset value sorts before a set one, and the values are compared only when both are set. The
   * first difference decides the result.
   */
  public int compareTo(Object o) {
    Track other = (Track) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // Boolean false orders before true. If this has id unset and other has it set, the result is
    // negative and the comparison stops here.
    if ((lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId())) != 0) return lastComparison;
    if (isSetId() && (lastComparison = TBaseHelper.compareTo(this.id, other.id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion())) != 0) return lastComparison;
    if (isSetVersion() && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(other.isSetChangeset_id())) != 0) return lastComparison;
    if (isSetChangeset_id() && (lastComparison = TBaseHelper.compareTo(this.changeset_id, other.changeset_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetOwner_id()).compareTo(other.isSetOwner_id())) != 0) return lastComparison;
    if (isSetOwner_id() && (lastComparison = TBaseHelper.compareTo(this.owner_id, other.owner_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetName()).compareTo(other.isSetName())) != 0) return lastComparison;
    if (isSetName() && (lastComparison = TBaseHelper.compareTo(this.name, other.name)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDescription()).compareTo(other.isSetDescription())) != 0) return lastComparison;
    if (isSetDescription() && (lastComparison = TBaseHelper.compareTo(this.description, other.description)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSwlate6()).compareTo(other.isSetSwlate6())) != 0) return lastComparison;
    if (isSetSwlate6() && (lastComparison = TBaseHelper.compareTo(this.swlate6, other.swlate6)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSwlone6()).compareTo(other.isSetSwlone6())) != 0) return lastComparison;
    if (isSetSwlone6() && (lastComparison = TBaseHelper.compareTo(this.swlone6, other.swlone6)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetNelate6()).compareTo(other.isSetNelate6())) != 0) return lastComparison;
    if (isSetNelate6() && (lastComparison = TBaseHelper.compareTo(this.nelate6, other.nelate6)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetNelone6()).compareTo(other.isSetNelone6())) != 0) return lastComparison;
    if (isSetNelone6() && (lastComparison = TBaseHelper.compareTo(this.nelone6, other.nelone6)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetPath()).compareTo(other.isSetPath())) != 0) return lastComparison;
    if (isSetPath() && (lastComparison = TBaseHelper.compareTo(this.path, other.path)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetTags()).compareTo(other.isSetTags())) != 0) return lastComparison;
    if (isSetTags() && (lastComparison = TBaseHelper.compareTo(this.tags, other.tags)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetResources()).compareTo(other.isSetResources())) != 0) return lastComparison;
    if (isSetResources() && (lastComparison = TBaseHelper.compareTo(this.resources, other.resources)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSelector_ids()).compareTo(other.isSetSelector_ids())) != 0) return lastComparison;
    if (isSetSelector_ids() && (lastComparison = TBaseHelper.compareTo(this.selector_ids, other.selector_ids)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted())) != 0) return lastComparison;
    if (isSetDeleted() && (lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted)) != 0) return lastComparison;
    return 0;
  }

  /**
   * Delegates to the scheme chosen for iprot. Fields absent from the input keep whatever value and
   * presence this Track already had, so reusing an instance without clear() mixes old and new
   * fields.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only the set fields, in id order, separated by ", ". The first flag suppresses the
   * separator before the first entry. For example, with id 7 and name "a" set the result is
   * Track(id:7, name:a), and an empty Track prints Track().
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Track(");
    boolean first = true;
    if (isSetId()) { if (!first) sb.append(", "); sb.append("id:").append(this.id); first = false; }
    if (isSetVersion()) { if (!first) sb.append(", "); sb.append("version:").append(this.version); first = false; }
    if (isSetChangeset_id()) { if (!first) sb.append(", "); sb.append("changeset_id:").append(this.changeset_id); first = false; }
    if (isSetOwner_id()) { if (!first) sb.append(", "); sb.append("owner_id:").append(this.owner_id); first = false; }
    if (isSetName()) { if (!first) sb.append(", "); sb.append("name:").append(this.name); first = false; }
    if (isSetDescription()) { if (!first) sb.append(", "); sb.append("description:").append(this.description); first = false; }
    if (isSetSwlate6()) { if (!first) sb.append(", "); sb.append("swlate6:").append(this.swlate6); first = false; }
    if (isSetSwlone6()) { if (!first) sb.append(", "); sb.append("swlone6:").append(this.swlone6); first = false; }
    if (isSetNelate6()) { if (!first) sb.append(", "); sb.append("nelate6:").append(this.nelate6); first = false; }
    if (isSetNelone6()) { if (!first) sb.append(", "); sb.append("nelone6:").append(this.nelone6); first = false; }
    if (isSetPath()) { if (!first) sb.append(", "); sb.append("path:").append(this.path); first = false; }
    if (isSetTags()) { if (!first) sb.append(", "); sb.append("tags:").append(this.tags); first = false; }
    if (isSetResources()) { if (!first) sb.append(", "); sb.append("resources:").append(this.resources); first = false; }
    if (isSetSelector_ids()) { if (!first) sb.append(", "); sb.append("selector_ids:").append(this.selector_ids); first = false; }
    if (isSetDeleted()) { if (!first) sb.append(", "); sb.append("deleted:").append(this.deleted); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Contains no checks. Both schemes still call it: read calls it after all fields are filled, and
   * write calls it before anything is output. A check added here therefore runs on both paths.
   */
  public static void validate() throws TException {
  }

  /**
   * Picks the standard scheme when the protocol reports StandardScheme as its scheme, and the
   * tuple scheme otherwise. The tuple path casts the protocol to TTupleProtocol, so any other
   * protocol must report StandardScheme. A new scheme object is built on every call.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs a wire id with a field name. Declaration order matches id order and
     * fixes the iteration order of metaDataMap.
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    OWNER_ID((short)4, "owner_id"),
    NAME((short)5, "name"),
    DESCRIPTION((short)6, "description"),
    SWLATE6((short)7, "swlate6"),
    SWLONE6((short)8, "swlone6"),
    NELATE6((short)9, "nelate6"),
    NELONE6((short)10, "nelone6"),
    PATH((short)11, "path"),
    TAGS((short)12, "tags"),
    RESOURCES((short)13, "resources"),
    SELECTOR_IDS((short)14, "selector_ids"),
    DELETED((short)15, "deleted");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Both factories return a new scheme on every call. The scheme classes hold no fields of their
   * own, so each instance carries no state between calls.
   */
  private static class TrackStandardSchemeFactory implements SchemeFactory {
    public TrackStandardScheme getScheme() {
      return new TrackStandardScheme();
    }
  }

  private static class TrackTupleSchemeFactory implements SchemeFactory {
    public TrackTupleScheme getScheme() {
      return new TrackTupleScheme();
    }
  }

  /**
   * Tagged encoding: every field is preceded by its id and type. Fields may therefore arrive in
   * any order, and fields this code does not know can be passed over.
   */
  private static class TrackStandardScheme extends StandardScheme<Track> {

    /**
     * Loops over field headers until STOP. A known id with the expected type is read, and for
     * numeric fields its presence bit is set. A known id with a different type, or an unknown id,
     * is skipped with TProtocolUtil.skip. If the same id appears twice, the later value replaces
     * the earlier one.
     */
    public void read(TProtocol iprot, Track struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        // STOP marks the end of this struct's fields, and its header carries no id to dispatch on.
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          case 1: // ID
            if (schemeField.type == TType.I64) {
              struct.id = iprot.readI64();
              struct.setIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // VERSION
            if (schemeField.type == TType.I64) {
              struct.version = iprot.readI64();
              struct.setVersionIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CHANGESET_ID
            if (schemeField.type == TType.I64) {
              struct.changeset_id = iprot.readI64();
              struct.setChangeset_idIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // OWNER_ID
            if (schemeField.type == TType.I64) {
              struct.owner_id = iprot.readI64();
              struct.setOwner_idIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // NAME
            if (schemeField.type == TType.STRING) {
              // Strings need no flag, because the non-null result itself marks name as present.
              struct.name = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // DESCRIPTION
            if (schemeField.type == TType.STRING) {
              struct.description = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // SWLATE6
            if (schemeField.type == TType.I32) {
              struct.swlate6 = iprot.readI32();
              struct.setSwlate6IsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // SWLONE6
            if (schemeField.type == TType.I32) {
              struct.swlone6 = iprot.readI32();
              struct.setSwlone6IsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // NELATE6
            if (schemeField.type == TType.I32) {
              struct.nelate6 = iprot.readI32();
              struct.setNelate6IsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // NELONE6
            if (schemeField.type == TType.I32) {
              struct.nelone6 = iprot.readI32();
              struct.setNelone6IsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // PATH
            if (schemeField.type == TType.STRUCT) {
              // A new Path is created and filled from the stream. It replaces any earlier path
              // instead of merging into it.
              struct.path = new Path();
              struct.path.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // TAGS
            if (schemeField.type == TType.SET) {
              {
                // The set header supplies the element count, and the HashSet is created with twice
                // that as its initial capacity (6 for 3 tags). Equal elements collapse, so the
                // stored set can end up smaller than the count read.
                TSet _c = iprot.readSetBegin();
                struct.tags = new HashSet<Tag>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  Tag _elem;
                  _elem = new Tag();
                  _elem.read(iprot);
                  struct.tags.add(_elem);
                }
                // Closes the set after its last element, before control returns to the field loop.
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // RESOURCES
            if (schemeField.type == TType.SET) {
              {
                TSet _c = iprot.readSetBegin();
                struct.resources = new HashSet<Resource>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  Resource _elem;
                  _elem = new Resource();
                  _elem.read(iprot);
                  struct.resources.add(_elem);
                }
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // SELECTOR_IDS
            if (schemeField.type == TType.SET) {
              {
                TSet _c = iprot.readSetBegin();
                struct.selector_ids = new HashSet<Long>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  long _elem;
                  _elem = iprot.readI64();
                  struct.selector_ids.add(_elem);
                }
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // DELETED
            if (schemeField.type == TType.I64) {
              struct.deleted = iprot.readI64();
              struct.setDeletedIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown field ids, such as 16, are skipped entirely and leave the struct untouched.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Closes each field, whether it was read or skipped, before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after readStructEnd, so any check sees the fully read struct.
      struct.validate();
    }

    /**
     * Validates before writing anything. It then emits only the present fields, in id order and
     * each wrapped in field begin and end. It finishes with the STOP marker that the reader's loop
     * waits for.
     */
    public void write(TProtocol oprot, Track struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetId()) {
        oprot.writeFieldBegin(ID_FIELD_DESC);
        oprot.writeI64(struct.id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetVersion()) {
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI64(struct.version);
        oprot.writeFieldEnd();
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeFieldBegin(CHANGESET_ID_FIELD_DESC);
        oprot.writeI64(struct.changeset_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetOwner_id()) {
        oprot.writeFieldBegin(OWNER_ID_FIELD_DESC);
        oprot.writeI64(struct.owner_id);
        oprot.writeFieldEnd();
      }
      if (struct.isSetName()) {
        oprot.writeFieldBegin(NAME_FIELD_DESC);
        oprot.writeString(struct.name);
        oprot.writeFieldEnd();
      }
      if (struct.isSetDescription()) {
        oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
        oprot.writeString(struct.description);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSwlate6()) {
        oprot.writeFieldBegin(SWLATE6_FIELD_DESC);
        oprot.writeI32(struct.swlate6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSwlone6()) {
        oprot.writeFieldBegin(SWLONE6_FIELD_DESC);
        oprot.writeI32(struct.swlone6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNelate6()) {
        oprot.writeFieldBegin(NELATE6_FIELD_DESC);
        oprot.writeI32(struct.nelate6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNelone6()) {
        oprot.writeFieldBegin(NELONE6_FIELD_DESC);
        oprot.writeI32(struct.nelone6);
        oprot.writeFieldEnd();
      }
      if (struct.isSetPath()) {
        oprot.writeFieldBegin(PATH_FIELD_DESC);
        struct.path.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTags()) {
        oprot.writeFieldBegin(TAGS_FIELD_DESC);
        // The set header records element type STRUCT and the count. Elements follow in whatever
        // order the set iterates, and the reader rebuilds a set, so that order carries no meaning.
        oprot.writeSetBegin(new TSet(TType.STRUCT, struct.tags.size()));
        for (Tag _iter : struct.tags) {
          _iter.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetResources()) {
        oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
        oprot.writeSetBegin(new TSet(TType.STRUCT, struct.resources.size()));
        for (Resource _iter : struct.resources) {
          _iter.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetSelector_ids()) {
        oprot.writeFieldBegin(SELECTOR_IDS_FIELD_DESC);
        oprot.writeSetBegin(new TSet(TType.I64, struct.selector_ids.size()));
        for (long _iter : struct.selector_ids) {
          oprot.writeI64(_iter);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      // This STOP marker is what ends the standard reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Compact form with no field headers. Writer and reader must use the same field list and order,
   * because values are placed purely by position after the presence mask.
   */
  private static class TrackTupleScheme extends TupleScheme<Track> {

    /**
     * Writes the presence mask first, with bit i standing for field id i + 1, then only the
     * present values in id order. For example, with only id and tags set, bits 0 and 11 are on.
     * The id follows as an I64, then the tag count as an I32 and then each tag.
     */
    public void write(TProtocol prot, Track struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetId()) optionals.set(0);
      if (struct.isSetVersion()) optionals.set(1);
      if (struct.isSetChangeset_id()) optionals.set(2);
      if (struct.isSetOwner_id()) optionals.set(3);
      if (struct.isSetName()) optionals.set(4);
      if (struct.isSetDescription()) optionals.set(5);
      if (struct.isSetSwlate6()) optionals.set(6);
      if (struct.isSetSwlone6()) optionals.set(7);
      if (struct.isSetNelate6()) optionals.set(8);
      if (struct.isSetNelone6()) optionals.set(9);
      if (struct.isSetPath()) optionals.set(10);
      if (struct.isSetTags()) optionals.set(11);
      if (struct.isSetResources()) optionals.set(12);
      if (struct.isSetSelector_ids()) optionals.set(13);
      if (struct.isSetDeleted()) optionals.set(14);
      // 15 is the number of optional fields. The reader must pass the same width to readBitSet, or
      // every value after the mask would be misread.
      oprot.writeBitSet(optionals, 15);
      if (struct.isSetId()) {
        oprot.writeI64(struct.id);
      }
      if (struct.isSetVersion()) {
        oprot.writeI64(struct.version);
      }
      if (struct.isSetChangeset_id()) {
        oprot.writeI64(struct.changeset_id);
      }
      if (struct.isSetOwner_id()) {
        oprot.writeI64(struct.owner_id);
      }
      if (struct.isSetName()) {
        oprot.writeString(struct.name);
      }
      if (struct.isSetDescription()) {
        oprot.writeString(struct.description);
      }
      if (struct.isSetSwlate6()) {
        oprot.writeI32(struct.swlate6);
      }
      if (struct.isSetSwlone6()) {
        oprot.writeI32(struct.swlone6);
      }
      if (struct.isSetNelate6()) {
        oprot.writeI32(struct.nelate6);
      }
      if (struct.isSetNelone6()) {
        oprot.writeI32(struct.nelone6);
      }
      if (struct.isSetPath()) {
        struct.path.write(oprot);
      }
      if (struct.isSetTags()) {
        // Sets are written as an I32 count followed by the elements, with no element-type byte,
        // since the reader already knows each field's types.
        oprot.writeI32(struct.tags.size());
        for (Tag _iter : struct.tags) {
          _iter.write(oprot);
        }
      }
      if (struct.isSetResources()) {
        oprot.writeI32(struct.resources.size());
        for (Resource _iter : struct.resources) {
          _iter.write(oprot);
        }
      }
      if (struct.isSetSelector_ids()) {
        oprot.writeI32(struct.selector_ids.size());
        for (long _iter : struct.selector_ids) {
          oprot.writeI64(_iter);
        }
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Mirrors write. It reads the 15-bit mask, then reads the value for each set bit in the same
     * order. Bits that are off leave the matching field as it already was on this struct.
     */
    public void read(TProtocol prot, Track struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(15);
      if (incoming.get(0)) {
        struct.id = iprot.readI64();
        struct.setIdIsSet(true);
      }
      if (incoming.get(1)) {
        struct.version = iprot.readI64();
        struct.setVersionIsSet(true);
      }
      if (incoming.get(2)) {
        struct.changeset_id = iprot.readI64();
        struct.setChangeset_idIsSet(true);
      }
      if (incoming.get(3)) {
        struct.owner_id = iprot.readI64();
        struct.setOwner_idIsSet(true);
      }
      if (incoming.get(4)) {
        struct.name = iprot.readString();
      }
      if (incoming.get(5)) {
        struct.description = iprot.readString();
      }
      if (incoming.get(6)) {
        struct.swlate6 = iprot.readI32();
        struct.setSwlate6IsSet(true);
      }
      if (incoming.get(7)) {
        struct.swlone6 = iprot.readI32();
        struct.setSwlone6IsSet(true);
      }
      if (incoming.get(8)) {
        struct.nelate6 = iprot.readI32();
        struct.setNelate6IsSet(true);
      }
      if (incoming.get(9)) {
        struct.nelone6 = iprot.readI32();
        struct.setNelone6IsSet(true);
      }
      if (incoming.get(10)) {
        // A new Path is created and filled from the stream, replacing any path already held.
        struct.path = new Path();
        struct.path.read(iprot);
      }
      if (incoming.get(11)) {
        {
          // A TSet is built locally only to hold the count read as an I32. Its element type is
          // fixed here in code, not read from the stream.
          TSet _c = new TSet(TType.STRUCT, iprot.readI32());
          struct.tags = new HashSet<Tag>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            Tag _elem;
            _elem = new Tag();
            _elem.read(iprot);
            struct.tags.add(_elem);
          }
        }
      }
      if (incoming.get(12)) {
        {
          TSet _c = new TSet(TType.STRUCT, iprot.readI32());
          struct.resources = new HashSet<Resource>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            Resource _elem;
            _elem = new Resource();
            _elem.read(iprot);
            struct.resources.add(_elem);
          }
        }
      }
      if (incoming.get(13)) {
        {
          TSet _c = new TSet(TType.I64, iprot.readI32());
          struct.selector_ids = new HashSet<Long>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            long _elem;
            _elem = iprot.readI64();
            struct.selector_ids.add(_elem);
          }
        }
      }
      if (incoming.get(14)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet(true);
      }
    }
  }
}
