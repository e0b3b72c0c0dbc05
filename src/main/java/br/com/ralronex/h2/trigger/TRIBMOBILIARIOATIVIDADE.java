/*
 * Assigns a missing IDKEY from S_TRIBMOBILIARIOATIVIDADE_ID, then reconciles the
 * TRIBCADASTROMOBILIARIO reference. That reference is held both as TRIBCADASTROMOBILIARIO_IDKEY
 * and as the pair TIPOCADASTRO, CADASTROGERAL. Change flags decide whether the pair is read from
 * the id or the id from the pair.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBMOBILIARIOATIVIDADE extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBMOBILIARIOATIVIDADE_ID"));
		}

		boolean hasChangedTRIBCADASTROMOBILIARIO = this.hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = this.hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = this.hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		
		// keep the IDKEY reference and the legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedTRIBCADASTROMOBILIARIO){
			if(hasChangedIdTRIBCADASTROMOBILIARIO){
				// TRIBCADASTROMOBILIARIO is matched on its TRIBCADASTROGERAL_IDKEY column, which
				// is the value the row keeps in TRIBCADASTROMOBILIARIO_IDKEY.
				this.attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?",
					newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			}else if(hasChangedLegTRIBCADASTROMOBILIARIO){
				// Reached only when the id column is unchanged. TIPOCADASTRO and CADASTROGERAL
				// fill the placeholders in order, and the selected TRIBCADASTROGERAL_IDKEY pairs
				// with TRIBCADASTROMOBILIARIO_IDKEY.
				this.attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
					newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
	}
}
