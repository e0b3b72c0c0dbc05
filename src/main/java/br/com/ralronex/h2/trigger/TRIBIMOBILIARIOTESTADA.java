/*
 * Fills in a missing IDKEY from the S_TRIBIMOBILIARIOTESTADA_ID sequence, then reconciles one
 * TRIBCADASTROGERAL reference. The row holds that reference twice: as TRIBCADASTROGERAL_IDKEY and
 * as the pair TIPOCADASTRO, CADASTROGERAL. Three change flags are computed from oldRow and newRow,
 * and they decide which side is looked up from the other.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOTESTADA extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// Only an empty IDKEY is filled, so a key already present in the row is kept.
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBIMOBILIARIOTESTADA_ID"));
		}

		boolean hasChangedTRIBCADASTROGERALIDKEY = this.hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = this.hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = this.hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		
		// keep the IDKEY reference and the legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedTRIBCADASTROGERALIDKEY){
			// Example: if both TRIBCADASTROGERAL_IDKEY and CADASTROGERAL changed in one update,
			// only this branch runs and the pair is read back from TRIBCADASTROGERAL.
			if(hasChangedIdTRIBCADASTROGERALIDKEY){
				this.attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?",
					newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			}else if(hasChangedLegTRIBCADASTROGERALIDKEY){
				// The two placeholders take TIPOCADASTRO then CADASTROGERAL, in that order, and
				// the single selected IDKEY pairs with TRIBCADASTROGERAL_IDKEY.
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
					newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}
	}
}
