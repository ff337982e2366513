/*
 * Holds a record with an id, a version, a list of Crumb structs, a set of long selector ids and a
 * deleted value, and moves it to and from Apache Thrift protocols. Every field is optional. Id,
 * version and deleted each carry a presence bit in one shared byte, while the two collections
 * count as present whenever they are non-null. read and write choose, for each protocol, either a
 * tagged field-by-field scheme or a compact tuple scheme led by a presence bitmap, and both ends
 * of a tuple exchange must use the same field order. equals, hashCode, compareTo and toString all
 * skip absent fields, so two objects differ only through fields that are set.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class UserLocationHistory implements Serializable, Cloneable,
		Comparable, TBase {
	private static final TStruct STRUCT_DESC = new TStruct("UserLocationHistory");
	/**
	 * Field descriptors give the wire name, Thrift type code (10 is i64, 15 list, 14 set) and
	 * field id that the standard scheme writes before each value; the ids must match the _Fields
	 * constants and the cases in the standard read.
	 */
	private static final TField ID_FIELD_DESC = new TField("id", (byte)10, (short)1);
	private static final TField VERSION_FIELD_DESC = new TField("version", (byte)10, (short)2);
	private static final TField CRUMBS_FIELD_DESC = new TField("crumbs", (byte)15, (short)3);
	private static final TField SELECTOR_IDS_FIELD_DESC = new TField("selector_ids", (byte)14, (short)4);
	private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte)10, (short)5);
	public long id;
	public long version;
	public List<Crumb> crumbs;
	public Set<Long> selector_ids;
	public long deleted;
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new UserLocationHistory.UserLocationHistoryStandardSchemeFactory();
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new UserLocationHistory.UserLocationHistoryTupleSchemeFactory();
	private static final _Fields[] optionals = {_Fields.ID, _Fields.VERSION, _Fields.CRUMBS, _Fields.SELECTOR_IDS, _Fields.DELETED};
	/**
	 * Read-only map from each field to its requirement (2 marks optional) and declared type,
	 * filled and registered in the static block below.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	// Bit 0: id, bit 1: version, bit 2: deleted
	private byte __isset_bitfield = 0;

	/**
	 * Orders first by class name, then field by field in id order: for each field an unset value
	 * sorts before a set one, and only when both are set are the values compared, so the first
	 * difference decides. The cast comes first, so an argument of another class throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		UserLocationHistory other = (UserLocationHistory)o;
		if(!this.getClass().equals(other.getClass())) {
			return this.getClass().getName().compareTo(other.getClass().getName());
		} else {
			int lastComparison = 0;
			// Boolean false sorts before true, so if this has an id and other does not the result
			// is 1 and this sorts after.
			lastComparison = Boolean.valueOf(this.isSetId()).compareTo(Boolean.valueOf(other.isSetId()));
			if(lastComparison != 0) {
				return lastComparison;
			} else {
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

					lastComparison = Boolean.valueOf(this.isSetCrumbs()).compareTo(Boolean.valueOf(other.isSetCrumbs()));
					if(lastComparison != 0) {
						return lastComparison;
					} else {
						if(this.isSetCrumbs()) {
							lastComparison = TBaseHelper.compareTo(this.crumbs, other.crumbs);
							if(lastComparison != 0) {
								return lastComparison;
							}
						}

						lastComparison = Boolean.valueOf(this.isSetSelector_ids()).compareTo(Boolean.valueOf(other.isSetSelector_ids()));
						if(lastComparison != 0) {
							return lastComparison;
						} else {
							if(this.isSetSelector_ids()) {
								lastComparison = TBaseHelper.compareTo(this.selector_ids, other.selector_ids);
								if(lastComparison != 0) {
									return lastComparison;
								}
							}

							lastComparison = Boolean.valueOf(this.isSetDeleted()).compareTo(Boolean.valueOf(other.isSetDeleted()));
							if(lastComparison != 0) {
								return lastComparison;
							} else {
								if(this.isSetDeleted()) {
									lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted);
									if(lastComparison != 0) {
										return lastComparison;
									}
								}

								return 0;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Presence of id, version and deleted lives in bits 0, 1 and 2 of __isset_bitfield; the value
	 * field alone can't tell an unset 0 from a stored 0.
	 */
	public final boolean isSetId() {
		return EncodingUtils.testBit(this.__isset_bitfield, 0);
	}

	public final void setIdIsSet() {
		this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
	}

	public final boolean isSetVersion() {
		return EncodingUtils.testBit(this.__isset_bitfield, 1);
	}

	public final void setVersionIsSet() {
		this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
	}

	/**
	 * A null list counts as size 0 here, but the iterator getter below returns null instead of an
	 * empty iterator.
	 */
	public final int getCrumbsSize() {
		return this.crumbs == null?0:this.crumbs.size();
	}

	public final Iterator<Crumb> getCrumbsIterator() {
		return this.crumbs == null?null:this.crumbs.iterator();
	}

	/**
	 * Creates the list lazily, so the first add also makes crumbs count as set.
	 */
	public final void addToCrumbs(Crumb elem) {
		if(this.crumbs == null) {
			this.crumbs = new ArrayList<Crumb>();
		}
		this.crumbs.add(elem);
	}
	/**
	 * Collections have no presence bit: they are set exactly when non-null, so an empty list still
	 * counts as present and is written out.
	 */
	public final boolean isSetCrumbs() {
		return this.crumbs != null;
	}

	public final boolean isSetSelector_ids() {
		return this.selector_ids != null;
	}

	public final boolean isSetDeleted() {
		return EncodingUtils.testBit(this.__isset_bitfield, 2);
	}

	public final void setDeletedIsSet() {
		this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
	}

	/**
	 * Each primitive setter also raises its presence bit, so setId(0) makes id present with value
	 * 0; the collection setters accept null, which marks the field unset. Returning this lets
	 * calls chain.
	 */
	public final UserLocationHistory setId(long id) { this.id = id; setIdIsSet(); return this; }
	public final UserLocationHistory setVersion(long version) { this.version = version; setVersionIsSet(); return this; }
	public final UserLocationHistory setCrumbs(List<Crumb> crumbs) { this.crumbs = crumbs; return this; }
	public final UserLocationHistory setSelector_ids(Set<Long> selector_ids) { this.selector_ids = selector_ids; return this; }
	public final UserLocationHistory setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(); return this; }

	/**
	 * Scans the five constants in order and returns null for an id that has no field.
	 */
	public _Fields fieldForId(int fieldId) {
		for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
		return null;
	}

	/**
	 * A null field argument fails at the switch with NullPointerException; the final throw is only
	 * reached by a constant without a case.
	 */
	public boolean isSet(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return isSetId();
		case VERSION: return isSetVersion();
		case CRUMBS: return isSetCrumbs();
		case SELECTOR_IDS: return isSetSelector_ids();
		case DELETED: return isSetDeleted();
		}
		throw new IllegalStateException();
	}

	/**
	 * Primitives come back boxed even when unset, so an unset id reads as 0; check isSet to tell
	 * them apart.
	 */
	public Object getFieldValue(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return this.id;
		case VERSION: return this.version;
		case CRUMBS: return this.crumbs;
		case SELECTOR_IDS: return this.selector_ids;
		case DELETED: return this.deleted;
		}
		throw new IllegalStateException();
	}

	/**
	 * A null value for a primitive stores 0 and clears its presence bit, while a non-null value
	 * must be a Long or the cast throws ClassCastException.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value) {
		switch ((_Fields) field) {
		case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
		case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
		case CRUMBS: this.crumbs = (List<Crumb>) value; break;
		case SELECTOR_IDS: this.selector_ids = (Set<Long>) value; break;
		case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
		}
	}

	/**
	 * Copies by serializing to bytes and reading them back into a fresh object, so the copy holds
	 * new Crumb objects and a new list and set rather than shared ones; only set fields carry
	 * over, and any TException becomes an IllegalStateException.
	 */
	public UserLocationHistory deepCopy() {
		UserLocationHistory copy = new UserLocationHistory();
		try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
		return copy;
	}

	/**
	 * Resets presence bits and values together; clearing only the values would leave id, version
	 * or deleted reported as set.
	 */
	public void clear() {
		this.__isset_bitfield = 0;
		this.id = 0;
		this.version = 0;
		this.crumbs = null;
		this.selector_ids = null;
		this.deleted = 0;
	}

	/**
	 * Called at the start of standard write and at the end of standard read; it performs no
	 * checks, so no combination of missing fields is rejected.
	 */
	public static void validate() throws TException
	{
	}

	/**
	 * Chooses the standard scheme when the protocol reports StandardScheme and the tuple scheme
	 * for anything else; a new scheme object is made on each call.
	 */
	private static <S extends IScheme> S scheme(TProtocol proto) {
		return (S) ((StandardScheme.class.equals(proto.getScheme())?STANDARD_SCHEME_FACTORY:TUPLE_SCHEME_FACTORY)).getScheme();
	}

	/**
	 * A field matches when it is unset on both sides; set on one side only gives false, and set on
	 * both compares values, with crumbs compared in list order and selector_ids as sets.
	 */
	public boolean equals(Object that) {
		boolean result = false;
		if(that != null && that instanceof UserLocationHistory) {
			UserLocationHistory other = (UserLocationHistory)that;
			if(other == null) {
				result = false;
			} else {
				boolean this_present_id = true && this.isSetId();
				boolean that_present_id = true && other.isSetId();
				if(this_present_id || that_present_id) {
					if(!this_present_id || !that_present_id) {
						result = false;
						return result;
					}

					if(this.id != other.id) {
						result = false;
						return result;
					}
				}

				boolean this_present_version = true && this.isSetVersion();
				boolean that_present_version = true && other.isSetVersion();
				if(this_present_version || that_present_version) {
					if(!this_present_version || !that_present_version) {
						result = false;
						return result;
					}

					if(this.version != other.version) {
						result = false;
						return result;
					}
				}

				boolean this_present_crumbs = true && this.isSetCrumbs();
				boolean that_present_crumbs = true && other.isSetCrumbs();
				if(this_present_crumbs || that_present_crumbs) {
					if(!this_present_crumbs || !that_present_crumbs) {
						result = false;
						return result;
					}

					if(!this.crumbs.equals(other.crumbs)) {
						result = false;
						return result;
					}
				}

				boolean this_present_selector_ids = true && this.isSetSelector_ids();
				boolean that_present_selector_ids = true && other.isSetSelector_ids();
				if(this_present_selector_ids || that_present_selector_ids) {
					if(!this_present_selector_ids || !that_present_selector_ids) {
						result = false;
						return result;
					}

					if(!this.selector_ids.equals(other.selector_ids)) {
						result = false;
						return result;
					}
				}

				boolean this_present_deleted = true && this.isSetDeleted();
				boolean that_present_deleted = true && other.isSetDeleted();
				if(this_present_deleted || that_present_deleted) {
					if(!this_present_deleted || !that_present_deleted) {
						result = false;
						return result;
					}

					if(this.deleted != other.deleted) {
						result = false;
						return result;
					}
				}

				result = true;
			}
		}

		return result;
	}

	/**
	 * Mixes a marker for each field's presence in before its value, so an unset field and a set
	 * field with value 0 hash differently. With nothing set the first step gives 1 * 8191 + 524287
	 * = 532478, and each of the next four steps repeats the same step on that running value; int
	 * arithmetic wraps on overflow.
	 */
	public int hashCode() {
		int hashCode = 1;
		boolean present_id = true && this.isSetId();
		hashCode = hashCode * 8191 + (present_id?131071:524287);
		if(present_id) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.id);
		}

		boolean present_version = true && this.isSetVersion();
		hashCode = hashCode * 8191 + (present_version?131071:524287);
		if(present_version) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.version);
		}

		boolean present_crumbs = true && this.isSetCrumbs();
		hashCode = hashCode * 8191 + (present_crumbs?131071:524287);
		if(present_crumbs) {
			hashCode = hashCode * 8191 + this.crumbs.hashCode();
		}

		boolean present_selector_ids = true && this.isSetSelector_ids();
		hashCode = hashCode * 8191 + (present_selector_ids?131071:524287);
		if(present_selector_ids) {
			hashCode = hashCode * 8191 + this.selector_ids.hashCode();
		}

		boolean present_deleted = true && this.isSetDeleted();
		hashCode = hashCode * 8191 + (present_deleted?131071:524287);
		if(present_deleted) {
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(this.deleted);
		}

		return hashCode;
	}

	/**
	 * Reads into this object without clearing it first, so fields absent from the input keep
	 * whatever values and presence they already had.
	 */
	public final void read(TProtocol iprot) throws TException {
		scheme(iprot).read(iprot, this);
	}

	public final void write(TProtocol oprot) throws TException {
		scheme(oprot).write(oprot, this);
	}

	/**
	 * Lists only set fields, separated by ", "; with nothing set the result is
	 * "UserLocationHistory()".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("UserLocationHistory(");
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

		if(this.isSetCrumbs()) {
			if(!first) {
				sb.append(", ");
			}

			sb.append("crumbs:");
			if(this.crumbs == null) {
				sb.append("null");
			} else {
				sb.append(this.crumbs);
			}

			first = false;
		}

		if(this.isSetSelector_ids()) {
			if(!first) {
				sb.append(", ");
			}

			sb.append("selector_ids:");
			if(this.selector_ids == null) {
				sb.append("null");
			} else {
				sb.append(this.selector_ids);
			}

			first = false;
		}

		if(this.isSetDeleted()) {
			if(!first) {
				sb.append(", ");
			}

			sb.append("deleted:");
			sb.append(this.deleted);
		}

		sb.append(")");
		return sb.toString();
	}

	static {
		// EnumMap keeps entries in field order; once wrapped as unmodifiable, the map is
		// registered with FieldMetaData so Thrift code can look up this struct's fields by class.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
		tmpMap.put(UserLocationHistory._Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)10, "ID")));
		tmpMap.put(UserLocationHistory._Fields.VERSION, new FieldMetaData("version", (byte)2, new FieldValueMetaData((byte)10, "Version")));
		tmpMap.put(UserLocationHistory._Fields.CRUMBS, new FieldMetaData("crumbs", (byte)2, new ListMetaData((byte)15, new StructMetaData((byte)12, Crumb.class))));
		tmpMap.put(UserLocationHistory._Fields.SELECTOR_IDS, new FieldMetaData("selector_ids", (byte)2, new SetMetaData((byte)14, new FieldValueMetaData((byte)10, "ID"))));
		// deleted is declared with the typedef name Timestamp, while id and the selector ids use
		// ID.
		tmpMap.put(UserLocationHistory._Fields.DELETED, new FieldMetaData("deleted", (byte)2, new FieldValueMetaData((byte)10, "Timestamp")));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(UserLocationHistory.class, metaDataMap);
	}

	/**
	 * Each constant pairs a field's Thrift id with its wire name; fieldForId searches by id and
	 * byName indexes by name.
	 */
	public static enum _Fields implements TFieldIdEnum
	{
		ID((short)1, "id"),
		VERSION((short)2, "version"),
		CRUMBS((short)3, "crumbs"),
		SELECTOR_IDS((short)4, "selector_ids"),
		DELETED((short)5, "deleted");
		private static final Map<String, UserLocationHistory._Fields> byName = new HashMap();
		private final short _thriftId;
		private final String _fieldName;
		public short getThriftFieldId() { return _thriftId; }
		public String getFieldName() { return _fieldName; }

		private _Fields(short thriftId, String fieldName) {
			this._thriftId = thriftId;
			this._fieldName = fieldName;
		}

		static {
			// Runs once when the enum is initialised, after every constant exists, filling byName
			// with all five names.
			Iterator iterator = EnumSet.allOf(UserLocationHistory._Fields.class).iterator();
			while(iterator.hasNext()) {
				UserLocationHistory._Fields field = (UserLocationHistory._Fields)iterator.next();
				byName.put(field._fieldName, field);
			}
		}
	}

	private static final class UserLocationHistoryTupleSchemeFactory implements SchemeFactory {
		private UserLocationHistoryTupleSchemeFactory() {}

		public final IScheme getScheme() {
			return new UserLocationHistory.UserLocationHistoryTupleScheme();
		}
	}

	/**
	 * The tuple encoding writes no field ids or types: a 5-bit presence bitmap comes first, then
	 * only the present values in id order, so read must consume them in exactly that order.
	 */
	private static final class UserLocationHistoryTupleScheme extends TupleScheme {
		private UserLocationHistoryTupleScheme() {}

		public final void write(TProtocol prot, TBase base) throws TException {
			UserLocationHistory struct = (UserLocationHistory)base;
			TTupleProtocol oprot = (TTupleProtocol)prot;
			// Bit n marks the field with id n + 1; for example, with only id and crumbs set, bits
			// 0 and 2 are raised.
			BitSet optionals = new BitSet();
			if(struct.isSetId()) {
				optionals.set(0);
			}

			if(struct.isSetVersion()) {
				optionals.set(1);
			}

			if(struct.isSetCrumbs()) {
				optionals.set(2);
			}

			if(struct.isSetSelector_ids()) {
				optionals.set(3);
			}

			if(struct.isSetDeleted()) {
				optionals.set(4);
			}

			oprot.writeBitSet(optionals, 5);
			if(struct.isSetId()) {
				oprot.writeI64(struct.id);
			}

			if(struct.isSetVersion()) {
				oprot.writeI64(struct.version);
			}

			if(struct.isSetCrumbs()) {
				// A collection is sent as an int32 count followed by its elements, and the reader
				// uses that count to know how many to read.
				oprot.writeI32(struct.crumbs.size());
				for(Iterator iterator = struct.crumbs.iterator(); iterator.hasNext(); ) {
					Crumb crumb = (Crumb)iterator.next();
					crumb.write(oprot);
				}
			}

			if(struct.isSetSelector_ids()) {
				oprot.writeI32(struct.selector_ids.size());
				for (Iterator localIterator = struct.selector_ids.iterator(); localIterator.hasNext(); ) {
					Long selectorId = (Long)localIterator.next();
					oprot.writeI64(selectorId);
				}
			}

			if(struct.isSetDeleted()) {
				oprot.writeI64(struct.deleted);
			}

		}

		public final void read(TProtocol prot, TBase base) throws TException {
			UserLocationHistory struct = (UserLocationHistory)base;
			TTupleProtocol iprot = (TTupleProtocol)prot;
			// The bit count must equal the 5 used by write or the values that follow are read out
			// of step.
			BitSet incoming = iprot.readBitSet(5);
			if(incoming.get(0)) {
				struct.id = iprot.readI64();
				struct.setIdIsSet();
			}

			if(incoming.get(1)) {
				struct.version = iprot.readI64();
				struct.setVersionIsSet();
			}

			int i;
			if(incoming.get(2)) {
				// The element type 12 (struct) is fixed here because the tuple stream does not
				// carry it; the count comes straight from the input.
				TList list = new TList((byte)12, iprot.readI32());
				struct.crumbs = new ArrayList(list.size);

				for(i = 0; i < list.size; ++i) {
					Crumb crumb = new Crumb();
					crumb.read(iprot);
					struct.crumbs.add(crumb);
				}
			}

			if(incoming.get(3)) {
				TSet set = new TSet((byte)10, iprot.readI32());
				// Sizing at twice the count keeps the set below the default 0.75 load factor while
				// filling, so 10 ids fit without a rehash; repeated ids in the input collapse into
				// one entry.
				struct.selector_ids = new HashSet(2 * set.size);

				for(i = 0; i < set.size; ++i) {
					long selectorId = iprot.readI64();
					struct.selector_ids.add(Long.valueOf(selectorId));
				}
			}

			if(incoming.get(4)) {
				struct.deleted = iprot.readI64();
				struct.setDeletedIsSet();
			}

		}
	}

	private static final class UserLocationHistoryStandardSchemeFactory implements SchemeFactory {
		private UserLocationHistoryStandardSchemeFactory() {}

		public final IScheme getScheme() {
			return new UserLocationHistory.UserLocationHistoryStandardScheme();
		}
	}

	/**
	 * The standard encoding tags each value with its field id and type, which lets the reader
	 * accept fields in any order and pass over ones it does not know.
	 */
	private static final class UserLocationHistoryStandardScheme extends StandardScheme {
		private UserLocationHistoryStandardScheme() {}

		public final void read(TProtocol iprot, TBase base) throws TException {
			UserLocationHistory struct = (UserLocationHistory)base;
			iprot.readStructBegin();

			while(true) {
				TField schemeField = iprot.readFieldBegin();
				// Type 0 is Thrift's stop marker that ends the struct; validate runs only after
				// all fields are in.
				if(schemeField.type == 0) {
					iprot.readStructEnd();
					UserLocationHistory.validate();
					return;
				}

				int i;
				switch(schemeField.id) {
				case 1:
					// A known id arriving with the wrong type code is skipped instead of read,
					// leaving the field as it was.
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
					if(schemeField.type == 15) {
						TList list = iprot.readListBegin();
						// An empty list in the input still produces a non-null list, so crumbs
						// counts as set after reading zero elements.
						struct.crumbs = new ArrayList(list.size);

						for(i = 0; i < list.size; ++i) {
							Crumb crumb = new Crumb();
							crumb.read(iprot);
							struct.crumbs.add(crumb);
						}
						iprot.readListEnd();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4:
					if(schemeField.type == 14) {
						TSet set = iprot.readSetBegin();
						struct.selector_ids = new HashSet(2 * set.size);

						for(i = 0; i < set.size; ++i) {
							long selectorId = iprot.readI64();
							struct.selector_ids.add(Long.valueOf(selectorId));
						}
						iprot.readSetEnd();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 5:
					if(schemeField.type == 10) {
						struct.deleted = iprot.readI64();
						struct.setDeletedIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				// Unknown field ids are skipped whole, including nested structs and collections,
				// so input carrying extra fields still reads.
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Every field, read or skipped, closes with readFieldEnd before the next
				// readFieldBegin.
				iprot.readFieldEnd();
			}
		}

		/**
		 * Writes only fields that are set, each framed by field begin and end around its value,
		 * then the stop field the reader loops on.
		 */
		public final void write(TProtocol oprot, TBase base) throws TException {
			UserLocationHistory struct = (UserLocationHistory)base;
			UserLocationHistory.validate();
			oprot.writeStructBegin(UserLocationHistory.STRUCT_DESC);
			if(struct.isSetId()) {
				oprot.writeFieldBegin(UserLocationHistory.ID_FIELD_DESC);
				oprot.writeI64(struct.id);
				oprot.writeFieldEnd();
			}

			if(struct.isSetVersion()) {
				oprot.writeFieldBegin(UserLocationHistory.VERSION_FIELD_DESC);
				oprot.writeI64(struct.version);
				oprot.writeFieldEnd();
			}

			// A null list counts as unset and is left out entirely, so a reader sees no crumbs
			// field rather than an empty one.
			if(struct.crumbs != null && struct.isSetCrumbs()) {
				oprot.writeFieldBegin(UserLocationHistory.CRUMBS_FIELD_DESC);
				oprot.writeListBegin(new TList((byte)12, struct.crumbs.size()));
				for(Iterator iterator = struct.crumbs.iterator(); iterator.hasNext(); ) {
					Crumb crumb = (Crumb)iterator.next();
					crumb.write(oprot);
				}
				oprot.writeListEnd();
				oprot.writeFieldEnd();
			}

			if(struct.selector_ids != null && struct.isSetSelector_ids()) {
				oprot.writeFieldBegin(UserLocationHistory.SELECTOR_IDS_FIELD_DESC);
				oprot.writeSetBegin(new TSet((byte)10, struct.selector_ids.size()));

				for (Iterator localIterator = struct.selector_ids.iterator(); localIterator.hasNext(); ) {
					Long selectorId = (Long)localIterator.next();
					oprot.writeI64(selectorId.longValue());
				}
				oprot.writeSetEnd();
				oprot.writeFieldEnd();
			}

			if(struct.isSetDeleted()) {
				oprot.writeFieldBegin(UserLocationHistory.DELETED_FIELD_DESC);
				oprot.writeI64(struct.deleted);
				oprot.writeFieldEnd();
			}

			// Without the stop field the standard reader would keep reading fields past the end of
			// this struct.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}
}
