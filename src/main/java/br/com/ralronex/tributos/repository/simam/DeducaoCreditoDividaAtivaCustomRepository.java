/*
 * Declares read queries over dívida ativa credit deductions for an entity and a date range. The
 * @Param names give the named parameters an implementation binds.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface DeducaoCreditoDividaAtivaCustomRepository {

	/**
	 * Returns the deductions already loaded for the entity within the date range.
	 */
	List<DeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(@Param("entidade") Long entidade,
																								 @Param("dataInicial") LocalDate dataInicial,
																								 @Param("dataFinal") LocalDate dataFinal);

	/**
	 * Finds deduction entries for one person within the entity and date range.
	 */
	List<DeducaoDividaAtivaDTO> findLancamentos(@Param("idPessoa") Long idPessoa, @Param("entidade") Long entidade,
			@Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    /**
     * Same entity and date filters as above without a person, returning the file-maintenance DTO.
     */
    List<DeducaoCreditoDividaAtivaMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                           @Param("dataInicial") LocalDate dataInicial,
                                                           @Param("dataFinal") LocalDate dataFinal);
}
