/*
 * Assigns a missing IDKEY from S_TRIBLOTEAMENTO_ID, then reconciles the TRIBSETOR reference, held
 * both as TRIBSETOR_IDKEY and as the pair DISTRITO, SETOR. A changed id pulls the pair from
 * TRIBSETOR, and otherwise a changed pair pulls the id.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBLOTEAMENTO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBLOTEAMENTO_ID"));
		}

		boolean hasChangedTRIBSETORIDKEY = this.hasChanged("DISTRITO,SETOR,TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSETORIDKEY = this.hasChanged("DISTRITO,SETOR", oldRow, newRow);
		boolean hasChangedIdTRIBSETORIDKEY = this.hasChanged("TRIBSETOR_IDKEY", oldRow, newRow);
		
		// keep the IDKEY reference and the legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedTRIBSETORIDKEY){
			if(hasChangedIdTRIBSETORIDKEY){
				// The selected DISTRITO and SETOR pair by position with the row's DISTRITO and
				// SETOR.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?",
					newRow, "TRIBSETOR_IDKEY", "DISTRITO,SETOR");
			}else if(hasChangedLegTRIBSETORIDKEY){
				// Example: if only SETOR changed, the placeholders take DISTRITO then SETOR, and
				// the selected IDKEY pairs with TRIBSETOR_IDKEY.
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?",
					newRow, "DISTRITO,SETOR", "TRIBSETOR_IDKEY");
			}
		}
	}
}
