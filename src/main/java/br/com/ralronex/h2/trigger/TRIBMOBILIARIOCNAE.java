/*
 * Gives each TRIBMOBILIARIOCNAE row an IDKEY when it arrives without one. It then keeps the row's
 * TRIBCADASTROMOBILIARIO link consistent: a changed TRIBCADASTROMOBILIARIO_IDKEY refills
 * TIPOCADASTRO and CADASTROGERAL, and a changed pair alone looks up the id.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOCNAE
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOCNAE extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// A supplied IDKEY is kept. Only a null one is replaced, from sequence
		// S_TRIBMOBILIARIOCNAE_ID, before the link is resolved.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMOBILIARIOCNAE_ID"));
		}

		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTROMOBILIARIO) {
			// When an update changes the id and CADASTROGERAL together, only this branch runs, so
			// the pair ends up as the referenced record holds it.
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TRIBCADASTROGERAL_IDKEY = ?",
						newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				// The two placeholders take TIPOCADASTRO then CADASTROGERAL, in the order of the
				// first column list.
				attrBySql(conn,
						"SELECT TRIBCADASTROGERAL_IDKEY"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
	}
}
