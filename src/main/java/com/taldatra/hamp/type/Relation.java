/*
 * Holds one relation record and converts it to and from a TProtocol stream. It has four optional
 * 64-bit numbers, an ordered list of RelationMember structs, sets of Tag, Resource and Mileage
 * structs, a set of Long selector ids and an optional 64-bit deleted value. The five numeric
 * fields record presence in a byte of bit flags, while each of the five collections counts as
 * present when non-null. Equality, hashing, ordering, toString and both wire formats read these
 * flags and ignore the values of unset fields. Each read or write chooses between a field-tagged
 * format that skips unknown fields and a compact tuple format that sends a ten-bit presence mask
 * and then the present values in fixed order.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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
 * A Relation (a town and the points that belong to it) with its ordered members.
 */
public class Relation implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Wire descriptors for the tagged format, ids 1 to 10. members is sent as a LIST, while tags,
   * resources, selector_ids and mileages are sent as SETs. Each id must match its _Fields constant
   * and its case label in RelationStandardScheme.read.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Relation");
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField OWNER_ID_FIELD_DESC = new TField("owner_id", TType.I64, (short)4);
  private static final TField MEMBERS_FIELD_DESC = new TField("members", TType.LIST, (short)5);
  private static final TField TAGS_FIELD_DESC = new TField("tags", TType.SET, (short)6);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.SET, (short)7);
  private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", TType.SET, (short)8);
  private static final TField MILEAGES_FIELD_DESC = new TField("mileages", TType.SET, (short)9);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)10);
  /**
   * One factory per wire format; scheme() obtains a new codec from the chosen factory on every
   * call.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new RelationStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new RelationTupleSchemeFactory();

  /**
   * Assigning one of these public numbers directly does not raise its isset bit. Until
   * setXIsSet(true) or the chained setter is used, the value is left out of comparisons, hashing,
   * printing and writing.
   */
  public long id;
  public long version;
  public long changeset_id;
  public long owner_id;
  /**
   * Keeps member order; null means unset.
   */
  public List<RelationMember> members;
  /**
   * Each of the four sets is unset when null. The reader and the addTo methods build HashSets, so
   * elements that are equal collapse into one: two equal Tags read from the wire leave a single
   * entry.
   */
  public Set<Tag> tags;
  public Set<Resource> resources;
  public Set<Long> selector_ids;
  public Set<Mileage> mileages;
  public long deleted;
  /**
   * Bit positions in __isset_bitfield for the five primitive fields only. deleted uses bit 4
   * although its field id is 10, because the collections get no bits.
   */
  private static final int __ID_ISSET_ID = 0;
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __OWNER_ID_ISSET_ID = 3;
  private static final int __DELETED_ISSET_ID = 4;
  private byte __isset_bitfield = 0;
  /**
   * Metadata for all ten OPTIONAL fields, registered under Relation.class in the static block.
   * selector_ids is the only collection whose elements are plain I64 values (declared type name
   * ID); the other collections hold structs.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.OWNER_ID, new FieldMetaData("owner_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.MEMBERS, new FieldMetaData("members", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, RelationMember.class))));
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Tag.class))));
    tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Resource.class))));
    tmpMap.put(_Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new FieldValueMetaData(TType.I64, "ID"))));
    tmpMap.put(_Fields.MILEAGES, new FieldMetaData("mileages", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Mileage.class))));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Timestamp")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Relation.class, metaDataMap);
  }

  /**
   * Starts with no bits set and all five collections null, so nothing is written until fields are
   * set.
   */
  public Relation() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Relation(Relation other) {
    // Copying the whole bitfield keeps each numeric field's set or unset state along with its
    // value.
    __isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    this.owner_id = other.owner_id;
    // Each collection present in other is rebuilt. members goes into an ArrayList in the same
    // order, while tags, resources and mileages go into HashSets of new elements made with each
    // element type's copy constructor. selector_ids receives the Long values themselves, which
    // need no copy. Collections that are null in other stay null.
    if (other.isSetMembers()) {
      this.members = new ArrayList<RelationMember>(other.members.size());
      for (RelationMember _e : other.members) this.members.add(new RelationMember(_e));
    }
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
      for (Long _e : other.selector_ids) this.selector_ids.add(_e);
    }
    if (other.isSetMileages()) {
      this.mileages = new HashSet<Mileage>(other.mileages.size());
      for (Mileage _e : other.mileages) this.mileages.add(new Mileage(_e));
    }
    this.deleted = other.deleted;
  }

  public Relation deepCopy() {
    return new Relation(this);
  }

  /**
   * Clears every bit, zeroes the numbers and nulls all five collections, so every isSet method
   * then returns false.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.owner_id = 0;
    this.members = null;
    this.tags = null;
    this.resources = null;
    this.selector_ids = null;
    this.mileages = null;
    this.deleted = 0;
  }

  public long getId() { return this.id; }
  /**
   * Stores the value, raises the bit and returns this for chaining, e.g. new
   * Relation().setId(3).setOwner_id(9).
   */
  public Relation setId(long id) { this.id = id; setIdIsSet(true); return this; }
  public boolean isSetId() { return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID); }
  /**
   * Passing false hides the stored id from equals, hashCode, toString and the writers without
   * changing the number itself.
   */
  public void setIdIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value); }

  public long getVersion() { return this.version; }
  public Relation setVersion(long version) { this.version = version; setVersionIsSet(true); return this; }
  public boolean isSetVersion() { return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID); }
  public void setVersionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value); }

  public long getChangeset_id() { return this.changeset_id; }
  public Relation setChangeset_id(long changeset_id) { this.changeset_id = changeset_id; setChangeset_idIsSet(true); return this; }
  public boolean isSetChangeset_id() { return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID); }
  public void setChangeset_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value); }

  public long getOwner_id() { return this.owner_id; }
  public Relation setOwner_id(long owner_id) { this.owner_id = owner_id; setOwner_idIsSet(true); return this; }
  public boolean isSetOwner_id() { return EncodingUtils.testBit(__isset_bitfield, __OWNER_ID_ISSET_ID); }
  public void setOwner_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __OWNER_ID_ISSET_ID, value); }

  public List<RelationMember> getMembers() { return this.members; }
  /**
   * Keeps the caller's list reference rather than a copy, so the caller and this Relation share
   * one list. Passing null unsets members.
   */
  public Relation setMembers(List<RelationMember> members) { this.members = members; return this; }
  public boolean isSetMembers() { return this.members != null; }
  public int getMembersSize() { return (this.members == null) ? 0 : this.members.size(); }
  /**
   * Returns null, not an empty iterator, when the collection is unset; the other iterator getters
   * behave the same way.
   */
  public Iterator<RelationMember> getMembersIterator() { return (this.members == null) ? null : this.members.iterator(); }
  /**
   * Creates an ArrayList the first time it is called, which also makes isSetMembers true.
   */
  public void addToMembers(RelationMember elem) { if (this.members == null) this.members = new ArrayList<RelationMember>(); this.members.add(elem); }

  public Set<Tag> getTags() { return this.tags; }
  /**
   * Like the other collection setters, this stores the given Set itself, whatever its
   * implementation, and its iteration order later decides the order in which elements are written.
   */
  public Relation setTags(Set<Tag> tags) { this.tags = tags; return this; }
  public boolean isSetTags() { return this.tags != null; }
  public int getTagsSize() { return (this.tags == null) ? 0 : this.tags.size(); }
  public Iterator<Tag> getTagsIterator() { return (this.tags == null) ? null : this.tags.iterator(); }
  /**
   * Creates a HashSet on first use. Adding a Tag equal to one already present leaves the set
   * unchanged.
   */
  public void addToTags(Tag elem) { if (this.tags == null) this.tags = new HashSet<Tag>(); this.tags.add(elem); }

  public Set<Resource> getResources() { return this.resources; }
  public Relation setResources(Set<Resource> resources) { this.resources = resources; return this; }
  public boolean isSetResources() { return this.resources != null; }
  public int getResourcesSize() { return (this.resources == null) ? 0 : this.resources.size(); }
  public Iterator<Resource> getResourcesIterator() { return (this.resources == null) ? null : this.resources.iterator(); }
  public void addToResources(Resource elem) { if (this.resources == null) this.resources = new HashSet<Resource>(); this.resources.add(elem); }

  public Set<Long> getSelector_ids() { return this.selector_ids; }
  public Relation setSelector_ids(Set<Long> selector_ids) { this.selector_ids = selector_ids; return this; }
  public boolean isSetSelector_ids() { return this.selector_ids != null; }
  public int getSelector_idsSize() { return (this.selector_ids == null) ? 0 : this.selector_ids.size(); }
  public Iterator<Long> getSelector_idsIterator() { return (this.selector_ids == null) ? null : this.selector_ids.iterator(); }
  /**
   * The long is boxed when added, and an id already present is not added twice.
   */
  public void addToSelector_ids(long elem) { if (this.selector_ids == null) this.selector_ids = new HashSet<Long>(); this.selector_ids.add(elem); }

  public Set<Mileage> getMileages() { return this.mileages; }
  public Relation setMileages(Set<Mileage> mileages) { this.mileages = mileages; return this; }
  public boolean isSetMileages() { return this.mileages != null; }
  public int getMileagesSize() { return (this.mileages == null) ? 0 : this.mileages.size(); }
  public Iterator<Mileage> getMileagesIterator() { return (this.mileages == null) ? null : this.mileages.iterator(); }
  public void addToMileages(Mileage elem) { if (this.mileages == null) this.mileages = new HashSet<Mileage>(); this.mileages.add(elem); }

  public long getDeleted() { return this.deleted; }
  public Relation setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(true); return this; }
  public boolean isSetDeleted() { return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID); }
  public void setDeletedIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value); }

  /**
   * Linear scan over the ten constants. An id with no field, such as 0 or 11, returns null.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * The argument is cast to _Fields, so a null field throws NullPointerException from the switch.
   * The final throw is reached only by a constant that has no case.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case OWNER_ID: return isSetOwner_id();
    case MEMBERS: return isSetMembers();
    case TAGS: return isSetTags();
    case RESOURCES: return isSetResources();
    case SELECTOR_IDS: return isSetSelector_ids();
    case MILEAGES: return isSetMileages();
    case DELETED: return isSetDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Numbers come back boxed even when unset, e.g. 0 for an id never set, and collections are
   * returned live.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return getId();
    case VERSION: return getVersion();
    case CHANGESET_ID: return getChangeset_id();
    case OWNER_ID: return getOwner_id();
    case MEMBERS: return getMembers();
    case TAGS: return getTags();
    case RESOURCES: return getResources();
    case SELECTOR_IDS: return getSelector_ids();
    case MILEAGES: return getMileages();
    case DELETED: return getDeleted();
    }
    throw new IllegalStateException();
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(TFieldIdEnum field, Object value) {
    switch ((_Fields) field) {
    case ID: if (value == null) setIdIsSet(false); else setId((Long) value); break;
    case VERSION: if (value == null) setVersionIsSet(false); else setVersion((Long) value); break;
    case CHANGESET_ID: if (value == null) setChangeset_idIsSet(false); else setChangeset_id((Long) value); break;
    case OWNER_ID: if (value == null) setOwner_idIsSet(false); else setOwner_id((Long) value); break;
    case MEMBERS: setMembers((List<RelationMember>) value); break;
    case TAGS: setTags((Set<Tag>) value); break;
    case RESOURCES: setResources((Set<Resource>) value); break;
    case SELECTOR_IDS: setSelector_ids((Set<Long>) value); break;
    case MILEAGES: setMileages((Set<Mileage>) value); break;
    case DELETED: if (value == null) setDeletedIsSet(false); else setDeleted((Long) value); break;
    }
  }

  /**
   * Only another Relation can be equal; null and other types give false.
   */
  public boolean equals(Object that) {
    return that instanceof Relation && this.equals((Relation) that);
  }

  /**
   * Fields must match in presence and, when set, in value. The sets use Set.equals, so element
   * order never matters for tags, resources, selector_ids or mileages, while members must match
   * position by position.
   */
  public boolean equals(Relation that) {
    if (that == null) return false;
    if (this == that) return true;
    if (this.isSetId() != that.isSetId() || this.isSetId() && this.id != that.id) return false;
    if (this.isSetVersion() != that.isSetVersion() || this.isSetVersion() && this.version != that.version) return false;
    if (this.isSetChangeset_id() != that.isSetChangeset_id() || this.isSetChangeset_id() && this.changeset_id != that.changeset_id) return false;
    if (this.isSetOwner_id() != that.isSetOwner_id() || this.isSetOwner_id() && this.owner_id != that.owner_id) return false;
    if (this.isSetMembers() != that.isSetMembers() || this.isSetMembers() && !this.members.equals(that.members)) return false;
    if (this.isSetTags() != that.isSetTags() || this.isSetTags() && !this.tags.equals(that.tags)) return false;
    if (this.isSetResources() != that.isSetResources() || this.isSetResources() && !this.resources.equals(that.resources)) return false;
    if (this.isSetSelector_ids() != that.isSetSelector_ids() || this.isSetSelector_ids() && !this.selector_ids.equals(that.selector_ids)) return false;
    if (this.isSetMileages() != that.isSetMileages() || this.isSetMileages() && !this.mileages.equals(that.mileages)) return false;
    if (this.isSetDeleted() != that.isSetDeleted() || this.isSetDeleted() && this.deleted != that.deleted) return false;
    return true;
  }

  /**
   * For each of the ten fields it adds a presence marker, then the value only if set, multiplying
   * by 8191 each time and letting int overflow. Set hash codes sum their elements' hashes, so two
   * equal sets hash the same whatever their iteration order, which keeps this consistent with
   * equals.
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
    hashCode = hashCode * 8191 + (isSetMembers() ? 131071 : 524287);
    if (isSetMembers()) hashCode = hashCode * 8191 + members.hashCode();
    hashCode = hashCode * 8191 + (isSetTags() ? 131071 : 524287);
    if (isSetTags()) hashCode = hashCode * 8191 + tags.hashCode();
    hashCode = hashCode * 8191 + (isSetResources() ? 131071 : 524287);
    if (isSetResources()) hashCode = hashCode * 8191 + resources.hashCode();
    hashCode = hashCode * 8191 + (isSetSelector_ids() ? 131071 : 524287);
    if (isSetSelector_ids()) hashCode = hashCode * 8191 + selector_ids.hashCode();
    hashCode = hashCode * 8191 + (isSetMileages() ? 131071 : 524287);
    if (isSetMileages()) hashCode = hashCode * 8191 + mileages.hashCode();
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);
    return hashCode;
  }

  /**
   * Orders by class name when the classes differ. Otherwise it walks the fields in id order, with
   * unset sorting before set, and compares set values through TBaseHelper.compareTo. The first
   * non-zero result decides, and 0 means every field matched.
   */
  public int compareTo(Object o) {
    Relation other = (Relation) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId())) != 0) return lastComparison;
    if (isSetId() && (lastComparison = TBaseHelper.compareTo(this.id, other.id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion())) != 0) return lastComparison;
    if (isSetVersion() && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(other.isSetChangeset_id())) != 0) return lastComparison;
    if (isSetChangeset_id() && (lastComparison = TBaseHelper.compareTo(this.changeset_id, other.changeset_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetOwner_id()).compareTo(other.isSetOwner_id())) != 0) return lastComparison;
    if (isSetOwner_id() && (lastComparison = TBaseHelper.compareTo(this.owner_id, other.owner_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetMembers()).compareTo(other.isSetMembers())) != 0) return lastComparison;
    if (isSetMembers() && (lastComparison = TBaseHelper.compareTo(this.members, other.members)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetTags()).compareTo(other.isSetTags())) != 0) return lastComparison;
    if (isSetTags() && (lastComparison = TBaseHelper.compareTo(this.tags, other.tags)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetResources()).compareTo(other.isSetResources())) != 0) return lastComparison;
    if (isSetResources() && (lastComparison = TBaseHelper.compareTo(this.resources, other.resources)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSelector_ids()).compareTo(other.isSetSelector_ids())) != 0) return lastComparison;
    if (isSetSelector_ids() && (lastComparison = TBaseHelper.compareTo(this.selector_ids, other.selector_ids)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetMileages()).compareTo(other.isSetMileages())) != 0) return lastComparison;
    if (isSetMileages() && (lastComparison = TBaseHelper.compareTo(this.mileages, other.mileages)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted())) != 0) return lastComparison;
    if (isSetDeleted() && (lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted)) != 0) return lastComparison;
    return 0;
  }

  /**
   * Uses the codec for the protocol's scheme. Fields missing from the input are not reset, so
   * reading into a reused Relation can leave stale values and flags behind.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only set fields in id order, with collections printed by their own toString. A Relation
   * with only id 3 and selector_ids {5} set gives Relation(id:3, selector_ids:[5]).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Relation(");
    boolean first = true;
    if (isSetId()) { if (!first) sb.append(", "); sb.append("id:").append(this.id); first = false; }
    if (isSetVersion()) { if (!first) sb.append(", "); sb.append("version:").append(this.version); first = false; }
    if (isSetChangeset_id()) { if (!first) sb.append(", "); sb.append("changeset_id:").append(this.changeset_id); first = false; }
    if (isSetOwner_id()) { if (!first) sb.append(", "); sb.append("owner_id:").append(this.owner_id); first = false; }
    if (isSetMembers()) { if (!first) sb.append(", "); sb.append("members:").append(this.members); first = false; }
    if (isSetTags()) { if (!first) sb.append(", "); sb.append("tags:").append(this.tags); first = false; }
    if (isSetResources()) { if (!first) sb.append(", "); sb.append("resources:").append(this.resources); first = false; }
    if (isSetSelector_ids()) { if (!first) sb.append(", "); sb.append("selector_ids:").append(this.selector_ids); first = false; }
    if (isSetMileages()) { if (!first) sb.append(", "); sb.append("mileages:").append(this.mileages); first = false; }
    if (isSetDeleted()) { if (!first) sb.append(", "); sb.append("deleted:").append(this.deleted); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks, though both codecs call it around every read and write.
   */
  public static void validate() throws TException {
  }

  /**
   * Returns the tagged codec for protocols whose scheme is StandardScheme, and the tuple codec for
   * all others.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Field ids and names used by the tagged format and by fieldForId. Reordering these constants
     * does not change the wire ids, but changing an id breaks reading data written earlier.
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    OWNER_ID((short)4, "owner_id"),
    MEMBERS((short)5, "members"),
    TAGS((short)6, "tags"),
    RESOURCES((short)7, "resources"),
    SELECTOR_IDS((short)8, "selector_ids"),
    MILEAGES((short)9, "mileages"),
    DELETED((short)10, "deleted");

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

  private static class RelationStandardSchemeFactory implements SchemeFactory {
    public RelationStandardScheme getScheme() {
      return new RelationStandardScheme();
    }
  }

  private static class RelationTupleSchemeFactory implements SchemeFactory {
    public RelationTupleScheme getScheme() {
      return new RelationTupleScheme();
    }
  }

  private static class RelationStandardScheme extends StandardScheme<Relation> {

    /**
     * Loops over field headers until STOP. Each known id is stored only when its wire type
     * matches, and anything unknown or mistyped is skipped whole, so extra fields from another
     * writer do no harm.
     */
    public void read(TProtocol iprot, Relation struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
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
          case 5: // MEMBERS
            if (schemeField.type == TType.LIST) {
              {
                // The declared count sizes the list and bounds the loop. Each RelationMember is
                // created empty and then reads itself from the stream in order.
                TList _c = iprot.readListBegin();
                struct.members = new ArrayList<RelationMember>(_c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  RelationMember _elem;
                  _elem = new RelationMember();
                  _elem.read(iprot);
                  struct.members.add(_elem);
                }
                iprot.readListEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // TAGS
            if (schemeField.type == TType.SET) {
              {
                // The HashSet starts at twice the declared count so it does not need to grow while
                // it fills. Duplicate elements collapse, so the set can end smaller than the
                // count: three declared tags, two of them equal, leave two entries.
                TSet _c = iprot.readSetBegin();
                struct.tags = new HashSet<Tag>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  Tag _elem;
                  _elem = new Tag();
                  _elem.read(iprot);
                  struct.tags.add(_elem);
                }
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // RESOURCES
            if (schemeField.type == TType.SET) {
              {
                // Same pattern as tags: elements are read in order and added to a presized
                // HashSet, where duplicates merge.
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
          case 8: // SELECTOR_IDS
            if (schemeField.type == TType.SET) {
              {
                // Elements are bare I64 values read directly rather than structs, and they are
                // boxed when added to the set.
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
          case 9: // MILEAGES
            if (schemeField.type == TType.SET) {
              {
                TSet _c = iprot.readSetBegin();
                // Each Mileage is created empty and reads its own fields before being added, so a
                // Mileage equal to an earlier one is dropped.
                struct.mileages = new HashSet<Mileage>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  Mileage _elem;
                  _elem = new Mileage();
                  _elem.read(iprot);
                  struct.mileages.add(_elem);
                }
                iprot.readSetEnd();
              }
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // DELETED
            if (schemeField.type == TType.I64) {
              struct.deleted = iprot.readI64();
              struct.setDeletedIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    /**
     * Writes the set fields in id order, each behind its descriptor, and ends with a STOP marker.
     */
    public void write(TProtocol oprot, Relation struct) throws TException {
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
      if (struct.isSetMembers()) {
        oprot.writeFieldBegin(MEMBERS_FIELD_DESC);
        // The list header declares STRUCT elements and the current size, and members are then
        // written in list order.
        oprot.writeListBegin(new TList(TType.STRUCT, struct.members.size()));
        for (RelationMember _iter : struct.members) {
          _iter.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetTags()) {
        oprot.writeFieldBegin(TAGS_FIELD_DESC);
        // Set headers record STRUCT elements and the size taken before iterating. Elements are
        // written in the set's iteration order, which the reader does not depend on.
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
        // Declared as I64 elements. The loop unboxes each Long, so a null element in a
        // caller-supplied set throws NullPointerException here.
        oprot.writeSetBegin(new TSet(TType.I64, struct.selector_ids.size()));
        for (long _iter : struct.selector_ids) {
          oprot.writeI64(_iter);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetMileages()) {
        oprot.writeFieldBegin(MILEAGES_FIELD_DESC);
        oprot.writeSetBegin(new TSet(TType.STRUCT, struct.mileages.size()));
        for (Mileage _iter : struct.mileages) {
          _iter.write(oprot);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class RelationTupleScheme extends TupleScheme<Relation> {

    /**
     * Builds a ten-bit presence mask, where bit i stands for field id i+1, then writes each
     * present value in that order with no headers. With only tags and deleted set, the output is
     * mask bits 5 and 9, then the tag count and the tags, then the deleted value.
     */
    public void write(TProtocol prot, Relation struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetId()) optionals.set(0);
      if (struct.isSetVersion()) optionals.set(1);
      if (struct.isSetChangeset_id()) optionals.set(2);
      if (struct.isSetOwner_id()) optionals.set(3);
      if (struct.isSetMembers()) optionals.set(4);
      if (struct.isSetTags()) optionals.set(5);
      if (struct.isSetResources()) optionals.set(6);
      if (struct.isSetSelector_ids()) optionals.set(7);
      if (struct.isSetMileages()) optionals.set(8);
      if (struct.isSetDeleted()) optionals.set(9);
      oprot.writeBitSet(optionals, 10);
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
      if (struct.isSetMembers()) {
        // Each collection is prefixed by a bare I32 element count; its element type is not
        // written.
        oprot.writeI32(struct.members.size());
        for (RelationMember _iter : struct.members) {
          _iter.write(oprot);
        }
      }
      if (struct.isSetTags()) {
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
      if (struct.isSetMileages()) {
        oprot.writeI32(struct.mileages.size());
        for (Mileage _iter : struct.mileages) {
          _iter.write(oprot);
        }
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Mirrors the writer: it reads the ten-bit mask, then the flagged fields in the same order. If
     * the field order differs between writer and reader, everything after the first difference is
     * misread.
     */
    public void read(TProtocol prot, Relation struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(10);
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
        {
          // The reader itself fixes the element type in these TList and TSet objects, because the
          // tuple stream carries only the count.
          TList _c = new TList(TType.STRUCT, iprot.readI32());
          struct.members = new ArrayList<RelationMember>(_c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            RelationMember _elem;
            _elem = new RelationMember();
            _elem.read(iprot);
            struct.members.add(_elem);
          }
        }
      }
      if (incoming.get(5)) {
        {
          // Fills a HashSet sized to twice the count. Equal tags collapse, as in the tagged
          // reader.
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
      if (incoming.get(6)) {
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
      if (incoming.get(7)) {
        {
          // Reads count long values directly and adds them to the set; a repeated id is stored
          // once.
          TSet _c = new TSet(TType.I64, iprot.readI32());
          struct.selector_ids = new HashSet<Long>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            long _elem;
            _elem = iprot.readI64();
            struct.selector_ids.add(_elem);
          }
        }
      }
      if (incoming.get(8)) {
        {
          // Each Mileage reads itself from the stream before it is added to the set.
          TSet _c = new TSet(TType.STRUCT, iprot.readI32());
          struct.mileages = new HashSet<Mileage>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            Mileage _elem;
            _elem = new Mileage();
            _elem.read(iprot);
            struct.mileages.add(_elem);
          }
        }
      }
      // deleted is the last field read, matching its last place in the writer.
      if (incoming.get(9)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet(true);
      }
    }
  }
}
