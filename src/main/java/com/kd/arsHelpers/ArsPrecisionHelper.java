package com.kd.arsHelpers;

import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;
import com.remedy.arsys.api.ARException;
import com.remedy.arsys.api.ARServerUser;
import com.remedy.arsys.api.Entry;
import com.remedy.arsys.api.EntryCriteria;
import com.remedy.arsys.api.EntryFactory;
import com.remedy.arsys.api.EntryItem;
import com.remedy.arsys.api.EntryKey;
import com.remedy.arsys.api.EntryListCriteria;
import com.remedy.arsys.api.EntryListFieldInfo;
import com.remedy.arsys.api.Field;
import com.remedy.arsys.api.FieldCriteria;
import com.remedy.arsys.api.FieldFactory;
import com.remedy.arsys.api.FieldID;
import com.remedy.arsys.api.FieldListCriteria;
import com.remedy.arsys.api.InternalID;
import com.remedy.arsys.api.NameID;
import com.remedy.arsys.api.Proxy;
import com.remedy.arsys.api.ProxyManager;
import com.remedy.arsys.api.QualifierInfo;
import com.remedy.arsys.api.SortInfo;
import com.remedy.arsys.api.StatusInfo;
import com.remedy.arsys.api.Timestamp;
import com.remedy.arsys.api.Util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Helper class that provides utility functions for selecting data easily from
 * the AR System.
 * 
 * The goal of this API is to provide ways to query and return results rapidly
 * and is meant to be a speedy retrieval api. More expensive operations like
 * update or create are not housed in this class. For those types of operations,
 * use the {@link ArsHelper} class.
 * 
 */
public class ArsPrecisionHelper {

    /**
     * FormCache used in every instance of the ArsHelper and allow for
     * re-utilization of fields between all instances.
     */
    public static FormCache globalCache = null;
    /**
     * Local instance cache that is used by this ArsHelper instance only.
     * Re-utilization of schema objects is limited to the current instance of
     * this helper. This cache is useful for helper bound to a specific user.
     */
    public FormCache localCache = null;
    /**
     * Variable used to determine how to parse dates when converting to a
     * SimpleEntry
     */
    private String simpleDateFormat = "MM/dd/yyyy HH:mm:ss";

    /**
     * Every query reads its connection, impersonation state and timezone offset through this
     * context.
     */
    private HelperContext helperContext = null;

    /**
     * Initializes a new ArsHelper to use when communicating with the AR System
     * server
     * 
     * @param username
     *            name of the user that connects to the AR System
     * @param password
     *            password used to authenticate with the AR System server
     * @param server
     *            name or IP address where the AR System server is located
     */
    public ArsPrecisionHelper(String username, String password, String server) throws ARException {
        // Port 0 and RPC number 0 are the "not specified" values described for the overload with
        // five arguments.
        helperContext = new HelperContext(username, password, server, 0, 0);
    }

    /**
     * Initializes a new ArsHelper to use when communicating with the AR System
     * server
     * 
     * @param username
     *            name of the user that connects to the AR System
     * @param password
     *            password used to authenticate with the AR System server
     * @param server
     *            name or IP address where the AR System server is located
     * @param tcpPort
     *            TCP port that should be used to connect to the remedy server.
     *            Use 0 if not specified
     * @param rpcNum
     *            RPC number that the ars server has registered with the
     *            portmapper service with
     */
    public ArsPrecisionHelper(String username, String password, String server, int tcpPort, int rpcNum)
            throws ARException {
        helperContext = new HelperContext(username, password, server, tcpPort, rpcNum);
    }

    /**
     * Initializes a new ArsHelper with an existing ars context allowing the
     * connection creation logic to be consolidated.
     * 
     * @param context
     * @throws ARException
     */
    public ArsPrecisionHelper(ARServerUser context) throws ARException {
        // A null context leaves the port at 0. The RPC number is always 0 on this path.
        int tcpPort = 0;
        if (context != null) {
            tcpPort = context.getPort();
        }
        helperContext = new HelperContext(context, tcpPort, 0);
    }

