/*
 * Pages the registros of one livro, identified by entidade, exercicio and livro, and also returns
 * the grouped parcelas of a single registro. A fixed key filter is joined with an optional caller
 * RSQL filter and applied through a correlated EXISTS subquery. After the page is read, the
 * reversal date of each reversed entry is filled in with one extra repository query.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroEstornoProjection;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroParcelaDTO;
import br.com.ralronex.tributos.repository.LivroEstornoRepository;
import br.com.ralronex.tributos.repository.LivroRegistroRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class LivroRegistroService extends CrudService<LivroRegistro, LivroRegistroId> {

    private final LivroRegistroRepository livroRegistroRepository;
    private final LivroEstornoRepository livroEstornoRepository;

    public LivroRegistroService(LivroRegistroRepository livroRegistroRepository,
                                LivroEstornoRepository livroEstornoRepository) {
        this.livroRegistroRepository = livroRegistroRepository;
        this.livroEstornoRepository = livroEstornoRepository;
    }

    public Page<LivroRegistroDTO> searchItens(Long entidade, Long exercicio, Long livro, String search, Pageable pageable) {
        // The fixed clause pins all three parts of the livro key, so the caller's filter can only
        // narrow results inside that livro.
        String finalRsql = String.format("id.livro.id.entidade == %d and id.livro.id.exercicio == %d and id.livro.id.livro == %d ", entidade, exercicio, livro);
        // Only a non-blank search is checked, and text such as "(a==1" is rejected before it is
        // wrapped in the combined expression.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // The parentheses keep an "or" in the search from escaping the key filter: "x==1 or y==2"
        // becomes "(key) and (x==1 or y==2)". An empty search uses the key clause alone.
        String searchWithClause = search.isEmpty() ? finalRsql : String.format("(%s) and (%s)", finalRsql, search);

        Specification<LivroRegistro> subQuerySpecification = RsqlUtils.createSpecFrom(getEm(), LivroRegistro.class, searchWithClause);

        // The RSQL predicate is built on a subquery root correlated to the outer root by id, so
        // joins it adds hang off the subquery and the outer query only gains a single EXISTS
        // condition.
        Specification<LivroRegistro> specification = (root, query, criteriaBuilder) -> {
            Subquery<LivroRegistro> subquery = query.subquery(LivroRegistro.class);
            Root<LivroRegistro> subQueryRoot = subquery.from(LivroRegistro.class);

            subquery.select(subQueryRoot.get("numeroInscricao"))
                    .where(
                            criteriaBuilder.and(
                                    criteriaBuilder.equal(root.get("id"), subQueryRoot.get("id")),
                                    subQuerySpecification.toPredicate(subQueryRoot, query, criteriaBuilder)
                            )
                    );

            return criteriaBuilder.exists(subquery);
        };

        // The DTOs in the page content are the same objects that preencherDataEstorno changes, so
        // the returned page carries the filled dates.
        Page<LivroRegistroDTO> pagina = livroRegistroRepository.findAll(specification, pageable).map(LivroRegistroDTO::of);
        preencherDataEstorno(entidade, exercicio, livro, pagina.getContent());
        return pagina;
    }

    /**
     * Collects the sequencias of entries flagged as estornado and looks up all their reversal
     * dates in one query.
     */
    private void preencherDataEstorno(Long entidade, Long exercicio, Long livro, List<LivroRegistroDTO> registros) {
        List<Long> sequencias = registros.stream()
                .filter(LivroRegistroDTO::getEstornado)
                .map(LivroRegistroDTO::getSequencia)
                .toList();

        // With no reversed entry on the page, the lookup query is skipped entirely.
        if (sequencias.isEmpty()) {
            return;
        }

        // Null dates are dropped. When one sequencia has several estornos, the merge function
        // keeps the later date instead of failing on the duplicate key.
        Map<Long, LocalDate> datasEstorno = livroEstornoRepository.findDataEstornoByLivroAndSequencias(entidade, exercicio, livro, sequencias).stream()
                .filter(projection -> projection.getDataEstorno() != null)
                .collect(Collectors.toMap(
                        LivroRegistroEstornoProjection::getSequencia,
                        LivroRegistroEstornoProjection::getDataEstorno,
                        (existente, novo) -> novo.isAfter(existente) ? novo : existente
                ));

        // Every registro on the page is assigned, so entries that are not reversed or have no
        // dated estorno receive null.
        registros.forEach(registro -> registro.setDataEstorno(datasEstorno.get(registro.getSequencia())));
    }

    /**
     * The registro is looked up by its four-part key, and a missing registro raises a validation
     * error instead of returning an empty list.
     */
    public List<LivroRegistroParcelaDTO> getParcelaTributosByLivroRegistro(Long entidade, Long exercicio, Long livro, Long sequencia) {
        return livroRegistroRepository.findById(LivroRegistroId.of(entidade, exercicio, livro, sequencia))
                .orElseThrow(() -> new EloValidationException("Esse registro não possui nenhuma parcela inscrita"))
                .getParcelasAgrupadas();
    }
}
