/*
 * Gives the row an IDKEY from S_TRIBIMOBILIARIOTESTADAGENERI when none is set. It then reconciles
 * two references independently: LOGRADOURO through CIDADE, LOGRADOURO and LOGRADOURO_IDKEY, and
 * TRIBCADASTROIMOBILIARIO through TIPOCADASTRO, CADASTROGERAL and TRIBCADASTROIMOBILIARIO_IDKEY.
 * All six flags are computed before either lookup runs, so they describe the incoming row only.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOTESTADAGENERICA extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		if(isNull(this.getValueByName("IDKEY", newRow))){
			this.setValueByName("IDKEY", newRow, this.getSequenceNextVal(conn, "S_TRIBIMOBILIARIOTESTADAGENERI"));
		}

		// Each reference gets three flags: one over all its columns, one over the legacy columns
		// only, and one over the id column only. The last two pick the lookup direction.
		boolean hasChangedLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO,LOGRADOURO_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROIDKEY = this.hasChanged("LOGRADOURO_IDKEY", oldRow, newRow);

		boolean hasChangedTRIBCADASTROIMOBILIARI = this.hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow);
		boolean hasChangedLegTRIBCADASTROIMOBILIARI = this.hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
		boolean hasChangedIdTRIBCADASTROIMOBILIARI = this.hasChanged("TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow);
		
		// keep each IDKEY reference and its legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedLOGRADOUROIDKEY){
			if(hasChangedIdLOGRADOUROIDKEY){
				// The selected CIDADE and LOGRADOURO pair by position with the target columns
				// CIDADE and LOGRADOURO.
				this.attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?",
					newRow, "LOGRADOURO_IDKEY", "CIDADE,LOGRADOURO");
			}else if(hasChangedLegLOGRADOUROIDKEY){
				this.attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?",
					newRow, "CIDADE,LOGRADOURO", "LOGRADOURO_IDKEY");
			}
		}
		
		if(hasChangedTRIBCADASTROIMOBILIARI){
			if(hasChangedIdTRIBCADASTROIMOBILIARI){
				// TRIBCADASTROIMOBILIARIO is matched on its TRIBCADASTROGERAL_IDKEY column, not on
				// an IDKEY column, so the row's TRIBCADASTROIMOBILIARIO_IDKEY carries that value.
				this.attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?",
					newRow, "TRIBCADASTROIMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
			}else if(hasChangedLegTRIBCADASTROIMOBILIARI){
				// Reverse lookup when only TIPOCADASTRO or CADASTROGERAL changed: the pair fills
				// the two placeholders in order, and the selected TRIBCADASTROGERAL_IDKEY pairs
				// with TRIBCADASTROIMOBILIARIO_IDKEY.
				this.attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?",
					newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROIMOBILIARIO_IDKEY");
			}
		}
	}
}