    /**
     * The given context is used as is and shared with the caller, so changes such as the timezone
     * offset affect every holder.
     */
    public ArsPrecisionHelper(HelperContext hc) throws ARException {
        this.helperContext = hc;
    }

    /**
     * Gets a list of {@link Entry} objects from the list that meets the passed
     * in qualification. Performs the same operation as
     * {@link #getEntryList(String, String, String[], String[], int, long)} but
     * resets {@code chunkSiz} and {@code chunkIndex} back to their default
     * values of {@code 0} and {@code 0} respectively.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return array of populated {@link Entry} objects
     * @throws Exception
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields) throws Exception {
        // An empty sort array with order 1 gives an unsorted query. The literals match the
        // documented defaults of 0 for chunkSize and chunkIndex.
        return getEntryList(formName, qualification, includeFields, new String[] {}, 0, 0, 1);
    }

    /**
     * Gets a list of {@link Entry} objects from the list that meets the passed
     * in qualification. Performs the same operation as
     * {@link #getEntryList(String, String, String[], String[], int, long)} but
     * resets {@code chunkSiz} and {@code chunkIndex} back to their default
     * values of {@code 0} and {@code 0} respectively.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @return array of populated {@link Entry} objects
     * @throws Exception
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields) throws Exception {
        return getEntryList(formName, qualification, includeFields, sortFields, 0, 0, 1);
    }

    /**
     * Gets a list of {@link Entry} objects from the list that meets the passed
     * in qualification. Performs the same operation as
     * {@link #getEntryList(String, String, String[], String[], int, long)} but
     * resets {@code chunkIndex} back to its default value of {@code 0}.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @return array of populated {@link Entry} objects
     * @throws Exception
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize) throws Exception {
        return getEntryList(formName, qualification, includeFields, sortFields, chunkSize, 0,
                1);
    }

    /**
     * 
     * Gets a list of {@link Entry} objects from the list that meets the passed
     * in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @param chunkIndex
     *            the index of the first result (zero-based)
     * @return array of populated {@link Entry} objects
     * @throws Exception
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize, long chunkIndex) throws Exception {
        return getEntryList(formName, qualification, includeFields, sortFields, chunkSize, chunkIndex,
                1);
    }

    /**
     * Gets a list of {@link Entry} objects from the list that meets the passed
     * in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            ids of the fields that should be used to sort the result list
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @param chunkIndex
     *            the index of the first result (zero-based)
     * @param order
     *            sort order desired in the utput. Used in conjunction with
     *            sortFields
     * @return array of populated {@link Entry} objects
     * @throws Exception
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize, long chunkIndex, int order) throws Exception {
        return getEntryList(formName, qualification, includeFields, sortFields, chunkSize, chunkIndex, order, null);
    }

    /**
     * This is the overload that all getEntryList and getSimpleEntryList variants end in. A null
     * includeFields means every data field of the form. sortFields must not be null, because it is
     * both merged and iterated.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize, long chunkIndex, int order, Integer totalMatchCount) throws Exception {
        if (includeFields == null) {
            includeFields = getDataFieldIdsFor(formName);
        }
        // A LinkedHashSet keeps the include fields first, in the order given, then adds sort
        // fields not already listed. For example, includes {"1","8"} and sorts {"8","3"} retrieve
        // 1, 8, 3. Sort fields must be retrieved for the server to sort on them.
        HashSet requiredFieldsSet = new LinkedHashSet();
        requiredFieldsSet.addAll(Arrays.asList(includeFields));
        requiredFieldsSet.addAll(Arrays.asList(sortFields));
        String[] requiredFields = ArsPrecisionHelper.convertCollectionToStringArray(requiredFieldsSet);
        EntryListFieldInfo[] entryListFieldInfos = new EntryListFieldInfo[requiredFields.length];
        for (int i = 0; i < requiredFields.length; i++) {
            // Every id must parse as a long, or NumberFormatException is thrown before any server
            // call.
            entryListFieldInfos[i] = new EntryListFieldInfo(new FieldID(Long.parseLong(requiredFields[i])));
        }
        EntryCriteria entryCriteria = new EntryCriteria(entryListFieldInfos);
        SortInfo[] sortInfos = new SortInfo[sortFields.length];
        for (int i = 0; i < sortInfos.length; i++) {
            // The same order value applies to every sort field. The sort priority follows the
            // order of sortFields.
            sortInfos[i] = new SortInfo(new InternalID(Long.parseLong(sortFields[i])), order);
        }
        // Field definitions come from the cache when one is set, so building the qualifier may
        // need no server round trip.
        Field[] fields = getDataFieldsFor(formName);
        QualifierInfo qualifierInfo = buildQualifier(qualification, fields);

        EntryListCriteria entryListCriteria = new EntryListCriteria();
        entryListCriteria.setSchemaID(new NameID(formName));
        entryListCriteria.setQualifier(qualifierInfo);
        // chunkIndex is the zero-based first row, and chunkSize 0 means no limit. For example,
        // chunkSize 20 with chunkIndex 40 asks for rows 41 to 60.
        entryListCriteria.setFirstRetrieve(chunkIndex);
        entryListCriteria.setMaxLimit(chunkSize);
        entryListCriteria.setSortInfos(sortInfos);

        Entry[] entries = getEntries(entryListCriteria, entryCriteria, totalMatchCount);

        return entries;
    }

    /**
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification) throws Exception {
        // A null includeFields selects all data fields, unlike the Entry overload with three
        // arguments, which requires a non-null array.
        return getSimpleEntryList(formName, qualification, null, new String[]{}, 0, 0, 1);
    }

    /**
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields)
            throws Exception {
        return getSimpleEntryList(formName, qualification, includeFields, new String[]{}, 0, 0,
                1);
    }

    /**
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields) throws Exception {
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, 0, 0, 1);
    }

    /**
     * 
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize) throws Exception {
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, chunkSize, 0,
                1);
    }

    /**
     * 
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            json field ids used to sort the entry list in ascending order
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @param chunkIndex
     *            the index of the first result (zero-based)
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize, long chunkIndex) throws Exception {
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, chunkSize, chunkIndex,
                1);
    }

    /**
     * Gets a list of {@link SimpleEntry} objects from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @param sortFields
     *            ids of the fields that should be used to sort the result list
     * @param chunkSize
     *            number of entries to return in the entryList. All entries are
     *            returned, if 0.
     * @param chunkIndex
     *            the index of the first result (zero-based)
     * @param order
     *            sort order desired in the utput. Used in conjunction with
     *            sortFields
     * @return array of populated {@link SimpleEntry} objects
     * @throws Exception
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields,
            String[] sortFields, int chunkSize, long chunkIndex, int order) throws Exception {
        Entry[] entries = getEntryList(formName, qualification, includeFields, sortFields, chunkSize, chunkIndex, order);
        SimpleEntry[] resultEntries = convertEntriesToSimpleEntries(formName, entries);
        return resultEntries;
    }

    /**
     * Gets the 1st {@link Entry} object from the list that meets the passed in
     * qualification. This method looks at the first entry and then exits
     * immediately.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @return populated {@link Entry} object or null of no results are returned
     *         from the query
     * @throws Exception
     */
    public Entry getFirstEntry(String formName, String qualification) throws Exception {
        // The full data field list is resolved up front, which may query the form's fields before
        // the entry query itself.
        return getFirstEntry(formName, qualification, getDataFieldIdsFor(formName));
    }

