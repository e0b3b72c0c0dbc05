/*
 * Builds and runs a paginated native SQL search over general registry records (TRIBCADASTROGERAL),
 * each with its linked person, address descriptions and earliest open installment due date.
 * searchV2 first assembles an inner query: a UNION of per-type SELECT paths chosen from
 * tipoCadastro, starting either from the registry table (standard paths) or from PESSOA filtered
 * by CNPJ/CPF (CNPJ paths). List filter values are not inlined; each is stored in one shared,
 * ordered params map under a "prefix_index" name, and the SQL refers to it as ":prefix_index". The
 * inner query then becomes the derived table "pessoas", is joined to display tables and optionally
 * filtered by RSQL, and goes with COLUMNS and params to PaginatedQuery.
 */
package br.com.ralronex.tributos.service.govdigital;

import br.com.ralronex.tributos.dto.govdigital.CadastroGeralGovListItem;
import br.com.ralronex.tributos.util.RsqlToNativeSqlParserUtils;
import br.com.ralronex.tributos.util.paginatedquery.PaginatedQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Lombok generates a constructor for the final fields, so Spring injects the EntityManager through
 * it.
 */
@Service
@RequiredArgsConstructor
public class GovDigitalService {

    /**
     * Passed to PaginatedQuery, which uses it to run the generated SQL.
     */
    private final EntityManager em;

    /**
     * Correlated subquery bound to the outer alias A: the earliest datavencimento among
     * installments whose debt has the same tipocadastro and cadastrogeral, has constituido = 'S'
     * and whose situation type is 'A'. MIN over no rows gives NULL. It is both a selected column
     * and the text substituted for the RSQL field datavencimentoaberto.
     */
    private static final String DATAVENCIMENTO_SUBQUERY =
            "(SELECT MIN(PAR.datavencimento)" +
            " FROM TRIBDEBITO DEB" +
            " JOIN TRIBDEBITOPARCELA PAR" +
            "   ON DEB.entidade = PAR.entidade AND DEB.exercicio = PAR.exercicio" +
            "  AND DEB.tipocadastro = PAR.tipocadastro AND DEB.cadastrogeral = PAR.cadastrogeral" +
            "  AND DEB.guiarecolhimento = PAR.guiarecolhimento AND DEB.subdivida = PAR.subdivida" +
            " JOIN TRIBSITUACAOPARCELA SIT ON PAR.situacaodebito = SIT.situacaoparcela" +
            " JOIN TRIBTIPOSITUACAOPARCELA TIP ON SIT.tiposituacaoparcela = TIP.tiposituacaoparcela" +
            " WHERE DEB.tipocadastro = A.tipocadastro AND DEB.cadastrogeral = A.cadastrogeral" +
            " AND DEB.constituido = 'S' AND TIP.tipo = 'A')";

    /**
     * Maps RSQL selector names to outer-query column expressions. "datavencimentoaberto" maps to
     * the marker DATAVENC.datavencimentoaberto, which buildMainQuery replaces with the subquery,
     * because no DATAVENC alias exists in the FROM clause.
     */
    private static final Map<String, String> RSQL_FIELD_MAP = Map.ofEntries(
            Map.entry("nome", "pessoas.nome"),
            Map.entry("tipopessoa", "pessoas.tipopessoa"),
            Map.entry("cnpjcpf", "pessoas.cnpjcpf"),
            Map.entry("tipocadastro", "A.tipocadastro"),
            Map.entry("cadastrogeral", "A.cadastrogeral"),
            Map.entry("complemento", "A.complemento"),
            Map.entry("logradourodescricao", "l.descricao"),
            Map.entry("tipologradourodescricao", "t.descricao"),
            Map.entry("bairrodescricao", "b.descricao"),
            Map.entry("cidadedescricao", "c.descricao"),
            Map.entry("unidadefederacao", "c.unidadefederacao"),
            Map.entry("numero", "A.numero"),
            Map.entry("cep", "A.cep"),
            Map.entry("inscricaocadastral", "pessoas.inscricaocadastral"),
            Map.entry("datavencimentoaberto", "DATAVENC.datavencimentoaberto")
    );

