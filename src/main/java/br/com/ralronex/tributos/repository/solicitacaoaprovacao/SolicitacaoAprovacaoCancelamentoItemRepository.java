/*
 * Spring Data repository for cancellation-approval items, with two JPQL projections that link each
 * item to its debit installment-tax row through the stored id, not through a mapped association.
 * Both projections count only items whose parent approval request is in situation PENDENTE.
 */
package br.com.ralronex.tributos.repository.solicitacaoaprovacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItem;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoKeyDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SolicitacaoAprovacaoCancelamentoItemRepository
		extends CrudRepository<SolicitacaoAprovacaoCancelamentoItem, Long> {

	/**
	 * Returns one DTO per matching item whose id is in the list and whose request is pending.
	 * There is no distinct, so an installment referenced by two pending items shows up twice. The
	 * situation is a fixed literal here, not a parameter.
	 */
	@Query("select new br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO("
			+ "	dpt.entidade, dpt.exercicio, dpt.tipoCadastro, "
			+ "	dpt.cadastroGeral, dpt.divida, dpt.subDivida, "
			+ "	dpt.parcela, dpt.tributo) "
			+ "from SolicitacaoAprovacaoCancelamentoItem s "
			+ "	join s.solicitacaoAprovacao sa "
			+ "	join DebitoParcelaTributo dpt on s.idDebitoParcelaTributo = dpt.id "
			+ "where s.idDebitoParcelaTributo in (:ids) and sa.situacao = 'PENDENTE'")
	List<DebitoParcelaTributoDTO> findDebitoParcelaPendentesByIdsDebitoParcelaTributoAndSituacao(@Param("ids") List<Long> ids);

	/**
	 * Returns the distinct installment keys still pending for one registration, identified by the
	 * pair of registration type and general registration. Duplicates across items or requests are
	 * collapsed by distinct.
	 */
	@Query("select distinct new br.com.ralronex.tributos.dto.DebitoParcelaTributoKeyDTO("
			+ "	dpt.entidade, dpt.exercicio, dpt.tipoCadastro, "
			+ "	dpt.cadastroGeral, dpt.divida, dpt.subDivida, "
			+ "	dpt.parcela, dpt.tributo) "
			+ "from SolicitacaoAprovacaoCancelamentoItem s "
			+ "	join s.solicitacaoAprovacao sa "
			+ "	join DebitoParcelaTributo dpt on s.idDebitoParcelaTributo = dpt.id "
			+ "where sa.situacao = 'PENDENTE' and dpt.tipoCadastro = :tipoCadastro and dpt.cadastroGeral = :cadastroGeral")
	List<DebitoParcelaTributoKeyDTO> findKeysPendentesByTipoCadastroAndCadastroGeral(@Param("tipoCadastro") Long tipoCadastro,
																					 @Param("cadastroGeral") Long cadastroGeral);

}
