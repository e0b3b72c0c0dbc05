/*
 * Row trigger that keeps two pairs of references consistent in the new row. The first pair is
 * TIPOCADASTRO/CADASTROGERAL with TRIBCADASTROGERAL_IDKEY, and the second is DISTRITO/SETOR with
 * TRIBSETOR_IDKEY. For each pair, change flags are computed from oldRow and newRow before any
 * lookup runs. One query against the referenced table then fills the side that was not edited. It
 * assigns no IDKEY to the row itself.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCADASTRORURAL extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		// Each reference gets three flags: the whole column set, the legacy columns alone and the
		// ID column alone. The first gates the block, and the other two choose which side is the
		// source.
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		
		boolean hasChangedTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR,TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR", oldRow, newRow);
		boolean hasChangedIdTRIBSETORIDKEY = hasChanged("TRIBSETOR_IDKEY", oldRow, newRow);

		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			
			// The ID side wins when both sides were edited. If TRIBCADASTROGERAL_IDKEY and
			// CADASTROGERAL change in one statement, only the query by IDKEY runs and the legacy
			// lookup is skipped.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				
				// The two placeholders line up with the two legacy columns passed as inputs, and
				// the single selected IDKEY is aimed at TRIBCADASTROGERAL_IDKEY.
				attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}	
		
		// The setor block is independent of the one above. Its flags were fixed before either
		// query ran, so values written above cannot alter this branch choice.
		if (hasChangedTRIBSETORIDKEY) {
			
			if (hasChangedIdTRIBSETORIDKEY) {
				
				attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?", newRow, "TRIBSETOR_IDKEY", "DISTRITO,SETOR");
			} else if (hasChangedLegTRIBSETORIDKEY) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?", newRow, "DISTRITO,SETOR", "TRIBSETOR_IDKEY");
			}
		}
	}
}
