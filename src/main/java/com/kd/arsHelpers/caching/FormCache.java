/*
 * Caches Form objects by form name for one HelperContext, fetching a form's fields from the AR
 * server on first request and reusing them afterward. getForm checks formMap, falls back to
 * retrieveForm on a miss and stores the result. The expiry check that follows returns false, so a
 * cached form stays until clear is called for it or for all. retrieveForm builds each Form from
 * the server's field list.
 */
package com.kd.arsHelpers.caching;

import com.kd.arsHelpers.HelperContext;
import com.remedy.arsys.api.ARException;
import com.remedy.arsys.api.Field;
import com.remedy.arsys.api.FieldCriteria;
import com.remedy.arsys.api.FieldFactory;
import com.remedy.arsys.api.FieldListCriteria;
import com.remedy.arsys.api.NameID;
import com.remedy.arsys.api.Schema;
import com.remedy.arsys.api.SchemaCriteria;
import com.remedy.arsys.api.SchemaFactory;
import com.remedy.arsys.api.SchemaKey;
import com.remedy.arsys.api.Timestamp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormCache {
	private static ConcurrentHashMap<String, FormCache> cacheMap = new ConcurrentHashMap<String, FormCache>();
	// hold context
	private HelperContext helper;
	/**
	 * Keyed by form name; two threads missing the same name may both fetch it, and the later put
	 * replaces the earlier one.
	 */
	private ConcurrentHashMap<String, Form> formMap = new ConcurrentHashMap<String, Form>();

	@SuppressWarnings("unused")
	private FormCache() {
	}

	/**
	 * The helper supplies the server context that every retrieval in this class uses.
	 */
	public FormCache(HelperContext helper) {
		this.helper = helper;
	}

	public void clear() {
		formMap.clear();
	}
	
	public void clear(String formName) {
		formMap.remove(formName);
	}

	public Form getForm(String formName) throws ARException {
		Form form = formMap.get(formName);
		// On a miss, fetch from the server and cache the result; an ARException from the server
		// propagates and nothing is stored.
		if (form == null) {
			form = retrieveForm(formName);
			if (form != null) {
				formMap.put(formName, form);
			}
		}
		if (isExpired(form)) {
			form = retrieveForm(formName);
			if (form == null) {
				formMap.remove(formName);
			} else {
				formMap.put(formName, form);
			}			
		}
		return form;
	}

	private boolean isExpired(Form form) throws ARException {
		// cached forms are currently never treated as expired
		boolean expired = false;
		return expired;
	}

	/**
	 * Looks up the schema by name and returns its last update time, or null when the lookup yields
	 * no schema.
	 */
	private Long retrieveFormTimestamp(String formName) throws ARException {
		Long result = null;
		SchemaCriteria schemaCriteria = new SchemaCriteria();
		schemaCriteria.setRetrieveAll(true);
		SchemaKey ref = new SchemaKey(formName);
		Schema schema = SchemaFactory.findByKey(helper.getContext(),
				ref, schemaCriteria);
		if (schema != null) {
			result = schema.getLastUpdateTime().getValue();
		}
		return result;
	}

	public Form retrieveForm(String formName) throws ARException {
		Form result = null;
		FieldListCriteria fieldListCriteria = new FieldListCriteria(
				new NameID(formName), new Timestamp(0L),
				1);
		FieldCriteria criteria = new FieldCriteria();
		criteria.setRetrieveAll(true);
		// Clears the change-diary and help-text bits from the retrieve-all property mask, so those
		// two properties are left out of each fetched field.
		criteria.setPropertiesToRetrieve(criteria.getPropertiesToRetrieve()
				& ~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT);
		Field[] fields = FieldFactory.findObjects(
				helper.getContext(), fieldListCriteria, criteria);
		// A LinkedHashMap keeps fields in the order the server returned them, which Form.getFields
		// and getFieldIds then follow; a repeated field ID keeps the later field.
		Map<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		for (Field field : fields) {
			fieldMap.put(field.getFieldID().toString(), field);
		}
		result = new Form(formName, fieldMap);
		return result;
	}

}
