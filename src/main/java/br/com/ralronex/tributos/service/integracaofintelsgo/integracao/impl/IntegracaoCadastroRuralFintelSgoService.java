/*
 * Builds the SQL that selects rural property registrations and turns each result row into a
 * CadastroRuralFintelSgoIntegracaoDTO with its list of owners. Both getSql and getCountSql read a
 * per-database SQL template from the classpath and insert the same filter fragment from
 * getBuildFiltro through its single String.format placeholder, so the count and the data query
 * always cover the same rows. getMapper returns a RowMapper that first fills the flat registration
 * fields, then decodes the "proprietarios" column. That column is a PostgreSQL array of composite
 * values, or a JSON text on Oracle. Owners are deduplicated by their first three identifying
 * fields and returned sorted by getId.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.CadastroRuralFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ProprietarioRuralFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JsonArrayUtils;
import br.com.ralronex.tributos.util.ParseUtils;
import br.com.ralronex.tributos.util.tuple.TupleUtils;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.postgresql.util.PGobject;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

/**
 * Chooses between the Oracle and PostgreSQL variants by the DatabaseType passed to each method,
 * and keeps no state between calls, so one instance can serve both databases.
 */
public class IntegracaoCadastroRuralFintelSgoService implements ClassificacaoIntegracaoFintelSgo<CadastroRuralFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the PostgreSQL template; it is used for every DatabaseType other than
     * ORACLE, not only for POSTGRES.
     */
    private static final String SQLPATH_POSTGRES = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-cadastrorural-fintel-sgo_postgres.sql";
    private static final String SQLPATH_ORACLE = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-cadastrorural-fintel-sgo_oracle.sql";

    /**
     * Reads the template anew on every call, with no caching; a null or unrecognised databaseType
     * falls through to the PostgreSQL file.
     */
    private String sourceSqlFile(final DatabaseType databaseType) {
        String path = DatabaseType.ORACLE.equals(databaseType) ? SQLPATH_ORACLE : SQLPATH_POSTGRES;
        return FileUtils.readResourceAsString(path);
    }

    /**
     * Wraps the filtered query as a derived table aliased count_query, so the count reflects
     * exactly the rows getSql would return for the same filter and database.
     */
    @Override
    public String getCountSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        String sql = sourceSqlFile(databaseType);
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        // String.format treats the template as a format string, so it must hold one %s where the
        // filter goes, and any literal percent sign in the SQL must be written as %% or formatting
        // fails.
        String sqlFinal = String.format(sql, sqlFiltro);
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    /**
     * Same template and filter as getCountSql, returned unwrapped; the columns it selects must
     * carry the aliases read in mapperRural and the "proprietarios" column read by the owner
     * mappers.
     */
    @Override
    public String getSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        String sql = sourceSqlFile(databaseType);
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
         return String.format(sql, sqlFiltro);
    }

    /**
     * The Oracle check is evaluated once, when the mapper is created, rather than for every row;
     * the lambda then only dispatches to the JSON or the composite-array parser.
     */
    @Override
    public RowMapper<CadastroRuralFintelSgoIntegracaoDTO> getMapper(final DatabaseType databaseType) {
        boolean oracle = DatabaseType.ORACLE.equals(databaseType);
        return (rs, rowNum) -> {
            CadastroRuralFintelSgoIntegracaoDTO rural = mapperRural(rs);
            rural.setProprietarioRural(oracle ? mapperProprietarioOracle(rs) : mapperProprietario(rs));
            return rural;
        };
    }

    /**
     * Every column is read as a string and converted only when non-null, so a SQL NULL leaves the
     * matching DTO field at its default instead of failing the conversion.
     */
    private CadastroRuralFintelSgoIntegracaoDTO mapperRural(final ResultSet rs) throws SQLException {
        CadastroRuralFintelSgoIntegracaoDTO rural = new CadastroRuralFintelSgoIntegracaoDTO();
        Optional.ofNullable(rs.getString("tipoCadastro")).map(ParseUtils::parseLong).ifPresent(rural::setTipoCadastro);
        Optional.ofNullable(rs.getString("cadastroGeral")).map(ParseUtils::parseLong).ifPresent(rural::setCadastroGeral);
        Optional.ofNullable(rs.getString("exclusaoLogica")).ifPresent(rural::setExclusaoLogica);
        // Date columns go through DateUtils.stringToLocalDate, so the template must render them in
        // the text form that method accepts on both databases.
        Optional.ofNullable(rs.getString("dataInclusao")).map(DateUtils::stringToLocalDate).ifPresent(rural::setDataInclusao);
        Optional.ofNullable(rs.getString("dataAlteracao")).map(DateUtils::stringToLocalDate).ifPresent(rural::setDataAlteracao);
        Optional.ofNullable(rs.getString("cidadeDescr")).ifPresent(rural::setCidadeDescr);
        Optional.ofNullable(rs.getString("pessoa")).map(ParseUtils::parseLong).ifPresent(rural::setPessoa);
        Optional.ofNullable(rs.getString("proprietario")).ifPresent(rural::setProprietario);
        Optional.ofNullable(rs.getString("tipoPessoa")).ifPresent(rural::setTipoPessoa);
        Optional.ofNullable(rs.getString("cnpjCpf")).ifPresent(rural::setCnpjCpf);
        Optional.ofNullable(rs.getString("usuario")).ifPresent(rural::setUsuario);
        Optional.ofNullable(rs.getString("numeroImovelReceita")).ifPresent(rural::setNumeroImovelReceita);
        Optional.ofNullable(rs.getString("codigoIncra")).ifPresent(rural::setCodigoIncra);
        Optional.ofNullable(rs.getString("nome")).ifPresent(rural::setNome);
        // Area and value columns are parsed from text into BigDecimal, which keeps the decimal
        // digits exactly as the database printed them.
        Optional.ofNullable(rs.getString("areaTotal")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setAreaTotal);
        Optional.ofNullable(rs.getString("areaArrendada")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setAreaArrendada);
        Optional.ofNullable(rs.getString("areaCultivo")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setAreaCultivo);
        Optional.ofNullable(rs.getString("areaPasto")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setAreaPasto);
        Optional.ofNullable(rs.getString("valorTerreno")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setValorTerreno);
        Optional.ofNullable(rs.getString("qtdeAlqueires")).map(ParseUtils::parseBigDecimal).ifPresent(rural::setQtdeAlqueires);
        Optional.ofNullable(rs.getString("lote")).ifPresent(rural::setLote);
        Optional.ofNullable(rs.getString("matricula")).ifPresent(rural::setMatricula);
        Optional.ofNullable(rs.getString("oficio")).map(ParseUtils::parseLong).ifPresent(rural::setOficio);
        Optional.ofNullable(rs.getString("origemInscricao")).map(ParseUtils::parseLong).ifPresent(rural::setOrigemInscricao);
        Optional.ofNullable(rs.getString("detencao")).map(ParseUtils::parseLong).ifPresent(rural::setDetencao);
        Optional.ofNullable(rs.getString("resideImovel")).ifPresent(rural::setResideImovel);
        Optional.ofNullable(rs.getString("dataAquisicao")).map(DateUtils::stringToLocalDate).ifPresent(rural::setDataAquisicao);
        Optional.ofNullable(rs.getString("distrito")).ifPresent(rural::setDistrito);
        Optional.ofNullable(rs.getString("setor")).ifPresent(rural::setSetor);
        Optional.ofNullable(rs.getString("setorDescr")).ifPresent(rural::setSetorDescr);
        Optional.ofNullable(rs.getString("endereco")).ifPresent(rural::setEndereco);
        Optional.ofNullable(rs.getString("complemento")).ifPresent(rural::setComplemento);
        Optional.ofNullable(rs.getString("cep")).map(ParseUtils::parseLong).ifPresent(rural::setCep);
        return rural;
    }

    /**
     * Decodes the PostgreSQL "proprietarios" array, where each element is a composite row whose
     * text form TupleUtils.parse splits into positional fields. Positions 0 to 24 map to the owner
     * fields in a fixed order, so the parsed list must have at least 25 entries. A shorter list
     * makes List.get throw IndexOutOfBoundsException, and any change to the composite's column
     * order in the SQL must be mirrored here.
     */
    private List<ProprietarioRuralFintelSgoIntegracaoDTO> mapperProprietario(final ResultSet rs) throws SQLException {
        final HashMap<String, ProprietarioRuralFintelSgoIntegracaoDTO> proprietarioMapeado = new HashMap<>();
        Array proprietarioArray = rs.getArray("proprietarios");
        // A NULL array, for example a registration with no owner rows, yields an empty list
        // instead of failing on getArray.
        if (proprietarioArray == null) {
            return Collections.emptyList();
        }
        Object[] proprietarios = (Object[]) proprietarioArray.getArray();
        for (final Object el: proprietarios) {
            // Elements that are not PGobject instances are skipped silently, as are composites
            // whose text value is null.
            if (el instanceof PGobject pgObj) {
                String tuple  = pgObj.getValue();
                if (tuple != null) {
                    List<String> proprietario = TupleUtils.parse(tuple);
                    // The key joins tipoCadastro, cadastroGeral and pessoa; for fields "1", "200"
                    // and "35" it is "1-200-35". A null field appears as "null" in the key, so two
                    // owners that are both missing a part still collide.
                    String id = String.format("%s-%s-%s", proprietario.get(0), proprietario.get(1), proprietario.get(2));
                    // Only the first occurrence of a key is mapped, so duplicate composites
                    // produced by joins in the query collapse to one owner and later duplicates
                    // are ignored.
                    if (!proprietarioMapeado.containsKey(id)) {
                        ProprietarioRuralFintelSgoIntegracaoDTO objectProprietario = new ProprietarioRuralFintelSgoIntegracaoDTO();
                        Optional.ofNullable(proprietario.get(0)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setTipoCadastro);
                        Optional.ofNullable(proprietario.get(1)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCadastroGeral);
                        Optional.ofNullable(proprietario.get(2)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setPessoa);
                        Optional.ofNullable(proprietario.get(3)).ifPresent(objectProprietario::setTipoPessoa);
                        Optional.ofNullable(proprietario.get(4)).ifPresent(objectProprietario::setCnpjCpf);
                        Optional.ofNullable(proprietario.get(5)).ifPresent(objectProprietario::setRg);
                        Optional.ofNullable(proprietario.get(6)).ifPresent(objectProprietario::setOrgaoEmissor);
                        Optional.ofNullable(proprietario.get(7)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setVinculo);
                        Optional.ofNullable(proprietario.get(8)).map(ParseUtils::parseBigDecimal).ifPresent(objectProprietario::setPercentual);
                        Optional.ofNullable(proprietario.get(9)).ifPresent(objectProprietario::setPrincipal);
                        Optional.ofNullable(proprietario.get(10)).ifPresent(objectProprietario::setProprietario);
                        Optional.ofNullable(proprietario.get(11)).ifPresent(objectProprietario::setVinculoDescr);
                        Optional.ofNullable(proprietario.get(12)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCidade);
                        Optional.ofNullable(proprietario.get(13)).ifPresent(objectProprietario::setEstado);
                        Optional.ofNullable(proprietario.get(14)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setBairro);
                        Optional.ofNullable(proprietario.get(15)).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCep);
                        Optional.ofNullable(proprietario.get(16)).ifPresent(objectProprietario::setSigla);
                        Optional.ofNullable(proprietario.get(17)).ifPresent(objectProprietario::setNumero);
                        Optional.ofNullable(proprietario.get(18)).ifPresent(objectProprietario::setComplemento);
                        Optional.ofNullable(proprietario.get(19)).ifPresent(objectProprietario::setTelefoneCelular);
                        Optional.ofNullable(proprietario.get(20)).ifPresent(objectProprietario::setTelefoneResidencial);
                        Optional.ofNullable(proprietario.get(21)).ifPresent(objectProprietario::setTelefoneComercial);
                        Optional.ofNullable(proprietario.get(22)).ifPresent(objectProprietario::setCidadeDescricao);
                        Optional.ofNullable(proprietario.get(23)).ifPresent(objectProprietario::setBairroDescricao);
                        Optional.ofNullable(proprietario.get(24)).ifPresent(objectProprietario::setLogradouroDescricao);
                        proprietarioMapeado.put(id, objectProprietario);
                    }
                }
            }
        }
        // HashMap iteration order is unspecified, so the values are sorted by getId to give the
        // output a deterministic order.
        List<ProprietarioRuralFintelSgoIntegracaoDTO> list = new ArrayList<>(proprietarioMapeado.values());
        list.sort(Comparator.comparing(ProprietarioRuralFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle variant of mapperProprietario, in which "proprietarios" arrives as JSON text and each
     * array element is a map read by lowercase key through JsonArrayUtils.value. It applies the
     * same tipocadastro-cadastrogeral-pessoa key, the same first-wins deduplication and the same
     * sort, so both databases produce equivalent lists. The JSON key names must match those the
     * Oracle template emits.
     */
    private List<ProprietarioRuralFintelSgoIntegracaoDTO> mapperProprietarioOracle(final ResultSet rs) throws SQLException {
        final HashMap<String, ProprietarioRuralFintelSgoIntegracaoDTO> proprietarioMapeado = new HashMap<>();
        for (final Map<String, Object> proprietario: JsonArrayUtils.parseJsonArray(rs.getString("proprietarios"))) {
            // The key is built before any conversion, from the raw values formatted with %s, so it
            // matches the PostgreSQL key only when the values print the same way.
            String id = String.format("%s-%s-%s", JsonArrayUtils.value(proprietario, "tipocadastro"), JsonArrayUtils.value(proprietario, "cadastrogeral"), JsonArrayUtils.value(proprietario, "pessoa"));
            if (proprietarioMapeado.containsKey(id)) {
                continue;
            }
            ProprietarioRuralFintelSgoIntegracaoDTO objectProprietario = new ProprietarioRuralFintelSgoIntegracaoDTO();
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "tipocadastro")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setTipoCadastro);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "cadastrogeral")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCadastroGeral);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "pessoa")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setPessoa);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "tipopessoa")).ifPresent(objectProprietario::setTipoPessoa);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "cnpj_cpf")).ifPresent(objectProprietario::setCnpjCpf);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "rg")).ifPresent(objectProprietario::setRg);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "orgaoemissor")).ifPresent(objectProprietario::setOrgaoEmissor);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "vinculo")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setVinculo);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "percentual")).map(ParseUtils::parseBigDecimal).ifPresent(objectProprietario::setPercentual);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "principal")).ifPresent(objectProprietario::setPrincipal);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "proprietario")).ifPresent(objectProprietario::setProprietario);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "vinculo_descr")).ifPresent(objectProprietario::setVinculoDescr);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "cidade")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCidade);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "estado")).ifPresent(objectProprietario::setEstado);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "bairro")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setBairro);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "cep")).map(ParseUtils::parseLong).ifPresent(objectProprietario::setCep);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "sigla")).ifPresent(objectProprietario::setSigla);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "numero")).ifPresent(objectProprietario::setNumero);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "complemento")).ifPresent(objectProprietario::setComplemento);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefonecelular")).ifPresent(objectProprietario::setTelefoneCelular);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefoneresidencial")).ifPresent(objectProprietario::setTelefoneResidencial);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefonecomercial")).ifPresent(objectProprietario::setTelefoneComercial);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "cidade_descricao")).ifPresent(objectProprietario::setCidadeDescricao);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "bairro_descricao")).ifPresent(objectProprietario::setBairroDescricao);
            Optional.ofNullable(JsonArrayUtils.value(proprietario, "logradouro_descricao")).ifPresent(objectProprietario::setLogradouroDescricao);
            proprietarioMapeado.put(id, objectProprietario);
        }
        List<ProprietarioRuralFintelSgoIntegracaoDTO> list = new ArrayList<>(proprietarioMapeado.values());
        list.sort(Comparator.comparing(ProprietarioRuralFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Returns an empty string, one condition or two conditions, each beginning with " and ", so
     * the template's placeholder must follow an existing WHERE condition. Values are pasted into
     * the SQL text rather than bound as parameters, and each pair is applied only when both of its
     * values are non-null.
     */
    private String getBuildFiltro(final LocalDate dataInicial, LocalDate dataFinal, final Long tipoCadastro, final Long cadastroGeral) {
        String filtro = "";
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            // After substitution, the first branch holds only when both dates render as
            // '1899-12-30', and then no date restriction applies. The second branch needs both
            // dates to differ from that literal and keeps rows whose tcg.dataalteracao or
            // tcg.dataexclusaologica lies in the range. If exactly one date equals the literal,
            // both branches are false and no row passes.
            filtro = " and (((':dataInicial' = '1899-12-30') AND (':dataFinal' = '1899-12-30')) OR " +
                     "     (((':dataInicial' <> '1899-12-30') AND (':dataFinal' <> '1899-12-30'))  AND " +
                     "      ((tcg.dataalteracao between ':dataInicial' and ':dataFinal') or " +
                            "       (tcg.dataexclusaologica between ':dataInicial' and ':dataFinal'))))";
            // Plain text replacement; ":dataInicial" is replaced first, and since ":dataFinal"
            // does not contain it, the second replace never touches already substituted text.
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }
        // With tipoCadastro 1 and cadastroGeral 200 this appends " and (tcg.tipocadastro = 1 and
        // tcg.cadastrogeral = 200)", restricting the result to that single registration.
        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            filtro = filtro + " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }
        // When neither pair is complete the result is "", so String.format inserts nothing and the
        // template runs with only its own conditions.
        return filtro;
    }
}
