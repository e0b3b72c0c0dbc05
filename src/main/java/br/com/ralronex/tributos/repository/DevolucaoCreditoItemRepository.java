/*
 * Spring Data repository for DevolucaoCreditoItem rows, keyed by the composite
 * DevolucaoCreditoItemId, whose JPQL queries project straight into DTOs instead of loading
 * entities. Two queries start from a PagamentoBoleto, follow its pagamentosDebito links to the
 * debit installment-tax rows it paid, and compute the amount still open for return as paid minus
 * already returned. The other two queries report which refunds in a given situation already
 * reference given credit payments or given payments.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.dto.devolucaocredito.CreditoDevolucaoVinculoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.PagamentoDevolucaoVinculoDTO;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Queries reach the parent refund through id.devolucaoCredito, so its situation and number live on
 * the composite key rather than on the item itself.
 */
@Repository
public interface DevolucaoCreditoItemRepository extends CrudRepository<DevolucaoCreditoItem, DevolucaoCreditoItemId> {

	/**
	 * Lists every debit row paid by one payment, limited to one tipoCadastro/cadastroGeral, sorted
	 * by the full debit key. The balance column treats nulls as zero: valorPago 100 and
	 * valorDevolvido 30 give 70, and valorPago 100 with a null valorDevolvido gives 100. The WHERE
	 * conditions on rec drop any row where the join found no debit, so only linked debits come
	 * back. The Divida join only supplies the description, which is null when no Divida matches.
	 */
	@Query("SELECT new br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO"
			+ "(rec.entidade, rec.exercicio, rec.tipoCadastro, rec.cadastroGeral, rec.divida, rec.subDivida, rec.parcela, rec.tributo, g.descricao, rec.id, b.id.idPagamentoBoleto,  (coalesce(b.valorPago,0)-coalesce(b.valorDevolvido,0))) "
			+ "FROM PagamentoBoleto a "
			+ "LEFT OUTER JOIN a.pagamentosDebito b "
			+ "LEFT OUTER JOIN b.id.debitoParcelaTributo rec "
			+ "LEFT OUTER JOIN Divida g ON ( rec.entidade = g.entidade AND rec.exercicio = g.exercicio AND rec.divida = g.divida ) "
			+ "WHERE a.pagamento.id.entidade = :entidade "
			+ "AND a.pagamento.id.exercicioPagamento = :exercicioPagamento "
			+ "AND a.pagamento.id.pagamento = :pagamento "
			+ "AND rec.tipoCadastro = :tipoCadastro "
			+ "AND rec.cadastroGeral = :cadastroGeral "
			+ "ORDER BY rec.entidade, rec.exercicio, rec.tipoCadastro, rec.cadastroGeral, rec.divida, rec.subDivida, rec.parcela, rec.tributo")
	public List<DebitoDevolucaoCreditoItemDTO> getDebitos( @Param("entidade") Long entidade, @Param("exercicioPagamento") Long exercicioPagamento, @Param("pagamento") Long pagamento, @Param("tipoCadastro") Long tipoCadastro, @Param("cadastroGeral") Long cadastroGeral );

	/**
	 * Narrows the same join to one debit installment-tax, reusing :entidade for both the payment
	 * and the debit. The result is a single DTO, so Spring Data returns null when nothing matches
	 * and raises an error if the filters match more than one row.
	 */
	@Query("SELECT new br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO"
			+ "(rec.id, b.id.idPagamentoBoleto,  (coalesce(b.valorPago,0)-coalesce(b.valorDevolvido,0))) "
			+ "FROM PagamentoBoleto a "
			+ "LEFT OUTER JOIN a.pagamentosDebito b "
			+ "LEFT OUTER JOIN b.id.debitoParcelaTributo rec "
			+ "LEFT OUTER JOIN Divida g ON ( rec.entidade = g.entidade AND rec.exercicio = g.exercicio AND rec.divida = g.divida ) "
			+ "WHERE a.pagamento.id.entidade = :entidade "
			+ "AND a.pagamento.id.exercicioPagamento = :exercicioPagamento "
			+ "AND a.pagamento.id.pagamento = :pagamento "
			+ "AND rec.entidade = :entidade "
			+ "AND rec.exercicio = :exercicioDebito "
			+ "AND rec.parcela = :parcela "
			+ "AND rec.tipoCadastro = :tipoCadastro "
			+ "AND rec.cadastroGeral = :cadastroGeral "
			+ "AND rec.divida = :divida "
			+ "AND rec.subDivida = :subDivida "
			+ "AND rec.tributo = :receita "
			+ "ORDER BY rec.entidade, rec.exercicio, rec.tipoCadastro, rec.cadastroGeral, rec.divida, rec.subDivida, rec.parcela, rec.tributo")
	public DebitoDevolucaoCreditoItemDTO getInfoDebito( @Param("entidade") Long entidade, 
			                                            @Param("exercicioPagamento") Long exercicioPagamento, 
			                                            @Param("pagamento") Long pagamento, 
			                                            @Param("exercicioDebito") Long exercicioDebito, 
			                                            @Param("tipoCadastro") Long tipoCadastro, 
			                                            @Param("cadastroGeral") Long cadastroGeral, 
			                                            @Param("parcela") Long parcela, 
			                                            @Param("divida") Long divida, 
			                                            @Param("subDivida") Long subDivida, 
			                                            @Param("receita") String receita );
	
	/**
	 * For the given credit payment ids, returns distinct pairs of credit payment id and refund
	 * number, but only for refunds currently in the given situation.
	 */
	@Query("select distinct new br.com.ralronex.tributos.dto.devolucaocredito.CreditoDevolucaoVinculoDTO(i.pagamentoCredito.id, i.id.devolucaoCredito.devolucaocredito) "
		 + "from DevolucaoCreditoItem i "
		 + "where i.pagamentoCredito.id in :ids "
		 + "and i.id.devolucaoCredito.situacao = :situacao")
	public List<CreditoDevolucaoVinculoDTO> findVinculoPagamentoCreditoEmDevolucaoBySituacao(@Param("ids") Collection<Long> ids, 
																						@Param("situacao") SituacaoDevolucaoCredito situacao);

	/**
	 * Matches whole Pagamento entities in the collection and returns each payment's composite key
	 * with the refund number, de-duplicated, for refunds in the given situation.
	 */
	@Query("select distinct new br.com.ralronex.tributos.dto.devolucaocredito.PagamentoDevolucaoVinculoDTO"
	     + "(i.pagamento.id.entidade, i.pagamento.id.exercicioPagamento, i.pagamento.id.pagamento, i.id.devolucaoCredito.devolucaocredito) "
		 + "from DevolucaoCreditoItem i "
		 + "where i.pagamento in :pagamentos "
		 + "and i.id.devolucaoCredito.situacao = :situacao")
	public List<PagamentoDevolucaoVinculoDTO> findVinculoPagamentoEmDevolucaoBySituacao(@Param("pagamentos") Collection<Pagamento> pagamentos, 
			                                                                          @Param("situacao") SituacaoDevolucaoCredito situacao);

}
