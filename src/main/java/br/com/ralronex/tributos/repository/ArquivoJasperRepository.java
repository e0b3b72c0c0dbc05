/*
 * CRUD repository for ArquivoJasper entities, looked up by their TipoArquivoJasper.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;

import java.util.Optional;

public interface ArquivoJasperRepository extends CrudRepository<ArquivoJasper, Long> {

    /**
     * Returns empty when no file has that type, and fails when more than one does.
     */
    Optional<ArquivoJasper> findByTipoArquivoJasper(TipoArquivoJasper tipoArquivoJasper);
}
