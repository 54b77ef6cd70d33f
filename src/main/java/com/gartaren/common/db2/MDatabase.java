package com.gartaren.common.db2;

import android.content.Context;

import com.gartaren.common.db2.def.TableDef;

import java.util.Collection;

public abstract class MDatabase extends Database {

    /**
     * The tableDefs argument is not passed on; tables come from getTableDefs.
     */
    public MDatabase(Context context, String name, Collection<TableDef> tableDefs, int version) {
        super(context, name, version);
    }
}
