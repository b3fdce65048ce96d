/*
 * Writes the current local time, as text, into one field of one existing entry on a remote server.
 * Building the object opens a HelperContext from the fields, and a failure there prints the error
 * and ends the process. setDateTime then builds an entry keyed by schema and request id, sets the
 * single field, saves it through ArsHelper, and logs out in finally even when the save throws.
 */
package com.kd.helperSample;

import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.HelperContext;
import com.kd.arsHelpers.SimpleEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DateTimeTester {
	public static void main(String[] args) {
		DateTimeTester dtt = new DateTimeTester();
		dtt.setDateTime();
	}
	public DateTimeTester() {
		try {
			// Field initializers run before this constructor body, so the connection values
			// declared below are already set here.
			helperContext = new HelperContext(user, pass, server, port, 0);
		} catch(Exception e) { System.out.println(e); System.exit(0); } 
	}
	
	private void setDateTime() {
		SimpleEntry se = new SimpleEntry(schema, requestId);
		se.setEntryItems(new Hashtable<>());
		String now = getNow();
		System.out.println("Setting Date/Time Field1 to: "+now+" for Request Id: "+requestId);
		se.setEntryFieldValue(fieldId, now);
		try {
			ArsHelper helper = new ArsHelper(helperContext, schema);
			helper.doSetSimpleEntry(se, true);
		} catch(Exception e) {
			System.out.println("Exception saving the entry: "+e);
		} finally {
			helperContext.logout();
		}
	}
	private String getNow() {
		String now;
		// HH is the 24-hour clock, so two in the afternoon prints as 14.
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		now = df.format(new Date());
		return now;
	}
	private String schema = "KS_SRV_Helper";
	private String fieldId = "750000201";
	private String user = "Demo";
	private String pass = "";
	private String server = "arserver1.example";
	private int port = 3000;
	private String dateFormat = "MM/dd/yyyy HH:mm:ss";
	private String requestId = "000000000000010";
	private HelperContext helperContext;
}
