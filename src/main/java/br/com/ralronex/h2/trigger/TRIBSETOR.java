/*
 * Row trigger that fills IDKEY from the S_TRIBSETOR_ID sequence only when the incoming row leaves
 * it null, so supplied keys are kept.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBSETOR extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {	
		if (isNull(getValueByName("IDKEY", newRow))){
			setValueByName("IDKEY",newRow,getSequenceNextVal(conn, "S_TRIBSETOR_ID"));
		}
	}
}
