/*
 * Fills a null IDKEY from S_TRIBCONTRATOSOCIAL_ID and keeps TIPOCADASTRO/CADASTROGERAL aligned
 * with TRIBCADASTROMOBILIARIO_IDKEY. The referenced table is TRIBCADASTROMOBILIARIO, and both
 * queries match and return its TRIBCADASTROGERAL_IDKEY column rather than an IDKEY column.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCONTRATOSOCIAL extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCONTRATOSOCIAL_ID"));
		}
		
		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBCADASTROMOBILIARIO) {
			
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				
				// The one placeholder is fed from TRIBCADASTROMOBILIARIO_IDKEY and compared with
				// the target's TRIBCADASTROGERAL_IDKEY. The two selected columns correspond to
				// TIPOCADASTRO and CADASTROGERAL.
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				
				attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
	}
}