    /**
     * Select list for the outer query; "pessoas." columns are the aliases defined in INNER_SELECT,
     * and the others come from the joins added in buildMainQuery.
     */
    private static final List<String> COLUMNS = List.of(
            "pessoas.idpessoa",
            "pessoas.tipopessoa",
            "pessoas.nome",
            "pessoas.cnpjcpf",
            "pessoas.idcadastrogeral",
            "A.tipocadastro",
            "A.cadastrogeral",
            "A.complemento",
            "l.descricao AS logradourodescricao",
            "t.descricao AS tipologradourodescricao",
            "b.descricao AS bairrodescricao",
            "c.descricao AS cidadedescricao",
            "c.unidadefederacao",
            "pessoas.idpessoacadastro",
            "pes.nome AS pessoacadastronome",
            "pessoas.inscricaocadastral",
            "A.numero",
            "A.cep",
            DATAVENCIMENTO_SUBQUERY
    );

    /**
     * Null or empty lists mean "no filter". idCadastroGeral, cadastroGeral and inscricaoCadastral
     * are ORed together; cnpjCpf adds separate paths joined by UNION; tipoCadastro narrows both.
     * With every list empty, all non-deleted records of every type are listed.
     */
    public Page<CadastroGeralGovListItem> searchV2(final List<Long> idCadastroGeral,
                                                    final List<String> cnpjCpf,
                                                    final List<Long> tipoCadastro,
                                                    final List<Long> cadastroGeral,
                                                    final List<String> inscricaoCadastral,
                                                    final String searchRsql,
                                                    final Pageable pageable) {

        // Insertion-ordered map that the builders fill as a side effect; it must exist before
        // buildInnerQuery and be passed to PaginatedQuery afterwards.
        final Map<String, Object> params = new LinkedHashMap<>();
        final String innerQuery = buildInnerQuery(cnpjCpf, idCadastroGeral, tipoCadastro, cadastroGeral, inscricaoCadastral, params);
        final String mainQuery = buildMainQuery(innerQuery, searchRsql);

        return new PaginatedQuery<CadastroGeralGovListItem>(em)
                .fromMainQuery(mainQuery)
                .retrieveColumns(COLUMNS)
                .withParams(params)
                .paginated(pageable)
                .retrieveSample(new CadastroGeralGovListItem())
                .getResult();
    }

    /**
     * Wraps the inner query as derived table "pessoas". The JOIN to A drops rows with no matching
     * registry; the LEFT JOINs keep rows that lack address parts or a registry person.
     */
    private String buildMainQuery(final String innerQuery, final String searchRsql) {
        final var sb = new StringBuilder();
        sb.append("FROM (")
                .append(innerQuery)
                .append(") pessoas ")
                .append("JOIN TRIBCADASTROGERAL A ON A.idkey = pessoas.idcadastrogeral\n")
                .append("LEFT JOIN LOGRADOURO l ON l.idkey = A.logradouro_idkey\n")
                .append("LEFT JOIN TIPOLOGRADOURO t ON t.tipologradouro = l.tipologradouro\n")
                .append("LEFT JOIN BAIRRO b ON b.idkey = A.bairro_idkey\n")
                .append("LEFT JOIN CIDADE c ON c.cidade = A.cidade\n")
                .append("LEFT JOIN PESSOA pes ON pes.pessoa = pessoas.idpessoacadastro\n");

        // Null or blank RSQL adds no WHERE clause.
        if (searchRsql != null && !searchRsql.isBlank()) {
            // The marker replacement runs after parsing, so the parser only sees a plain column
            // name.
            final var rsqlWhere = RsqlToNativeSqlParserUtils.parseRsqlToNativeSqlWhereClause(searchRsql, RSQL_FIELD_MAP)
                    .replace("DATAVENC.datavencimentoaberto", DATAVENCIMENTO_SUBQUERY);
            // Prevents a bare " WHERE " when the parser returns a blank clause.
            if (!rsqlWhere.isBlank()) {
                sb.append(" WHERE ").append(rsqlWhere);
            }
        }

        return sb.toString();
    }

