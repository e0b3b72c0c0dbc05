/*
 * Prepares each address row before it is stored. First, a missing IDKEY is filled from sequence
 * S_ENDERECOPESSOA_ID. Then three references, to BAIRRO, LOGRADOURO and UNIDADEFEDERACAO, are
 * reconciled one after another, each on its own. For each reference, a change to its _IDKEY column
 * reloads the descriptive columns from the referenced table. Otherwise, a change to those
 * descriptive columns looks the key up. Every change flag is computed before any query runs, so
 * the flags compare only the incoming row with the old one.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class ENDERECOPESSOA extends TriggerBase {

  @Override
  public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
    if (isNull(getValueByName("IDKEY", newRow))) {
      setValueByName("IDKEY", newRow, getSequenceNextVal(conn, "S_ENDERECOPESSOA_ID"));
    }

    // The BAIRRO and LOGRADOURO column lists both include CIDADE, so a CIDADE change is weighed
    // against both references.
    boolean hasChangedBAIRROIDKEY = hasChanged("CIDADE,BAIRRO,BAIRRO_IDKEY", oldRow, newRow);
    boolean hasChangedLegBAIRROIDKEY = hasChanged("CIDADE,BAIRRO", oldRow, newRow);
    boolean hasChangedIdBAIRROIDKEY = hasChanged("BAIRRO_IDKEY", oldRow, newRow);
    boolean hasChangedLOGRADOUROIDKEY = hasChanged("CIDADE,LOGRADOURO,LOGRADOURO_IDKEY", oldRow, newRow);
    boolean hasChangedLegLOGRADOUROIDKEY = hasChanged("CIDADE,LOGRADOURO", oldRow, newRow);
    boolean hasChangedIdLOGRADOUROIDKEY = hasChanged("LOGRADOURO_IDKEY", oldRow, newRow);
    boolean hasChangedUNIDADEFEDERACAOIDKEY = hasChanged("PAIS,UNIDADEFEDERACAO,UNIDADEFEDERACAO_IDKEY", oldRow, newRow);
    boolean hasChangedLegUNIDADEFEDERACAOIDKEY = hasChanged("PAIS,UNIDADEFEDERACAO", oldRow, newRow);
    boolean hasChangedIdUNIDADEFEDERACAOIDKEY = hasChanged("UNIDADEFEDERACAO_IDKEY", oldRow, newRow);

    // For example, an update that changes only BAIRRO_IDKEY passes the outer and id checks, so
    // CIDADE and BAIRRO are read from the BAIRRO row with that IDKEY. Changing only BAIRRO reaches
    // the second query instead.
    if (hasChangedBAIRROIDKEY) {
      if (hasChangedIdBAIRROIDKEY) {
        attrBySql(conn, "SELECT CIDADE,BAIRRO FROM BAIRRO WHERE IDKEY = ?", newRow,
            "BAIRRO_IDKEY", "CIDADE,BAIRRO");
      } else if (hasChangedLegBAIRROIDKEY) {
        attrBySql(conn, "SELECT IDKEY FROM BAIRRO WHERE CIDADE = ? AND BAIRRO = ?", newRow,
            "CIDADE,BAIRRO", "BAIRRO_IDKEY");
      }
    }

    if (hasChangedLOGRADOUROIDKEY) {
      if (hasChangedIdLOGRADOUROIDKEY) {
        attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?", newRow,
            "LOGRADOURO_IDKEY", "CIDADE,LOGRADOURO");
      } else if (hasChangedLegLOGRADOUROIDKEY) {
        attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?", newRow,
            "CIDADE,LOGRADOURO", "LOGRADOURO_IDKEY");
      }
    }

    // This block follows the same key-first rule, using the PAIS and UNIDADEFEDERACAO pair against
    // table UNIDADEFEDERACAO.
    if (hasChangedUNIDADEFEDERACAOIDKEY) {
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
