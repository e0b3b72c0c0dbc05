/*
 * Assigns IDKEY from a sequence when it is empty, then keeps the neighbourhood and street
 * references consistent with BAIRRO and LOGRADOURO. Each reference exists both as a key column and
 * as a pair of code columns, and both pairs share CIDADE. A changed key pulls the codes, and
 * changed codes pull the key.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCADASTROGERAL extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if (isNull(getValueByName("IDKEY", newRow))) {
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCADASTROGERAL_ID"));
		}
		// CIDADE belongs to both groups, so changing only CIDADE sets both code flags and runs
		// both key lookups.
		boolean hasChangedBAIRROIDKEY = hasChanged("CIDADE,BAIRRO,BAIRRO_IDKEY", oldRow, newRow);
		boolean hasChangedLegBAIRROIDKEY = hasChanged("CIDADE,BAIRRO", oldRow, newRow);
		boolean hasChangedIdBAIRROIDKEY = hasChanged("BAIRRO_IDKEY", oldRow, newRow);
		boolean hasChangedLOGRADOUROIDKEY = hasChanged("CIDADE,LOGRADOURO,LOGRADOURO_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROIDKEY = hasChanged("CIDADE,LOGRADOURO", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROIDKEY = hasChanged("LOGRADOURO_IDKEY", oldRow, newRow);

		if (hasChangedBAIRROIDKEY) {
			// The key is tested first: if both BAIRRO_IDKEY and the codes changed, the codes are
			// taken from the referenced BAIRRO row.
			if (hasChangedIdBAIRROIDKEY) {
				attrBySql(conn, "SELECT CIDADE,BAIRRO FROM BAIRRO WHERE IDKEY = ?", newRow, "BAIRRO_IDKEY", "CIDADE,BAIRRO");
			} else if (hasChangedLegBAIRROIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM BAIRRO WHERE CIDADE = ? AND BAIRRO = ?", newRow, "CIDADE,BAIRRO", "BAIRRO_IDKEY");
			}
		}
		// The flags were fixed before the BAIRRO lookup, so what that lookup writes does not
		// decide whether this block runs. If both keys changed, this lookup writes CIDADE after
		// the BAIRRO one.
		if (hasChangedLOGRADOUROIDKEY) {
			if (hasChangedIdLOGRADOUROIDKEY) {
				attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?", newRow, "LOGRADOURO_IDKEY", "CIDADE,LOGRADOURO");
			} else if (hasChangedLegLOGRADOUROIDKEY) {
				attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?", newRow, "CIDADE,LOGRADOURO",
						"LOGRADOURO_IDKEY");
			}
		}
	}

}