    /**
     * Picks the paths: example cnpjCpf=["123"] and cadastroGeral=[10] gives standard paths + "
     * UNION " + CNPJ paths, and UNION drops rows repeated across paths. tipoCadastro alone does
     * not count as hasOther, so it takes the standard branch with only a type condition. Parameter
     * prefixes differ between the two builders, so their keys in params do not collide.
     */
    private String buildInnerQuery(final List<String> cnpjCpf,
                                    final List<Long> idCadastroGeral,
                                    final List<Long> tipoCadastro,
                                    final List<Long> cadastroGeral,
                                    final List<String> inscricaoCadastral,
                                    final Map<String, Object> params) {

        final var hasCnpj = !CollectionUtils.isEmpty(cnpjCpf);
        final var hasOther = !CollectionUtils.isEmpty(idCadastroGeral)
                || !CollectionUtils.isEmpty(cadastroGeral)
                || !CollectionUtils.isEmpty(inscricaoCadastral);

        if (hasCnpj && hasOther) {
            final var standard = buildStandardUnions(idCadastroGeral, tipoCadastro, cadastroGeral, inscricaoCadastral, params);
            final var cnpj = buildCnpjUnions(cnpjCpf, tipoCadastro, params);
            return standard + " UNION\n" + cnpj;
        }

        if (hasCnpj) {
            return buildCnpjUnions(cnpjCpf, tipoCadastro, params);
        }

        // Also reached with no filters at all; entityFilter is then empty and only each path's
        // base WHERE applies.
        return buildStandardUnions(idCadastroGeral, tipoCadastro, cadastroGeral, inscricaoCadastral, params);
    }

    /**
     * Seleciona apenas as UNIONs relevantes conforme o tipoCadastro:
     *   tipo 1  → Union4  (proprietário)
     *   tipo 2  → Union6  (via contrato social)
     *   outros  → Union5  (restrito aos tipos informados)
     *   vazio   → Union4 + Union5 + Union6
     */
    private String buildCnpjUnions(final List<String> cnpjCpf,
                                    final List<Long> tipoCadastro,
                                    final Map<String, Object> params) {
        // Registered once as cnpjCpf_0..n and reused by every selected CNPJ path.
        final var cnpjFilter = buildInClause("P.cnpj_cpf", "cnpjCpf", cnpjCpf, params);
        final var cnpjCondition = " AND " + cnpjFilter + "\n";

        final var hasTipo = !CollectionUtils.isEmpty(tipoCadastro);
        // Example tipoCadastro=[1,3,5]: Union4 is included, Union6 is not, otherTypes=[3,5], and
        // Union5 is included with that extra type filter.
        final var includeUnion4 = !hasTipo || tipoCadastro.contains(1L);
        final var includeUnion6 = !hasTipo || tipoCadastro.contains(2L);
        final var otherTypes    = hasTipo
                ? tipoCadastro.stream().filter(t -> t != 1L && t != 2L).collect(Collectors.toList())
                : Collections.<Long>emptyList();
        // Without tipoCadastro, Union5 still only returns types other than 1 and 2, through its
        // base WHERE.
        final var includeUnion5 = !hasTipo || !otherTypes.isEmpty();

        final var unionParts = new ArrayList<String>();

        if (includeUnion4) {
            final var union4 = INNER_SELECT + UNION_4_CNPJ_BASE + cnpjCondition;
            unionParts.add(union4);
        }

        if (includeUnion5) {
            var union5Condition = cnpjCondition;
            // Types 1 and 2 are never in otherTypes, since Union5's base already excludes them.
            if (!otherTypes.isEmpty()) {
                // Example otherTypes=[3,5] appends "CG.tipocadastro IN (:cnpjTipoCadastro_0,
                // :cnpjTipoCadastro_1)".
                final var tipoFilter = buildInClause("CG.tipocadastro", "cnpjTipoCadastro", otherTypes, params);
                union5Condition = union5Condition + " AND " + tipoFilter + "\n";
            }
            final var union5 = INNER_SELECT + UNION_5_CNPJ_BASE + union5Condition;
            unionParts.add(union5);
        }

        if (includeUnion6) {
            final var union6 = INNER_SELECT + UNION_6_CNPJ_BASE + cnpjCondition;
            unionParts.add(union6);
        }

        // A non-empty list of non-null types always selects at least one path, because each value
        // is 1, 2 or another type.
        return String.join(" UNION\n", unionParts);
    }

