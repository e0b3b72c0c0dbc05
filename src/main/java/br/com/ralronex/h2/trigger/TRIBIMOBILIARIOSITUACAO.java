/*
 * Assigns IDKEY from S_TRIBIMOBILIARIOSITUACAO_ID if it is null. It then reconciles
 * TIPOCADASTRO,CADASTROGERAL with TRIBCADASTROGERAL_IDKEY by querying TRIBCADASTROGERAL from
 * whichever form changed and writing the other form into newRow.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOSITUACAO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // An IDKEY given by the statement is preserved.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOSITUACAO_ID" ) );

        // The combined flag gates both lookups, so an update touching none of these columns costs
        // no query.
        boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged( "TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROGERALIDKEY )
        {
          // A changed key is resolved first, so when both forms change the pair comes from the
          // stored row and the statement's pair values are discarded.
          if ( hasChangedIdTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY" );
        }
    }
}
