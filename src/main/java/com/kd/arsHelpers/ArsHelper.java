/*
 * Wraps one AR System form so callers can read and write its entries as SimpleEntry objects whose
 * items are keyed by field-ID strings. Field definitions come from a FormCache when it holds the
 * form, and otherwise from static per-schema maps that buildFieldInfo fills; they drive qualifier
 * parsing, the field list fetched for each entry, and how each value is converted. Reads run
 * buildQualifier, then doGetEntries (list matching keys, then fetch each entry), then
 * transformToSimpleEntries; writes run transformToArsEntry, then saveEntry, which updates when an
 * entry ID is present and creates otherwise. While the HelperContext is impersonating, each server
 * call goes through a pooled Proxy that has the impersonated user set, and a finally block clears
 * that user and releases the proxy.
 */
package com.kd.arsHelpers;

import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;
import com.kd.arsHelpers.utils.Utils;
import com.kd.arsHelpers.utils.VersionUtils;
import com.remedy.arsys.api.ARException;
import com.remedy.arsys.api.ARServerUser;
import com.remedy.arsys.api.DataType;
import com.remedy.arsys.api.DateInfo;
import com.remedy.arsys.api.Diary;
import com.remedy.arsys.api.Entry;
import com.remedy.arsys.api.EntryCriteria;
import com.remedy.arsys.api.EntryFactory;
import com.remedy.arsys.api.EntryID;
import com.remedy.arsys.api.EntryItem;
import com.remedy.arsys.api.EntryKey;
import com.remedy.arsys.api.EntryListCriteria;
import com.remedy.arsys.api.EntryListFieldInfo;
import com.remedy.arsys.api.EntryListInfo;
import com.remedy.arsys.api.EnumLimitInfo;
import com.remedy.arsys.api.Field;
import com.remedy.arsys.api.FieldCriteria;
import com.remedy.arsys.api.FieldFactory;
import com.remedy.arsys.api.FieldID;
import com.remedy.arsys.api.FieldListCriteria;
import com.remedy.arsys.api.InternalID;
import com.remedy.arsys.api.JoinEntryID;
import com.remedy.arsys.api.NameID;
import com.remedy.arsys.api.Proxy;
import com.remedy.arsys.api.ProxyManager;
import com.remedy.arsys.api.QualifierInfo;
import com.remedy.arsys.api.Schema;
import com.remedy.arsys.api.SchemaCriteria;
import com.remedy.arsys.api.SchemaFactory;
import com.remedy.arsys.api.SchemaKey;
import com.remedy.arsys.api.SchemaType;
import com.remedy.arsys.api.SortInfo;
import com.remedy.arsys.api.Timestamp;
import com.remedy.arsys.api.Util;
import com.remedy.arsys.api.Value;

import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All methods to support basic ARS functions are contained in this class.
 * Clients wishing to make use of this API should instantiate an ARSHelper
 * object with the constructor and use methods provided by this class
 * such as doGetSimpleEntryList() and doSetSimpleEntry() to manipulate 
 * remedy data.
 */
public class ArsHelper
{
	/**
	 * Shared by every helper in the JVM; getCache uses it only when no localCache is set on the
	 * instance.
	 */
	public static FormCache globalCache= null; 
	public FormCache localCache = null;
	public static final String DEFAULT_SIMPLE_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    
	/**
	 * Both maps are static and keyed by schema name, so all instances and threads share them;
	 * buildFieldInfo replaces a schema's entries, and nothing in this class removes them.
	 */
	private static Map schemaFieldList = new ConcurrentHashMap();
	private static Map schemaFieldMap = new ConcurrentHashMap();
		
    /**
     * Fetched lazily by getSchemaType and reset to null by setSchemaName, so a helper pointed at
     * another form looks the type up again.
     */
    private SchemaType schemaType = null;	
    private String schemaName = null;
    /**
     * The same pattern formats TIME values when reading and parses them when writing, so a value
     * read with one pattern must be written back with the same pattern.
     */
    private String simpleDateFormat = DEFAULT_SIMPLE_DATE_FORMAT;

    private HelperContext helperContext;
    private boolean includeStatusHistory = false;
    /**
     * Zero or a negative number leaves the query's record limit unset; only a positive value is
     * passed to setMaxLimit.
     */
    private int maxRecords = 0;
	/**
	 * Used by the overloads that take no order, and by buildSortInfo for every sort field after
	 * the first.
	 */
	private int defaultOrder = 1;
    
    public ArsHelper(HelperContext helperContext, String schemaName) throws ARException
    {
        this.helperContext = helperContext;
        setSchemaName(schemaName);
    }
    
    public ArsHelper(String user, String pwd, String serverName, String schemaName) throws ARException
    {
    	this.helperContext = new HelperContext(user, pwd, serverName, 0, 0);
    	setSchemaName(schemaName);
    }  

    public ArsHelper(ARServerUser context, String schemaName) throws ARException
    {
    	// With a null context the port stays 0.
    	int tcpPort = 0;
    	if (context != null) {
    		tcpPort = context.getPort();
    	}
    	this.helperContext = new HelperContext(context, tcpPort, 0);
    	setSchemaName(schemaName);
    }  
    
