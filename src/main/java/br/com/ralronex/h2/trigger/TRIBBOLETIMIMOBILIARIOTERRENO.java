/*
 * Assigns IDKEY from sequence S_TRIBBOLETIMIMOBILIARIOTERREN when it is missing. It then
 * reconciles the references to TRIBCADASTROIMOBILIARIO and TRIBMODELORESPOSTA. A changed _IDKEY
 * column reloads the descriptive columns, and otherwise changed descriptive columns look the key
 * up. The flags are computed up front, so the first block's results do not affect the second
 * block's decision.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBOLETIMIMOBILIARIOTERRENO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBOLETIMIMOBILIARIOTERREN"));
    }

    boolean hasChangedTRIBCADASTROIMOBILIARI = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBCADASTROIMOBILIARI = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
    boolean hasChangedIdTRIBCADASTROIMOBILIARI = hasChanged("TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow);

    boolean hasChangedTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA,TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", oldRow, newRow);
    boolean hasChangedIdTRIBMODELORESPOSTAIDKE = hasChanged("TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);

    // In table TRIBCADASTROIMOBILIARIO the match and the returned value use column
    // TRIBCADASTROGERAL_IDKEY rather than IDKEY. So TRIBCADASTROIMOBILIARIO_IDKEY in this row is
    // compared with, and receives, that column's value.
    if (hasChangedTRIBCADASTROIMOBILIARI) {
      if (hasChangedIdTRIBCADASTROIMOBILIARI) {
        attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow,
            "TRIBCADASTROIMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
      } else if (hasChangedLegTRIBCADASTROIMOBILIARI) {
        attrBySql(conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow,
            "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROIMOBILIARIO_IDKEY");
      }
    }

    // This block handles the four-column TRIBMODELORESPOSTA reference. The key branch runs first,
    // so when the key and the columns both change, the columns are reloaded from the key's row.
    if (hasChangedTRIBMODELORESPOSTAIDKE) {
      if (hasChangedIdTRIBMODELORESPOSTAIDKE) {
        attrBySql(conn,
            "SELECT MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA FROM TRIBMODELORESPOSTA WHERE IDKEY = ?", newRow,
            "TRIBMODELORESPOSTA_IDKEY", "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA");
      } else if (hasChangedLegTRIBMODELORESPOSTAIDKE) {
        attrBySql(conn, "SELECT IDKEY FROM TRIBMODELORESPOSTA WHERE MODELO = ? AND MODELOGRUPO = ? AND MODELOCAMPO = ? AND MODELORESPOSTA = ?", newRow,
            "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", "TRIBMODELORESPOSTA_IDKEY");
      }
    }
  }
}
