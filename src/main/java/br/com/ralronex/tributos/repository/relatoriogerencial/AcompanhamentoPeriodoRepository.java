/*
 * Loads summaries for one month from AnaliseArrecadacao, projecting each row straight into a
 * ResumoAnaliseArrecadacaoDTO whose three totals are computed in the database.
 */
package br.com.ralronex.tributos.repository.relatoriogerencial;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacaoId;
import br.com.ralronex.tributos.dto.relatoriogerencial.ResumoAnaliseArrecadacaoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AcompanhamentoPeriodoRepository extends CrudRepository<AnaliseArrecadacao, AnaliseArrecadacaoId> {

	/**
	 * Each DTO gets the month, the date and the update timestamp, plus three sums: the nine ...Da
	 * columns, the nine ...Ex columns and the nine unsuffixed columns. Because the sums are done
	 * in SQL, a null in any one column makes that total null. BETWEEN includes both dates. With
	 * mes fixed, the ORDER BY sorts by date. The arguments must match a DTO constructor in this
	 * order and with these types.
	 */
	@Query("SELECT new br.com.ralronex.tributos.dto.relatoriogerencial.ResumoAnaliseArrecadacaoDTO(" +
	       "a.id.mes, a.id.data, a.dataAtualizacao, " +
	       "(a.iptuDa + a.issDa + a.itbiDa + a.melhoriaDa + a.taxasDa + a.outrosDa + a.cosipDa + a.impugnacaoDa + a.naoTribDa), " +
	       "(a.iptuEx + a.issEx + a.itbiEx + a.melhoriaEx + a.taxasEx + a.outrosEx + a.cosipEx + a.impugnacaoEx + a.naoTribEx), " +
	       "(a.iptu + a.iss + a.itbi + a.melhoria + a.taxas + a.outros + a.cosip + a.impugnacao + a.naoTrib)" +
	       ") " +
	       "FROM AnaliseArrecadacao a " +
	       "WHERE a.id.data BETWEEN :startDate AND :endDate " +
	       "AND a.id.mes = :mes " +
	       "ORDER BY a.id.mes, a.id.data")
	public List<ResumoAnaliseArrecadacaoDTO> findResumoAnaliseArrecadacaoByExercicioAndMes(@Param("startDate") LocalDate startDate,
	                                                                                        @Param("endDate") LocalDate endDate,
	                                                                                        @Param("mes") Long mes);

	
}