    /**
     * This method fetches field list for the current schema and stores it in
     * schemaFieldList and schemaFieldMap
     * <p>
     * @throws Exception
     */
    public void buildFieldInfo() throws Exception
    {
        FieldListCriteria fieldListCriteria = new FieldListCriteria( new NameID( getSchemaName() ), new Timestamp( 0L ), 1 );
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        // retrieveAll asks for every property; the two bits are then masked out so change diaries
        // and help text are not fetched with the field definitions.
        criteria.setPropertiesToRetrieve( criteria.getPropertiesToRetrieve() &
                ~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT );
          
        Field[] fieldList = null;
        // Impersonated calls must go through a proxy with the impersonated user set; without
        // impersonation the factory call uses the plain context.
        if (helperContext.isImpersonating()) {
        	ARServerUser user = helperContext.getContext();
        	Proxy proxy = null;
        	try {
        		proxy = ProxyManager.getProxyManager().getProxy(user, false);
        		proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
        		fieldList = proxy.ARGetListFieldObjects(user, fieldListCriteria, criteria.getParameters());
        	} finally {
        		if (proxy != null) {
        			// The impersonated user is cleared before the proxy returns to the pool, so
        			// the next borrower of the same proxy does not act as that user.
        			proxy.ARSetImpersonatedUser(user, null);
        			ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
        		}
        	}
        } else {
        	fieldList = FieldFactory.findObjects(getContext(), fieldListCriteria, criteria);
        }

        // Keys are field IDs as strings, for example "15", which matches how SimpleEntryItems and
        // the status-history checks name fields.
        Hashtable ht = new Hashtable();
    	for ( int j = 0; j < fieldList.length; j++ )
    	{
    		ht.put( fieldList[ j ].getFieldID().toString(), fieldList[ j ] );
    	}
        // Both maps are written only after the fetch succeeds; if the server call throws, any
        // earlier entries for the schema stay as they were.
        schemaFieldMap.put(getSchemaName(), ht);
        schemaFieldList.put(getSchemaName(), fieldList);
    }

    /**
     * 
     * Returns the field map for the current schema
     * @return Map containing field map
     * @throws Exception
     */
    private Map<String, Field> getFieldHash() throws Exception
    {
    	Map<String, Field> result = null;
    	// A cached Form takes precedence; the static map is used only when no cache is set or the
    	// cache does not hold this schema.
    	FormCache formCache = getCache();
    	if (formCache != null) {
    		Form form = formCache.getForm(schemaName);
    		if (form != null) {
    			result = form.getFieldMap();
    		}
    	}
    
        if (result == null) {
        	result = (Hashtable)schemaFieldMap.get(getSchemaName());    	
        	// The first lookup for a schema with no cache triggers one server fetch; later calls
        	// from any instance reuse the stored table.
        	if (result==null){
        		buildFieldInfo();
        		result = (Hashtable)schemaFieldMap.get(getSchemaName());
        	}
        	
        }
        return result;
    }
    
    /**
     * This method retrieves the fields of the current schema, leaving out
     * status history unless it is included
     * <p>
     * @return Field[] array of Remedy Field objects
     * @throws Exception
     */    
    public Field[] getFieldList() throws Exception
    {
    	Field[] fields;
		ArrayList<Field> results = null;
    	FormCache formCache = getCache();
    	if (formCache != null) {
    		Form form = formCache.getForm(schemaName);
    		if (form != null) {
    			results = new ArrayList<Field>();
    			Collection<Field> formFields = form.getFieldMap().values();
    			for (Field field : formFields) {
    				
    				// Field 15 is status history; leaving it out here also keeps it out of
    				// qualifier parsing and the fetched field list, because both are built from
    				// this method.
    				if (!includeStatusHistory && field.getFieldID().toString().equals("15")) {
    					// skip status history
    				} else {
    					results.add(field);
    				}
    			}
    		}
    	}
    	// results stays null only when no cached Form was found, so the static list (fetched on
    	// first use) is filtered the same way.
    	if (results == null) {
			fields = (Field[])schemaFieldList.get(getSchemaName());
            if (fields==null) {
                buildFieldInfo();
                fields = (Field[])schemaFieldList.get(getSchemaName());
            }
			results = new ArrayList<Field>();
			for (Field field : fields) {
				if (!includeStatusHistory && field.getFieldID().toString().equals("15")) {
					// skip status history
				} else {
					results.add(field);
				}
    	    }
    	}
    	// A new array is built on every call, so callers may change it without affecting the
    	// stored field list.
    	fields  =  results.toArray(new Field[]{});
    	return fields;
    }


    public HelperContext getHelperContext(){
    	return helperContext;
    }
    
    public void setHelperContext(HelperContext hc){
    	this.helperContext=hc;
    }
    
