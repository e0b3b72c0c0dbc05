/*
 * Builds the SQL for extracting property (imobiliário) registrations and turns each result row
 * into a CadastroImobiliarioFintelSgoIntegracaoDTO with its owner, land, segment, green-area and
 * frontage sub-lists. getSql and getCountSql both load a database-specific SQL resource and splice
 * in a filter made by getBuildFiltro. getMapper returns a RowMapper that fills the flat fields
 * with mapperImobiliario, then fills the five child lists. On PostgreSQL each child list comes
 * from an SQL array of composite values. On Oracle it comes from a JSON array held as text. Each
 * child mapper drops duplicates by a composite key and sorts the result by the DTO's getId.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.CadastroImobiliarioFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ImobiliarioAreaVerdeFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ImobiliarioProprietarioFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ImobiliarioSegmentoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ImobiliarioTerrenoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ImobiliarioTestadaFintelSgoIntegracaoDTO;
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
 * Holds no instance state; every method works only from its arguments and the current ResultSet
 * row, so one instance can serve many queries and rows.
 */
public class IntegracaoCadastroImobiliarioFintelSgoService
        implements ClassificacaoIntegracaoFintelSgo<CadastroImobiliarioFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the PostgreSQL query; its child columns are expected as arrays of
     * composite values that the non-Oracle mappers read with getArray.
     */
    private static final String SQLPATH_POSTGRES =
            "br/com/ralronex/tributos/repository/integracaofintelsgo/find-imobiliario-fintel-sgo_postgres.sql";
    /**
     * Classpath location of the Oracle query; its child columns are expected as JSON array text
     * that the *Oracle mappers read with getString.
     */
    private static final String SQLPATH_ORACLE =
            "br/com/ralronex/tributos/repository/integracaofintelsgo/find-imobiliario-fintel-sgo_oracle.sql";

    /**
     * Any DatabaseType other than ORACLE, including null, falls through to the PostgreSQL file,
     * and the resource is read again on every call rather than cached.
     */
    private String sourceSqlFile(final DatabaseType databaseType) {
        final String path = DatabaseType.ORACLE.equals(databaseType) ? SQLPATH_ORACLE : SQLPATH_POSTGRES;
        return FileUtils.readResourceAsString(path);
    }

    /**
     * Produces a row-count query for the same filter getSql uses, so a caller can size or page the
     * extraction before running it.
     */
    @Override
    public String getCountSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        final String sql = this.sourceSqlFile(databaseType);
        final String sqlFiltro = this.getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(),
                filtro.getTipoCadastro(), filtro.getCadastroGeral());
        // The resource text is a String.format template with one %s for the filter; any literal
        // percent sign inside the SQL file must be written as %% or formatting will fail or
        // misplace the filter.
        final String sqlFinal = String.format(sql, sqlFiltro);
        // Wrapping the full query as a derived table counts exactly the rows getSql would return,
        // including any joins or grouping inside the resource; the alias is needed because derived
        // tables must be named.
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    /**
     * Returns the extraction query; both dialects get the same filter text, so the filter may only
     * use SQL that both Oracle and PostgreSQL accept.
     */
    @Override
    public String getSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        final String sql = this.sourceSqlFile(databaseType);
        final String sqlFiltro = this.getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(),
                filtro.getTipoCadastro(), filtro.getCadastroGeral());
        // An empty filter from getBuildFiltro still fills the %s, leaving the resource query
        // without extra conditions.
        return String.format(sql, sqlFiltro);
    }

    /**
     * The returned RowMapper is called once per result row; the dialect is fixed when the mapper
     * is built, so the mapper must match the database the SQL came from.
     */
    @Override
    public RowMapper<CadastroImobiliarioFintelSgoIntegracaoDTO> getMapper(final DatabaseType databaseType) {
        // Evaluated once outside the lambda so each row only checks a captured boolean.
        final boolean oracle = DatabaseType.ORACLE.equals(databaseType);
        return (rs, rowNum) -> {
            final CadastroImobiliarioFintelSgoIntegracaoDTO imobiliario = this.mapperImobiliario(rs);
            // The two branches read the same five child columns but in different forms: JSON text
            // for Oracle and SQL arrays of composite values otherwise.
            if (oracle) {
                imobiliario.setProprietarios(this.mapperProprietariosOracle(rs));
                imobiliario.setTerrenos(this.mapperTerrenosOracle(rs));
                imobiliario.setSegmentos(this.mapperSegmentosOracle(rs));
                imobiliario.setAreasVerdes(this.mapperAreasVerdesOracle(rs));
                imobiliario.setTestadas(this.mapperTestadasOracle(rs));
            } else {
                imobiliario.setProprietarios(this.mapperProprietarios(rs));
                imobiliario.setTerrenos(this.mapperTerrenos(rs));
                imobiliario.setSegmentos(this.mapperSegmentos(rs));
                imobiliario.setAreasVerdes(this.mapperAreasVerdes(rs));
                imobiliario.setTestadas(this.mapperTestadas(rs));
            }
            return imobiliario;
        };
    }

    /**
     * Reads every scalar column by its alias as a string and converts it where needed; a SQL NULL
     * yields an empty Optional, so the matching DTO field is simply left unset. Each alias must
     * exist in the query, since JDBC getString throws SQLException for an unknown column label.
     */
    private CadastroImobiliarioFintelSgoIntegracaoDTO mapperImobiliario(final ResultSet rs) throws SQLException {
        final CadastroImobiliarioFintelSgoIntegracaoDTO imobiliario = new CadastroImobiliarioFintelSgoIntegracaoDTO();
        // Numeric identifiers arrive as strings and are converted with ParseUtils, which keeps the
        // same reading code for both dialects regardless of the column's SQL type.
        Optional.ofNullable(rs.getString("tipocadastro")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setTipoCadastro);
        Optional.ofNullable(rs.getString("cadastrogeral")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setCadastroGeral);
        Optional.ofNullable(rs.getString("tipooperacao")).ifPresent(imobiliario::setTipoOperacao);
        Optional.ofNullable(rs.getString("pessoa")).map(ParseUtils::parseLong).ifPresent(imobiliario::setPessoa);
        Optional.ofNullable(rs.getString("nome")).ifPresent(imobiliario::setNome);
        Optional.ofNullable(rs.getString("tipopessoa")).ifPresent(imobiliario::setTipoPessoa);
        Optional.ofNullable(rs.getString("cnpj_cpf")).ifPresent(imobiliario::setCnpjCpf);
        Optional.ofNullable(rs.getString("complemento")).ifPresent(imobiliario::setComplemento);
        Optional.ofNullable(rs.getString("codigosistemaanterior")).ifPresent(imobiliario::setCodigoSistemaAnterior);
        Optional.ofNullable(rs.getString("suspensoemissao")).ifPresent(imobiliario::setSuspensaoEmissao);
        Optional.ofNullable(rs.getString("exclusaologica")).ifPresent(imobiliario::setExclusaoLogica);
        Optional.ofNullable(rs.getString("englobado")).ifPresent(imobiliario::setEnglobado);
        // Date columns are also read as text and converted with DateUtils, so the query must emit
        // them in the format that stringToLocalDate expects.
        Optional.ofNullable(rs.getString("datainclusao")).map(DateUtils::stringToLocalDate)
                .ifPresent(imobiliario::setDataInclusao);
        Optional.ofNullable(rs.getString("dataalteracao")).map(DateUtils::stringToLocalDate)
                .ifPresent(imobiliario::setDataAlteracao);
        Optional.ofNullable(rs.getString("logradouro")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setLogradouro);
        Optional.ofNullable(rs.getString("tipologradouro")).ifPresent(imobiliario::setTipoLogradouro);
        Optional.ofNullable(rs.getString("desclogradouro")).ifPresent(imobiliario::setDescLogradouro);
        Optional.ofNullable(rs.getString("numero")).ifPresent(imobiliario::setNumero);
        Optional.ofNullable(rs.getString("bairro")).map(ParseUtils::parseLong).ifPresent(imobiliario::setBairro);
        Optional.ofNullable(rs.getString("cep")).ifPresent(imobiliario::setCep);
        Optional.ofNullable(rs.getString("desccidade")).ifPresent(imobiliario::setDescCidade);
        Optional.ofNullable(rs.getString("descbairro")).ifPresent(imobiliario::setDescBairro);
        Optional.ofNullable(rs.getString("inscricaocadastral")).ifPresent(imobiliario::setInscricaoCadastral);
        Optional.ofNullable(rs.getString("inscricaocadastralanterior"))
                .ifPresent(imobiliario::setInscricaoCadastralAnterior);
        Optional.ofNullable(rs.getString("trecho_inscricaocadastral")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setTrechoInscricaoCadastral);
        Optional.ofNullable(rs.getString("quadra_inscricaocadastral"))
                .ifPresent(imobiliario::setQuadraInscricaoCadastral);
        Optional.ofNullable(rs.getString("lote_inscricaocadastral"))
                .ifPresent(imobiliario::setLoteInscricaoCadastral);
        Optional.ofNullable(rs.getString("distrito_inscricaocadastral"))
                .ifPresent(imobiliario::setDistritoInscricaoCadastral);
        Optional.ofNullable(rs.getString("setor_inscricaocadastral"))
                .ifPresent(imobiliario::setSetorInscricaoCadastral);
        Optional.ofNullable(rs.getString("unidade_inscricaocadastral"))
                .ifPresent(imobiliario::setUnidadeInscricaoCadastral);
        Optional.ofNullable(rs.getString("distrito_descr")).ifPresent(imobiliario::setDistritoDescr);
        Optional.ofNullable(rs.getString("descdistrito")).ifPresent(imobiliario::setDescDistrito);
        Optional.ofNullable(rs.getString("setor_descr")).ifPresent(imobiliario::setSetorDescr);
        Optional.ofNullable(rs.getString("trecho_descr")).ifPresent(imobiliario::setTrechoDescr);
        Optional.ofNullable(rs.getString("quadra_descr")).ifPresent(imobiliario::setQuadraDescr);
        Optional.ofNullable(rs.getString("lote_descr")).ifPresent(imobiliario::setLoteDescr);
        Optional.ofNullable(rs.getString("unidade_descr")).ifPresent(imobiliario::setUnidadeDescr);
        Optional.ofNullable(rs.getString("imobiliaria")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setImobiliaria);
        Optional.ofNullable(rs.getString("condominio")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setCondominio);
        Optional.ofNullable(rs.getString("desccondominio")).ifPresent(imobiliario::setDescCondominio);
        Optional.ofNullable(rs.getString("loteamento")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setLoteamento);
        Optional.ofNullable(rs.getString("descloteamento")).ifPresent(imobiliario::setDescLoteamento);
        Optional.ofNullable(rs.getString("tipoimovel")).ifPresent(imobiliario::setTipoImovel);
        // Decimal measures such as this one and the areas below go through parseBigDecimal rather
        // than getBigDecimal, again relying on the string form the query produces.
        Optional.ofNullable(rs.getString("anoaliquotaprogressiva")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAnoAliquotaProgressiva);
        Optional.ofNullable(rs.getString("arealote")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaLote);
        Optional.ofNullable(rs.getString("profundidademedia")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setProfundidadeMedia);
        Optional.ofNullable(rs.getString("areatotalconstruida")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaTotalConstruida);
        Optional.ofNullable(rs.getString("limitacercamuro")).ifPresent(imobiliario::setLimiteCercaMuro);
        Optional.ofNullable(rs.getString("imovelproprio")).ifPresent(imobiliario::setImovelProprio);
        Optional.ofNullable(rs.getString("matricula")).ifPresent(imobiliario::setMatricula);
        Optional.ofNullable(rs.getString("cartorio")).ifPresent(imobiliario::setCartorio);
        Optional.ofNullable(rs.getString("datamatricula")).map(DateUtils::stringToLocalDate)
                .ifPresent(imobiliario::setDataMatricula);
        Optional.ofNullable(rs.getString("livro")).ifPresent(imobiliario::setLivro);
        Optional.ofNullable(rs.getString("folha")).ifPresent(imobiliario::setFolha);
        Optional.ofNullable(rs.getString("facequadra")).ifPresent(imobiliario::setFaceQuadra);
        Optional.ofNullable(rs.getString("caucionado")).ifPresent(imobiliario::setCaucionado);
        Optional.ofNullable(rs.getString("latitude")).ifPresent(imobiliario::setLatitude);
        Optional.ofNullable(rs.getString("longitude")).ifPresent(imobiliario::setLongitude);
        Optional.ofNullable(rs.getString("areautillote")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaUtilLote);
        Optional.ofNullable(rs.getString("areaprivativa")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaPrivativa);
        Optional.ofNullable(rs.getString("areacomum")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaComum);
        Optional.ofNullable(rs.getString("complementolote")).ifPresent(imobiliario::setComplementoLote);
        Optional.ofNullable(rs.getString("codisencao")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setCodIsencao);
        Optional.ofNullable(rs.getString("descisencao")).ifPresent(imobiliario::setDescIsencao);
        Optional.ofNullable(rs.getString("patrimonio")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setPatrimonio);
        Optional.ofNullable(rs.getString("areaverde")).map(ParseUtils::parseBigDecimal)
                .ifPresent(imobiliario::setAreaVerde);
        Optional.ofNullable(rs.getString("situacaolote")).map(ParseUtils::parseLong)
                .ifPresent(imobiliario::setSituacaoLote);

        return imobiliario;
    }

    /**
     * Builds the owner list from the PostgreSQL "proprietarios" array. Each element's text is
     * split into positional fields, keyed by the first three fields, kept once per key and finally
     * sorted.
     */
    private List<ImobiliarioProprietarioFintelSgoIntegracaoDTO> mapperProprietarios(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioProprietarioFintelSgoIntegracaoDTO> proprietariosMapeados =
                new HashMap<>();
        // A SQL NULL array means the property has no owners in this row, and an empty list is
        // returned instead of null.
        final Array proprietariosArray = rs.getArray("proprietarios");
        if (proprietariosArray == null) {
            return Collections.emptyList();
        }

        // The JDBC Array holds the composite values as objects; the cast relies on getArray
        // returning an object array for this column.
        final Object[] proprietarios = (Object[]) proprietariosArray.getArray();

        for (final Object element : proprietarios) {
            // Elements that are not PGobject instances, or whose text is null, are skipped without
            // error, so a NULL entry inside the array does not break the row.
            if (element instanceof final PGobject pgObj) {
                final String tuple = pgObj.getValue();
                if (tuple != null) {
                    // TupleUtils turns the composite literal into a list of field strings
                    // addressed by position; the indexes below must follow the field order of the
                    // composite built in the PostgreSQL query, and at least 25 fields are read.
                    final List<String> proprietario = TupleUtils.parse(tuple);
                    // The dedup key joins the first three fields with dashes; for fields "1", "42"
                    // and "7" it is "1-42-7", and a null field appears as the text "null" in the
                    // key.
                    final String id =
                            String.format("%s-%s-%s", proprietario.get(0), proprietario.get(1), proprietario.get(2));
                    // When the same key appears again, the first tuple wins and later ones are
                    // ignored even if their other fields differ.
                    if (!proprietariosMapeados.containsKey(id)) {
                        final ImobiliarioProprietarioFintelSgoIntegracaoDTO objectProprietario =
                                new ImobiliarioProprietarioFintelSgoIntegracaoDTO();

                        Optional.ofNullable(proprietario.get(0)).map(ParseUtils::parseLong)
                                .ifPresent(objectProprietario::setTipoCadastro);
                        Optional.ofNullable(proprietario.get(1)).map(ParseUtils::parseLong)
                                .ifPresent(objectProprietario::setCadastroGeral);
                        Optional.ofNullable(proprietario.get(2)).map(ParseUtils::parseLong)
                                .ifPresent(objectProprietario::setPessoa);
                        Optional.ofNullable(proprietario.get(3)).ifPresent(objectProprietario::setTipoPessoa);
                        Optional.ofNullable(proprietario.get(4)).ifPresent(objectProprietario::setNome);
                        Optional.ofNullable(proprietario.get(5)).ifPresent(objectProprietario::setNomeFantasia);
                        Optional.ofNullable(proprietario.get(6)).ifPresent(objectProprietario::setCnpjCpf);
                        Optional.ofNullable(proprietario.get(7)).ifPresent(objectProprietario::setRg);
                        Optional.ofNullable(proprietario.get(8)).ifPresent(objectProprietario::setOrgaoEmissor);
                        Optional.ofNullable(proprietario.get(9)).ifPresent(objectProprietario::setPrincipal);
                        Optional.ofNullable(proprietario.get(10)).map(ParseUtils::parseLong)
                                .ifPresent(objectProprietario::setVinculo);
                        Optional.ofNullable(proprietario.get(11)).ifPresent(objectProprietario::setDescTipoVinculo);
                        Optional.ofNullable(proprietario.get(12)).map(ParseUtils::parseBigDecimal)
                                .ifPresent(objectProprietario::setPercentual);
                        Optional.ofNullable(proprietario.get(13)).ifPresent(objectProprietario::setSigla);
                        Optional.ofNullable(proprietario.get(14)).ifPresent(objectProprietario::setDescLogradouro);
                        Optional.ofNullable(proprietario.get(15)).ifPresent(objectProprietario::setNumero);
                        Optional.ofNullable(proprietario.get(16)).ifPresent(objectProprietario::setCep);
                        Optional.ofNullable(proprietario.get(17)).ifPresent(objectProprietario::setComplemento);
                        Optional.ofNullable(proprietario.get(18)).ifPresent(objectProprietario::setUnidadeFederacao);
                        Optional.ofNullable(proprietario.get(19)).ifPresent(objectProprietario::setDescBairro);
                        Optional.ofNullable(proprietario.get(20)).ifPresent(objectProprietario::setDescCidade);
                        Optional.ofNullable(proprietario.get(21)).ifPresent(objectProprietario::setTelRes);
                        Optional.ofNullable(proprietario.get(22)).ifPresent(objectProprietario::setTelCom);
                        Optional.ofNullable(proprietario.get(23)).ifPresent(objectProprietario::setCelular);
                        Optional.ofNullable(proprietario.get(24)).ifPresent(objectProprietario::setEmail);

                        // Stored under the textual key only for deduplication; the key itself is
                        // not put on the DTO by this method.
                        proprietariosMapeados.put(id, objectProprietario);
                    }
                }
            }
        }

        // HashMap iteration order is not defined, so the values are copied into a list that is
        // sorted next to give a stable order.
        final List<ImobiliarioProprietarioFintelSgoIntegracaoDTO> list =
                new ArrayList<>(proprietariosMapeados.values());
        // Sorting uses the DTO's own getId, which is separate from the map key built above; a
        // getId that can return null would make this comparator throw.
        list.sort(Comparator.comparing(ImobiliarioProprietarioFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperProprietarios: parses the "proprietarios" JSON text into one map
     * per owner and reads fields by key instead of by position, with the same dedup key,
     * first-wins rule and final sort.
     */
    private List<ImobiliarioProprietarioFintelSgoIntegracaoDTO> mapperProprietariosOracle(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioProprietarioFintelSgoIntegracaoDTO> proprietariosMapeados =
                new HashMap<>();

        // Whatever the column holds is passed straight to JsonArrayUtils.parseJsonArray; how a
        // null or empty column is handled depends on that utility.
        for (final Map<String, Object> proprietario : JsonArrayUtils
                .parseJsonArray(rs.getString("proprietarios"))) {
            // The key is built from the same three values as the PostgreSQL path, so both dialects
            // keep the same owners when duplicates occur.
            final String id = String.format("%s-%s-%s",
                    JsonArrayUtils.value(proprietario, "tipocadastro"),
                    JsonArrayUtils.value(proprietario, "cadastrogeral"),
                    JsonArrayUtils.value(proprietario, "pessoa"));
            if (!proprietariosMapeados.containsKey(id)) {
                final ImobiliarioProprietarioFintelSgoIntegracaoDTO objectProprietario =
                        new ImobiliarioProprietarioFintelSgoIntegracaoDTO();

                Optional.ofNullable(JsonArrayUtils.value(proprietario, "tipocadastro")).map(ParseUtils::parseLong)
                        .ifPresent(objectProprietario::setTipoCadastro);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "cadastrogeral")).map(ParseUtils::parseLong)
                        .ifPresent(objectProprietario::setCadastroGeral);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "pessoa")).map(ParseUtils::parseLong)
                        .ifPresent(objectProprietario::setPessoa);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "tipopessoa"))
                        .ifPresent(objectProprietario::setTipoPessoa);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "nome")).ifPresent(objectProprietario::setNome);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "nomefantasia"))
                        .ifPresent(objectProprietario::setNomeFantasia);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "cnpj_cpf")).ifPresent(objectProprietario::setCnpjCpf);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "rg")).ifPresent(objectProprietario::setRg);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "orgaoemissor"))
                        .ifPresent(objectProprietario::setOrgaoEmissor);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "principal")).ifPresent(objectProprietario::setPrincipal);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "vinculo")).map(ParseUtils::parseLong)
                        .ifPresent(objectProprietario::setVinculo);
                // JSON key names differ from the setter names in places, such as desc_vinculo
                // feeding setDescTipoVinculo; these keys must match those produced by the Oracle
                // query.
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "desc_vinculo")).ifPresent(objectProprietario::setDescTipoVinculo);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "percentual")).map(ParseUtils::parseBigDecimal)
                        .ifPresent(objectProprietario::setPercentual);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "sigla")).ifPresent(objectProprietario::setSigla);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "desc_logradouro"))
                        .ifPresent(objectProprietario::setDescLogradouro);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "numero")).ifPresent(objectProprietario::setNumero);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "cep")).ifPresent(objectProprietario::setCep);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "complemento")).ifPresent(objectProprietario::setComplemento);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "unidadefederacao"))
                        .ifPresent(objectProprietario::setUnidadeFederacao);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "desc_bairro")).ifPresent(objectProprietario::setDescBairro);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "desc_cidade")).ifPresent(objectProprietario::setDescCidade);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefoneresidencial"))
                        .ifPresent(objectProprietario::setTelRes);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefonecomercial"))
                        .ifPresent(objectProprietario::setTelCom);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "telefonecelular"))
                        .ifPresent(objectProprietario::setCelular);
                Optional.ofNullable(JsonArrayUtils.value(proprietario, "email")).ifPresent(objectProprietario::setEmail);

                proprietariosMapeados.put(id, objectProprietario);
            }
        }

        final List<ImobiliarioProprietarioFintelSgoIntegracaoDTO> list =
                new ArrayList<>(proprietariosMapeados.values());
        list.sort(Comparator.comparing(ImobiliarioProprietarioFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Builds the land (terreno) list from the PostgreSQL "terrenos" array; each tuple has four
     * fields, tipo cadastro, cadastro geral, campo and resposta.
     */
    private List<ImobiliarioTerrenoFintelSgoIntegracaoDTO> mapperTerrenos(final ResultSet rs) throws SQLException {
        final HashMap<String, ImobiliarioTerrenoFintelSgoIntegracaoDTO> terrenosMapeados =
                new HashMap<>();
        final Array terrenosArray = rs.getArray("terrenos");
        if (terrenosArray == null) {
            return Collections.emptyList();
        }

        final Object[] terrenos = (Object[]) terrenosArray.getArray();

        for (final Object element : terrenos) {
            if (element instanceof final PGobject pgObj) {
                final String tuple = pgObj.getValue();
                if (tuple != null) {
                    final List<String> terreno = TupleUtils.parse(tuple);
                    // Unlike the other child lists, the key uses all four fields, so two tuples
                    // only collapse when campo and resposta are also equal; "1", "42", "A", "B"
                    // gives "1-42-A-B".
                    final String id = String.format("%s-%s-%s-%s", terreno.get(0), terreno.get(1), terreno.get(2),
                            terreno.get(3));
                    // computeIfAbsent builds the DTO only for a new key, which has the same
                    // first-wins effect as the containsKey/put pattern used by the other mappers.
                    terrenosMapeados.computeIfAbsent(id, k -> {
                        final ImobiliarioTerrenoFintelSgoIntegracaoDTO objectTerreno =
                                new ImobiliarioTerrenoFintelSgoIntegracaoDTO();

                        Optional.ofNullable(terreno.get(0)).map(ParseUtils::parseLong)
                                .ifPresent(objectTerreno::setTipoCadastro);
                        Optional.ofNullable(terreno.get(1)).map(ParseUtils::parseLong)
                                .ifPresent(objectTerreno::setCadastroGeral);
                        Optional.ofNullable(terreno.get(2)).ifPresent(objectTerreno::setCampo);
                        Optional.ofNullable(terreno.get(3)).ifPresent(objectTerreno::setResposta);
                        return objectTerreno;
                    });
                }
            }
        }

        final List<ImobiliarioTerrenoFintelSgoIntegracaoDTO> list =
                new ArrayList<>(terrenosMapeados.values());
        list.sort(Comparator.comparing(ImobiliarioTerrenoFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperTerrenos, reading the same four values from JSON keys and
     * deduplicating on all four of them.
     */
    private List<ImobiliarioTerrenoFintelSgoIntegracaoDTO> mapperTerrenosOracle(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioTerrenoFintelSgoIntegracaoDTO> terrenosMapeados =
                new HashMap<>();

        for (final Map<String, Object> terreno : JsonArrayUtils.parseJsonArray(rs.getString("terrenos"))) {
            final String id = String.format("%s-%s-%s-%s",
                    JsonArrayUtils.value(terreno, "tipocadastro"),
                    JsonArrayUtils.value(terreno, "cadastrogeral"), JsonArrayUtils.value(terreno, "campo"),
                    JsonArrayUtils.value(terreno, "resposta"));
            // The lambda captures the current JSON map, so the DTO is filled from the first
            // element that produced this key.
            terrenosMapeados.computeIfAbsent(id, k -> {
                final ImobiliarioTerrenoFintelSgoIntegracaoDTO objectTerreno =
                        new ImobiliarioTerrenoFintelSgoIntegracaoDTO();

                Optional.ofNullable(JsonArrayUtils.value(terreno, "tipocadastro")).map(ParseUtils::parseLong)
                        .ifPresent(objectTerreno::setTipoCadastro);
                Optional.ofNullable(JsonArrayUtils.value(terreno, "cadastrogeral")).map(ParseUtils::parseLong)
                        .ifPresent(objectTerreno::setCadastroGeral);
                Optional.ofNullable(JsonArrayUtils.value(terreno, "campo")).ifPresent(objectTerreno::setCampo);
                Optional.ofNullable(JsonArrayUtils.value(terreno, "resposta")).ifPresent(objectTerreno::setResposta);
                return objectTerreno;
            });
        }

        final List<ImobiliarioTerrenoFintelSgoIntegracaoDTO> list =
                new ArrayList<>(terrenosMapeados.values());
        list.sort(Comparator.comparing(ImobiliarioTerrenoFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Builds the building segment list from the PostgreSQL "segmentos" array; tuples are read
     * positionally, fields 0 to 8.
     */
    private List<ImobiliarioSegmentoFintelSgoIntegracaoDTO> mapperSegmentos(final ResultSet rs) throws SQLException {
        final HashMap<String, ImobiliarioSegmentoFintelSgoIntegracaoDTO> segmentosMapeados =
                new HashMap<>();
        final Array segmentosArray = rs.getArray("segmentos");
        if (segmentosArray == null) {
            return Collections.emptyList();
        }

        final Object[] segmentos = (Object[]) segmentosArray.getArray();

        for (final Object element : segmentos) {
            if (element instanceof final PGobject pgObj) {
                final String tuple = pgObj.getValue();
                if (tuple != null) {
                    final List<String> segmento = TupleUtils.parse(tuple);
                    // The key stops at the third field, the sequence, so several tuples for one
                    // segment that differ only in campo or resposta keep only the first one met.
                    final String id =
                            String.format("%s-%s-%s", segmento.get(0), segmento.get(1), segmento.get(2));
                    if (!segmentosMapeados.containsKey(id)) {
                        final ImobiliarioSegmentoFintelSgoIntegracaoDTO objectSegmento =
                                new ImobiliarioSegmentoFintelSgoIntegracaoDTO();

                        Optional.ofNullable(segmento.get(0)).map(ParseUtils::parseLong)
                                .ifPresent(objectSegmento::setTipoCadastro);
                        Optional.ofNullable(segmento.get(1)).map(ParseUtils::parseLong)
                                .ifPresent(objectSegmento::setCadastroGeral);
                        Optional.ofNullable(segmento.get(2)).map(ParseUtils::parseLong)
                                .ifPresent(objectSegmento::setSequencia);
                        // Fields from index 3 onward are copied as text except the built area at
                        // index 4, which is converted to BigDecimal.
                        Optional.ofNullable(segmento.get(3)).ifPresent(objectSegmento::setTipoSegmento);
                        Optional.ofNullable(segmento.get(4)).map(ParseUtils::parseBigDecimal)
                                .ifPresent(objectSegmento::setAreaConstruida);
                        Optional.ofNullable(segmento.get(5)).ifPresent(objectSegmento::setPrincipal);
                        Optional.ofNullable(segmento.get(6)).ifPresent(objectSegmento::setCampo);
                        Optional.ofNullable(segmento.get(7)).ifPresent(objectSegmento::setResposta);
                        Optional.ofNullable(segmento.get(8)).ifPresent(objectSegmento::setSituacaoSegmento);
                        segmentosMapeados.put(id, objectSegmento);
                    }
                }
            }
        }

        final List<ImobiliarioSegmentoFintelSgoIntegracaoDTO> list =
                new ArrayList<>(segmentosMapeados.values());
        list.sort(Comparator.comparing(ImobiliarioSegmentoFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperSegmentos, using JSON keys and the same tipo cadastro, cadastro
     * geral and sequencia key.
     */
    private List<ImobiliarioSegmentoFintelSgoIntegracaoDTO> mapperSegmentosOracle(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioSegmentoFintelSgoIntegracaoDTO> segmentosMapeados =
                new HashMap<>();

        for (final Map<String, Object> segmento : JsonArrayUtils
                .parseJsonArray(rs.getString("segmentos"))) {
            final String id = String.format("%s-%s-%s", JsonArrayUtils.value(segmento, "tipocadastro"),
                    JsonArrayUtils.value(segmento, "cadastrogeral"),
                    JsonArrayUtils.value(segmento, "sequencia"));
            // Skipping an existing key with continue matches the first-wins rule of the PostgreSQL
            // path.
            if (segmentosMapeados.containsKey(id)) {
                continue;
            }
            final ImobiliarioSegmentoFintelSgoIntegracaoDTO objectSegmento =
                    new ImobiliarioSegmentoFintelSgoIntegracaoDTO();

            Optional.ofNullable(JsonArrayUtils.value(segmento, "tipocadastro")).map(ParseUtils::parseLong)
                    .ifPresent(objectSegmento::setTipoCadastro);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "cadastrogeral")).map(ParseUtils::parseLong)
                    .ifPresent(objectSegmento::setCadastroGeral);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "sequencia")).map(ParseUtils::parseLong)
                    .ifPresent(objectSegmento::setSequencia);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "tiposegmento")).ifPresent(objectSegmento::setTipoSegmento);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "areaconstruida"))
                    .map(ParseUtils::parseBigDecimal).ifPresent(objectSegmento::setAreaConstruida);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "principal")).ifPresent(objectSegmento::setPrincipal);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "campo")).ifPresent(objectSegmento::setCampo);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "resposta")).ifPresent(objectSegmento::setResposta);
            Optional.ofNullable(JsonArrayUtils.value(segmento, "situacaosegmento"))
                    .ifPresent(objectSegmento::setSituacaoSegmento);
            segmentosMapeados.put(id, objectSegmento);
        }

        final List<ImobiliarioSegmentoFintelSgoIntegracaoDTO> list =
                new ArrayList<>(segmentosMapeados.values());
        list.sort(Comparator.comparing(ImobiliarioSegmentoFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Builds the green-area list from the PostgreSQL "areasverdes" array, six positional fields
     * per tuple.
     */
    private List<ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> mapperAreasVerdes(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> areasVerdesMapeadas =
                new HashMap<>();
        final Array areasVerdesArray = rs.getArray("areasverdes");
        if (areasVerdesArray == null) {
            return Collections.emptyList();
        }

        final Object[] areasVerdes = (Object[]) areasVerdesArray.getArray();

        for (final Object element : areasVerdes) {
            if (element instanceof final PGobject pgObj) {
                final String tuple = pgObj.getValue();
                if (tuple != null) {
                    final List<String> areaVerde = TupleUtils.parse(tuple);
                    // Keyed by tipo cadastro, cadastro geral and sequence; a repeated sequence for
                    // the same registration keeps the first tuple.
                    final String id =
                            String.format("%s-%s-%s", areaVerde.get(0), areaVerde.get(1), areaVerde.get(2));
                    if (!areasVerdesMapeadas.containsKey(id)) {
                        final ImobiliarioAreaVerdeFintelSgoIntegracaoDTO objectAreaVerde =
                                new ImobiliarioAreaVerdeFintelSgoIntegracaoDTO();

                        Optional.ofNullable(areaVerde.get(0)).map(ParseUtils::parseLong)
                                .ifPresent(objectAreaVerde::setTipoCadastro);
                        Optional.ofNullable(areaVerde.get(1)).map(ParseUtils::parseLong)
                                .ifPresent(objectAreaVerde::setCadastroGeral);
                        Optional.ofNullable(areaVerde.get(2)).map(ParseUtils::parseLong)
                                .ifPresent(objectAreaVerde::setSequencia);
                        // The area value is converted to BigDecimal; the remaining fields at
                        // indexes 4 and 5 are kept as text.
                        Optional.ofNullable(areaVerde.get(3)).map(ParseUtils::parseBigDecimal)
                                .ifPresent(objectAreaVerde::setArea);
                        Optional.ofNullable(areaVerde.get(4)).ifPresent(objectAreaVerde::setSigla);
                        Optional.ofNullable(areaVerde.get(5)).ifPresent(objectAreaVerde::setTipo);
                        areasVerdesMapeadas.put(id, objectAreaVerde);
                    }
                }
            }
        }

        final List<ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> list =
                new ArrayList<>(areasVerdesMapeadas.values());
        list.sort(Comparator.comparing(ImobiliarioAreaVerdeFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperAreasVerdes, with the same three-part key and first-wins rule.
     */
    private List<ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> mapperAreasVerdesOracle(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> areasVerdesMapeadas =
                new HashMap<>();

        for (final Map<String, Object> areaVerde : JsonArrayUtils
                .parseJsonArray(rs.getString("areasverdes"))) {
            final String id = String.format("%s-%s-%s",
                    JsonArrayUtils.value(areaVerde, "tipocadastro"),
                    JsonArrayUtils.value(areaVerde, "cadastrogeral"),
                    JsonArrayUtils.value(areaVerde, "sequencia"));
            if (areasVerdesMapeadas.containsKey(id)) {
                continue;
            }
            final ImobiliarioAreaVerdeFintelSgoIntegracaoDTO objectAreaVerde =
                    new ImobiliarioAreaVerdeFintelSgoIntegracaoDTO();

            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "tipocadastro")).map(ParseUtils::parseLong)
                    .ifPresent(objectAreaVerde::setTipoCadastro);
            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "cadastrogeral")).map(ParseUtils::parseLong)
                    .ifPresent(objectAreaVerde::setCadastroGeral);
            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "sequencia")).map(ParseUtils::parseLong)
                    .ifPresent(objectAreaVerde::setSequencia);
            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "area")).map(ParseUtils::parseBigDecimal)
                    .ifPresent(objectAreaVerde::setArea);
            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "sigla")).ifPresent(objectAreaVerde::setSigla);
            // The JSON key "descricao" feeds setTipo, the field that position 5 fills on the
            // PostgreSQL path.
            Optional.ofNullable(JsonArrayUtils.value(areaVerde, "descricao")).ifPresent(objectAreaVerde::setTipo);
            areasVerdesMapeadas.put(id, objectAreaVerde);
        }

        final List<ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> list =
                new ArrayList<>(areasVerdesMapeadas.values());
        list.sort(Comparator.comparing(ImobiliarioAreaVerdeFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Builds the frontage (testada) list from the PostgreSQL "testadas" array, ten positional
     * fields per tuple.
     */
    private List<ImobiliarioTestadaFintelSgoIntegracaoDTO> mapperTestadas(final ResultSet rs) throws SQLException {
        final HashMap<String, ImobiliarioTestadaFintelSgoIntegracaoDTO> testadasMapeadas =
                new HashMap<>();
        final Array testadasArray = rs.getArray("testadas");
        if (testadasArray == null) {
            return Collections.emptyList();
        }

        final Object[] testadas = (Object[]) testadasArray.getArray();

        for (final Object element : testadas) {
            if (element instanceof final PGobject pgObj) {
                final String tuple = pgObj.getValue();
                if (tuple != null) {
                    final List<String> testada = TupleUtils.parse(tuple);
                    final String id =
                            String.format("%s-%s-%s", testada.get(0), testada.get(1), testada.get(2));
                    if (!testadasMapeadas.containsKey(id)) {
                        final ImobiliarioTestadaFintelSgoIntegracaoDTO objectTestada =
                                new ImobiliarioTestadaFintelSgoIntegracaoDTO();

                        Optional.ofNullable(testada.get(0)).map(ParseUtils::parseLong)
                                .ifPresent(objectTestada::setTipoCadastro);
                        Optional.ofNullable(testada.get(1)).map(ParseUtils::parseLong)
                                .ifPresent(objectTestada::setCadastroGeral);
                        // The third field becomes codTestada and is also the third part of the
                        // dedup key, so each frontage code appears once per registration.
                        Optional.ofNullable(testada.get(2)).map(ParseUtils::parseLong)
                                .ifPresent(objectTestada::setCodTestada);
                        Optional.ofNullable(testada.get(3)).ifPresent(objectTestada::setPrincipal);
                        Optional.ofNullable(testada.get(4)).ifPresent(objectTestada::setTipoLogradouro);
                        Optional.ofNullable(testada.get(5)).map(ParseUtils::parseLong)
                                .ifPresent(objectTestada::setLogCod);
                        Optional.ofNullable(testada.get(6)).ifPresent(objectTestada::setLogDescr);
                        Optional.ofNullable(testada.get(7)).map(ParseUtils::parseLong)
                                .ifPresent(objectTestada::setLogTrechoCod);
                        Optional.ofNullable(testada.get(8)).ifPresent(objectTestada::setLogTrechoDescr);
                        // The frontage length at index 9 is the only decimal field; the street and
                        // street-segment codes above are parsed as longs.
                        Optional.ofNullable(testada.get(9)).map(ParseUtils::parseBigDecimal)
                                .ifPresent(objectTestada::setTamanhoTestada);
                        testadasMapeadas.put(id, objectTestada);
                    }
                }
            }
        }

        final List<ImobiliarioTestadaFintelSgoIntegracaoDTO> list =
                new ArrayList<>(testadasMapeadas.values());
        list.sort(Comparator.comparing(ImobiliarioTestadaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperTestadas; the JSON keys map onto the same DTO fields as the
     * positional tuple.
     */
    private List<ImobiliarioTestadaFintelSgoIntegracaoDTO> mapperTestadasOracle(final ResultSet rs)
            throws SQLException {
        final HashMap<String, ImobiliarioTestadaFintelSgoIntegracaoDTO> testadasMapeadas =
                new HashMap<>();

        for (final Map<String, Object> testada : JsonArrayUtils
                .parseJsonArray(rs.getString("testadas"))) {
            // Here the third key part comes from "idlogradourotestada", the same value that is
            // stored as codTestada.
            final String id = String.format("%s-%s-%s", JsonArrayUtils.value(testada, "tipocadastro"),
                    JsonArrayUtils.value(testada, "cadastrogeral"),
                    JsonArrayUtils.value(testada, "idlogradourotestada"));
            if (testadasMapeadas.containsKey(id)) {
                continue;
            }
            final ImobiliarioTestadaFintelSgoIntegracaoDTO objectTestada =
                    new ImobiliarioTestadaFintelSgoIntegracaoDTO();

            Optional.ofNullable(JsonArrayUtils.value(testada, "tipocadastro")).map(ParseUtils::parseLong)
                    .ifPresent(objectTestada::setTipoCadastro);
            Optional.ofNullable(JsonArrayUtils.value(testada, "cadastrogeral")).map(ParseUtils::parseLong)
                    .ifPresent(objectTestada::setCadastroGeral);
            Optional.ofNullable(JsonArrayUtils.value(testada, "idlogradourotestada")).map(ParseUtils::parseLong)
                    .ifPresent(objectTestada::setCodTestada);
            Optional.ofNullable(JsonArrayUtils.value(testada, "principal")).ifPresent(objectTestada::setPrincipal);
            // The JSON key "sigla" fills setTipoLogradouro, and the logradouro keys below fill the
            // log* fields.
            Optional.ofNullable(JsonArrayUtils.value(testada, "sigla")).ifPresent(objectTestada::setTipoLogradouro);
            Optional.ofNullable(JsonArrayUtils.value(testada, "logradouro")).map(ParseUtils::parseLong)
                    .ifPresent(objectTestada::setLogCod);
            Optional.ofNullable(JsonArrayUtils.value(testada, "desc_logradouro")).ifPresent(objectTestada::setLogDescr);
            Optional.ofNullable(JsonArrayUtils.value(testada, "logradourotrecho")).map(ParseUtils::parseLong)
                    .ifPresent(objectTestada::setLogTrechoCod);
            Optional.ofNullable(JsonArrayUtils.value(testada, "desc_logradouro_trecho"))
                    .ifPresent(objectTestada::setLogTrechoDescr);
            Optional.ofNullable(JsonArrayUtils.value(testada, "tamanhotestada")).map(ParseUtils::parseBigDecimal)
                    .ifPresent(objectTestada::setTamanhoTestada);
            testadasMapeadas.put(id, objectTestada);
        }

        final List<ImobiliarioTestadaFintelSgoIntegracaoDTO> list =
                new ArrayList<>(testadasMapeadas.values());
        list.sort(Comparator.comparing(ImobiliarioTestadaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Returns extra SQL conditions, each starting with " and", that are appended to the query
     * through its %s placeholder; the placeholder must therefore follow an existing condition.
     * With no usable arguments the result is the empty string.
     */
    private String getBuildFiltro(final LocalDate dataInicial, final LocalDate dataFinal, final Long tipoCadastro,
            final Long cadastroGeral) {
        String filtro = "";

        // The date clause is added only when both bounds are given; a single bound adds no date
        // condition at all.
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            // The clause accepts every row when both substituted dates equal the literal
            // '1899-12-30'. Otherwise, when both differ from it, a row qualifies if its alteration
            // date or its logical exclusion date falls within the inclusive range.
            filtro = " and (((':dataInicial' = '1899-12-30') AND (':dataFinal' = '1899-12-30')) OR      (((':dataInicial' <> '1899-12-30') AND (':dataFinal' <> '1899-12-30'))  AND       ((tcg.dataalteracao between ':dataInicial' and ':dataFinal') or        (tcg.dataexclusaologica between ':dataInicial' and ':dataFinal'))))";

            // Placeholders are replaced as plain text inside the quotes already present in the
            // template, so the result holds date literals in whatever format
            // DateUtils.localDateToString produces.
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }

        // The registration clause likewise needs both values; with only one of them the query is
        // not narrowed to a single registration.
        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            filtro = filtro +
                    " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            // The Long values are written as digits, so tipoCadastro 1 and cadastroGeral 42
            // produce " and (tcg.tipocadastro = 1 and tcg.cadastrogeral = 42)".
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }

        // Both clauses refer to the alias tcg, which the SQL resources for both dialects must
        // define.
        return filtro;
    }
}
