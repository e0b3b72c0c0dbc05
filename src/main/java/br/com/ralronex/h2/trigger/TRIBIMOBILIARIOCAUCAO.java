/*
 * Fills IDKEY from S_TRIBIMOBILIARIOCAUCAO_ID when null, then keeps two independent references
 * consistent in newRow. The first is TRIBCADASTROGERAL, through TIPOCADASTRO,CADASTROGERAL and
 * TRIBCADASTROGERAL_IDKEY. The second is TRIBCAUCAO, through ENTIDADE,CAUCAO and TRIBCAUCAO_IDKEY.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOCAUCAO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // An IDKEY supplied by the statement is kept, and only a null one draws a sequence value.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOCAUCAO_ID" ) );

        boolean hasChangedTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROGERALIDKEY = hasChanged( "TRIBCADASTROGERAL_IDKEY", oldRow, newRow );
        // All six flags are read before any lookup writes into newRow, so the second block's
        // decision does not see values filled in by the first.
        boolean hasChangedTRIBCAUCAOIDKEY = hasChanged( "ENTIDADE,CAUCAO,TRIBCAUCAO_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCAUCAOIDKEY = hasChanged( "ENTIDADE,CAUCAO", oldRow, newRow );
        boolean hasChangedIdTRIBCAUCAOIDKEY = hasChanged( "TRIBCAUCAO_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROGERALIDKEY )
        {
          // Key before pair: a changed TRIBCADASTROGERAL_IDKEY rewrites TIPOCADASTRO,CADASTROGERAL
          // even if the pair changed too.
          if ( hasChangedIdTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROGERAL WHERE IDKEY = ?", newRow, "TRIBCADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCADASTROGERAL WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROGERAL_IDKEY" );
        }

        // This block runs independently of the first, so one statement can trigger up to two
        // queries.
        if ( hasChangedTRIBCAUCAOIDKEY )
        {
          // Same precedence as above: a new TRIBCAUCAO_IDKEY overwrites ENTIDADE,CAUCAO, and the
          // pair query runs only when that key stayed the same.
          if ( hasChangedIdTRIBCAUCAOIDKEY )
            attrBySql( conn, "SELECT ENTIDADE,CAUCAO FROM TRIBCAUCAO WHERE IDKEY = ?", newRow, "TRIBCAUCAO_IDKEY", "ENTIDADE,CAUCAO" );
          else if ( hasChangedLegTRIBCAUCAOIDKEY )
            attrBySql( conn, "SELECT IDKEY FROM TRIBCAUCAO WHERE ENTIDADE = ? AND CAUCAO = ?", newRow, "ENTIDADE,CAUCAO", "TRIBCAUCAO_IDKEY" );
        }
    }
}
