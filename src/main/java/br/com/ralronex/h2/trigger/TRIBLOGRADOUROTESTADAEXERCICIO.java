/*
 * Gives each row that lacks an IDKEY the next value of S_TRIBLOGRADOUROTESTADAEXERCIC, keeps any
 * IDKEY already present, and touches no other column.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBLOGRADOUROTESTADAEXERCICIO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBLOGRADOUROTESTADAEXERCIC"));
		}

	}
}
