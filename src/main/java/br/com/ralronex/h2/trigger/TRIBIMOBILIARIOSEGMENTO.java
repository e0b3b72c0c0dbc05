/*
 * Gives the row an IDKEY from S_TRIBIMOBILIARIOSEGMENTO_ID when it has none. It then keeps
 * TIPOCADASTRO,CADASTROGERAL and TRIBCADASTROIMOBILIARIO_IDKEY in agreement through
 * TRIBCADASTROIMOBILIARIO, querying from whichever form changed and filling the other form in
 * newRow.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOSEGMENTO extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // The sequence is used only when IDKEY is null.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOSEGMENTO_ID" ) );

        // All three columns are checked together first, so an unrelated update issues no query.
        boolean hasChangedTRIBCADASTROIMOBILIARI = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROIMOBILIARI = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROIMOBILIARI = hasChanged( "TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROIMOBILIARI )
        {
          // The key column is matched against TRIBCADASTROIMOBILIARIO.TRIBCADASTROGERAL_IDKEY. A
          // changed key takes precedence, and the pair-to-key query runs only if the key is
          // unchanged.
          if ( hasChangedIdTRIBCADASTROIMOBILIARI )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow, "TRIBCADASTROIMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROIMOBILIARI )
            attrBySql( conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROIMOBILIARIO_IDKEY" );
        }
    }
}
