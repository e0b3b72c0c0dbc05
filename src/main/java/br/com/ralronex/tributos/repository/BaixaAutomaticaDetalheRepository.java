/*
 * Queries over BaixaAutomaticaDetalhe lines, most of them scoped to one lote given by entidade,
 * exercicio and lote number. They count inconsistent lines, list the lines still to verify, sum
 * values, check whether every line is settled or still editable, find the highest sequence number
 * and test whether a discount may be applied. Lookups by boleto cover single lines across lotes.
 * The CNPJ lookups come from the custom interface this repository also extends.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BaixaAutomaticaDetalheRepository extends CrudRepository<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalheId>, BaixaAutomaticaDetalheRepositoryCustom {

	/**
	 * Native SQL that joins each line to its tribtipomensagem row. It counts the lote's lines
	 * whose classification, uppercased, is neither C nor P, and whose tipomensagem is not 14.
	 */
	@Query(value = "select count(*) inconsistencia from tribbaixaautomaticadetalhe bad inner join tribtipomensagem tm on tm.tipomensagem = bad.tipomensagem where bad.entidade = :entidade and bad.exercicio = :exercicio and bad.lote = :lote and UPPER(tm.classificacao) not in('C','P') and tm.tipomensagem <> 14", nativeQuery = true)
	Long countInconsistenciasLote(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("lote") Long lote);

	/**
	 * Returns every line of the given lote, in no declared order.
	 */
	List<BaixaAutomaticaDetalhe> findByPagamentoLote(PagamentoLote pagamentoLote);

	/**
	 * Returns only the ids of lines in the IMPORTADO or ERRO situation, ordered by
	 * sequenciaArquivo so they come in file order.
	 */
	@Query("select bad.id " +
		   " from BaixaAutomaticaDetalhe bad " +
		   " where bad.id.entidade = :entidade " +
		   "   and bad.id.exercicio = :exercicio " +
		   "   and bad.id.lote = :lote " +
		   " and bad.situacao in (br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.IMPORTADO, " +
		   "                      br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.ERRO) " +
		   " order by bad.id.sequenciaArquivo ")
	List<BaixaAutomaticaDetalheId> findByPagamentoLoteParaVerificacao(Long entidade, Long exercicio, Long lote);

	/**
	 * Sums valor and valorPago over the lote into one DTO. A lote with no lines gives null sums,
	 * not zero.
	 */
	@Query("select new br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO(sum(t.valor),sum(t.valorPago)) " +
			"      from BaixaAutomaticaDetalhe t " +
			"      where t.pagamentoLote.id = :pagamentoLoteId")
	TotalizadoresBaixaAutomaticaDTO findValoresByPagamentoLoteId(@Param("pagamentoLoteId") PagamentoLoteId pagamentoLoteId);


	/**
	 * Compares the 17 characters starting at position 462 (1-based) of the raw detalhe text with
	 * the given sequence, among PAGO or CREDITO_CONTRIBUINTE lines. Distinct collapses repeats of
	 * the same boleto, but two different boletos make the single result fail.
	 */
	@Query("select distinct bad.boleto " +
			"         from BaixaAutomaticaDetalhe bad " +
			"        where substring(bad.detalhe, 462, 17) = :sequencia " +
			"          and bad.situacao in (br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.PAGO, br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.CREDITO_CONTRIBUINTE) ")
	Optional<Bloqueto> getBoletoPagoSuperSimples(@Param("sequencia") String sequencia);

	/**
	 * Returns true when no line of the lote has a situacao outside the given collection. An empty
	 * lote also gives true.
	 */
	@Query("select CASE when count(*) > 0 THEN false ELSE true  end\n" +
			"from BaixaAutomaticaDetalhe bad\n" +
			"where bad.id.entidade = :entidade\n" +
			"and bad.id.exercicio = :exercicio\n" +
			"and bad.id.lote = :lote\n" +
			"and bad.situacao not in :sequenciasBaixadas")
	Boolean todasSequenciasBaixadas(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("lote") Long lote, @Param("sequenciasBaixadas") Collection<ClassificacaoTipoMensagem> sequenciasBaixadas);

	/**
	 * Returns true when none of the lote's lines is PAGO, PAGO_DUPLICIDADE or
	 * CREDITO_CONTRIBUINTE. An empty lote also gives true.
	 */
	@Query("select count(bad) = 0 " +
			" from BaixaAutomaticaDetalhe bad" +
			" where bad.id.entidade = :entidade " +
			" and bad.id.exercicio = :exercicio " +
			" and bad.id.lote = :lote " +
			" and bad.situacao in (br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.PAGO, " +
			"  br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.PAGO_DUPLICIDADE,  " +
			"  br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.CREDITO_CONTRIBUINTE) ")
	Boolean todasSequenciasPermitemEdicao(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("lote") Long lote);

	/**
	 * Returns true once any detail line references the given boleto, in any lote.
	 */
	boolean existsByBoleto(Bloqueto bloqueto);

	/**
	 * Coalesce turns the null max of an empty lote into 0. For example, lines numbered 1 to 5 give
	 * 5, and an empty lote gives 0.
	 */
	@Query("select coalesce(max(bad.id.sequenciaArquivo),0) from BaixaAutomaticaDetalhe bad where bad.pagamentoLote.id = :idLote")
	Long getUltimaSequenciaLote(@Param("idLote") PagamentoLoteId idLote);

	/**
	 * Returns true if at least one line of the lote has a tipoMensagem with
	 * permiteConcederDesconto set to true.
	 */
	@Query(" SELECT  case when count(*) > 0 then true else false end " +
			" FROM BaixaAutomaticaDetalhe b " +
			"  JOIN b.tipoMensagem tm " +
			" WHERE b.id.lote = :lote " +
			"  AND b.id.exercicio = :exercicio " +
			"  AND b.id.entidade = :entidade " +
			"  AND tm.permiteConcederDesconto IS TRUE")
	boolean podeAplicarDesconto(@Param("entidade") Long entidade,
								@Param("exercicio") Long exercicio,
								@Param("lote") Long lote
	);

}