    /**
     * Gets the 1st {@link Entry} object from the list that meets the passed in
     * qualification. This method looks at the first entry and then exits
     * immediately.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleEntry method if you only expect back
     *            one result.
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return populated {@link Entry} object or null of no results are returned
     *         from the query
     * @throws Exception
     */
    public Entry getFirstEntry(String formName, String qualification, String[] includeFields) throws Exception {
        Entry entry = null;
        // The limit of 1 and index 0 with no sort fields means "first" is whatever order the
        // server returns.
        Entry[] entries = getEntryList(formName, qualification, includeFields, new String[]{}, 1, 0,
                1);
        if (entries != null && entries.length > 0) {
            entry = entries[0];
        }
        return entry;
    }

    /**
     * Gets the single {@link Entry} object from the list that meets the passed
     * in qualification. This method looks at the first entry and completely
     * runs a query to determine how many entries were returned. This is used if
     * you only expect one Entry
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleEntry method if you only expect back
     *            one result.
     * @return populated {@link Entry} object
     * @throws MultipleResultsException
     *             if more than 1 entry was returned from the query
     * @throws Exception
     */
    public Entry getSingleEntry(String formName, String qualification) throws Exception {
        return getSingleEntry(formName, qualification, getDataFieldIdsFor(formName));
    }

