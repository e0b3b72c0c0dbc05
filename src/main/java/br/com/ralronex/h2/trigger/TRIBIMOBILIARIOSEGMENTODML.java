/*
 * Keeps a three-part reference to TRIBIMOBILIARIOSEGMENTO consistent:
 * TIPOCADASTRO,CADASTROGERAL,SEQUENCIA and TRIBIMOBILIARIOSEGMENTO_IDKEY. Unlike the other
 * triggers it never assigns IDKEY, and it only derives one form of the reference from the other.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBIMOBILIARIOSEGMENTODML extends TriggerBase {
    @Override
    public void fireTrigger( Connection conn, Object[] oldRow, Object[] newRow ) {
        // SEQUENCIA is part of the compared set, so changing only SEQUENCIA also triggers the
        // pair-to-key lookup.
        boolean hasChangedTRIBIMOBILIARIOSEGMENT = hasChanged( "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA,TRIBIMOBILIARIOSEGMENTO_IDKEY", oldRow, newRow );
        boolean hasChangedLegTRIBIMOBILIARIOSEGMENT = hasChanged( "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", oldRow, newRow );
        boolean hasChangedIdTRIBIMOBILIARIOSEGMENT = hasChanged( "TRIBIMOBILIARIOSEGMENTO_IDKEY", oldRow, newRow );
        if ( hasChangedTRIBIMOBILIARIOSEGMENT )
        {
          // When the key and any of the three natural columns change together, the key lookup wins
          // and rewrites all three columns from the stored segment.
          if ( hasChangedIdTRIBIMOBILIARIOSEGMENT )
            attrBySql( conn, "SELECT TIPOCADASTRO,CADASTROGERAL,SEQUENCIA FROM TRIBIMOBILIARIOSEGMENTO WHERE IDKEY = ?", newRow, "TRIBIMOBILIARIOSEGMENTO_IDKEY", "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA" );
          else if ( hasChangedLegTRIBIMOBILIARIOSEGMENT )
            attrBySql( conn, "SELECT IDKEY FROM TRIBIMOBILIARIOSEGMENTO WHERE TIPOCADASTRO = ? AND CADASTROGERAL = ? AND SEQUENCIA = ?", newRow, "TIPOCADASTRO,CADASTROGERAL,SEQUENCIA", "TRIBIMOBILIARIOSEGMENTO_IDKEY" );
        }
    }
}
