/*
 * Declares three read queries over credit deductions, each filtered by entity and an
 * inclusive-or-not date range defined in its SQL script. The @Param names are the keys the
 * implementation binds.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface DeducaoCreditoCustomRepository {

	List<DeducaoCreditoCargaExistenteDTO> getCargaExistenteDeducaoCredito(@Param("entidade") Long entidade,
			@Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

	/**
	 * Adds a person filter on top of entity and dates.
	 */
	List<DeducaoCreditoDTO> findLancamentos(@Param("idPessoa") Long idPessoa, @Param("entidade") Long entidade,
			@Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    /**
     * Same entity and date filters, returning the file-maintenance DTO shape.
     */
    List<DeducaoCreditoMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                @Param("dataInicial") LocalDate dataInicial,
                                                @Param("dataFinal") LocalDate dataFinal);
}
