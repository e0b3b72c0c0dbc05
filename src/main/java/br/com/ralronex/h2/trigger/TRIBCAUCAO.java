/*
 * Fills a null IDKEY in the new row with the next value of sequence S_TRIBCAUCAO_ID, and keeps a
 * key the caller supplied.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCAUCAO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCAUCAO_ID"));
		}
	}
}
