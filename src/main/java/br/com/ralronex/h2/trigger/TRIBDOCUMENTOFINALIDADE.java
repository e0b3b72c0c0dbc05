/*
 * Fills a null IDKEY from S_TRIBDOCUMENTOFINALIDADE_ID and keeps ENTIDADE/EXERCICIO aligned with
 * TRIBENTIDADETRIBUTACAO_IDKEY. When the ID is edited, the pair is read from that
 * TRIBENTIDADETRIBUTACAO row. When only the pair is edited, the matching IDKEY is looked up
 * instead.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBDOCUMENTOFINALIDADE extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBDOCUMENTOFINALIDADE_ID"));
		}
		
		boolean hasChangedTRIBENTIDADETRIBUTACAO = hasChanged("ENTIDADE,EXERCICIO,TRIBENTIDADETRIBUTACAO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBENTIDADETRIBUTACAO = hasChanged("ENTIDADE,EXERCICIO", oldRow, newRow);
		boolean hasChangedIdTRIBENTIDADETRIBUTACAO = hasChanged("TRIBENTIDADETRIBUTACAO_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBENTIDADETRIBUTACAO) {
			
			// The ID takes precedence: if TRIBENTIDADETRIBUTACAO_IDKEY and EXERCICIO change in one
			// statement, only the query by IDKEY runs.
			if (hasChangedIdTRIBENTIDADETRIBUTACAO) {
				
				attrBySql(conn, "SELECT ENTIDADE,EXERCICIO FROM TRIBENTIDADETRIBUTACAO WHERE IDKEY = ?", newRow, "TRIBENTIDADETRIBUTACAO_IDKEY", "ENTIDADE,EXERCICIO");
			} else if (hasChangedLegTRIBENTIDADETRIBUTACAO) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBENTIDADETRIBUTACAO WHERE ENTIDADE = ? AND EXERCICIO = ?", newRow, "ENTIDADE,EXERCICIO", "TRIBENTIDADETRIBUTACAO_IDKEY");
			}
		}
	}
}
