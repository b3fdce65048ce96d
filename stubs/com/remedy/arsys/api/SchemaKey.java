/* Stand-in for the AR System Java API (see README.md): the name of a form. */
package com.remedy.arsys.api;

public class SchemaKey extends NameID {
    public SchemaKey(String name) {
        super(name);
    }
}
