/*
 * Assigns IDKEY from sequence S_TRIBBOLETIMIMOBILIARIOSEGMEN when it is missing. It then
 * reconciles two independent references: TRIBIMOBILIARIOSEGMENTO, keyed by the TIPOCADASTRO,
 * CADASTROGERAL and SEQUENCIA triple, and TRIBMODELORESPOSTA, keyed by MODELO, MODELOGRUPO,
 * MODELOCAMPO and MODELORESPOSTA. In each case a changed _IDKEY column reloads the descriptive
 * columns, and otherwise changed descriptive columns look the key up. All six flags are computed
 * before either query, so the first block's results do not alter the second block's decision.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBOLETIMIMOBILIARIOSEGMENTO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBOLETIMIMOBILIARIOSEGMEN"));
    }

    boolean hasChangedTRIBIMOBILIARIOSEGMENT = hasChanged("TIPOCADASTRO,CADASTROGERAL,SEQUENCIA,TRIBIMOBILIARIOSEGMENTO_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBIMOBILIARIOSEGMENT = hasChanged("TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", oldRow, newRow);
    boolean hasChangedIdTRIBIMOBILIARIOSEGMENT = hasChanged("TRIBIMOBILIARIOSEGMENTO_IDKEY", oldRow, newRow);

    boolean hasChangedTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA,TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", oldRow, newRow);
    boolean hasChangedIdTRIBMODELORESPOSTAIDKE = hasChanged("TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);

    // Each attrBySql call passes the query, then the newRow columns matching its placeholders in
    // order, then the columns matching its selected values. For example, the triple lookup binds
    // three values and returns one IDKEY into TRIBIMOBILIARIOSEGMENTO_IDKEY.
    if (hasChangedTRIBIMOBILIARIOSEGMENT) {
      if (hasChangedIdTRIBIMOBILIARIOSEGMENT) {
        attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL,SEQUENCIA FROM TRIBIMOBILIARIOSEGMENTO WHERE IDKEY = ?", newRow,
            "TRIBIMOBILIARIOSEGMENTO_IDKEY", "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA");
      } else if (hasChangedLegTRIBIMOBILIARIOSEGMENT) {
        attrBySql(conn, "SELECT IDKEY FROM TRIBIMOBILIARIOSEGMENTO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ? AND SEQUENCIA = ?", newRow,
            "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", "TRIBIMOBILIARIOSEGMENTO_IDKEY");
      }
    }

    // For this reference, a change to MODELORESPOSTA alone skips the id branch and looks up
    // TRIBMODELORESPOSTA_IDKEY by all four columns.
    if (hasChangedTRIBMODELORESPOSTAIDKE) {
      if (hasChangedIdTRIBMODELORESPOSTAIDKE) {
        attrBySql(conn, "SELECT MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA FROM TRIBMODELORESPOSTA WHERE IDKEY = ?", newRow,
            "TRIBMODELORESPOSTA_IDKEY", "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA");
      } else if (hasChangedLegTRIBMODELORESPOSTAIDKE) {
        attrBySql(conn,
            "SELECT IDKEY FROM TRIBMODELORESPOSTA WHERE MODELO = ? AND MODELOGRUPO = ? AND MODELOCAMPO = ? AND MODELORESPOSTA = ?", newRow,
            "MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", "TRIBMODELORESPOSTA_IDKEY");
      }
    }
  }
}
