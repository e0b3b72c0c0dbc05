/*
 * Supplies IDKEY from S_TRIBIMOBILIARIODESAPROPRIACA when the row has none. It then reconciles
 * TIPOCADASTRO,CADASTROGERAL with TRIBCADASTROGERAL_IDKEY by querying TRIBCADASTROGERAL in the
 * direction of whichever form the statement changed.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIODESAPROPRIACAO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // An explicit IDKEY passes through unchanged.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIODESAPROPRIACA" ) );

        // The lookups are reached only when one of these three columns differs between oldRow and
        // newRow.
        boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged( "TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROGERALIDKEY )
        {
          // The key branch is checked first, so changing both forms at once resolves the pair from
          // the key and drops the pair values sent by the statement.
          if ( hasChangedIdTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY" );
        }
    }
}
