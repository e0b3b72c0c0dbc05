/*
 * Fills a null IDKEY in the new row with the next value of S_TRIBFISCAL_ID and leaves a supplied
 * key unchanged.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBFISCAL extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBFISCAL_ID"));
		}
	}
}
