/*
 * Keeps the TRIBCADASTROGERAL_IDKEY key and the TIPOCADASTRO,CADASTROGERAL codes in step, with no
 * IDKEY step. A changed key refreshes the codes, and otherwise changed codes re-resolve the key.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCADASTROMOBILIARIO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// The key is tested first, so a change to both keeps the key and overwrites the codes
			// with the referenced row's.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow,
						"TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow,
						"TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}
	}

}
