/*
 * Supplies a sequence IDKEY to TRIBMODELOCAMPO rows that lack one. It then keeps the row's
 * TRIBMODELOGRUPO reference consistent between TRIBMODELOGRUPO_IDKEY and the MODELO and
 * MODELOGRUPO pair, querying TRIBMODELOGRUPO from whichever side changed.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

/**
 * Trigger Class: TRIBMODELOCAMPO
 */

@SuppressWarnings("java:S1192") // Allow Duplicate String Literals
public class TRIBMODELOCAMPO extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// Only a null IDKEY is replaced, so explicit keys are kept.
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBMODELOCAMPO_ID"));
		}

		boolean hasChangedTRIBMODELOGRUPOIDKEY = hasChanged("MODELO,MODELOGRUPO,TRIBMODELOGRUPO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBMODELOGRUPOIDKEY = hasChanged("MODELO,MODELOGRUPO", oldRow, newRow);
		boolean hasChangedIdTRIBMODELOGRUPOIDKEY = hasChanged("TRIBMODELOGRUPO_IDKEY", oldRow, newRow);

		// No lookup happens unless one of the three reference columns changed.
		if (hasChangedTRIBMODELOGRUPOIDKEY) {
			// When the id changes, it wins over the pair, which is refilled from that
			// TRIBMODELOGRUPO row.
			if (hasChangedIdTRIBMODELOGRUPOIDKEY) {
				attrBySql(conn,
						"SELECT MODELO,MODELOGRUPO"
								+ " FROM TRIBMODELOGRUPO"
								+ " WHERE IDKEY = ?",
						newRow, "TRIBMODELOGRUPO_IDKEY", "MODELO,MODELOGRUPO");
			} else if (hasChangedLegTRIBMODELOGRUPOIDKEY) {
				// An unchanged id with a changed pair resolves the pair to its IDKEY.
				attrBySql(conn,
						"SELECT IDKEY"
								+ " FROM TRIBMODELOGRUPO"
								+ " WHERE MODELO = ? AND MODELOGRUPO = ?",
						newRow, "MODELO,MODELOGRUPO", "TRIBMODELOGRUPO_IDKEY");
			}
		}
	}
}