    // ── Caminhos UNION (sem CNPJ) ─────────────────────────────────────────────

    /**
     * Seleciona apenas as UNIONs relevantes conforme o tipoCadastro:
     *   tipo 1  → Union1  (proprietário, tipo 1)
     *   tipo 2  → Union3  (contrato social, tipo 2)
     *   outros  → Union2  (usuário direto)
     *   vazio   → Union1 + Union2 + Union3 (todos)
     */
    private String buildStandardUnions(final List<Long> idCadastroGeral,
                                        final List<Long> tipoCadastro,
                                        final List<Long> cadastroGeral,
                                        final List<String> inscricaoCadastral,
                                        final Map<String, Object> params) {
        // One filter string is appended to each chosen path; it uses the CG and IMOB aliases that
        // every standard base defines.
        final var entityFilter = buildEntityFilter(idCadastroGeral, tipoCadastro, cadastroGeral, inscricaoCadastral, params);

        final var hasTipo = !CollectionUtils.isEmpty(tipoCadastro);
        final var includeUnion1 = !hasTipo || tipoCadastro.contains(1L);
        final var includeUnion3 = !hasTipo || tipoCadastro.contains(2L);
        // Unlike the CNPJ paths, no extra type list is added here, because entityFilter already
        // carries CG.tipocadastro IN when tipoCadastro is given.
        final var includeUnion2 = !hasTipo || tipoCadastro.stream().anyMatch(t -> t != 1L && t != 2L);

        final var unionParts = new ArrayList<String>();

        if (includeUnion1) {
            unionParts.add(INNER_SELECT + UNION_1_BASE + entityFilter);
        }
        if (includeUnion2) {
            unionParts.add(INNER_SELECT + UNION_2_BASE + entityFilter);
        }
        if (includeUnion3) {
            unionParts.add(INNER_SELECT + UNION_3_BASE + entityFilter);
        }

        // Example tipoCadastro=[2] yields only Union3; an empty list yields Union1, Union2 and
        // Union3 in that order.
        return String.join(" UNION\n", unionParts);
    }

