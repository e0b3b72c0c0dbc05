/*
 * Repository for DevolucaoCredito entities with Long ids, plus one aggregate query that tells
 * whether everything paid for a debit installment has already been returned.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DevolucaoCreditoRepository extends CrudRepository<DevolucaoCredito, Long> {

	/**
	 * Sums paid and returned values over every PagamentoDebito of the installment across all its
	 * tributos and yields 'true' when the difference is zero. For example, payments of 50 and 50
	 * with 100 returned give true. With no matching rows both sums are null and coalesce to 0, so
	 * the result is also true.
	 */
	@Query("Select CASE WHEN coalesce(sum(a.valorPago),0) - coalesce(sum(a.valorDevolvido),0) = 0 THEN 'true' ELSE 'false' END "
			+ "from PagamentoDebito a "
			+ "left outer join a.id.debitoParcelaTributo rec on a.id.debitoParcelaTributo = rec.id "
			+ "Where rec.entidade = :entidade and rec.exercicio = :exercicio and rec.tipoCadastro = :tipoCadastro and rec.cadastroGeral = :cadastroGeral and rec.divida = :divida and rec.subDivida = :subDivida and rec.parcela = :parcela")
	public Boolean confirmDevolucao( @Param("entidade") Long entidade,
									                @Param("exercicio") Long exercicio,
									                @Param("tipoCadastro") Long tipoCadastro,
									                @Param("cadastroGeral") Long cadastroGeral,
									                @Param("divida") Long divida,
									                @Param("subDivida") Long subDivida,				
									                @Param("parcela") Long parcela);
	
}