    /**
     * Fetches entries from forms based on an sql-style qualifier and returns them in
     * a list containing SimpleEntry objects. Fields may be referenced by name in the
     * qualifier, allowing a user to ignore the actual field id numbers.
     * <p> 
     * Example of a valid qualifier:
     * <p>
     * " CATEGORY="Closed" AND 'INCIDENT_TYPE' = "Break Fix" ", HPD:Help Desk, Closed, Break Fix
     * <p>
     * @param qualifier Sql-style qualifier referencing field names indicating which remedy entries should be queried
     * @return List Containing SimpleEntry objects supplied by Search, or null if none were fetched
     * @throws Exception
     */
    public List doGetSimpleEntryList ( String qualifier, String[] sortByFields, int order ) throws Exception
    {
        setTimezoneOffset( getHelperContext().getTimezoneOffset() );
        List simpleEntryList = null;
        Entry[] entries = null;

        try
        {
            // Any exception from building the qualifier or running the query is printed to
            // standard error and not rethrown, so the caller gets null exactly as when nothing
            // matches.
            entries = doGetEntries( buildQualifier( qualifier ), sortByFields, order );
        }
        catch( ARException are )
        {
            are.printStackTrace( System.err );
        }
        catch( Exception e )
        {
            e.printStackTrace( System.err );
        }

        // doGetEntries returns null instead of an empty array when nothing matches, so the list
        // returned here is either null or holds at least one entry.
        if ( entries != null )
        {
            simpleEntryList = transformToSimpleEntries( entries );
            return simpleEntryList;
        }
        else
        {
            return null;
        }
    }

    public List doGetSimpleEntryList ( String qualifier, String[] sortByFields ) throws Exception
    {
        // Sorts by the given field IDs using defaultOrder.
        return doGetSimpleEntryList( qualifier, sortByFields, defaultOrder );
    }

    public List doGetSimpleEntryList ( String qualifier ) throws Exception
    {
        // Null sort fields mean no SortInfo is set on the query.
        return doGetSimpleEntryList( qualifier, null );
    }
    
    /**
     * 
     * @param entryID
     * @return SimpleEntry
     * @throws Exception
     */
    public SimpleEntry doGetSimpleEntry( String entryID ) throws Exception
    {
        Entry entry = null;
        SimpleEntry result = null;
        setTimezoneOffset( getHelperContext().getTimezoneOffset() );

        EntryKey key;
        // Join forms need a JoinEntryID in the key; the first call to getSchemaType queries the
        // server.
        if (getSchemaType() == SchemaType.JOIN) {
        	key = new EntryKey( new NameID( getSchemaName() ), new JoinEntryID( entryID ) );
        } else {
        	key = new EntryKey( new NameID( getSchemaName() ), new EntryID( entryID ) );
        }
        
        if (helperContext.isImpersonating()) {
        	ARServerUser user = helperContext.getContext();
        	Proxy proxy = null;
        	try {
        		proxy = ProxyManager.getProxyManager().getProxy(user, false);
        		proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
        		EntryCriteria criteria = buildFieldListCriteria();
        		// The proxy fills an empty Entry, and setKey then gives it the ID and schema that
        		// transformToSimpleEntry reads.
        		entry = (Entry)EntryFactory.getFactory().newInstance();
        		proxy.ARGetEntry(user, key, criteria, entry);
        		if (entry != null) {
        			entry.setKey(key);
        		}
        	} finally {
        		if (proxy != null) {
        			proxy.ARSetImpersonatedUser(user, null);
        			ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
        		}
        	}
        } else {
        	// The criteria limit the fetch to the fields from getFieldList, so status history is
        	// left out unless it is included.
        	entry = EntryFactory.findByKey( getContext(), key, buildFieldListCriteria() );
        }

        // Only the non-impersonated lookup can yield null here, and a null result is handed back
        // to the caller unchanged.
        if ( entry != null )
        {
        	result = transformToSimpleEntry( entry );
        }
        else
        {
            // no entry found: null is returned
        	return result;
        }
        return result;
    }

    /**
     * Updates or creates a new remedy entry. A SimpleEntry object representing a Remedy entry
     * passed as an argument. 
     * @param simpleEntry
     * @return boolean
     * @throws Exception
     */
    public boolean doSetSimpleEntry ( SimpleEntry simpleEntry ) throws Exception
    {
        // The entry is built with this helper's context, and its key uses the schema name held by
        // the SimpleEntry, not the helper's schema name.
        Entry arsEntry = transformToArsEntry( simpleEntry, getContext() );
        saveEntry(arsEntry);
        // Always true; a failed save is reported only by the exception propagating.
        return true;
    }
    
	public String doSetSimpleEntry(SimpleEntry simpleEntry, boolean returnEntryID) throws Exception {
		Entry arsEntry = transformToArsEntry(simpleEntry, getContext());
		// The ID is read from the entry after saveEntry has run on it.
		String entryID = saveEntryGetID(arsEntry);
		return entryID;
	}
    
    private String saveEntryGetID(Entry arsEntry) throws Exception {
    	saveEntry(arsEntry);
    	return arsEntry.getEntryID().toString();
    }
    
