/*
 * Fills a missing IDKEY on TRIBMOBILIARIOSERVICO rows from a sequence, then reconciles two
 * independent references. The TRIBCADASTROMOBILIARIO reference is held as
 * TRIBCADASTROMOBILIARIO_IDKEY or the TIPOCADASTRO and CADASTROGERAL pair, and the TRIBSERVICO
 * reference as TRIBSERVICO_IDKEY or the ENTIDADE, EXERCICIO and SERVICO triple. For each
 * reference, the changed side drives a lookup that fills the other side.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOSERVICO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOSERVICO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// Only a null IDKEY is replaced; a supplied key is kept.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMOBILIARIOSERVICO_ID"));
		}

		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		// The TRIBSERVICO flags are computed up front, before any lookup rewrites newRow, so they
		// reflect only what the statement itself changed.
		boolean hasChangedTRIBSERVICOIDKEY = hasChanged("ENTIDADE,EXERCICIO,SERVICO,TRIBSERVICO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSERVICOIDKEY = hasChanged("ENTIDADE,EXERCICIO,SERVICO", oldRow, newRow);
		boolean hasChangedIdTRIBSERVICOIDKEY = hasChanged("TRIBSERVICO_IDKEY", oldRow, newRow);

		// The first reference is resolved here, with the id taking priority over the pair.
		if (hasChangedTRIBCADASTROMOBILIARIO) {
			if (hasChangedIdTRIBCADASTROMOBILIARIO) {
				attrBySql(conn,
						"SELECT TIPOCADASTRO,CADASTROGERAL"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TRIBCADASTROGERAL_IDKEY = ?",
						newRow, "TRIBCADASTROMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			} else if (hasChangedLegTRIBCADASTROMOBILIARIO) {
				attrBySql(conn,
						"SELECT TRIBCADASTROGERAL_IDKEY"
								+ " FROM TRIBCADASTROMOBILIARIO"
								+ " WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
						newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROMOBILIARIO_IDKEY");
			}
		}
		// This block does not depend on the one above, so one update that moves both references
		// runs one lookup for each.
		if (hasChangedTRIBSERVICOIDKEY) {
			// A new TRIBSERVICO_IDKEY refills all three key columns from TRIBSERVICO, even if some
			// of them were also changed.
			if (hasChangedIdTRIBSERVICOIDKEY) {
				attrBySql(conn,
						"SELECT ENTIDADE,EXERCICIO,SERVICO"
								+ " FROM TRIBSERVICO"
								+ " WHERE IDKEY = ?",
						newRow, "TRIBSERVICO_IDKEY", "ENTIDADE,EXERCICIO,SERVICO");
			} else if (hasChangedLegTRIBSERVICOIDKEY) {
				// Example: an update that changes only EXERCICIO lands here, and its three
				// placeholders take ENTIDADE, EXERCICIO and SERVICO in that order to find the
				// IDKEY.
				attrBySql(conn,
						"SELECT IDKEY"
								+ " FROM TRIBSERVICO"
								+ " WHERE ENTIDADE = ? AND EXERCICIO = ? AND SERVICO = ?",
						newRow, "ENTIDADE,EXERCICIO,SERVICO", "TRIBSERVICO_IDKEY");
			}
		}
	}
}
