/*
 * Row trigger for TRIBPROPRIETARIO that fills a null IDKEY from S_TRIBPROPRIETARIO_ID. It then
 * reconciles TRIBCADASTROGERAL_IDKEY with the TIPOCADASTRO, CADASTROGERAL pair by querying
 * TRIBCADASTROGERAL by id or by pair.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBPROPRIETARIO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {	
		if (isNull(getValueByName("IDKEY", newRow))){
			setValueByName("IDKEY",newRow,getSequenceNextVal(conn, "S_TRIBPROPRIETARIO_ID"));
		}
		
		// Lookups run only when this combined check reports a change. The id column is tested
		// first, so if both sides change at once the pair is refreshed from the id.
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY",oldRow,newRow);
		
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL",oldRow,newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY",oldRow,newRow);
		
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			if (hasChangedIdTRIBCADASTROGERALIDKEY){
				attrBySql(conn,"SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?",newRow,"TRIBCADASTROGERAL_IDKEY","TIPOCADASTRO,CADASTROGERAL");
			}else if(hasChangedLegTRIBCADASTROGERALIDKEY){
				// The two placeholders take the pair in the listed column order, and the selected
				// IDKEY goes into TRIBCADASTROGERAL_IDKEY.
				attrBySql(conn,"SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",newRow,"TIPOCADASTRO,CADASTROGERAL","TRIBCADASTROGERAL_IDKEY");
			}
		}
	}
}
