/*
 * Read-only view pairing a register sequence with its reversal date.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import java.time.LocalDate;

public interface LivroRegistroEstornoProjection {

    Long getSequencia();
    LocalDate getDataEstorno();
}
