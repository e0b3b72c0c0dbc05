/*
 * Common contract for carnê situation changes: altera applies the change and returns the carnê.
 */
package br.com.ralronex.tributos.service.carne;

import br.com.ralronex.tributos.domain.Carne;

public interface AlteraSituacaoCarne {

    Carne altera();

}
