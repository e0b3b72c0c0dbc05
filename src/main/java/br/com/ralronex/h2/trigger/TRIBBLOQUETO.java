/*
 * Assigns IDKEY from sequence S_TRIBBLOQUETO_ID when it is missing. It then reconciles the
 * reference to TRIBCADASTROGERAL. A changed TRIBCADASTROGERAL_IDKEY reloads TIPOCADASTRO and
 * CADASTROGERAL from that row. A changed TIPOCADASTRO and CADASTROGERAL pair looks the key up.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBBLOQUETO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_TRIBBLOQUETO_ID"));
    }

    boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow);
    boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged("TIPOCADASTRO,CADASTROGERAL", oldRow, newRow);
    boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged("TRIBCADASTROGERAL_IDKEY", oldRow, newRow);

    // The key check comes first, so when the key and the pair both change, the pair is taken from
    // the key's row.
    if (hasChangedTRIBCADASTROGERALIDKEY) {
      if (hasChangedIdTRIBCADASTROGERALIDKEY) {
        attrBySql(conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow,
            "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL");
      } else if (hasChangedLegTRIBCADASTROGERALIDKEY) {
        attrBySql(conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow,
            "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY");
      }
    }
  }
}
