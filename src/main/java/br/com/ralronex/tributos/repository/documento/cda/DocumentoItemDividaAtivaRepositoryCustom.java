/*
 * Declares custom JDBC queries over documento items of dívida ativa, each keyed by entidade,
 * exercício and documento. DocumentoItemDividaAtivaRepositoryImpl implements them.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoCdaDTO;

import java.util.List;

public interface DocumentoItemDividaAtivaRepositoryCustom {

    List<DocumentoItemDividaAtivaId> findIdsDiferentesDeAberto(Long entidade, Long exercicio, Long documento);

    AcrescimoCdaDTO findAcrescimosCdaItem(Long entidade, Long exercicio, Long documento, Long sequenciaItem);

    Long findSequence(Long entidade, Long exercicio, Long documento);
}
