/*
 * Fills a null IDKEY from S_TRIBDOCUMENTO_ID, then maintains three references on the row:
 * TRIBCADASTROGERAL via TIPOCADASTRO/CADASTROGERAL, TRIBENTIDADETRIBUTACAO via ENTIDADE/EXERCICIO,
 * and TRIBDOCUMENTOFINALIDADE via ENTIDADE/EXERCICIO/TIPODOCUMENTO/SEQUENCIAFINALIDADE. All nine
 * change flags are computed before any lookup runs, so a column written by one block never changes
 * which branch a later block takes. The blocks run in that order, and each later query is handed
 * newRow as the earlier blocks left it.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBDOCUMENTO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBDOCUMENTO_ID"));
		}
		
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		
		// ENTIDADE and EXERCICIO appear both in this check and in the finalidade check below, so
		// an edit to them is seen by both blocks.
		boolean hasChangedTRIBENTIDADETRIBUTACAO = hasChanged("ENTIDADE,EXERCICIO,TRIBENTIDADETRIBUTACAO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBENTIDADETRIBUTACAO = hasChanged("ENTIDADE,EXERCICIO", oldRow, newRow);
		boolean hasChangedIdTRIBENTIDADETRIBUTACAO = hasChanged("TRIBENTIDADETRIBUTACAO_IDKEY", oldRow, newRow);
		
		// This reference is keyed by four legacy columns, three of which are shared with the other
		// references on this row.
		boolean hasChangedTRIBDOCUMENTOFINALIDAD = hasChanged("ENTIDADE,EXERCICIO,TIPODOCUMENTO,SEQUENCIAFINALIDADE,TRIBDOCUMENTOFINALIDADE_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBDOCUMENTOFINALIDAD = hasChanged("ENTIDADE,EXERCICIO,TIPODOCUMENTO,SEQUENCIAFINALIDADE", oldRow, newRow);
		boolean hasChangedIdTRIBDOCUMENTOFINALIDAD = hasChanged("TRIBDOCUMENTOFINALIDADE_IDKEY", oldRow, newRow);

		// Keep the legacy key columns and the IDKEY references in sync
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}	
		
		if (hasChangedTRIBENTIDADETRIBUTACAO) {
			
			if (hasChangedIdTRIBENTIDADETRIBUTACAO) {
				
				attrBySql(conn, "SELECT ENTIDADE,EXERCICIO FROM TRIBENTIDADETRIBUTACAO WHERE IDKEY = ?", newRow, "TRIBENTIDADETRIBUTACAO_IDKEY", "ENTIDADE,EXERCICIO");
			} else if (hasChangedLegTRIBENTIDADETRIBUTACAO) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBENTIDADETRIBUTACAO WHERE ENTIDADE = ? AND EXERCICIO = ?", newRow, "ENTIDADE,EXERCICIO", "TRIBENTIDADETRIBUTACAO_IDKEY");
			}
		}
		
		if (hasChangedTRIBDOCUMENTOFINALIDAD) {
			
			// When the finalidade ID is edited, only SEQUENCIAFINALIDADE is filled, taken from the
			// target's SEQUENCIA column. ENTIDADE, EXERCICIO and TIPODOCUMENTO are not read from
			// TRIBDOCUMENTOFINALIDADE here.
			if (hasChangedIdTRIBDOCUMENTOFINALIDAD) {
				
				attrBySql(conn, "SELECT SEQUENCIA FROM TRIBDOCUMENTOFINALIDADE WHERE IDKEY = ?", newRow, "TRIBDOCUMENTOFINALIDADE_IDKEY", "SEQUENCIAFINALIDADE");
			} else if (hasChangedLegTRIBDOCUMENTOFINALIDAD) {
				
				// The row's SEQUENCIAFINALIDADE is matched against the target's SEQUENCIA, with
				// four placeholders for the four legacy columns passed as inputs.
				attrBySql(conn, "SELECT IDKEY FROM TRIBDOCUMENTOFINALIDADE WHERE ENTIDADE = ? AND EXERCICIO = ? AND TIPODOCUMENTO = ? AND SEQUENCIA = ?", newRow, "ENTIDADE,EXERCICIO,TIPODOCUMENTO,SEQUENCIAFINALIDADE", "TRIBDOCUMENTOFINALIDADE_IDKEY");
			}
		}
	}
}
