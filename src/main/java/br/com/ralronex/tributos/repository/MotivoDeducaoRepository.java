/*
 * Queries deduction motives in four ways: by exact description, by description fragment as a paged
 * DTO projection, by TCE operation classification, and through a native check of whether a motive
 * already appears in movement details.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.MotivoDeducaoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface MotivoDeducaoRepository extends CrudRepository<MotivoDeducao, Long> {

    MotivoDeducao findByDescricao(String descricao);

    /**
     * Counts rows for the motive in TRIBMOTIVODESCONTO that have at least one
     * TRIBMOVIMENTACAODETALHE row with the same entity, exercise and motive. It answers the text
     * 'true' when the count is above zero and 'false' otherwise.
     */
    @Query(value = "SELECT CASE WHEN COUNT(A.MOTIVODESCONTO) > 0 THEN 'true' ELSE 'false' END AS VALIDAMOTIVO " +
            "FROM TRIBMOTIVODESCONTO A WHERE A.MOTIVODESCONTO = ?1 " +
            "AND EXISTS (" +
            "SELECT 1 FROM TRIBMOVIMENTACAODETALHE B WHERE A.ENTIDADE=B.ENTIDADE AND A.EXERCICIO = B.EXERCICIO AND A.MOTIVODESCONTO=B.MOTIVODESCONTO" +
            ")", nativeQuery = true
    )
    Boolean existsMotivoMovimentacao(Long motivoDeducao);

    /**
     * Makes a case-insensitive substring match on descricao, limited to the given exercise and
     * entity; the fragment 'isen' matches any description containing ISEN in any case.
     */
    @Query("select new br.com.ralronex.tributos.dto.MotivoDeducaoDTO(md.id, md.entidade, md.descricao, md.exercicio, md.tipoDeducao) " +
            "from MotivoDeducao md " +
            "where md.exercicio = :exercicio " +
            "and md.entidade = :entidade " +
            "and lower (md.descricao) like lower (concat('%',:descricao,'%'))")
    Page<MotivoDeducaoDTO> findByEntidadeExercicioAndDescricao(@Param("exercicio") Long exercicio,
                                                               @Param("entidade") Long entidade,
                                                               @Param("descricao") String descricao,
                                                               Pageable pageable);

    /**
     * The subquery turns the classification codes into TipoOperacaoTce entities, and a motive
     * qualifies when its own operation type is among them. Unlike the paged search, no entity
     * filter applies here.
     */
    @Query(" SELECT md " +
            " FROM MotivoDeducao md " +
            " WHERE LOWER(md.descricao) LIKE CONCAT('%', LOWER(:descricao), '%')" +
            "   AND md.exercicio = :exercicio" +
            "   AND md.tipoOperacaoTce " +
            " IN ( SELECT tot " +
            "                                FROM TipoOperacaoTce tot " +
            "                                WHERE tot.classificacaoOperacaoTce IN :tipoOperacaoTce )")
    List<MotivoDeducao> findByDescricaoAndTipoOperacaoTce(@Param("descricao") String descricao,
                                                          @Param("tipoOperacaoTce") List<Long> tipoOperacaoTce,
                                                          @Param("exercicio") Long exercicio);

}
