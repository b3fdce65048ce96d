/*
 * Holds one form's name together with its fields, keyed by field ID string. It answers lookups on
 * them: a single field, all fields or their IDs in map order, and the maximum length of a
 * character field.
 */
package com.kd.arsHelpers.caching;

import com.remedy.arsys.api.CharLimitInfo;
import com.remedy.arsys.api.DataType;
import com.remedy.arsys.api.Field;
import com.remedy.arsys.api.FieldLimitInfo;

import java.util.Map;

public class Form {
	private String name;
	/**
	 * The map is kept exactly as passed in, not copied, and getFieldMap returns that same
	 * instance, so changes made through it reach this form.
	 */
	private Map<String, Field> fieldMap; 

	public Form(String name,
			Map<String, Field> fieldMap) {
		this.name = name;
		this.fieldMap = fieldMap;
	}

	public Field getField(String fieldId) {
		return fieldMap.get(fieldId);
	}

	public Map<String, Field> getFieldMap() {
		return fieldMap;
	}

	/**
	 * Returns null when the ID is not in the map, the declared maximum length for a character
	 * field, and 0 for any other data type.
	 */
	public Integer getFieldLimit(String fieldId) {
		Integer limit = null;
		if (fieldMap.containsKey(fieldId)) {
			FieldLimitInfo fLimitInfo = fieldMap.get(fieldId).getFieldLimit();
			if (fLimitInfo.getDataType() == DataType.CHAR.toInt()) {
				CharLimitInfo limitInfo = (CharLimitInfo) fLimitInfo;
				limit = limitInfo.getMaxLength();
			} else {
				// only character fields carry a length limit
				limit = 0;
			}
		}
		return limit;
	}

	/**
	 * IDs are read from each field itself, in the order getFields yields them, so they line up
	 * index by index with that array.
	 */
	public String[] getFieldIds() {
		Field[] fields = getFields();
		String[] fieldIds = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			fieldIds[i] = fields[i].getFieldID().toString();
		}
		return fieldIds;
	}

	public Field[] getFields() {
		return fieldMap.values().toArray(new Field[0]);
	}

	public String getName() {
		return name;
	}

	
}
