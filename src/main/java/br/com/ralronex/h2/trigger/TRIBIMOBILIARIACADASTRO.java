/*
 * Fills a missing IDKEY from the S_TRIBIMOBILIARIACADASTRO_ID sequence, then keeps two forms of
 * the TRIBCADASTROGERAL reference in step: the pair TIPOCADASTRO,CADASTROGERAL and the key
 * TRIBCADASTROGERAL_IDKEY. Whichever form changed is looked up in TRIBCADASTROGERAL, and the other
 * form is written back into newRow.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIACADASTRO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {

        // Only a null IDKEY is replaced, so a key supplied by the statement is kept and no
        // sequence value is drawn for it.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIACADASTRO_ID" ) );

        // The combined check gates both lookups, so a row that changes none of the three columns
        // runs no query.
        boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged( "TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROGERALIDKEY )
        {
          // The key wins when both forms change in one statement. With a new
          // TRIBCADASTROGERAL_IDKEY and a new TIPOCADASTRO, the pair is overwritten from the row
          // found by IDKEY.
          if ( hasChangedIdTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY" );
        }
    }
}
