/*
 * Crumb is a record of fifteen optional values: thirteen primitives and two references, `provider`
 * and a set of Mileage structs. Each value counts as present only when it is flagged. The
 * primitives are flagged by bits in a short bitfield, and the references count as present when
 * they are non-null. Setters assign a value and raise its flag, and equals, hashCode, compareTo,
 * toString and both encodings consult those flags, so unflagged values are ignored. read and write
 * pick one of two encodings from the protocol. The standard scheme tags each field with its id and
 * type and skips what it does not recognise. The tuple scheme writes a 15-bit presence mask and
 * then the bare values in id order, so writer and reader must agree on that layout exactly.
 */
package com.taldatra.hamp.type;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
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
 * Instances are mutable and expose every value as a public field. Writing a field directly does
 * not raise its presence flag, so the value stays invisible to equals, hashCode and both encodings
 * until the matching setXxxIsSet call is made.
 */
public class Crumb implements Serializable, Cloneable, Comparable,
		TBase {

	/**
	 * Maps each field to its wire id and name; the ids run 1 to 15 in declaration order, and both
	 * schemes and fieldForId rely on these ids.
	 */
	public static enum _Fields implements TFieldIdEnum {

		ID((short) 1, "id"),

		VERSION((short) 2, "version"),

		LATE6((short) 3, "late6"),

		LONE6((short) 4, "lone6"),

		ELEME2((short) 5, "eleme2"),

		MAINLINEMILEAGEE5((short) 6, "mainlinemileagee5"),

		TIME((short) 7, "time"),

		SPEED((short) 8, "speed"),

		BEARING((short) 9, "bearing"),

		ACCURACYM((short) 10, "accuracym"),

		SATELLITES((short) 11, "satellites"),

		PROVIDER((short) 12, "provider"),

		ZLFO((short) 13, "zlfo"),

		MILEAGES((short) 14, "mileages"),

		DELETED((short) 15, "deleted");

		/**
		 * Name-to-constant index, filled once by the static block below from every constant of the
		 * enum.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field._fieldName, field);
			}
		}

		/**
		 * Compared against incoming ids by fieldForId in a linear scan.
		 */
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
	 * Struct descriptor passed to writeStructBegin at the start of the standard encoding.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("Crumb");

	/**
	 * Each descriptor pairs a name, wire type and id, and is written before the value by the
	 * standard scheme. The type here must match the type the reader's switch accepts for the same
	 * id (I64 for id 1), or the reader skips the field.
	 */
	private static final TField ID_FIELD_DESC = new TField("id",
			TType.I64, (short) 1);

	private static final TField VERSION_FIELD_DESC = new TField("version",
			TType.I64, (short) 2);

	private static final TField LATE6_FIELD_DESC = new TField("late6",
			TType.I32, (short) 3);

	private static final TField LONE6_FIELD_DESC = new TField("lone6",
			TType.I32, (short) 4);

	private static final TField ELEME2_FIELD_DESC = new TField("eleme2",
			TType.I32, (short) 5);

	private static final TField MAINLINEMILEAGEE5_FIELD_DESC = new TField(
			"mainlinemileagee5", TType.I32, (short) 6);

	private static final TField TIME_FIELD_DESC = new TField("time",
			TType.I64, (short) 7);

	private static final TField SPEED_FIELD_DESC = new TField("speed",
			TType.DOUBLE, (short) 8);

	private static final TField BEARING_FIELD_DESC = new TField("bearing",
			TType.DOUBLE, (short) 9);

	private static final TField ACCURACYM_FIELD_DESC = new TField("accuracym",
			TType.DOUBLE, (short) 10);

	private static final TField SATELLITES_FIELD_DESC = new TField(
			"satellites", TType.I32, (short) 11);

	private static final TField PROVIDER_FIELD_DESC = new TField("provider",
			TType.STRING, (short) 12);

	private static final TField ZLFO_FIELD_DESC = new TField("zlfo",
			TType.I32, (short) 13);

	/**
	 * The set's element type is not part of this descriptor; the write path adds it in the TSet
	 * header as STRUCT.
	 */
	private static final TField MILEAGES_FIELD_DESC = new TField("mileages",
			TType.SET, (short) 14);

	private static final TField DELETED_FIELD_DESC = new TField("deleted",
			TType.I64, (short) 15);

	/**
	 * Both factories are shared, and scheme() picks one per read or write call based on the
	 * protocol.
	 */
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new CrumbStandardSchemeFactory();

	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new CrumbTupleSchemeFactory();

	/**
	 * Per-field requirement and type information; every entry is OPTIONAL. Where a second argument
	 * is given, it is only a typedef label and does not change the wire type.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	private static final _Fields optionals[] = { _Fields.ID, _Fields.VERSION,
			_Fields.LATE6, _Fields.LONE6, _Fields.ELEME2,
			_Fields.MAINLINEMILEAGEE5, _Fields.TIME, _Fields.SPEED,
			_Fields.BEARING, _Fields.ACCURACYM, _Fields.SATELLITES,
			_Fields.PROVIDER, _Fields.ZLFO, _Fields.MILEAGES, _Fields.DELETED };

	static {
		// EnumMap keeps entries in enum order. The map is wrapped unmodifiable and then registered
		// under Crumb.class, so library code can look up this struct's metadata by class.
		Map<_Fields, FieldMetaData> tempMap = new EnumMap<_Fields, FieldMetaData>(
				_Fields.class);
		tempMap.put(_Fields.ID, new FieldMetaData("id",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I64, "ID")));
		tempMap.put(_Fields.VERSION, new FieldMetaData("version",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I64, "ID")));
		tempMap.put(_Fields.LATE6, new FieldMetaData("late6",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I32, "Integer")));
		tempMap.put(_Fields.LONE6, new FieldMetaData("lone6",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I32, "Integer")));
		tempMap.put(_Fields.ELEME2, new FieldMetaData("eleme2",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I32, "Integer")));
		tempMap.put(_Fields.MAINLINEMILEAGEE5, new FieldMetaData(
				"mainlinemileagee5", TFieldRequirementType.OPTIONAL,
				new FieldValueMetaData(TType.I32, "Integer")));
		tempMap.put(_Fields.TIME, new FieldMetaData("time",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I64, "Timestamp")));
		tempMap.put(_Fields.SPEED, new FieldMetaData("speed",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.DOUBLE)));
		tempMap.put(_Fields.BEARING, new FieldMetaData("bearing",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.DOUBLE)));
		tempMap.put(_Fields.ACCURACYM, new FieldMetaData("accuracym",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.DOUBLE)));
		tempMap.put(_Fields.SATELLITES, new FieldMetaData("satellites",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I32, "Integer")));
		tempMap.put(_Fields.PROVIDER, new FieldMetaData("provider",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.STRING)));
		tempMap.put(_Fields.ZLFO, new FieldMetaData("zlfo",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I32, "Integer")));
		// Describes mileages as a SET whose elements are Mileage structs.
		tempMap.put(_Fields.MILEAGES, new FieldMetaData("mileages",
				TFieldRequirementType.OPTIONAL, new SetMetaData(TType.SET, 
						new StructMetaData(TType.STRUCT, Mileage.class))));
		tempMap.put(_Fields.DELETED, new FieldMetaData("deleted",
				TFieldRequirementType.OPTIONAL, new FieldValueMetaData(
						TType.I64, "Timestamp")));
		metaDataMap = Collections.unmodifiableMap(tempMap);
		FieldMetaData.addStructMetaDataMap(Crumb.class, metaDataMap);
	}

	/**
	 * Primitive fields start at 0 or 0.0. Whether the value is meaningful depends only on its bit
	 * in __isset_bitfield.
	 */
	public long id;

	public long version;

	public int late6;

	public int lone6;

	public int eleme2;

	public int mainlinemileagee5;

	public long time;

	public double speed;

	public double bearing;

	public double accuracym;

	public int satellites;

	/**
	 * Has no bit: presence is simply provider != null.
	 */
	public String provider;

	public int zlfo;

	/**
	 * Has no bit: presence is mileages != null, so an empty set counts as present and is encoded
	 * with a count of zero.
	 */
	public Set<Mileage> mileages;

	public long deleted;

	/**
	 * Tracks which of the primitive fields have been assigned, one bit per
	 * field.
	 */
	private short __isset_bitfield = 0;

	/**
	 * Leaves the bitfield at 0 and both references null, so every isSetXxx method returns false.
	 */
	public Crumb() {
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 * 
	 */
	public Crumb(Crumb other) {
		// Copying the bitfield in one step carries over the presence of all thirteen primitives.
		// The primitive values below are then copied whether or not they are flagged.
		__isset_bitfield = other.__isset_bitfield;
		this.id = other.id;
		this.version = other.version;
		this.late6 = other.late6;
		this.lone6 = other.lone6;
		this.eleme2 = other.eleme2;
		this.mainlinemileagee5 = other.mainlinemileagee5;
		this.time = other.time;
		this.speed = other.speed;
		this.bearing = other.bearing;
		this.accuracym = other.accuracym;
		this.satellites = other.satellites;
		// The String itself is shared, which is enough because Java strings are immutable.
		if (other.isSetProvider()) {
			this.provider = other.provider;
		}
		this.zlfo = other.zlfo;
		if (other.isSetMileages()) {
			// Builds a new set and fills it with a fresh Mileage(Mileage) built from each element,
			// so the copy and the original do not share the set object.
			Set<Mileage> __this__mileages = new HashSet<Mileage>(
					other.mileages.size());
			for (Mileage other_element : other.mileages) {
				__this__mileages.add(new Mileage(other_element));
			}
			this.mileages = __this__mileages;
		}
		this.deleted = other.deleted;
	}

	/**
	 * Assigns the value and raises bit 0, returning this so calls can be chained.
	 */
	public Crumb setId(long id) {
		this.id = id;
		setIdIsSet();
		return this;
	}

	/**
	 * Returns true if field id is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetId() {
		// Bit 0 of __isset_bitfield records id. The bit order is id 0, version 1, late6 2, lone6
		// 3, eleme2 4, mainlinemileagee5 5, time 6, speed 7, bearing 8, accuracym 9, satellites
		// 10, zlfo 11, deleted 12.
		return EncodingUtils.testBit(__isset_bitfield, 0);
	}

	/**
	 * Raises the flag without touching the value. After clear(), for example, calling this makes
	 * id present with value 0.
	 */
	public void setIdIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, true);
	}

	/**
	 * Sets bit 1; after setId and setVersion on a fresh Crumb the bitfield is 1 + 2 = 3.
	 */
	public Crumb setVersion(long version) {
		this.version = version;
		setVersionIsSet();
		return this;
	}

	/**
	 * Returns true if field version is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetVersion() {
		return EncodingUtils.testBit(__isset_bitfield, 1);
	}

	public void setVersionIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, true);
	}

	/**
	 * Sets bit 2 alongside the value.
	 */
	public Crumb setLate6(int late6) {
		this.late6 = late6;
		setLate6IsSet();
		return this;
	}

	/**
	 * Returns true if field late6 is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetLate6() {
		return EncodingUtils.testBit(__isset_bitfield, 2);
	}

	public void setLate6IsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, true);
	}

	/**
	 * Sets bit 3 alongside the value.
	 */
	public Crumb setLone6(int lone6) {
		this.lone6 = lone6;
		setLone6IsSet();
		return this;
	}

	/**
	 * Returns true if field lone6 is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetLone6() {
		return EncodingUtils.testBit(__isset_bitfield, 3);
	}

	public void setLone6IsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, true);
	}

	/**
	 * Sets bit 4 alongside the value.
	 */
	public Crumb setEleme2(int eleme2) {
		this.eleme2 = eleme2;
		setEleme2IsSet();
		return this;
	}

	/**
	 * Returns true if field eleme2 is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetEleme2() {
		return EncodingUtils.testBit(__isset_bitfield, 4);
	}

	public void setEleme2IsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, true);
	}

	/**
	 * Returns true if field mainlinemileagee5 is set (has been assigned a
	 * value) and false otherwise
	 */
	public boolean isSetMainlinemileagee5() {
		// Bit 5. Within this class, the paths that raise it are setMainlinemileagee5IsSet,
		// setFieldValue and the two scheme readers; a direct field write must be followed by the
		// IsSet call.
		return EncodingUtils.testBit(__isset_bitfield, 5);
	}

	public void setMainlinemileagee5IsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, true);
	}

	/**
	 * Sets bit 6, whose mask value is 64; setId then setTime on a fresh Crumb leaves the bitfield
	 * at 1 + 64 = 65.
	 */
	public Crumb setTime(long time) {
		this.time = time;
		setTimeIsSet();
		return this;
	}

	/**
	 * Returns true if field time is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetTime() {
		return EncodingUtils.testBit(__isset_bitfield, 6);
	}

	public void setTimeIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, true);
	}

	/**
	 * Sets bit 7 alongside the value.
	 */
	public Crumb setSpeed(double speed) {
		this.speed = speed;
		setSpeedIsSet();
		return this;
	}

	/**
	 * Returns true if field speed is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetSpeed() {
		return EncodingUtils.testBit(__isset_bitfield, 7);
	}

	public void setSpeedIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, true);
	}

	/**
	 * Sets bit 8 alongside the value.
	 */
	public Crumb setBearing(double bearing) {
		this.bearing = bearing;
		setBearingIsSet();
		return this;
	}

	/**
	 * Returns true if field bearing is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetBearing() {
		return EncodingUtils.testBit(__isset_bitfield, 8);
	}

	public void setBearingIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 8, true);
	}

	/**
	 * Sets bit 9 alongside the value.
	 */
	public Crumb setAccuracym(double accuracym) {
		this.accuracym = accuracym;
		setAccuracymIsSet();
		return this;
	}

	/**
	 * Returns true if field accuracym is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetAccuracym() {
		return EncodingUtils.testBit(__isset_bitfield, 9);
	}

	public void setAccuracymIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 9, true);
	}

	/**
	 * Returns true if field satellites is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetSatellites() {
		// Bit 10. Like mainlinemileagee5, it is raised by setSatellitesIsSet, setFieldValue or the
		// scheme readers.
		return EncodingUtils.testBit(__isset_bitfield, 10);
	}

	public void setSatellitesIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 10, true);
	}

	/**
	 * Returns true if field provider is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetProvider() {
		// Presence is derived from the reference, so assigning null to provider unsets it.
		return this.provider != null;
	}

	/**
	 * Returns true if field zlfo is set (has been assigned a value) and false
	 * otherwise
	 */
	public boolean isSetZlfo() {
		// zlfo takes bit 11 rather than 13 because provider and mileages have no bits. The tuple
		// mask numbers fields differently and puts zlfo at position 12.
		return EncodingUtils.testBit(__isset_bitfield, 11);
	}

	public void setZlfoIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 11, true);
	}

	/**
	 * Returns 0 both when the set is null and when it is empty, so use isSetMileages to tell those
	 * apart.
	 */
	public int getMileagesSize() {
		return (this.mileages == null) ? 0 : this.mileages.size();
	}

	/**
	 * Creates the set on first use, which also makes mileages present. Adding an element equal to
	 * one already held leaves the set unchanged.
	 */
	public void addToMileages(Mileage elem) {
		if (this.mileages == null) {
			this.mileages = new HashSet<Mileage>();
		}
		this.mileages.add(elem);
	}

	/**
	 * Returns true if field mileages is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetMileages() {
		return this.mileages != null;
	}

	/**
	 * Returns true if field deleted is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetDeleted() {
		// Bit 12 is the highest used, leaving three of the short's sixteen bits free.
		return EncodingUtils.testBit(__isset_bitfield, 12);
	}

	public void setDeletedIsSet() {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 12, true);
	}

	@Override
	public boolean equals(Object object) {
		// Compares field by field in id order. A field flagged on only one side makes the result
		// false, while fields unflagged on both sides are ignored even if their stored values
		// differ. For example, two fresh Crumbs with id assigned 5 and 7 directly, but never
		// flagged, are equal.
		if (object == null)
			return false;
		if (!(object instanceof Crumb))
			return false;
		Crumb that = (Crumb) object;
		if (this == that)
			return true;

		boolean this_present_id = true && this.isSetId();
		boolean that_present_id = true && that.isSetId();
		if (this_present_id || that_present_id) {
			if (!(this_present_id && that_present_id))
				return false;
			if (this.id != that.id)
				return false;
		}

		boolean this_present_version = true && this.isSetVersion();
		boolean that_present_version = true && that.isSetVersion();
		if (this_present_version || that_present_version) {
			if (!(this_present_version && that_present_version))
				return false;
			if (this.version != that.version)
				return false;
		}

		boolean this_present_late6 = true && this.isSetLate6();
		boolean that_present_late6 = true && that.isSetLate6();
		if (this_present_late6 || that_present_late6) {
			if (!(this_present_late6 && that_present_late6))
				return false;
			if (this.late6 != that.late6)
				return false;
		}

		boolean this_present_lone6 = true && this.isSetLone6();
		boolean that_present_lone6 = true && that.isSetLone6();
		if (this_present_lone6 || that_present_lone6) {
			if (!(this_present_lone6 && that_present_lone6))
				return false;
			if (this.lone6 != that.lone6)
				return false;
		}

		boolean this_present_eleme2 = true && this.isSetEleme2();
		boolean that_present_eleme2 = true && that.isSetEleme2();
		if (this_present_eleme2 || that_present_eleme2) {
			if (!(this_present_eleme2 && that_present_eleme2))
				return false;
			if (this.eleme2 != that.eleme2)
				return false;
		}

		boolean this_present_mainlinemileagee5 = true
				&& this.isSetMainlinemileagee5();
		boolean that_present_mainlinemileagee5 = true
				&& that.isSetMainlinemileagee5();
		if (this_present_mainlinemileagee5 || that_present_mainlinemileagee5) {
			if (!(this_present_mainlinemileagee5 && that_present_mainlinemileagee5))
				return false;
			if (this.mainlinemileagee5 != that.mainlinemileagee5)
				return false;
		}

		boolean this_present_time = true && this.isSetTime();
		boolean that_present_time = true && that.isSetTime();
		if (this_present_time || that_present_time) {
			if (!(this_present_time && that_present_time))
				return false;
			if (this.time != that.time)
				return false;
		}

		boolean this_present_speed = true && this.isSetSpeed();
		boolean that_present_speed = true && that.isSetSpeed();
		if (this_present_speed || that_present_speed) {
			if (!(this_present_speed && that_present_speed))
				return false;
			if (this.speed != that.speed)
				return false;
		}

		boolean this_present_bearing = true && this.isSetBearing();
		boolean that_present_bearing = true && that.isSetBearing();
		if (this_present_bearing || that_present_bearing) {
			if (!(this_present_bearing && that_present_bearing))
				return false;
			if (this.bearing != that.bearing)
				return false;
		}

		boolean this_present_accuracym = true && this.isSetAccuracym();
		boolean that_present_accuracym = true && that.isSetAccuracym();
		if (this_present_accuracym || that_present_accuracym) {
			if (!(this_present_accuracym && that_present_accuracym))
				return false;
			if (this.accuracym != that.accuracym)
				return false;
		}

		boolean this_present_satellites = true && this.isSetSatellites();
		boolean that_present_satellites = true && that.isSetSatellites();
		if (this_present_satellites || that_present_satellites) {
			if (!(this_present_satellites && that_present_satellites))
				return false;
			if (this.satellites != that.satellites)
				return false;
		}

		boolean this_present_provider = true && this.isSetProvider();
		boolean that_present_provider = true && that.isSetProvider();
		if (this_present_provider || that_present_provider) {
			if (!(this_present_provider && that_present_provider))
				return false;
			// Presence guarantees provider is non-null on both sides here, so String.equals cannot
			// be called on null.
			if (!this.provider.equals(that.provider))
				return false;
		}

		boolean this_present_zlfo = true && this.isSetZlfo();
		boolean that_present_zlfo = true && that.isSetZlfo();
		if (this_present_zlfo || that_present_zlfo) {
			if (!(this_present_zlfo && that_present_zlfo))
				return false;
			if (this.zlfo != that.zlfo)
				return false;
		}

		boolean this_present_mileages = true && this.isSetMileages();
		boolean that_present_mileages = true && that.isSetMileages();
		if (this_present_mileages || that_present_mileages) {
			if (!(this_present_mileages && that_present_mileages))
				return false;
			// Set.equals compares membership rather than iteration order, and so depends on
			// Mileage's own equals and hashCode.
			if (!this.mileages.equals(that.mileages))
				return false;
		}

		boolean this_present_deleted = true && this.isSetDeleted();
		boolean that_present_deleted = true && that.isSetDeleted();
		if (this_present_deleted || that_present_deleted) {
			if (!(this_present_deleted && that_present_deleted))
				return false;
			if (this.deleted != that.deleted)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// For each field in id order, mixes in 131071 if the field is set or 524287 if not, then
		// adds the value's hash when set, multiplying by 8191 before each addition. int overflow
		// simply wraps. For a fresh Crumb the first step gives 1 * 8191 + 524287 = 532478. Unset
		// values are never mixed in, which keeps the result consistent with equals.
		int hashCode = 1;

		hashCode = hashCode * 8191 + ((isSetId()) ? 131071 : 524287);
		if (isSetId())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(id);

		hashCode = hashCode * 8191 + ((isSetVersion()) ? 131071 : 524287);
		if (isSetVersion())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(version);

		hashCode = hashCode * 8191 + ((isSetLate6()) ? 131071 : 524287);
		if (isSetLate6())
			hashCode = hashCode * 8191 + late6;

		hashCode = hashCode * 8191 + ((isSetLone6()) ? 131071 : 524287);
		if (isSetLone6())
			hashCode = hashCode * 8191 + lone6;

		hashCode = hashCode * 8191 + ((isSetEleme2()) ? 131071 : 524287);
		if (isSetEleme2())
			hashCode = hashCode * 8191 + eleme2;

		hashCode = hashCode * 8191
				+ ((isSetMainlinemileagee5()) ? 131071 : 524287);
		if (isSetMainlinemileagee5())
			hashCode = hashCode * 8191 + mainlinemileagee5;

		hashCode = hashCode * 8191 + ((isSetTime()) ? 131071 : 524287);
		if (isSetTime())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(time);

		hashCode = hashCode * 8191 + ((isSetSpeed()) ? 131071 : 524287);
		if (isSetSpeed())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(speed);

		hashCode = hashCode * 8191 + ((isSetBearing()) ? 131071 : 524287);
		if (isSetBearing())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(bearing);

		hashCode = hashCode * 8191 + ((isSetAccuracym()) ? 131071 : 524287);
		if (isSetAccuracym())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(accuracym);

		hashCode = hashCode * 8191 + ((isSetSatellites()) ? 131071 : 524287);
		if (isSetSatellites())
			hashCode = hashCode * 8191 + satellites;

		hashCode = hashCode * 8191 + ((isSetProvider()) ? 131071 : 524287);
		if (isSetProvider())
			hashCode = hashCode * 8191 + provider.hashCode();

		hashCode = hashCode * 8191 + ((isSetZlfo()) ? 131071 : 524287);
		if (isSetZlfo())
			hashCode = hashCode * 8191 + zlfo;

		hashCode = hashCode * 8191 + ((isSetMileages()) ? 131071 : 524287);
		// Set.hashCode sums the element hashes, so it does not depend on HashSet iteration order.
		if (isSetMileages())
			hashCode = hashCode * 8191 + mileages.hashCode();

		hashCode = hashCode * 8191 + ((isSetDeleted()) ? 131071 : 524287);
		if (isSetDeleted())
			hashCode = hashCode * 8191 + TBaseHelper.hashCode(deleted);

		return hashCode;
	}

	@Override
	public int compareTo(Object o) {
		// The cast throws ClassCastException for a non-Crumb argument. If the runtime classes
		// differ, for example a subclass, the order falls back to comparing class names.
		Crumb other = (Crumb) o;
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		// Boolean ordering puts false before true, so a Crumb lacking a field sorts before one
		// that has it. For example, id unset against id 3 gives a negative result before any value
		// is looked at.
		lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		// Values are compared only when both sides are set, because the presence comparison above
		// has already returned if they differ.
		if (isSetId()) {
			lastComparison = TBaseHelper.compareTo(this.id, other.id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetVersion()).compareTo(
				other.isSetVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetVersion()) {
			lastComparison = TBaseHelper.compareTo(this.version, other.version);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetLate6()).compareTo(
				other.isSetLate6());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLate6()) {
			lastComparison = TBaseHelper.compareTo(this.late6, other.late6);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetLone6()).compareTo(
				other.isSetLone6());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLone6()) {
			lastComparison = TBaseHelper.compareTo(this.lone6, other.lone6);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetEleme2()).compareTo(
				other.isSetEleme2());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetEleme2()) {
			lastComparison = TBaseHelper.compareTo(this.eleme2, other.eleme2);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMainlinemileagee5()).compareTo(
				other.isSetMainlinemileagee5());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMainlinemileagee5()) {
			lastComparison = TBaseHelper.compareTo(this.mainlinemileagee5,
					other.mainlinemileagee5);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTime()).compareTo(
				other.isSetTime());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTime()) {
			lastComparison = TBaseHelper.compareTo(this.time, other.time);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetSpeed()).compareTo(
				other.isSetSpeed());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetSpeed()) {
			lastComparison = TBaseHelper.compareTo(this.speed, other.speed);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetBearing()).compareTo(
				other.isSetBearing());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetBearing()) {
			lastComparison = TBaseHelper.compareTo(this.bearing, other.bearing);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetAccuracym()).compareTo(
				other.isSetAccuracym());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetAccuracym()) {
			lastComparison = TBaseHelper.compareTo(this.accuracym,
					other.accuracym);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetSatellites()).compareTo(
				other.isSetSatellites());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetSatellites()) {
			lastComparison = TBaseHelper.compareTo(this.satellites,
					other.satellites);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetProvider()).compareTo(
				other.isSetProvider());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetProvider()) {
			lastComparison = TBaseHelper.compareTo(this.provider,
					other.provider);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetZlfo()).compareTo(
				other.isSetZlfo());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetZlfo()) {
			lastComparison = TBaseHelper.compareTo(this.zlfo, other.zlfo);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMileages()).compareTo(
				other.isSetMileages());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMileages()) {
			// Set ordering is delegated to TBaseHelper, and a tie there moves on to deleted.
			lastComparison = TBaseHelper.compareTo(this.mileages,
					other.mileages);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDeleted()).compareTo(
				other.isSetDeleted());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDeleted()) {
			lastComparison = TBaseHelper.compareTo(this.deleted, other.deleted);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// Zero means every field matched in both presence and value, mirroring equals.
		return 0;
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		// Fills this instance using whichever scheme matches the protocol. Fields absent from the
		// input keep their current values and flags.
		scheme(iprot).read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		// Serializes only flagged fields, through the scheme that matches the protocol.
		scheme(oprot).write(oprot, this);
	}

	@Override
	public String toString() {
		// Lists only the fields that are set, in id order, separated by ", "; a fresh Crumb prints
		// as Crumb(). The first flag decides whether a separator is needed before each entry.
		StringBuilder sb = new StringBuilder("Crumb(");
		boolean first = true;

		if (isSetId()) {
			sb.append("id:");
			sb.append(this.id);
			first = false;
		}
		if (isSetVersion()) {
			if (!first)
				sb.append(", ");
			sb.append("version:");
			sb.append(this.version);
			first = false;
		}
		if (isSetLate6()) {
			if (!first)
				sb.append(", ");
			sb.append("late6:");
			sb.append(this.late6);
			first = false;
		}
		if (isSetLone6()) {
			if (!first)
				sb.append(", ");
			sb.append("lone6:");
			sb.append(this.lone6);
			first = false;
		}
		if (isSetEleme2()) {
			if (!first)
				sb.append(", ");
			sb.append("eleme2:");
			sb.append(this.eleme2);
			first = false;
		}
		if (isSetMainlinemileagee5()) {
			if (!first)
				sb.append(", ");
			sb.append("mainlinemileagee5:");
			sb.append(this.mainlinemileagee5);
			first = false;
		}
		if (isSetTime()) {
			if (!first)
				sb.append(", ");
			sb.append("time:");
			sb.append(this.time);
			first = false;
		}
		if (isSetSpeed()) {
			if (!first)
				sb.append(", ");
			sb.append("speed:");
			sb.append(this.speed);
			first = false;
		}
		if (isSetBearing()) {
			if (!first)
				sb.append(", ");
			sb.append("bearing:");
			sb.append(this.bearing);
			first = false;
		}
		if (isSetAccuracym()) {
			if (!first)
				sb.append(", ");
			sb.append("accuracym:");
			sb.append(this.accuracym);
			first = false;
		}
		if (isSetSatellites()) {
			if (!first)
				sb.append(", ");
			sb.append("satellites:");
			sb.append(this.satellites);
			first = false;
		}
		if (isSetProvider()) {
			if (!first)
				sb.append(", ");
			sb.append("provider:");
			if (this.provider == null) {
				sb.append("null");
			} else {
				sb.append(this.provider);
			}
			first = false;
		}
		if (isSetZlfo()) {
			if (!first)
				sb.append(", ");
			sb.append("zlfo:");
			sb.append(this.zlfo);
			first = false;
		}
		if (isSetMileages()) {
			if (!first)
				sb.append(", ");
			sb.append("mileages:");
			if (this.mileages == null) {
				sb.append("null");
			} else {
				sb.append(this.mileages);
			}
			first = false;
		}
		// deleted is the last field, so the first flag no longer needs updating after it.
		if (isSetDeleted()) {
			if (!first)
				sb.append(", ");
			sb.append("deleted:");
			sb.append(this.deleted);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns the raw value without checking presence, so an unset time reads as 0.
	 */
	public long getTime() { return this.time; }
	/**
	 * Assigns deleted and raises bit 12, returning this for chaining.
	 */
	public Crumb setDeleted(long deleted) { this.deleted = deleted; setDeletedIsSet(); return this; }

	public _Fields fieldForId(int fieldId) {
		// Scans all fifteen constants for a matching wire id and returns null when none matches,
		// for example for 0 or 16.
		for (_Fields field : _Fields.values()) if (field._thriftId == fieldId) return field;
		return null;
	}

	public boolean isSet(TFieldIdEnum field) {
		// The cast throws ClassCastException for an id enum of another type, and a null field
		// fails when the switch dereferences it.
		switch ((_Fields) field) {
		case ID: return isSetId();
		case VERSION: return isSetVersion();
		case LATE6: return isSetLate6();
		case LONE6: return isSetLone6();
		case ELEME2: return isSetEleme2();
		case MAINLINEMILEAGEE5: return isSetMainlinemileagee5();
		case TIME: return isSetTime();
		case SPEED: return isSetSpeed();
		case BEARING: return isSetBearing();
		case ACCURACYM: return isSetAccuracym();
		case SATELLITES: return isSetSatellites();
		case PROVIDER: return isSetProvider();
		case ZLFO: return isSetZlfo();
		case MILEAGES: return isSetMileages();
		case DELETED: return isSetDeleted();
		}
		throw new IllegalStateException();
	}

	/**
	 * Primitives come back boxed even when unset, as 0 or 0.0, so check isSet first when absence
	 * matters.
	 */
	public Object getFieldValue(TFieldIdEnum field) {
		switch ((_Fields) field) {
		case ID: return this.id;
		case VERSION: return this.version;
		case LATE6: return this.late6;
		case LONE6: return this.lone6;
		case ELEME2: return this.eleme2;
		case MAINLINEMILEAGEE5: return this.mainlinemileagee5;
		case TIME: return this.time;
		case SPEED: return this.speed;
		case BEARING: return this.bearing;
		case ACCURACYM: return this.accuracym;
		case SATELLITES: return this.satellites;
		case PROVIDER: return this.provider;
		case ZLFO: return this.zlfo;
		case MILEAGES: return this.mileages;
		case DELETED: return this.deleted;
		}
		throw new IllegalStateException();
	}

	/**
	 * A null value sets the primitive to 0 and clears its bit; for provider and mileages, null
	 * unsets the field by itself. A non-null value must be the exact wrapper type: ID takes a
	 * Long, and passing an Integer throws ClassCastException. A mileages value is stored as given,
	 * not copied.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value) {
		switch ((_Fields) field) {
		case ID: this.id = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value != null); break;
		case VERSION: this.version = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 1, value != null); break;
		case LATE6: this.late6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 2, value != null); break;
		case LONE6: this.lone6 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 3, value != null); break;
		case ELEME2: this.eleme2 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 4, value != null); break;
		case MAINLINEMILEAGEE5: this.mainlinemileagee5 = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 5, value != null); break;
		case TIME: this.time = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 6, value != null); break;
		case SPEED: this.speed = value == null ? 0.0 : (Double) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 7, value != null); break;
		case BEARING: this.bearing = value == null ? 0.0 : (Double) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 8, value != null); break;
		case ACCURACYM: this.accuracym = value == null ? 0.0 : (Double) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 9, value != null); break;
		case SATELLITES: this.satellites = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 10, value != null); break;
		case PROVIDER: this.provider = (String) value; break;
		case ZLFO: this.zlfo = value == null ? 0 : (Integer) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 11, value != null); break;
		case MILEAGES: this.mileages = (Set<Mileage>) value; break;
		case DELETED: this.deleted = value == null ? 0 : (Long) value; __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 12, value != null); break;
		}
	}

	/**
	 * Delegates to the copy constructor, so the Mileage elements are rebuilt rather than shared.
	 */
	public Crumb deepCopy() {
		return new Crumb(this);
	}

	/**
	 * Zeroing the bitfield and nulling both references makes every isSetXxx return false again.
	 */
	public void clear() {
		this.__isset_bitfield = 0;
		this.id = 0;
		this.version = 0;
		this.late6 = 0;
		this.lone6 = 0;
		this.eleme2 = 0;
		this.mainlinemileagee5 = 0;
		this.time = 0;
		this.speed = 0.0;
		this.bearing = 0.0;
		this.accuracym = 0.0;
		this.satellites = 0;
		this.provider = null;
		this.zlfo = 0;
		this.mileages = null;
		this.deleted = 0;
	}

	/**
	 * Has no checks to make, because every field is optional. It is still called after each
	 * standard read and before each standard write.
	 */
	public static void validate() throws TException {
	}

	/**
	 * Picks the standard or tuple scheme that matches the protocol.
	 */
	@SuppressWarnings("unchecked")
	private static <S extends IScheme> S scheme(TProtocol proto) {
		// Only a protocol reporting StandardScheme gets the field-tagged encoding; any other
		// scheme class gets the tuple encoding. Each call builds a new scheme object through the
		// chosen factory.
		return (S) (StandardScheme.class.equals(proto.getScheme())
				? STANDARD_SCHEME_FACTORY
				: TUPLE_SCHEME_FACTORY).getScheme();
	}

	/**
	 * Hands out a new standard scheme on each request.
	 */
	private static class CrumbStandardSchemeFactory implements SchemeFactory {
		public IScheme getScheme() {
			return new CrumbStandardScheme();
		}
	}

	/**
	 * Field-tagged encoding: each value is preceded by its id and type, so readers can skip fields
	 * they do not know.
	 */
	private static class CrumbStandardScheme extends StandardScheme {

		/**
		 * Reads field headers until a STOP marker. Each id is accepted only with its expected
		 * type; an unknown id or a wrong type is skipped with TProtocolUtil.skip, so the stream
		 * stays aligned. Fields missing from the input leave their prior values and flags
		 * untouched, so a reused Crumb should be cleared first.
		 */
		public void read(TProtocol iprot, TBase base) throws TException {
			Crumb struct = (Crumb) base;
			TField schemeField;
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					if (schemeField.type == TType.I64) {
						struct.id = iprot.readI64();
						struct.setIdIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2:
					if (schemeField.type == TType.I64) {
						struct.version = iprot.readI64();
						struct.setVersionIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3:
					if (schemeField.type == TType.I32) {
						struct.late6 = iprot.readI32();
						struct.setLate6IsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4:
					if (schemeField.type == TType.I32) {
						struct.lone6 = iprot.readI32();
						struct.setLone6IsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 5:
					if (schemeField.type == TType.I32) {
						struct.eleme2 = iprot.readI32();
						struct.setEleme2IsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 6:
					if (schemeField.type == TType.I32) {
						struct.mainlinemileagee5 = iprot.readI32();
						struct.setMainlinemileagee5IsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 7:
					if (schemeField.type == TType.I64) {
						struct.time = iprot.readI64();
						struct.setTimeIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 8:
					if (schemeField.type == TType.DOUBLE) {
						struct.speed = iprot.readDouble();
						struct.setSpeedIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 9:
					if (schemeField.type == TType.DOUBLE) {
						struct.bearing = iprot.readDouble();
						struct.setBearingIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 10:
					if (schemeField.type == TType.DOUBLE) {
						struct.accuracym = iprot.readDouble();
						struct.setAccuracymIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 11:
					if (schemeField.type == TType.I32) {
						struct.satellites = iprot.readI32();
						struct.setSatellitesIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 12:
					if (schemeField.type == TType.STRING) {
						// No flag call is needed, because a non-null provider is already present.
						struct.provider = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 13:
					if (schemeField.type == TType.I32) {
						struct.zlfo = iprot.readI32();
						struct.setZlfoIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 14:
					if (schemeField.type == TType.SET) {
						{
							// The header supplies the element count. Each element is read into a
							// new Mileage and added, and equal elements collapse, so the final
							// size can be below the header count.
							TSet mileageSet = iprot.readSetBegin();
							// Capacity 2 * size keeps the fill under HashSet's default 0.75 load
							// factor; for 10 elements the capacity is 20.
							struct.mileages = new HashSet<Mileage>(
									2 * mileageSet.size);
							for (int i = 0; i < mileageSet.size; ++i) {
								Mileage mileage;
								mileage = new Mileage();
								mileage.read(iprot);
								struct.mileages.add(mileage);
							}
							iprot.readSetEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 15:
					if (schemeField.type == TType.I64) {
						struct.deleted = iprot.readI64();
						struct.setDeletedIsSet();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// readFieldEnd runs after every field, including skipped ones, to keep the
				// protocol's field bracketing balanced.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			// Called once the whole struct has been consumed.
			Crumb.validate();
		}

		/**
		 * Writes the present fields in id order, then a STOP marker, which is what ends the
		 * reader's loop.
		 */
		public void write(TProtocol oprot, TBase base) throws TException {
			Crumb struct = (Crumb) base;
			Crumb.validate();
			oprot.writeStructBegin(Crumb.STRUCT_DESC);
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
			if (struct.isSetLate6()) {
				oprot.writeFieldBegin(LATE6_FIELD_DESC);
				oprot.writeI32(struct.late6);
				oprot.writeFieldEnd();
			}
			if (struct.isSetLone6()) {
				oprot.writeFieldBegin(LONE6_FIELD_DESC);
				oprot.writeI32(struct.lone6);
				oprot.writeFieldEnd();
			}
			if (struct.isSetEleme2()) {
				oprot.writeFieldBegin(ELEME2_FIELD_DESC);
				oprot.writeI32(struct.eleme2);
				oprot.writeFieldEnd();
			}
			if (struct.isSetMainlinemileagee5()) {
				oprot.writeFieldBegin(MAINLINEMILEAGEE5_FIELD_DESC);
				oprot.writeI32(struct.mainlinemileagee5);
				oprot.writeFieldEnd();
			}
			if (struct.isSetTime()) {
				oprot.writeFieldBegin(TIME_FIELD_DESC);
				oprot.writeI64(struct.time);
				oprot.writeFieldEnd();
			}
			if (struct.isSetSpeed()) {
				oprot.writeFieldBegin(SPEED_FIELD_DESC);
				oprot.writeDouble(struct.speed);
				oprot.writeFieldEnd();
			}
			if (struct.isSetBearing()) {
				oprot.writeFieldBegin(BEARING_FIELD_DESC);
				oprot.writeDouble(struct.bearing);
				oprot.writeFieldEnd();
			}
			if (struct.isSetAccuracym()) {
				oprot.writeFieldBegin(ACCURACYM_FIELD_DESC);
				oprot.writeDouble(struct.accuracym);
				oprot.writeFieldEnd();
			}
			if (struct.isSetSatellites()) {
				oprot.writeFieldBegin(SATELLITES_FIELD_DESC);
				oprot.writeI32(struct.satellites);
				oprot.writeFieldEnd();
			}
			// provider is written only when it is non-null.
			if (struct.provider != null) {
				if (struct.isSetProvider()) {
					oprot.writeFieldBegin(PROVIDER_FIELD_DESC);
					oprot.writeString(struct.provider);
					oprot.writeFieldEnd();
				}
			}
			if (struct.isSetZlfo()) {
				oprot.writeFieldBegin(ZLFO_FIELD_DESC);
				oprot.writeI32(struct.zlfo);
				oprot.writeFieldEnd();
			}
			if (struct.mileages != null) {
				if (struct.isSetMileages()) {
					oprot.writeFieldBegin(MILEAGES_FIELD_DESC);
					{
						// The header declares STRUCT elements and the count. HashSet iteration
						// order is unspecified, so two equal Crumbs may produce different byte
						// orders for this set.
						oprot.writeSetBegin(new TSet(TType.STRUCT,
								struct.mileages.size()));
						for (Mileage mileage : struct.mileages) {
							mileage.write(oprot);
						}
						oprot.writeSetEnd();
					}
					oprot.writeFieldEnd();
				}
			}
			if (struct.isSetDeleted()) {
				oprot.writeFieldBegin(DELETED_FIELD_DESC);
				oprot.writeI64(struct.deleted);
				oprot.writeFieldEnd();
			}
			// Without this marker the standard reader would keep trying to read field headers past
			// the struct.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Hands out a new tuple scheme on each request.
	 */
	private static class CrumbTupleSchemeFactory implements SchemeFactory {
		public IScheme getScheme() {
			return new CrumbTupleScheme();
		}
	}

	/**
	 * Compact encoding with no field ids or types. Writer and reader must use the same mask width
	 * and the same value order, or every later value is misread.
	 */
	private static class CrumbTupleScheme extends TupleScheme {

		@Override
		public void write(TProtocol prot, TBase base) throws TException {
			// The cast requires the protocol to be a TTupleProtocol.
			Crumb struct = (Crumb) base;
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Mask positions are the wire id minus one, which differs from __isset_bitfield from
			// provider onward: provider is 11, zlfo 12, mileages 13 and deleted 14. A Crumb with
			// only id and time set has bits 0 and 6.
			BitSet optionals = new BitSet();
			if (struct.isSetId()) {
				optionals.set(0);
			}
			if (struct.isSetVersion()) {
				optionals.set(1);
			}
			if (struct.isSetLate6()) {
				optionals.set(2);
			}
			if (struct.isSetLone6()) {
				optionals.set(3);
			}
			if (struct.isSetEleme2()) {
				optionals.set(4);
			}
			if (struct.isSetMainlinemileagee5()) {
				optionals.set(5);
			}
			if (struct.isSetTime()) {
				optionals.set(6);
			}
			if (struct.isSetSpeed()) {
				optionals.set(7);
			}
			if (struct.isSetBearing()) {
				optionals.set(8);
			}
			if (struct.isSetAccuracym()) {
				optionals.set(9);
			}
			if (struct.isSetSatellites()) {
				optionals.set(10);
			}
			if (struct.isSetProvider()) {
				optionals.set(11);
			}
			if (struct.isSetZlfo()) {
				optionals.set(12);
			}
			if (struct.isSetMileages()) {
				optionals.set(13);
			}
			if (struct.isSetDeleted()) {
				optionals.set(14);
			}
			// Writes the 15-bit mask first; the reader's readBitSet(15) must use the same width.
			oprot.writeBitSet(optionals, 15);
			// Values follow in mask order, and only for set bits, so nothing marks where one value
			// ends and the next begins.
			if (struct.isSetId()) {
				oprot.writeI64(struct.id);
			}
			if (struct.isSetVersion()) {
				oprot.writeI64(struct.version);
			}
			if (struct.isSetLate6()) {
				oprot.writeI32(struct.late6);
			}
			if (struct.isSetLone6()) {
				oprot.writeI32(struct.lone6);
			}
			if (struct.isSetEleme2()) {
				oprot.writeI32(struct.eleme2);
			}
			if (struct.isSetMainlinemileagee5()) {
				oprot.writeI32(struct.mainlinemileagee5);
			}
			if (struct.isSetTime()) {
				oprot.writeI64(struct.time);
			}
			if (struct.isSetSpeed()) {
				oprot.writeDouble(struct.speed);
			}
			if (struct.isSetBearing()) {
				oprot.writeDouble(struct.bearing);
			}
			if (struct.isSetAccuracym()) {
				oprot.writeDouble(struct.accuracym);
			}
			if (struct.isSetSatellites()) {
				oprot.writeI32(struct.satellites);
			}
			if (struct.isSetProvider()) {
				oprot.writeString(struct.provider);
			}
			if (struct.isSetZlfo()) {
				oprot.writeI32(struct.zlfo);
			}
			if (struct.isSetMileages()) {
				{
					// Unlike the standard scheme, the set is written as a bare I32 count followed
					// by the elements, with no element-type header.
					oprot.writeI32(struct.mileages.size());
					for (Mileage mileage : struct.mileages) {
						mileage.write(oprot);
					}
				}
			}
			if (struct.isSetDeleted()) {
				oprot.writeI64(struct.deleted);
			}
		}

		/**
		 * Reads the values in exactly the order write emitted them. Bits clear in the mask leave
		 * the matching fields untouched.
		 */
		@Override
		public void read(TProtocol prot, TBase base) throws TException {
			Crumb struct = (Crumb) base;
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Must use the same width as writeBitSet in write.
			BitSet incoming = iprot.readBitSet(15);
			if (incoming.get(0)) {
				struct.id = iprot.readI64();
				struct.setIdIsSet();
			}
			if (incoming.get(1)) {
				struct.version = iprot.readI64();
				struct.setVersionIsSet();
			}
			if (incoming.get(2)) {
				struct.late6 = iprot.readI32();
				struct.setLate6IsSet();
			}
			if (incoming.get(3)) {
				struct.lone6 = iprot.readI32();
				struct.setLone6IsSet();
			}
			if (incoming.get(4)) {
				struct.eleme2 = iprot.readI32();
				struct.setEleme2IsSet();
			}
			if (incoming.get(5)) {
				struct.mainlinemileagee5 = iprot.readI32();
				struct.setMainlinemileagee5IsSet();
			}
			if (incoming.get(6)) {
				struct.time = iprot.readI64();
				struct.setTimeIsSet();
			}
			if (incoming.get(7)) {
				struct.speed = iprot.readDouble();
				struct.setSpeedIsSet();
			}
			if (incoming.get(8)) {
				struct.bearing = iprot.readDouble();
				struct.setBearingIsSet();
			}
			if (incoming.get(9)) {
				struct.accuracym = iprot.readDouble();
				struct.setAccuracymIsSet();
			}
			if (incoming.get(10)) {
				struct.satellites = iprot.readI32();
				struct.setSatellitesIsSet();
			}
			if (incoming.get(11)) {
				// Setting provider is enough to make it present.
				struct.provider = iprot.readString();
			}
			if (incoming.get(12)) {
				struct.zlfo = iprot.readI32();
				struct.setZlfoIsSet();
			}
			if (incoming.get(13)) {
				{
					// The TSet only holds the I32 count that precedes the elements.
					TSet mileageSet = new TSet(TType.STRUCT, iprot.readI32());
					// Uses the same 2 * size capacity as the standard reader, and duplicates
					// collapse there as well.
					struct.mileages = new HashSet<Mileage>(2 * mileageSet.size);
					for (int i = 0; i < mileageSet.size; ++i) {
						Mileage mileage;
						mileage = new Mileage();
						mileage.read(iprot);
						struct.mileages.add(mileage);
					}
				}
			}
			if (incoming.get(14)) {
				// deleted is the last value in the tuple layout, so the read ends here with no
				// STOP marker.
				struct.deleted = iprot.readI64();
				struct.setDeletedIsSet();
			}
		}
	}

}
