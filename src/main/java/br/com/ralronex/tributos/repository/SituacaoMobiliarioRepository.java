/*
 * Spring Data repository for SituacaoMobiliario, found by exact description or listed where the
 * related type's encerramento flag is false.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;

import java.util.List;

public interface SituacaoMobiliarioRepository extends CrudRepository<SituacaoMobiliario, Long> {
    SituacaoMobiliario findByDescricao(String descricao);

    List<SituacaoMobiliario> findByTipoSituacaoMobiliarioEncerramentoFalse();
}
