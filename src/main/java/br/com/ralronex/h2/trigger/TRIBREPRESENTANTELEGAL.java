/*
 * Row trigger that assigns no key and only reconciles TRIBCADASTROGERAL_IDKEY with the
 * TIPOCADASTRO, CADASTROGERAL pair, querying TRIBCADASTROGERAL in the direction of the change.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBREPRESENTANTELEGAL extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {		
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY",oldRow,newRow);
		
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL",oldRow,newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY",oldRow,newRow);
		
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// A changed id wins over a changed pair: the pair is reloaded from the id's row, and
			// the second branch is skipped.
			if (hasChangedIdTRIBCADASTROGERALIDKEY){
				attrBySql(conn,"SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?",newRow,"TRIBCADASTROGERAL_IDKEY","TIPOCADASTRO,CADASTROGERAL");
			}else if(hasChangedLegTRIBCADASTROGERALIDKEY){
				attrBySql(conn,"SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",newRow,"TIPOCADASTRO,CADASTROGERAL","TRIBCADASTROGERAL_IDKEY");
			}
		}
	}
}
