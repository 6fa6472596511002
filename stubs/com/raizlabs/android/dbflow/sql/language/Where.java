// Stands in for DBFlow 4's Where (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SELECT * FROM one table WHERE every condition holds, in the given order; values are bound as parameters. */
public class Where<T> {
    private final Class<T> table;
    private final List<Operator<?>> conditions;
    private final List<OrderBy> orderBys = new ArrayList<>();

    Where(Class<T> table, Operator<?>[] conditions) {
        this.table = table;
        this.conditions = Arrays.asList(conditions);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        return query(adapter, adapter.getWritableDatabase(), "");
    }

    public T querySingle() {
        return querySingle(FlowManager.getModelAdapter(table).getWritableDatabase());
    }

    public T querySingle(DatabaseWrapper wrapper) {
        List<T> models = query(FlowManager.getModelAdapter(table), wrapper, " LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    private List<T> query(ModelAdapter<T> adapter, DatabaseWrapper wrapper, String limit) {
        StringBuilder query = new StringBuilder("SELECT * FROM `" + table.getSimpleName() + "`");
        List<String> arguments = new ArrayList<>();
        for (int i = 0; i < conditions.size(); i++) {
            Operator<?> condition = conditions.get(i);
            query.append(i == 0 ? " WHERE `" : " AND `").append(condition.columnName).append('`');
            if (condition.value == null) {
                query.append(" IS NULL");
            } else {
                query.append("=?");
                arguments.add(ModelAdapter.toSqlArgument(condition.value));
            }
        }
        for (int i = 0; i < orderBys.size(); i++) {
            OrderBy orderBy = orderBys.get(i);
            query.append(i == 0 ? " ORDER BY `" : ", `").append(orderBy.columnName)
                    .append(orderBy.ascending ? "` ASC" : "` DESC");
        }
        query.append(limit);
        return adapter.query(query.toString(), arguments.toArray(new String[0]), wrapper);
    }
}
