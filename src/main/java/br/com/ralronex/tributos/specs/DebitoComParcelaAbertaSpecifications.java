/*
 * Builds JPA specifications that select Debito rows having at least one parcela in situacao
 * ABERTO, using a correlated EXISTS subquery over DebitoParcela rather than a join. The second
 * variant narrows those parcelas to numbers taken from a text expression, which MultiValueFilter
 * turns into FilterDTO ranges and single values.
 */
package br.com.ralronex.tributos.specs;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.FilterDTO;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.List;

import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.data.jpa.domain.Specification;

public final class DebitoComParcelaAbertaSpecifications {

    private DebitoComParcelaAbertaSpecifications() { }

    public static Specification<Debito> temParcelaAberta() {
        return (root, query, cb) -> {
            // Distinct is set only when the query's result type is not Long, so count queries
            // built with a Long result get no distinct clause.
            if (!Long.class.equals(query.getResultType())) {
                query.distinct(true);
            }

            Subquery<Long> subquery = query.subquery(Long.class);
            Root<DebitoParcela> parcela = subquery.from(DebitoParcela.class);

            // The subquery selects a constant because only its existence matters. It ties each
            // part of the parcela key to the debito's matching column, and two pairs have
            // different names: cadastroGeral matches cadastroGeralId and divida matches
            // guiaRecolhimento.
            subquery.select(cb.literal(1L))
                    .where(
                            cb.equal(parcela.get("id").get("entidade"), root.<Long>get("entidade")),
                            cb.equal(parcela.get("id").get("exercicio"), root.<Long>get("exercicio")),
                            cb.equal(parcela.get("id").get("tipoCadastro"), root.<Long>get("tipoCadastro")),
                            cb.equal(parcela.get("id").get("cadastroGeral"), root.<Long>get("cadastroGeralId")),
                            cb.equal(parcela.get("id").get("divida"), root.<Long>get("guiaRecolhimento")),
                            cb.equal(parcela.get("id").get("subDivida"), root.<Long>get("subDivida")),
                            cb.equal(parcela.get("situacaoDebito").<TipoSituacaoParcela>get("tipoSituacaoParcela"), TipoSituacaoParcela.ABERTO));

            return cb.exists(subquery);
        };
    }

    public static Specification<Debito> temParcelaAbertaNoIntervalo(String expressaoParcela) {
        return (root, query, cb) -> {
            if (!Long.class.equals(query.getResultType())) {
                query.distinct(true);
            }

            Subquery<Long> subquery = query.subquery(Long.class);
            Root<DebitoParcela> parcela = subquery.from(DebitoParcela.class);

            Predicate mesmoDebito = cb.and(
                    cb.equal(parcela.get("id").get("entidade"), root.<Long>get("entidade")),
                    cb.equal(parcela.get("id").get("exercicio"), root.<Long>get("exercicio")),
                    cb.equal(parcela.get("id").get("tipoCadastro"), root.<Long>get("tipoCadastro")),
                    cb.equal(parcela.get("id").get("cadastroGeral"), root.<Long>get("cadastroGeralId")),
                    cb.equal(parcela.get("id").get("divida"), root.<Long>get("guiaRecolhimento")),
                    cb.equal(parcela.get("id").get("subDivida"), root.<Long>get("subDivida")),
                    cb.equal(parcela.get("situacaoDebito").<TipoSituacaoParcela>get("tipoSituacaoParcela"), TipoSituacaoParcela.ABERTO));

            // Each filter's value and finalValue are parsed with Long.valueOf, so a non-numeric
            // part throws NumberFormatException when the predicate is built.
            List<FilterDTO> filtros = MultiValueFilter.generateFilters(expressaoParcela);
            Expression<Long> numeroParcela = parcela.get("id").get("parcela");

            Predicate[] intervalos = filtros.stream()
                    .map(filtro -> {
                        // Example: a range filter from 1 to 3 and a single filter of 5 give
                        // parcela BETWEEN 1 AND 3 OR parcela = 5.
                        if (Boolean.TRUE.equals(filtro.getIsBetween())) {
                            return cb.between(numeroParcela, Long.valueOf(filtro.getValue()), Long.valueOf(filtro.getFinalValue()));
                        } else {
                            return cb.equal(numeroParcela, Long.valueOf(filtro.getValue()));
                        }
                    })
                    .toArray(Predicate[]::new);

            // Under JPA, an or() with no predicates is false, so an empty filter list makes the
            // EXISTS fail for every debito.
            subquery.select(cb.literal(1L))
                    .where(cb.and(mesmoDebito, cb.or(intervalos)));

            return cb.exists(subquery);
        };
    }

}
