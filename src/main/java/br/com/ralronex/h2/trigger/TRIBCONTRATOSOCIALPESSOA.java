/*
 * Fills a null IDKEY from S_TRIBCONTRATOSOCIALPESSOA_ID. It then keeps the three-column legacy key
 * TIPOCADASTRO, CADASTROGERAL, SEQUENCIA in step with TRIBCONTRATOSOCIAL_IDKEY. The sync block is
 * gated by a check over all four columns, and an edited ID takes priority over edited legacy
 * columns.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBCONTRATOSOCIALPESSOA extends TriggerBase {

	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		
		
		if (isNull(getValueByName("IDKEY", newRow))) {
			
			setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBCONTRATOSOCIALPESSOA_ID"));
		}
			
	
		boolean hasChangedTRIBCONTRATOSOCIALIDKE = hasChanged("TIPOCADASTRO,CADASTROGERAL,SEQUENCIA,TRIBCONTRATOSOCIAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCONTRATOSOCIALIDKE = hasChanged("TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", oldRow, newRow);
		boolean hasChangedIdTRIBCONTRATOSOCIALIDKE = hasChanged("TRIBCONTRATOSOCIAL_IDKEY", oldRow, newRow);
		
		// Keep the legacy key columns and the IDKEY reference in sync
		if (hasChangedTRIBCONTRATOSOCIALIDKE) {
			
			if (hasChangedIdTRIBCONTRATOSOCIALIDKE) {
				
				attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL,SEQUENCIA FROM TRIBCONTRATOSOCIAL WHERE IDKEY = ?", newRow, "TRIBCONTRATOSOCIAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA");
			} else if (hasChangedLegTRIBCONTRATOSOCIALIDKE) {
				
				// The three placeholders line up with the three legacy columns passed as inputs.
				// For example, TIPOCADASTRO=1, CADASTROGERAL=500, SEQUENCIA=2 selects the IDKEY of
				// the TRIBCONTRATOSOCIAL row with that triple, aimed at TRIBCONTRATOSOCIAL_IDKEY.
				attrBySql(conn, "SELECT IDKEY FROM TRIBCONTRATOSOCIAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ? AND SEQUENCIA = ?", newRow, "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", "TRIBCONTRATOSOCIAL_IDKEY");
			}
		}
	}
}