    /**
     * Gera cláusula {@code AND (... OR ...)} com filtros de CG.idkey / CG.cadastrogeral / IMOB.inscricaocadastral,
     * cada um combinado com CG.tipocadastro quando {@code tipoCadastro} é informado.
     */
    private String buildEntityFilter(final List<Long> idCadastroGeral,
                                      final List<Long> tipoCadastro,
                                      final List<Long> cadastroGeral,
                                      final List<String> inscricaoCadastral,
                                      final Map<String, Object> params) {
        // Example idCadastroGeral=[7,8], tipoCadastro=[1] stores tipoCadastro_0=1,
        // idCadastroGeral_0=7, idCadastroGeral_1=8 and returns " AND ((CG.idkey IN
        // (:idCadastroGeral_0, :idCadastroGeral_1) AND CG.tipocadastro IN (:tipoCadastro_0)))".
        final var hasTipo = !CollectionUtils.isEmpty(tipoCadastro);

        // The returned SQL is discarded; the call only stores tipoCadastro_i so that the
        // buildExistingInRef calls below refer to bound names.
        if (hasTipo) {
            // registra os parâmetros indexados de tipoCadastro para as referências abaixo
            buildInClause("CG.tipocadastro", "tipoCadastro", tipoCadastro, params);
        }

        final var orParts = new ArrayList<String>();

        if (!CollectionUtils.isEmpty(idCadastroGeral)) {
            final var inClause = buildInClause("CG.idkey", "idCadastroGeral", idCadastroGeral, params);
            // Each identifier filter is paired with the type list, so an identifier of another
            // type does not match.
            orParts.add(hasTipo ? "(" + inClause + " AND " + buildExistingInRef("CG.tipocadastro", "tipoCadastro", tipoCadastro.size()) + ")" : inClause);
        }

        if (!CollectionUtils.isEmpty(cadastroGeral)) {
            final var inClause = buildInClause("CG.cadastrogeral", "cadastroGeral", cadastroGeral, params);
            orParts.add(hasTipo ? "(" + inClause + " AND " + buildExistingInRef("CG.tipocadastro", "tipoCadastro", tipoCadastro.size()) + ")" : inClause);
        }

        if (!CollectionUtils.isEmpty(inscricaoCadastral)) {
            final var inClause = buildInClause("IMOB.inscricaocadastral", "inscricaoCadastral", inscricaoCadastral, params);
            orParts.add(hasTipo ? "(" + inClause + " AND " + buildExistingInRef("CG.tipocadastro", "tipoCadastro", tipoCadastro.size()) + ")" : inClause);
        }

        // Only tipoCadastro was given, so the type condition alone restricts the paths.
        if (orParts.isEmpty() && hasTipo) {
            return " AND " + buildExistingInRef("CG.tipocadastro", "tipoCadastro", tipoCadastro.size()) + "\n";
        }
        if (!orParts.isEmpty()) {
            // Parentheses keep the OR group from binding with the base WHERE conditions joined by
            // AND.
            return " AND (" + String.join(" OR ", orParts) + ")\n";
        }
        // No filters: the path's base WHERE stays unchanged.
        return "";
    }

    /**
     * Stores each value under prefix_i, indexed from 0, and returns the matching IN clause. A
     * repeated prefix overwrites earlier keys. Every caller here passes a non-empty list.
     */
    private String buildInClause(final String columnExpr,
                                  final String paramPrefix,
                                  final List<?> values,
                                  final Map<String, Object> params) {
        for (int i = 0; i < values.size(); i++) {
            params.put(paramPrefix + "_" + i, values.get(i));
        }
        // Same size as the registered values, so the placeholders and map keys match one to one.
        return buildExistingInRef(columnExpr, paramPrefix, values.size());
    }

    /** Gera {@code col IN (:prefix_0, ...)} apontando para parâmetros já registrados. */
    private String buildExistingInRef(final String columnExpr, final String paramPrefix, final int size) {
        // Example size 3, prefix "cnpjCpf" gives ":cnpjCpf_0, :cnpjCpf_1, :cnpjCpf_2".
        final var placeholders = IntStream.range(0, size)
                .mapToObj(i -> ":" + paramPrefix + "_" + i)
                .collect(Collectors.joining(", "));
        // Does not touch params; the names must already have been stored by buildInClause.
        return columnExpr + " IN (" + placeholders + ")";
    }

    // ── Inner SELECT ──────────────────────────────────────────────────────────

    private static final String INNER_SELECT =
            "SELECT DISTINCT\n" +
            "    P.pessoa          AS idpessoa,\n" +
            "    P.tipopessoa      AS tipopessoa,\n" +
            "    P.nome            AS nome,\n" +
            "    P.cnpj_cpf        AS cnpjcpf,\n" +
            "    CG.idkey          AS idcadastrogeral,\n" +
            "    CG.pessoa         AS idpessoacadastro,\n" +
            "    IMOB.inscricaocadastral AS inscricaocadastral\n";

    // UNION 1 — tipocadastro=1, propritário via TRIBPROPRIETARIO
    private static final String UNION_1_BASE =
            "FROM TRIBCADASTROGERAL CG\n" +
            "JOIN TRIBPROPRIETARIO PROP\n" +
            "  ON PROP.tipocadastro = CG.tipocadastro AND PROP.cadastrogeral = CG.cadastrogeral\n" +
            "JOIN PESSOA P ON P.pessoa = PROP.pessoa\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro = 1\n";

