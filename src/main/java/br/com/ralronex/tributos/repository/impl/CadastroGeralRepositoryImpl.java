/*
 * Runs named-parameter SQL for general registry records: two methods load responsible-party rows
 * from SQL resource files with tipoCadastro and cadastroGeral bound, and getCadastrosByCpfCnpj
 * returns a page of records for a cpfCnpj. For the paged lookup, the template's $[FILTROS] marker
 * is replaced with a WHERE fragment built from an RSQL-style search string. The vencido and
 * tipoVinculo terms become hand-written EXISTS subqueries, and every other term is converted
 * through RsqlUtils. The bound parameters then feed both a count query and a paginated query over
 * the same SQL.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.CadastroGeralResponsavelDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoCadastroDTO;
import br.com.ralronex.tributos.repository.CadastroGeralCustomRepository;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CadastroGeralRepositoryImpl implements CadastroGeralCustomRepository {

    /**
     * Classpath paths of the SQL templates, each read again on every call through
     * FileUtils.readResourceAsString.
     */
    private static final String CADASTRO_GERAL_RESPONSAVEL = "br/com/ralronex/tributos/repository/find-cadastro-geral-responsavel.sql";
    private static final String CADASTRO_GERAL_SOCIO_RESPONSAVEL = "br/com/ralronex/tributos/repository/find-cadastro-geral-socio-responsavel.sql";
    private static final String CADASTRO_GERAL_POR_CPF_CNPJ = "br/com/ralronex/tributos/repository/find-cadastro-por-cpf-cnpj.sql";
    private static final String EXCLUSAO_LOGICA_CADASTRO_GERAL_POR_ID = "br/com/ralronex/tributos/repository/find-exclusao-logica-cadastro-geral-por-id.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public CadastroGeralRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<CadastroGeralResponsavelDTO> findSocioMobiliario(Long tipoCadastro, Long cadastroGeral) {
        // The file's named placeholders must match the two names bound below.
        final var sql = FileUtils.readResourceAsString(CADASTRO_GERAL_SOCIO_RESPONSAVEL);
        final var parameters = new MapSqlParameterSource();
        parameters.addValue("tipoCadastro", tipoCadastro);
        parameters.addValue("cadastroGeral", cadastroGeral);

        // Each row is mapped by property name into a CadastroGeralResponsavelDTO.
        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(CadastroGeralResponsavelDTO.class));
    }

    @Override
    public List<CadastroGeralResponsavelDTO> findProprietario(Long tipoCadastro, Long cadastroGeral) {
        final var sql = FileUtils.readResourceAsString(CADASTRO_GERAL_RESPONSAVEL);
        final var parameters = new MapSqlParameterSource();
        parameters.addValue("tipoCadastro", tipoCadastro);
        parameters.addValue("cadastroGeral", cadastroGeral);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(CadastroGeralResponsavelDTO.class));
    }

    @Override
    public Page<ParcelamentoCadastroDTO> getCadastrosByCpfCnpj(String cpfCnpj, Optional<String> search, Pageable page) {
        var sql = FileUtils.readResourceAsString(CADASTRO_GERAL_POR_CPF_CNPJ);
        // The fragment is spliced in as text and refers to the aliases ende, p, pessoaCadastro,
        // pessoaProprietario and cg, so the template must define them at the marker's position.
        String finalSql = sql.replace("$[FILTROS]", addFilterCadastros(cpfCnpj, search));

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The simple terms are converted a second time here, separately from addFilterCadastros,
        // to get the bind values for the placeholders that their WHERE text contains.
        var fitrosSemFiltroComplexo = getFitrosSemFiltroComplexo(search);
        if (fitrosSemFiltroComplexo.isPresent()) {
            // Starts from the converted terms' parameters, and cpfCnpj is added on top of them
            // afterwards.
            parameters = new MapSqlParameterSource(fitrosSemFiltroComplexo.get().getParams());
        }

        // Always needed, because addFilterCadastros always appends a clause using :cpfCnpj, and
        // the tipoVinculo subqueries use it too.
        parameters.addValue("cpfCnpj", cpfCnpj);
        return getConsultaPaginada(finalSql, parameters, page);
    }

    private StringBuilder addFilterCadastros(String cpfCnpj, Optional<String> search) {
        StringBuilder stringBuilder = new StringBuilder();
        if (search.isPresent()) {
            String filtro = search.get();
            // Matched by substring on the whole search string, so the term may sit anywhere among
            // the and-joined terms.
            if (filtro.contains("vencido==true") || filtro.contains("vencido==false")) {
                // The %s becomes exists for vencido==true and not exists otherwise. A debt counts
                // here when constituido is 'S', the installment situation type is 1 and the due
                // date is before current_date.
                stringBuilder.append(String.format(" AND %s " +
                                "(select 1 " +
                                "  from tribcadastrogeral geral " +
                                " where geral.tipocadastro = ende.tipocadastro " +
                                "   and geral.cadastrogeral = ende.cadastrogeral " +
                                "   and exists (select 1 " +
                                "                 from tribdebito deb " +
                                "                inner join tribcadastrogeral cg on deb.cadastrogeral = cg.cadastrogeral " +
                                "                inner join tribdebitoparcela par on deb.entidade = par.entidade " +
                                "                                                        and deb.exercicio = par.exercicio " +
                                "                                                        and deb.tipocadastro = par.tipocadastro " +
                                "                                                        and deb.cadastrogeral = par.cadastrogeral " +
                                "                                                        and deb.guiarecolhimento = par.guiarecolhimento " +
                                "                                                        and deb.subdivida = par.subdivida " +
                                "                inner join tribsituacaoparcela sit on par.situacaodebito = sit.situacaoparcela " +
                                "                inner join tribtiposituacaoparcela tip on sit.tiposituacaoparcela = tip.tiposituacaoparcela " +
                                "                where deb.tipocadastro = geral.tipocadastro " +
                                "                  and deb.cadastrogeral = geral.cadastrogeral " +
                                "                  and deb.constituido = 'S' " +
                                "                  and tip.tiposituacaoparcela = 1 " +
                                "                  and par.datavencimento < current_date)) ", filtro.contains("vencido==true") ? "exists" : "not exists"));
            }

            // Keeps a record when this cpfCnpj is the owner flagged coresponsavelprincipal 'S', or
            // when no other person carries that flag. If the CORESPONSAVEL term is also present,
            // both clauses are ANDed.
            if (filtro.contains("tipoVinculo==PRINCIPAL") ||
                    filtro.contains("tipoVinculo!=CORESPONSAVEL")) {
                stringBuilder.append(" and (exists (select 1 from tribproprietario p2 " +
                        "        join pessoa ps on p2.pessoa = ps.pessoa " +
                        "         where p2.tipocadastro = p.tipocadastro " +
                        "          and p2.cadastrogeral = p.cadastrogeral " +
                        "          and ps.cnpj_cpf = :cpfCnpj " +
                        "          and p2.coresponsavelprincipal = 'S')  or (not exists (select 1 from tribproprietario p2 " +
                        "                      join pessoa ps on p2.pessoa = ps.pessoa " +
                        "                    where p2.tipocadastro = p.tipocadastro " +
                        "                          and p2.cadastrogeral = p.cadastrogeral " +
                        "                     and p2.coresponsavelprincipal = 'S' " +
                        "                     and ps.cnpj_cpf <> :cpfCnpj ))) ");
            }

            // Keeps only records where a person other than cpfCnpj is flagged as principal
            // co-responsible.
            if (filtro.contains("tipoVinculo==CORESPONSAVEL") ||
                    filtro.contains("tipoVinculo!=PRINCIPAL")) {
                stringBuilder.append(" and exists (select 1 from tribproprietario p2 " +
                        "           join pessoa ps on p2.pessoa = ps.pessoa " +
                        "        where p2.tipocadastro = p.tipocadastro " +
                        "             and p2.cadastrogeral = p.cadastrogeral " +
                        "         and p2.coresponsavelprincipal = 'S' " +
                        "         and ps.cnpj_cpf <> :cpfCnpj ) ");
            }

            // What remains after dropping the vencido and tipoVinculo terms is rendered as
            // ordinary SQL conditions.
            Optional<SqlWhere> fitrosSemFiltroComplexo = getFitrosSemFiltroComplexo(search);
            // Bare column names that follow "and " get the ende alias. Because the fragment is
            // first prefixed with " and ", the first term matches as well, e.g. " and pessoaNome =
            // ..." becomes " and ende.pessoaNome = ...".
            fitrosSemFiltroComplexo.ifPresent(sqlWhere -> stringBuilder.append(String.format(" and %s ", sqlWhere.getWhere())
                    .replace("and tipoCadastro", "and ende.tipoCadastro")
                    .replace("and cadastroGeral", "and ende.cadastroGeral")
                    .replace("and pessoaNome", "and ende.pessoaNome")));
        }

        // A 14-character value only matches the registry's own person. Any other length, e.g. 11
        // characters, also matches an owner, but only for tipocadastro 1 or 9.
        if (cpfCnpj.length() == 14) {
            stringBuilder.append(" and pessoaCadastro.cnpj_cpf = :cpfCnpj ");
        } else {
            stringBuilder.append(" and (pessoaCadastro.cnpj_cpf = :cpfCnpj or (pessoaProprietario.cnpj_cpf = :cpfCnpj and cg.tipocadastro in (1, 9))) ");
        }

        return stringBuilder;
    }

    /**
     * Splits on the literal lower-case " and " and drops every term containing vencido or
     * tipoVinculo. For example, "vencido==true and pessoaNome==X" leaves "pessoaNome==X". If
     * nothing is left, the result is empty, so no extra clause or parameters are added.
     */
    private Optional<SqlWhere> getFitrosSemFiltroComplexo(Optional<String> search) {
        if (search.isPresent()) {
            String searchFinal = Arrays.stream(search.get().split(" and "))
                    .filter(filtro -> !filtro.contains("vencido") && !filtro.contains("tipoVinculo"))
                    .collect(Collectors.joining(" and "));
            return StringUtils.isNotBlank(searchFinal) ? Optional.of(RsqlUtils.transformToSql(searchFinal, ParcelamentoCadastroDTO.class)) : Optional.empty();
        }
        return Optional.empty();
    }

    private Page<ParcelamentoCadastroDTO> getConsultaPaginada(String finalSql, MapSqlParameterSource parameters, Pageable page) {
        // Wraps the unpaginated SQL as a derived table so the total covers all matches, not just
        // one page. Both queries share the same parameters.
        var sqlContagem = String.format("select count(*) as total from (%s) count_query", finalSql);
        // queryForObject expects exactly one row, which count(*) always yields.
        Long numeroTotal = jdbcTemplate.queryForObject(sqlContagem, parameters, ((rs, rowNum) -> rs.getLong("total")));

        // Pagination is applied by SqlUtils, which also receives the data source behind the
        // template.
        var sqlComPaginacao = SqlUtils.withPagination(finalSql, page, jdbcTemplate.getJdbcTemplate().getDataSource());
        List<ParcelamentoCadastroDTO> lista = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(ParcelamentoCadastroDTO.class));
        // The page total comes from the count query, not from the size of the fetched list.
        return new PageImpl<>(lista, page, numeroTotal);
    }
}
