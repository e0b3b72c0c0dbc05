/*
 * Runs a paged search over a CadastroGeral subtype directly in PostgreSQL through the JPA Criteria
 * API. buscar issues three queries in a fixed order: an id query that is grouped by id, sorted and
 * paged; a countDistinct query using the same predicates; and a load of the full entities by id
 * IN, which is then put back into the id order. montarPredicados turns free-text tokens and exact
 * filters into predicates through one builder per field type. Every query builds its own joins
 * map, so navegar reuses a LEFT JOIN per dotted prefix only inside that query. SQL functions are
 * called by name through cb.function, so they must exist in the database.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementação do fallback de busca: executada diretamente no banco (PostgreSQL), via Criteria API.
 * <ul>
 *     <li>{@code TEXTO}: normalização por {@code f_unaccent} + comparação via {@code LIKE} +
 *         fuzzy por word_similarity.</li>
 *     <li>{@code ALFANUMERICO}: compara apenas letras e dígitos, ignorando separadores.</li>
 *     <li>{@code NUMERICO}: remove não-dígitos do token e casa por igualdade exata.</li>
 *     <li>{@code ENUM_DESCRICAO}: token casa a descrição amigável e dispara IN na lista de
 *         enums correspondentes.</li>
 * </ul>
 * <p>
 * Diferenças em relação ao caminho Hibernate Search:
 * <ul>
 *     <li>Sem facets.</li>
 *     <li>Ordenação padrão: relevância DESC + cadastroGeral DESC, agregadas por id.</li>
 *     <li>Two-step: IDs ordenados e paginados → carga completa via WHERE id IN.</li>
 * </ul>
 */
