package br.com.ralronex.h2.trigger.support;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.h2.api.Trigger;

/**
 * Base of the H2 triggers (h2.trigger.&lt;TABLE&gt;): reads the table's column names on init and gives the
 * subclasses name-based access to the old and new rows, change checks, lookups by SQL and sequence values.
 */
public abstract class TriggerBase implements Trigger {

	/**
	 * Column name (upper case) to its index in the row arrays H2 passes to {@link #fire}.
	 */
	private final Map<String, Integer> columnIndexes = new HashMap<>();

	private String tableName;

	@Override
	public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before,
			int type) throws SQLException {
		this.tableName = tableName;
		columnIndexes.clear();
		try (ResultSet columns = conn.getMetaData().getColumns(null, schemaName, tableName, null)) {
			while (columns.next()) {
				// ORDINAL_POSITION is 1-based; the row arrays are 0-based and in the same order.
				columnIndexes.put(columns.getString("COLUMN_NAME").toUpperCase(Locale.ROOT),
						columns.getInt("ORDINAL_POSITION") - 1);
			}
		}
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		try {
			fireTrigger(conn, oldRow, newRow);
		} catch (TriggerSqlException e) {
			throw e.getCause();
		}
	}

	/**
	 * The trigger's work. oldRow is null on insert and newRow is null on delete; values set into newRow
	 * (before triggers) are the ones stored.
	 */
	public abstract void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow);

	/**
	 * @param csvColumns column names separated by commas
	 * @return whether any of the columns differs between the rows (a missing row counts as all nulls)
	 */
	protected boolean hasChanged(String csvColumns, Object[] oldRow, Object[] newRow) {
		for (String column : splitColumns(csvColumns)) {
			Object oldValue = oldRow == null ? null : getValueByName(column, oldRow);
			Object newValue = newRow == null ? null : getValueByName(column, newRow);
			if (!Objects.equals(oldValue, newValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs sql with the values of the param columns of row as its parameters (in order) and writes the
	 * columns of the first result row into the target columns (in order); with no result the target
	 * columns become null.
	 */
	protected void attrBySql(Connection conn, String sql, Object[] row, String csvParamColumns,
			String csvTargetColumns) {
		String[] params = splitColumns(csvParamColumns);
		String[] targets = splitColumns(csvTargetColumns);
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, getValueByName(params[i], row));
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				boolean found = resultSet.next();
				for (int i = 0; i < targets.length; i++) {
					setValueByName(targets[i], row, found ? resultSet.getObject(i + 1) : null);
				}
			}
		} catch (SQLException e) {
			throw new TriggerSqlException(e);
		}
	}

	/**
	 * @return the value of the column in the row
	 * @throws IllegalArgumentException when the table has no such column
	 */
	protected Object getValueByName(String column, Object[] row) {
		return row[indexOf(column)];
	}

	/**
	 * Sets the value of the column in the row.
	 *
	 * @throws IllegalArgumentException when the table has no such column
	 */
	protected void setValueByName(String column, Object[] row, Object value) {
		row[indexOf(column)] = value;
	}

	/**
	 * @return the next value of the sequence
	 */
	protected Object getSequenceNextVal(Connection conn, String sequence) {
		try (PreparedStatement statement = conn.prepareStatement("SELECT NEXT VALUE FOR " + sequence);
				ResultSet resultSet = statement.executeQuery()) {
			resultSet.next();
			return resultSet.getObject(1);
		} catch (SQLException e) {
			throw new TriggerSqlException(e);
		}
	}

	protected boolean isNull(Object value) {
		return value == null;
	}

	private int indexOf(String column) {
		Integer index = columnIndexes.get(column.trim().toUpperCase(Locale.ROOT));
		if (index == null) {
			throw new IllegalArgumentException(
					String.format("A coluna %s não existe na tabela %s", column, tableName));
		}
		return index;
	}

	private static String[] splitColumns(String csvColumns) {
		String[] columns = csvColumns.split(",");
		for (int i = 0; i < columns.length; i++) {
			columns[i] = columns[i].trim();
		}
		return columns;
	}

	/**
	 * Carries an SQLException out of the helpers, which declare none; {@link #fire} rethrows the cause.
	 */
	private static final class TriggerSqlException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		TriggerSqlException(SQLException cause) {
			super(cause);
		}

		@Override
		public synchronized SQLException getCause() {
			return (SQLException) super.getCause();
		}
	}
}
