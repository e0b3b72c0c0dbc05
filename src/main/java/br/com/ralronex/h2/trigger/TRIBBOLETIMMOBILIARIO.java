/*
 * Keeps two references on the row being written in step with their source tables: a
 * TRIBCADASTROMOBILIARIO reference and a TRIBMODELORESPOSTA reference, each held both as a key
 * column and as a group of code columns. IDKEY is filled from a sequence first. Then every change
 * flag is computed from oldRow and newRow before any lookup runs. For each reference, attrBySql
 * either copies the codes from the referenced row or resolves the key from the codes.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBOLETIMMOBILIARIO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// A supplied IDKEY is kept; only an empty one takes the next value of
		// S_TRIBBOLETIMMOBILIARIO_ID.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBOLETIMMOBILIARIO_ID"));
		}
		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		boolean hasChangedTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA,TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", oldRow, newRow);
		boolean hasChangedIdTRIBMODELORESPOSTAIDKE = hasChanged("TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTROMOBILIARIO) {
			// The key is tested before the codes, so when both changed the key wins and the code
			// lookup is skipped. Example: only CADASTROGERAL changed, so the outer and code flags
			// are true and the key flag is false, and the second query resolves the key.
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				// The row's TRIBCADASTROMOBILIARIO_IDKEY is matched against the
				// TRIBCADASTROGERAL_IDKEY column of TRIBCADASTROMOBILIARIO.
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?",
						newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}

		if (hasChangedTRIBMODELORESPOSTAIDKE) {
			if (hasChangedIdTRIBMODELORESPOSTAIDKE) {
				// The same key-first rule applies here; the four code columns fill the four
				// placeholders in the order listed.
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