@Service
public class CadastroDatabaseSearchService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroDatabaseSearchService.class);

    /**
     * These names are passed verbatim to cb.function, so each must match a function that the
     * database can resolve.
     */
    private static final String FN_UNACCENT = "f_unaccent";
    private static final String FN_WORD_SIMILARITY = "word_similarity";
    private static final String FN_REGEXP_REPLACE = "regexp_replace";
    private static final String FN_GREATEST = "greatest";
    /**
     * Padrão de normalização alfanumérica. Removemos tudo que não é {@code A-Z} ou {@code 0-9}
     * para casar tokens digitados sem separador (ex.: "abc1234" encontra "ABC-1234").
     */
    private static final String REGEX_NAO_ALFANUMERICO = "[^A-Za-z0-9]";

    /**
     * Injected by the persistence context. All Criteria queries and the threshold literal are
     * built from it.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Only the similarity threshold is read from it, on each call to limiarSimilaridade.
     */
    private final TributosProperties tributosProperties;

    public CadastroDatabaseSearchService(TributosProperties tributosProperties) {
        this.tributosProperties = tributosProperties;
    }

    /**
     * The read-only transaction covers the id, count and load queries. total counts every match,
     * while entidades holds at most one page, so total can be larger than the list size.
     */
    @Transactional(readOnly = true)
    public <T extends CadastroGeral> CadastroSearchResult<T> buscar(CadastroSearchCriteria criteria) {
        // Unchecked cast: it assumes getEntityType() returns the CadastroGeral subtype the caller
        // expects as T.
        Class<T> entityType = (Class<T>) criteria.getEntityType();

        List<Long> idsOrdenados = buscarIdsOrdenados(entityType, criteria);
        long total = contar(entityType, criteria);

        // An empty page skips the load query, so no IN clause with an empty list is ever built.
        List<T> entidades = idsOrdenados.isEmpty() ? Collections.emptyList() : carregarNaOrdem(entityType, idsOrdenados);

        return CadastroSearchResult.semFacets(entidades, total);
    }

    /**
     * Relevance and predicates share one joins map, so a path used by both resolves to the same
     * LEFT JOIN. Grouping by id collapses the extra rows that to-many joins produce, which is why
     * every ORDER BY term is an aggregate.
     */
    private <T extends CadastroGeral> List<Long> buscarIdsOrdenados(Class<T> entityType, CadastroSearchCriteria criteria) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> cq = cb.createTupleQuery();
        Root<T> root = cq.from(entityType);
        Map<String, From<?, ?>> joins = new LinkedHashMap<>();

        Path<Long> id = root.get("id");
        Expression<Double> relevancia = montarRelevancia(cb, root, joins, criteria);

        List<Predicate> predicados = montarPredicados(cb, root, joins, criteria);
        cq.multiselect(id.alias("id"));
        if (!predicados.isEmpty()) {
            cq.where(predicados.toArray(new Predicate[0]));
        }
        cq.groupBy(id);
        cq.orderBy(montarOrdenacao(cb, root, joins, criteria, relevancia));

        Pageable pageable = criteria.getPageable();
        // Paging is done by the database on ids. For example, page 2 with size 20 gives offset 40
        // and at most 20 ids.
        return entityManager.createQuery(cq)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize())
                .getResultList()
                .stream()
                .map(t -> t.get("id", Long.class))
                .collect(Collectors.toList());
    }

    /**
     * Builds a separate query with fresh joins and no relevance or ordering. countDistinct on id
     * keeps to-many LEFT JOINs from counting a row more than once.
     */
    private <T extends CadastroGeral> long contar(Class<T> entityType, CadastroSearchCriteria criteria) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<T> root = cq.from(entityType);
        Map<String, From<?, ?>> joins = new LinkedHashMap<>();

        cq.select(cb.countDistinct(root.get("id")));
        List<Predicate> predicados = montarPredicados(cb, root, joins, criteria);
        if (!predicados.isEmpty()) {
            cq.where(predicados.toArray(new Predicate[0]));
        }

        return entityManager.createQuery(cq).getSingleResult();
    }

    /**
     * The IN query returns rows in no set order. The rows are indexed by id and then re-read in
     * the order of ids: ids [7,3,9] returned as 3,9,7 come back as 7,3,9. An id with no row (for
     * example, deleted between the queries) is dropped by the nonNull filter. The merge function
     * keeps the first entity if an id repeats.
     */
    private <T extends CadastroGeral> List<T> carregarNaOrdem(Class<T> entityType, List<Long> ids) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> cq = cb.createQuery(entityType);
        Root<T> root = cq.from(entityType);
        cq.select(root).where(root.get("id").in(ids));

        Map<Long, T> porId = entityManager.createQuery(cq).getResultList().stream()
                .collect(Collectors.toMap(T::getId, Function.identity(), (a, b) -> a));

        return ids.stream().map(porId::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * The returned predicates are ANDed by cq.where. Rows whose exclusaoLogica is null count as
     * active, just like false.
     */
    private List<Predicate> montarPredicados(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CadastroSearchCriteria criteria) {
        List<Predicate> predicados = new ArrayList<>();

        if (criteria.isApenasAtivos()) {
            Path<Boolean> exclusao = root.get("exclusaoLogica");
            predicados.add(cb.or(cb.isFalse(exclusao), cb.isNull(exclusao)));
        }

        if (criteria.getTipoCadastro() != null) {
            predicados.add(cb.equal(root.get("tipoCadastro"), criteria.getTipoCadastro()));
        }

        // Additional groups are handled inside adicionarPredicadosTermo, so they are skipped
        // entirely when the main termo is null or camposTermo is empty.
        if (criteria.getTermo() != null && !criteria.getCamposTermo().isEmpty()) {
            adicionarPredicadosTermo(cb, root, joins, criteria, predicados);
        }

        if (!criteria.getFiltrosExatos().isEmpty()) {
            adicionarFiltrosExatos(cb, root, joins, criteria, predicados);
        }

        return predicados;
    }

    private void adicionarPredicadosTermo(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CadastroSearchCriteria criteria, List<Predicate> predicados) {
        // Cada token deve casar em pelo menos um campo (OR entre campos); os tokens entram em AND.

        // Grupo principal
        adicionarPredicadosGrupo(criteria.getTermo(), criteria.getCamposTermo(), predicados, cb, root, joins);

        // Grupos adicionais: mesma regra (cada palavra em algum campo), em AND entre grupos.
        for (GrupoTermo grupo : criteria.getGruposAdicionais()) {
            adicionarPredicadosGrupo(grupo.getTermo(), grupo.getCampos(), predicados, cb, root, joins);
        }
    }

    /**
     * Splits on whitespace and ORs each token across the fields. A token for which no field gives
     * a predicate adds nothing and so does not narrow the result. Example: "rua 12" over NOME
     * (TEXTO) and NUMERO (NUMERICO) gives (NOME matches "rua") AND (NOME LIKE %12% OR NUMERO =
     * 12). The numeric side returns null for "rua" because it has no digits.
     */
    private void adicionarPredicadosGrupo(String termo, java.util.List<CampoBusca> campos, List<Predicate> predicados, CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins) {
        if (termo == null || termo.trim().isEmpty() || campos.isEmpty()) {
            return;
        }

        for (String token : termo.trim().split("\\s+")) {
            List<Predicate> porCampo = new ArrayList<>();
            for (CampoBusca campo : campos) {
                Predicate p = predicadoCampo(cb, root, joins, campo, token);
                if (p != null) {
                    porCampo.add(p);
                }
            }
            if (!porCampo.isEmpty()) {
                predicados.add(cb.or(porCampo.toArray(new Predicate[0])));
            }
        }
    }

    /**
     * Filters whose builder returns null are skipped, so an unusable value leaves that filter out
     * rather than failing the query.
     */
    private void adicionarFiltrosExatos(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CadastroSearchCriteria criteria, List<Predicate> predicados) {
        for (FiltroExato filtro : criteria.getFiltrosExatos()) {
            Predicate p = predicadoExato(cb, root, joins, filtro);
            if (p != null) {
                predicados.add(p);
            }
        }
    }

    /**
     * DECIMAL and ENUM_DESCRICAO can only be reached here, not through free-text fields. Unlike
     * predicadoCampo, this does not catch IllegalArgumentException from navigation, so a bad path
     * propagates to the caller.
     */
    private Predicate predicadoExato(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, FiltroExato filtro) {
        switch (filtro.getTipo()) {
            case TEXTO:
                return predicadoTexto(cb, root, joins, filtro.getPath(), filtro.getValor());
            case ALFANUMERICO:
                return predicadoAlfanumerico(cb, root, joins, filtro.getPath(), filtro.getValor());
            case NUMERICO:
                return predicadoNumerico(cb, root, joins, filtro.getPath(), filtro.getValor());
            case DECIMAL:
                return predicadoDecimal(cb, root, joins, filtro.getPath(), filtro.getValor());
            case ENUM_DESCRICAO:
                return predicadoEnumDescricao(cb, root, joins, filtro.getPath(), filtro.getValor());
            default:
                return null;
        }
    }

    /**
     * A path the entity lacks makes navigation throw IllegalArgumentException. That field is then
     * dropped for this token only, and the other fields still count.
     */
    private Predicate predicadoCampo(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CampoBusca campo, String token) {
        try {
            switch (campo.getTipo()) {
                case TEXTO:
                    return predicadoTexto(cb, root, joins, campo.getPath(), token);
                case ALFANUMERICO:
                    return predicadoAlfanumerico(cb, root, joins, campo.getPath(), token);
                case NUMERICO:
                    return predicadoNumerico(cb, root, joins, campo.getPath(), token);
                case ENUM_DESCRICAO:
                default:
                    // Demais tipos (ex.: ENUM_DESCRICAO) só são aplicados via FiltroExato, nunca por termo livre.
                    return null;
            }
        } catch (IllegalArgumentException ex) {
            LOGGER.debug("Campo '{}' não navegável em '{}'; ignorado no fallback PostgreSQL.", campo.getPath(), root.getJavaType().getSimpleName());
            return null;
        }
    }

    /**
     * Example: "-Rua." becomes "rua". A token made only of punctuation, such as "--", becomes
     * empty and gives no predicate. The kept range U+00C0–U+024F keeps accented Latin letters.
     */
    private Predicate predicadoTexto(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, String token) {
        String tokenLower = token.toLowerCase(Locale.ROOT);
        // Remove pontuação apenas nas bordas do token (hífen, ponto, barra etc.); o miolo é preservado.
        String tokenNormalizado = tokenLower.replaceAll("^[^a-z0-9\\u00c0-\\u024f]+|[^a-z0-9\\u00c0-\\u024f]+$", "");
        if (tokenNormalizado.isEmpty()) {
            return null;
        }
        Expression<String> coluna = unaccentLower(cb, navegarString(root, joins, path));
        // Escapes the LIKE metacharacters, with backslash as the escape character passed to
        // cb.like. For example, "50%" is searched as the literal text "50%", not as a wildcard.
        String tokenEscapado = tokenNormalizado.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // The pattern goes through the same lower and f_unaccent as the column, so accents in the
        // token and in the column are folded the same way.
        Expression<String> like = unaccentLower(cb, cb.literal("%" + tokenEscapado + "%"));
        Predicate matchLike = cb.like(coluna, like, '\\');

        // Tokens só de dígitos dispensam o fuzzy: o word_similarity entre uma sequência curta de
        // dígitos e uma longa fica abaixo do limiar; o match é puramente por LIKE substring.
        if (apenasDigitos(tokenNormalizado)) {
            return matchLike;
        }

        Expression<String> termoFuzzy = unaccentLower(cb, cb.literal(tokenNormalizado));
        // A row also matches when word_similarity(token, column) reaches the configured threshold,
        // even if LIKE fails. This gives tolerance for typos.
        Predicate matchFuzzy = cb.greaterThanOrEqualTo(
                cb.function(FN_WORD_SIMILARITY, Double.class, termoFuzzy, coluna),
                limiarSimilaridade());
        return cb.or(matchLike, matchFuzzy);
    }

    /**
     * An empty string returns false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private boolean apenasDigitos(String valor) {
        return !valor.isEmpty() && valor.chars().allMatch(Character::isDigit);
    }

    /**
     * Every non-digit is removed, so "12.345-6" is compared as 123456. More digits than a long can
     * hold cause a NumberFormatException, and the token is ignored for this field.
     */
    private Predicate predicadoNumerico(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, String token) {
        String digitos = token.replaceAll("\\D", "");
        if (digitos.isEmpty()) {
            return null;
        }
        try {
            return cb.equal(navegar(root, joins, path), Long.valueOf(digitos));
        } catch (NumberFormatException ex) {
            LOGGER.debug("Token '{}' fora do range numérico para o campo {}; ignorado.", digitos, path);
            return null;
        }
    }

    /**
     * "abc-1234" becomes "ABC1234". The column is stripped with the same pattern (flag g removes
     * every match) and upper-cased, so "ABC-1234" in the column matches. No LIKE escaping is
     * needed because only A-Z and 0-9 remain. Accented letters are removed on both sides.
     */
    private Predicate predicadoAlfanumerico(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, String token) {
        String normalizado = token.replaceAll(REGEX_NAO_ALFANUMERICO, "").toUpperCase(Locale.ROOT);
        if (normalizado.isEmpty()) {
            return null;
        }
        Expression<String> coluna = cb.upper(
                cb.function(FN_REGEXP_REPLACE, String.class,
                        navegarString(root, joins, path),
                        cb.literal(REGEX_NAO_ALFANUMERICO),
                        cb.literal(""),
                        cb.literal("g")));
        return cb.like(coluna, "%" + normalizado + "%");
    }

    /**
     * "1.234,56" becomes 1234.56 and "1,5" becomes 1.5. Without a comma the dot is the decimal
     * point, so "1.234" means 1.234, not 1234. Unparseable text such as "abc" is ignored.
     */
    private Predicate predicadoDecimal(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, String token) {
        // Aceita tanto o formato pt-BR (ponto de milhar, vírgula decimal) quanto o formato com ponto decimal.
        String normalizado = removerSeparadorDeMilhar(token.trim());

        if (normalizado.isEmpty()) {
            return null;
        }

        try {
            return cb.equal(navegar(root, joins, path), new BigDecimal(normalizado));
        } catch (NumberFormatException ex) {
            LOGGER.debug("Token '{}' fora do formato decimal para o campo {}; ignorado.", token, path);
            return null;
        }
    }

    // Token "1.234,56" (pt-BR) -> "1234.56"; "1234.56" é preservado.
    private String removerSeparadorDeMilhar(String token) {
        return token.contains(",") ? token.replace(".", "").replace(',', '.') : token;
    }

    /**
     * Only the paths tipoImovel and tipoLote are supported. Any other path returns null, and the
     * filter is ignored.
     */
    private Predicate predicadoEnumDescricao(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, String token) {
        switch (path) {
            case "tipoImovel":
                return predicadoEnumPorDescricao(cb, root, joins, path, TipoImovel.class, token);
            case "tipoLote":
                return predicadoEnumPorDescricao(cb, root, joins, path, TipoLote.class, token);
            default:
                return null;
        }
    }

    /**
     * The description must match the whole trimmed token, ignoring case but not accents. Every
     * constant that shares the description goes into the IN list.
     */
    private <E extends Enum<E> & EnumConverter<E, ?>> Predicate predicadoEnumPorDescricao(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, String path, Class<E> tipoEnum, String token) {
        String alvo = token.trim();
        if (alvo.isEmpty()) {
            return null;
        }

        List<E> correspondentes = Arrays.stream(tipoEnum.getEnumConstants())
                .filter(constante -> constante.getDescricao().equalsIgnoreCase(alvo))
                .collect(Collectors.toList());

        if (correspondentes.isEmpty()) {
            // Token digitado não casa nenhuma descrição -> nenhum documento casa (em vez de ignorar o filtro).
            return cb.disjunction();
        }
        return navegar(root, joins, path).in(correspondentes);
    }

    /**
     * Gives each TEXTO field the word_similarity of the whole textual term against the column,
     * times its weight. Each weighted NUMERICO field scores its weight when it equals the digits
     * of the whole term. The row score is the greatest of these. Only the main termo is scored;
     * additional groups are not.
     */
    private Expression<Double> montarRelevancia(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CadastroSearchCriteria criteria) {
        String termo = criteria.getTermo();
        List<Expression<Double>> pontuacoes = new ArrayList<>();
        if (termo != null && !termo.trim().isEmpty()) {
            String termoNormalizado = termo.trim();

            // Strip numeric-only tokens before scoring TEXTO fields: word_similarity against a purely
            // numeric literal would boost rows whose text merely contains those digits by coincidence.
            StringBuilder termoTextualBuilder = new StringBuilder();
            // Example: "rua 123" leaves termoTextual as "rua". The numeric scoring still receives
            // "rua 123".
            for (String token : termoNormalizado.split("\\s+")) {
                if (!apenasDigitos(token)) {
                    if (termoTextualBuilder.length() > 0) {
                        termoTextualBuilder.append(' ');
                    }
                    termoTextualBuilder.append(token);
                }
            }
            String termoTextual = termoTextualBuilder.toString();

            for (CampoBusca campo : criteria.getCamposTermo()) {
                try {
                    if (campo.getTipo() == TipoCampoBusca.TEXTO && !termoTextual.isEmpty()) {
                        Expression<String> coluna = unaccentLower(cb, navegarString(root, joins, campo.getPath()));
                        Expression<String> termoFuzzy = unaccentLower(cb, cb.literal(termoTextual.toLowerCase(Locale.ROOT)));
                        Expression<Double> similaridade = cb.function(FN_WORD_SIMILARITY, Double.class, termoFuzzy, coluna);
                        pontuacoes.add(aplicarPeso(cb, similaridade, campo.getPesoRelevancia()));
                    } else if (campo.getTipo() == TipoCampoBusca.NUMERICO && campo.getPesoRelevancia() != null) {
                        pontuacaoNumerica(cb, root, joins, campo, termoNormalizado).ifPresent(pontuacoes::add);
                    }
                } catch (IllegalArgumentException ex) {
                    LOGGER.debug("Campo '{}' não navegável em '{}'; ignorado na relevância do fallback PostgreSQL.", campo.getPath(), root.getJavaType().getSimpleName());
                }
            }
        }

        // With no score the relevance is the constant 0, so the default order is decided only by
        // cadastroGeral.
        if (pontuacoes.isEmpty()) {
            return cb.literal(0.0);
        }
        if (pontuacoes.size() == 1) {
            return pontuacoes.get(0);
        }
        return cb.function(FN_GREATEST, Double.class, pontuacoes.toArray(new Expression[0]));
    }

    /**
     * Returns the expression unchanged for a null or 1.0 weight. Otherwise it multiplies, for
     * example a similarity of 0.6 with weight 2.0 gives 1.2.
     */
    private Expression<Double> aplicarPeso(CriteriaBuilder cb, Expression<Double> pontuacao, Double pesoRelevancia) {
        if (pesoRelevancia == null || Double.compare(pesoRelevancia, 1d) == 0) {
            return pontuacao;
        }
        return cb.prod(pontuacao, pesoRelevancia);
    }

    /**
     * Takes the digits of the whole term, so "12 34" is compared as 1234. The score is CASE WHEN
     * field = value THEN weight ELSE 0.
     */
    private Optional<Expression<Double>> pontuacaoNumerica(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CampoBusca campo, String termo) {
        String digitos = termo.replaceAll("\\D", "");
        if (digitos.isEmpty()) {
            return Optional.empty();
        }
        try {
            Long valor = Long.valueOf(digitos);
            Expression<Double> pontuacao = cb.<Double>selectCase()
                    .when(cb.equal(navegar(root, joins, campo.getPath()), valor), campo.getPesoRelevancia())
                    .otherwise(0d);
            return Optional.of(pontuacao);
        } catch (NumberFormatException ex) {
            LOGGER.debug("Termo '{}' fora do range numérico para relevância do campo {}; ignorado.", digitos, campo.getPath());
            return Optional.empty();
        }
    }

    /**
     * Spring Sort properties map to entity paths through getSortPropertyToPath, falling back to
     * the property name itself. Ascending sorts by the group minimum and descending by the
     * maximum, because rows are grouped by id. If no order survives, the query sorts by max
     * relevance and then cadastroGeral, both descending. When any explicit order applies,
     * relevance is not used.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<Order> montarOrdenacao(CriteriaBuilder cb, From<?, ?> root, Map<String, From<?, ?>> joins, CadastroSearchCriteria criteria, Expression<Double> relevancia) {
        Pageable pageable = criteria.getPageable();

        // As propriedades do Sort do Spring são mapeadas para paths da entidade via sortPropertyToPath.
        Sort sort = pageable.getSort();
        List<Order> orders = new ArrayList<>();
        if (sort != null && sort.isSorted()) {
            for (Sort.Order o : sort) {
                String path = criteria.getSortPropertyToPath().getOrDefault(o.getProperty(), o.getProperty());
                try {
                    Expression<? extends Comparable> coluna = navegarComparable(root, joins, path);

                    // Como a consulta agrupa por id, ordena pelo menor valor em ASC
                    // e pelo maior valor em DESC
                    orders.add(o.isAscending() ? cb.asc(cb.least(coluna)) : cb.desc(cb.greatest(coluna)));
                } catch (IllegalArgumentException ex) {
                    // A sort property that cannot be navigated is skipped. The remaining
                    // properties still apply.
                    LOGGER.info("Propriedade de ordenação '{}' (path '{}') não navegável em '{}'; ignorada no fallback PostgreSQL.", o.getProperty(), path, root.getJavaType().getSimpleName());
                }
            }

            if (!orders.isEmpty()) {
                return orders;
            }
        }

        orders.add(cb.desc(cb.max(relevancia)));
        orders.add(cb.desc(cb.greatest((Expression) root.get("cadastroGeral"))));
        return orders;
    }

    /**
     * Unchecked cast: the attribute's Java type is not checked here.
     */
    @SuppressWarnings("unchecked")
    private Expression<String> navegarString(From<?, ?> root, Map<String, From<?, ?>> joins, String path) {
        return (Expression<String>) navegar(root, joins, path);
    }

    @SuppressWarnings("unchecked")
    private Expression<? extends Comparable> navegarComparable(From<?, ?> root, Map<String, From<?, ?>> joins, String path) {
        return (Expression<? extends Comparable>) (Expression<?>) navegar(root, joins, path);
    }

    /**
     * Resolve um path com {@code .} (ex.: {@code a.b.c}) colocando LEFT JOINs para cada
     * segmento intermediário. Reusa joins já existentes via {@code joins} para não duplicar.
     */
    private Path<?> navegar(From<?, ?> root, Map<String, From<?, ?>> joins, String path) {
        // Example "a.b.c": joins are stored under the keys "a" and "a.b", and the leaf is read
        // with get("c") on the "a.b" join. A name the model lacks makes join or get throw
        // IllegalArgumentException, which the callers above catch.
        String[] partes = path.split("\\.");
        Object atual = root;
        StringBuilder prefixo = new StringBuilder();

        // Folhas simples (partes.length == 1) não precisam de join.
        for (int i = 0; i < partes.length - 1; i++) {
            if (prefixo.length() > 0) {
                prefixo.append('.');
            }
            prefixo.append(partes[i]);
            String chave = prefixo.toString();

            // Reusing a stored join keeps one LEFT JOIN per prefix, even when relevance,
            // predicates and ordering use the same path.
            From<?, ?> proximo = joins.get(chave);
            if (proximo == null) {
                proximo = ((From) atual).join(partes[i], JoinType.LEFT);
                joins.put(chave, proximo);
            }
            atual = proximo;
        }

        return ((From) atual).get(partes[partes.length - 1]);
    }

    /**
     * Applies lower first and then f_unaccent. Columns and literals both pass through here, so
     * both sides are normalized the same way.
     */
    private Expression<String> unaccentLower(CriteriaBuilder cb, Expression<String> valor) {
        return cb.function(FN_UNACCENT, String.class, cb.lower(valor));
    }

    /**
     * Reads the threshold from configuration on every call, so each query uses the current
     * setting.
     */
    private Expression<Double> limiarSimilaridade() {
        return entityManager.getCriteriaBuilder().literal(tributosProperties.getSearch().getDatabase().getSimilarityThreshold());
    }

}
