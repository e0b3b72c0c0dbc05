/*
 * Keeps a TRIBCADASTRORURAL reference and a TRIBMODELORESPOSTA reference on the row consistent,
 * each stored as a key column and as code columns. A missing IDKEY is taken from a sequence first.
 * All change flags are then computed before any attrBySql lookup runs. For each reference, a
 * changed key refreshes the codes, and otherwise changed codes re-resolve the key.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBOLETIMRURAL extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// Runs before the lookups; an IDKEY the caller already set is left alone.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBOLETIMRURAL_ID"));
		}
		boolean hasChangedTRIBCADASTRORURALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTRORURAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTRORURALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTRORURALIDKEY = hasChanged("TRIBCADASTRORURAL_IDKEY", oldRow, newRow);
		boolean hasChangedTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA,TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", oldRow, newRow);
		boolean hasChangedIdTRIBMODELORESPOSTAIDKE = hasChanged("TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTRORURALIDKEY) {
			// Checking the key first means a change to both the key and the codes keeps the key
			// and overwrites the codes from it.
			if (hasChangedIdTRIBCADASTRORURALIDKEY) {
				// The row's TRIBCADASTRORURAL_IDKEY is looked up in the TRIBCADASTROGERAL_IDKEY
				// column of TRIBCADASTRORURAL.
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTRORURAL WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow,
						"TRIBCADASTRORURAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTRORURALIDKEY) {
				attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTRORURAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow,
						"TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTRORURAL_IDKEY");
			}
		}

		if (hasChangedTRIBMODELORESPOSTAIDKE) {
			if (hasChangedIdTRIBMODELORESPOSTAIDKE) {
				// The select list lines up by position with
				// MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA.
				attrBySql(conn, "SELECT MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA FROM TRIBMODELORESPOSTA WHERE IDKEY = ?",
						newRow, "TRIBMODELORESPOSTA_IDKEY", "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA");
			} else if (hasChangedLegTRIBMODELORESPOSTAIDKE) {
				attrBySql(conn,
						"SELECT IDKEY FROM TRIBMODELORESPOSTA WHERE MODELO = ? AND MODELOGRUPO = ? AND MODELOCAMPO = ? AND MODELORESPOSTA = ?",
						newRow, "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", "TRIBMODELORESPOSTA_IDKEY");
			}
		}
	}

}
