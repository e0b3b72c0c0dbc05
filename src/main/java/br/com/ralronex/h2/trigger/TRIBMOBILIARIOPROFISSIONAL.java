/*
 * Supplies a sequence-generated IDKEY for TRIBMOBILIARIOPROFISSIONAL rows inserted without one. It
 * then resolves the row's TRIBCADASTROMOBILIARIO reference in both directions: the id column to
 * the TIPOCADASTRO and CADASTROGERAL pair, or the pair to the id, depending on which changed.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOPROFISSIONAL
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOPROFISSIONAL extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// An existing IDKEY is never overwritten; only a null value triggers a sequence read.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMOBILIARIOPROFISSIONAL_I"));
		}

		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);

		// This outer check limits database lookups to statements that touch the reference.
		if (hasChangedTRIBCADASTROMOBILIARIO) {
			// A new id refills both pair columns from TRIBCADASTROMOBILIARIO, overriding any pair
			// values sent alongside it.
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TRIBCADASTROGERAL_IDKEY = ?",
						newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				// The pair is the source only when the id was left as it was.
				attrBySql(conn,
						"SELECT TRIBCADASTROGERAL_IDKEY"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
	}
}
