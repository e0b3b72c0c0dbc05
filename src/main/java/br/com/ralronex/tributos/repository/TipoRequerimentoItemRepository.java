/*
 * Repository for TipoRequerimentoItem whose one JPQL query builds TipoRequerimentoItemDTO objects
 * for a request type, joining each item to the Tributo of a given entidade and exercicio.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoItemDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TipoRequerimentoItemRepository extends CrudRepository<TipoRequerimentoItem, Long> {

    /**
     * The DTO constructor arguments are positional, so their order must match a
     * TipoRequerimentoItemDTO constructor; items with no Tributo for that entidade and exercicio
     * are dropped by the inner join, and results are sorted by item descricao.
     */
    @Query(" select new br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoItemDTO(tri.id, tri.descricao, t.tributo, t.descricao, tri.quantidade, "
            + "tri.valorUnitario, tri.unidadeMedida, tri.quantidadeFixa, tri.valorMinimo, tri.valorMaximo) "
            + " from TipoRequerimentoItem tri "
            + " join Tributo t "
            + "    on t.entidade = :entidade "
            + "  and t.exercicio = :exercicio "
            + "  and t.tributo = tri.tributo"
            + " where tri.tipoRequerimento.id = :idTipoRequerimento"
            + " order by tri.descricao")
    List<TipoRequerimentoItemDTO> findByEntidadeExercicioTipoRequerimento(@Param("entidade") Long entidade,
                                                                          @Param("exercicio") Long exercicio,
                                                                          @Param("idTipoRequerimento") Long idTipoRequerimento);
}
