/*
 * Builds a paged, filtered change history for one audited entity and looks up an entity as it
 * stood at a given moment. getRevisionForEntity takes four keys out of the RSQL search to filter
 * in memory, and sends the rest to RevisionReader.findHistory together with a revision count and a
 * nesting depth read from general parameters. The history is then flattened into single field
 * changes, field paths are replaced by meta-model captions, the four filters run, and the page is
 * cut in memory.
 */
package br.com.ralronex.tributos.audit;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.jpa.hibernate.envers.ChangeWithRevision;
import br.com.ralronex.core.jpa.hibernate.envers.RevisionReader;
import br.com.ralronex.core.jpa.hibernate.envers.RevisionRecord;
import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.DateUtils;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class AuditService {

    /**
     * Fallback values for when the tax module's general parameters give no revision count or
     * nesting depth.
     */
    private static final int MAX_LAST_REVISIONS_DEFAULT = 5;
    private static final int MAX_DEPTH_DEFAULT = 3;

    private final RevisionReader revisionReader;
    private final ParametroGeralService parametroGeralService;

    public AuditService(RevisionReader revisionReader, ParametroGeralService parametroGeralService) {
        this.revisionReader = revisionReader;
        this.parametroGeralService = parametroGeralService;
    }


    @Transactional(readOnly = true)
    public <S extends Serializable, T extends EloEntity<S>> Page<ChangeWithRevision> getRevisionForEntity(Class<T> entityClass, S entityId, String search, Pageable pageable) {
        // These four keys are matched later, in memory, against the flattened and captioned
        // changes.
        List<AttributeGetterResult> filtroCampos = RsqlUtils.getFieldValues(search, "fieldName");
        List<AttributeGetterResult> eventTypeFilter = RsqlUtils.getFieldValues(search, "eventTypeFilter");
        List<AttributeGetterResult> previousValueFilter = RsqlUtils.getFieldValues(search, "previousValue");
        List<AttributeGetterResult> nextValueFilter = RsqlUtils.getFieldValues(search, "nextValue");

        // Each key is removed from the previous result in turn, so nextValueEventType ends up with
        // only the criteria passed to findHistory.
        String searchWithoutFieldName = RsqlUtils.removeField(search, "fieldName");
        String searchWithoutEventType = RsqlUtils.removeField(searchWithoutFieldName, "eventTypeFilter");
        String previousValueEventType = RsqlUtils.removeField(searchWithoutEventType, "previousValue");
        String nextValueEventType = RsqlUtils.removeField(previousValueEventType, "nextValue");

        // Recupera parâmetros gerais de histórico do módulo tributário
        String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();
        // A null Integer for a missing parameter falls back through Optional to 5 revisions and 3
        // nesting levels.
        int maxLastRevisions = Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.HISTORICO_QTDE_ULTIMAS_REVISOES, modulo))
                .orElse(MAX_LAST_REVISIONS_DEFAULT);
        int maxDepth = Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.HISTORICO_PROFUNDIDADE_ANINHADOS, modulo))
                .orElse(MAX_DEPTH_DEFAULT);

        // TributosRevision.class is the revision type the reader queries, and the limits bound
        // both how many revisions are returned and how deep nested entities are followed.
        List<RevisionRecord<T>> history = revisionReader.findHistory(entityClass, TributosRevision.class, entityId, nextValueEventType, maxLastRevisions, maxDepth);


        // Adiciona "created" a ultima revisao
        history.stream().reduce((first, second) -> second).ifPresent(last -> {
            // The reduce keeps only the last element of history. Every change in it whose before
            // value is null gets type Criado. An empty history relabels nothing.
            last.getChanges().stream()
                .filter(x -> Objects.isNull(x.getBefore()))
                .forEach(x -> x.setType("Criado"));
        });

        List<ChangeWithRevision> flatRevision = revisionReader.flattenChanges(history);

        MetaModel metaModel = MetaModelLoader.newMetaModel(entityClass, true);
        // Pega a caption para mostrar para o usuário
        List<ChangeWithRevision> historyWithCaptions = flatRevision.stream()
            .map(historyEntry -> {
                String fieldPath = historyEntry.getChange().getField();

                try {
                    // getCaption throws IllegalArgumentException for a path the meta model does
                    // not know. The entry then keeps its raw path and is still returned.
                    String caption = metaModel.getCaption(fieldPath);
                    // setField changes the entry in place, so the field filters below match
                    // captions, not paths.
                    historyEntry.getChange().setField(caption);
                } catch (IllegalArgumentException e) {
                    log.debug(String.format("Campo %s não encontrado na classe %s", fieldPath, entityClass.getName()));
                }
                return historyEntry;
            })
            .collect(Collectors.toList());

        // Aplica filtros da query
        List<ChangeWithRevision> filteredHistoryFirstStep = filtrarPor(filtroCampos, historyWithCaptions, this::filtrarCampoModificado);
        List<ChangeWithRevision> filteredHistorySecondStep = filtrarPor(previousValueFilter, filteredHistoryFirstStep, this::filtrarPreviousValue);
        List<ChangeWithRevision> filteredHistoryThirdStep = filtrarPor(nextValueFilter, filteredHistorySecondStep, this::filtrarNextValue);
        List<ChangeWithRevision> filteredHistory = filtrarPor(eventTypeFilter, filteredHistoryThirdStep, this::filtrarEventType);

        // Aplica página
        List<ChangeWithRevision> pagedHistory = filteredHistory.stream()
            .skip(pageable.getOffset())
            .limit(pageable.getPageSize())
            .collect(Collectors.toList());

        // The total is the filtered count, not the page size. For example, 25 matches with offset
        // 20 and size 10 give entries 21 to 25 and a total of 25; an offset past the end gives
        // empty content.
        return new PageImpl<>(pagedHistory, pageable, filteredHistory.size());
    }

    /**
     * The parameter named eventType holds the criteria for any key. An empty list returns the same
     * history list unchanged.
     */
    private List<ChangeWithRevision> filtrarPor(List<AttributeGetterResult> eventType, List<ChangeWithRevision> history, BiFunction<ChangeWithRevision, List<AttributeGetterResult>, Boolean> filterMethod) {
        if (eventType.isEmpty()) {
            return history;
        }

        return history.stream().filter(change -> filterMethod.apply(change, eventType)).collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public <T extends EloEntity<S>, S extends Serializable> T getRecordAtDate(Class<T> entityClass, S entityId, LocalDateTime referenceDate) {
        // DateUtils turns the LocalDateTime into a java.util.Date, which is what the reader takes
        // as its reference time.
        return revisionReader.getRecordAtDate(entityClass, entityId, DateUtils.localDateTimeToDate(referenceDate));
    }

    /**
     * Only the == operator is a positive match. Any other operator, such as !=, means the field is
     * not equal, ignoring case.
     */
    private Boolean filtrarCampoModificado(ChangeWithRevision change, List<AttributeGetterResult> filtroCampos) {
        return filtroCampos.stream().anyMatch(fieldFilter -> {
            if (fieldFilter.getOperator().equals("==")) {
                if (fieldFilter.getValue().startsWith("*") && fieldFilter.getValue().endsWith("*")) {
                    // A value wrapped in asterisks does a case-insensitive contains, so *val*
                    // checks for val. Math.max keeps the end index at 1 or more, so a lone * gives
                    // an empty needle, which matches every field.
                    return change.getChange().getField().toLowerCase().contains(fieldFilter.getValue().substring(1, Math.max(1, fieldFilter.getValue().length() - 1)).toLowerCase());
                } else {
                    return change.getChange().getField().equalsIgnoreCase(fieldFilter.getValue());
                }
            }
            // Asterisks are not read as wildcards here, so !=*x* compares against the literal
            // text, stars included.
            return !change.getChange().getField().equalsIgnoreCase(fieldFilter.getValue());
        });
    }

    /**
     * Event types match exactly, ignoring case, with no wildcard form.
     */
    private Boolean filtrarEventType(ChangeWithRevision change, List<AttributeGetterResult> filtroCampos) {
        return filtroCampos.stream().anyMatch(fieldFilter -> {
            if (fieldFilter.getOperator().equals("==")) {
                return change.getChange().getType().equalsIgnoreCase(fieldFilter.getValue());
            }
            return !change.getChange().getType().equalsIgnoreCase(fieldFilter.getValue());
        });
    }

    private Boolean filtrarPreviousValue(ChangeWithRevision change, List<AttributeGetterResult> filtroCampos) {
        return filtroCampos.stream().anyMatch(fieldFilter -> {
            if (fieldFilter.getOperator().equals("==")) {
                if (fieldFilter.getValue().startsWith("*") && fieldFilter.getValue().endsWith("*")) {
                    // A null before value, as on changes labelled Criado, is read as an empty
                    // string, so a != filter keeps it unless the filter value is empty.
                    return Optional.ofNullable(change.getChange().getBefore()).orElse("").toLowerCase().contains(fieldFilter.getValue().substring(1, Math.max(1, fieldFilter.getValue().length() - 1)).toLowerCase());
                } else {
                    return Optional.ofNullable(change.getChange().getBefore()).orElse("").equalsIgnoreCase(fieldFilter.getValue());
                }
            }
            return !Optional.ofNullable(change.getChange().getBefore()).orElse("").equalsIgnoreCase(fieldFilter.getValue());
        });
    }

    /**
     * Follows the same rules as filtrarPreviousValue but reads the after value, with a null after
     * value read as an empty string.
     */
    private Boolean filtrarNextValue(ChangeWithRevision change, List<AttributeGetterResult> filtroCampos) {
        return filtroCampos.stream().anyMatch(fieldFilter -> {
            if (fieldFilter.getOperator().equals("==")) {
                if (fieldFilter.getValue().startsWith("*") && fieldFilter.getValue().endsWith("*")) {
                    return Optional.ofNullable(change.getChange().getAfter()).orElse("").toLowerCase().contains(fieldFilter.getValue().substring(1, Math.max(1, fieldFilter.getValue().length() - 1)).toLowerCase());
                } else {
                    return Optional.ofNullable(change.getChange().getAfter()).orElse("").equalsIgnoreCase(fieldFilter.getValue());
                }
            }
            return !Optional.ofNullable(change.getChange().getAfter()).orElse("").equalsIgnoreCase(fieldFilter.getValue());
        });
    }
}
