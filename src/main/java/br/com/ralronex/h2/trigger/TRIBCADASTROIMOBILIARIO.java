/*
 * Keeps four references on the row consistent with their tables: a registry reference, a sector, a
 * condominium and a land subdivision, each stored as a key column and as code columns. There is no
 * IDKEY step. All twelve flags are computed before the first lookup, so values written by one
 * lookup never decide whether a later one runs. The lookups then run in a fixed order, each
 * preferring the key over the codes.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCADASTROIMOBILIARIO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
		// DISTRITO_INSCRICAOCADASTRAL and SETOR_INSCRICAOCADASTRAL are in the sector, condominium
		// and subdivision groups. Changing only the district therefore sets three code flags and
		// runs three key lookups.
		boolean hasChangedTRIBSETORIDKEY = hasChanged("DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSETORIDKEY = hasChanged("DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL", oldRow, newRow);
		boolean hasChangedIdTRIBSETORIDKEY = hasChanged("TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedTRIBCONDOMINIOIDKEY = hasChanged(
				"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,CONDOMINIO,TRIBCONDOMINIO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCONDOMINIOIDKEY = hasChanged("DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,CONDOMINIO", oldRow, newRow);
		boolean hasChangedIdTRIBCONDOMINIOIDKEY = hasChanged("TRIBCONDOMINIO_IDKEY", oldRow, newRow);
		boolean hasChangedTRIBLOTEAMENTOIDKEY = hasChanged(
				"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,LOTEAMENTO,TRIBLOTEAMENTO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBLOTEAMENTOIDKEY = hasChanged("DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,LOTEAMENTO", oldRow, newRow);
		boolean hasChangedIdTRIBLOTEAMENTOIDKEY = hasChanged("TRIBLOTEAMENTO_IDKEY", oldRow, newRow);

		if (hasChangedTRIBCADASTROGERALIDKEY) {
			// A change to both the key and the codes is settled in favour of the key.
			if (hasChangedIdTRIBCADASTROGERALIDKEY) {
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow,
						"TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow,
						"TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
			}
		}
		if (hasChangedTRIBSETORIDKEY) {
			if (hasChangedIdTRIBSETORIDKEY) {
				// TRIBSETOR names its columns DISTRITO and SETOR, and they land on the row's
				// _INSCRICAOCADASTRAL columns by position.
				attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?", newRow, "TRIBSETOR_IDKEY",
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL");
			} else if (hasChangedLegTRIBSETORIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?", newRow,
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL", "TRIBSETOR_IDKEY");
			}
		}
		// This runs after the sector lookup. If both TRIBSETOR_IDKEY and TRIBCONDOMINIO_IDKEY
		// changed, the district and sector codes the condominium lookup writes come last.
		if (hasChangedTRIBCONDOMINIOIDKEY) {
			if (hasChangedIdTRIBCONDOMINIOIDKEY) {
				attrBySql(conn, "SELECT DISTRITO,SETOR,CONDOMINIO FROM TRIBCONDOMINIO WHERE IDKEY = ?", newRow, "TRIBCONDOMINIO_IDKEY",
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,CONDOMINIO");
			} else if (hasChangedLegTRIBCONDOMINIOIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM TRIBCONDOMINIO WHERE DISTRITO = ? AND SETOR = ? AND CONDOMINIO = ?", newRow,
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,CONDOMINIO", "TRIBCONDOMINIO_IDKEY");
			}
		}
		// This is the last writer of the shared district and sector columns when
		// TRIBLOTEAMENTO_IDKEY changed, coming after the sector and condominium lookups.
		if (hasChangedTRIBLOTEAMENTOIDKEY) {
			if (hasChangedIdTRIBLOTEAMENTOIDKEY) {
				attrBySql(conn, "SELECT DISTRITO,SETOR,LOTEAMENTO FROM TRIBLOTEAMENTO WHERE IDKEY = ?", newRow, "TRIBLOTEAMENTO_IDKEY",
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,LOTEAMENTO");
			} else if (hasChangedLegTRIBLOTEAMENTOIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM TRIBLOTEAMENTO WHERE DISTRITO = ? AND SETOR = ? AND LOTEAMENTO = ?", newRow,
						"DISTRITO_INSCRICAOCADASTRAL,SETOR_INSCRICAOCADASTRAL,LOTEAMENTO", "TRIBLOTEAMENTO_IDKEY");
			}
		}
	}

}
