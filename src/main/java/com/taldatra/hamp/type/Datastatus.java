/*
 * Holds one record of fourteen optional fields (several long ids and counts, a Datatype, three
 * strings, and sets of Tag and Resource) and moves it to and from Apache Thrift protocols. Eight
 * long fields track presence in bits of a private byte. The Datatype, String and Set fields count
 * as present whenever they are non-null. equals, hashCode, compareTo, toString and both wire
 * formats check that presence before they look at a value. read and write pick a scheme from the
 * protocol: a standard scheme that tags each field with its id and type, or a tuple scheme that
 * sends a 14-bit presence mask and then the present values in a fixed order.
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
import org.apache.thrift.meta_data.EnumMetaData;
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

/**
 * Implements TBase so Thrift serializers can drive read and write, and Comparable in raw form, so
 * compareTo takes Object and casts it. A non-Datastatus argument fails with ClassCastException,
 * and null fails on the first getClass call.
 */
public class Datastatus implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Struct descriptor handed to writeStructBegin by the standard scheme's write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Datastatus");
    /**
     * Each descriptor holds a wire name, a type code and a field id. The id must match the _Fields
     * constant and the case in the standard reader's switch. The type code must match the one that
     * reader checks before decoding, for example 10 before readI64 and 8 before readI32 for
     * datatype.
     */
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 10, (short) 2);
    private static final TField CHANGESET_ID_FIELD_DESC = new TField("changeset_id", (byte) 10, (short) 3);
    private static final TField DATATYPE_FIELD_DESC = new TField("datatype", (byte) 8, (short) 4);
    private static final TField SELECTOR_ID_FIELD_DESC = new TField("selector_id", (byte) 10, (short) 5);
    /**
     * Type code 11 is the one the standard reader requires before readString for all three name
     * fields.
     */
    private static final TField FILENAME_FIELD_DESC = new TField("filename", (byte) 11, (short) 6);
    private static final TField SHORTNAME_FIELD_DESC = new TField("shortname", (byte) 11, (short) 7);
    private static final TField LONGNAME_FIELD_DESC = new TField("longname", (byte) 11, (short) 8);
    /**
     * Type code 14 is the one the standard reader requires before readSetBegin for both the tags
     * and resources sets.
     */
    private static final TField TAGS_FIELD_DESC = new TField("tags", (byte) 14, (short) 9);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte) 14, (short) 10);
    private static final TField RECORDSAVAILABLE_FIELD_DESC = new TField("recordsavailable", (byte) 10, (short) 11);
    private static final TField BYTESAVAILABLE_FIELD_DESC = new TField("bytesavailable", (byte) 10, (short) 12);
    private static final TField MAX_CHANGESET_ID_FIELD_DESC = new TField("max_changeset_id", (byte) 10, (short) 13);
    private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte) 10, (short) 14);
    /**
     * scheme() picks between these two factories on each read or write call, and each factory
     * returns a new scheme object per call.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new DatastatusStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new DatastatusTupleSchemeFactory();
    /**
     * Lists all fourteen fields in field-id order.
     */
    private static final _Fields[] optionals;
    /**
     * Per-field metadata keyed by _Fields. It is filled and wrapped as unmodifiable in the static
     * block below.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * The fields are public, but assigning a long field directly does not set its presence bit.
     * For example, after s.id = 5 with no setIdIsSet(), isSetId() is false, so write omits id and
     * equals ignores it.
     */
    public long bytesavailable;
    public long changeset_id;
    public Datatype datatype;
    public long deleted;
    public String filename;
    public long id;
    public String longname;
    public long max_changeset_id;
    public long recordsavailable;
    public Set<Resource> resources;
    public long selector_id;
    public String shortname;
    public Set<Tag> tags;
    public long version;
    /**
     * Presence bits for the eight long fields: bit 0 id, 1 version, 2 changeset_id, 3 selector_id,
     * 4 recordsavailable, 5 bytesavailable, 6 max_changeset_id, 7 deleted. All eight bits of the
     * byte are in use.
     */
    private byte __isset_bitfield;

    /**
     * A new instance has every field absent: presence bits 0, longs 0, and references null.
     */
    public Datastatus() {
        __isset_bitfield = 0;
    }

    /**
     * Orders two records field by field in id order, from id through deleted. At each field it
     * first compares presence, then compares the values only if both records have that field. The
     * first difference decides the result, and 0 means every field matched in both presence and
     * value.
     */
    @Override
    public int compareTo(Object o) {
        Datastatus datastatus = (Datastatus) o;
        int compareTo;
        // Records of different runtime classes are ordered by class name alone, so no field is
        // compared.
        if (!getClass().equals(datastatus.getClass())) {
            compareTo = getClass().getName().compareTo(datastatus.getClass().getName());
        } else {
            // Boolean.compareTo ranks false before true. If this record has id set and the other
            // does not, the result is 1, so an unset field sorts first.
            compareTo = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(datastatus.isSetId()));
            if (compareTo == 0) {
                // The assignment inside the condition holds the value comparison. If both ids are
                // unset it is skipped and the method moves on to version. Any non-zero result
                // falls through to the matching return below.
                if (!isSetId() || (compareTo = TBaseHelper.compareTo(id, datastatus.id)) == 0) {
                    compareTo = Boolean.valueOf(isSetVersion()).compareTo(Boolean.valueOf(datastatus.isSetVersion()));
                    if (compareTo == 0) {
                        if (!isSetVersion() || (compareTo = TBaseHelper.compareTo(version, datastatus.version)) == 0) {
                            compareTo = Boolean.valueOf(isSetChangeset_id()).compareTo(Boolean.valueOf(datastatus.isSetChangeset_id()));
                            if (compareTo == 0) {
                                if (!isSetChangeset_id() || (compareTo = TBaseHelper.compareTo(changeset_id, datastatus.changeset_id)) == 0) {
                                    compareTo = Boolean.valueOf(isSetDatatype()).compareTo(Boolean.valueOf(datastatus.isSetDatatype()));
                                    if (compareTo == 0) {
                                        if (!isSetDatatype() || (compareTo = TBaseHelper.compareTo(datatype, datastatus.datatype)) == 0) {
                                            compareTo = Boolean.valueOf(isSetSelector_id()).compareTo(Boolean.valueOf(datastatus.isSetSelector_id()));
                                            if (compareTo == 0) {
                                                if (!isSetSelector_id() || (compareTo = TBaseHelper.compareTo(selector_id, datastatus.selector_id)) == 0) {
                                                    compareTo = Boolean.valueOf(isSetFilename()).compareTo(Boolean.valueOf(datastatus.isSetFilename()));
                                                    if (compareTo == 0) {
                                                        if (!isSetFilename() || (compareTo = TBaseHelper.compareTo(filename, datastatus.filename)) == 0) {
                                                            compareTo = Boolean.valueOf(isSetShortname()).compareTo(Boolean.valueOf(datastatus.isSetShortname()));
                                                            if (compareTo == 0) {
                                                                if (!isSetShortname() || (compareTo = TBaseHelper.compareTo(shortname, datastatus.shortname)) == 0) {
                                                                    compareTo = Boolean.valueOf(isSetLongname()).compareTo(Boolean.valueOf(datastatus.isSetLongname()));
                                                                    if (compareTo == 0) {
                                                                        if (!isSetLongname() || (compareTo = TBaseHelper.compareTo(longname, datastatus.longname)) == 0) {
                                                                            compareTo = Boolean.valueOf(isSetTags()).compareTo(Boolean.valueOf(datastatus.isSetTags()));
                                                                            if (compareTo == 0) {
                                                                                // The sets are compared with TBaseHelper's set
                                                                                // comparison, and only when both records have a
                                                                                // non-null set.
                                                                                if (!isSetTags() || (compareTo = TBaseHelper.compareTo(tags, datastatus.tags)) == 0) {
                                                                                    compareTo = Boolean.valueOf(isSetResources()).compareTo(Boolean.valueOf(datastatus.isSetResources()));
                                                                                    if (compareTo == 0) {
                                                                                        if (!isSetResources() || (compareTo = TBaseHelper.compareTo(resources, datastatus.resources)) == 0) {
                                                                                            compareTo = Boolean.valueOf(isSetRecordsavailable()).compareTo(Boolean.valueOf(datastatus.isSetRecordsavailable()));
                                                                                            if (compareTo == 0) {
                                                                                                if (!isSetRecordsavailable() || (compareTo = TBaseHelper.compareTo(recordsavailable, datastatus.recordsavailable)) == 0) {
                                                                                                    compareTo = Boolean.valueOf(isSetBytesavailable()).compareTo(Boolean.valueOf(datastatus.isSetBytesavailable()));
                                                                                                    if (compareTo == 0) {
                                                                                                        if (!isSetBytesavailable() || (compareTo = TBaseHelper.compareTo(bytesavailable, datastatus.bytesavailable)) == 0) {
                                                                                                            compareTo = Boolean.valueOf(isSetMax_changeset_id()).compareTo(Boolean.valueOf(datastatus.isSetMax_changeset_id()));
                                                                                                            if (compareTo == 0) {
                                                                                                                if (!isSetMax_changeset_id() || (compareTo = TBaseHelper.compareTo(max_changeset_id, datastatus.max_changeset_id)) == 0) {
                                                                                                                    compareTo = Boolean.valueOf(isSetDeleted()).compareTo(Boolean.valueOf(datastatus.isSetDeleted()));
                                                                                                                    if (compareTo == 0) {
                                                                                                                        // deleted is the last field. Reaching this point
                                                                                                                        // with equal presence and an equal or absent value
                                                                                                                        // means the two records compare as 0.
                                                                                                                        if (isSetDeleted()) {
                                                                                                                            compareTo = TBaseHelper.compareTo(deleted, datastatus.deleted);
                                                                                                                            if (compareTo != 0) {
                                                                                                                                return compareTo;
                                                                                                                            }
                                                                                                                        }
                                                                                                                        return 0;
                                                                                                                    }
                                                                                                                    return compareTo;
                                                                                                                }
                                                                                                                return compareTo;
                                                                                                            }
                                                                                                            return compareTo;
                                                                                                        }
                                                                                                        return compareTo;
                                                                                                    }
                                                                                                    return compareTo;
                                                                                                }
                                                                                                return compareTo;
                                                                                            }
                                                                                            return compareTo;
                                                                                        }
                                                                                        return compareTo;
                                                                                    }
                                                                                    return compareTo;
                                                                                }
                                                                                return compareTo;
                                                                            }
                                                                            return compareTo;
                                                                        }
                                                                        return compareTo;
                                                                    }
                                                                    return compareTo;
                                                                }
                                                                return compareTo;
                                                            }
                                                            return compareTo;
                                                        }
                                                        return compareTo;
                                                    }
                                                    return compareTo;
                                                }
                                                return compareTo;
                                            }
                                            return compareTo;
                                        }
                                        return compareTo;
                                    }
                                    return compareTo;
                                }
                                return compareTo;
                            }
                            return compareTo;
                        }
                        return compareTo;
                    }
                    return compareTo;
                }
                return compareTo;
            }
        }
        return compareTo;
    }

    public final long getId() {
        return id;
    }

    /**
     * Presence of id is bit 0 of __isset_bitfield, tested without touching the stored value.
     */
    public final boolean isSetId() {
        return EncodingUtils.testBit(__isset_bitfield, 0);
    }

    /**
     * Only turns the bit on. clear() and setFieldValue(ID, null) are the shown ways to turn it off
     * again.
     */
    public final void setIdIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, true);
    }

    public final boolean isSetVersion() {
        return EncodingUtils.testBit(__isset_bitfield, 1);
    }

    public final void setVersionIsSet() {
        // Presence bits are set one at a time. EncodingUtils.setBit returns the new byte, which
        // must be stored back into the field.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, true);
    }

    public final long getChangeset_id() {
        return changeset_id;
    }

    public final boolean isSetChangeset_id() {
        return EncodingUtils.testBit(__isset_bitfield, 2);
    }

    public final void setChangeset_idIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, true);
    }

    public final Datatype getDatatype() {
        return datatype;
    }

    /**
     * datatype has no presence bit: it counts as set exactly when it is non-null.
     */
    public final boolean isSetDatatype() {
        return datatype != null;
    }

    public final boolean isSetSelector_id() {
        return EncodingUtils.testBit(__isset_bitfield, 3);
    }

    public final void setSelector_idIsSet() {
        // selector_id uses bit 3, not bit 4, because the bitfield numbers only the long fields.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, true);
    }

    public final String getFilename() {
        return filename;
    }

    public final boolean isSetFilename() {
        return filename != null;
    }

    public final boolean isSetShortname() {
        return shortname != null;
    }

    public final String getLongname() {
        return longname;
    }

    public final boolean isSetLongname() {
        return longname != null;
    }

    /**
     * Returns 0 both when tags is null and when the set is empty, so callers needing that
     * difference must use isSetTags().
     */
    public final int getTagsSize() {
        return tags == null ? 0 : tags.size();
    }

    public final Set<Tag> getTags() {
        return tags;
    }

    public final boolean isSetTags() {
        return tags != null;
    }

    public final int getResourcesSize() {
        return resources == null ? 0 : resources.size();
    }

    /**
     * Returns null rather than an empty iterator when resources is unset.
     */
    public final Iterator<Resource> getResourcesIterator() {
        return resources == null ? null : resources.iterator();
    }

    public final boolean isSetResources() {
        return resources != null;
    }

    public final boolean isSetRecordsavailable() {
        return EncodingUtils.testBit(__isset_bitfield, 4);
    }

    public final void setRecordsavailableIsSet() {
        // recordsavailable uses bit 4 of the bitfield, even though it is field id 11 and
        // tuple-mask bit 10.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, true);
    }

    public final boolean isSetBytesavailable() {
        return EncodingUtils.testBit(__isset_bitfield, 5);
    }

    public final void setBytesavailableIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, true);
    }

    public final boolean isSetMax_changeset_id() {
        return EncodingUtils.testBit(__isset_bitfield, 6);
    }

    public final void setMax_changeset_idIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, true);
    }

    public final boolean isSetDeleted() {
        return EncodingUtils.testBit(__isset_bitfield, 7);
    }

    public final void setDeletedIsSet() {
        // deleted takes the last bit, 7, of the byte bitfield.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, true);
    }

    /**
     * Delegates to the typed overload for any Datastatus. Null and other types give false.
     */
    public boolean equals(Object o) {
        return o != null && o instanceof Datastatus ? equals((Datastatus) o) : false;
    }

    /**
     * Two records are equal when, for every field, both lack it or both have it with equal values.
     * A field set in only one record makes them unequal even if the stored values match. For
     * example, id set to 0 in one record and unset in the other (also 0) is unequal.
     */
    public final boolean equals(Datastatus datastatus) {
        if (datastatus == null) {
            return false;
        }
        if (this == datastatus) {
            return true;
        }
        boolean thisSetId = isSetId();
        boolean thatSetId = datastatus.isSetId();
        // Entered if either side has id. Both must have it and hold the same long, or the records
        // differ.
        if (thisSetId || thatSetId) {
            if (!thisSetId || !thatSetId || id != datastatus.id) {
                return false;
            }
        }
        boolean thisSetVersion = isSetVersion();
        boolean thatSetVersion = datastatus.isSetVersion();
        if (thisSetVersion || thatSetVersion) {
            if (!thisSetVersion || !thatSetVersion || version != datastatus.version) {
                return false;
            }
        }
        boolean thisSetChangeset_id = isSetChangeset_id();
        boolean thatSetChangeset_id = datastatus.isSetChangeset_id();
        if (thisSetChangeset_id || thatSetChangeset_id) {
            if (!thisSetChangeset_id || !thatSetChangeset_id || changeset_id != datastatus.changeset_id) {
                return false;
            }
        }
        boolean thisSetDatatype = isSetDatatype();
        boolean thatSetDatatype = datastatus.isSetDatatype();
        if (thisSetDatatype || thatSetDatatype) {
            // datatype is dereferenced only after both sides are known to be set, which for this
            // field means non-null.
            if (!thisSetDatatype || !thatSetDatatype || !datatype.equals(datastatus.datatype)) {
                return false;
            }
        }
        boolean thisSetSelector_id = isSetSelector_id();
        boolean thatSetSelector_id = datastatus.isSetSelector_id();
        if (thisSetSelector_id || thatSetSelector_id) {
            if (!thisSetSelector_id || !thatSetSelector_id || selector_id != datastatus.selector_id) {
                return false;
            }
        }
        boolean thisSetFilename = isSetFilename();
        boolean thatSetFilename = datastatus.isSetFilename();
        if (thisSetFilename || thatSetFilename) {
            if (!thisSetFilename || !thatSetFilename || !filename.equals(datastatus.filename)) {
                return false;
            }
        }
        boolean thisSetShortname = isSetShortname();
        boolean thatSetShortname = datastatus.isSetShortname();
        if (thisSetShortname || thatSetShortname) {
            if (!thisSetShortname || !thatSetShortname || !shortname.equals(datastatus.shortname)) {
                return false;
            }
        }
        boolean thisSetLongname = isSetLongname();
        boolean thatSetLongname = datastatus.isSetLongname();
        if (thisSetLongname || thatSetLongname) {
            if (!thisSetLongname || !thatSetLongname || !longname.equals(datastatus.longname)) {
                return false;
            }
        }
        boolean thisSetTags = isSetTags();
        boolean thatSetTags = datastatus.isSetTags();
        if (thisSetTags || thatSetTags) {
            // Set.equals compares contents regardless of iteration order, so two HashSets holding
            // equal Tag elements match.
            if (!thisSetTags || !thatSetTags || !tags.equals(datastatus.tags)) {
                return false;
            }
        }
        boolean thisSetResources = isSetResources();
        boolean thatSetResources = datastatus.isSetResources();
        if (thisSetResources || thatSetResources) {
            if (!thisSetResources || !thatSetResources || !resources.equals(datastatus.resources)) {
                return false;
            }
        }
        boolean thisSetRecordsavailable = isSetRecordsavailable();
        boolean thatSetRecordsavailable = datastatus.isSetRecordsavailable();
        if (thisSetRecordsavailable || thatSetRecordsavailable) {
            if (!thisSetRecordsavailable || !thatSetRecordsavailable || recordsavailable != datastatus.recordsavailable) {
                return false;
            }
        }
        boolean thisSetBytesavailable = isSetBytesavailable();
        boolean thatSetBytesavailable = datastatus.isSetBytesavailable();
        if (thisSetBytesavailable || thatSetBytesavailable) {
            if (!thisSetBytesavailable || !thatSetBytesavailable || bytesavailable != datastatus.bytesavailable) {
                return false;
            }
        }
        boolean thisSetMax_changeset_id = isSetMax_changeset_id();
        boolean thatSetMax_changeset_id = datastatus.isSetMax_changeset_id();
        if (thisSetMax_changeset_id || thatSetMax_changeset_id) {
            if (!thisSetMax_changeset_id || !thatSetMax_changeset_id || max_changeset_id != datastatus.max_changeset_id) {
                return false;
            }
        }
        boolean thisSetDeleted = isSetDeleted();
        boolean thatSetDeleted = datastatus.isSetDeleted();
        if (thisSetDeleted || thatSetDeleted) {
            if (!thisSetDeleted || !thatSetDeleted || deleted != datastatus.deleted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixes one presence marker per field (131071 when set, 524287 when not), multiplying the
     * running value by 8191 before each addition. Values of present fields are mixed in the same
     * way. Absent fields contribute only their marker, so records that equals treats as equal hash
     * alike.
     */
    @Override
    public int hashCode() {
        // With id unset the start is 524287 + 8191 = 532478. If version is also unset, 532478 *
        // 8191 = 4361527298 wraps in int arithmetic to 66560002, and adding 524287 gives 67084289.
        int hashCode = (isSetId() ? 131071 : 524287) + 8191;
        if (isSetId()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(id);
        }
        hashCode = (hashCode * 8191) + (isSetVersion() ? 131071 : 524287);
        if (isSetVersion()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(version);
        }
        hashCode = (hashCode * 8191) + (isSetChangeset_id() ? 131071 : 524287);
        if (isSetChangeset_id()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(changeset_id);
        }
        hashCode = (hashCode * 8191) + (isSetDatatype() ? 131071 : 524287);
        if (isSetDatatype()) {
            // datatype contributes its numeric value field, not its object hash.
            hashCode = (hashCode * 8191) + datatype.value;
        }
        hashCode = (hashCode * 8191) + (isSetSelector_id() ? 131071 : 524287);
        if (isSetSelector_id()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(selector_id);
        }
        hashCode = (hashCode * 8191) + (isSetFilename() ? 131071 : 524287);
        if (isSetFilename()) {
            hashCode = (hashCode * 8191) + filename.hashCode();
        }
        hashCode = (hashCode * 8191) + (isSetShortname() ? 131071 : 524287);
        if (isSetShortname()) {
            hashCode = (hashCode * 8191) + shortname.hashCode();
        }
        hashCode = (hashCode * 8191) + (isSetLongname() ? 131071 : 524287);
        if (isSetLongname()) {
            hashCode = (hashCode * 8191) + longname.hashCode();
        }
        hashCode = (hashCode * 8191) + (isSetTags() ? 131071 : 524287);
        if (isSetTags()) {
            hashCode = (hashCode * 8191) + tags.hashCode();
        }
        hashCode = (hashCode * 8191) + (isSetResources() ? 131071 : 524287);
        if (isSetResources()) {
            hashCode = (hashCode * 8191) + resources.hashCode();
        }
        hashCode = (hashCode * 8191) + (isSetRecordsavailable() ? 131071 : 524287);
        if (isSetRecordsavailable()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(recordsavailable);
        }
        hashCode = (hashCode * 8191) + (isSetBytesavailable() ? 131071 : 524287);
        if (isSetBytesavailable()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(bytesavailable);
        }
        hashCode = (hashCode * 8191) + (isSetMax_changeset_id() ? 131071 : 524287);
        if (isSetMax_changeset_id()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(max_changeset_id);
        }
        // The test is negated but gives the same mapping as the other fields: 131071 when deleted
        // is set, 524287 when not.
        hashCode = (hashCode * 8191) + (!isSetDeleted() ? 524287 : 131071);
        if (isSetDeleted()) {
            hashCode = (hashCode * 8191) + TBaseHelper.hashCode(deleted);
        }
        return hashCode;
    }

    /**
     * Decodes into this object with the scheme chosen for the protocol. Fields missing from the
     * input keep whatever this object already held, so call clear() first when reusing an
     * instance.
     */
    public final void read(TProtocol tProtocol) throws TException {
        scheme(tProtocol).read(tProtocol, this);
    }

    /**
     * Encodes this object with the scheme chosen for the protocol. Only present fields are
     * emitted.
     */
    public final void write(TProtocol tProtocol) throws TException {
        scheme(tProtocol).write(tProtocol, this);
    }

    /**
     * Lists only present fields, in field-id order, separated by ", ". For example, id 3 and
     * filename "a" with all else absent gives "Datastatus(id:3, filename:a)", and an empty record
     * gives "Datastatus()".
     */
    public String toString() {
        boolean first = true;
        StringBuilder stringBuilder = new StringBuilder("Datastatus(");
        if (isSetId()) {
            stringBuilder.append("id:");
            stringBuilder.append(id);
            first = false;
        }
        if (isSetVersion()) {
            // first stays true until some field has been printed, so the separator is added only
            // between entries.
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("version:");
            stringBuilder.append(version);
            first = false;
        }
        if (isSetChangeset_id()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("changeset_id:");
            stringBuilder.append(changeset_id);
            first = false;
        }
        if (isSetDatatype()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("datatype:");
            if (datatype == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(datatype);
            }
            first = false;
        }
        if (isSetSelector_id()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("selector_id:");
            stringBuilder.append(selector_id);
            first = false;
        }
        if (isSetFilename()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("filename:");
            if (filename == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(filename);
            }
            first = false;
        }
        if (isSetShortname()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("shortname:");
            if (shortname == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(shortname);
            }
            first = false;
        }
        if (isSetLongname()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("longname:");
            if (longname == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(longname);
            }
            first = false;
        }
        if (isSetTags()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("tags:");
            if (tags == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(tags);
            }
            first = false;
        }
        if (isSetResources()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("resources:");
            if (resources == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(resources);
            }
            first = false;
        }
        if (isSetRecordsavailable()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("recordsavailable:");
            stringBuilder.append(recordsavailable);
            first = false;
        }
        if (isSetBytesavailable()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("bytesavailable:");
            stringBuilder.append(bytesavailable);
            first = false;
        }
        if (isSetMax_changeset_id()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("max_changeset_id:");
            stringBuilder.append(max_changeset_id);
            first = false;
        }
        if (isSetDeleted()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            // deleted is the last field, so first is not updated after it.
            stringBuilder.append("deleted:");
            stringBuilder.append(deleted);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Scans all fourteen constants for a matching Thrift id and returns null for any id outside 1
     * to 14.
     */
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
        return null;
    }

    /**
     * Dispatches to the per-field presence test, bit-based for longs and null-based for
     * references.
     */
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return isSetId();
        case VERSION: return isSetVersion();
        case CHANGESET_ID: return isSetChangeset_id();
        case DATATYPE: return isSetDatatype();
        case SELECTOR_ID: return isSetSelector_id();
        case FILENAME: return isSetFilename();
        case SHORTNAME: return isSetShortname();
        case LONGNAME: return isSetLongname();
        case TAGS: return isSetTags();
        case RESOURCES: return isSetResources();
        case RECORDSAVAILABLE: return isSetRecordsavailable();
        case BYTESAVAILABLE: return isSetBytesavailable();
        case MAX_CHANGESET_ID: return isSetMax_changeset_id();
        case DELETED: return isSetDeleted();
        }
        throw new IllegalStateException();
    }

    /**
     * Long fields come back boxed as Long even when unset, so an absent id is returned as 0. Pair
     * this with isSet to tell absent from zero.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
        case ID: return this.id;
        case VERSION: return this.version;
        case CHANGESET_ID: return this.changeset_id;
        case DATATYPE: return this.datatype;
        case SELECTOR_ID: return this.selector_id;
        case FILENAME: return this.filename;
        case SHORTNAME: return this.shortname;
        case LONGNAME: return this.longname;
        case TAGS: return this.tags;
        case RESOURCES: return this.resources;
        case RECORDSAVAILABLE: return this.recordsavailable;
        case BYTESAVAILABLE: return this.bytesavailable;
        case MAX_CHANGESET_ID: return this.max_changeset_id;
        case DELETED: return this.deleted;
        }
        throw new IllegalStateException();
    }

    /**
     * For long fields, a null value stores 0 and clears the presence bit, and a non-null value
     * must be a Long (otherwise the cast throws ClassCastException) and sets the bit. For example,
     * setFieldValue(_Fields.ID, 7L) stores 7 and sets bit 0.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
        case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
        case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
        case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
        // Reference fields need no bit update: storing null makes the field absent, because their
        // presence is a null test.
        case DATATYPE: this.datatype = (Datatype) value; break;
        case SELECTOR_ID: this.selector_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
        case FILENAME: this.filename = (String) value; break;
        case SHORTNAME: this.shortname = (String) value; break;
        case LONGNAME: this.longname = (String) value; break;
        // The caller's set is stored as given through an unchecked cast. Its element types are not
        // checked here, and later changes to that set show up in this record.
        case TAGS: this.tags = (Set<Tag>) value; break;
        case RESOURCES: this.resources = (Set<Resource>) value; break;
        case RECORDSAVAILABLE: this.recordsavailable = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
        case BYTESAVAILABLE: this.bytesavailable = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
        case MAX_CHANGESET_ID: this.max_changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
        case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, value != null); break;
        }
    }

    /**
     * Copies by serializing this record and deserializing into a fresh instance. The copy's sets
     * and their Tag and Resource elements are therefore newly read objects rather than shared
     * ones. A TException during the round trip is rethrown as IllegalStateException.
     */
    public Datastatus deepCopy() {
        Datastatus copy = new Datastatus();
        try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
        return copy;
    }

    /**
     * Returns the record to the state of a new instance. Zeroing the bitfield marks all eight long
     * fields absent, and nulling the references marks the rest absent.
     */
    public void clear() {
        this.__isset_bitfield = 0;
        this.id = 0;
        this.version = 0;
        this.changeset_id = 0;
        this.datatype = null;
        this.selector_id = 0;
        this.filename = null;
        this.shortname = null;
        this.longname = null;
        this.tags = null;
        this.resources = null;
        this.recordsavailable = 0;
        this.bytesavailable = 0;
        this.max_changeset_id = 0;
        this.deleted = 0;
    }

    public static void validate() throws TException {
    }

    /**
     * A protocol reporting StandardScheme gets the tagged scheme, and any other protocol gets the
     * tuple scheme. The tuple scheme casts its protocol to TTupleProtocol, so a protocol that is
     * neither fails with ClassCastException.
     */
    private static <S extends IScheme> S scheme(TProtocol tProtocol) {
        return (StandardScheme.class.equals(tProtocol.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    static {
        // Runs once at class load, before any metadata lookup, filling the field list and the
        // metadata map.
        optionals = new _Fields[]{_Fields.ID, _Fields.VERSION, _Fields.CHANGESET_ID, _Fields.DATATYPE, _Fields.SELECTOR_ID, _Fields.FILENAME, _Fields.SHORTNAME, _Fields.LONGNAME, _Fields.TAGS, _Fields.RESOURCES, _Fields.RECORDSAVAILABLE, _Fields.BYTESAVAILABLE, _Fields.MAX_CHANGESET_ID, _Fields.DELETED};
        Map enumMap = new EnumMap(_Fields.class);
        // Each entry records the wire name, requirement code 2 and a value type. The second
        // argument of FieldValueMetaData carries a typedef label such as "ID", recorded as
        // written.
        enumMap.put(_Fields.ID, new FieldMetaData("id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        enumMap.put(_Fields.VERSION, new FieldMetaData("version", (byte) 2, new FieldValueMetaData((byte) 10, "Version")));
        enumMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        // datatype is described as an enum of Datatype, and both sets as sets of struct elements
        // of Tag or Resource.
        enumMap.put(_Fields.DATATYPE, new FieldMetaData("datatype", (byte) 2, new EnumMetaData((byte)16, Datatype.class)));
        enumMap.put(_Fields.SELECTOR_ID, new FieldMetaData("selector_id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        enumMap.put(_Fields.FILENAME, new FieldMetaData("filename", (byte) 2, new FieldValueMetaData((byte) 11)));
        enumMap.put(_Fields.SHORTNAME, new FieldMetaData("shortname", (byte) 2, new FieldValueMetaData((byte) 11)));
        enumMap.put(_Fields.LONGNAME, new FieldMetaData("longname", (byte) 2, new FieldValueMetaData((byte) 11)));
        enumMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte) 2, new SetMetaData((byte)14, new StructMetaData((byte)12, Tag.class))));
        enumMap.put(_Fields.RESOURCES, new FieldMetaData("resources", (byte) 2, new SetMetaData((byte)14, new StructMetaData((byte)12, Resource.class))));
        enumMap.put(_Fields.RECORDSAVAILABLE, new FieldMetaData("recordsavailable", (byte) 2, new FieldValueMetaData((byte) 10, "Long")));
        enumMap.put(_Fields.BYTESAVAILABLE, new FieldMetaData("bytesavailable", (byte) 2, new FieldValueMetaData((byte) 10, "Long")));
        enumMap.put(_Fields.MAX_CHANGESET_ID, new FieldMetaData("max_changeset_id", (byte) 2, new FieldValueMetaData((byte) 10, "ID")));
        enumMap.put(_Fields.DELETED, new FieldMetaData("deleted", (byte) 2, new FieldValueMetaData((byte) 10, "Timestamp")));
        // The map is made unmodifiable before it is published and registered with FieldMetaData
        // under this class, so library code can look up the field descriptions.
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(Datastatus.class, metaDataMap);
    }
    
    /**
     * One constant per field, pairing the Thrift field id with the wire name. Declaration order
     * matches ids 1 to 14, and the tuple scheme's mask bits follow this same order (bit = id - 1).
     */
    public enum _Fields implements TFieldIdEnum {
	    ID((short) 1, "id"), 
	    VERSION((short) 2, "version"), 
	    CHANGESET_ID((short) 3, "changeset_id"), 
	    DATATYPE((short) 4, "datatype"), 
	    SELECTOR_ID((short) 5, "selector_id"), 
	    FILENAME((short) 6, "filename"), 
	    SHORTNAME((short) 7, "shortname"), 
	    LONGNAME((short) 8, "longname"), 
	    TAGS((short) 9, "tags"), 
	    RESOURCES((short) 10, "resources"), 
	    RECORDSAVAILABLE((short) 11, "recordsavailable"), 
	    BYTESAVAILABLE((short) 12, "bytesavailable"), 
	    MAX_CHANGESET_ID((short) 13, "max_changeset_id"), 
	    DELETED((short) 14, "deleted");
	    /**
	     * Maps each wire name to its constant. It is filled once in the static block below.
	     */
	    private static final Map<String, _Fields> byName;
	    private final String _fieldName;
	    private final short _thriftId;
	    public short getThriftFieldId() { return _thriftId; }
	    public String getFieldName() { return _fieldName; }

	    static {
	        byName = new HashMap();
	        // Iterates over every constant, so each of the fourteen names maps to exactly one
	        // constant.
	        Iterator it = EnumSet.allOf(_Fields.class).iterator();
	        while (it.hasNext()) {
	            _Fields field = (_Fields) it.next();
	            byName.put(field._fieldName, field);
	        }
	    }

	    private _Fields(short thriftId, String fieldName) {
	        _thriftId = thriftId;
	        _fieldName = fieldName;
	    }
	}

    /**
     * Tagged encoding: each field carries its id and type code, so a reader can skip unknown or
     * mistyped fields and the fields may arrive in any order.
     */
    private static final class DatastatusStandardScheme extends StandardScheme {
	    private DatastatusStandardScheme() {
	    }

	    /**
	     * Reads field headers until the stop marker and fills each recognised field, setting
	     * presence bits for the long fields. It leaves untouched any field that does not appear in
	     * the input.
	     */
	    public final void read(TProtocol iprot, TBase base) throws TException {
	        Datastatus struct = (Datastatus) base;
	        iprot.readStructBegin();
	        while (true) {
	            TField schemeField = iprot.readFieldBegin();
	            // Type 0 is the stop marker that the writer emits with writeFieldStop, and it ends
	            // the loop.
	            if (schemeField.type == (byte) 0) {
	                break;
	            }
	            TSet _set;
	            int _i;
	            // Dispatch is by field id. A matching id with an unexpected type code is skipped
	            // rather than decoded, so a wrongly typed field leaves the record unchanged.
	            switch (schemeField.id) {
	                case (short) 1:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    // readI64 comes before setIdIsSet, so if decoding throws, the bit stays
	                    // clear.
	                    struct.id = iprot.readI64();
	                    struct.setIdIsSet();
	                    break;
	                case (short) 2:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.version = iprot.readI64();
	                    struct.setVersionIsSet();
	                    break;
	                case (short) 3:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.changeset_id = iprot.readI64();
	                    struct.setChangeset_idIsSet();
	                    break;
	                case (short) 4:
	                    if (schemeField.type != (byte) 8) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    // The i32 on the wire is mapped to a Datatype through
	                    // Datatype.findByValue, and the result is stored without a presence bit.
	                    struct.datatype = Datatype.findByValue(iprot.readI32());
	                    break;
	                case (short) 5:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.selector_id = iprot.readI64();
	                    struct.setSelector_idIsSet();
	                    break;
	                case (short) 6:
	                    if (schemeField.type != (byte) 11) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.filename = iprot.readString();
	                    break;
	                case (short) 7:
	                    if (schemeField.type != (byte) 11) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.shortname = iprot.readString();
	                    break;
	                case (short) 8:
	                    if (schemeField.type != (byte) 11) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.longname = iprot.readString();
	                    break;
	                case (short) 9:
	                    if (schemeField.type != (byte) 14) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    // The set header gives the element count used by the loop below.
	                    _set = iprot.readSetBegin();
	                    // A capacity of twice the count keeps the set under HashSet's default 0.75
	                    // load factor while it is filled. Elements equal under Tag.equals collapse
	                    // into one entry.
	                    struct.tags = new HashSet(_set.size * 2);
	                    for (_i = 0; _i < _set.size; _i++) {
	                        Tag _elem0 = new Tag();
	                        // Each element decodes itself from the same protocol, so the elements
	                        // must be read in sequence before readSetEnd.
	                        _elem0.read(iprot);
	                        struct.tags.add(_elem0);
	                    }
	                    iprot.readSetEnd();
	                    break;
	                // Field 10 mirrors field 9 but builds Resource elements into the resources
	                // set.
	                case (short) 10:
	                    if (schemeField.type != (byte) 14) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    _set = iprot.readSetBegin();
	                    struct.resources = new HashSet(_set.size * 2);
	                    for (_i = 0; _i < _set.size; _i++) {
	                        Resource _elem0 = new Resource();
	                        _elem0.read(iprot);
	                        struct.resources.add(_elem0);
	                    }
	                    iprot.readSetEnd();
	                    break;
	                case (short) 11:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.recordsavailable = iprot.readI64();
	                    struct.setRecordsavailableIsSet();
	                    break;
	                case (short) 12:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.bytesavailable = iprot.readI64();
	                    struct.setBytesavailableIsSet();
	                    break;
	                case (short) 13:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.max_changeset_id = iprot.readI64();
	                    struct.setMax_changeset_idIsSet();
	                    break;
	                case (short) 14:
	                    if (schemeField.type != (byte) 10) {
	                        TProtocolUtil.skip(iprot, schemeField.type);
	                        break;
	                    }
	                    struct.deleted = iprot.readI64();
	                    struct.setDeletedIsSet();
	                    break;
	                // Unknown field ids are skipped whole, so input carrying extra fields still
	                // decodes the known ones.
	                default:
	                    TProtocolUtil.skip(iprot, schemeField.type);
	                    break;
	            }
	            // readFieldEnd is called on every path out of the switch, including after a skip,
	            // so the protocol stays in step for the next header.
	            iprot.readFieldEnd();
	        }
	        iprot.readStructEnd();
	        Datastatus.validate();
	    }

	    /**
	     * Writes only present fields, in id order 1 to 14, each as header, value and end, and
	     * finishes with the stop marker that the reader looks for.
	     */
	    public final void write(TProtocol oprot, TBase base) throws TException {
	        Datastatus struct = (Datastatus) base;
	        Datastatus.validate();
	        oprot.writeStructBegin(Datastatus.STRUCT_DESC);
	        if (struct.isSetId()) {
	            oprot.writeFieldBegin(Datastatus.ID_FIELD_DESC);
	            oprot.writeI64(struct.id);
	            oprot.writeFieldEnd();
	        }
	        if (struct.isSetVersion()) {
	            oprot.writeFieldBegin(Datastatus.VERSION_FIELD_DESC);
	            oprot.writeI64(struct.version);
	            oprot.writeFieldEnd();
	        }
	        if (struct.isSetChangeset_id()) {
	            oprot.writeFieldBegin(Datastatus.CHANGESET_ID_FIELD_DESC);
	            oprot.writeI64(struct.changeset_id);
	            oprot.writeFieldEnd();
	        }
	        // Reference fields are written only when non-null, which is also what their isSet
	        // methods test.
	        if (struct.datatype != null) {
	            if (struct.isSetDatatype()) {
	                oprot.writeFieldBegin(Datastatus.DATATYPE_FIELD_DESC);
	                oprot.writeI32(struct.datatype.value);
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.isSetSelector_id()) {
	            oprot.writeFieldBegin(Datastatus.SELECTOR_ID_FIELD_DESC);
	            oprot.writeI64(struct.selector_id);
	            oprot.writeFieldEnd();
	        }
	        if (struct.filename != null) {
	            if (struct.isSetFilename()) {
	                oprot.writeFieldBegin(Datastatus.FILENAME_FIELD_DESC);
	                oprot.writeString(struct.filename);
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.shortname != null) {
	            if (struct.isSetShortname()) {
	                oprot.writeFieldBegin(Datastatus.SHORTNAME_FIELD_DESC);
	                oprot.writeString(struct.shortname);
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.longname != null) {
	            if (struct.isSetLongname()) {
	                oprot.writeFieldBegin(Datastatus.LONGNAME_FIELD_DESC);
	                oprot.writeString(struct.longname);
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.tags != null) {
	            if (struct.isSetTags()) {
	                oprot.writeFieldBegin(Datastatus.TAGS_FIELD_DESC);
	                // The set header declares struct elements (type 12, the same code the metadata
	                // gives Tag) and the current size, and the loop then writes exactly that many
	                // elements.
	                oprot.writeSetBegin(new TSet((byte) 12, struct.tags.size()));
	                for (Tag _iter1 : struct.tags) {
	                    _iter1.write(oprot);
	                }
	                oprot.writeSetEnd();
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.resources != null) {
	            if (struct.isSetResources()) {
	                oprot.writeFieldBegin(Datastatus.RESOURCES_FIELD_DESC);
	                oprot.writeSetBegin(new TSet((byte) 12, struct.resources.size()));
	                for (Resource _iter2 : struct.resources) {
	                    _iter2.write(oprot);
	                }
	                oprot.writeSetEnd();
	                oprot.writeFieldEnd();
	            }
	        }
	        if (struct.isSetRecordsavailable()) {
	            oprot.writeFieldBegin(Datastatus.RECORDSAVAILABLE_FIELD_DESC);
	            oprot.writeI64(struct.recordsavailable);
	            oprot.writeFieldEnd();
	        }
	        if (struct.isSetBytesavailable()) {
	            oprot.writeFieldBegin(Datastatus.BYTESAVAILABLE_FIELD_DESC);
	            oprot.writeI64(struct.bytesavailable);
	            oprot.writeFieldEnd();
	        }
	        if (struct.isSetMax_changeset_id()) {
	            oprot.writeFieldBegin(Datastatus.MAX_CHANGESET_ID_FIELD_DESC);
	            oprot.writeI64(struct.max_changeset_id);
	            oprot.writeFieldEnd();
	        }
	        if (struct.isSetDeleted()) {
	            oprot.writeFieldBegin(Datastatus.DELETED_FIELD_DESC);
	            oprot.writeI64(struct.deleted);
	            oprot.writeFieldEnd();
	        }
	        // The stop marker is needed. Without it, the standard reader's loop would continue
	        // into whatever bytes follow.
	        oprot.writeFieldStop();
	        oprot.writeStructEnd();
	    }
	}

	private static final class DatastatusStandardSchemeFactory implements SchemeFactory {
	    private DatastatusStandardSchemeFactory() {
	    }

	    /**
	     * Returns a new scheme on every call, and the scheme itself holds no state.
	     */
	    public final IScheme getScheme() {
	        return new DatastatusStandardScheme();
	    }
	}
	
	/**
	 * Compact encoding with no per-field headers. Writer and reader must agree on the 14-bit mask
	 * and on the value order, so a change here must be made on both sides.
	 */
	private static final class DatastatusTupleScheme extends TupleScheme {
	    private DatastatusTupleScheme() {
	    }

	    /**
	     * First writes a mask with one bit per present field (bit = field id - 1), then the
	     * present values in that same order. For example, id 7 and filename "a" give mask bits {0,
	     * 5}, then an i64 7, then the string "a".
	     */
	    public final void write(TProtocol prot, TBase base) throws TException {
	        Datastatus struct = (Datastatus) base;
	        TTupleProtocol oprot = (TTupleProtocol) prot;
	        // This local BitSet shadows the static optionals field and is rebuilt for each write.
	        BitSet optionals = new BitSet();
	        if (struct.isSetId()) {
	            optionals.set(0);
	        }
	        if (struct.isSetVersion()) {
	            optionals.set(1);
	        }
	        if (struct.isSetChangeset_id()) {
	            optionals.set(2);
	        }
	        if (struct.isSetDatatype()) {
	            optionals.set(3);
	        }
	        if (struct.isSetSelector_id()) {
	            optionals.set(4);
	        }
	        if (struct.isSetFilename()) {
	            optionals.set(5);
	        }
	        if (struct.isSetShortname()) {
	            optionals.set(6);
	        }
	        if (struct.isSetLongname()) {
	            optionals.set(7);
	        }
	        if (struct.isSetTags()) {
	            optionals.set(8);
	        }
	        if (struct.isSetResources()) {
	            optionals.set(9);
	        }
	        if (struct.isSetRecordsavailable()) {
	            optionals.set(10);
	        }
	        if (struct.isSetBytesavailable()) {
	            optionals.set(11);
	        }
	        if (struct.isSetMax_changeset_id()) {
	            optionals.set(12);
	        }
	        if (struct.isSetDeleted()) {
	            optionals.set(13);
	        }
	        // The width 14 must equal the width the reader passes to readBitSet.
	        oprot.writeBitSet(optionals, 14);
	        if (struct.isSetId()) {
	            oprot.writeI64(struct.id);
	        }
	        if (struct.isSetVersion()) {
	            oprot.writeI64(struct.version);
	        }
	        if (struct.isSetChangeset_id()) {
	            oprot.writeI64(struct.changeset_id);
	        }
	        if (struct.isSetDatatype()) {
	            oprot.writeI32(struct.datatype.value);
	        }
	        if (struct.isSetSelector_id()) {
	            oprot.writeI64(struct.selector_id);
	        }
	        if (struct.isSetFilename()) {
	            oprot.writeString(struct.filename);
	        }
	        if (struct.isSetShortname()) {
	            oprot.writeString(struct.shortname);
	        }
	        if (struct.isSetLongname()) {
	            oprot.writeString(struct.longname);
	        }
	        // A set is sent as an i32 count followed by its elements, with no element type. The
	        // reader assumes Tag elements for this position.
	        if (struct.isSetTags()) {
	            oprot.writeI32(struct.tags.size());
	            for (Tag _iter3 : struct.tags) {
	                _iter3.write(oprot);
	            }
	        }
	        if (struct.isSetResources()) {
	            oprot.writeI32(struct.resources.size());
	            for (Resource _iter4 : struct.resources) {
	                _iter4.write(oprot);
	            }
	        }
	        if (struct.isSetRecordsavailable()) {
	            oprot.writeI64(struct.recordsavailable);
	        }
	        if (struct.isSetBytesavailable()) {
	            oprot.writeI64(struct.bytesavailable);
	        }
	        if (struct.isSetMax_changeset_id()) {
	            oprot.writeI64(struct.max_changeset_id);
	        }
	        if (struct.isSetDeleted()) {
	            oprot.writeI64(struct.deleted);
	        }
	    }

	    /**
	     * Reads the mask, then decodes only the flagged values in the writer's order. Flagged long
	     * fields get their presence bits, and unflagged fields keep their previous contents.
	     */
	    public final void read(TProtocol prot, TBase base) throws TException {
	        Datastatus struct = (Datastatus) base;
	        TTupleProtocol iprot = (TTupleProtocol) prot;
	        // The mask width must match the 14 used by write, or every value after the mask is
	        // read from the wrong position.
	        BitSet incoming = iprot.readBitSet(14);
	        if (incoming.get(0)) {
	            struct.id = iprot.readI64();
	            struct.setIdIsSet();
	        }
	        if (incoming.get(1)) {
	            struct.version = iprot.readI64();
	            struct.setVersionIsSet();
	        }
	        if (incoming.get(2)) {
	            struct.changeset_id = iprot.readI64();
	            struct.setChangeset_idIsSet();
	        }
	        if (incoming.get(3)) {
	            struct.datatype = Datatype.findByValue(iprot.readI32());
	        }
	        if (incoming.get(4)) {
	            struct.selector_id = iprot.readI64();
	            struct.setSelector_idIsSet();
	        }
	        if (incoming.get(5)) {
	            struct.filename = iprot.readString();
	        }
	        if (incoming.get(6)) {
	            struct.shortname = iprot.readString();
	        }
	        if (incoming.get(7)) {
	            struct.longname = iprot.readString();
	        }
	        int i;
	        if (incoming.get(8)) {
	            // The TSet is built locally only to hold the element count, because the tuple
	            // encoding sends just an i32 count for a set.
	            TSet _set = new TSet((byte) 12, iprot.readI32());
	            // As in the standard reader, twice the count sizes the HashSet so it is not
	            // resized while it is filled.
	            struct.tags = new HashSet(_set.size * 2);
	            for (i = 0; i < _set.size; i++) {
	                Tag _elem5 = new Tag();
	                _elem5.read(iprot);
	                struct.tags.add(_elem5);
	            }
	        }
	        if (incoming.get(9)) {
	            TSet _set = new TSet((byte) 12, iprot.readI32());
	            struct.resources = new HashSet(_set.size * 2);
	            for (i = 0; i < _set.size; i++) {
	                Resource _elem6 = new Resource();
	                _elem6.read(iprot);
	                struct.resources.add(_elem6);
	            }
	        }
	        if (incoming.get(10)) {
	            struct.recordsavailable = iprot.readI64();
	            struct.setRecordsavailableIsSet();
	        }
	        if (incoming.get(11)) {
	            struct.bytesavailable = iprot.readI64();
	            struct.setBytesavailableIsSet();
	        }
	        if (incoming.get(12)) {
	            struct.max_changeset_id = iprot.readI64();
	            struct.setMax_changeset_idIsSet();
	        }
	        if (incoming.get(13)) {
	            struct.deleted = iprot.readI64();
	            struct.setDeletedIsSet();
	        }
	    }
	}
	
	/**
	 * Supplies a new tuple scheme per call. scheme() uses it for every protocol that does not
	 * report StandardScheme.
	 */
	private static final class DatastatusTupleSchemeFactory implements SchemeFactory {
	    private DatastatusTupleSchemeFactory() {
	    }

	    public final IScheme getScheme() {
	        return new DatastatusTupleScheme();
	    }
	}
}
