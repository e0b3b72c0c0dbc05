/*
 * Assigns a sequence IDKEY to TRIBMOBILIARIOVEICULO rows lacking one, then maintains two
 * references in parallel. For TRIBCADASTROMOBILIARIO, TRIBCADASTROMOBILIARIO_IDKEY is paired with
 * TIPOCADASTRO and CADASTROGERAL; for TRIBVEICULO, TRIBVEICULO_IDKEY is paired with ENTIDADE and
 * IDVEICULO. For each reference, whichever side changed is used to look up and fill the other.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMOBILIARIOVEICULO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMOBILIARIOVEICULO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// A sequence value is drawn only when IDKEY is null.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMOBILIARIOVEICULO_ID"));
		}

		boolean hasChangedTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROMOBILIARIO_IDKEY",
				oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROMOBILIARIO = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROMOBILIARIO = hasChanged("TRIBCADASTROMOBILIARIO_IDKEY", oldRow, newRow);
		// All six flags are evaluated before either lookup writes into newRow, so both blocks see
		// only the statement's own changes.
		boolean hasChangedTRIBVEICULOIDKEY = hasChanged("ENTIDADE,IDVEICULO,TRIBVEICULO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBVEICULOIDKEY = hasChanged("ENTIDADE,IDVEICULO", oldRow, newRow);
		boolean hasChangedIdTRIBVEICULOIDKEY = hasChanged("TRIBVEICULO_IDKEY", oldRow, newRow);

		// The TRIBCADASTROMOBILIARIO reference is settled first, with the id preferred over the
		// pair.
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
		// This block is evaluated separately from the one above, so an update touching both
		// references triggers a query for each.
		if (hasChangedTRIBVEICULOIDKEY) {
			// A changed TRIBVEICULO_IDKEY refills ENTIDADE and IDVEICULO from that TRIBVEICULO
			// row, overriding any new values sent for them.
			if (hasChangedIdTRIBVEICULOIDKEY) {
				attrBySql(conn,
						"SELECT ENTIDADE,IDVEICULO"
								+ " FROM TRIBVEICULO"
								+ " WHERE IDKEY = ?",
						newRow, "TRIBVEICULO_IDKEY", "ENTIDADE,IDVEICULO");
			} else if (hasChangedLegTRIBVEICULOIDKEY) {
				// Example: an update changing only IDVEICULO comes here and binds ENTIDADE then
				// IDVEICULO to find the IDKEY.
				attrBySql(conn,
						"SELECT IDKEY"
								+ " FROM TRIBVEICULO"
								+ " WHERE ENTIDADE = ? AND IDVEICULO = ?",
						newRow, "ENTIDADE,IDVEICULO", "TRIBVEICULO_IDKEY");
			}
		}
	}
}
