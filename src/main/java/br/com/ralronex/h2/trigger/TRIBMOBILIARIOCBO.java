/*
 * Keeps a TRIBMOBILIARIOCBO row's link to a TRIBCADASTROMOBILIARIO record consistent in two forms,
 * the TRIBCADASTROMOBILIARIO_IDKEY column and the TIPOCADASTRO and CADASTROGERAL pair. Whichever
 * side changed drives a lookup that fills the other side in newRow.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOCBO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOCBO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);

		// The three-column check gates both lookups, so a row whose link columns all match oldRow
		// is passed through untouched.
		if (hasChangedTRIBCADASTROMOBILIARIO) {
			// If the id changed, even together with the pair, the id wins and the pair is refilled
			// from the record it names.
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TRIBCADASTROGERAL_IDKEY = ?",
						newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				// The pair drives a lookup only when the id is unchanged.
				attrBySql(conn,
						"SELECT TRIBCADASTROGERAL_IDKEY"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
	}
}
