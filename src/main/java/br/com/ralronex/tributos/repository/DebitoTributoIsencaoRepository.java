/*
 * Reads the exemptions applied to one debito tax row and returns them as flat consultation DTOs.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.DebitoTributoIsencaoId;
import br.com.ralronex.tributos.dto.DebitoTributoIsencaoConsultaDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoTributoIsencaoRepository extends CrudRepository<DebitoTributoIsencao, DebitoTributoIsencaoId> {

    /**
     * Builds DebitoTributoIsencaoConsultaDTO through its constructor, so the select list order
     * must match that constructor's parameters. The inner joins drop exemption rows that lack an
     * isencao or a tributo, and results are sorted by isencao id.
     */
    @Query("select new br.com.ralronex.tributos.dto.DebitoTributoIsencaoConsultaDTO( " +
            "debitoTributoIsencao.idDebitoReceitaIsencao, " +
            "              tributo.idDebitoReceita, " +
            "              debitoTributoIsencao.id.tributo, " +
            "              debitoTributoIsencao.id.isencao, " +
            "              isencao.descricao, " +
            "              debitoTributoIsencao.valorIsencao)" +
            " from DebitoTributoIsencao debitoTributoIsencao " +
            " join debitoTributoIsencao.isencao isencao " +
            " join debitoTributoIsencao.tributo tributo " +
            " where tributo.idDebitoReceita = :idDebitoTributo " +
            " order by isencao.id")
    List<DebitoTributoIsencaoConsultaDTO> findIsencoesByDebitoTributo(@Param("idDebitoTributo") Long idDebitoTributo);
}