    // UNION 2 — outros tipos, usuário direto
    private static final String UNION_2_BASE =
            "FROM TRIBCADASTROGERAL CG\n" +
            "JOIN PESSOA P ON P.pessoa = CG.pessoa\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro NOT IN (1, 2)\n";

    // UNION 3 — tipocadastro=2, sócio do contrato social ou, na falta dele, a pessoa do cadastro
    private static final String UNION_3_BASE =
            "FROM TRIBCADASTROGERAL CG\n" +
            "LEFT JOIN TRIBCADASTROMOBILIARIO CM ON CM.tribcadastrogeral_idkey = CG.idkey\n" +
            "LEFT JOIN TRIBCONTRATOSOCIAL CS ON CS.tribcadastromobiliario_idkey = CM.tribcadastrogeral_idkey\n" +
            "LEFT JOIN TRIBCONTRATOSOCIALPESSOA CSP ON CSP.tribcontratosocial_idkey = CS.idkey\n" +
            "LEFT JOIN PESSOA P ON P.pessoa = COALESCE(CSP.pessoa, CG.pessoa)\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro = 2\n";

    // ── Caminhos UNION CNPJ ───────────────────────────────────────────────────
    // Nesses três caminhos o SELECT começa em PESSOA, filtrada pelo CNPJ/CPF.

    // UNION 4 — tipocadastro=1, proprietário similar via PESSOA → TRIBPROPRIETARIO
    private static final String UNION_4_CNPJ_BASE =
            "FROM PESSOA P\n" +
            "JOIN TRIBPROPRIETARIO PROP ON PROP.pessoa = P.pessoa\n" +
            "JOIN TRIBCADASTROGERAL CG\n" +
            "  ON CG.tipocadastro = PROP.tipocadastro AND CG.cadastrogeral = PROP.cadastrogeral\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro = 1\n";

    // UNION 5 — deferentes ao tipocadastro 1 e 2, usuário similar via PESSOA → CG
    private static final String UNION_5_CNPJ_BASE =
            "FROM PESSOA P\n" +
            "JOIN TRIBCADASTROGERAL CG ON CG.pessoa = P.pessoa\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro NOT IN (1, 2)\n";

    // UNION 6 — tipocadastro=2, sócio similar via PESSOA → CSP → CS → CM → CG
    private static final String UNION_6_CNPJ_BASE =
            "FROM PESSOA P\n" +
            "JOIN TRIBCONTRATOSOCIALPESSOA CSP ON CSP.pessoa = P.pessoa\n" +
            "JOIN TRIBCONTRATOSOCIAL CS ON CS.idkey = CSP.tribcontratosocial_idkey\n" +
            "JOIN TRIBCADASTROMOBILIARIO CM ON CM.tribcadastrogeral_idkey = CS.tribcadastromobiliario_idkey\n" +
            "JOIN TRIBCADASTROGERAL CG ON CG.idkey = CM.tribcadastrogeral_idkey\n" +
            "LEFT JOIN TRIBCADASTROIMOBILIARIO IMOB ON IMOB.tribcadastrogeral_idkey = CG.idkey\n" +
            "WHERE CG.exclusaologica = 'N'\n" +
            "  AND CG.tipocadastro = 2\n";

    // ── Joins externos para buscar colunas de exibição ────────────────────────

    private static final String OUTER_JOINS =
            "JOIN TRIBCADASTROGERAL A ON A.idkey = pessoas.idcadastrogeral\n" +
            "LEFT JOIN LOGRADOURO l ON l.idkey = A.logradouro_idkey\n" +
            "LEFT JOIN TIPOLOGRADOURO t ON t.tipologradouro = l.tipologradouro\n" +
            "LEFT JOIN BAIRRO b ON b.idkey = A.bairro_idkey\n" +
            "LEFT JOIN CIDADE c ON c.cidade = A.cidade\n" +
            "LEFT JOIN PESSOA pes ON pes.pessoa = pessoas.idpessoacadastro\n";
}
