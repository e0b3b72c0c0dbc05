/*
 * Row trigger that gives TRIBMODELORESPOSTA rows an IDKEY from the S_TRIBMODELORESPOSTA_ID
 * sequence when none is supplied. It also keeps TRIBMODELOCAMPO_IDKEY and the MODELO, MODELOGRUPO,
 * MODELOCAMPO triple consistent by querying TRIBMODELOCAMPO from whichever side changed.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBMODELORESPOSTA extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {	
		if (isNull(getValueByName("IDKEY", newRow))){
			setValueByName("IDKEY",newRow,getSequenceNextVal(conn, "S_TRIBMODELORESPOSTA_ID"));
		}
		
		// The combined check gates both lookups. If the id and the triple both change, only the id
		// branch runs, so the triple is overwritten from the id's row.
		boolean hasChangedTRIBMODELOCAMPOIDKEY = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,TRIBMODELOCAMPO_IDKEY",oldRow,newRow);
		
		boolean hasChangedLegTRIBMODELOCAMPOIDKEY = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO",oldRow,newRow);
		boolean hasChangedIdTRIBMODELOCAMPOIDKEY = hasChanged("TRIBMODELOCAMPO_IDKEY",oldRow,newRow);
		
		if (hasChangedTRIBMODELOCAMPOIDKEY) {
			if (hasChangedIdTRIBMODELOCAMPOIDKEY){
				attrBySql(conn,"SELECT MODELO,MODELOGRUPO,MODELOCAMPO FROM TRIBMODELOCAMPO WHERE IDKEY = ?",newRow,"TRIBMODELOCAMPO_IDKEY","MODELO,MODELOGRUPO,MODELOCAMPO");
			}else if(hasChangedLegTRIBMODELOCAMPOIDKEY){
				// Each query's placeholders line up with the fourth argument's columns, and its
				// select list with the fifth argument's columns.
				attrBySql(conn,"SELECT IDKEY FROM TRIBMODELOCAMPO WHERE MODELO = ? AND MODELOGRUPO = ? AND MODELOCAMPO = ?",newRow,"MODELO,MODELOGRUPO,MODELOCAMPO","TRIBMODELOCAMPO_IDKEY");
			}
		}
	}
}
