/*
 * Declares a custom operation that clears import errors between two dates.
 */
package br.com.ralronex.tributos.repository.simam;

import java.time.LocalDate;

public interface ErrosImportacaoSIMAMCustomRepository {

    void clearErrosImportacao(LocalDate dataInicial, LocalDate dataFinal);

}