    private void saveEntry(Entry arsEntry) throws Exception {
        // A null or empty entry ID selects create; any other value selects update of that entry.
        String entryID = arsEntry.getEntryID() == null ? null : arsEntry.getEntryID().toString();

        if (helperContext.isImpersonating()) {
        	// The context is the one attached to the entry by transformToArsEntry, which
        	// doSetSimpleEntry takes from this helper.
        	ARServerUser user = arsEntry.getContext();
        	Proxy proxy = null;
        	try {
        		proxy = ProxyManager.getProxyManager().getProxy(user, false);
        		proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
        		if (entryID != null && !entryID.equals("")) {
        			proxy.ARSetEntry(user, arsEntry, null, 0);
        		} else {
        			proxy.ARCreateEntry(user, arsEntry);
        		}
        	} finally {
        		if (proxy != null) {
        			proxy.ARSetImpersonatedUser(user, null);
        			ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
        		}
        	}
        }
       
        else if (entryID != null && !entryID.equals("")) {        	
        	arsEntry.store();
        } else {  // assume we are creating
        	arsEntry.create();
        }
    }
	
    /**
     * The server API parses the text qualifier against getFieldList, which lets the qualifier name
     * fields instead of using IDs; status history is not in that list unless it is included.
     */
    private QualifierInfo buildQualifier(String qualifier) throws Exception {
    	QualifierInfo qualifierInfo = null;
    	if (helperContext.isImpersonating()) {
        	ARServerUser user = helperContext.getContext();
        	Proxy proxy = null;
        	try {
        		proxy = ProxyManager.getProxyManager().getProxy(user, false);
        		proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
        		qualifierInfo = proxy.ARGetQualifier(user, qualifier, getFieldList(), null, 0);
        	} finally {
        		if (proxy != null) {
        			proxy.ARSetImpersonatedUser(user, null);
        			ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
        		}
        	}
    	} else {
        	qualifierInfo = Util.ARGetQualifier(getContext(), qualifier, getFieldList(), null, 0);
    	}
    	return qualifierInfo;
    }
    
    private Entry[] doGetEntries(QualifierInfo qualifier, String[] sortByFields, int order) throws Exception
    {
        SortInfo[] sortInfo = null;
        // Without sort fields sortInfo stays null and buildEntryListCriteria adds no sort.
        if( sortByFields != null )
        {
            sortInfo = buildSortInfo( sortByFields, order );
        }
        EntryKey[] entryKeys = null;
        List entryList = null;
        
        // In the impersonated branch the matching IDs are listed first and then each entry is
        // fetched on its own through the same proxy, so impersonation stays set for every call.
        if (helperContext.isImpersonating()) {
        	ARServerUser user = helperContext.getContext();
        	Proxy proxy = null;
        	try {
        		proxy = ProxyManager.getProxyManager().getProxy(user, false);
        		proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
        		
                EntryListCriteria criteria = buildEntryListCriteria(qualifier, sortInfo);
        		EntryListInfo[] infos = proxy.ARGetListEntry(user, criteria, null, false, null);
        		if (infos != null) {
	        		for (EntryListInfo info : infos) {
	        	   		// The key pairs the schema ID from the query criteria with each listed
	        	   		// entry ID, and setKey attaches it because the filled entry is read for
	        	   		// its ID later.
	        	   		EntryKey key = new EntryKey(criteria.getSchemaID(), info.getEntryID());
	                    Entry entry = (Entry)EntryFactory.getFactory().newInstance();
	            		proxy.ARGetEntry(user, key, buildFieldListCriteria(), entry);
	            		if (entry != null) {
	            			entry.setKey(key);
	            	       	if ( entryList == null )
	        	        	{
	        	       		 	entryList = new ArrayList();
	        	        	}
	            			entryList.add(entry);
	            		}
	        		}
        		}
        	} finally {
        		if (proxy != null) {
        			proxy.ARSetImpersonatedUser(user, null);
        			ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
        		}
        	}
        	
        	
        } else {
        	entryKeys = EntryFactory.find(getContext(), buildEntryListCriteria(qualifier, sortInfo),
        		false, null);
            if (entryKeys != null) {
            	// The field criteria are built once and reused for every key, whereas the
            	// impersonated branch builds them again for each entry.
            	EntryCriteria criteria = buildFieldListCriteria();
		        for (EntryKey key : entryKeys) {        
		        	Entry entry = EntryFactory.findByKey(getContext(), key, criteria);
		        	if ( entry != null ) {
		        		// The list is created only when the first entry arrives, so no matches
		        		// yields a null array rather than an empty one.
		        		if ( entryList == null )
			        	{
			        		 entryList = new ArrayList();
			        	}
		            	entryList.add( entry );
		        	}
		        }
           }
        }
        Entry[] entries = null;
        
        if ( entryList != null )
        {
            entries = (Entry[]) entryList.toArray( new Entry[ entryList.size() ] );
        }
        return entries;
    }
    
