/*
 * Fills a null IDKEY in the new row with the next value of S_TRIBENTIDADETRIBUTACAO_ID. A key
 * already supplied is kept, and no other column is touched.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBENTIDADETRIBUTACAO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBENTIDADETRIBUTACAO_ID"));
		}
	}
}
