/*
 * Holds one record as a schema name, an entry id and a Hashtable from field id string to
 * SimpleEntryItems. The field getters and setters create and reuse those per-field holders on
 * demand, and the string setter keeps the entry id in sync when field "1" is written.
 */
package com.kd.arsHelpers;

import com.remedy.arsys.api.Value;

import java.util.Hashtable;

public class SimpleEntry 
{
	private String entryId;
	private String schemaName;
	private Hashtable entryItems;
	
	public SimpleEntry()
	{}
	
	public SimpleEntry(String entryId)
	{
		setEntryId(entryId);
	}
	
	public SimpleEntry(String schemaName, String entryId)
	{
		this(schemaName, entryId, new Hashtable());
	}
	
	public SimpleEntry(String schemaName, String entryId, Hashtable entryItems)
	{
		setSchemaName(schemaName);
		setEntryId(entryId);
		setEntryItems(entryItems);
	}
	
	public String getEntryId()
	{
		return entryId;
	}
	
	public void setEntryId(String entryId)
	{
		this.entryId = entryId;
	}
	
	/**
	 * Creates the map lazily so callers of every field method never see null.
	 */
	public Hashtable getEntryItems()
	{
		if (entryItems == null)
		{
			entryItems = new Hashtable();
		}
		
		return entryItems;
	}
	
	public void setEntryItems(Hashtable entryItems)
	{
		this.entryItems = entryItems;
	}
	
	public String getSchemaName()
	{
		return schemaName;
	}
	
	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}
	
	/**
	 * Reading a missing field inserts an empty holder for it and returns its null value.
	 */
	public Value getEntryFieldValueObject(String fieldID)
	{
		SimpleEntryItems sei = (SimpleEntryItems) (getEntryItems().get(fieldID));
		if (sei == null)
		{
			sei = new SimpleEntryItems(fieldID);
			getEntryItems().put(fieldID, sei);
		}
		return sei.getValue();
	}

	/**
	 * Returns "" when the field is absent or has no value, otherwise the Value's toString.
	 */
	public String getEntryFieldValue(String fieldID)
	{
		SimpleEntryItems sei = ((SimpleEntryItems) (getEntryItems().get(fieldID)));
		return (sei != null && sei.getValue() != null ? sei.getValue().toString() : "");
	}
	
	/**
	 * A field type is returned only when a value is also present; otherwise "".
	 */
	public String getEntryFieldType(String fieldID)
	{
		SimpleEntryItems sei = ((SimpleEntryItems) (getEntryItems().get(fieldID)));
		return (sei != null && sei.getValue() != null ? sei.getFieldType() : "");
	}
	
	/**
	 * Reuses an existing holder so its type, attachment, diary and history survive the value
	 * change; this overload does not touch entryId.
	 */
	public void setEntryFieldValue(String fieldID, Value value)
	{
		Hashtable entryItems = getEntryItems();
		SimpleEntryItems sei = null;
		if (entryItems.containsKey(fieldID))
		{
			sei = ((SimpleEntryItems) (entryItems.get(fieldID)));
		}
		else
		{
			sei = new SimpleEntryItems(fieldID);
		}
		
		sei.setValue(value);
		
		entryItems.put(fieldID, sei);
		
		setEntryItems(entryItems);
	}
	
	/**
	 * Writing field "1" also copies the string into entryId, so getEntryId follows that field; a
	 * null string clears the field's value.
	 */
	public void setEntryFieldValue(String fieldID, String value)
	{
		Hashtable entryItems = getEntryItems();
		SimpleEntryItems sei = null;
		if (entryItems.containsKey(fieldID))
		{
			sei = ((SimpleEntryItems) (entryItems.get(fieldID)));
		}
		else
		{
			sei = new SimpleEntryItems(fieldID);
		}
		
		sei.setValue(value);
		
		entryItems.put(fieldID, sei);
		
		setEntryItems(entryItems);
		
		if (fieldID.equals("1"))
		{
			setEntryId(value);
		}
	}
}