    /**
     * Each string must be a numeric field ID, or Long.parseLong throws NumberFormatException; the
     * given order applies only to the first field, for example {"3","7"} with order 2 sorts field
     * 3 by 2 and field 7 by defaultOrder.
     */
    private SortInfo[] buildSortInfo( String[] sortByFields, int order )
    {
        SortInfo[] si = new SortInfo[sortByFields.length];
        for( int t=0; t<sortByFields.length; t++ )
        {
            si[t] = new SortInfo(new InternalID( Long.parseLong( sortByFields[ t ] )), order);
            order = defaultOrder;
        }	
        return si;
    }

    private EntryListCriteria buildEntryListCriteria(QualifierInfo qualifier, SortInfo[] sortInfo) {
        EntryListCriteria entryListCriteria = new EntryListCriteria();
        entryListCriteria.setSchemaID(new NameID( getSchemaName() ));
        entryListCriteria.setQualifier( qualifier );
        
        if (sortInfo != null) {
        	entryListCriteria.setSortInfos(sortInfo);
        }

        // With the default of 0 no limit is set on the criteria.
        if (maxRecords > 0) {
        	entryListCriteria.setMaxLimit(maxRecords);
        }
        return entryListCriteria;
    }

    /**
     * Lists every field ID from getFieldList, so fetched entries carry exactly those fields.
     */
    private EntryCriteria buildFieldListCriteria() throws Exception {
    	Field[] fields = getFieldList();
        EntryListFieldInfo[] elfo = new EntryListFieldInfo[fields.length];
        
        for ( int i = 0; i < fields.length; i++ )
        {
        	elfo[i] = new EntryListFieldInfo(fields[i].getFieldID());
        }
        EntryCriteria entryCriteria = new EntryCriteria(elfo);
    	return entryCriteria;
    }

    /**
     * Transforms a Remedy Entry object into a SimpleEntry object
     * <p>
     * @param entry
     * @return SimpleEntry
     * @throws Exception
     */
    
    public SimpleEntry transformToSimpleEntry ( Entry entry ) throws Exception
    {
        Entry[] entries = { entry };
        // The list always holds exactly one element here, because the array passed in is non-null
        // and has one entry.
        List simpleEntryList = transformToSimpleEntries( entries );
        return ( SimpleEntry ) simpleEntryList.get( 0 );
    }
    
 	/**
 	 * Transforms Remedy Entry objects into SimpleEntry objects
 	 * <p>
 	 *
 	 * @param entries
 	 * @return List of SimpleEntry objects
 	 * @throws Exception
 	 */
 	@SuppressWarnings("unchecked")
	public List transformToSimpleEntries( Entry[] entries )
 			throws Exception {
 		// An empty Vector is returned when entries is null.
 		List simpleEntryList = new Vector();

 		if (entries != null) {
 			for (int i = 0; i < entries.length; i++) {
 				SimpleEntry simpleEntry = new SimpleEntry();
 				// Items are keyed by field-ID string, so a duplicate ID in one entry keeps only
 				// the last item.
 				Hashtable simpleEntryItemList = new Hashtable();
 				EntryItem[] entryItems = entries[i].getEntryItems();
 				for (int k = 0; k < entryItems.length; k++) {
 					SimpleEntryItems simpleEntryItem = new SimpleEntryItems();
 					DataType dataType;
 					try {
 						// Items with field ID 0 are dropped.
 						if (entryItems[k].getFieldID().toString().equals("0")) {
 							continue;
 						}

 						// A field ID missing from the field map makes get return null and the
 						// chained call throw NullPointerException; the catch then rebuilds the
 						// field info and retries once, and the item is dropped if that also fails.
 						dataType = getFieldHash().get(entryItems[k]
 								.getFieldID().toString()).getDataType();
 					} catch (NullPointerException ne) {
 						try {
 							// field unknown: reload the field info and retry
 							buildFieldInfo();
 							dataType = getFieldHash().get(entryItems[k]
 									.getFieldID().toString()).getDataType();
 						} catch (Exception e) {
 							continue;
 						}
 					}
					Value fieldValue;
					String fieldValueString = null;

					// When the value's string form is null, fieldValueString stays null and the
					// item is stored with a null value.
					if (entryItems[k].getValue().toString() != null) {
						if (dataType.equals(DataType.DATE)) {
							fieldValue = entryItems[k].getValue();
							DateInfo di = (DateInfo) fieldValue.getValue();
							GregorianCalendar gCal = di.GetDate();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							// AD dates print as yyyy-MM-dd; BC dates use astronomical numbering,
							// so 1 BC prints as year 0000 and 2 BC, moved forward one year to 1
							// BC, prints as -0001 with the same month and day.
							if (gCal.get(Calendar.ERA) == GregorianCalendar.AD) {
								fieldValueString = formatter.format(gCal.getTime());
							} else { 
								// BC dates: 1 BC is written as year 0000, earlier years
								// are shifted by one and prefixed with '-'
								if (gCal.get(Calendar.YEAR) == 1) {
									fieldValueString =  "0000" + formatter.format(gCal.getTime()).substring(4);
								} else {
									gCal.add(Calendar.YEAR, 1);
									fieldValueString =  "-" + formatter.format(gCal.getTime());
								}
							}
						} else if (dataType.equals(DataType.TIME)) {
							// TIME values are formatted with the helper's pattern and shifted by
							// the context's timezone offset.
							fieldValueString = Utils.decodeTime(
									entryItems[k].getValue().toString(),
									getSimpleDateFormat(), getHelperContext()
											.getTimezoneOffset());

						} else if (dataType.equals(DataType.TIME_OF_DAY)) {
							// TIME_OF_DAY uses a fixed HH:mm:ss pattern and no timezone offset.
							fieldValueString = Utils.decodeTime(
									entryItems[k].getValue().toString(),
									"HH:mm:ss");

						} else if (dataType.equals(DataType.DIARY)) {
							fieldValueString = Utils.decodeDiary(entryItems[k]
									.getValue(), getContext());

						} else if (dataType.equals(DataType.ENUM)) {
							// Selection values are turned into strings by Utils.getSelectionValue,
							// given this helper, the entry's schema name and the item.
							fieldValueString = Utils.getSelectionValue(this,
									entries[i].getSchemaID().getValue(),
									entryItems[k]);

						} else if (entryItems[k].getFieldID().equals(FieldID.AR_CORE_STATUS_HISTORY)) {
							// status history is returned as an empty string
							fieldValueString = "";
						} else {
							// Any other type is stored as the value's plain string form; the
							// status-history check above is reached only when field 15's type
							// matched none of the earlier branches.
							fieldValueString = entryItems[k].getValue().toString();
						}
					}
					// Attachments keep the original Value object so the attachment data is not
					// reduced to a string.
					if (dataType.equals(DataType.ATTACHMENT)) {
						simpleEntryItem.setValue(entryItems[k].getValue());
					} else {

						simpleEntryItem.setValue(fieldValueString);
					}
					// The ID string comes from the numeric field ID, so an item of field 536870913
					// is stored under "536870913".
					simpleEntryItem.setFieldID(Long.toString(entryItems[k]
							.getFieldID().getValue()));
					simpleEntryItem.setFieldType(Utils.decodeDataType(dataType
							.toInt()));

					simpleEntryItemList.put(simpleEntryItem.getFieldID(),
							simpleEntryItem);
				}
				simpleEntry.setEntryItems(simpleEntryItemList);
				// The entry ID and schema name come from the entry's key, which is why entries
				// fetched through the proxy get setKey before conversion.
				simpleEntry.setEntryId(entries[i].getEntryID().toString());
				simpleEntry.setSchemaName(entries[i].getSchemaID().getValue());
				simpleEntryList.add(simpleEntry);
			}
		}

		return simpleEntryList;
	}
    
