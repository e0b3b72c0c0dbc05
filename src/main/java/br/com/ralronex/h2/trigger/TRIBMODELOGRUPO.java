/*
 * Gives each TRIBMODELOGRUPO row whose IDKEY is null the next value of sequence
 * S_TRIBMODELOGRUPO_ID, and resolves no references.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMODELOGRUPO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMODELOGRUPO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMODELOGRUPO_ID"));
		}
	}
}
