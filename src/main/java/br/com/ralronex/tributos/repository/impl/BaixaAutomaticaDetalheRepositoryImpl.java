/*
 * Finds a registration for a legal person by CNPJ/CPF through three JDBC queries that share a
 * column list, a default tail clause and the same row mapping. Each query joins Pessoa to
 * TribCadastroGeral, binds its values as named parameters, maps rows to BaixaAutomaticaCadastroDTO
 * and keeps only the first row, so no match gives Optional.empty(). The two mobiliário lookups
 * also require a current situation row, one by exact document and one by its eight-character root
 * excluding that exact document. The avulso lookup instead requires TipoCadastro 9.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepositoryCustom;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class BaixaAutomaticaDetalheRepositoryImpl implements BaixaAutomaticaDetalheRepositoryCustom {

    private static final String CNPJ_CPF_FIELD = "CNPJ_CPF";
    /**
     * Appended after each WHERE clause, so it begins with "and". Its Order By CadastroGeral makes
     * findFirst return the lowest CadastroGeral among the matches.
     */
    private static final String SQL_FILTRO_PADRAO = "and p.TipoPessoa = 'J' and cg.ExclusaoLogica = 'N' Order By cg.CadastroGeral ";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public BaixaAutomaticaDetalheRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpj(String cnpj){
        // Joining TribMobiliarioSituacao with Atual = 'S' limits matches to registrations that
        // have a situation row marked current; each such row yields one result row.
        String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa " +
                "From Pessoa p " +
                "Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa " +
                "Inner Join TribCadastroMobiliario cm On cm.TipoCadastro = cg.TipoCadastro and cm.CadastroGeral = cg.CadastroGeral " +
                "Inner Join TribMobiliarioSituacao ms On ms.TipoCadastro = cm.TipoCadastro and ms.CadastroGeral = cm.CadastroGeral " +
                "Where ms.Atual = 'S' and p.CNPJ_CPF = :CNPJ_CPF " + SQL_FILTRO_PADRAO;

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(CNPJ_CPF_FIELD, cnpj);

        List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(BaixaAutomaticaCadastroDTO.class));

        // Only the first row is kept; further matches are read and then ignored.
        return listaCadastro.stream().findFirst();
    }

    @Override
    public Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpjRaiz(String cnpj){
        String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa " +
                "From Pessoa p " +
                "Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa " +
                "Inner Join TribCadastroMobiliario cm On cm.TipoCadastro = cg.TipoCadastro and cm.CadastroGeral = cg.CadastroGeral " +
                "Inner Join TribMobiliarioSituacao ms On ms.TipoCadastro = cm.TipoCadastro and ms.CadastroGeral = cm.CadastroGeral " +
                "Where ms.Atual = 'S' and p.CNPJ_CPF <> :CNPJ_CPF_Original and p.CNPJ_CPF like :CNPJ_CPF " + SQL_FILTRO_PADRAO;

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Keeps the first eight characters and appends the LIKE wildcard, so "12345678000199"
        // becomes "12345678%" and matches any document with that root. Input shorter than eight
        // characters is used whole.
        parameters.addValue(CNPJ_CPF_FIELD, StringUtils.substring(cnpj, 0, 8) + "%");
        // Binding the full input excludes the exact document, so only other documents sharing the
        // root can match.
        parameters.addValue("CNPJ_CPF_Original", cnpj);

        List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(BaixaAutomaticaCadastroDTO.class));

        return listaCadastro.stream().findFirst();
    }

    @Override
    public Optional<BaixaAutomaticaCadastroDTO> findCadastroAvulsoByCnpj(String cnpj){
        // Unlike the other two lookups, this one skips the mobiliário and situation joins and
        // filters on TipoCadastro 9 alone, with the same default tail.
        String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa " +
                "From Pessoa p " +
                "Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa " +
                "Where cg.TipoCadastro = 9 and p.CNPJ_CPF = :CNPJ_CPF " + SQL_FILTRO_PADRAO;

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(CNPJ_CPF_FIELD, cnpj);

        List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(BaixaAutomaticaCadastroDTO.class));

        return listaCadastro.stream().findFirst();
    }
}
