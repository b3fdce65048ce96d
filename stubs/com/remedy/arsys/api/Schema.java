/* Stand-in for the AR System Java API (see README.md): a form's type and last change. */
package com.remedy.arsys.api;

public class Schema {
    private final SchemaType schemaType;
    private final Timestamp lastUpdateTime;

    Schema(SchemaType schemaType, Timestamp lastUpdateTime) {
        this.schemaType = schemaType;
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getSchemaType() {
        return schemaType.toInt();
    }

    public Timestamp getLastUpdateTime() {
        return lastUpdateTime;
    }
}
