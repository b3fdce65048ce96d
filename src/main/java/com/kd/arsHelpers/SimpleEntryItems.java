/*
 * Stores everything known about one field of an entry: its id, its Value, an optional attachment,
 * status-history and diary Vectors, and a field-type string. SimpleEntry creates these on demand
 * and reads their value and type.
 */
package com.kd.arsHelpers;

import com.remedy.arsys.api.AttachmentInfo;
import com.remedy.arsys.api.Value;

import java.util.Vector;

public class SimpleEntryItems
{
	private String fieldID;
	private Value value;
	
	public SimpleEntryItems(String fieldID)
	{
		this.fieldID = fieldID;
	}
	
	public SimpleEntryItems()
	{}
	
	public String getFieldID()
	{
		return fieldID;
	}

	public void setFieldID(String fieldID)
	{
		this.fieldID = fieldID;
	}

	public Value getValue()
	{
		return value;
	}

	public AttachmentInfo getAttachmentValue()
	{
		return attachmentInfo;
	}

	public void setValue(Value value)
	{
		this.value = value;
	}

	/**
	 * Wraps a non-null string in a new Value; null clears the value instead of storing an empty
	 * one.
	 */
	public void setValue(String value)
	{
		if (value != null)
		{
			this.value = new Value(value);
		}
		else
		{
			this.value = null;
		}
	}

	public void setAttachmentValue(AttachmentInfo value)
	{
		this.attachmentInfo = value;
	}

	public Vector getStatusHistory() {
		return statusHistory;
	}

	public void setStatusHistory(Vector statusHistory) {
		this.statusHistory = statusHistory;
	}

	
	private AttachmentInfo attachmentInfo = null;
	private Vector statusHistory;
	private Vector diary;
	/**
	 * @return the diary
	 */
	public Vector getDiary() {
		return diary;
	}

	/**
	 * @param diary the diary to set
	 */
	public void setDiary(Vector diary) {
		this.diary = diary;
	}

	/**
	 * @return the fieldType
	 */
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * @param fieldType the fieldType to set
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	private String fieldType;
	
	
	
}
