/*
 * Gives the new row an IDKEY from S_TRIBCAUCAOTIPO_ID when it has none. It then keeps
 * ENTIDADE/CAUCAO and TRIBCAUCAO_IDKEY pointing at the same TRIBCAUCAO row. The side that is
 * looked up depends on which side was edited, and the ID side takes precedence when both were.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCAUCAOTIPO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCAUCAOTIPO_ID"));
		}
			
		
		boolean hasChangedTRIBCAUCAOIDKEY = hasChanged("ENTIDADE,CAUCAO,TRIBCAUCAO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCAUCAOIDKEY = hasChanged("ENTIDADE,CAUCAO", oldRow, newRow);
		boolean hasChangedIdTRIBCAUCAOIDKEY = hasChanged("TRIBCAUCAO_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBCAUCAOIDKEY) {
			
			// Selecting ENTIDADE,CAUCAO by IDKEY fills both legacy columns from one row. The
			// legacy lookup in the else branch runs only when the ID itself was untouched.
			if (hasChangedIdTRIBCAUCAOIDKEY) {
				
				attrBySql(conn, "SELECT ENTIDADE,CAUCAO FROM TRIBCAUCAO WHERE IDKEY = ?", newRow, "TRIBCAUCAO_IDKEY", "ENTIDADE,CAUCAO");
			} else if (hasChangedLegTRIBCAUCAOIDKEY) {
				
				attrBySql(conn, "SELECT IDKEY FROM TRIBCAUCAO WHERE ENTIDADE = ? AND CAUCAO = ?", newRow, "ENTIDADE,CAUCAO", "TRIBCAUCAO_IDKEY");
			}
		}	
	}
}