    /**
     * Gets the single {@link Entry} object from the list that meets the passed
     * in qualification. This method looks at the first entry and completely
     * runs a query to determine how many entries were returned. This is used if
     * you only expect one Entry
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleEntry method if you only expect back
     *            one result.
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return populated {@link Entry} object
     * @throws MultipleResultsException
     *             if more than 1 entry was returned from the query
     * @throws Exception
     */
    public Entry getSingleEntry(String formName, String qualification, String[] includeFields) throws Exception {
        // The query asks for at most one entry but passes a count holder so more than one match
        // can be detected without fetching the others.
        Entry entry = null;
        Integer totalMatchCount = new Integer(0);
        Entry[] entries = getEntryList(formName, qualification, includeFields, new String[]{}, 1, 0,
                1, totalMatchCount);
        // A MultipleResultsException is thrown before any entry is returned, so a caller never
        // gets an arbitrary first row from an ambiguous query.
        if (totalMatchCount > 1) {
            throw new MultipleResultsException("Multiple results matched an expected single match query of " + formName + ": " + qualification);
        }
        if (entries != null && entries.length > 0) {
            entry = entries[0];
        }
        return entry;
    }

    /**
     * Gets the single {@link SimpleEntry} object from the list that meets the
     * passed in qualification. This method looks at the first entry and
     * completely runs a query to determine how many entries were returned. This
     * is used if you only expect one Entry
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleEntry method if you only expect back
     *            one result.
     * @return populated {@link SimpleEntry} object
     * @throws Exception
     */
    public SimpleEntry getSingleSimpleEntry(String formName, String qualification) throws Exception {
        return getSingleSimpleEntry(formName, qualification, getDataFieldIdsFor(formName));
    }

    /**
     * Gets the single {@link SimpleEntry} object from the list that meets the
     * passed in qualification. This method looks at the first entry and
     * completely runs a query to determine how many entries were returned. This
     * is used if you only expect one Entry
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleEntry method if you only expect back
     *            one result.
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return populated {@link SimpleEntry} object
     * @throws Exception
     */
    public SimpleEntry getSingleSimpleEntry(String formName, String qualification, String[] includeFields)
            throws Exception {
        SimpleEntry result = null;
        Entry entry = getSingleEntry(formName, qualification, includeFields);
        if (entry != null) {
            result = convertEntryToSimpleEntry(formName, entry);
        }
        return result;
    }

    /**
     * Gets the 1st {@link SimpleEntry} object from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @return populated {@link SimpleEntry} object
     * @throws Exception
     */
    public SimpleEntry getFirstSimpleEntry(String formName, String qualification) throws Exception {
        return getFirstSimpleEntry(formName, qualification, getDataFieldIdsFor(formName));
    }

    /**
     * Gets the 1st {@link SimpleEntry} object from the list that meets the
     * passed in qualification
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by. Utilize the getSingleSimpleEntry method if you only expect
     *            back one result.
     * @param includeFields
     *            ids of the fields that should be included in the result list
     * @return populated {@link SimpleEntry} object
     * @throws Exception
     */
    public SimpleEntry getFirstSimpleEntry(String formName, String qualification, String[] includeFields)
            throws Exception {
        SimpleEntry result = null;
        Entry entry = getFirstEntry(formName, qualification, includeFields);
        if (entry != null) {
            result = convertEntryToSimpleEntry(formName, entry);
        }
        return result;
    }

