/*
 * Keeps the row's UNIDADEFEDERACAO reference consistent in both directions. A change to
 * UNIDADEFEDERACAO_IDKEY reloads PAIS and UNIDADEFEDERACAO from the referenced row. A change to
 * only that pair looks the key up instead.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class CIDADE extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {

    boolean hasChangedUNIDADEFEDERACAOIDKEY = hasChanged("PAIS,UNIDADEFEDERACAO,UNIDADEFEDERACAO_IDKEY", oldRow, newRow);
    boolean hasChangedLegUNIDADEFEDERACAOIDKEY = hasChanged("PAIS,UNIDADEFEDERACAO", oldRow, newRow);
    boolean hasChangedIdUNIDADEFEDERACAOIDKEY = hasChanged("UNIDADEFEDERACAO_IDKEY", oldRow, newRow);

    if (hasChangedUNIDADEFEDERACAOIDKEY) {
      // The key takes precedence. If an update changes the key and the pair together, only the
      // key-driven query runs, so the pair is refilled from the key's row and is not used as a
      // lookup.
      if (hasChangedIdUNIDADEFEDERACAOIDKEY) {
        attrBySql(conn, "SELECT PAIS,UNIDADEFEDERACAO FROM UNIDADEFEDERACAO WHERE IDKEY = ?", newRow,
            "UNIDADEFEDERACAO_IDKEY", "PAIS,UNIDADEFEDERACAO");
      } else if (hasChangedLegUNIDADEFEDERACAOIDKEY) {
        attrBySql(conn, "SELECT IDKEY FROM UNIDADEFEDERACAO WHERE PAIS = ? AND UNIDADEFEDERACAO = ?", newRow,
            "PAIS,UNIDADEFEDERACAO", "UNIDADEFEDERACAO_IDKEY");
      }
    }
  }
}
