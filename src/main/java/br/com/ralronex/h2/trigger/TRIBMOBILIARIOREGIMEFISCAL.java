/*
 * Keeps a TRIBMOBILIARIOREGIMEFISCAL row's reference to TRIBCADASTROGERAL consistent. The
 * TRIBCADASTROGERAL_IDKEY column and the TIPOCADASTRO and CADASTROGERAL pair are reconciled by
 * looking up TRIBCADASTROGERAL from whichever side changed, with no IDKEY generated.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOREGIMEFISCAL
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOREGIMEFISCAL extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);

		// The lookups run only when one of the three reference columns differs from oldRow.
		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// A changed id outranks the pair and refills TIPOCADASTRO and CADASTROGERAL from the
			// TRIBCADASTROGERAL row with that IDKEY.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROGERAL"
								+ " WHERE IDKEY = ?",
						newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				// With the id unchanged, a new pair is mapped to its TRIBCADASTROGERAL IDKEY.
				attrBySql(conn,
						"SELECT IDKEY"
								+ " FROM TRIBCADASTROGERAL"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}
	}
}
