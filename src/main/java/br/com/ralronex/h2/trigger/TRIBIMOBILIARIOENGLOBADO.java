/*
 * Assigns IDKEY from S_TRIBIMOBILIARIOENGLOBADO_ID when it is null. It then keeps two references
 * into TRIBCADASTROIMOBILIARIO in step: the main pair TIPOCADASTRO,CADASTROGERAL with
 * CADASTROGERAL_IDKEY, and the englobado pair TIPOCADASTRO_ENGLOBADO,CADASTROGERAL_ENGLOBADO with
 * CADASTROGERAL_ENGLOBADO_IDKEY. Both reuse the same two queries and differ only in which newRow
 * columns feed and receive them.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOENGLOBADO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // Only a null IDKEY is replaced from the sequence.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOENGLOBADO_ID" ) );

        // The row column CADASTROGERAL_IDKEY is matched against
        // TRIBCADASTROIMOBILIARIO.TRIBCADASTROGERAL_IDKEY in the queries below.
        boolean hasChangedCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL,CADASTROGERAL_IDKEY", oldRow, newRow );
        boolean hasChangedLegCADASTROGERALIDKEY = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdCADASTROGERALIDKEY = hasChanged( "CADASTROGERAL_IDKEY", oldRow, newRow );
        // These flags are taken before either lookup runs, so filling the main reference cannot
        // alter the englobado decision.
        boolean hasChangedCADASTROGERALENGLOBADO = hasChanged( "TIPOCADASTRO_ENGLOBADO,CADASTROGERAL_ENGLOBADO,CADASTROGERAL_ENGLOBADO_IDKEY", oldRow, newRow );
        boolean hasChangedLegCADASTROGERALENGLOBADO = hasChanged( "TIPOCADASTRO_ENGLOBADO,CADASTROGERAL_ENGLOBADO", oldRow, newRow );
        boolean hasChangedIdCADASTROGERALENGLOBADO = hasChanged( "CADASTROGERAL_ENGLOBADO_IDKEY", oldRow, newRow );
        if ( hasChangedCADASTROGERALIDKEY )
        {
          // Key before pair: a changed CADASTROGERAL_IDKEY rewrites TIPOCADASTRO,CADASTROGERAL
          // from the stored row.
          if ( hasChangedIdCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow, "CADASTROGERAL_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegCADASTROGERALIDKEY )
            attrBySql( conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "CADASTROGERAL_IDKEY" );
        }

        // This runs whether or not the main block ran, so one update can issue two queries against
        // TRIBCADASTROIMOBILIARIO.
        if ( hasChangedCADASTROGERALENGLOBADO )
        {
          // The selected TIPOCADASTRO,CADASTROGERAL land in the _ENGLOBADO columns, and in the
          // other direction those columns feed the placeholders.
          if ( hasChangedIdCADASTROGERALENGLOBADO )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow, "CADASTROGERAL_ENGLOBADO_IDKEY", "TIPOCADASTRO_ENGLOBADO,CADASTROGERAL_ENGLOBADO" );
          else if ( hasChangedLegCADASTROGERALENGLOBADO )
            attrBySql( conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO_ENGLOBADO,CADASTROGERAL_ENGLOBADO", "CADASTROGERAL_ENGLOBADO_IDKEY" );
        }
    }
}
