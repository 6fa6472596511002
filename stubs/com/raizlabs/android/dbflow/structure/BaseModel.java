// Stands in for DBFlow 4's BaseModel (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A stored model: each call without a wrapper runs on the model's database directly. */
public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return save(adapter().getWritableDatabase());
    }

    public boolean save(DatabaseWrapper wrapper) {
        return adapter().save(this, wrapper);
    }

    public long insert() {
        return insert(adapter().getWritableDatabase());
    }

    public long insert(DatabaseWrapper wrapper) {
        return adapter().insert(this, wrapper);
    }

    public boolean update() {
        return update(adapter().getWritableDatabase());
    }

    public boolean update(DatabaseWrapper wrapper) {
        return adapter().update(this, wrapper);
    }

    public boolean delete() {
        return delete(adapter().getWritableDatabase());
    }

    public boolean delete(DatabaseWrapper wrapper) {
        return adapter().delete(this, wrapper);
    }

    public boolean exists() {
        return exists(adapter().getWritableDatabase());
    }

    public boolean exists(DatabaseWrapper wrapper) {
        return adapter().exists(this, wrapper);
    }
}
