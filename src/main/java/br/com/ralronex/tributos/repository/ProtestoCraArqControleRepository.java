/*
 * Spring Data repository for control records of CRA protest files, each identified in queries by
 * file type, file date and sequence number. Callers can test whether a record exists for that
 * triple, load it, or total the errors of all files of one type and date.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.enums.TipoArquivoCra;

import java.time.LocalDate;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoCraArqControleRepository extends CrudRepository<ProtestoCraArqControle, Long> {

    boolean existsByTipoArquivoAndDataArquivoAndSequencialArquivo(
            TipoArquivoCra tipoArquivo,
            LocalDate dataArquivo,
            Integer sequencialArquivo
    );

    /**
     * Returns null when no record matches the triple.
     */
    ProtestoCraArqControle findByTipoArquivoAndDataArquivoAndSequencialArquivo(
            TipoArquivoCra tipoArquivo,
            LocalDate dataArquivo,
            Integer sequencialArquivo
    );

    /**
     * coalesce turns the null sum of an empty match into 0, so the primitive long never receives
     * null. For example, files with 3 and 0 errors give 3, and no files give 0.
     */
    @Query("select coalesce(sum(c.quantidadeErros), 0) from ProtestoCraArqControle c where c.tipoArquivo = :tipoArquivo and c.dataArquivo = :dataArquivo")
    long sumQuantidadeErrosByTipoArquivoAndDataArquivo(@Param("tipoArquivo") TipoArquivoCra tipoArquivo,
                                                       @Param("dataArquivo") LocalDate dataArquivo);
}
