/*
 * Persistence contract for ErrosImportacaoSIMAM entities keyed by Long, with a lookup by record id
 * and record type.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ErrosImportacaoSIMAMRepository extends CrudRepository<ErrosImportacaoSIMAM, Long> {

    /**
     * Returns all errors stored for one record of one SIM-AM type, as a list because a record can
     * carry several.
     */
    List<ErrosImportacaoSIMAM> findByIdRegistroAndIdentificadorArquivo(Long idRegistro, TipoRegistroSimAm identificadorArquivo);

}
