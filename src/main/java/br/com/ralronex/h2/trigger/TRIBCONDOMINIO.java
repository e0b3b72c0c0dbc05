/*
 * Assigns IDKEY from S_TRIBCONDOMINIO_ID when the new row lacks one, then synchronises
 * DISTRITO/SETOR with TRIBSETOR_IDKEY against TRIBSETOR. IDKEY is not among the columns passed to
 * the change checks, so filling it has no bearing on the flags computed afterwards.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCONDOMINIO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCONDOMINIO_ID"));
		}
		
		boolean hasChangedTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR,TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR", oldRow, newRow);
		boolean hasChangedIdTRIBSETORIDKEY = hasChanged("TRIBSETOR_IDKEY", oldRow, newRow);

		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBSETORIDKEY) {
			
			// An edited TRIBSETOR_IDKEY takes priority and drives DISTRITO and SETOR. Otherwise a
			// changed DISTRITO/SETOR pair is resolved to its IDKEY.
			if (hasChangedIdTRIBSETORIDKEY) {
				
				attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?", newRow, "TRIBSETOR_IDKEY", "DISTRITO,SETOR");
			} else if (hasChangedLegTRIBSETORIDKEY) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?", newRow, "DISTRITO,SETOR", "TRIBSETOR_IDKEY");
			}
		}
	}
}
