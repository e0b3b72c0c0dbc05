/*
 * Fills a missing IDKEY in the new row with the next value of sequence S_PROFISSIONALPROFISSAO_ID
 * and leaves a supplied IDKEY as it is.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class PROFISSIONALPROFISSAO extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_PROFISSIONALPROFISSAO_ID"));
    }
  }
}
