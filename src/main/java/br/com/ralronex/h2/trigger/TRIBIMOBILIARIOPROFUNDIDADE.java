/*
 * Fills a null IDKEY from S_TRIBIMOBILIARIOPROFUNDIDADE_, then keeps TIPOCADASTRO,CADASTROGERAL
 * and TRIBCADASTROIMOBILIARIO_IDKEY consistent through lookups in TRIBCADASTROIMOBILIARIO.
 * Whichever form the statement changed decides which query runs and which columns of newRow are
 * overwritten.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOPROFUNDIDADE extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // A supplied IDKEY is never replaced.
        if ( isNull( getValueByName( "IDKEY", newRow ) ) )
            setValueByName( "IDKEY", newRow, getSequenceNextVal( conn, "S_TRIBIMOBILIARIOPROFUNDIDADE_" ) );

        // Unless one of the three reference columns changed, neither query runs.
        boolean hasChangedTRIBCADASTROIMOBILIARI = hasChanged( "TIPOCADASTRO,CADASTROGERAL,TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBCADASTROIMOBILIARI = hasChanged( "TIPOCADASTRO,CADASTROGERAL", oldRow, newRow );
        boolean hasChangedIdTRIBCADASTROIMOBILIARI = hasChanged( "TRIBCADASTROIMOBILIARIO_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBCADASTROIMOBILIARI )
        {
          // TRIBCADASTROIMOBILIARIO_IDKEY is compared with
          // TRIBCADASTROIMOBILIARIO.TRIBCADASTROGERAL_IDKEY. When the key and the pair both
          // change, the key lookup runs alone and overwrites the pair.
          if ( hasChangedIdTRIBCADASTROIMOBILIARI )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL FROM TRIBCADASTROIMOBILIARIO WHERE TRIBCADASTROGERAL_IDKEY = ?", newRow, "TRIBCADASTROIMOBILIARIO_IDKEY", "TIPOCADASTRO,CADASTROGERAL" );
          else if ( hasChangedLegTRIBCADASTROIMOBILIARI )
            attrBySql( conn, "SELECT TRIBCADASTROGERAL_IDKEY FROM TRIBCADASTROIMOBILIARIO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ?", newRow, "TIPOCADASTRO,CADASTROGERAL", "TRIBCADASTROIMOBILIARIO_IDKEY" );
        }
    }
}