    /**
     * Gets the field value from the single entry matched against the passed in
     * criteria.
     * 
     * @param formName
     *            AR System form that the qualification object is run against
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param fieldId
     *            AR System field id of the field to retrieve and pull data from
     * @return String value for the data item pulled from the matching entry
     * @throws Exception
     */
    public String getFieldValue(String formName, String qualification, String fieldId) throws Exception {
        String result = null;
        // Only the requested field is retrieved. More than one match raises
        // MultipleResultsException through getSingleEntry.
        Entry entry = getSingleEntry(formName, qualification, new String[]{fieldId});
        if (entry != null) {
            Map<String, EntryItem> entryItemMap = buildEntryItemMap(entry);
            // Items are looked up by the string form of their FieldID, so fieldId must be written
            // the same way that FieldID.toString renders it.
            EntryItem item = entryItemMap.get(fieldId);
            if (item != null) {
                // A present item is turned into text with toString, so its value must not be null.
                // A missing item or no match gives null.
                result = item.getValue().toString();
            }
        }
        return result;
    }

    /**
     * Gets the field value from the single SimpleEntry matched against the
     * passed in criteria.
     * 
     * @param formName
     *            AR System form that the qualification object is run against
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @param fieldId
     *            AR System field id of the field to retrieve and pull data from
     * @return String value for the data item pulled from the matching
     *         SimpleEntry
     * @throws Exception
     */
    public String getSimpleFieldValue(String formName, String qualification, String fieldId) throws Exception {
        String result = null;
        // The conversion to SimpleEntry uses this helper's date format, so the returned text can
        // differ from getFieldValue for date fields.
        SimpleEntry entry = getSingleSimpleEntry(formName, qualification, new String[]{fieldId});
        if (entry != null) {
            result = entry.getEntryFieldValue(fieldId);
        }
        return result;
    }

    private ARServerUser getContext() throws Exception {
        return helperContext.getContext();
    }

    /**
     * Keys are the FieldID text, and insertion order follows the server's item order. A repeated
     * field id keeps the last item.
     */
    private Map<String, EntryItem> buildEntryItemMap(Entry entry) {
        Map<String, EntryItem> results = new LinkedHashMap<String, EntryItem>();
        EntryItem[] items = entry.getEntryItems();
        for (EntryItem item : items) {
            results.put(item.getFieldID().toString(), item);
        }
        return results;
    }

