/*
 * Fills a missing IDKEY from its sequence and keeps the TRIBCADASTROGERAL reference consistent.
 * The key and the TIPOCADASTRO,CADASTROGERAL codes must agree: a changed key refreshes the codes,
 * and otherwise changed codes re-resolve the key.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCADASTROGERALISENCAO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// A caller-supplied IDKEY is kept.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCADASTROGERALISENCAO_ID"));
		}
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// When the key and the codes both changed, only this branch runs, so the codes are
			// replaced by the referenced row's.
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
