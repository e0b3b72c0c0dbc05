/*
 * Assigns IDKEY from sequence S_TRIBBOLETIMLOGRADOURO_ID when it is missing. It then keeps
 * TRIBMODELORESPOSTA_IDKEY consistent with the MODELO, MODELOGRUPO, MODELOCAMPO and MODELORESPOSTA
 * columns of table TRIBMODELORESPOSTA.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBOLETIMLOGRADOURO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBOLETIMLOGRADOURO_ID"));
    }

    boolean hasChangedTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA,TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBMODELORESPOSTAIDKE = hasChanged("MODELO,MODELOGRUPO,MODELOCAMPO,MODELORESPOSTA", oldRow, newRow);
    boolean hasChangedIdTRIBMODELORESPOSTAIDKE = hasChanged("TRIBMODELORESPOSTA_IDKEY", oldRow, newRow);

    // A changed key reloads all four columns from the key's row. Otherwise, if any of them
    // changed, all four fill the placeholders in the order listed to look the key up.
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
