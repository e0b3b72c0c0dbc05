package br.com.ralronex.tributos.repository.simam;

import java.time.LocalDate;

/**
 * Custom JDBC part of the monthly movement repository.
 */
public interface MovimentacaoMensalCustomRepository {

    /**
     * Deleta os registros caso encontrados dentro do periodo.
     */
    void clearMovimentacao(Long entidade, LocalDate dataInicial, LocalDate dataFinal);
}
