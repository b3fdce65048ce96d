/*
 * Stand-in for the AR System server (see README.md): one in-process store per JVM, loaded on first
 * use from the data file that the system property arsys.data names, else from arsys-data.txt on
 * the class path. It serves any server name and port. Every call authenticates the context's user
 * and password, and acts as the proxy's impersonated user, else the context's, else its own user.
 */
package com.remedy.arsys.api;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class StandInServer {
    private static final long ADMINISTRATOR = 1;
    private static final sun.misc.Unsafe UNSAFE;
    private static final long INTEGER_VALUE;
    private static StandInServer instance;

    static {
        try {
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) theUnsafe.get(null);
            INTEGER_VALUE = UNSAFE.objectFieldOffset(Integer.class.getDeclaredField("value"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Map<Long, String> groups = new LinkedHashMap<Long, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Set<Long>> memberships = new HashMap<String, Set<Long>>();
    private final Map<String, FormData> forms = new HashMap<String, FormData>();
    private final Timestamp loaded = new Timestamp(new Date());

    static synchronized StandInServer get() {
        if (instance == null) {
            instance = new StandInServer(read());
        }
        return instance;
    }

    private static List<String> read() {
        String file = System.getProperty("arsys.data");
        try (InputStream in = file != null ? new FileInputStream(file)
                : StandInServer.class.getResourceAsStream("/arsys-data.txt")) {
            return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads tab-separated lines: group, user, form, then the form's field and entry lines. */
    private StandInServer(List<String> lines) {
        FormData form = null;
        for (String line : lines) {
            String[] column = line.split("\t", -1);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (column[0].equals("group")) {
                groups.put(Long.valueOf(column[1]), column[2]);
            } else if (column[0].equals("user")) {
                Set<Long> ids = new LinkedHashSet<Long>();
                for (String id : column[3].split(";")) {
                    ids.add(Long.valueOf(id));
                }
                passwords.put(column[1], column[2]);
                memberships.put(column[1], ids);
            } else if (column[0].equals("form")) {
                form = new FormData(column[1], SchemaType.valueOf(column[2]), column.length > 3 ? column[3] : "");
                forms.put(form.name, form);
            } else if (column[0].equals("field")) {
                form.fields.add(field(column));
            } else if (column[0].equals("entry")) {
                Map<Long, Value> values = new HashMap<Long, Value>();
                values.put(1L, new Value(column[1]));
                for (int i = 2; i < column.length; i++) {
                    long id = Long.parseLong(column[i].substring(0, column[i].indexOf('=')));
                    values.put(id, new Value(column[i].substring(column[i].indexOf('=') + 1),
                            form.field(id).getDataType()));
                }
                form.entries.put(column[1], values);
            } else {
                throw new IllegalArgumentException("Unknown line in the data file: " + line);
            }
        }
    }

    /** field, id, name, data type, option, then a maximum length or a selection list. */
    private static Field field(String[] column) {
        DataType type = DataType.valueOf(column[3]);
        String limit = column.length > 5 ? column[5] : "";
        String[] selections = limit.split(";");
        FieldLimitInfo info = new FieldLimitInfo(type.toInt());
        if (type == DataType.CHAR) {
            info = new CharLimitInfo(limit.isEmpty() ? 0 : Integer.parseInt(limit));
        } else if (type == DataType.ENUM && limit.contains("=")) {
            EnumItem[] items = new EnumItem[selections.length];
            for (int i = 0; i < items.length; i++) {
                String[] nameNumber = selections[i].split("=");
                items[i] = new EnumItem(Long.parseLong(nameNumber[1]), new NameID(nameNumber[0]));
            }
            info = new EnumLimitInfo(null, items);
        } else if (type == DataType.ENUM) {
            NameID[] names = new NameID[selections.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = new NameID(selections[i]);
            }
            info = new EnumLimitInfo(names, null);
        }
        return new Field(new FieldID(Long.parseLong(column[1])), column[2], type, Integer.parseInt(column[4]), info);
    }

    private String check(String user, String password) throws ARException {
        if (password == null || !password.equals(passwords.get(user))) {
            throw new ARException(623, "Authentication failed for user " + user);
        }
        return user;
    }

    /** Authenticates the context and gives the user that its call acts as. */
    synchronized String act(ARServerUser ctx, String proxyUser) throws ARException {
        // Only authenticates: the stub checks no form, field or entry permissions of the acting
        // user, while the AR System server grants access by group permissions.
        String user = check(ctx.getUser().getValue(), ctx.getPassword().getValue());
        String impersonated = proxyUser != null ? proxyUser : ctx.getImpersonatedUser();
        return impersonated != null ? impersonated : user;
    }

    synchronized boolean isAdmin(ARServerUser ctx) throws ARException {
        return memberships.get(check(ctx.getUser().getValue(), ctx.getPassword().getValue())).contains(ADMINISTRATOR);
    }

    /** The user that the context may act as from now on; null or blank clears it. */
    synchronized String impersonate(ARServerUser ctx, String name) throws ARException {
        boolean admin = isAdmin(ctx);
        if (name == null || name.isBlank()) {
            return null;
        } else if (!admin) {
            throw new ARException(9280, "Only an administrator may act as another user: " + ctx.getUser());
        } else if (!passwords.containsKey(name)) {
            throw new ARException(9281, "Unknown user: " + name);
        }
        return name;
    }

    /** Every group, or, with a user name and password, that user's groups. */
    synchronized GroupInfo[] groups(ARServerUser ctx, AccessNameID user, AccessNameID password) throws ARException {
        act(ctx, null);
        Collection<Long> ids = user == null ? groups.keySet()
                : memberships.get(check(user.getValue(), password == null ? null : password.getValue()));
        List<GroupInfo> result = new ArrayList<GroupInfo>();
        for (Long id : ids) {
            result.add(new GroupInfo(new InternalID(id), new AccessNameID[] {new AccessNameID(groups.get(id))}));
        }
        return result.toArray(new GroupInfo[0]);
    }

    private FormData form(NameID name) throws ARException {
        FormData form = forms.get(name.getValue());
        if (form == null) {
            throw new ARException(303, "Form does not exist on server: " + name);
        }
        return form;
    }

    synchronized Schema schema(ARServerUser ctx, SchemaKey key) throws ARException {
        act(ctx, null);
        // Every form gives the time the data file was loaded as its last change, while the AR
        // System server gives each form's own last change time.
        return new Schema(form(key).type, loaded);
    }

    synchronized Field[] fields(ARServerUser ctx, String proxyUser, FieldListCriteria criteria) throws ARException {
        act(ctx, proxyUser);
        return form(criteria.getSchemaID()).fields.toArray(new Field[0]);
    }

    synchronized Field field(ARServerUser ctx, FieldKey key) throws ARException {
        act(ctx, null);
        Field field = form(key.getSchemaID()).field(key.getFieldID().getValue());
        if (field == null) {
            throw new ARException(314, "Field does not exist on form: " + key.getFieldID());
        }
        return field;
    }

    synchronized QualifierInfo qualifier(ARServerUser ctx, String proxyUser, String text, Field[] fields)
            throws ARException {
        act(ctx, proxyUser);
        return QualifierInfo.parse(text, fields);
    }

    /**
     * The keys of the matching entries, sorted and paged; the number of all matches is written
     * into count, in that very Integer object, unless it is null.
     */
    synchronized EntryKey[] find(ARServerUser ctx, String proxyUser, EntryListCriteria criteria, Integer count)
            throws ARException {
        act(ctx, proxyUser);
        FormData form = form(criteria.getSchemaID());
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Map<Long, Value>> entry : form.entries.entrySet()) {
            if (criteria.getQualifier() == null || criteria.getQualifier().matches(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        Comparator<String> order = (a, b) -> 0;
        for (SortInfo sort : criteria.getSortInfos()) {
            long field = sort.getFieldID().getValue();
            Comparator<String> byField = (a, b) -> Value.compare(form.value(a, field), form.value(b, field));
            order = order.thenComparing(sort.getOrder() == 2 ? byField.reversed() : byField);
        }
        ids.sort(order);
        if (count != null) {
            UNSAFE.putInt(count, INTEGER_VALUE, ids.size());
        }
        int first = (int) Math.min(criteria.getFirstRetrieve(), ids.size());
        int last = criteria.getMaxLimit() > 0 ? Math.min(first + criteria.getMaxLimit(), ids.size()) : ids.size();
        EntryKey[] keys = new EntryKey[last - first];
        for (int i = first; i < last; i++) {
            keys[i - first] = form.key(ids.get(i));
        }
        return keys;
    }

    /** The entry with the fields that the criteria list, or null where the form has no such entry. */
    synchronized Entry entry(ARServerUser ctx, String proxyUser, EntryKey key, EntryCriteria criteria)
            throws ARException {
        act(ctx, proxyUser);
        FormData form = form(key.getSchemaID());
        String id = id(key);
        return form.entries.containsKey(id) ? build(form, id, criteria) : null;
    }

    private static Entry build(FormData form, String id, EntryCriteria criteria) {
        EntryListFieldInfo[] fields = criteria.getFields();
        EntryItem[] items = new EntryItem[fields.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new EntryItem(fields[i].getFieldID(), form.value(id, fields[i].getFieldID().getValue()));
        }
        Entry entry = new Entry();
        entry.setKey(form.key(id));
        entry.setEntryItems(items);
        return entry;
    }

    synchronized Entry[] entries(ARServerUser ctx, String proxyUser, EntryListCriteria criteria,
            EntryCriteria entryCriteria, Integer count) throws ARException {
        EntryKey[] keys = find(ctx, proxyUser, criteria, count);
        FormData form = form(criteria.getSchemaID());
        Entry[] entries = new Entry[keys.length];
        for (int i = 0; i < keys.length; i++) {
            entries[i] = build(form, keys[i].getEntryID().toString(), entryCriteria);
        }
        return entries;
    }

    private static String id(EntryKey key) throws ARException {
        String id = key.getEntryID().toString();
        if (!(key.getEntryID() instanceof JoinEntryID) && id.length() > 15) {
            throw new ARException(9282, "Entry id is longer than 15 characters: " + id);
        }
        return id;
    }

    /** Stores a new entry under the next request id and sets that id into the entry's key. */
    synchronized void create(ARServerUser ctx, String proxyUser, Entry entry) throws ARException {
        String user = act(ctx, proxyUser);
        FormData form = form(entry.getSchemaID());
        long last = 0;
        for (String id : form.entries.keySet()) {
            if (id.length() == 15 && id.startsWith(form.prefix)) {
                last = Math.max(last, Long.parseLong(id.substring(form.prefix.length())));
            }
        }
        String id = form.prefix + String.format("%0" + (15 - form.prefix.length()) + "d", last + 1);
        Map<Long, Value> values = new HashMap<Long, Value>();
        values.put(1L, new Value(id));
        Value now = new Value(DataType.TIME, new Timestamp(new Date()));
        apply(form, values, entry.getEntryItems(), user, now);
        form.set(values, 3, now);
        // Only Submitter is filled in, with the acting user; the stub checks no other required
        // field, while the AR System server rejects a create that leaves a required field empty.
        if (!values.containsKey(2L)) {
            form.set(values, 2, new Value(user));
        }
        form.entries.put(id, values);
        entry.setKey(form.key(id));
    }

    /** Changes only the items given. */
    synchronized void store(ARServerUser ctx, String proxyUser, Entry entry) throws ARException {
        String user = act(ctx, proxyUser);
        FormData form = form(entry.getSchemaID());
        Map<Long, Value> values = form.entries.get(id(entry.getKey()));
        if (values == null) {
            throw new ARException(302, "Entry does not exist on form: " + entry.getEntryID());
        }
        apply(form, values, entry.getEntryItems(), user, new Value(DataType.TIME, new Timestamp(new Date())));
    }

    /** A null value clears the field; diary text is added to the field's diary. */
    private static void apply(FormData form, Map<Long, Value> values, EntryItem[] items, String user, Value now) {
        // Items are taken as given: the stub checks no maximum length of a character field and
        // also stores display-only fields, while the AR System server enforces the length and
        // keeps no values for display-only fields.
        for (EntryItem item : items) {
            long field = item.getFieldID().getValue();
            Value value = item.getValue();
            if (value == null || value.getValue() == null) {
                values.remove(field);
            } else if (value.getValue() instanceof Diary) {
                Diary diary = values.containsKey(field) ? (Diary) values.get(field).getValue() : new Diary(null);
                values.put(field, new Value(diary.add((Diary) value.getValue(), user, (Timestamp) now.getValue())));
            } else {
                values.put(field, value);
            }
        }
        // Status History (field 15) is left as it is here, while the AR System server updates it
        // whenever Status changes.
        form.set(values, 5, new Value(user));
        form.set(values, 6, now);
    }

    private static final class FormData {
        final String name;
        final SchemaType type;
        final String prefix;
        final List<Field> fields = new ArrayList<Field>();
        final Map<String, Map<Long, Value>> entries = new LinkedHashMap<String, Map<Long, Value>>();

        FormData(String name, SchemaType type, String prefix) {
            this.name = name;
            this.type = type;
            this.prefix = prefix;
        }

        Field field(long id) {
            for (Field field : fields) {
                if (field.getFieldID().getValue() == id) {
                    return field;
                }
            }
            return null;
        }

        Value value(String entry, long field) {
            Value value = entries.get(entry).get(field);
            return value == null ? new Value() : value;
        }

        EntryKey key(String id) {
            return new EntryKey(new NameID(name), type == SchemaType.JOIN ? new JoinEntryID(id) : new EntryID(id));
        }

        /** Sets the field where the form has it. */
        void set(Map<Long, Value> values, long field, Value value) {
            if (field(field) != null) {
                values.put(field, value);
            }
        }
    }
}
