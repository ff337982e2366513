/*
 * RelationMember is a record of four optional fields: a node id, a role string, a type string and
 * a deleted value typed as Timestamp in the metadata. It reads and writes itself through Apache
 * Thrift, using either a field-tagged standard encoding or a compact tuple encoding depending on
 * the protocol. Presence of the two long fields is tracked in a bit field, bit 0 for node_id and
 * bit 1 for deleted, while each string counts as present when it is non-null. equals, hashCode,
 * compareTo, toString and both encodings all go through these presence checks, so assigning a
 * public long field directly without calling its setXIsSet method leaves that value treated as
 * absent.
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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class RelationMember implements Serializable, Cloneable, Comparable, TBase {

	private static final TStruct STRUCT_DESC = new TStruct("RelationMember");

	/**
	 * Type codes 10 and 11 are Thrift's I64 and STRING, and ids 1 to 4 must match the _Fields
	 * constants and the case labels in the standard scheme's read switch, or fields will be
	 * skipped on read.
	 */
	private static final TField NODE_ID_FIELD_DESC = new TField("node_id", (byte)10, (short)1);
	private static final TField MEMBER_ROLE_FIELD_DESC = new TField("member_role", (byte)11, (short)2);
	private static final TField MEMBER_TYPE_FIELD_DESC = new TField("member_type", (byte)11, (short)3);
	private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte)10, (short)4);

	/**
	 * Each factory builds a fresh scheme object on every scheme() call; the schemes hold no state
	 * between calls.
	 */
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new RelationMemberStandardSchemeFactory();
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new RelationMemberTupleSchemeFactory();

	/**
	 * Only bits 0 (node_id) and 1 (deleted) are used, because primitive longs cannot be null;
	 * clear() resets it to 0, marking both as unset.
	 */
	private byte __isset_bitfield = 0;
	/**
	 * Assigning this field directly does not set bit 0, so the value stays invisible to equals,
	 * hashCode and both encodings until setNode_idIsSet() is called.
	 */
	public long node_id;
	public String member_role;
	public String member_type;
	public long deleted;

	/**
	 * Field filter IDs.
	 */
	public enum _Fields implements TFieldIdEnum {
		NODE_ID((short)1, "node_id"),
		MEMBER_ROLE((short)2, "member_role"),
		MEMBER_TYPE((short)3, "member_type"),
		DELETED((short)4, "deleted");

		private static final Map<String, _Fields> byName;
		static {
			// Keyed by the wire name, so each entry maps a name such as "member_role" to its
			// constant; filled once when the enum class loads.
			byName = new HashMap<String, _Fields>();
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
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

	/**
	 * All four fields are listed as optional here, in the same order as the tuple encoding's
	 * presence bits 0 to 3.
	 */
	private static final _Fields[] optionals = {
		_Fields.NODE_ID,
		_Fields.MEMBER_ROLE,
		_Fields.MEMBER_TYPE,
		_Fields.DELETED
	};

	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		// EnumMap keeps entries in _Fields declaration order, and the map is frozen before it is
		// registered globally for this class.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.NODE_ID, new FieldMetaData("node_id", TFieldRequirementType.OPTIONAL,
			new FieldValueMetaData(TType.I64, "ID")));
		tmpMap.put(_Fields.MEMBER_ROLE, new FieldMetaData("member_role", TFieldRequirementType.OPTIONAL,
			new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.MEMBER_TYPE, new FieldMetaData("member_type", TFieldRequirementType.OPTIONAL,
			new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL,
			new FieldValueMetaData(TType.I64, "Timestamp")));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(RelationMember.class, metaDataMap);
	}

	@Override
	public int compareTo(Object o) {
		RelationMember other = (RelationMember)o;
		int lastComparison = 0;

		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}
		lastComparison = Boolean.valueOf(isSetNode_id()).compareTo(other.isSetNode_id());
		if (lastComparison == 0) {
			if (isSetNode_id()) {
				lastComparison = TBaseHelper.compareTo(this.node_id, other.node_id);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		lastComparison = Boolean.valueOf(isSetMember_role()).compareTo(other.isSetMember_role());
		if (lastComparison == 0) {
			if (isSetMember_role()) {
				lastComparison = TBaseHelper.compareTo(this.member_role, other.member_role);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		lastComparison = Boolean.valueOf(isSetMember_type()).compareTo(other.isSetMember_type());
		if (lastComparison == 0) {
			if (isSetMember_type()) {
				lastComparison = TBaseHelper.compareTo(this.member_type, other.member_type);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(other.isSetDeleted());
		if (lastComparison == 0) {
			if (isSetDeleted()) {
				lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
		} else {
			return lastComparison;
		}
		return 0;
	}

	public RelationMember() {}

	/**
	 * The bit field is copied whole, so node_id and deleted keep their presence exactly; the
	 * strings are immutable, so sharing the references is enough for a deep copy.
	 */
	public RelationMember(RelationMember other) {
		__isset_bitfield = other.__isset_bitfield;
		this.node_id = other.node_id;
		if (other.isSetMember_role()) {
			this.member_role = other.member_role;
		}
		if (other.isSetMember_type()) {
			this.member_type = other.member_type;
		}
		this.deleted = other.deleted;
	}

	@Override
	public int hashCode() {
		// Each field adds a presence marker (131071 when set, 524287 when unset) and, only when
		// set, its value hash, with each step multiplied by 8191 and int overflow wrapping. Unset
		// values never enter the hash, which keeps it consistent with equals. Example: with
		// node_id unset, the first step gives 1*8191 + 524287 = 532478.
		int hashcode = 1;
		hashcode = hashcode * 8191 + ((isSetNode_id()) ? 131071 : 524287);
		if (isSetNode_id()) {
			hashcode = hashcode * 8191 + TBaseHelper.hashCode(node_id);
		}
		hashcode = hashcode * 8191 + ((isSetMember_role()) ? 131071 : 524287);
		if (isSetMember_role()) {
			hashcode = hashcode * 8191 + member_role.hashCode();
		}
		hashcode = hashcode * 8191 + ((isSetMember_type()) ? 131071 : 524287);
		if (isSetMember_type()) {
			hashcode = hashcode * 8191 + member_type.hashCode();
		}
		hashcode = hashcode* 8191 + ((isSetDeleted()) ? 131071 : 524287);
		if (isSetDeleted()) {
			hashcode = hashcode * 8191 + TBaseHelper.hashCode(deleted);
		}
		return hashcode;
	}

	public boolean isSetNode_id() {
		return EncodingUtils.testBit(__isset_bitfield, 0);
	}

	public void setNode_idIsSet() {
		this.__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, true);
	}

	/**
	 * A null role is the only unset state, so assigning null here clears it; an empty string still
	 * counts as set.
	 */
	public boolean isSetMember_role() {
		return this.member_role != null;
	}

	public boolean isSetMember_type() {
		return this.member_type != null;
	}

	public boolean isSetDeleted() {
		return EncodingUtils.testBit(__isset_bitfield, 1);
	}

	public void setDeletedIsSet() {
		this.__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, true);
	}

	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (that instanceof RelationMember) {
			return equals((RelationMember)that);
		}
		return false;
	}

	/**
	 * A field unset on both sides matches whatever value it stores, so node_id 7 with bit 0 clear
	 * equals an instance whose node_id is 0 and unset. A field set on only one side makes the two
	 * unequal.
	 */
	public boolean equals(RelationMember that) {
		if (that == null) {
			return false;
		}
		if (this == that) {
			return true;
		}
		boolean this_present_node_id = true && isSetNode_id();
		boolean that_present_node_id = true && that.isSetNode_id();
		if (this_present_node_id || that_present_node_id) {
			if (!(this_present_node_id && that_present_node_id)) {
				return false;
			}
			if (this.node_id != that.node_id) {
				return false;
			}
		}
		boolean this_present_member_role = true && isSetMember_role();
		boolean that_present_member_role = true && that.isSetMember_role();
		if (this_present_member_role || that_present_member_role) {
			if (!(this_present_member_role && that_present_member_role)) {
				return false;
			}
			if (!this.member_role.equals(that.member_role)) {
				return false;
			}
		}
		boolean this_present_member_type = true && isSetMember_type();
		boolean that_present_member_type = true && that.isSetMember_type();
		if (this_present_member_type || that_present_member_type) {
			if (!(this_present_member_type && that_present_member_type)) {
				return false;
			}
			if (!this.member_type.equals(that.member_type)) {
				return false;
			}
		}
		boolean this_present_deleted = true && isSetDeleted();
		boolean that_present_deleted = true && that.isSetDeleted();
		if (this_present_deleted || that_present_deleted) {
			if (!(this_present_deleted && that_present_deleted)) {
				return false;
			}
			if (this.deleted != that.deleted) {
				return false;
			}
		}
		return true;		
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		scheme(iprot).read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		scheme(oprot).write(oprot, this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("RelationMember(");
		boolean first = true;

		if (isSetNode_id()) {
			sb.append("node_id:");
			sb.append(this.node_id);
			first = false;
		}
		if (isSetMember_role()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append("member_role:");
			if (this.member_role == null) {
				sb.append("null");
			} else {
				sb.append(this.member_role);
			}
			first = false;
		}
		if (isSetMember_type()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append("member_type:");
			if (this.member_type == null) {
				sb.append("null");
			} else {
				sb.append(this.member_type);
			}
			first = false;
		}
		if (isSetDeleted()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append("deleted:");
			sb.append(this.deleted);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Linear scan over the four constants; returns null for an id that no field uses.
	 */
	public _Fields fieldForId(int fieldId) {
		for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
		return null;
	}

	/**
	 * A TFieldIdEnum of another type throws ClassCastException at the cast.
	 */
	public boolean isSet(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case NODE_ID: return isSetNode_id();
		case MEMBER_ROLE: return isSetMember_role();
		case MEMBER_TYPE: return isSetMember_type();
		case DELETED: return isSetDeleted();
		}
		throw new IllegalStateException();
	}

	/**
	 * The long fields come back boxed even when unset, so a result of 0 does not show presence;
	 * use isSet for that.
	 */
	public Object getFieldValue(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case NODE_ID: return this.node_id;
		case MEMBER_ROLE: return this.member_role;
		case MEMBER_TYPE: return this.member_type;
		case DELETED: return this.deleted;
		}
		throw new IllegalStateException();
	}

	/**
	 * For the long fields, null stores 0 and clears the presence bit, while any Long stores the
	 * value and sets the bit. A value of the wrong type throws ClassCastException.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value) {
		switch ((_Fields) field) {
		case NODE_ID: this.node_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
		case MEMBER_ROLE: this.member_role = (String) value; break;
		case MEMBER_TYPE: this.member_type = (String) value; break;
		case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
		}
	}

	public RelationMember deepCopy() {
		return new RelationMember(this);
	}

	/**
	 * Leaves every field unset, the same state as a newly constructed instance.
	 */
	public void clear() {
		this.__isset_bitfield = 0;
		this.node_id = 0;
		this.member_role = null;
		this.member_type = null;
		this.deleted = 0;
	}

	/**
	 * Performs no checks because every field is optional; both schemes call it, before writing and
	 * after reading.
	 */
	public static void validate() throws TException {
		return;
	}

	/**
	 * Picks the scheme factory matching the protocol's scheme type and
	 * returns a new scheme from it.
	 * 
	 * @param proto TProtocol whose scheme type decides the scheme
	 * @return scheme for reading or writing this struct
	 */
	private static <S extends IScheme> S scheme(TProtocol proto) {
		// Only a protocol that reports StandardScheme gets the field-tagged encoding; every other
		// protocol gets the tuple scheme, which casts the protocol to TTupleProtocol.
		return (StandardScheme.class.equals(proto.getScheme())
			? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
	}

	private static class RelationMemberStandardSchemeFactory implements SchemeFactory {
		public RelationMemberStandardScheme getScheme() {
			return new RelationMemberStandardScheme();
		}
	}

	private static class RelationMemberStandardScheme extends StandardScheme {

		/**
		 * Reads field headers until STOP. An unknown id, or a known id with an unexpected type, is
		 * skipped instead of causing a failure. String fields need no presence call because being
		 * non-null already marks them present.
		 */
		public void read(TProtocol iprot, TBase base) throws TException {
			RelationMember struct = (RelationMember)base;
			TField schemeField;
			iprot.readStructBegin();
			while (true)
			{
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) { 
					break;
				}
				switch (schemeField.id) {
					case 1:
						if (schemeField.type == TType.I64) {
							struct.node_id = iprot.readI64();
							struct.setNode_idIsSet();
						} else {
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2:
						if (schemeField.type == TType.STRING) {
							struct.member_role = iprot.readString();
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3:
						if (schemeField.type == TType.STRING) {
							struct.member_type = iprot.readString();
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 4:
						if (schemeField.type == TType.I64) {
							struct.deleted = iprot.readI64();
							struct.setDeletedIsSet();
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					default:
						TProtocolUtil.skip(iprot, schemeField.type);
						break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			RelationMember.validate();
		}

		/**
		 * Writes only the set fields, in id order, each with its header, then the stop marker the
		 * reader loops on.
		 */
		public void write(TProtocol oprot, TBase base) throws TException {
			RelationMember struct = (RelationMember)base;
			RelationMember.validate();
			oprot.writeStructBegin(RelationMember.STRUCT_DESC);
			if (struct.isSetNode_id()) {
				oprot.writeFieldBegin(NODE_ID_FIELD_DESC);
				oprot.writeI64(struct.node_id);
				oprot.writeFieldEnd();
			}
			if (struct.member_role != null) {
				if (struct.isSetMember_role()) {
					oprot.writeFieldBegin(MEMBER_ROLE_FIELD_DESC);
					oprot.writeString(struct.member_role);
					oprot.writeFieldEnd();
				}
			}
			if (struct.member_type != null) {
				if (struct.isSetMember_type()) {
					oprot.writeFieldBegin(MEMBER_TYPE_FIELD_DESC);
					oprot.writeString(struct.member_type);
					oprot.writeFieldEnd();
				}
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

	private static class RelationMemberTupleSchemeFactory implements SchemeFactory {
		public RelationMemberTupleScheme getScheme() {
			return new RelationMemberTupleScheme();
		}
	}

	private static class RelationMemberTupleScheme extends TupleScheme {

		/**
		 * Writes a 4-bit presence set first, then only the present values in fixed field order,
		 * with no ids or type tags. Example: with node_id and deleted set, bits 0 and 3 are
		 * written, followed by two i64 values. The reader depends on this exact order and bit
		 * count.
		 */
		public void write(TProtocol prot, TBase base) throws TException {
			RelationMember struct = (RelationMember)base;
			TTupleProtocol oprot = (TTupleProtocol)prot;
			BitSet optionals = new BitSet();
			if (struct.isSetNode_id()) {
				optionals.set(0);
			}
			if (struct.isSetMember_role()) {
				optionals.set(1);
			}
			if (struct.isSetMember_type()) {
				optionals.set(2);
			}
			if (struct.isSetDeleted()) {
				optionals.set(3);
			}
			oprot.writeBitSet(optionals, 4);
			if (struct.isSetNode_id()) {
				oprot.writeI64(struct.node_id);
			}
			if (struct.isSetMember_role()) {
				oprot.writeString(struct.member_role);
			}
			if (struct.isSetMember_type()) {
				oprot.writeString(struct.member_type);
			}
			if (struct.isSetDeleted()) {
				oprot.writeI64(struct.deleted);
			}
		}

		@Override
		public void read(TProtocol prot, TBase base) throws TException {
			RelationMember struct = (RelationMember)base;
			TTupleProtocol iprot = (TTupleProtocol)prot;
			BitSet incoming = iprot.readBitSet(4);
			if (incoming.get(0)) {
				struct.node_id = iprot.readI64();
				struct.setNode_idIsSet();
			}
			if (incoming.get(1)) {
				struct.member_role = iprot.readString();
			}
			if (incoming.get(2)) {
				struct.member_type = iprot.readString();
			}
			if (incoming.get(3)) {
				struct.deleted = iprot.readI64();
				struct.setDeletedIsSet();
			}
		}
	} 
}
