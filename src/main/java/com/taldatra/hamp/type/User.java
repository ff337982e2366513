/*
 * Holds one user record as a Thrift struct with fourteen optional fields, and converts it to and
 * from a Thrift protocol stream. read and write pass the work to one of two nested schemes that
 * scheme() picks from the protocol. UserStandardScheme sends tagged fields with ids 1 to 14 and
 * skips unknown or mistyped ones. UserTupleScheme sends a 14-bit presence mask followed by bare
 * values in a fixed order. The five numeric fields record presence as bits in __isset_bitfield,
 * and the others count as present when non-null. toString, equals, hashCode, compareTo and both
 * schemes all ask the same isSet methods, so a number stored without its bit is ignored by all of
 * them.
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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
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
 * Comparable and TBase appear as raw types, so compareTo receives a plain Object and casts it to
 * User itself.
 */
public class User implements Serializable, Cloneable, Comparable, TBase
{
	/**
	 * These numeric fields are public and can be assigned directly, but direct assignment does not
	 * touch the presence bit. Use setId, setVersion or setChangeset_id, or call the matching
	 * set...IsSet method afterwards. Otherwise the value is neither written nor compared.
	 */
	public long id;
	public long version;
	public long changeset_id;
	/**
	 * The string and collection fields count as present exactly when non-null. Assigning null
	 * unsets one, while an empty set is still present and is written with a count of zero.
	 */
	public String displayname;
	public String gender;
	public Set<Tag> tags;
	public Set<Resource> resources;
	public Set<UserLocationHistory> user_location_history_set;
	public Set<Vote> votes;
	/**
	 * Keyed by a long id; each value is the set of PrivilegeType constants for that key, and both
	 * schemes send those constants as their int values.
	 */
	public Map<Long, Set<PrivilegeType>> privilege_map;
	public Set<BadgeType> badges;
	/**
	 * reputation and deleted track presence through bits 3 and 4 of __isset_bitfield, like the
	 * three long fields above.
	 */
	public int reputation;
	public long deleted;
	/**
	 * Unlike the other fields this one is private. Either scheme's read fills it, as does
	 * setFieldValue with LEADER_BOARD_POINTS, and getFieldValue, equals, hashCode, compareTo and
	 * toString read it back.
	 */
	private Map<Long, Integer> leaderBoardPoints;

	// Isset fields
	//
	private byte __isset_bitfield = 0;

	/**
	 * These are bit positions inside __isset_bitfield: id 0, version 1, changeset_id 2, reputation
	 * 3 and deleted 4. A byte holds eight bits, so positions 5 to 7 are still free. Inside User,
	 * an unqualified VERSION, CHANGESET_ID, REPUTATION or DELETED means these ints. The enum
	 * constants of the same names are reached as _Fields.X or through enum switch labels.
	 */
	private static final int __ID_ISSET_ID = 0;
	private static final int VERSION = 1;
	private static final int CHANGESET_ID = 2;
	private static final int REPUTATION = 3;
	private static final int DELETED = 4;

	/**
	 * Read-only per-field metadata keyed by _Fields, filled exactly once in the static initializer
	 * below.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	/**
	 * UserStandardScheme.write is the only user of these descriptors; each pairs a wire name, a
	 * type code and a field id. The id must match a case label in UserStandardScheme.read. The
	 * type code must equal the TType that case checks for, or readers skip the value as mistyped.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("User");
	private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
	private static final TField VERSION_FIELD_DESC = new TField ("version", (byte) 10, (short) 2);
	private static final TField CHANGESET_ID_FIELD_DESC = new TField ("changeset_id", (byte) 10, (short) 3);
	private static final TField DISPLAYNAME_FIELD_DESC = new TField("displayname", (byte) 11, (short) 4);
	private static final TField GENDER_FIELD_DESC = new TField("gender", (byte) 11, (short) 5);
	private static final TField TAGS_FIELD_DESC = new TField("tags", (byte) 14, (short) 6);
	private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte) 14, (short) 7);
	private static final TField USER_LOCATION_HISTORY_SET_FIELD_DESC = new TField("user_location_history_set", (byte) 14, (short) 8);
	private static final TField VOTES_FIELD_DESC = new TField("votes", TType.SET, (short) 9);
	private static final TField PRIVILEGE_MAP_FIELD_DESC = new TField("privilege_map", TType.MAP, (short)10);
	private static final TField BADGES_FIELD_DESC = new TField("badges", TType.SET, (short)11);
	/**
	 * reputation is the only 32-bit scalar, so its descriptor type has to match the TType.I32
	 * check in the read switch rather than the I64 used by the other numbers.
	 */
	private static final TField REPUTATION_FIELD_DESC = new TField ("reputation", (byte) 8, (short) 12);
	private static final TField DELETED_FIELD_DESC = new TField ("deleted", (byte) 10, (short) 13);
	/**
	 * Field 14 is a map from I64 keys to I32 values, matching the readI64/readI32 pairs in both
	 * read paths.
	 */
	private static final TField LEADER_BOARD_POINTS_FIELD_DESC = new TField ("leaderBoardPoints", TType.MAP, (short)14);

	/**
	 * Each factory hands out a new scheme object on every getScheme call; scheme() chooses between
	 * the two by the protocol's scheme class.
	 */
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new UserStandardSchemeFactory();
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new UserTupleSchemeFactory();

	/**
	 * Names each field by its Thrift id and wire name. The declaration order follows the ids 1 to
	 * 14, which also gives the bit order UserTupleScheme uses, where the bit index is the id minus
	 * one.
	 */
	public enum _Fields implements TFieldIdEnum
	{
		ID((short) 1, "id"),
		VERSION((short) 2, "version"),
		CHANGESET_ID((short) 3, "changeset_id"),
		DISPLAYNAME((short) 4, "displayname"),
		GENDER((short) 5, "gender"),
		TAGS((short) 6, "tags"),
		RESOURCES((short) 7, "resources"),
		USER_LOCATION_HISTORY_SET((short) 8, "user_location_history_set"),
		VOTES((short) 9, "votes"),
		PRIVILEGE_MAP((short) 10, "privilege_map"),
		BADGES((short) 11, "badges"),
		REPUTATION((short) 12, "reputation"),
		DELETED((short) 13, "deleted"),
	  LEADER_BOARD_POINTS((short) 14, "leaderBoardPoints");

		/**
		 * Maps wire names to constants; the static block below fills it once, when the enum class
		 * is initialized.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static
		{
			for (_Fields field : EnumSet.allOf(_Fields.class))
			{
				byName.put (field._fieldName, field);
			}
		}

		/**
		 * The id that goes on the wire and that fieldForId and the read switches match against; it
		 * is fixed per constant at construction.
		 */
		private final short _thriftId;
		private final String _fieldName;
		public short getThriftFieldId() { return _thriftId; }
		public String getFieldName() { return _fieldName; }

		_Fields(short thriftId, String fieldName)
		{
			_thriftId = thriftId;
			_fieldName = fieldName;
		}
	}

	private static final _Fields optionals[] =
	{
		_Fields.ID,
		_Fields.VERSION,
		_Fields.CHANGESET_ID,
		_Fields.DISPLAYNAME,
		_Fields.GENDER,
		_Fields.TAGS,
		_Fields.RESOURCES,
		_Fields.USER_LOCATION_HISTORY_SET,
		_Fields.VOTES,
		_Fields.PRIVILEGE_MAP,
		_Fields.BADGES,
		_Fields.REPUTATION,
		_Fields.DELETED,
		_Fields.LEADER_BOARD_POINTS
	};

