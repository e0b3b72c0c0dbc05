/*
 * Gives TRIBMOBILIARIOSITUACAO rows without an IDKEY one from a sequence, then keeps their
 * TRIBCADASTROGERAL reference consistent. TRIBCADASTROGERAL_IDKEY and the TIPOCADASTRO and
 * CADASTROGERAL pair are matched against TRIBCADASTROGERAL, using whichever side changed.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOSITUACAO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOSITUACAO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// An IDKEY already present in newRow is left alone; a null one takes the next value of
		// S_TRIBMOBILIARIOSITUACAO_ID.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMOBILIARIOSITUACAO_ID"));
		}

		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);

		// Rows whose reference columns all equal oldRow skip both queries.
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// If the id changed, it is authoritative, and the pair is refilled from the
			// TRIBCADASTROGERAL row with that IDKEY.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROGERAL"
								+ " WHERE IDKEY = ?",
						newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				// If only the pair changed, its IDKEY is looked up and written to
				// TRIBCADASTROGERAL_IDKEY.
				attrBySql(conn,
						"SELECT IDKEY"
								+ " FROM TRIBCADASTROGERAL"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}
	}
}
