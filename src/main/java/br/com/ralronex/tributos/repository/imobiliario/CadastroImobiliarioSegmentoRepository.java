/*
 * Persistence access for CadastroImobiliarioSegmento entities, plus a lookup of every segment of
 * one cadastro.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;

import java.util.List;

public interface CadastroImobiliarioSegmentoRepository extends CrudRepository<CadastroImobiliarioSegmento, Long> {

    /**
     * The cadastro is identified by tipo and cadastro geral number rather than by id; the list is
     * empty when there are no segments.
     */
    List<CadastroImobiliarioSegmento> findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);
}
