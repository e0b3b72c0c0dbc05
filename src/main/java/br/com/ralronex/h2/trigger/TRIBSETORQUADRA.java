/*
 * Row trigger that fills a null IDKEY from S_TRIBSETORQUADRA_ID, then keeps TRIBSETOR_IDKEY and
 * the DISTRITO, SETOR pair consistent through TRIBSETOR lookups.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBSETORQUADRA extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {	
		if (isNull(getValueByName("IDKEY", newRow))){
			setValueByName("IDKEY",newRow,getSequenceNextVal(conn, "S_TRIBSETORQUADRA_ID"));
		}
		
		boolean hasChangedTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR,TRIBSETOR_IDKEY",oldRow,newRow);
		
		boolean hasChangedLegTRIBSETORIDKEY = hasChanged("DISTRITO,SETOR",oldRow,newRow);
		boolean hasChangedIdTRIBSETORIDKEY = hasChanged("TRIBSETOR_IDKEY",oldRow,newRow);
		
		// When both the id and the pair change, only the id branch runs, so DISTRITO and SETOR are
		// taken from the TRIBSETOR row the id names.
		if (hasChangedTRIBSETORIDKEY) {
			if (hasChangedIdTRIBSETORIDKEY){
				attrBySql(conn,"SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?",newRow,"TRIBSETOR_IDKEY","DISTRITO,SETOR");
			}else if(hasChangedLegTRIBSETORIDKEY){
				attrBySql(conn,"SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?",newRow,"DISTRITO,SETOR","TRIBSETOR_IDKEY");
			}
		}
	}
}