    /**
     * Each element is turned into text with toString, in iteration order. A null element would
     * throw NullPointerException.
     */
    private static String[] convertCollectionToStringArray(AbstractCollection collection) {
        String[] strings = new String[collection.size()];
        Iterator iterator = collection.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            strings[i] = iterator.next().toString();
            i++;
        }
        return strings;
    }

    /**
     * A single entry must convert to exactly one SimpleEntry. Any other size is treated as an
     * illegal state rather than returned as null.
     */
    private SimpleEntry convertEntryToSimpleEntry(String formName, Entry entry) throws Exception {
        SimpleEntry result = null;
        SimpleEntry[] entries = convertEntriesToSimpleEntries(formName, new Entry[]{entry});
        if (entries != null && entries.length == 1) {
            result = entries[0];
        } else {
            throw new Exception("Illegal state, unable to convert ArsEntry to Kinetic SimpleEntry.");
        }
        return result;
    }

    /**
     * A new ArsHelper is built for each call, bound to this form and sharing the same
     * HelperContext. A blank date format is not passed on, so the ArsHelper keeps its own default.
     */
    private SimpleEntry[] convertEntriesToSimpleEntries(String formName, Entry[] entries) throws Exception {
        ArsHelper arsHelper = new ArsHelper(getHelperContext(), formName);
        if (getSimpleDateFormat() != null && getSimpleDateFormat().trim().length() > 0) {
            arsHelper.setSimpleDateFormat(getSimpleDateFormat());
        }
        List list = arsHelper.transformToSimpleEntries(entries);
        // A null conversion result becomes an empty array, so callers can always read the array's
        // length.
        if (list == null) {
            list = new ArrayList();
        }
        SimpleEntry[] resultEntries = new SimpleEntry[list.size()];
        for (int i = 0; i < list.size(); i++) {
            resultEntries[i] = (SimpleEntry) list.get(i);
        }
        return resultEntries;
    }

    /**
     * Removes field 15 and fields with field option 4 from the field list
     * 
     * @param fields
     * @return fields without the removed ones
     */
    private static Field[] getDataFields(Field[] fields) {
        // This empty array is only the type template for toArray.
        Field[] results = new Field[0];
        ArrayList<Field> fieldList = new ArrayList<Field>();
        for (Field field : fields) {
            // filter out field 15 and fields with field option 4
            if (!field.getFieldID().toString().equals("15") && field.getFieldOption() != 4) {
                fieldList.add(field);
            }
        }
        return fieldList.toArray(results);
    }

    /**
     * 
     * @param formName
     * @return Field[] of data Fields for the specified Form
     * @throws Exception
     */
    private Field[] getDataFieldsFor(String formName) throws Exception {
        // The cache is checked first, and the local cache takes precedence over the global one.
        // The server is asked only when the form is not cached. Fields fetched from the server are
        // not stored in the cache here.
        Field[] fields = null;
        // Caching
        FormCache formCache = getCache();
        if (formCache != null) {
            Form form = formCache.getForm(formName);
            if (form != null) {
                fields = form.getFields();
            }
        }
        if (fields == null) {
            // A Timestamp of 0 applies no change-time filter, so every field of the form is
            // listed.
            FieldListCriteria fieldListCriteria = new FieldListCriteria(new NameID(formName), new Timestamp(
                    0), 1);
            FieldCriteria fieldCriteria = new FieldCriteria();
            fieldCriteria.setRetrieveAll(true);
            // Change diary and help text are cleared from the properties to retrieve, which keeps
            // the field fetch smaller than a full retrieval.
            fieldCriteria.setPropertiesToRetrieve(fieldCriteria.getPropertiesToRetrieve()
                    & ~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT);
            // Under impersonation the field list is read as the impersonated user. Without it,
            // getDataFieldsFor uses the plain context.
            if (helperContext.isImpersonating()) {
                ARServerUser user = helperContext.getContext();
                Proxy proxy = null;
                try {
                    proxy = ProxyManager.getProxyManager().getProxy(user, false);
                    proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
                    fields = proxy.ARGetListFieldObjects(user, fieldListCriteria, fieldCriteria.getParameters());
                } finally {
                    if (proxy != null) {
                        proxy.ARSetImpersonatedUser(user, null);
                        ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
                    }
                }
            } else {
                fields = FieldFactory.findObjects(getContext(), fieldListCriteria, fieldCriteria);
            }
        }
        Field[] dataFields = getDataFields(fields);
        return dataFields;
    }

    /**
     * The ids come out in the same order as the filtered field array.
     */
    private String[] getDataFieldIdsFor(String formName) throws Exception {
        Field[] fields = getDataFieldsFor(formName);
        String[] fieldIds = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldIds[i] = fields[i].getFieldID().toString();
        }
        return fieldIds;
    }

    /**
     * Gets the static global form cache used by this ArsPrecisionHelper
     * allowing for the persisting of field values between instances of this
     * helper class.
     * 
     * @return
     */
    public static FormCache getGlobalFormCache() {
        return globalCache;
    }

    /**
     * Sets the static global form cache used by this ArsPrecisionHelper
     * allowing for the persisting of field values between instances of this
     * helper class
     */
    public static void setGlobalFormCache(FormCache globalCache) {
        // This static field is shared by every instance in the JVM. A local cache set on an
        // instance still takes precedence.
        ArsPrecisionHelper.globalCache = globalCache;
    }

    /**
     * Returns the cache with which this helper instance is bound to.
     * 
     * @return FormCache being used by this helper
     */
    public FormCache getCache() {
        // A local cache always wins. The global cache is used only when no local cache is set, and
        // null means no caching.
        FormCache cache = null;
        if (localCache != null) {
            cache = localCache;
        } else if (globalCache != null) {
            cache = globalCache;
        }
        return cache;
    }

    /**
     * Gets the timezone offset used to convert dates from the AR server to
     * local dates. Time on the AR system is stored in milliseconds according to
     * GMT time zone. The actual time is based on the defined timezone
     * 
     * @return number of milliseconds which should be added to the AR date in
     *         order to convert to local time.
     */
    public int getTimezoneOffset() {
        return helperContext.getTimezoneOffset();
    }

    /**
     * Sets the timezone offset this helper should use when performing it's date
     * math logic for date transformations. If you want to set the offset to
     * 'Eastern Time', call the method {@link #setTimezoneOffset(int)} with
     * -18000. This is calculated by subtracting 5 hours from GMT time (60 * 60
     * * 5 = 18000).
     * 
     * @param tzOffset
     *            number of milliseconds which should be added to the AR date in
     *            order to convert to local time.
     */
    public void setTimezoneOffset(int tzOffset) {
        // The offset is stored on the HelperContext, so helpers sharing that context see the
        // change.
        helperContext.setTimezoneOffset(tzOffset);
    }

    /**
     * Gets the cache bound to this specific helper that stores field data about
     * forms.
     * 
     * @return field cache being used by the current helper
     */
    public FormCache getLocalCache() {
        return localCache;
    }

    /**
     * Sets the local cache used by this helper instance. This allows this
     * helper to re-use data from the cache between instances as long as the
     * same cache is shared between the instances.
     * 
     * @param localCache
     *            cache to use with this instance of the helper
     */
    public void setLocalCache(FormCache localCache) {
        this.localCache = localCache;
    }

    /**
     * Gets the context for the helper to use when creating ars proxy objects
     * 
     * @return HelperContext
     */
    public HelperContext getHelperContext() {
        return helperContext;
    }

    /**
     * Sets the context for the helper to use when creating ars proxy objects.
     * This allows a consumer of an ars helper to create connections itself and
     * have various helpers reuse the connection.
     * 
     * @param helperContext
     *            context to use with the connetion
     */
    public void setHelperContext(HelperContext helperContext) {
        this.helperContext = helperContext;
    }

    /**
     * Returns the format that this Helper will use when parsing Dates during
     * the conversion of a results set into a SimpleEntry
     * 
     * @return pattern used to parse the date
     */
    public String getSimpleDateFormat() {
        return simpleDateFormat;
    }

    /**
     * Sets the format that thie helper should use when parsing a Date String to
     * a Date Object when returning a SimpleEntry. If the user attempts to set
     * this value to null, this method simply ignores the call and leaves the
     * value as what was originally set.
     * 
     * @param simpleDateFormat
     *            java SimpleDateFormat structure to use
     */
    public void setSimpleDateFormat(String simpleDateFormat) {
        // A null value is ignored, but an empty or blank string is stored.
        // convertEntriesToSimpleEntries then skips it and leaves the ArsHelper default in place.
        if (simpleDateFormat != null) {
            this.simpleDateFormat = simpleDateFormat;
        }
    }

    /**
     * Gets the number of entries that meet the passed in qualification.
     * 
     * @param formName
     *            name of the form to query
     * @param qualification
     *            standard AR System qualification expression to filter entries
     *            by
     * @return number of entries that returned from the query
     * @throws Exception
     */
    public Integer getEntryCount(String formName, String qualification) throws Exception {
        // Only the match count matters here. The criteria request no fields and limit the result
        // to one entry.
        Integer count = new Integer(0);
        // Create search criteria
        Field[] fields = getDataFieldsFor(formName);
        QualifierInfo qualifierInfo = buildQualifier(qualification, fields);

        EntryCriteria entryCriteria = new EntryCriteria();
        EntryListCriteria entryListCriteria = new EntryListCriteria();
        entryListCriteria.setSchemaID(new NameID(formName));
        entryListCriteria.setQualifier(qualifierInfo);
        entryListCriteria.setMaxLimit(1);
        // The counting query follows the same impersonation pattern as getEntries.
        if (helperContext.isImpersonating()) {
            ARServerUser user = helperContext.getContext();
            Proxy proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(user, false);
                proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
                proxy.ARGetListEntryWithFields(user, entryListCriteria, entryCriteria, false, count);
            } finally {
                if (proxy != null) {
                    proxy.ARSetImpersonatedUser(user, null);
                    ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
                }
            }
        } else {
            EntryFactory.findObjects(getContext(), entryListCriteria, entryCriteria, false, count);
        }
        return count;
    }

    /**
     * The qualification text is parsed against the form's data fields. Fields removed by
     * getDataFields cannot be resolved by name here. The impersonated path follows the same
     * borrow, set, clear and release order as getEntries.
     */
    private QualifierInfo buildQualifier(String qualification, Field[] fields) throws Exception {
        QualifierInfo qualifierInfo = null;
        if (helperContext.isImpersonating()) {
            ARServerUser user = helperContext.getContext();
            Proxy proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(user, false);
                proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
                qualifierInfo = proxy.ARGetQualifier(user, qualification, fields, null, 0);
            } finally {
                if (proxy != null) {
                    proxy.ARSetImpersonatedUser(user, null);
                    ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
                }
            }
        } else {
            qualifierInfo = Util.ARGetQualifier(getContext(), qualification, fields, null, 0);
        }
        return qualifierInfo;
    }

    private Entry[] getEntries(EntryListCriteria entryListCriteria, EntryCriteria entryCriteria,
            Integer totalMatchCount) throws Exception {
        Entry[] entries = null;
        // Each impersonated call borrows its own proxy, sets the impersonated user on it, and
        // clears that user and releases the proxy in finally. A pooled proxy therefore never keeps
        // another caller's identity.
        if (helperContext.isImpersonating()) {
            ARServerUser user = helperContext.getContext();
            Proxy proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(user, false);
                proxy.ARSetImpersonatedUser(user, helperContext.getImpersonatedUser());
                // When specific entries are named in the criteria, they are fetched directly. In
                // that case the total match count is not passed along.
                if (entryListCriteria.getEntriesToRetrieve() != null){
                    entries = proxy.ARGetMultipleEntries(user, entryListCriteria, entryCriteria);
                } else{
                    entries = proxy.ARGetListEntryWithFields(user, entryListCriteria, entryCriteria, false, totalMatchCount);
                }
            } finally {
                if (proxy != null) {
                    // The impersonated user is reset to null before the release so the next
                    // borrower of this proxy acts as the plain context user.
                    proxy.ARSetImpersonatedUser(user, null);
                    ProxyManager.getProxyManager().releaseProxy(proxy, user, false);
                }
            }
        } else {
            // Without impersonation the query goes through EntryFactory on the shared context, and
            // one ARException gets a second strategy before it is passed on to the caller.
            try {
                entries = EntryFactory.findObjects(getContext(), entryListCriteria, entryCriteria, false,
                        totalMatchCount);
            } catch (ARException e) {
                // This becomes true only when the server status list holds an entry with message
                // type 2 and message number 241. Any other failure is rethrown unchanged.
                boolean retrieveIndividually = false;
                StatusInfo[] infos = e.getLastStatus();
                // The loop stops at the first matching status. Further statuses do not change the
                // decision.
                for (StatusInfo info : infos) {
                    // retrieve individually if message type 2 with message
                    // number 241 is reported
                    if (info.getMessageType() == 2
                            && info.getMessageNum() == 241L){
                        retrieveIndividually = true;
                        break;
                    }
                }
                
                // The fallback runs the same criteria twice. It first fetches only the matching
                // keys, then loads each entry by key with the same field list, so the result keeps
                // the key order.
                if (retrieveIndividually){
                    EntryKey[] entryKeys = EntryFactory.find(getContext(), entryListCriteria, false,
                        totalMatchCount);
                    // If no keys come back, entries stays null and the method returns null instead
                    // of an empty array.
                    if (entryKeys != null) {
                        List<Entry> entryList = new ArrayList<Entry>();
                        for (EntryKey key : entryKeys) {
                            Entry entry = EntryFactory.findByKey(getContext(), key, entryCriteria);
                            // Keys whose entry cannot be loaded are skipped, so the array may be
                            // shorter than the key list.
                            if (entry != null) {
                                entryList.add(entry);
                            }
                        }
                        entries = entryList.toArray(new Entry[entryList.size()]);
                    }
                } else{
                    throw e;
                }
            }
        }
        return entries;
    }
}
