/*
 * Assigns a missing IDKEY from S_TRIBLOGRADOUROTRECHO_ID, then keeps two references consistent.
 * LOGRADOURO is carried by CIDADE, LOGRADOURO and LOGRADOURO_IDKEY, and TRIBSETOR by DISTRITO,
 * SETOR and TRIBSETOR_IDKEY. Each reference is handled in its own block, using flags taken before
 * either lookup runs.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBLOGRADOUROTRECHO extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBLOGRADOUROTRECHO_ID"));
		}

		// Flags for the whole reference, for its legacy pair, and for its id column alone.
		boolean hasChangedLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO,LOGRADOURO_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROIDKEY = this.hasChanged("LOGRADOURO_IDKEY", oldRow, newRow);

		boolean hasChangedTRIBSETORIDKEY = this.hasChanged("DISTRITO,SETOR,TRIBSETOR_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBSETORIDKEY = this.hasChanged("DISTRITO,SETOR", oldRow, newRow);
		boolean hasChangedIdTRIBSETORIDKEY = this.hasChanged("TRIBSETOR_IDKEY", oldRow, newRow);
		
		// keep each IDKEY reference and its legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedLOGRADOUROIDKEY){
			if(hasChangedIdLOGRADOUROIDKEY){
				this.attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?",
					newRow, "LOGRADOURO_IDKEY", "CIDADE,LOGRADOURO");
			}else if(hasChangedLegLOGRADOUROIDKEY){
				// The placeholders take CIDADE then LOGRADOURO, and the selected IDKEY pairs with
				// LOGRADOURO_IDKEY.
				this.attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?",
					newRow, "CIDADE,LOGRADOURO", "LOGRADOURO_IDKEY");
			}
		}
		
		if(hasChangedTRIBSETORIDKEY){
			if(hasChangedIdTRIBSETORIDKEY){
				// Example: if TRIBSETOR_IDKEY changed, DISTRITO and SETOR are read from the
				// TRIBSETOR row with that IDKEY, whatever else the same update did to DISTRITO or
				// SETOR.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?",
					newRow, "TRIBSETOR_IDKEY", "DISTRITO,SETOR");
			}else if(hasChangedLegTRIBSETORIDKEY){
				// Reached only when TRIBSETOR_IDKEY is unchanged but DISTRITO or SETOR changed.
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?",
					newRow, "DISTRITO,SETOR", "TRIBSETOR_IDKEY");
			}
		}
	}
}
