/*
 * Assigns IDKEY from sequence S_PARAMETROENTIDADEEXERCICIO_I when it is missing. It then keeps
 * EXERCICIO_IDKEY and the ENTIDADE and EXERCICIO pair in step with table EXERCICIO.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class PARAMETROENTIDADEEXERCICIO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_PARAMETROENTIDADEEXERCICIO_I"));
    }

    boolean hasChangedEXERCICIOIDKEY = hasChanged("ENTIDADE,EXERCICIO,EXERCICIO_IDKEY", oldRow, newRow);
    boolean hasChangedLegEXERCICIOIDKEY = hasChanged("ENTIDADE,EXERCICIO", oldRow, newRow);
    boolean hasChangedIdEXERCICIOIDKEY = hasChanged("EXERCICIO_IDKEY", oldRow, newRow);

    // If EXERCICIO_IDKEY changed, ENTIDADE and EXERCICIO are read from that row. Otherwise, if
    // only the pair changed, its two values fill the placeholders, in order, to find the IDKEY.
    if (hasChangedEXERCICIOIDKEY) {
      if (hasChangedIdEXERCICIOIDKEY) {
        attrBySql(conn, "SELECT ENTIDADE,EXERCICIO FROM EXERCICIO WHERE IDKEY = ?", newRow,
            "EXERCICIO_IDKEY", "ENTIDADE,EXERCICIO");
      } else if (hasChangedLegEXERCICIOIDKEY) {
        attrBySql(conn, "SELECT IDKEY FROM EXERCICIO WHERE ENTIDADE = ? AND EXERCICIO = ?", newRow,
            "ENTIDADE,EXERCICIO", "EXERCICIO_IDKEY");
      }
    }
  }
}