    public Entry[] transformToArsEntryArray( List simpleEntryList, ARServerUser context )
    	throws Exception
        {
        // Every element of the list must be a SimpleEntry, or the cast throws ClassCastException.
        Entry[] entries = new Entry[ simpleEntryList.size() ];

        Iterator itr = simpleEntryList.iterator();
        int idx = 0;
        while( itr.hasNext() )
        {
           SimpleEntry simpleEntry = ( SimpleEntry ) itr.next();
           entries[ idx++ ] = transformToArsEntry( simpleEntry, context );
        }    	
        return entries;
        
        }


	/**
	 * Returns a Remedy Entry: Transforms
	 * SimpleEntry objects into remedy Entry objects. Converts date fields into
	 * correct format.
	 * <p>
	 * 
	 * @param simpleEntry
	 * @param context
	 * @return Entry Remedy Entry
	 * @throws Exception
	 */
	public Entry transformToArsEntry(SimpleEntry simpleEntry, ARServerUser context) throws Exception {
		EntryFactory ef = EntryFactory.getFactory();
		Entry entry = (Entry) ef.newInstance();
		// This context is what saveEntry later takes from the entry when impersonating.
		entry.setContext(context);

		Iterator entryItemIterator = simpleEntry.getEntryItems().values()
				.iterator();
		List remedyEntryItemList = new Vector();
		while (entryItemIterator.hasNext()) {
			SimpleEntryItems simpleEntryItem = (SimpleEntryItems) entryItemIterator
					.next();

			// Items without a field ID are skipped.
			if (simpleEntryItem.getFieldID() == null)
				continue;

			Field field = getFieldHash().get(simpleEntryItem
					.getFieldID());
			// An unknown ID triggers one rebuild; if the field is still missing, field stays null
			// and the next line throws NullPointerException.
			if (field == null) {
				buildFieldInfo();
				field = getFieldHash()
						.get(simpleEntryItem.getFieldID());
			}

			int dataType = field.getDataType().toInt();
			// formatted date/time strings are converted to a timestamp value
			if (dataType == DataType.TIME.toInt()
					&& simpleEntryItem.getValue() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						getSimpleDateFormat());

				try {
					simpleEntryItem.setValue( Long.toString(
							new Timestamp(
									sdf.parse(simpleEntryItem.getValue()
											.toString(), new ParsePosition(0)))
											.getValue()));
				} catch (NullPointerException npe) {
					// If the conversion throws NullPointerException, the value becomes the string
					// form of an empty Value.
					simpleEntryItem.setValue(new Value().toString());
				}
			}

			// A diary value is written as one new Diary built from the whole string; a null value
			// becomes a null Value.
			if (dataType == DataType.DIARY.toInt()) {
				remedyEntryItemList
						.add(new EntryItem(new FieldID(Long
								.parseLong(simpleEntryItem.getFieldID())),
								simpleEntryItem.getValue() == null ? null
										: new Value(new Diary(
												simpleEntryItem.getValue()
														.toString()))));
			} else if (dataType == DataType.ENUM.toInt()) {
				// Numeric text and an empty Value are written as they are; other text is looked up
				// among the field's selection names and replaced by its number, and text that
				// matches no name throws an exception.
				String enumVal = null;
				if (simpleEntryItem.getValue() != null) {
					try {
						// When the inner value is null the text becomes "", which then fails
						// parseInt and goes to the name lookup.
						enumVal = simpleEntryItem.getValue().getValue()
								.toString();
					} catch (NullPointerException npe) {
						enumVal = "";
					}
					// if value is of type string 'someValue'.. check if its an
					// integer.. if not.. do the lookup!

					boolean enumResolved = false;
					try {
						// An empty Value counts as resolved and is written as an empty Value
						// below.
						if (simpleEntryItem.getValue().equals(new Value()))
							enumResolved = true;
						else
							Integer.parseInt(enumVal);

						enumResolved = true;
					} catch (NumberFormatException ne) { // Exception thrown.
															// which means enum was
															// a string!
						EnumLimitInfo enumInfo;
						NameID[] nameIds;

						// Enum definitions are cached in Utils under "schema:fieldID", for example
						// "MyForm:7"; loadEnumInfo is called only when that key is absent.
						enumInfo = (EnumLimitInfo) Utils.getEnumFieldInfo().get(
								simpleEntry.getSchemaName() + ":"
										+ simpleEntryItem.getFieldID());
						if (enumInfo == null) {
							// Ensures enum cache populates
							enumInfo = Utils.loadEnumInfo(this, simpleEntry
									.getSchemaName(), simpleEntryItem
									.getFieldID());
						}
						
						// On API version 7.0 the list style decides the mapping: a regular list
						// uses the matching name's position, and a custom list uses the matching
						// item's own number; these members are reached by reflection.
						if (VersionUtils.getApiVersion().equalsIgnoreCase(VersionUtils.VERSION_70)) {
							// regular or custom selection lists, looked up by reflection
							Class enumLimitInfoClass = Class.forName("com.remedy.arsys.api.EnumLimitInfo");
							Method getEnumListStyleMethod = enumLimitInfoClass.getDeclaredMethod("getEnumListStyle", (Class[])null);
							java.lang.reflect.Field regularField = enumLimitInfoClass.getField("REGULAR");

							if (((Integer)getEnumListStyleMethod.invoke(enumInfo, new Object[]{})).intValue() == regularField.getInt(null)) {
								Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumRegularLimit", (Class[])null);
								nameIds = (NameID[]) limitMethod.invoke(enumInfo, new Object[]{});
			
								// With names {"New","Assigned","Closed"}, the text "Closed"
								// becomes "2"; matching is exact and case-sensitive.
								for (int i = 0; i < nameIds.length; i++) {
									if (enumVal.equals(nameIds[i].getValue())) {
										enumVal = String.valueOf(i);
										enumResolved = true;
										break;
									}
								}
							} else {
								Class enumItemClass = Class.forName("com.remedy.arsys.api.EnumItem");
								Method getEnumItemNumberMethod = enumItemClass.getDeclaredMethod("getEnumItemNumber", (Class[])null);
								Method getEnumItemNameMethod = enumItemClass.getDeclaredMethod("getEnumItemName", (Class[])null);

								Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumCustomLimit", (Class[])null);
								Object[] enumItems= (Object[]) limitMethod.invoke(enumInfo, new Object[]{});

								for (int i=0; i < enumItems.length; i++) {
										if (enumVal.equals(((NameID) getEnumItemNameMethod.invoke(enumItems[i], new Object[]{})).getValue())) {
											enumVal = ((Long)getEnumItemNumberMethod.invoke(enumItems[i], new Object[]{})).toString();
											enumResolved = true;
											break;
										}
								}
							}
						} else {
							// On other API versions getEnumLimit returns the name array, and the
							// matching name's position becomes the value.
							Class enumLimitInfoClass = Class.forName("com.remedy.arsys.api.EnumLimitInfo");
							Method limitMethod = enumLimitInfoClass.getDeclaredMethod("getEnumLimit", (Class[])null);
							nameIds = (NameID[]) limitMethod.invoke(enumInfo, new Object[]{});
							
							for (int i = 0; i < nameIds.length; i++) {
								if (enumVal.equals(nameIds[i].getValue())) {
									enumVal = String.valueOf(i);
									enumResolved = true;
									break;
								}
							}
						}
						// Reached only on the lookup path, after numeric parsing failed; the
						// message names the value and the field ID.
						if (!enumResolved) {
							throw new Exception("Selection value [" + enumVal + "]" + " is not valid for FieldID:"
									+ simpleEntryItem.getFieldID());
						}
					}
				}

				// A null or empty value is written as an empty Value; any other is written as
				// enumVal typed by the field's data type.
				remedyEntryItemList.add(new EntryItem(new FieldID(Long
						.parseLong(simpleEntryItem.getFieldID())),
						((simpleEntryItem.getValue() != null) && !simpleEntryItem
								.getValue().equals(new Value())) ? new Value(enumVal,
								DataType.toDataType(dataType)) : new Value()));

			} else if (dataType == DataType.ATTACHMENT.toInt()) {
				// The attachment value object from the SimpleEntry is passed through unchanged.
				remedyEntryItemList
						.add(new EntryItem(new FieldID(Long
								.parseLong(simpleEntryItem.getFieldID())),
								simpleEntryItem.getValue() == null ? null
										: simpleEntryItem.getValue()));

			} else {

				// status history (15) is never written
				if (!simpleEntryItem.getFieldID().equals("15")) {
					try {
						Value v;
						if (simpleEntryItem.getValue() == null) {
							v = null;
						} else {
							// The string is converted using the field's data type; an
							// IllegalArgumentException from that conversion drops the item
							// silently.
							v = new Value(simpleEntryItem.getValue()
									.toString(), DataType.toDataType(dataType));
						}
						remedyEntryItemList
								.add(new EntryItem(new FieldID(Long
										.parseLong(simpleEntryItem.getFieldID())),v));
																				
					} catch (IllegalArgumentException ei) {
						// Unknown data type: ignore
					}
				}
			}
		}
		EntryItem[] items = new EntryItem[remedyEntryItemList.size()];
		entry.setEntryItems((EntryItem[]) remedyEntryItemList.toArray(items));
		// Without an entry ID the key carries a null ID, which saveEntry treats as a create.
		EntryID entryId = null;
		if (simpleEntry.getEntryId() != null) {
			// Whether the key is a join ID depends on this helper's schema type, while the key's
			// schema name comes from the SimpleEntry, so the two should name the same form.
			if (getSchemaType() == SchemaType.JOIN) {
				entryId = new JoinEntryID(simpleEntry.getEntryId());
			} else {
				entryId = new EntryID(simpleEntry.getEntryId());
			}
		}
		entry.setKey(new EntryKey(new NameID(simpleEntry.getSchemaName()), entryId));
		return entry;
	}  

	public SchemaType getSchemaType() throws Exception {
		// Only the schema-type property is fetched; any type other than JOIN is stored as REGULAR
		// and kept until setSchemaName resets it.
		if (schemaType == null) {
			SchemaCriteria sc = new SchemaCriteria();
			sc.setPropertiesToRetrieve(SchemaCriteria.SCHEMA_TYPE);
			int st;
			
			Schema schema = SchemaFactory.findByKey(getContext(), new SchemaKey(getSchemaName()), sc);
			st = schema.getSchemaType();
		
			if (st == SchemaType.JOIN.toInt()) {
				schemaType = SchemaType.JOIN; 
			} else {
				schemaType = SchemaType.REGULAR;
			}
		}
		return schemaType;
	}
	
    /**
     * Returns null until setGlobalFormCache has been called.
     */
    public static FormCache getGlobalFormCache() {
    /** DOES NOT CHECK TO SEE IF IT IS INITIALIZED */
    	return globalCache;
    }

    public static void setGlobalFormCache(FormCache globalCache) {
    	ArsHelper.globalCache = globalCache;
    }
    

    public void login() throws Exception {
    	getContext().login();    	
    }
    
    public void logout() throws Exception {
    	getHelperContext().logout();
    }
    
    /**
     * The local cache wins over the global one; null means field info comes from the static maps.
     */
    public FormCache getCache() {
    	FormCache cache = null;
    	if (localCache != null) {
    		cache = localCache;
    	} else if (globalCache != null) {
    		cache = globalCache;
    	}
    	return cache;
    }
    
    public ARServerUser getContext() {
    	return getHelperContext().getContext();
    }
    
    public int getTimezoneOffset() {
    	return getHelperContext().getTimezoneOffset();
    }
    
    public void setTimezoneOffset(int tzOffset) {
    	getHelperContext().setTimezoneOffset(tzOffset);
    }

    public boolean isIncludeStatusHistory() {
		return includeStatusHistory;
	}

	public void setIncludeStatusHistory(boolean includeStatusHistory) {
		this.includeStatusHistory = includeStatusHistory;
	}

    
	public FormCache getLocalCache() {
		return localCache;
	}

	public void setLocalCache(FormCache formCache) {
		this.localCache = formCache;
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
		// The static field maps are keyed by name and need no reset; only the cached schema type
		// is tied to the old name.
		schemaType = null;
		
	}

	public String getSimpleDateFormat() {
		return simpleDateFormat;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	/**
	 * Changes both how TIME values are shown on read and how they are parsed on write.
	 */
	public void setSimpleDateFormat(String simpleDateFormat) {
		this.simpleDateFormat = simpleDateFormat;
	}

}
