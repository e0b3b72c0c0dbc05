/*
 * Gives a new row an IDKEY from S_TRIBIMOBILIARIOAVALIACAO_ID when none was supplied. It then
 * resolves the TRIBCADASTROGERAL reference in whichever direction changed: from key to
 * TIPOCADASTRO,CADASTROGERAL, or from that pair to TRIBCADASTROGERAL_IDKEY.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOAVALIACAO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {

        // The sequence is consulted only for a null IDKEY.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOAVALIACAO_ID" ) );

        // The union check lets an update that leaves the reference untouched skip every query.
        boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged( "TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROGERALIDKEY )
        {
          // When the key and the pair both change, only the key lookup runs, so the pair values
          // sent by the statement are replaced by those stored under that IDKEY.
          if ( hasChangedIdTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY" );
        }
    }
}
