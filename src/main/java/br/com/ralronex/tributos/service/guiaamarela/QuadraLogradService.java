/*
 * Serves QuadraLograd rows, which are grouped by quadrícula and setor-quadra. An update rewrites
 * the identificador of every row in one pair. findDistinctSetorQuadras returns a page of distinct
 * quadrícula, setor-quadra and identificador triples filtered by an RSQL search. It runs a data
 * query and a separate count query that share one Specification.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.guiaamarela.QuadraLograd;
import br.com.ralronex.tributos.dto.QuadraLogradDistinctDTO;
import br.com.ralronex.tributos.repository.guiaamarela.QuadraLogradRepository;

import java.util.List;
import java.util.Optional;

import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class QuadraLogradService extends CrudService<QuadraLograd, Long> {

    private final QuadraLogradRepository quadraLogradRepository;

    public List<QuadraLograd> findByQuadriculaIdAndSetorQuadraId(String quadriculaId, Long setorQuadraId) {
        return quadraLogradRepository.findByQuadriculaIdAndSetorQuadraId(quadriculaId, setorQuadraId);
    }

    /**
     * Loads every row for the pair, sets the same identificador on each and saves them together;
     * with no matching rows nothing is written.
     */
    public void updateIdentificadorByQuadriculaAndSetorQuadra(String quadriculaId, Long setorQuadraId, String identificador) {
        List<QuadraLograd> registros = quadraLogradRepository.findByQuadriculaIdAndSetorQuadraId(quadriculaId, setorQuadraId);
        registros.forEach(registro -> registro.setIdentificador(identificador));
        quadraLogradRepository.saveAll(registros);
    }

    public Page<QuadraLogradDistinctDTO> findDistinctSetorQuadras(String search, Pageable pageable) {
        CriteriaBuilder cb = getEm().getCriteriaBuilder();

        // Build Rsql filter from search
        String rsqlFilter = buildRsqlFilter(search);
        // The Specification is applied twice below, once per query root, because a Predicate
        // belongs to the root and query it was built from.
        Specification<QuadraLograd> rsqlSpec = RsqlUtils.createSpecFrom(getEm(), rsqlFilter, Optional.empty());

        // Main query
        CriteriaQuery<Tuple> cq = cb.createTupleQuery();
        Root<QuadraLograd> root = cq.from(QuadraLograd.class);

        // Apply search
        Predicate predicate = rsqlSpec.toPredicate(root, cq, cb);
        // These aliases must match the names read from each Tuple when mapping to
        // QuadraLogradDistinctDTO.
        cq.multiselect(
                root.get("quadricula").alias("quadricula"),
                root.get("setorQuadra").alias("setorQuadra"),
                root.get("identificador").alias("identificador")
        );
        cq.where(predicate);
        cq.distinct(true);

        // Apply sorting
        if (pageable.getSort().isSorted()) {
            // Sort properties are resolved as paths on QuadraLograd, so every sort key must name
            // one of its attributes.
            cq.orderBy(QueryUtils.toOrders(pageable.getSort(), root, cb));
        }

        // Apply pagination
        TypedQuery<Tuple> query = getEm().createQuery(cq);
        // Example: page index 2 with size 20 gives offset 40 and returns rows 41 to 60 of the
        // distinct result.
        query.setFirstResult((int) pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());
        List<Tuple> result = query.getResultList();

        // Count query
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<QuadraLograd> countRoot = countQuery.from(QuadraLograd.class);
        Predicate countPredicate = rsqlSpec.toPredicate(countRoot, countQuery, cb);
        countQuery.select(cb.count(countRoot));
        countQuery.where(countPredicate);
        // Grouping by the two ids and identificador mirrors the distinct triple of the main query,
        // so the total counts the same combinations.
        countQuery.groupBy(countRoot.get("quadricula").get("id"), countRoot.get("setorQuadra").get("id"), countRoot.get("identificador"));
        // The grouped count returns one row per distinct group, so the number of rows is the total
        long total = getEm().createQuery(countQuery).getResultList().size();

        List<QuadraLogradDistinctDTO> dtos = result.stream()
                .map(t -> new QuadraLogradDistinctDTO(
                        t.get("quadricula", Quadricula.class),
                        t.get("setorQuadra", SetorQuadra.class),
                        t.get("identificador", String.class)))
                .toList();

        // PageImpl pairs the current slice with the total so callers can derive the page count.
        return new PageImpl<>(dtos, pageable, total);
    }
}
