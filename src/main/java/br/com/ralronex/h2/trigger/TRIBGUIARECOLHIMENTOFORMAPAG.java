/*
 * Fills a null IDKEY from sequence S_TRIBGUIARECOLHIMENTOFORMAPAG. It then keeps ENTIDADE,
 * EXERCICIO and GUIARECOLHIMENTO consistent with TRIBGUIARECOLHIMENTO_IDKEY by querying
 * TRIBGUIARECOLHIMENTO. An edited ID refills the three legacy columns from the referenced row.
 * Otherwise, an edited legacy triple is resolved to that row's IDKEY.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBGUIARECOLHIMENTOFORMAPAG extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBGUIARECOLHIMENTOFORMAPAG"));
		}
		
		boolean hasChangedTRIBGUIARECOLHIMENTOID = hasChanged("ENTIDADE,EXERCICIO,GUIARECOLHIMENTO,TRIBGUIARECOLHIMENTO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBGUIARECOLHIMENTOID = hasChanged("ENTIDADE,EXERCICIO,GUIARECOLHIMENTO", oldRow, newRow);
		boolean hasChangedIdTRIBGUIARECOLHIMENTOID = hasChanged("TRIBGUIARECOLHIMENTO_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBGUIARECOLHIMENTOID) {
			
			// When the ID and any legacy column are edited together, only the query by IDKEY runs.
			if (hasChangedIdTRIBGUIARECOLHIMENTOID) {
				
				attrBySql(conn, "SELECT ENTIDADE,EXERCICIO,GUIARECOLHIMENTO FROM TRIBGUIARECOLHIMENTO WHERE IDKEY = ?", newRow, "TRIBGUIARECOLHIMENTO_IDKEY", "ENTIDADE,EXERCICIO,GUIARECOLHIMENTO");
			} else if (hasChangedLegTRIBGUIARECOLHIMENTOID) {
				
				// The three placeholders line up with the three legacy columns passed as inputs.
				// For example, ENTIDADE=1, EXERCICIO=5, GUIARECOLHIMENTO=77 selects the IDKEY of
				// the TRIBGUIARECOLHIMENTO row with that triple.
				attrBySql(conn, "SELECT IDKEY FROM TRIBGUIARECOLHIMENTO WHERE ENTIDADE = ? AND EXERCICIO = ? AND GUIARECOLHIMENTO = ?", newRow, "ENTIDADE,EXERCICIO,GUIARECOLHIMENTO", "TRIBGUIARECOLHIMENTO_IDKEY");
			}
		}	
	}
}
