/*
 * Data access for the links between a cadastro and the formas de pagamento allowed for it, through
 * one native SQL lookup and one JPQL existence check.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.VinculoCadastroFormaPagamento;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface VinculoCadastroFormaPagamentoRepository extends CrudRepository<VinculoCadastroFormaPagamento, Long> {
	
	/**
	 * Native SQL on table tribvinculocadastroformapag that returns raw formapagamento ids, not
	 * entities. All five filters are equalities, so a null argument matches no row, and the same
	 * id appears once for each matching link row.
	 */
	@Query(value = "select formapagamento from tribvinculocadastroformapag where "
			+ "entidade = :entidade "
			+ "and exercicio = :exercicio "
			+ "and guiarecolhimento = :guiarecolhimento "
			+ "and tipocadastro = :tipocadastro "
			+ "and cadastrogeral = :cadastrogeral",
			nativeQuery = true)
	List<Long> findFormasDePagamentoDisponiveis(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("guiarecolhimento") Long guiaRecolhimento, @Param("tipocadastro") Long tipoCadastro, @Param("cadastrogeral") Long cadastroGeral);
	

	/**
	 * Compares divida and formaPagamento as entities and cadastroGeral by its id. The result is
	 * true when at least one matching link exists.
	 */
	@Query("select count(1) > 0 from VinculoCadastroFormaPagamento where cadastroGeral.id = :id " +
			" and divida = :divida " +
			" and formaPagamento = :formaPagamento ")
	boolean existsVinculoByIdCadastroGeralAndDividaAndFormaPagamento(@Param("id") Long id,
																	 @Param("divida") Divida divida,
																	 @Param("formaPagamento") FormaPagamento formaPagamento);

}
