/*
 * Static helpers for AR System values: turning a selection field's stored number into its display
 * text, formatting epoch timestamps and diary entries, converting data type codes to and from
 * names, and formatting time zone offsets. getSelectionValue looks for a field's enum limits first
 * in the helper's FormCache, then in the shared enumFieldInfo map, and finally loads them from the
 * server through loadEnumInfo, which also stores them in that map. It then reads the names by
 * reflection, choosing the methods according to the API version reported by VersionUtils.
 */
package com.kd.arsHelpers.utils;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;
import com.remedy.arsys.api.ARServerUser;
import com.remedy.arsys.api.Diary;
import com.remedy.arsys.api.DiaryInfo;
import com.remedy.arsys.api.EntryItem;
import com.remedy.arsys.api.EnumLimitInfo;
import com.remedy.arsys.api.Field;
import com.remedy.arsys.api.FieldCriteria;
import com.remedy.arsys.api.FieldFactory;
import com.remedy.arsys.api.FieldID;
import com.remedy.arsys.api.FieldKey;
import com.remedy.arsys.api.NameID;
import com.remedy.arsys.api.Value;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Utils {
	/**
	 * Shared by all callers and threads for the life of the class; keys are the schema name, a
	 * colon, then the field ID.
	 */
	public static Map enumFieldInfo = new ConcurrentHashMap();

	public static Map getEnumFieldInfo() {
		return enumFieldInfo;
	}

	/**
	 * Caches the result under schema name and field id, joined by ":", in the
	 * shared enumFieldInfo map.
	 */
	public static EnumLimitInfo loadEnumInfo(ArsHelper helper, String schemaName, String fieldId) throws Exception {
		FieldID id;
		FieldKey key;
		Field field;
		// fieldId must be a decimal number, or Long.parseLong throws NumberFormatException.
		id = new FieldID(Long.parseLong(fieldId));
		key = new FieldKey(new NameID(schemaName), id);
		FieldCriteria criteria = new FieldCriteria();
		criteria.setRetrieveAll(true);
	
		field = FieldFactory.findByKey(helper.getContext(), key, criteria);
		// The cast expects a field with enum limits; for any other kind of field it throws
		// ClassCastException.
		EnumLimitInfo enumInfo = (EnumLimitInfo) field.getFieldLimit();
		getEnumFieldInfo().put(schemaName + ":" + fieldId, enumInfo);
		return enumInfo;
	}

	public static String getSelectionValue(ArsHelper helper, String schemaName, EntryItem entryItem) throws Exception {
		// The entry's value is read as a decimal integer, so a stored value of 2 selects index 2,
		// or item number 2, below.
		int enumVal = Integer.parseInt(entryItem.getValue().toString());
		EnumLimitInfo enumInfo = null;
		FormCache cache = helper.getCache();
		if (cache != null) {
			Form form = cache.getForm(schemaName);
			if (form != null) {
				Field field = form.getField(entryItem.getFieldID().toString());
				if (field != null) {
					enumInfo = (EnumLimitInfo) field.getFieldLimit();
				}
			}
		}
		// Reached when there is no cache, the form or field is absent from it, or the field
		// returns no limit info.
		if (enumInfo == null) {
			// try enum field from global map
			enumInfo = (EnumLimitInfo) getEnumFieldInfo().get(
					schemaName + ":" + entryItem.getFieldID().toString());
			if (enumInfo == null) {
				// load it from the server
				enumInfo = loadEnumInfo(helper, schemaName, entryItem
						.getFieldID().toString());
			}
		}
		// Reflection lets these calls resolve against whichever EnumLimitInfo is on the classpath,
		// since the methods differ by API version.
		Class enumLimitInfoClass = Class.forName("com.remedy.arsys.api.EnumLimitInfo");

		String selectionValue = null;
		if (VersionUtils.getApiVersion().equalsIgnoreCase(VersionUtils.VERSION_70)) {
			java.lang.reflect.Method getEnumListStyleMethod = enumLimitInfoClass.getDeclaredMethod("getEnumListStyle");
			java.lang.reflect.Field regularField = enumLimitInfoClass.getField("REGULAR");
			// Regular style holds a plain name array indexed by the stored value, so value 2 reads
			// nameIds[2]; a value outside the array throws ArrayIndexOutOfBoundsException.
			if (((Integer) getEnumListStyleMethod.invoke(enumInfo)).intValue() == regularField.getInt(null)) {
				java.lang.reflect.Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumRegularLimit");
				NameID[] nameIds = (NameID[]) limitMethod.invoke(enumInfo);
				selectionValue = nameIds[enumVal].getValue();
			} else {
				Class enumItemClass = Class.forName("com.remedy.arsys.api.EnumItem");
				java.lang.reflect.Method getEnumItemNumberMethod = enumItemClass.getDeclaredMethod("getEnumItemNumber");
				java.lang.reflect.Method getEnumItemNameMethod = enumItemClass.getDeclaredMethod("getEnumItemName");
				java.lang.reflect.Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumCustomLimit");
				Object[] enumItems = (Object[]) limitMethod.invoke(enumInfo);
				// Custom style items carry their own numbers, so matching is by number, not
				// position; with no match the result stays null, and with repeated numbers the
				// last match wins.
				for (int i = 0; i < enumItems.length; i++) {
					if (((Long) getEnumItemNumberMethod.invoke(enumItems[i]))
							.intValue() == enumVal) {
						selectionValue = ((NameID) getEnumItemNameMethod.invoke(enumItems[i])).getValue();
					}
				}
			}
		} else {
			// Versions other than 7.0 expose only a plain name array, indexed by the stored value
			// as in the regular style.
			java.lang.reflect.Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumLimit");
			NameID[] nameIds = (NameID[]) limitMethod.invoke(enumInfo);
			selectionValue = nameIds[enumVal].getValue();
		}

		return selectionValue;
	}

	/**
	 * Takes milliseconds since the epoch and formats them with Date.toString in the JVM's default
	 * time zone.
	 */
	public static String decodeTime(long time) {
		Date dateTime = new Date(time);
		return dateTime.toString();
	}

	public static String decodeTime(String time, String dateFormat, int tzOffset) {
		// time is seconds since the epoch, so it is scaled to milliseconds; tzOffset is in minutes
		// and subtracted, so time 7200 with offset 60 formats as 01:00:00 on the epoch day.
		Date dateTime = new Date(Long.parseLong(time) * 1000L);
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		// Formatter and calendar both use UTC, so the only shift applied is tzOffset, whatever the
		// JVM's default zone.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar utc = Calendar.getInstance();
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		utc.setTime(dateTime);
		utc.add(Calendar.MINUTE, tzOffset * -1);
		return df.format(utc.getTime());
	}

	public static String decodeTime(String time, String dateFormat) {
		return decodeTime(time, dateFormat, 0);
	}

	public static String decodeTime(String time) {
		return decodeTime(time, "MM/dd/yyyy HH:mm:ss");
	}

	public String decodeStatusHistory() throws Exception {
		String statusHistoryValue = "";
		return statusHistoryValue;
	}

	/**
	 * The value must wrap a Diary; each decoded entry is appended as its timestamp in the default
	 * pattern, " -- ", the user, a newline, the text and another newline.
	 */
	public static String decodeDiary(Value value, ARServerUser context)
			throws Exception {
		Diary diary = (Diary) value.getValue();
		StringBuffer diaryString = new StringBuffer();
		DiaryInfo[] diaryItems = diary.decode(context);
		for (int d = 0; d < diaryItems.length; d++) {
			// The timestamp's string form is parsed as epoch seconds, so a string that is not a
			// plain number throws NumberFormatException.
			String timestamp = decodeTime(diaryItems[d].getTimestamp()
					.toString());
			String user = diaryItems[d].getUser().toString();
			String diaryEntry = diaryItems[d].getDiaryInfo();
			diaryString.append(timestamp + " -- " + user + "\n" + diaryEntry
					+ "\n");
		}
		return diaryString.toString();
	}

	/**
	 * Maps a data type code to its name, so 4 gives CHAR; unlisted codes, including 15 to 29 and
	 * 37 to 39, give "UnKnown Type".
	 */
	public static String decodeDataType(int dataType) {
		String dataTypeString;
		switch (dataType) {
		case 1:
			dataTypeString = "KEYWORD";
			break;
		case 2:
			dataTypeString = "INTEGER";
			break;
		case 3:
			dataTypeString = "REAL";
			break;
		case 4:
			dataTypeString = "CHAR";
			break;
		case 5:
			dataTypeString = "DIARY";
			break;
		case 6:
			dataTypeString = "ENUM";
			break;
		case 7:
			dataTypeString = "TIME";
			break;
		case 8:
			dataTypeString = "BITMASK";
			break;
		case 9:
			dataTypeString = "BYTES";
			break;
		case 10:
			dataTypeString = "DECIMAL";
			break;
		case 11:
			dataTypeString = "ATTACHMENT";
			break;
		case 12:
			dataTypeString = "CURRENCY";
			break;
		case 13:
			dataTypeString = "DATE";
			break;
		case 14:
			dataTypeString = "TIME_OF_DAY";
			break;
		case 30:
			dataTypeString = "JOIN";
			break;
		case 31:
			dataTypeString = "TRIM";
			break;
		case 32:
			dataTypeString = "CONTROL";
			break;
		case 33:
			dataTypeString = "TABLE";
			break;
		case 34:
			dataTypeString = "COLUMN";
			break;
		case 35:
			dataTypeString = "PAGE";
			break;
		case 36:
			dataTypeString = "PAGE_HOLDER";
			break;
		case 40:
			dataTypeString = "ULONG";
			break;
		case 41:
			dataTypeString = "COORDS";
			break;
		default:
			dataTypeString = "UnKnown Type";
		}
		return dataTypeString;
	}

	/**
	 * Reverses decodeDataType for the same names, matched case-sensitively; any other string,
	 * including "UnKnown Type", gives 0, and null throws NullPointerException.
	 */
	public static int encodeDataType(String dataType) {
		int dataTypeInt;
		if (dataType.equals("KEYWORD"))
			dataTypeInt = 1;
		else if (dataType.equals("INTEGER"))
			dataTypeInt = 2;
		else if (dataType.equals("REAL"))
			dataTypeInt = 3;
		else if (dataType.equals("CHAR"))
			dataTypeInt = 4;
		else if (dataType.equals("DIARY"))
			dataTypeInt = 5;
		else if (dataType.equals("ENUM"))
			dataTypeInt = 6;
		else if (dataType.equals("TIME"))
			dataTypeInt = 7;
		else if (dataType.equals("BITMASK"))
			dataTypeInt = 8;
		else if (dataType.equals("BYTES"))
			dataTypeInt = 9;
		else if (dataType.equals("DECIMAL"))
			dataTypeInt = 10;
		else if (dataType.equals("ATTACHMENT"))
			dataTypeInt = 11;
		else if (dataType.equals("CURRENCY"))
			dataTypeInt = 12;
		else if (dataType.equals("DATE"))
			dataTypeInt = 13;
		else if (dataType.equals("TIME_OF_DAY"))
			dataTypeInt = 14;
		else if (dataType.equals("JOIN"))
			dataTypeInt = 30;
		else if (dataType.equals("TRIM"))
			dataTypeInt = 31;
		else if (dataType.equals("CONTROL"))
			dataTypeInt = 32;
		else if (dataType.equals("TABLE"))
			dataTypeInt = 33;
		else if (dataType.equals("COLUMN"))
			dataTypeInt = 34;
		else if (dataType.equals("PAGE"))
			dataTypeInt = 35;
		else if (dataType.equals("PAGE_HOLDER"))
			dataTypeInt = 36;
		else if (dataType.equals("ULONG"))
			dataTypeInt = 40;
		else if (dataType.equals("COORDS"))
			dataTypeInt = 41;
		else
			dataTypeInt = 0;
		return dataTypeInt;
	}

	/**
	 * The sign is the reverse of the offset's: 0 or less gives "+" and more gives "-", so 330
	 * gives -05:30 and -90 gives +01:30.
	 */
	public static String formatTzOffset(int offsetMinutes) {
		String sign = offsetMinutes <= 0 ? "+" : "-";
		String hr = padZeros(Math.abs(offsetMinutes / 60), 2);
		String mn = padZeros(Math.abs(offsetMinutes % 60), 2);
		return sign + hr + ":" + mn;
	}

	/**
	 * Left-pads with zeros to at least the given number of characters and returns longer values
	 * whole, so padZeros(7, 2) gives "07" and padZeros(123, 2) gives "123".
	 */
	public static String padZeros(int val, int digits) {
		String pad = "";
		String str = String.valueOf(val);
		if (digits > str.length()) {
			for (int i = 0; i < digits - str.length(); i++) {
				pad = pad + "0";
			}
		}
		return pad + str;
	}
}
