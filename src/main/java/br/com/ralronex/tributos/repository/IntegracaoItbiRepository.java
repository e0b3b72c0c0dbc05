/*
 * Reads the lookup and register data an ITBI integration needs by running raw SQL through
 * NamedParameterJdbcTemplate, and returns mostly lists of column maps. Several queries are loaded
 * from SQL resource files and then extended by appending joins or AND conditions, so each file
 * must end where that text fits. Register and owner queries filter on inclusion, change, logical
 * deletion or restoration dates. The ITBI parameter query renames some aliases and then attaches
 * each parameter's rate bands, grouped by type. Appraisal history is mapped to AvaliacaoDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.AvaliacaoDTO;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAliquotaItbi;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.namedparam.EmptySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class IntegracaoItbiRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public IntegracaoItbiRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<Map<String, Object>> findAllLogradouro(Boolean getTodos) {

        final MapSqlParameterSource params = new MapSqlParameterSource();

        StringBuilder sql = new StringBuilder(
                FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-logradouro.sql"));

        // Only an explicit FALSE narrows the list to the city of the entity marked
        // entidadeprincipal = 'S'; null or TRUE keep every street. The appended joins assume the
        // resource query ends after its FROM, aliases the street table as logr and has no WHERE
        // yet.
        if (Boolean.FALSE.equals(getTodos)) {
            sql.append(" inner join cidade cid on cid.cidade = logr.cidade\n")
               .append("inner join entidade ent on ent.cidade = cid.cidade\n")
               .append("where ent.entidadeprincipal = 'S'");
        }

        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    /**
     * Street types come straight from the resource query, with no parameters and no filtering.
     */
    public List<Map<String, Object>> findAllTipoLogradouro() {
        final EmptySqlParameterSource params = new EmptySqlParameterSource();

        StringBuilder sql = new StringBuilder(
                FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-tipologradouro.sql"));
        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    public List<Map<String, Object>> findAllBairro(Boolean getTodos) {

        final MapSqlParameterSource params = new MapSqlParameterSource();

        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-bairro.sql"));

        // Same rule as the street list: only FALSE adds the joins, here on the bairro alias bar,
        // and keeps only bairros of the principal entity's city.
        if (Boolean.FALSE.equals(getTodos)) {
            sql.append(" inner join cidade cid on cid.cidade = bar.cidade\n")
                    .append("inner join entidade ent on ent.cidade = cid.cidade\n")
                    .append("where ent.entidadeprincipal = 'S'");
        }

        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    public List<Map<String, Object>> findAllCidade(Boolean getTodos) {

        final MapSqlParameterSource params = new MapSqlParameterSource();

        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-cidade.sql"));

        if (Boolean.FALSE.equals(getTodos)) {
            // Only FALSE narrows the list to the principal entity's city; the resource query must
            // alias its city table as cid and have no WHERE.
            sql.append(" inner join entidade ent on ent.cidade = cid.cidade\n")
                    .append("where ent.entidadeprincipal = 'S'");
        }

        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    /**
     * The quoted aliases fix the map keys as codigo and descricao in that exact case, whatever
     * case the database gives unquoted names.
     */
    public List<Map<String, Object>> findAllTipoItbi() {
        final EmptySqlParameterSource params = new EmptySqlParameterSource();

        return jdbcTemplate.queryForList(
                "SELECT IDTIPOITBI AS \"codigo\", descricao as \"descricao\" FROM TRIBTIPOITBI ORDER BY IDTIPOITBI",
                params);
    }

    public List<Map<String, Object>> findAllTipoVinculo() {
        final EmptySqlParameterSource params = new EmptySqlParameterSource();

        StringBuilder sql = new StringBuilder(
                FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-vinculo.sql"));

        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    public List<Map<String, Object>> findAllCadastros(TipoCadastro tipoCadastro, Optional<LocalDate> since) {

        // Any type other than IMOBILIARIO, including null, selects the rural register query.
        String sqlPath = TipoCadastro.IMOBILIARIO.equals(tipoCadastro) ? "br/com/ralronex/tributos/repository/itbi-cadastroimobiliario.sql"
             : "br/com/ralronex/tributos/repository/itbi-cadastrorural.sql";

        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString(sqlPath));
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();

        // The resource query must already contain a WHERE, since this text begins with AND. A
        // register matches when any of its four audit dates falls on or after the base date.
        sql.append(" AND ( ").append("(CG.DATAINCLUSAO >= :DATABASE) OR ")
                .append("(CG.DATAALTERACAO >= :DATABASE) OR ")
                .append("(CG.DATAEXCLUSAOLOGICA >= :DATABASE) OR ")
                .append("(CG.DATARESTAURACAOLOGICA >= :DATABASE) ").append(" ) ");

        // Without a since date the base is today minus seven days, so registers touched during the
        // last week are returned.
        LocalDate dataBase = since.orElseGet(() -> LocalDate.now().minusDays(7));

        parameterSource.addValue("DATABASE", Date.valueOf(dataBase), java.sql.Types.DATE);

        sql.append(" ORDER BY CG.IDKEY ");

        return jdbcTemplate.queryForList(sql.toString(), parameterSource);
    }

    public List<Map<String, Object>> findAllProprietariosPorTipoCadastro(Optional<LocalDate> since, TipoCadastro tipoCadastro) {
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/itbi-proprietario.sql"));
        // tipoCadastro must not be null, because getValue is called on it directly.
        parameterSource.addValue("tipoCadastro", tipoCadastro.getValue());
        
        // With a since date, owners of registers touched on or after it are returned, and
        // logically deleted registers are included when their dates match. Without one, a full
        // load skips every register with EXCLUSAOLOGICA other than 'N'.
        if (since.isPresent()) {
        	 sql.append(" AND ( ").append("(CG.DATAINCLUSAO >= :DATABASE) OR ")
             .append("(CG.DATAALTERACAO >= :DATABASE) OR ")
             .append("(CG.DATAEXCLUSAOLOGICA >= :DATABASE) OR ")
             .append("(CG.DATARESTAURACAOLOGICA >= :DATABASE) ").append(" ) ");
        	 parameterSource.addValue("DATABASE", Date.valueOf(since.get()), Types.DATE);
        } else {
        	 sql.append(" AND CG.EXCLUSAOLOGICA = 'N' ");
        }
        
        sql.append(" ORDER BY CG.IDKEY ");

        // Each row keeps its flat columns and also gains an endereco map that copies eight address
        // keys. The map returned by ColumnMapRowMapper looks keys up case-insensitively, so column
        // labels in any case match, and a key missing from the row becomes a null entry. TreeMap
        // sorts the address keys alphabetically.
        return jdbcTemplate.query(sql.toString(), parameterSource, new ColumnMapRowMapper() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                Map<String, Object> row = super.mapRow(rs, rowNum);
                Map<String, Object> endereco = new TreeMap<>();

                Stream.of("logradouro", "cep", "bairro", "cidade", "numero", "uf", "complemento", "ibge").forEach(key -> endereco.put(key, row.get(key)));

                row.put("endereco", endereco);

                return row;
            }
        });
    }

    /**
     * The quoted aliases fix the map keys as id and descricao in that exact case.
     */
    public List<Map<String, Object>> findAllTipoSegmento() {

        final EmptySqlParameterSource params = new EmptySqlParameterSource();

        return jdbcTemplate.queryForList(
                "SELECT SEG.TIPOSEGMENTO AS \"id\", SEG.DESCRICAO as \"descricao\" FROM TRIBTIPOSEGMENTO SEG ORDER BY SEG.TIPOSEGMENTO",
                params);
    }

    public List<Map<String, Object>> findAllParametrosItbi() {
        final EmptySqlParameterSource params = new EmptySqlParameterSource();

        // Each S/N flag comes back as the string 'true' or 'false', with a null flag counted as
        // 'N'. The diferenciada rate types are upper-cased so they can be compared with
        // TipoAliquotaItbi values when rate bands are grouped.
        List<Map<String, Object>> parametrosItbi = jdbcTemplate.queryForList(
                "SELECT TPI.PARAMETROITBI AS \"id\", TPI.DESCRICAO as \"descricao\", " +
                        "CASE WHEN COALESCE(TPI.ATIVO, 'N') = 'S' THEN 'true' ELSE 'false' END \"ativo\"," +
                        "CASE WHEN COALESCE(TPI.TRANSFAUTOMATICA, 'N') = 'S' THEN 'true' ELSE 'false' END \"transferenciaAutomatica\"," +
                        "CASE WHEN COALESCE(TPI.TRANSFSEMDEBITO, 'N') = 'S' THEN 'true' ELSE 'false' END \"transfereSemPagamento\"," +
                        "CASE WHEN COALESCE(TPI.TRANSFUNIDENGLOBADAS, 'N') = 'S' THEN 'true' ELSE 'false' END \"transfereUnidadesEnglobadas\"," +
                        "TPI.ALIQUOTA as \"aliquotaNormal\", TPI.ALIQUOTAFINANC as \"aliquotaFinanciado\", " +
                        "TPI.ALIQUOTAFINANCAVISTA as \"aliquotaFinanciadoAVista\", TPI.ALIQUOTAANUENCIA as \"aliquotaAnuencia\", " +
                        "CASE WHEN COALESCE(TPI.utilizaraliquotaporvalor, 'N') = 'S' THEN 'true' ELSE 'false' END as \"utilizarAliquotaPorValor\", "
                        +
                        "CASE WHEN COALESCE(TPI.utilizaraliquotaporvlrfinanvis, 'N') = 'S' THEN 'true' ELSE 'false' END as \"utilizarAliquotaPorVlrFinanVis\", "
                        +
                        "CASE WHEN COALESCE(TPI.utilizaraliquotaporvalorfinanc, 'N') = 'S' THEN 'true' ELSE 'false' END as \"utilizarAliquotaPorValorFinanc\", "
                        +
                        "UPPER(TPI.tipoaliquotadifnormal) as \"tipoAliquotaDiferenciadaNormal\", " +
                        "UPPER(TPI.tipoaliquotadiffinanciadovista) as \"tipoAliquotaDifFinanciadoVista\", " +
                        "UPPER(TPI.tipoaliquotadiffinanciado) as \"tipoAliquotaDifFinanciado\", " +
                        "CASE WHEN COALESCE(TPI.usaaliquotageralfinan, 'N') = 'S' then 'true' else 'false' end as \"usaAliquotaGeralFinanciado\", "
                        +
                        "TPI.aliquotageralvalorfinan as \"aliquotaGeralValorFinanciado\", " +
                        "TPI.aliquotageralaliquotafinan as \"aliquotaGeralAliquotaFinan\" " +
                        "FROM TRIBPARAMETROITBI TPI ORDER BY TPI.PARAMETROITBI", params);

        // Renaming happens before the rate bands are attached, so the keys added below are never
        // passed through the alias map.
        parametrosItbi = mapAliasesParaNomesOriginaisParametrosItbi(parametrosItbi);

        // The rate-band table is read once, without a filter, and split in memory per parameter;
        // with no parameters the query is skipped.
        if (!parametrosItbi.isEmpty()) {
            List<Map<String, Object>> aliquotas = jdbcTemplate.queryForList(
                    "SELECT TPIA.parametroItbi as \"parametroItbi\", TPIA.aliquota as \"aliquota\", UPPER(TPIA.tipoaliquota) as \"tipoAliquota\", " +
                            "TPIA.valorInicial as \"valorInicial\", TPIA.valorFinal as \"valorFinal\", TPIA.parametroitbialiquota as \"id\" "
                            +
                            "FROM TRIBPARAMETROITBIALIQUOTA TPIA ",
                    params);

            parametrosItbi.forEach(parametro -> {
                // A band is kept when its parametroItbi equals the parameter's id and its type is
                // NORMAL. The check uses equals on the column objects, so both values must come
                // back with the same Java type and value to match.
                parametro.put("aliquotasNormal", aliquotas.stream()
                        .filter(aliquota -> parametro.get("id").equals(aliquota.get("parametroItbi")) &&
                                TipoAliquotaItbi.NORMAL.toString().equals(aliquota.get("tipoAliquota")))
                        .collect(Collectors.toList()));

                parametro.put("aliquotasFinanciado", aliquotas.stream()
                        .filter(aliquota -> parametro.get("id").equals(aliquota.get("parametroItbi")) &&
                                TipoAliquotaItbi.FINANCIADO.toString().equals(aliquota.get("tipoAliquota")))
                        .collect(Collectors.toList()));

                parametro.put("aliquotasFinanciadoAVista", aliquotas.stream()
                        .filter(aliquota -> parametro.get("id").equals(aliquota.get("parametroItbi")) &&
                                TipoAliquotaItbi.FINANCIADO_A_VISTA.toString().equals(aliquota.get("tipoAliquota")))
                        .collect(Collectors.toList()));
            });
        }

        return parametrosItbi;
    }

    // Renomeia os aliases abreviados do SQL para os nomes completos dos campos, mantendo a ordem das colunas
    private static List<Map<String, Object>> mapAliasesParaNomesOriginaisParametrosItbi(List<Map<String, Object>> parametrosItbi) {
        // Only these six keys are renamed, and every other key passes through unchanged through
        // getOrDefault. For example, utilizarAliquotaPorValor becomes
        // utilizaAliquotaDiferenciadaTipoNormal, while descricao stays descricao.
        Map<String, String> aliasMap = Map.of(
                "utilizarAliquotaPorValor", "utilizaAliquotaDiferenciadaTipoNormal",
                "utilizarAliquotaPorVlrFinanVis", "utilizaAliquotaDiferenciadaTipoFinanciadoAVista",
                "utilizarAliquotaPorValorFinanc", "utilizaAliquotaDiferenciadaTipoFinanciado",
                "tipoAliquotaDifFinanciadoVista", "tipoAliquotaDiferenciadaFinanciadoAVista",
                "tipoAliquotaDifFinanciado", "tipoAliquotaDiferenciadaFinanciado",
                "aliquotaGeralAliquotaFinan", "aliquotaGeralAliquotaFinanciado"
        );
        return parametrosItbi.stream().map(row -> {
            // A fresh map is built for each row instead of renaming keys in place. Its insertion
            // order follows the order in which the source row yields its entries.
            Map<String, Object> novo = new LinkedHashMap<>();
            row.forEach((k, v) -> novo.put(aliasMap.getOrDefault(k, k), v));
            return novo;
        }).collect(Collectors.toList());
    }

    /**
     * Merges two sources of value history for one register: receipt-based appraisals whose linked
     * document is absent or not cancelled, and ITBI records with TRANSFERIDO = 'T'. The newest
     * come first and, on the same date, the higher value comes first.
     */
    public List<AvaliacaoDTO> findAllLaudoAvaliacao(Long tipoCadastro, Long cadastroGeral) {

        // DISTINCT collapses identical rows that the join to the receipt-register links can
        // produce. The ITBI branch adds the normal and financed bases, counting null as zero, so
        // 100000 plus null gives 100000.
        String sql = "(SELECT DISTINCT A.IDRECIBOAVALIACAO AS id, A.DATA AS dataLancamento, " +
         "A.VALORVENALFINAL AS valorTransacaoAvaliacao \n" +
         "FROM TRIBAVALIACAOITBI A INNER JOIN TRIBRECIBOITBICADASTRO B ON A.IDRECIBOAVALIACAO = B.IDRECIBOAVALIACAO\n" +
         "LEFT JOIN TRIBDOCUMENTO C\n" +
         "ON A.DOC_TIPO = C.TIPODOCUMENTO\n" +
         "AND A.DOC_EXERCICIO = C.EXERCICIO\n" +
         "AND A.DOC_DOCUMENTO = C.DOCUMENTO\n" + 
         "WHERE B.TIPOCADASTRO = :TIPOCADASTRO AND B.CADASTROGERAL = :CADASTROGERAL\n" + 
         "AND COALESCE(C.CANCELADO, 'N') = 'N') UNION ALL " +
         "(SELECT ITBI.IDSEQUENCIA as id, ITBI.DATALANCAMENTO as dataLancamento, " +
         "coalesce(ITBI.BASECALCULO, 0) + coalesce(ITBI.BASECALCULOFINANCIADO, 0) as valorTransacaoAvaliacao " +
         "FROM TRIBIMOBILIARIOITBI ITBI " +
        "WHERE ITBI.TIPOCADASTRO = :TIPOCADASTRO AND ITBI.CADASTROGERAL = :CADASTROGERAL AND TRANSFERIDO = 'T') " +
         "ORDER BY dataLancamento DESC, valorTransacaoAvaliacao DESC ";


        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        // Both keys are bound as NUMERIC and are used by both branches of the UNION.
        parameterSource.addValue("TIPOCADASTRO", tipoCadastro, Types.NUMERIC);
        parameterSource.addValue("CADASTROGERAL", cadastroGeral, Types.NUMERIC);   

        // The SQL aliases carry the property names that this mapper receives for each row.
        RalronexBeanPropertyRowMapper mapper = new RalronexBeanPropertyRowMapper(AvaliacaoDTO.class);

        return jdbcTemplate.query(sql, parameterSource, mapper);

    }

}
