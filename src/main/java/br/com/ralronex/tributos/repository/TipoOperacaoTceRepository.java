/*
 * Repository for TipoOperacaoTce with derived single-record lookups by descricao, by uf where
 * tipoOperacaoPadrao is true, and by uf together with classificacaoOperacaoTce.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;

public interface TipoOperacaoTceRepository extends CrudRepository<TipoOperacaoTce, Long> {

    TipoOperacaoTce findByDescricao(String descricao);

    TipoOperacaoTce findByUfAndTipoOperacaoPadraoIsTrue(String uf);

    TipoOperacaoTce findByUfAndClassificacaoOperacaoTce(String uf, Long classificacaoOperacaoTce);

}
