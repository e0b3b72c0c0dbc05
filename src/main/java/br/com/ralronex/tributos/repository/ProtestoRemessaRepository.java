/*
 * Repository for protest remittances. It counts and names the files sent on a date for a
 * remittance type, and it loads a remittance by id only when its file UUID also matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoRemessaRepository extends CrudRepository<ProtestoRemessa, Long> {

    @Query("select count(1) from ProtestoRemessa pr where pr.arqenvData = ?1 and pr.tipoRemessa = ?2")
    Long getQtdRemessaPorData(LocalDate arqenvData, SituacaoProtestoTipoRemessa tipoRemessa);

    /**
     * Rows with a null file name are skipped, so this list can be shorter than the count from
     * getQtdRemessaPorData.
     */
    @Query("select pr.arqenvArquivonome from ProtestoRemessa pr where pr.arqenvData = ?1 and pr.tipoRemessa = ?2 and pr.arqenvArquivonome is not null"
    )
    List<String> findArqenvArquivonomeByArqenvDataAndTipoRemessa(LocalDate arqenvData, SituacaoProtestoTipoRemessa tipoRemessa);

    /**
     * Empty when the id exists but its stored arqenvIdArquivo differs from the given UUID.
     */
    @Query("SELECT pr FROM ProtestoRemessa pr WHERE pr.id = ?1 AND pr.arqenvIdArquivo = ?2")
    Optional<ProtestoRemessa> findByIdProtestoAndIdArquivo(Long id, UUID arqenvIdArquivo);
}
