/*
 * Keeps TIPOCADASTRO/CADASTROGERAL and TRIBCADASTROGERAL_IDKEY on the row pointing at the same
 * TRIBCADASTROGERAL entry, and assigns no IDKEY of its own. Change flags are taken from oldRow and
 * newRow first. The ID column is the source when it was edited; otherwise an edited legacy pair
 * is.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIA extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			
			// If TRIBCADASTROGERAL_IDKEY and CADASTROGERAL change together, only the query by
			// IDKEY runs and the legacy lookup is skipped.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}	
	}
}
