/*
 * Holds one resource record with fourteen optional fields and converts it to and from the Apache
 * Thrift wire formats. The fields are ids and versions, a mime string, pixel sizes, a byte size,
 * two nested Data structs, a set of Tag structs and a recursive set of child Resource records.
 * Presence is tracked per field: the nine primitives use bits in __isset_bitfield, and the five
 * reference fields count as present when they are non-null. Equality, hashing, ordering, toString
 * and both encodings consult that presence and ignore the stored value of any unset field. read
 * and write pick the standard or the tuple scheme from the protocol they are handed.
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
 * A Resource (photo, document, comment...) attached to an object, with its data and
 * its own tags and child resources.
 */
public class Resource implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Descriptors give the name, wire type and field id that the standard scheme writes in each
   * field header. The ids 1 to 14 must match the _Fields constants and the case labels in
   * ResourceStandardScheme.read, or fields will be skipped on read.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Resource");
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.I64, (short)2);
  private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", TType.I64, (short)3);
  private static final TField OWNER_ID_FIELD_DESC = new TField("owner_id", TType.I64, (short)4);
  private static final TField MIME_FIELD_DESC = new TField("mime", TType.STRING, (short)5);
  private static final TField WIDTH_PX_FIELD_DESC = new TField("width_px", TType.I32, (short)6);
  private static final TField HEIGHT_PX_FIELD_DESC = new TField("height_px", TType.I32, (short)7);
  private static final TField SIZEBYTES_FIELD_DESC = new TField("sizebytes", TType.I64, (short)8);
  private static final TField PREVIEW_FIELD_DESC = new TField("preview", TType.STRUCT, (short)9);
  private static final TField FULL_FIELD_DESC = new TField("full", TType.STRUCT, (short)10);
  private static final TField TAGS_FIELD_DESC = new TField("tags", TType.SET, (short)11);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.SET, (short)12);
  private static final TField DATA_VERSION_FIELD_DESC = new TField("data_version", TType.I64, (short)13);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)14);
  /**
   * There is one factory per encoding; scheme() chooses between them for each read or write call.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ResourceStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ResourceTupleSchemeFactory();

  /**
   * Writing a primitive field directly does not set its presence bit, so isSetX stays false.
   * write, equals, hashCode and toString then treat the value as absent. The setX methods set the
   * value and the bit together.
   */
  public long id;
  public long version;
  public long changeset_id;
  public long owner_id;
  /**
   * mime, preview, full, tags and resources have no presence bit; for these fields, null means
   * unset.
   */
  public String mime;
  public int width_px;
  public int height_px;
  public long sizebytes;
  public Data preview;
  public Data full;
  public Set<Tag> tags;
  public Set<Resource> resources;
  public long data_version;
  public long deleted;
  /**
   * These are bit positions 0 to 8 inside __isset_bitfield, one per primitive field. They are
   * neither the Thrift field ids nor the tuple-scheme bit positions: width_px is bit 4 here, but
   * field id 6 and tuple bit 5.
   */
  private static final int __ID_ISSET_ID = 0;
  private static final int __VERSION_ISSET_ID = 1;
  private static final int __CHANGESET_ID_ISSET_ID = 2;
  private static final int __OWNER_ID_ISSET_ID = 3;
  private static final int __WIDTH_PX_ISSET_ID = 4;
  private static final int __HEIGHT_PX_ISSET_ID = 5;
  private static final int __SIZEBYTES_ISSET_ID = 6;
  private static final int __DATA_VERSION_ISSET_ID = 7;
  private static final int __DELETED_ISSET_ID = 8;
  /**
   * A short offers sixteen bits, of which the nine constants above use bits 0 to 8; zero means
   * every primitive field is unset.
   */
  private short __isset_bitfield = 0;
  /**
   * Holds per-field metadata keyed by _Fields, used by Thrift's reflective helpers rather than by
   * the read and write paths in this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in _Fields declaration order. Every field is marked OPTIONAL, which is
    // why validate has nothing to check.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.OWNER_ID, new FieldMetaData("owner_id", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "ID")));
    tmpMap.put(_Fields.MIME, new FieldMetaData("mime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.WIDTH_PX, new FieldMetaData("width_px", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.HEIGHT_PX, new FieldMetaData("height_px", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32, "Integer")));
    tmpMap.put(_Fields.SIZEBYTES, new FieldMetaData("sizebytes", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Long")));
    tmpMap.put(_Fields.PREVIEW, new FieldMetaData("preview", TFieldRequirementType.OPTIONAL, new StructMetaData(TType.STRUCT, Data.class)));
    tmpMap.put(_Fields.FULL, new FieldMetaData("full", TFieldRequirementType.OPTIONAL, new StructMetaData(TType.STRUCT, Data.class)));
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Tag.class))));
    tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Resource.class))));
    tmpMap.put(_Fields.DATA_VERSION, new FieldMetaData("data_version", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Version")));
    tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64, "Timestamp")));
    // The map is wrapped read-only and then registered under Resource.class, so Thrift's metadata
    // lookups by class return it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Resource.class, metaDataMap);
  }

  /**
   * Leaves every primitive unset with value 0 and every reference field null, so a fresh instance
   * has no fields present.
   */
  public Resource() {
  }

  /** Performs a deep copy on <i>other</i>. */
  public Resource(Resource other) {
    // Copying the whole bitfield at once gives the copy the same primitive presence as the source
    // without calling each setter; the primitive values are then copied whether set or not.
    __isset_bitfield = other.__isset_bitfield;
    this.id = other.id;
    this.version = other.version;
    this.changeset_id = other.changeset_id;
    this.owner_id = other.owner_id;
    // The mime String reference is shared. preview and full go through Data's copy constructor,
    // and each tag goes through Tag's. Each child resource re-enters this constructor, so the
    // whole tree of nested resources is copied level by level. Unset references stay null.
    if (other.isSetMime()) this.mime = other.mime;
    this.width_px = other.width_px;
    this.height_px = other.height_px;
    this.sizebytes = other.sizebytes;
    if (other.isSetPreview()) this.preview = new Data(other.preview);
    if (other.isSetFull()) this.full = new Data(other.full);
    if (other.isSetTags()) {
      // The new set is sized from the source set before the element copies are added.
      this.tags = new HashSet<Tag>(other.tags.size());
      for (Tag _e : other.tags) this.tags.add(new Tag(_e));
    }
    if (other.isSetResources()) {
      this.resources = new HashSet<Resource>(other.resources.size());
      for (Resource _e : other.resources) this.resources.add(new Resource(_e));
    }
    this.data_version = other.data_version;
    this.deleted = other.deleted;
  }

  /**
   * Delegates to the copy constructor, so the result is equal to this instance but shares none of
   * its nested Data, Tag or Resource objects.
   */
  public Resource deepCopy() {
    return new Resource(this);
  }

  /**
   * Zeroing the bitfield unsets all nine primitives in one step. The values are reset to 0 as
   * well, so getters on a cleared instance return 0 rather than stale data.
   */
  public void clear() {
    __isset_bitfield = 0;
    this.id = 0;
    this.version = 0;
    this.changeset_id = 0;
    this.owner_id = 0;
    this.mime = null;
    this.width_px = 0;
    this.height_px = 0;
    this.sizebytes = 0;
    this.preview = null;
    this.full = null;
    this.tags = null;
    this.resources = null;
    this.data_version = 0;
    this.deleted = 0;
  }

  /**
   * Getters return the stored value even when the field is unset, so 0 can mean either. The
   * setters mark the field present and return this for chaining, as in new
   * Resource().setId(5).setVersion(2). Calling setIdIsSet(false) clears only the bit and keeps the
   * value.
   */
  public long getId() { return this.id; }
  public Resource setId(long id) { this.id = id; setIdIsSet(true); return this; }
  public boolean isSetId() { return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID); }
  public void setIdIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value); }

  public long getVersion() { return this.version; }
  public Resource setVersion(long version) { this.version = version; setVersionIsSet(true); return this; }
  public boolean isSetVersion() { return EncodingUtils.testBit(__isset_bitfield, __VERSION_ISSET_ID); }
  public void setVersionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSION_ISSET_ID, value); }

  public long getChangeset_id() { return this.changeset_id; }
  public Resource setChangeset_id(long changeset_id) { this.changeset_id = changeset_id; setChangeset_idIsSet(true); return this; }
  public boolean isSetChangeset_id() { return EncodingUtils.testBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID); }
  public void setChangeset_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CHANGESET_ID_ISSET_ID, value); }

  public long getOwner_id() { return this.owner_id; }
  public Resource setOwner_id(long owner_id) { this.owner_id = owner_id; setOwner_idIsSet(true); return this; }
  public boolean isSetOwner_id() { return EncodingUtils.testBit(__isset_bitfield, __OWNER_ID_ISSET_ID); }
  public void setOwner_idIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __OWNER_ID_ISSET_ID, value); }

  /**
   * No separate flag exists for mime, so setMime(null) is the way to unset it.
   */
  public String getMime() { return this.mime; }
  public Resource setMime(String mime) { this.mime = mime; return this; }
  public boolean isSetMime() { return this.mime != null; }

  public int getWidth_px() { return this.width_px; }
  public Resource setWidth_px(int width_px) { this.width_px = width_px; setWidth_pxIsSet(true); return this; }
  public boolean isSetWidth_px() { return EncodingUtils.testBit(__isset_bitfield, __WIDTH_PX_ISSET_ID); }
  public void setWidth_pxIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WIDTH_PX_ISSET_ID, value); }

  public int getHeight_px() { return this.height_px; }
  public Resource setHeight_px(int height_px) { this.height_px = height_px; setHeight_pxIsSet(true); return this; }
  public boolean isSetHeight_px() { return EncodingUtils.testBit(__isset_bitfield, __HEIGHT_PX_ISSET_ID); }
  public void setHeight_pxIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __HEIGHT_PX_ISSET_ID, value); }

  public long getSizebytes() { return this.sizebytes; }
  public Resource setSizebytes(long sizebytes) { this.sizebytes = sizebytes; setSizebytesIsSet(true); return this; }
  public boolean isSetSizebytes() { return EncodingUtils.testBit(__isset_bitfield, __SIZEBYTES_ISSET_ID); }
  public void setSizebytesIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SIZEBYTES_ISSET_ID, value); }

  public Data getPreview() { return this.preview; }
  public Resource setPreview(Data preview) { this.preview = preview; return this; }
  public boolean isSetPreview() { return this.preview != null; }

  public Data getFull() { return this.full; }
  public Resource setFull(Data full) { this.full = full; return this; }
  public boolean isSetFull() { return this.full != null; }

  /**
   * Returns the live set held by this record, so changes made through it alter the record. The
   * same is true of a set passed to setTags.
   */
  public Set<Tag> getTags() { return this.tags; }
  public Resource setTags(Set<Tag> tags) { this.tags = tags; return this; }
  public boolean isSetTags() { return this.tags != null; }
  /**
   * Returns 0 both for an unset field and for an empty set; use isSetTags to tell them apart.
   */
  public int getTagsSize() { return (this.tags == null) ? 0 : this.tags.size(); }
  /**
   * Returns null rather than an empty iterator when tags is unset.
   */
  public Iterator<Tag> getTagsIterator() { return (this.tags == null) ? null : this.tags.iterator(); }
  /**
   * Creates the set on the first add, which also makes tags count as present. An element equal to
   * one already held is not added again.
   */
  public void addToTags(Tag elem) { if (this.tags == null) this.tags = new HashSet<Tag>(); this.tags.add(elem); }

  public Set<Resource> getResources() { return this.resources; }
  public Resource setResources(Set<Resource> resources) { this.resources = resources; return this; }
  public boolean isSetResources() { return this.resources != null; }
  public int getResourcesSize() { return (this.resources == null) ? 0 : this.resources.size(); }
  public Iterator<Resource> getResourcesIterator() { return (this.resources == null) ? null : this.resources.iterator(); }
  /**
   * Works like addToTags: the first call creates the set and marks resources present.
   */
  public void addToResources(Resource elem) { if (this.resources == null) this.resources = new HashSet<Resource>(); this.resources.add(elem); }

  public long getData_version() { return this.data_version; }
  public Resource setData_version(long data_version) { this.data_version = data_version; setData_versionIsSet(true); return this; }
  public boolean isSetData_version() { return EncodingUtils.testBit(__isset_bitfield, __DATA_VERSION_ISSET_ID); }
  public void setData_versionIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DATA_VERSION_ISSET_ID, value); }

  public long getDeleted() { return this.deleted; }
  public Resource setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(true); return this; }
  public boolean isSetDeleted() { return EncodingUtils.testBit(__isset_bitfield, __DELETED_ISSET_ID); }
  public void setDeletedIsSet(boolean value) { __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DELETED_ISSET_ID, value); }

  /**
   * Scans the fourteen constants in order and returns null for an id that matches none, for
   * example 0 or 15.
   */
  public _Fields fieldForId(int fieldId) {
    for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
    return null;
  }

  /**
   * The cast throws ClassCastException for a TFieldIdEnum that is not a _Fields constant. A null
   * field fails in the switch. Each constant returns inside the switch, so the final throw is
   * reached by no constant.
   */
  public boolean isSet(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return isSetId();
    case VERSION: return isSetVersion();
    case CHANGESET_ID: return isSetChangeset_id();
    case OWNER_ID: return isSetOwner_id();
    case MIME: return isSetMime();
    case WIDTH_PX: return isSetWidth_px();
    case HEIGHT_PX: return isSetHeight_px();
    case SIZEBYTES: return isSetSizebytes();
    case PREVIEW: return isSetPreview();
    case FULL: return isSetFull();
    case TAGS: return isSetTags();
    case RESOURCES: return isSetResources();
    case DATA_VERSION: return isSetData_version();
    case DELETED: return isSetDeleted();
    }
    throw new IllegalStateException();
  }

  /**
   * Primitives come back boxed. An unset primitive still yields its stored number, such as Long 0,
   * so check isSet first.
   */
  public Object getFieldValue(TFieldIdEnum field) {
    switch ((_Fields) field) {
    case ID: return getId();
    case VERSION: return getVersion();
    case CHANGESET_ID: return getChangeset_id();
    case OWNER_ID: return getOwner_id();
    case MIME: return getMime();
    case WIDTH_PX: return getWidth_px();
    case HEIGHT_PX: return getHeight_px();
    case SIZEBYTES: return getSizebytes();
    case PREVIEW: return getPreview();
    case FULL: return getFull();
    case TAGS: return getTags();
    case RESOURCES: return getResources();
    case DATA_VERSION: return getData_version();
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
    case MIME: setMime((String) value); break;
    case WIDTH_PX: if (value == null) setWidth_pxIsSet(false); else setWidth_px((Integer) value); break;
    case HEIGHT_PX: if (value == null) setHeight_pxIsSet(false); else setHeight_px((Integer) value); break;
    case SIZEBYTES: if (value == null) setSizebytesIsSet(false); else setSizebytes((Long) value); break;
    case PREVIEW: setPreview((Data) value); break;
    case FULL: setFull((Data) value); break;
    case TAGS: setTags((Set<Tag>) value); break;
    case RESOURCES: setResources((Set<Resource>) value); break;
    case DATA_VERSION: if (value == null) setData_versionIsSet(false); else setData_version((Long) value); break;
    case DELETED: if (value == null) setDeletedIsSet(false); else setDeleted((Long) value); break;
    }
  }

  /**
   * Any non-Resource argument, null included, yields false.
   */
  public boolean equals(Object that) {
    return that instanceof Resource && this.equals((Resource) that);
  }

  /**
   * Each field must have the same presence on both sides, and values are compared only when both
   * are set. Two records whose id is unset are equal on id even if one holds 7 and the other 0.
   * Nested structs and sets use their own equals.
   */
  public boolean equals(Resource that) {
    if (that == null) return false;
    if (this == that) return true;
    if (this.isSetId() != that.isSetId() || this.isSetId() && this.id != that.id) return false;
    if (this.isSetVersion() != that.isSetVersion() || this.isSetVersion() && this.version != that.version) return false;
    if (this.isSetChangeset_id() != that.isSetChangeset_id() || this.isSetChangeset_id() && this.changeset_id != that.changeset_id) return false;
    if (this.isSetOwner_id() != that.isSetOwner_id() || this.isSetOwner_id() && this.owner_id != that.owner_id) return false;
    if (this.isSetMime() != that.isSetMime() || this.isSetMime() && !this.mime.equals(that.mime)) return false;
    if (this.isSetWidth_px() != that.isSetWidth_px() || this.isSetWidth_px() && this.width_px != that.width_px) return false;
    if (this.isSetHeight_px() != that.isSetHeight_px() || this.isSetHeight_px() && this.height_px != that.height_px) return false;
    if (this.isSetSizebytes() != that.isSetSizebytes() || this.isSetSizebytes() && this.sizebytes != that.sizebytes) return false;
    if (this.isSetPreview() != that.isSetPreview() || this.isSetPreview() && !this.preview.equals(that.preview)) return false;
    if (this.isSetFull() != that.isSetFull() || this.isSetFull() && !this.full.equals(that.full)) return false;
    if (this.isSetTags() != that.isSetTags() || this.isSetTags() && !this.tags.equals(that.tags)) return false;
    if (this.isSetResources() != that.isSetResources() || this.isSetResources() && !this.resources.equals(that.resources)) return false;
    if (this.isSetData_version() != that.isSetData_version() || this.isSetData_version() && this.data_version != that.data_version) return false;
    if (this.isSetDeleted() != that.isSetDeleted() || this.isSetDeleted() && this.deleted != that.deleted) return false;
    return true;
  }

  /**
   * Each field adds a marker, 131071 when set and 524287 when unset, then its value hash if set,
   * multiplying by 8191 at every step. For only id=5 set, the first steps give
   * 1*8191+131071=139262, then 139262*8191+5=1140695047. Later steps wrap around on int overflow.
   * Because unset values never contribute, the result agrees with equals.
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
    hashCode = hashCode * 8191 + (isSetMime() ? 131071 : 524287);
    if (isSetMime()) hashCode = hashCode * 8191 + mime.hashCode();
    hashCode = hashCode * 8191 + (isSetWidth_px() ? 131071 : 524287);
    if (isSetWidth_px()) hashCode = hashCode * 8191 + width_px;
    hashCode = hashCode * 8191 + (isSetHeight_px() ? 131071 : 524287);
    if (isSetHeight_px()) hashCode = hashCode * 8191 + height_px;
    hashCode = hashCode * 8191 + (isSetSizebytes() ? 131071 : 524287);
    if (isSetSizebytes()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(sizebytes);
    hashCode = hashCode * 8191 + (isSetPreview() ? 131071 : 524287);
    if (isSetPreview()) hashCode = hashCode * 8191 + preview.hashCode();
    hashCode = hashCode * 8191 + (isSetFull() ? 131071 : 524287);
    if (isSetFull()) hashCode = hashCode * 8191 + full.hashCode();
    hashCode = hashCode * 8191 + (isSetTags() ? 131071 : 524287);
    if (isSetTags()) hashCode = hashCode * 8191 + tags.hashCode();
    hashCode = hashCode * 8191 + (isSetResources() ? 131071 : 524287);
    if (isSetResources()) hashCode = hashCode * 8191 + resources.hashCode();
    hashCode = hashCode * 8191 + (isSetData_version() ? 131071 : 524287);
    if (isSetData_version()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(data_version);
    hashCode = hashCode * 8191 + (isSetDeleted() ? 131071 : 524287);
    if (isSetDeleted()) hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);
    return hashCode;
  }

  /**
   * A non-Resource argument throws ClassCastException in the cast. The class-name comparison only
   * matters when one side is a subclass.
   */
  public int compareTo(Object o) {
    Resource other = (Resource) o;
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    // Fields are compared in id order. For each field, unset sorts before set because false is
    // less than true, and set values are then compared. A record with id unset is less than one
    // with id 1 whatever its other fields hold.
    int lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId())) != 0) return lastComparison;
    if (isSetId() && (lastComparison = TBaseHelper.compareTo(this.id, other.id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion())) != 0) return lastComparison;
    if (isSetVersion() && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetChangeset_id()).compareTo(other.isSetChangeset_id())) != 0) return lastComparison;
    if (isSetChangeset_id() && (lastComparison = TBaseHelper.compareTo(this.changeset_id, other.changeset_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetOwner_id()).compareTo(other.isSetOwner_id())) != 0) return lastComparison;
    if (isSetOwner_id() && (lastComparison = TBaseHelper.compareTo(this.owner_id, other.owner_id)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetMime()).compareTo(other.isSetMime())) != 0) return lastComparison;
    if (isSetMime() && (lastComparison = TBaseHelper.compareTo(this.mime, other.mime)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetWidth_px()).compareTo(other.isSetWidth_px())) != 0) return lastComparison;
    if (isSetWidth_px() && (lastComparison = TBaseHelper.compareTo(this.width_px, other.width_px)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetHeight_px()).compareTo(other.isSetHeight_px())) != 0) return lastComparison;
    if (isSetHeight_px() && (lastComparison = TBaseHelper.compareTo(this.height_px, other.height_px)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetSizebytes()).compareTo(other.isSetSizebytes())) != 0) return lastComparison;
    if (isSetSizebytes() && (lastComparison = TBaseHelper.compareTo(this.sizebytes, other.sizebytes)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetPreview()).compareTo(other.isSetPreview())) != 0) return lastComparison;
    if (isSetPreview() && (lastComparison = TBaseHelper.compareTo(this.preview, other.preview)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetFull()).compareTo(other.isSetFull())) != 0) return lastComparison;
    if (isSetFull() && (lastComparison = TBaseHelper.compareTo(this.full, other.full)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetTags()).compareTo(other.isSetTags())) != 0) return lastComparison;
    if (isSetTags() && (lastComparison = TBaseHelper.compareTo(this.tags, other.tags)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetResources()).compareTo(other.isSetResources())) != 0) return lastComparison;
    if (isSetResources() && (lastComparison = TBaseHelper.compareTo(this.resources, other.resources)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetData_version()).compareTo(other.isSetData_version())) != 0) return lastComparison;
    if (isSetData_version() && (lastComparison = TBaseHelper.compareTo(this.data_version, other.data_version)) != 0) return lastComparison;
    if ((lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted())) != 0) return lastComparison;
    if (isSetDeleted() && (lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted)) != 0) return lastComparison;
    return 0;
  }

  /**
   * Fields absent from the stream keep their current values, because read does not clear the
   * record first; call clear() before reusing an instance.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * The encoding is chosen from the protocol, as in read; both sides must use the same kind of
   * protocol.
   */
  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only the present fields, separated by ", ". The first flag suppresses the separator
   * before the first one, so a record with only id=5 prints Resource(id:5). Nested structs and
   * child resources print through their own toString.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("Resource(");
    boolean first = true;
    if (isSetId()) { if (!first) sb.append(", "); sb.append("id:").append(this.id); first = false; }
    if (isSetVersion()) { if (!first) sb.append(", "); sb.append("version:").append(this.version); first = false; }
    if (isSetChangeset_id()) { if (!first) sb.append(", "); sb.append("changeset_id:").append(this.changeset_id); first = false; }
    if (isSetOwner_id()) { if (!first) sb.append(", "); sb.append("owner_id:").append(this.owner_id); first = false; }
    if (isSetMime()) { if (!first) sb.append(", "); sb.append("mime:").append(this.mime); first = false; }
    if (isSetWidth_px()) { if (!first) sb.append(", "); sb.append("width_px:").append(this.width_px); first = false; }
    if (isSetHeight_px()) { if (!first) sb.append(", "); sb.append("height_px:").append(this.height_px); first = false; }
    if (isSetSizebytes()) { if (!first) sb.append(", "); sb.append("sizebytes:").append(this.sizebytes); first = false; }
    if (isSetPreview()) { if (!first) sb.append(", "); sb.append("preview:").append(this.preview); first = false; }
    if (isSetFull()) { if (!first) sb.append(", "); sb.append("full:").append(this.full); first = false; }
    if (isSetTags()) { if (!first) sb.append(", "); sb.append("tags:").append(this.tags); first = false; }
    if (isSetResources()) { if (!first) sb.append(", "); sb.append("resources:").append(this.resources); first = false; }
    if (isSetData_version()) { if (!first) sb.append(", "); sb.append("data_version:").append(this.data_version); first = false; }
    if (isSetDeleted()) { if (!first) sb.append(", "); sb.append("deleted:").append(this.deleted); first = false; }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has nothing to check because every field is optional. The standard scheme calls it after
   * reading and before writing, but the tuple scheme never calls it.
   */
  public static void validate() throws TException {
  }

  /**
   * Protocols whose scheme is StandardScheme get the field-tagged encoding; any other protocol
   * gets the tuple encoding. A new scheme object is made for each call.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs a Thrift field id with its wire name. The tuple scheme uses bit position
     * id minus 1, so the order and ids here fix both encodings.
     */
    ID((short)1, "id"),
    VERSION((short)2, "version"),
    CHANGESET_ID((short)3, "changeset_id"),
    OWNER_ID((short)4, "owner_id"),
    MIME((short)5, "mime"),
    WIDTH_PX((short)6, "width_px"),
    HEIGHT_PX((short)7, "height_px"),
    SIZEBYTES((short)8, "sizebytes"),
    PREVIEW((short)9, "preview"),
    FULL((short)10, "full"),
    TAGS((short)11, "tags"),
    RESOURCES((short)12, "resources"),
    DATA_VERSION((short)13, "data_version"),
    DELETED((short)14, "deleted");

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
   * Each call returns a new scheme; the schemes keep no state between calls.
   */
  private static class ResourceStandardSchemeFactory implements SchemeFactory {
    public ResourceStandardScheme getScheme() {
      return new ResourceStandardScheme();
    }
  }

  private static class ResourceTupleSchemeFactory implements SchemeFactory {
    public ResourceTupleScheme getScheme() {
      return new ResourceTupleScheme();
    }
  }

  private static class ResourceStandardScheme extends StandardScheme<Resource> {

    /**
     * Reads field headers until STOP and dispatches on the field id, so fields may arrive in any
     * order. If an id appears twice, the later value wins.
     */
    public void read(TProtocol iprot, Resource struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) break;
        switch (schemeField.id) {
          // Every case checks the wire type first. A field whose type does not match is skipped
          // and left unchanged instead of failing the whole read.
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
          case 5: // MIME
            if (schemeField.type == TType.STRING) {
              // No bit is set here, because a non-null mime already counts as present.
              struct.mime = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // WIDTH_PX
            if (schemeField.type == TType.I32) {
              struct.width_px = iprot.readI32();
              struct.setWidth_pxIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // HEIGHT_PX
            if (schemeField.type == TType.I32) {
              struct.height_px = iprot.readI32();
              struct.setHeight_pxIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // SIZEBYTES
            if (schemeField.type == TType.I64) {
              struct.sizebytes = iprot.readI64();
              struct.setSizebytesIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // PREVIEW
            if (schemeField.type == TType.STRUCT) {
              // A new Data replaces any earlier preview before it reads its own fields from the
              // same protocol.
              struct.preview = new Data();
              struct.preview.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // FULL
            if (schemeField.type == TType.STRUCT) {
              struct.full = new Data();
              struct.full.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // TAGS
            if (schemeField.type == TType.SET) {
              {
                // Only the size from the set header is used; the element type it declares is not
                // checked. The capacity is twice the count, so 3 elements give 6. A negative count
                // makes the HashSet constructor throw IllegalArgumentException. Equal tags
                // collapse into one entry.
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
          case 12: // RESOURCES
            if (schemeField.type == TType.SET) {
              {
                TSet _c = iprot.readSetBegin();
                struct.resources = new HashSet<Resource>(2 * _c.size);
                for (int _i = 0; _i < _c.size; ++_i) {
                  Resource _elem;
                  // Each child resource reads itself through this same scheme, so nesting depth
                  // follows the stream and is limited only by the call stack.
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
          case 13: // DATA_VERSION
            if (schemeField.type == TType.I64) {
              struct.data_version = iprot.readI64();
              struct.setData_versionIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // DELETED
            if (schemeField.type == TType.I64) {
              struct.deleted = iprot.readI64();
              struct.setDeletedIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown field ids are skipped, so a sender with extra fields can still be read.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // This closes every field, skipped ones included, so the protocol stays aligned for the
        // next header.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    /**
     * Writes only present fields, in ascending id order, each behind a header. An unset field is
     * simply absent from the stream, and the reader then keeps its own value for it.
     */
    public void write(TProtocol oprot, Resource struct) throws TException {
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
      if (struct.isSetMime()) {
        oprot.writeFieldBegin(MIME_FIELD_DESC);
        oprot.writeString(struct.mime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetWidth_px()) {
        oprot.writeFieldBegin(WIDTH_PX_FIELD_DESC);
        oprot.writeI32(struct.width_px);
        oprot.writeFieldEnd();
      }
      if (struct.isSetHeight_px()) {
        oprot.writeFieldBegin(HEIGHT_PX_FIELD_DESC);
        oprot.writeI32(struct.height_px);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSizebytes()) {
        oprot.writeFieldBegin(SIZEBYTES_FIELD_DESC);
        oprot.writeI64(struct.sizebytes);
        oprot.writeFieldEnd();
      }
      if (struct.isSetPreview()) {
        oprot.writeFieldBegin(PREVIEW_FIELD_DESC);
        struct.preview.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.isSetFull()) {
        oprot.writeFieldBegin(FULL_FIELD_DESC);
        struct.full.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.isSetTags()) {
        oprot.writeFieldBegin(TAGS_FIELD_DESC);
        // The set header records the element type STRUCT and the element count. Elements follow in
        // HashSet iteration order, so two equal sets may be written in different orders.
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
      if (struct.isSetData_version()) {
        oprot.writeFieldBegin(DATA_VERSION_FIELD_DESC);
        oprot.writeI64(struct.data_version);
        oprot.writeFieldEnd();
      }
      if (struct.isSetDeleted()) {
        oprot.writeFieldBegin(DELETED_FIELD_DESC);
        oprot.writeI64(struct.deleted);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the read loop on the receiving side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Writes a presence bitmap followed by the bare values, with no field ids or types. Both sides
   * must therefore agree exactly on the field list and its order.
   */
  private static class ResourceTupleScheme extends TupleScheme<Resource> {

    public void write(TProtocol prot, Resource struct) throws TException {
      // The cast fails with ClassCastException unless the protocol is a TTupleProtocol.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i means the field with id i+1 is present. With only id and mime set, bits 0 and 4 are
      // on, and only those two values follow.
      BitSet optionals = new BitSet();
      if (struct.isSetId()) optionals.set(0);
      if (struct.isSetVersion()) optionals.set(1);
      if (struct.isSetChangeset_id()) optionals.set(2);
      if (struct.isSetOwner_id()) optionals.set(3);
      if (struct.isSetMime()) optionals.set(4);
      if (struct.isSetWidth_px()) optionals.set(5);
      if (struct.isSetHeight_px()) optionals.set(6);
      if (struct.isSetSizebytes()) optionals.set(7);
      if (struct.isSetPreview()) optionals.set(8);
      if (struct.isSetFull()) optionals.set(9);
      if (struct.isSetTags()) optionals.set(10);
      if (struct.isSetResources()) optionals.set(11);
      if (struct.isSetData_version()) optionals.set(12);
      if (struct.isSetDeleted()) optionals.set(13);
      // Exactly fourteen bits are written, one per field, including the unset ones.
      oprot.writeBitSet(optionals, 14);
      // Values follow in bit order without headers. Reordering these blocks without changing read
      // to match would desynchronise the two sides.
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
      if (struct.isSetMime()) {
        oprot.writeString(struct.mime);
      }
      if (struct.isSetWidth_px()) {
        oprot.writeI32(struct.width_px);
      }
      if (struct.isSetHeight_px()) {
        oprot.writeI32(struct.height_px);
      }
      if (struct.isSetSizebytes()) {
        oprot.writeI64(struct.sizebytes);
      }
      if (struct.isSetPreview()) {
        struct.preview.write(oprot);
      }
      if (struct.isSetFull()) {
        struct.full.write(oprot);
      }
      if (struct.isSetTags()) {
        // The set is written as a plain i32 count followed by its elements, without a set header.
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
      if (struct.isSetData_version()) {
        oprot.writeI64(struct.data_version);
      }
      if (struct.isSetDeleted()) {
        oprot.writeI64(struct.deleted);
      }
    }

    /**
     * Mirrors write block for block. There are no headers, so unknown or mistyped fields cannot be
     * skipped, and validate is not called afterward.
     */
    public void read(TProtocol prot, Resource struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads back the same fourteen presence bits that write produced.
      BitSet incoming = iprot.readBitSet(14);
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
      // As in the standard scheme, a present mime becomes non-null without any bit being set.
      if (incoming.get(4)) {
        struct.mime = iprot.readString();
      }
      if (incoming.get(5)) {
        struct.width_px = iprot.readI32();
        struct.setWidth_pxIsSet(true);
      }
      if (incoming.get(6)) {
        struct.height_px = iprot.readI32();
        struct.setHeight_pxIsSet(true);
      }
      if (incoming.get(7)) {
        struct.sizebytes = iprot.readI64();
        struct.setSizebytesIsSet(true);
      }
      if (incoming.get(8)) {
        struct.preview = new Data();
        struct.preview.read(iprot);
      }
      if (incoming.get(9)) {
        struct.full = new Data();
        struct.full.read(iprot);
      }
      if (incoming.get(10)) {
        {
          // The TSet only carries the count read from the stream; its element type is assumed to
          // be STRUCT. A negative count fails in the HashSet constructor.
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
      if (incoming.get(11)) {
        {
          TSet _c = new TSet(TType.STRUCT, iprot.readI32());
          struct.resources = new HashSet<Resource>(2 * _c.size);
          for (int _i = 0; _i < _c.size; ++_i) {
            Resource _elem;
            _elem = new Resource();
            // Child resources read themselves recursively through the tuple scheme, because the
            // protocol passed down is still the tuple protocol.
            _elem.read(iprot);
            struct.resources.add(_elem);
          }
        }
      }
      // The last two blocks complete the id order; data_version and deleted are both i64 values
      // with their presence bits set after reading.
      if (incoming.get(12)) {
        struct.data_version = iprot.readI64();
        struct.setData_versionIsSet(true);
      }
      if (incoming.get(13)) {
        struct.deleted = iprot.readI64();
        struct.setDeletedIsSet(true);
      }
    }
  }
}