	/**
	 * Builds the metadata in an EnumMap, so iteration follows _Fields declaration order. It then
	 * publishes the map read-only and registers it with FieldMetaData under User.class, where
	 * Thrift's reflection helpers can find this struct's fields.
	 */
	static
	{
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);

		// Every field is registered as OPTIONAL. A string after the type, such as "ID" or
		// "Timestamp", is a type name carried in the metadata; neither scheme reads metaDataMap,
		// so these names do not affect encoding.
		tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I64, "ID")));
		tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I64, "Version")));
		tmpMap.put(_Fields.CHANGESET_ID, new FieldMetaData("changeset_id", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I64, "ID")));
		tmpMap.put(_Fields.DISPLAYNAME, new FieldMetaData("displayname", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.GENDER, new FieldMetaData("gender", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", TFieldRequirementType.OPTIONAL,
				new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Tag.class))));
		tmpMap.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL,
				new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Resource.class))));
		// Here the element type is given by name through FieldValueMetaData, not as a
		// StructMetaData holding a class as for tags, resources and votes.
		tmpMap.put(_Fields.USER_LOCATION_HISTORY_SET, new FieldMetaData("user_location_history_set", TFieldRequirementType.OPTIONAL,
				new SetMetaData(TType.SET, new FieldValueMetaData(TType.STRUCT, "UserLocationHistory"))));
		tmpMap.put(_Fields.VOTES, new FieldMetaData("votes", TFieldRequirementType.OPTIONAL,
				new SetMetaData(TType.SET, new StructMetaData(TType.STRUCT, Vote.class))));
		// A nested description: a map from an I64 key to a set of PrivilegeType enum values, the
		// same shape both schemes encode.
		tmpMap.put(_Fields.PRIVILEGE_MAP, new FieldMetaData("privilege_map", TFieldRequirementType.OPTIONAL,
				new MapMetaData(TType.MAP, 
						new FieldValueMetaData(TType.I64, "ID"),
						new SetMetaData(TType.SET, new EnumMetaData(TType.ENUM, PrivilegeType.class)))));
		tmpMap.put(_Fields.BADGES, new FieldMetaData("badges", TFieldRequirementType.OPTIONAL,
				new SetMetaData(TType.SET, new EnumMetaData(TType.ENUM, BadgeType.class))));
		tmpMap.put(_Fields.REPUTATION, new FieldMetaData("reputation", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I64, "Timestamp")));
		tmpMap.put(_Fields.LEADER_BOARD_POINTS, new FieldMetaData("leaderBoardPoints", TFieldRequirementType.OPTIONAL,
		    new MapMetaData(TType.MAP, 
		        new FieldValueMetaData(TType.I64, "Long"),
		        new FieldValueMetaData(TType.I32, "Integer"))));

		// Wrapped so no caller can change the shared metadata after class initialization; a put on
		// it throws UnsupportedOperationException.
		metaDataMap = Collections.unmodifiableMap(tmpMap);

		FieldMetaData.addStructMetaDataMap(User.class, metaDataMap);
	}

	/**
	 * A new user has every field unset: all presence bits are zero and all object fields are null.
	 */
	public User()
	{

	}

	/**
	 * Stores the value and marks it present, then returns this so calls can be chained, for
	 * example new User().setId(7).setVersion(2).
	 */
	public final User setId(long id)
	{
		this.id = id;
		setIdIsSet();
		return this;
	}

	public final boolean isSetId()
	{
		// Tests bit 0. It stays false after a direct assignment to id until setIdIsSet runs.
		return EncodingUtils.testBit(__isset_bitfield, __ID_ISSET_ID);
	}

	/**
	 * Only sets the bit; setFieldValue(_Fields.ID, null) and clear() are the ways to unset it
	 * again.
	 */
	public final void setIdIsSet()
	{
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, true);
	}

	/**
	 * Same pattern as setId, using bit 1 for version.
	 */
	public final User setVersion(long version)
	{
		this.version = version;
		setVersionIsSet();
		return this;
	}

	public final boolean isSetVersion()
	{
		return EncodingUtils.testBit(__isset_bitfield, VERSION);
	}

	public final void setVersionIsSet()
	{
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, VERSION, true);
	}

	/**
	 * Same pattern as setId, using bit 2 for changeset_id.
	 */
	public final User setChangeset_id(long changeset_id)
	{
		this.changeset_id = changeset_id;
		setChangeset_idIsSet();
		return this;
	}

	public final boolean isSetChangeset_id()
	{
		return EncodingUtils.testBit(__isset_bitfield, CHANGESET_ID);
	}

	public final void setChangeset_idIsSet()
	{
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, CHANGESET_ID, true);
	}

	/**
	 * Any non-null string counts as present, whatever its length.
	 */
	public final boolean isSetDisplayname()
	{
		return this.displayname != null;
	}

	public final boolean isSetGender()
	{
		return this.gender != null;
	}

	/**
	 * Returns null rather than an empty iterator when tags is unset, so callers must check before
	 * iterating.
	 */
	public final Iterator<Tag> getTagsIterator()
	{
		return (this.tags == null) ? null : this.tags.iterator();
	}

	/**
	 * Creates the set on first use, which also makes tags present. An element equal to one already
	 * held is not added a second time.
	 */
	public final void addToTags(Tag elem)
	{
		if (this.tags == null)
		{
			this.tags = new HashSet<Tag>();
		}
		this.tags.add(elem);
	}

	/**
	 * Returns the field itself, so changes made through the returned set change this user and what
	 * the next write sends.
	 */
	public final Set<Tag> getTags()
	{
		return this.tags;
	}

	public final boolean isSetTags()
	{
		return this.tags != null;
	}

	/**
	 * Returns 0 both when resources is unset and when it is present but empty; isSetResources
	 * tells the two apart.
	 */
	public final int getResourcesSize()
	{
		return (this.resources == null) ? 0 : this.resources.size();
	}

	public final Iterator<Resource> getResourcesIterator()
	{
		return (this.resources == null) ? null : this.resources.iterator();
	}

	public final boolean isSetResources()
	{
		return this.resources != null;
	}

	/**
	 * Like getResourcesSize: a zero result does not show whether the set is absent or empty.
	 */
	public final int getUser_location_history_setSize()
	{
		return (this.user_location_history_set == null) ? 0 : this.user_location_history_set.size();
	}

	public final boolean isSetUser_location_history_set()
	{
		return this.user_location_history_set != null;
	}

	/**
	 * Returns null when votes is unset, like getTagsIterator.
	 */
	public final Iterator<Vote> getVotesIterator()
	{
		return (this.votes == null) ? null : this.votes.iterator();
	}

	/**
	 * Lazily creates the set exactly like addToTags; equal votes collapse into one element.
	 */
	public final void addToVotes(Vote elem)
	{
		if (this.votes == null)
		{
			this.votes = new HashSet<Vote>();
		}
		this.votes.add(elem);
	}

	public final boolean isSetVotes()
	{
		return this.votes != null;
	}

	public final boolean isSetPrivilege_map()
	{
		return this.privilege_map != null;
	}

	public final boolean isSetBadges()
	{
		return this.badges != null;
	}

	/**
	 * Tests bit 3, which setReputationIsSet and both read paths set.
	 */
	public final boolean isSetReputation()
	{
		return EncodingUtils.testBit(__isset_bitfield, REPUTATION);
	}

	public final void setReputationIsSet()
	{
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, REPUTATION, true);
	}

	/**
	 * Tests bit 4, which setDeletedIsSet and both read paths set.
	 */
	public final boolean isSetDeleted()
	{
		return EncodingUtils.testBit(__isset_bitfield, DELETED);
	}

	public final void setDeletedIsSet()
	{
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, DELETED, true);
	}

	/**
	 * Present when non-null; an empty map still counts as present and is written with a count of
	 * zero.
	 */
	public final boolean isSetLeaderBoardPoints()
	{
		return this.leaderBoardPoints != null;
	}

	/**
	 * Reads through the scheme chosen from the protocol. Neither read path clears the struct
	 * first, so fields absent from the input keep whatever value and presence they had before.
	 */
	@Override
	public final void read(TProtocol iprot) throws TException
	{
		scheme(iprot).read(iprot, this);
	}

	/**
	 * Writes through the same scheme choice; only present fields reach the output.
	 */
	@Override
	public final void write(TProtocol oprot) throws TException
	{
		scheme(oprot).write(oprot, this);
	}

	/**
	 * Lists only present fields, in id order, separated by ", ". first records whether a separator
	 * is needed. A user with id 7 and reputation 3 prints User(id:7, reputation:3), and a new
	 * User() prints User().
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("User(");
		boolean first = true;

		if (this.isSetId())
		{
			sb.append("id:");
			sb.append(this.id);
			first = false;
		}
		if(this.isSetVersion())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("version:");
			sb.append(this.version);
			first = false;
		}
		if(this.isSetChangeset_id())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("changeset_id:");
			sb.append(this.changeset_id);
			first = false;
		}
		if(this.isSetDisplayname())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("displayname:");
			if(this.displayname == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.displayname);
			}
			first = false;
		}
		if(this.isSetGender())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("gender:");
			if(this.gender == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.gender);
			}
			first = false;
		}
		if(this.isSetTags())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("tags:");
			if(this.tags == null)
			{
				sb.append("null");
			}
			else
			{
				// Collections print through their own toString, in the set's iteration order,
				// which a HashSet does not sort.
				sb.append(this.tags);
			}
			first = false;
		}
		if(this.isSetResources())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("resources:");
			if(this.resources == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.resources);
			}
			first = false;
		}
		if(this.isSetUser_location_history_set())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("user_location_history_set:");
			if(this.user_location_history_set == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.user_location_history_set);
			}
			first = false;
		}
		if(this.isSetVotes())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("votes:");
			if(this.votes == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.votes);
			}
			first = false;
		}
		if(this.isSetPrivilege_map())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("privilege_map:");
			if(this.privilege_map == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.privilege_map);
			}
			first = false;
		}
		if(this.isSetBadges())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("badges:");
			if(this.badges == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.badges);
			}
			first = false;
		}
		if(this.isSetReputation())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("reputation:");
			sb.append(this.reputation);
			first = false;
		}
		if(this.isSetDeleted())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("deleted:");
			sb.append(this.deleted);
			first = false;
		}
		if(this.isSetLeaderBoardPoints())
		{
			if(!first)
			{
				sb.append(", ");
			}
			sb.append("leaderBoardPoints:");
			if(this.leaderBoardPoints == null)
			{
				sb.append("null");
			}
			else
			{
			  sb.append(this.leaderBoardPoints);
			}
			first = false;
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The getter returns the field itself, and the setter stores the given set as is; passing null
	 * unsets the field.
	 */
	public final Set<UserLocationHistory> getUser_location_history_set() { return this.user_location_history_set; }
	public final User setUser_location_history_set(Set<UserLocationHistory> user_location_history_set) { this.user_location_history_set = user_location_history_set; return this; }

	/**
	 * Does a linear search over the fourteen constants. An id with no field, such as 0 or 15,
	 * returns null.
	 */
	public _Fields fieldForId(int fieldId) {
		for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
		return null;
	}

	/**
	 * The argument must be a _Fields constant: another TFieldIdEnum fails the cast, and null makes
	 * the switch throw NullPointerException. Each case returns the matching isSet result, and all
	 * fourteen constants have a case. The trailing throw only gives the method an exit after the
	 * switch.
	 */
	public boolean isSet(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return isSetId();
		case VERSION: return isSetVersion();
		case CHANGESET_ID: return isSetChangeset_id();
		case DISPLAYNAME: return isSetDisplayname();
		case GENDER: return isSetGender();
		case TAGS: return isSetTags();
		case RESOURCES: return isSetResources();
		case USER_LOCATION_HISTORY_SET: return isSetUser_location_history_set();
		case VOTES: return isSetVotes();
		case PRIVILEGE_MAP: return isSetPrivilege_map();
		case BADGES: return isSetBadges();
		case REPUTATION: return isSetReputation();
		case DELETED: return isSetDeleted();
		case LEADER_BOARD_POINTS: return isSetLeaderBoardPoints();
		}
		throw new IllegalStateException();
	}

	/**
	 * Returns numeric fields boxed as Long or Integer even when they are unset, so an unset id
	 * comes back as 0L. Call isSet first to tell a stored zero from an absent field.
	 */
	public Object getFieldValue(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return this.id;
		case VERSION: return this.version;
		case CHANGESET_ID: return this.changeset_id;
		case DISPLAYNAME: return this.displayname;
		case GENDER: return this.gender;
		case TAGS: return this.tags;
		case RESOURCES: return this.resources;
		case USER_LOCATION_HISTORY_SET: return this.user_location_history_set;
		case VOTES: return this.votes;
		case PRIVILEGE_MAP: return this.privilege_map;
		case BADGES: return this.badges;
		case REPUTATION: return this.reputation;
		case DELETED: return this.deleted;
		case LEADER_BOARD_POINTS: return this.leaderBoardPoints;
		}
		throw new IllegalStateException();
	}

	/**
	 * Numeric cases unbox the value and set the presence bit to value != null, so null zeroes the
	 * field and unsets it; for example, (ID, 42L) stores 42 and sets bit 0. An Integer passed for
	 * a long field throws ClassCastException. Object cases assign directly, and null unsets them.
	 * The collection casts are unchecked, so a wrong element type only shows up when elements are
	 * used.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value) {
		switch ((_Fields) field) {
		case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ID_ISSET_ID, value != null); break;
		case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, VERSION, value != null); break;
		case CHANGESET_ID: this.changeset_id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, CHANGESET_ID, value != null); break;
		case DISPLAYNAME: this.displayname = (String) value; break;
		case GENDER: this.gender = (String) value; break;
		case TAGS: this.tags = (Set<Tag>) value; break;
		case RESOURCES: this.resources = (Set<Resource>) value; break;
		case USER_LOCATION_HISTORY_SET: this.user_location_history_set = (Set<UserLocationHistory>) value; break;
		case VOTES: this.votes = (Set<Vote>) value; break;
		case PRIVILEGE_MAP: this.privilege_map = (Map<Long, Set<PrivilegeType>>) value; break;
		case BADGES: this.badges = (Set<BadgeType>) value; break;
		case REPUTATION: this.reputation = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, REPUTATION, value != null); break;
		case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, DELETED, value != null); break;
		case LEADER_BOARD_POINTS: this.leaderBoardPoints = (Map<Long, Integer>) value; break;
		}
	}

	/**
	 * Copies by serializing this user with TSerializer, whose default binary protocol goes through
	 * the standard scheme, then deserializing the bytes into a fresh User. Only present fields are
	 * carried over, and every collection and nested struct is rebuilt rather than shared. A
	 * TException from either step is rethrown as IllegalStateException.
	 */
	public User deepCopy() {
		User copy = new User();
		try { new TDeserializer().deserialize(copy, new TSerializer().serialize(this)); } catch (TException e) { throw new IllegalStateException(e); }
		return copy;
	}

	/**
	 * Returns the user to the state of new User(): all presence bits zero, numbers 0 and object
	 * fields null, so every isSet method then returns false.
	 */
	public void clear() {
		this.__isset_bitfield = 0;
		this.id = 0;
		this.version = 0;
		this.changeset_id = 0;
		this.displayname = null;
		this.gender = null;
		this.tags = null;
		this.resources = null;
		this.user_location_history_set = null;
		this.votes = null;
		this.privilege_map = null;
		this.badges = null;
		this.reputation = 0;
		this.deleted = 0;
		this.leaderBoardPoints = null;
	}

	public static void validate() throws TException
	{

	}

	// Picks the standard scheme for standard protocols and the tuple scheme otherwise
	private static <S extends IScheme> S scheme(TProtocol proto)
	{
		// The result is cast to S without a check; read and write depend on it being the scheme
		// that matches the protocol's encoding. A new scheme object is made on each call.
		return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
	}

	private static final class UserStandardSchemeFactory implements SchemeFactory
	{
		public UserStandardScheme getScheme()
		{
			return new UserStandardScheme();
		}
	}

	/**
	 * Handles the field-tagged encoding: each present value is preceded by a header with its id
	 * and type, and the struct ends with a STOP marker.
	 */
	private static final class UserStandardScheme extends StandardScheme<User>
	{

		/**
		 * Reads field headers until STOP. A case stores a value only when the wire type matches
		 * the expected one. A mismatched type, or an id outside 1 to 14, is skipped with
		 * TProtocolUtil.skip, so input with extra or retyped fields still parses. Wire order does
		 * not matter, and a repeated id replaces the earlier value.
		 */
		public void read (TProtocol iprot, User struct) throws TException
		{
			TField schemeField;
			iprot.readStructBegin();
			while(true)
			{
				schemeField = iprot.readFieldBegin();
				if(schemeField.type == TType.STOP)
				{
					break;
				}
				switch (schemeField.id)
				{
					case 1: // ID
						if(schemeField.type == TType.I64)
						{
							// Assigning the public field does not set the presence bit, so it is
							// set on the next line. Without it the value would be invisible to
							// write, equals and hashCode.
							struct.id = iprot.readI64();
							struct.setIdIsSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2: // VERSION
						if (schemeField.type == TType.I64)
						{
							struct.version = iprot.readI64();
							struct.setVersionIsSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3: // CHANGESET_ID
						if (schemeField.type == TType.I64)
						{
							struct.changeset_id = iprot.readI64();
							struct.setChangeset_idIsSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 4: // DISPLAYNAME
						if(schemeField.type == TType.STRING)
						{
							struct.displayname = iprot.readString();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 5: // GENDER
						if(schemeField.type == TType.STRING)
						{
							struct.gender = iprot.readString();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 6: // TAGS
						if(schemeField.type == TType.SET)
						{
							{
								TSet schemeSet2 = iprot.readSetBegin();
								// A capacity of twice the count keeps the set under HashSet's
								// default 0.75 load factor while filling: for 5 elements, 10
								// already exceeds 5 / 0.75, about 6.7, so no rehash happens. A
								// negative count makes the constructor throw
								// IllegalArgumentException.
								struct.tags = new HashSet<Tag>(2*schemeSet2.size);
								Tag elem;
								for (int schemeI = 0; schemeI < schemeSet2.size; schemeI++)
								{
									{
										// Each element is a fresh Tag that reads its own nested
										// struct from the same protocol and is added once fully
										// read. Elements equal to an earlier one collapse, so the
										// set can end up smaller than the count.
										elem = new Tag();
										elem.read(iprot);
										struct.tags.add(elem);
									}
								}
								iprot.readSetEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 7: // RESOURCES
						if(schemeField.type == TType.SET)
						{
							{
								TSet schemeSet2 = iprot.readSetBegin();
								// Same capacity rule and element loop as tags, with Resource
								// elements.
								struct.resources = new HashSet<Resource>(2*schemeSet2.size);
								Resource elem;
								for(int schemeI = 0; schemeI < schemeSet2.size; schemeI++)
								{
									{
										elem = new Resource();
										elem.read(iprot);
										struct.resources.add(elem);
									}
								}
								iprot.readSetEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 8: // USER_LOCATION_HISTORY_SET
						if (schemeField.type == TType.SET)
						{
							{
								TSet schemeSet2 = iprot.readSetBegin();
								// Same loop for UserLocationHistory elements; each element object
								// consumes its own nested struct before the next one starts.
								struct.user_location_history_set = new HashSet<UserLocationHistory>(2*schemeSet2.size);
								UserLocationHistory elem;
								for(int schemeI = 0; schemeI < schemeSet2.size; schemeI++)
								{
									{
										elem = new UserLocationHistory();
										elem.read(iprot);
										struct.user_location_history_set.add(elem);
									}
								}
								iprot.readSetEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 9: // VOTES
						if(schemeField.type == TType.SET)
						{
							{
								TSet schemeSet2 = iprot.readSetBegin();
								struct.votes = new HashSet<Vote>(2*schemeSet2.size);
								Vote elem;
								for(int schemeI = 0; schemeI < schemeSet2.size; schemeI++)
								{
									{
										elem = new Vote();
										elem.read(iprot);
										struct.votes.add(elem);
									}
								}
								iprot.readSetEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 10: // PRIVILEGE_MAP
						if(schemeField.type == TType.MAP)
						{
							{
								TMap schemeMap3 = iprot.readMapBegin();
								// The outer map is sized from the entry count, like the sets, and
								// is replaced entirely if field 10 occurs twice.
								struct.privilege_map = new HashMap<Long, Set<PrivilegeType>>(2*schemeMap3.size);
								long key4;
								Set<PrivilegeType> val5;
								for(int schemeH = 0; schemeH < schemeMap3.size; schemeH++)
								{
									{
										// Each entry is an I64 key followed directly by a nested
										// set header and its I32 elements. The inner readSetEnd
										// must run before the next key is read.
										key4 = iprot.readI64();
										{
											TSet schemeSet6 = iprot.readSetBegin();
											val5 = new HashSet<PrivilegeType>(2*schemeSet6.size);
											PrivilegeType elem7;
											for(int schemeI = 0; schemeI < schemeSet6.size; schemeI++)
											{
												{
													// Wire ints are turned back into constants with
													// PrivilegeType.findByValue, and whatever it returns
													// for a number is stored unchanged.
													elem7 = PrivilegeType.findByValue(iprot.readI32());
													val5.add(elem7);
												}
											}
											iprot.readSetEnd();
										}
										struct.privilege_map.put(key4, val5);
									}
								}
								iprot.readMapEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 11: // BADGES
						if(schemeField.type == TType.SET)
						{
							{
								TSet schemeSet3 = iprot.readSetBegin();
								struct.badges = new HashSet<BadgeType>(2*schemeSet3.size);
								BadgeType elem4;
								for(int schemeI = 0; schemeI < schemeSet3.size; schemeI++)
								{
									{
										// Badges travel as I32 values and are converted with
										// BadgeType.findByValue, the same way as the privilege
										// sets.
										elem4 = BadgeType.findByValue(iprot.readI32());
										struct.badges.add(elem4);
									}
								}
								iprot.readSetEnd();
							}
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 12: // REPUTATION
						if(schemeField.type == TType.I32)
						{
							struct.reputation = iprot.readI32();
							struct.setReputationIsSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 13: // DELETED
						if(schemeField.type == TType.I64)
						{
							struct.deleted = iprot.readI64();
							struct.setDeletedIsSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 14: // LEADER_BOARD_POINTS
					    if(schemeField.type == TType.MAP)
					    {
					        {
					            TMap schemeMap2 = iprot.readMapBegin();
					            // Each entry is a raw I64 key and I32 value with no nested
					            // headers.
					            struct.leaderBoardPoints = new HashMap<Long, Integer>(2*schemeMap2.size);
					            long _key3;
					            int _val4;
					            for(int i = 0; i < schemeMap2.size; i++)
					            {
					                {
					                    _key3 = iprot.readI64();
					                    _val4 = iprot.readI32();
					                    // A repeated key replaces the earlier points value, so the
					                    // map can hold fewer entries than the count read.
					                    struct.leaderBoardPoints.put(_key3, _val4);
					                }
					            }
					            iprot.readMapEnd();
					        }
					    }
					    else
					    {
					        TProtocolUtil.skip(iprot, schemeField.type);
					    }
					    break;
					default:
						TProtocolUtil.skip(iprot, schemeField.type);
				}
				// readFieldEnd runs after every field, skipped ones included, so the protocol's
				// field nesting stays balanced.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			struct.validate();
		}

		/**
		 * Writes fields in id order and leaves out every absent one entirely; the standard reader
		 * accepts any order.
		 */
		public void write(TProtocol oprot, User struct) throws TException
		{
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			if(struct.isSetId())
			{
        oprot.writeFieldBegin(ID_FIELD_DESC);
				oprot.writeI64(struct.id);
				oprot.writeFieldEnd();
			}
			if(struct.isSetVersion())
			{
				oprot.writeFieldBegin(VERSION_FIELD_DESC);
				oprot.writeI64(struct.version);
				oprot.writeFieldEnd();
			}
			if(struct.isSetChangeset_id())
			{
				oprot.writeFieldBegin(CHANGESET_ID_FIELD_DESC);
				oprot.writeI64(struct.changeset_id);
				oprot.writeFieldEnd();
			}
			if(struct.displayname != null && struct.isSetDisplayname())
			{
				oprot.writeFieldBegin(DISPLAYNAME_FIELD_DESC);
				oprot.writeString(struct.displayname);
				oprot.writeFieldEnd();
			}
			if(struct.gender != null && struct.isSetGender())
			{
				oprot.writeFieldBegin(GENDER_FIELD_DESC);
				oprot.writeString(struct.gender);
				oprot.writeFieldEnd();
			}
			if(struct.tags != null && struct.isSetTags())
			{
				oprot.writeFieldBegin(TAGS_FIELD_DESC);
				{
					// The set header carries the element type and count before the elements, so
					// the count must equal the number of elements the loop then writes.
					oprot.writeSetBegin(new TSet(TType.STRUCT, struct.tags.size()));
					for(Tag elem : struct.tags)
					{
						elem.write(oprot);
					}
					oprot.writeSetEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.resources != null && struct.isSetResources())
			{
				oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
				{
					oprot.writeSetBegin(new TSet(TType.STRUCT, struct.resources.size()));
					for(Resource elem : struct.resources)
					{
						elem.write(oprot);
					}
					oprot.writeSetEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.user_location_history_set != null && struct.isSetUser_location_history_set())
			{
				oprot.writeFieldBegin(USER_LOCATION_HISTORY_SET_FIELD_DESC);
				{
					oprot.writeSetBegin(new TSet(TType.STRUCT, struct.user_location_history_set.size()));
					for(UserLocationHistory elem : struct.user_location_history_set)
					{
						elem.write(oprot);
					}
					oprot.writeSetEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.votes != null && struct.isSetVotes())
			{
				oprot.writeFieldBegin(VOTES_FIELD_DESC);
				{
					oprot.writeSetBegin(new TSet(TType.STRUCT, struct.votes.size()));
					for(Vote elem : struct.votes)
					{
						elem.write(oprot);
					}
					oprot.writeSetEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.privilege_map != null && struct.isSetPrivilege_map())
			{
				oprot.writeFieldBegin(PRIVILEGE_MAP_FIELD_DESC);
				{
					// The outer header declares I64 keys and SET values. Each value set then gets
					// its own I32 header, and each enum constant is written as its value field.
					oprot.writeMapBegin(new TMap(TType.I64, TType.SET, struct.privilege_map.size()));
					for(Map.Entry<Long, Set<PrivilegeType>> iter6 : struct.privilege_map.entrySet())
					{
						oprot.writeI64(iter6.getKey());
						{
							oprot.writeSetBegin(new TSet(TType.I32, iter6.getValue().size()));
							for(PrivilegeType iter7 : iter6.getValue())
							{
								oprot.writeI32(iter7.value);
							}
							oprot.writeSetEnd();
						}
					}
					oprot.writeMapEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.badges != null && struct.isSetBadges())
			{
				oprot.writeFieldBegin(BADGES_FIELD_DESC);
				{
					// Badge constants are written by their int value under an I32 set header,
					// matching the findByValue conversion in read.
					oprot.writeSetBegin(new TSet(TType.I32, struct.badges.size()));
					for(BadgeType elem : struct.badges)
					{
						oprot.writeI32(elem.value);
					}
					oprot.writeSetEnd();
				}
				oprot.writeFieldEnd();
			}
			if(struct.isSetReputation())
			{
				oprot.writeFieldBegin(REPUTATION_FIELD_DESC);
				oprot.writeI32(struct.reputation);
				oprot.writeFieldEnd();
			}
			if(struct.isSetDeleted())
			{
				oprot.writeFieldBegin(DELETED_FIELD_DESC);
				oprot.writeI64(struct.deleted);
				oprot.writeFieldEnd();
			}
			if(struct.leaderBoardPoints != null && struct.isSetLeaderBoardPoints())
			{
				oprot.writeFieldBegin(LEADER_BOARD_POINTS_FIELD_DESC);
				{
				    // The map header declares I64 keys and I32 values; each entry is written as
				    // key, then value, with no further headers.
				    oprot.writeMapBegin(new TMap(TType.I64, TType.I32, struct.leaderBoardPoints.size()));
				    for(Map.Entry<Long, Integer> iter2 : struct.leaderBoardPoints.entrySet())
				    {
				        oprot.writeI64(iter2.getKey());
				        oprot.writeI32(iter2.getValue());
				    }
				    oprot.writeMapEnd();
				}
				oprot.writeFieldEnd();
			}
			// The STOP marker ends the read loop; without it a reader would treat the next bytes
			// as another field header.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static final class UserTupleSchemeFactory implements SchemeFactory
	{
		public UserTupleScheme getScheme()
		{
			return new UserTupleScheme();
		}
	}

	/**
	 * Compact encoding with no field headers: presence travels in one 14-bit mask, and values
	 * follow in id order. Reader and writer must agree on that order and on the mask width. A new
	 * field needs a new bit and a new value position on both sides.
	 */
	private static final class UserTupleScheme extends TupleScheme<User>
	{

		@Override
		public void write(TProtocol prot, User struct) throws TException
		{
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit i marks the field with id i+1; for example, a user with only id and reputation
			// set gives bits 0 and 11.
			BitSet optionals = new BitSet();
			if(struct.isSetId())
			{
				optionals.set(0);
			}
			if(struct.isSetVersion())
			{
				optionals.set(1);
			}
			if(struct.isSetChangeset_id())
			{
				optionals.set(2);
			}
			if(struct.isSetDisplayname())
			{
				optionals.set(3);
			}
			if(struct.isSetGender())
			{
				optionals.set(4);
			}
			if(struct.isSetTags())
			{
				optionals.set(5);
			}
			if(struct.isSetResources())
			{
				optionals.set(6);
			}
			if(struct.isSetUser_location_history_set())
			{
				optionals.set(7);
			}
			if(struct.isSetVotes())
			{
				optionals.set(8);
			}
			if(struct.isSetPrivilege_map())
			{
				optionals.set(9);
			}
			if(struct.isSetBadges())
			{
				optionals.set(10);
			}
			if(struct.isSetReputation())
			{
				optionals.set(11);
			}
			if(struct.isSetDeleted())
			{
				optionals.set(12);
			}
			if(struct.isSetLeaderBoardPoints())
			{
				optionals.set(13);
			}
			// Writes the mask over 14 bits, the same width read passes to readBitSet.
			oprot.writeBitSet(optionals, 14);
			if(struct.isSetId())
			{
				oprot.writeI64(struct.id);
			}
			if(struct.isSetVersion())
			{
				oprot.writeI64(struct.version);
			}
			if(struct.isSetChangeset_id())
			{
				oprot.writeI64(struct.changeset_id);
			}
			if(struct.isSetDisplayname())
			{
				oprot.writeString(struct.displayname);
			}
			if(struct.isSetGender())
			{
				oprot.writeString(struct.gender);
			}
			if(struct.isSetTags())
			{
				{
					// A collection is sent as a bare I32 count followed by its elements, each
					// written with its own write(oprot).
					oprot.writeI32(struct.tags.size());
					for(Tag elem : struct.tags)
					{
						elem.write(oprot);
					}
				}
			}
			if(struct.isSetResources())
			{
				{
					oprot.writeI32(struct.resources.size());
					for(Resource elem : struct.resources)
					{
						elem.write(oprot);
					}
				}
			}
			if(struct.isSetUser_location_history_set())
			{
				{
					oprot.writeI32(struct.user_location_history_set.size());
					for(UserLocationHistory elem : struct.user_location_history_set)
					{
						elem.write(oprot);
					}
				}
			}
			if(struct.isSetVotes())
			{
				{
					oprot.writeI32(struct.votes.size());
					for(Vote elem : struct.votes)
					{
						elem.write(oprot);
					}
				}
			}
			if(struct.isSetPrivilege_map())
			{
				{
					// Each map entry is the key, then the inner set's count, then that set's enum
					// values as ints.
					oprot.writeI32(struct.privilege_map.size());
					for(Map.Entry<Long, Set<PrivilegeType>> iter8 : struct.privilege_map.entrySet())
					{
						oprot.writeI64(iter8.getKey());
						{
							oprot.writeI32(iter8.getValue().size());
							for(PrivilegeType iter9 : iter8.getValue())
							{
								oprot.writeI32(iter9.value);
							}
						}
					}
				}
			}
			if(struct.isSetBadges())
			{
				{
					oprot.writeI32(struct.badges.size());
					for(BadgeType elem : struct.badges)
					{
						oprot.writeI32(elem.value);
					}
				}
			}
			if(struct.isSetReputation())
			{
				oprot.writeI32(struct.reputation);
			}
			if(struct.isSetDeleted())
			{
				oprot.writeI64(struct.deleted);
			}
			if(struct.isSetLeaderBoardPoints())
			{
			    {
			        // The points map is a count, then alternating I64 keys and I32 values.
			        oprot.writeI32(struct.leaderBoardPoints.size());
			        for(Map.Entry<Long, Integer> iter2 : struct.leaderBoardPoints.entrySet())
			        {
			            oprot.writeI64(iter2.getKey());
			            oprot.writeI32(iter2.getValue());
			        }
			    }
			}
		}

		@Override
		public void read(TProtocol prot, User struct) throws TException
		{
			// Needs a TTupleProtocol, and the cast fails for any other protocol. scheme() picks
			// this class only when the protocol's scheme is not StandardScheme.
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Values are read only for set bits, in exactly the order write sent them. Reading one
			// out of order would shift every later value.
			BitSet incoming = iprot.readBitSet(14);
			if(incoming.get(0))
			{
				struct.id = iprot.readI64();
				struct.setIdIsSet();
			}
			if(incoming.get(1))
			{
				struct.version = iprot.readI64();
				struct.setVersionIsSet();
			}
			if(incoming.get(2))
			{
				struct.changeset_id = iprot.readI64();
				struct.setChangeset_idIsSet();
			}
			if(incoming.get(3))
			{
				struct.displayname = iprot.readString();
			}
			if(incoming.get(4))
			{
				struct.gender = iprot.readString();
			}
			if(incoming.get(5))
			{
				{
					// The TSet is built locally just to hold the count that was read; no set
					// header is on the wire.
					TSet set2 = new TSet(TType.STRUCT, iprot.readI32());
					struct.tags = new HashSet<Tag>(2*set2.size);
					Tag elem;
					for(int i = 0; i < set2.size; ++i)
					{
						{
							elem = new Tag();
							elem.read(iprot);
							struct.tags.add(elem);
						}
					}
				}
			}
			if(incoming.get(6))
			{
				{
					TSet set2 = new TSet(TType.STRUCT, iprot.readI32());
					struct.resources = new HashSet<Resource>(2*set2.size);
					Resource elem;
					for(int i = 0; i < set2.size; ++i)
					{
						{
							elem = new Resource();
							elem.read(iprot);
							struct.resources.add(elem);
						}
					}
				}
			}
			if(incoming.get(7))
			{
				{
					TSet set2 = new TSet(TType.STRUCT, iprot.readI32());
					struct.user_location_history_set = new HashSet<UserLocationHistory>(2*set2.size);
					UserLocationHistory elem;
					for(int i = 0;i < set2.size; ++i)
					{
						{
							elem = new UserLocationHistory();
							elem.read(iprot);
							struct.user_location_history_set.add(elem);
						}
					}
				}
			}
			if(incoming.get(8))
			{
				{
					TSet set2 = new TSet(TType.STRUCT,  iprot.readI32());
					struct.votes = new HashSet<Vote>(2*set2.size);
					Vote elem;
					for(int i = 0; i < set2.size; ++i)
					{
						{
							elem = new Vote();
							elem.read(iprot);
							struct.votes.add(elem);
						}
					}
				}
			}
			if(incoming.get(9))
			{
				{
					// The TMap is built locally from the count and only holds the size for the
					// loop.
					TMap map2 = new TMap(TType.I64, TType.SET, iprot.readI32());
					struct.privilege_map = new HashMap<Long, Set<PrivilegeType>>(2*map2.size);
					long key3;
					Set<PrivilegeType> val4;
					for(int i = 0; i < map2.size; ++i)
					{
						{
							key3 = iprot.readI64();
							{
								TSet set5 = new TSet(TType.I32, iprot.readI32());
								val4 = new HashSet<PrivilegeType>(2*set5.size);
								PrivilegeType elem6;
								for(int j = 0; j < set5.size; ++j)
								{
									{
										// Ints are converted with PrivilegeType.findByValue, as in
										// the standard reader.
										elem6 = PrivilegeType.findByValue(iprot.readI32());
										val4.add(elem6);
									}
								}
							}
							struct.privilege_map.put(key3, val4);
						}
					}
				}
			}
			if(incoming.get(10))
			{
				{
					TSet set2 = new TSet(TType.I32, iprot.readI32());
					struct.badges = new HashSet<BadgeType>(2*set2.size);
					BadgeType elem3;
					for(int i = 0; i < set2.size; ++i)
					{
						{
							// Badges are converted back from their int values with
							// BadgeType.findByValue.
							elem3 = BadgeType.findByValue(iprot.readI32());
							struct.badges.add(elem3);
						}
					}
				}
			}
			if(incoming.get(11))
			{
				struct.reputation = iprot.readI32();
				struct.setReputationIsSet();
			}
			if(incoming.get(12))
			{
				struct.deleted = iprot.readI64();
				struct.setDeletedIsSet();
			}
			if(incoming.get(13))
			{
			    {
			        // A repeated key replaces the earlier value, as in the standard reader.
			        TMap map2 = new TMap(TType.I64, TType.I32, iprot.readI32());
			        struct.leaderBoardPoints = new HashMap<Long, Integer>(2*map2.size);
			        long key3;
		            int val4;
			        for(int i = 0; i < map2.size; ++i)
			        {
			            {
			                key3 = iprot.readI64();
			                val4 = iprot.readI32();
			                struct.leaderBoardPoints.put(key3, val4);
			            }
			        }
			    }
			}
		}
	}

	/**
	 * The argument is cast before the class check, so a non-User throws ClassCastException. For
	 * two Users of different runtime classes, the class names decide. Otherwise fields are
	 * compared in id order, presence first and then value through TBaseHelper, and the first
	 * nonzero result is returned. For example, if this has no id and the other has id 5, the
	 * result is negative and no later field is looked at.
	 */
	@Override
	public int compareTo(Object to_compare)
	{
		User typed_other = (User) to_compare;
		int last_compare = 0;

		if(!getClass().equals(typed_other.getClass()))
		{
			return getClass().getName().compareTo(typed_other.getClass().getName());
		}

		// Boolean ordering puts false before true, so an unset field sorts before a set one; the
		// result is 0 only when both are set or both are unset.
		last_compare = Boolean.valueOf(isSetId()).compareTo(typed_other.isSetId());
		if(last_compare == 0)
		{
			if(isSetId())
			{
				last_compare = TBaseHelper.compareTo(this.id, typed_other.id);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetVersion()).compareTo(typed_other.isSetVersion());
		if(last_compare == 0)
		{
			if(isSetVersion())
			{
				last_compare = TBaseHelper.compareTo(this.version, typed_other.version);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetChangeset_id()).compareTo(typed_other.isSetChangeset_id());
		if(last_compare == 0)
		{
			if(isSetChangeset_id())
			{
				last_compare = TBaseHelper.compareTo(this.changeset_id, typed_other.changeset_id);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetDisplayname()).compareTo(typed_other.isSetDisplayname());
		if(last_compare == 0)
		{
			if(isSetDisplayname())
			{
				last_compare = TBaseHelper.compareTo(this.displayname, typed_other.displayname);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetGender()).compareTo(typed_other.isSetGender());
		if(last_compare == 0)
		{
			if(isSetGender())
			{
				last_compare = TBaseHelper.compareTo(this.gender, typed_other.gender);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetTags()).compareTo(typed_other.isSetTags());
		if(last_compare == 0)
		{
			if(isSetTags())
			{
				// Sets and maps are ordered with TBaseHelper's collection comparison; equals
				// checks them with their own equals.
				last_compare = TBaseHelper.compareTo(this.tags, typed_other.tags);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetResources()).compareTo(typed_other.isSetResources());
		if(last_compare == 0)
		{
			if(isSetResources())
			{
				last_compare = TBaseHelper.compareTo(this.resources, typed_other.resources);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}
		last_compare = Boolean.valueOf(isSetUser_location_history_set()).compareTo(typed_other.isSetUser_location_history_set());
		if(last_compare == 0)
		{
			if(isSetUser_location_history_set())
			{
				last_compare = TBaseHelper.compareTo(this.user_location_history_set, typed_other.user_location_history_set);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetVotes()).compareTo(typed_other.isSetVotes());
		if(last_compare == 0)
		{
			if(isSetVotes())
			{
				last_compare = TBaseHelper.compareTo(this.votes, typed_other.votes);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetPrivilege_map()).compareTo(typed_other.isSetPrivilege_map());
		if(last_compare == 0)
		{
			if(isSetPrivilege_map())
			{
				last_compare = TBaseHelper.compareTo(this.privilege_map, typed_other.privilege_map);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetBadges()).compareTo(typed_other.isSetBadges());
		if(last_compare == 0)
		{
			if(isSetBadges())
			{
				last_compare = TBaseHelper.compareTo(this.badges, typed_other.badges);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetReputation()).compareTo(typed_other.isSetReputation());
		if(last_compare == 0)
		{
			if(isSetReputation())
			{
				last_compare = TBaseHelper.compareTo(this.reputation, typed_other.reputation);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetDeleted()).compareTo(typed_other.isSetDeleted());
		if(last_compare == 0)
		{
			if(isSetDeleted())
			{
				last_compare = TBaseHelper.compareTo(this.deleted, typed_other.deleted);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		last_compare = Boolean.valueOf(isSetLeaderBoardPoints()).compareTo(typed_other.isSetLeaderBoardPoints());
		if(last_compare == 0)
		{
			if(isSetLeaderBoardPoints())
			{
			    last_compare = TBaseHelper.compareTo(this.leaderBoardPoints, typed_other.leaderBoardPoints);
				if(last_compare != 0)
				{
					return last_compare;
				}
			}
		}
		else
		{
			return last_compare;
		}

		return 0;
	}

	/**
	 * Accepts User instances, subclasses included, and passes them to the typed overload; anything
	 * else, and null, is unequal.
	 */
	@Override
	public boolean equals (Object that)
	{
		if(that == null)
		{
			return false;
		}
		if(that instanceof User)
		{
			return this.equals((User) that);
		}
		return false;
	}

	/**
	 * Walks the fields like compareTo, but for equality: each field must be present in both users
	 * or absent in both, and only present values are compared. Two users whose unset id fields
	 * hold different numbers are still equal. Sets and maps are compared with their own equals, so
	 * element order does not matter.
	 */
	public final boolean equals (User that)
	{
		if(that == null)
		{
			return false;
		}
		if(this == that)
		{
			return true;
		}

		// true && x is just x; each field repeats this pattern with its own isSet method.
		boolean this_present_id = true && this.isSetId();
		boolean that_present_id = true && that.isSetId();
		if(this_present_id || that_present_id)
		{
			if(!(this_present_id && that_present_id))
			{
				return false;
			}
			if(this.id != that.id)
			{
				return false;
			}
		}

		boolean this_present_version = true && this.isSetVersion();
		boolean that_present_version = true & that.isSetVersion();
		if(this_present_version || that_present_version)
		{
			if(!(this_present_version && that_present_version))
			{
				return false;
			}
			if(this.version != that.version)
			{
				return false;
			}
		}

		boolean this_present_changeset_id = true && this.isSetChangeset_id();
		boolean that_present_changeset_id = true && that.isSetChangeset_id();
		if(this_present_changeset_id || that_present_changeset_id)
		{
			if(!(this_present_changeset_id && that_present_changeset_id))
			{
				return false;
			}
			if(this.changeset_id != that.changeset_id)
			{
				return false;
			}
		}

		boolean this_present_displayname = true && this.isSetDisplayname();
		boolean that_present_displayname = true && that.isSetDisplayname();
		if(this_present_displayname || that_present_displayname)
		{
			if(!(this_present_displayname && that_present_displayname))
			{
				return false;
			}
			// Presence already means both strings are non-null before equals is called on one of
			// them.
			if(!this.displayname.equals(that.displayname))
			{
				return false;
			}
		}

		boolean this_present_gender = true && this.isSetGender();
		boolean that_present_gender = true && that.isSetGender();
		if(this_present_gender || that_present_gender)
		{
			if(!(this_present_gender && that_present_gender))
			{
				return false;
			}
			if(!this.gender.equals(that.gender))
			{
				return false;
			}
		}

		boolean this_present_tags = true && this.isSetTags();
		boolean that_present_tags = true && that.isSetTags();
		if(this_present_tags || that_present_tags)
		{
			if(!(this_present_tags && that_present_tags))
			{
				return false;
			}
			// Set.equals compares membership only, so two HashSets filled in different orders are
			// equal.
			if(!this.tags.equals(that.tags))
			{
				return false;
			}
		}

		boolean this_present_resources = true && this.isSetResources();
		boolean that_present_resources = true && that.isSetResources();
		if(this_present_resources || that_present_resources)
		{
			if(!(this_present_resources && that_present_resources))
			{
				return false;
			}
			if(!this.resources.equals(that.resources))
			{
				return false;
			}
		}

		boolean this_present_user_location_history_set = true && this.isSetUser_location_history_set();
		boolean that_present_user_location_history_set = true && that.isSetUser_location_history_set();
		if(this_present_user_location_history_set || that_present_user_location_history_set)
		{
			if(!(this_present_user_location_history_set && that_present_user_location_history_set))
			{
				return false;
			}
			if(!this.user_location_history_set.equals(that.user_location_history_set))
			{
				return false;
			}
		}

		boolean this_present_votes = true && this.isSetVotes();
		boolean that_present_votes = true && that.isSetVotes();
		if(this_present_votes || that_present_votes)
		{
			if(!(this_present_votes && that_present_votes))
			{
				return false;
			}
			if(!this.votes.equals(that.votes))
			{
				return false;
			}
		}

		boolean this_present_privilege_map = true && this.isSetPrivilege_map();
		boolean that_present_privilege_map = true && that.isSetPrivilege_map();
		if(this_present_privilege_map || that_present_privilege_map)
		{
			if(!(this_present_privilege_map && that_present_privilege_map))
			{
				return false;
			}
			if(!this.privilege_map.equals(that.privilege_map))
			{
				return false;
			}
		}

		boolean this_present_badges = true && this.isSetBadges();
		boolean that_present_badges = true && that.isSetBadges();
		if(this_present_badges || that_present_badges)
		{
			if(!(this_present_badges && that_present_badges))
			{
				return false;
			}
			if(!this.badges.equals(that.badges))
			{
				return false;
			}
		}

		boolean this_present_reputation = true && this.isSetReputation();
		boolean that_present_reputation = true && that.isSetReputation();
		if(this_present_reputation || that_present_reputation)
		{
			if(!(this_present_reputation && that_present_reputation))
			{
				return false;
			}
			if(this.reputation != that.reputation)
			{
				return false;
			}
		}

		boolean this_present_deleted = true && this.isSetDeleted();
		boolean that_present_deleted = true & that.isSetDeleted();
		if(this_present_deleted || that_present_deleted)
		{
			if(!(this_present_deleted && that_present_deleted))
			{
			  return false;
			}
			if(this.deleted != that.deleted)
			{
				return false;
			}
		}

		boolean this_present_leaderBoardPoints = true && this.isSetLeaderBoardPoints();
		boolean that_present_leaderBoardPoints = true && that.isSetLeaderBoardPoints();
		if(this_present_leaderBoardPoints || that_present_leaderBoardPoints)
		{
			if(!(this_present_leaderBoardPoints && that_present_leaderBoardPoints))
			{
				return false;
			}
			if(!this.leaderBoardPoints.equals(that.leaderBoardPoints))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Mixes the fields in id order. For each field it multiplies by 8191 and adds 131071 if the
	 * field is present or 524287 if absent. When the field is present, it then multiplies again
	 * and adds the value's hash. For a user with no id, the first step gives 8191 + 524287 =
	 * 532478. int arithmetic wraps on overflow. Unset values never enter the hash, matching
	 * equals.
	 */
	@Override
	public int hashCode()
	{
		int hash = 8191 + ((isSetId()) ? 131071 : 524287);
		if(isSetId())
		{
		  hash = 8191 * hash + TBaseHelper.hashCode(id);
		}
		hash = 8191 * hash + ((isSetVersion()) ? 131071 : 524287);
		if(isSetVersion())
		{
		  hash = 8191 * hash + TBaseHelper.hashCode(version);
		}
		hash = 8191 * hash + ((isSetChangeset_id()) ? 131071 : 524287);
		if(isSetChangeset_id())
		{
		  hash = 8191 * hash + TBaseHelper.hashCode(changeset_id);
		}
		hash = 8191 * hash + ((isSetDisplayname()) ? 131071 : 524287);
		if(isSetDisplayname())
		{
			hash = 8191 * hash + displayname.hashCode();
		}
		hash = 8191 * hash + ((isSetGender()) ? 131071 : 524287);
		if(isSetGender())
		{
			hash = 8191 * hash + gender.hashCode();
		}
		hash = 8191 * hash + ((isSetTags()) ? 131071 : 524287);
		if(isSetTags())
		{
			hash = 8191 * hash + tags.hashCode();
		}
		hash = 8191 * hash + ((isSetResources()) ? 131071 : 524287);
		if(isSetResources())
		{
			hash = 8191 * hash + resources.hashCode();
		}
		hash = 8191 * hash + ((isSetUser_location_history_set()) ? 131071 :524287);
		if(isSetUser_location_history_set())
		{
			hash = 8191 * hash + user_location_history_set.hashCode();
		}
		hash = 8191 * hash + ((isSetVotes()) ? 131071 : 524287);
		if(isSetVotes())
		{
			hash = 8191 * hash + votes.hashCode();
		}
		hash = 8191 * hash + ((isSetPrivilege_map()) ? 131071 : 524287);
		if(isSetPrivilege_map())
		{
			hash = 8191 * hash + privilege_map.hashCode();
		}
		hash = 8191 * hash + ((isSetBadges()) ? 131071 : 524287);
		if(isSetBadges())
		{
			hash = 8191 * hash + badges.hashCode();
		}
		hash = 8191 * hash + ((isSetReputation()) ? 131071 : 524287);
		if(isSetReputation())
		{
			// reputation is added as the int itself rather than through TBaseHelper.hashCode.
			hash = 8191 * hash + reputation;
		}
		hash = 8191 * hash + ((isSetDeleted()) ? 131071 : 524287);
		if(isSetDeleted())
		{
		  hash = 8191 * hash + TBaseHelper.hashCode(deleted);
		}
		hash = 8191 * hash + ((isSetLeaderBoardPoints()) ? 131071 : 524287);
		if(isSetLeaderBoardPoints())
		{
			// The map's hashCode depends only on its entries, so maps equal under equals
			// contribute the same amount.
			hash = 8191 * hash + leaderBoardPoints.hashCode();
		}
		return hash;
	}
}
