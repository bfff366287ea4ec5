/*
 * Pairs an SQL string with optional positional arguments to implement SqlQuery: getSql returns the
 * string, and bindTo hands the arguments to Companion, which maps each Java type onto a bind call
 * of the statement. A null argument array binds nothing.
 */
package ccue;

public final class SimpleQuery implements SqlQuery {
    /**
     * Companion has no fields, so one shared instance serves every query.
     */
    public static final Companion Companion = new Companion();
    public final String query;
    public final Object[] bindArgs;

    public SimpleQuery(String query, Object[] bindArgs) {
        this.query = query;
        this.bindArgs = bindArgs;
    }

    public SimpleQuery(String query) {
        // With no arguments, bindTo leaves the statement untouched.
        this(query, null);
    }

    @Override
    public void bindTo(SqlStatement statement) {
        Companion.bind(statement, bindArgs);
    }

    @Override
    public String getSql() {
        return this.query;
    }

    public static final class Companion {
        /**
         * Float widens to double; Integer, Short and Byte widen to long; Boolean binds as 1 or 0;
         * null binds NULL.
         */
        public final void bind(SqlStatement statement, int i, Object obj) {
            if (obj == null) {
                statement.bindNull(i);
            } else if (obj instanceof byte[]) {
                statement.bindBlob(i, (byte[]) obj);
            } else if (obj instanceof Float) {
                statement.bindDouble(i, (double) ((Float) obj).floatValue());
            } else if (obj instanceof Double) {
                statement.bindDouble(i, ((Double) obj).doubleValue());
            } else if (obj instanceof Long) {
                statement.bindLong(i, ((Long) obj).longValue());
            } else if (obj instanceof Integer) {
                statement.bindLong(i, ((long) ((Integer) obj).intValue()));
            } else if (obj instanceof Short) {
                statement.bindLong(i, ((long) ((Short) obj).shortValue()));
            } else if (obj instanceof Byte) {
                statement.bindLong(i, ((long) ((Byte) obj).byteValue()));
            } else if (obj instanceof String) {
                statement.bindString(i, (String) obj);
            } else if (!(obj instanceof Boolean)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Cannot bind ");
                sb.append(obj);
                sb.append(" at index ");
                sb.append(i);
                sb.append(" Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                throw new IllegalArgumentException(sb.toString());
            } else if (((Boolean) obj).booleanValue()) {
                statement.bindLong(i, 1L);
            } else {
                statement.bindLong(i, 0L);
            }
        }

        public final void bind(SqlStatement statement, Object[] bindArgs) {
            if (bindArgs == null) {
                return;
            }
            // Statement indices start at 1
            for (int i = 1; i <= bindArgs.length; i++) {
                // Array slot i-1 goes to placeholder i: {"a", 5, true} binds the string "a" at 1,
                // long 5 at 2 and long 1 at 3.
                bind(statement, i, bindArgs[i - 1]);
            }
        }
    }
}
