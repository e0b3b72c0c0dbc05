/*
 * Serves a paged, filtered listing of the items of one CRA protest file control, with linked
 * protest and CDA data added to each item. searchItens joins the control id with an optional RSQL
 * filter and loads the page. It then runs two batch lookups over that page only: buscarVinculos
 * fetches link projections by item id, and buscarIdsCda resolves CDA document ids from those
 * links. montarDTO merges each item with its link and CDA id through the composite key from
 * chaveCda, so both maps must be built before the page is mapped.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqItem;
import br.com.ralronex.tributos.dto.ProtestoCraArqItemDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.ProtestoCraArqItemRepository;
import br.com.ralronex.tributos.repository.projections.DocumentoCdaIdProjection;
import br.com.ralronex.tributos.repository.projections.ProtestoCraArqItemVinculoProjection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ProtestoCraArquivoItemService extends ReadOnlyService<ProtestoCraArqItem, Long> {

    private final ProtestoCraArqItemRepository protestoCraArqItemRepository;
    private final DocumentoRepository documentoRepository;

    public Page<ProtestoCraArqItemDTO> searchItens(Long idControle, String search, Pageable pageable) {
        // Every query is limited to the given control; for idControle 7 this yields
        // protestoCraArqControle.id==7.
        String queryControle = String.format("protestoCraArqControle.id==%d", idControle);
        // Balance is checked before the filter is wrapped in parentheses, so a filter such as
        // a==1) or (b==2 cannot close the wrapper and detach from the control condition; a blank
        // filter skips the check.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // With search status==2 the final query is (protestoCraArqControle.id==7) and (status==2).
        String queryFinal = StringUtils.isBlank(search) 
            ? queryControle 
            : String.format("(%s) and (%s)", queryControle, search);

        // RsqlUtils turns the RSQL text into a JPA Specification, using the entity manager
        // returned by getEm().
        Specification<ProtestoCraArqItem> specification = RsqlUtils.createSpecFrom(getEm(), queryFinal);

        Page<ProtestoCraArqItem> resultado = protestoCraArqItemRepository.findAll(specification, pageable);
        // Both lookups use only the current page's content, so each is one query whose size is
        // bounded by the page size.
        Map<Long, ProtestoCraArqItemVinculoProjection> vinculosPorItem = buscarVinculos(resultado.getContent());
        Map<String, Long> idCdaPorEntidadeNumeroExercicio = buscarIdsCda(vinculosPorItem.values());

        // Page.map keeps the paging metadata; an item without a link projection gets null from the
        // map and keeps only what the DTO copies from the entity.
        return resultado.map(item -> montarDTO(item, vinculosPorItem.get(item.getId()), idCdaPorEntidadeNumeroExercicio));
    }

    /**
     * Fetches the link projections for all the page's items in one IN query, keyed by item id;
     * Collectors.toMap throws IllegalStateException if two projections share an item id.
     */
    private Map<Long, ProtestoCraArqItemVinculoProjection> buscarVinculos(List<ProtestoCraArqItem> itens) {
        List<Long> ids = itens.stream().map(ProtestoCraArqItem::getId).collect(Collectors.toList());
        // An empty page returns at once, so no IN query runs with an empty list.
        if (ids.isEmpty()) {
            return Map.of();
        }
        return protestoCraArqItemRepository.findVinculosByIdIn(ids).stream()
            .collect(Collectors.toMap(ProtestoCraArqItemVinculoProjection::getProtestoCraArqItemId, Function.identity()));
    }

    /**
     * Numbers and exercises are deduplicated and sent as separate lists together with a single
     * entity.
     */
    private Map<String, Long> buscarIdsCda(Collection<ProtestoCraArqItemVinculoProjection> vinculos) {
        // Only the first non-null entity is queried, so links from another entity find no key in
        // the result and get a null idCda.
        Long entidade = vinculos.stream().map(ProtestoCraArqItemVinculoProjection::getEntidade)
            .filter(Objects::nonNull).findFirst().orElse(null);
        List<Long> numerosCda = vinculos.stream().map(ProtestoCraArqItemVinculoProjection::getNumeroCda)
            .filter(Objects::nonNull).distinct().collect(Collectors.toList());
        List<Long> exerciciosCda = vinculos.stream().map(ProtestoCraArqItemVinculoProjection::getExercicioCda)
            .filter(Objects::nonNull).distinct().collect(Collectors.toList());

        // Without an entity or any number or exercise, an empty map is returned and every DTO
        // keeps idCda null.
        if (Objects.isNull(entidade) || numerosCda.isEmpty() || exerciciosCda.isEmpty()) {
            return Map.of();
        }

        // Keys are built with chaveCda so montarDTO can find them from the link's values; a
        // repeated key in the result makes toMap throw IllegalStateException.
        return documentoRepository.findCdaIdsByEntidadeAndDocumentoIn(entidade, numerosCda, exerciciosCda).stream()
            .collect(Collectors.toMap(
                p -> chaveCda(p.getEntidade(), p.getNumeroCda(), p.getExercicioCda()),
                DocumentoCdaIdProjection::getId));
    }

    /**
     * Starts from the entity's own fields and, only when a link exists, copies the protest and CDA
     * number and exercise from it.
     */
    private ProtestoCraArqItemDTO montarDTO(ProtestoCraArqItem item,
                                            ProtestoCraArqItemVinculoProjection vinculo,
                                            Map<String, Long> idCdaPorEntidadeNumeroExercicio) {
        ProtestoCraArqItemDTO dto = new ProtestoCraArqItemDTO(item);
        if (Objects.nonNull(vinculo)) {
            dto.setNumeroProtesto(vinculo.getNumeroProtesto());
            dto.setExercicioProtesto(vinculo.getExercicioProtesto());
            dto.setNumeroCda(vinculo.getNumeroCda());
            dto.setExercicioCda(vinculo.getExercicioCda());
            // Looks up by the same composite key: entity 5, CDA 120, exercise 2023 gives
            // 5_120_2023. A missing key leaves idCda null.
            dto.setIdCda(idCdaPorEntidadeNumeroExercicio.get(
                chaveCda(vinculo.getEntidade(), vinculo.getNumeroCda(), vinculo.getExercicioCda())));
        }
        return dto;
    }

    /**
     * Null parts are concatenated as the text null, for example 5_null_2023.
     */
    private String chaveCda(Long entidade, Long numeroCda, Long exercicioCda) {
        return entidade + "_" + numeroCda + "_" + exercicioCda;
    }
}
