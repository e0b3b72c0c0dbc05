/*
 * Builds the queries and row mapping that extract person records, each with its addresses and
 * contacts, for the integration, in one variant for Oracle and one for PostgreSQL. getSql and
 * getCountSql both load a SQL template from the classpath for the given database type and fill its
 * single placeholder with an optional date filter, so the count is taken over exactly the query
 * that returns the data. getMapper turns each result row into a person DTO, then reads the nested
 * address and contact collections either from PostgreSQL arrays of row values or from Oracle JSON
 * text. Each nested reader drops repeated pessoa-sequencia keys and sorts what is left, so the
 * output order does not depend on hash ordering.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ContatoPessoaFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.EnderecoPessoaFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.PessoaFintelSgoIntegracaoDTO;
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
 * Holds no state beyond two constant paths, so one instance can serve any number of calls and
 * database types; the database type is passed into every public method rather than stored.
 */
public class IntegracaoPessoaFintelSgoService implements ClassificacaoIntegracaoFintelSgo<PessoaFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the PostgreSQL template; it is also used for any database type other
     * than Oracle.
     */
    private static final String SQLPATH_POSTGRES = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-pessoa-fintel-sgo_postgres.sql";
    /**
     * Classpath location of the Oracle template, whose nested address and contact columns must
     * come back as JSON text, since the Oracle mappers read them with getString and parse them as
     * JSON arrays.
     */
    private static final String SQLPATH_ORACLE = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-pessoa-fintel-sgo_oracle.sql";

    /**
     * Reads the template again on every call, with no caching; a null or non-Oracle type falls
     * through to the PostgreSQL file because ORACLE.equals(null) is false.
     */
    private String sourceSqlFile(DatabaseType databaseType) {
        var path = DatabaseType.ORACLE.equals(databaseType) ? SQLPATH_ORACLE : SQLPATH_POSTGRES;
        return FileUtils.readResourceAsString(path);
    }

    /**
     * Builds the same filtered query as getSql and wraps it as a derived table named count_query,
     * so the count agrees with the rows the data query returns for the same filter and database
     * type; the alias is kept because a subquery in FROM needs a name on some databases.
     */
    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        var sql = sourceSqlFile(databaseType);
        var sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal());
        // The template passes through String.format, so any literal percent sign in it must be
        // written as %% or it would be taken as a format specifier.
        var sqlFinal = String.format(sql, sqlFiltro);
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    /**
     * With either filter date null the placeholder receives an empty string and the query returns
     * every person the template selects, with no date limit.
     */
    @Override
    public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        var sql = sourceSqlFile(databaseType);
        var sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal());
        // the sql template receives the where clause through its %s placeholder
        return String.format(sql, sqlFiltro);
    }

    /**
     * The database type is checked once here and captured by the lambda, so the per-row branch
     * only tests a boolean. Each row becomes one person whose address and contact lists come from
     * that same row, so a person's nested data must already be aggregated into the EnderecoPessoa
     * and ContatoPessoa columns.
     */
    @Override
    public RowMapper<PessoaFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
        var oracle = DatabaseType.ORACLE.equals(databaseType);
        return (rs, rowNum) -> {
            // Scalar columns are mapped first; the nested readers then read other columns of the
            // same current row.
            var pessoa = mapperPessoa(rs);
            if (oracle) {
                pessoa.setEnderecos(mapperEnderecoOracle(rs));
                pessoa.setContatos(mapperContatoOracle(rs));
            } else {
                pessoa.setEnderecos(mapperEndereco(rs));
                pessoa.setContatos(mapperContato(rs));
            }
            return pessoa;
        };
    }

    /**
     * Every column is read as text and converted here, so the query may return numbers and dates
     * in any type the driver can render as a string. A null column skips its setter and leaves the
     * DTO's own default; if a converter returns null, Optional.map also yields empty and the
     * setter is skipped.
     */
    private PessoaFintelSgoIntegracaoDTO mapperPessoa(ResultSet rs) throws SQLException {
        var pessoa = new PessoaFintelSgoIntegracaoDTO();
        Optional.ofNullable(rs.getString("Pessoa")).map(ParseUtils::parseLong).ifPresent(pessoa::setPessoa);
        Optional.ofNullable(rs.getString("Nome")).ifPresent(pessoa::setNome);
        Optional.ofNullable(rs.getString("NomeFantasia")).ifPresent(pessoa::setNomeFantasia);
        Optional.ofNullable(rs.getString("TipoPessoa")).ifPresent(pessoa::setTipoPessoa);
        Optional.ofNullable(rs.getString("CNPJ_CPF")).ifPresent(pessoa::setCnpjCpf);
        Optional.ofNullable(rs.getString("RG")).ifPresent(pessoa::setRg);
        Optional.ofNullable(rs.getString("OrgaoEmissor")).ifPresent(pessoa::setOrgaoEmissor);
        Optional.ofNullable(rs.getString("EstadoEmissor")).ifPresent(pessoa::setEstadoEmissor);
        // The three date columns go through DateUtils.stringToLocalDate, so the text the driver
        // produces for them must be in a format that method accepts.
        Optional.ofNullable(rs.getString("DataEmissao")).map(DateUtils::stringToLocalDate).ifPresent(pessoa::setDataEmissao);
        Optional.ofNullable(rs.getString("InscricaoEstadual")).ifPresent(pessoa::setInscricaoEstadual);
        Optional.ofNullable(rs.getString("DataAlteracao")).map(DateUtils::stringToLocalDate).ifPresent(pessoa::setDataAlteracao);
        Optional.ofNullable(rs.getString("DataInclusao")).map(DateUtils::stringToLocalDate).ifPresent(pessoa::setDataInclusao);
        Optional.ofNullable(rs.getString("Observacao")).ifPresent(pessoa::setObservacao);
        Optional.ofNullable(rs.getString("UsuarioInclusao")).ifPresent(pessoa::setUsuarioInclusao);
        Optional.ofNullable(rs.getString("Inativo")).ifPresent(pessoa::setInativo);
        // SequenciaEndereco and SequenciaContato are stored on the person itself, apart from the
        // nested lists built afterwards.
        Optional.ofNullable(rs.getString("SequenciaEndereco")).map(ParseUtils::parseLong).ifPresent(pessoa::setSequenciaEndereco);
        Optional.ofNullable(rs.getString("SequenciaContato")).map(ParseUtils::parseLong).ifPresent(pessoa::setSequenciaContato);
        return pessoa;
    }

    /**
     * Reads the PostgreSQL EnderecoPessoa column as an SQL array and returns an empty list when
     * the column is null. Each element is expected to be a PGobject whose text is a row literal;
     * elements of any other class, and elements whose value is null, are skipped without error.
     */
    private List<EnderecoPessoaFintelSgoIntegracaoDTO> mapperEndereco(ResultSet rs) throws SQLException {
        var enderecoMapeado = new HashMap<String, EnderecoPessoaFintelSgoIntegracaoDTO>();
        var enderecoArray = rs.getArray("EnderecoPessoa");
        if (enderecoArray == null) {
            return Collections.emptyList();
        }
        var enderecos = (Object[]) enderecoArray.getArray();
        for (Object element : enderecos) {
            if (element instanceof PGobject pgObj) {
                String tuple = pgObj.getValue();
                if (tuple != null) {
                    // TupleUtils.parse splits the row text into positional values; indexes 0 to 16
                    // below must follow the field order of the row type the PostgreSQL query
                    // builds, so adding or reordering a field there means shifting every index
                    // here.
                    var endereco = TupleUtils.parse(tuple);
                    // pessoa-sequencia key, duplicates are skipped
                    var id = String.format("%s-%s", endereco.get(0), endereco.get(1));
                    // The first tuple seen for a key wins: two entries for person 7, sequence 2
                    // both give the key 7-2 and only the first is mapped. A null pessoa or
                    // sequencia is formatted as the text null, so such entries still collapse with
                    // one another.
                    if (!enderecoMapeado.containsKey(id)) {
                        var objectEndereco = new EnderecoPessoaFintelSgoIntegracaoDTO();
                        Optional.ofNullable(endereco.get(0)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setPessoa);
                        Optional.ofNullable(endereco.get(1)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setSequencia);
                        Optional.ofNullable(endereco.get(2)).ifPresent(objectEndereco::setTipoEndereco);
                        Optional.ofNullable(endereco.get(3)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setLogradouro);
                        Optional.ofNullable(endereco.get(4)).ifPresent(objectEndereco::setLogradouroDescr);
                        Optional.ofNullable(endereco.get(5)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setBairro);
                        Optional.ofNullable(endereco.get(6)).ifPresent(objectEndereco::setBairroDescr);
                        Optional.ofNullable(endereco.get(7)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCidade);
                        Optional.ofNullable(endereco.get(8)).ifPresent(objectEndereco::setCidadeDescr);
                        Optional.ofNullable(endereco.get(9)).ifPresent(objectEndereco::setNumero);
                        Optional.ofNullable(endereco.get(10)).ifPresent(objectEndereco::setComplemento);
                        Optional.ofNullable(endereco.get(11)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCep);
                        Optional.ofNullable(endereco.get(12)).ifPresent(objectEndereco::setUnidadeFederacao);
                        Optional.ofNullable(endereco.get(13)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setTipoLogradouro);
                        Optional.ofNullable(endereco.get(14)).ifPresent(objectEndereco::setTipoLogradouroDescr);
                        Optional.ofNullable(endereco.get(15)).ifPresent(objectEndereco::setPrincipal);
                        Optional.ofNullable(endereco.get(16)).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCodigoIbge);
                        enderecoMapeado.put(id, objectEndereco);
                    }
                }
            }
        }
        // HashMap iteration order is unspecified, so the values are sorted by the DTO's getId
        // value to give a repeatable order; the comparator needs a non-null getId on every
        // element.
        var list = new ArrayList<>(enderecoMapeado.values());
        list.sort(Comparator.comparing(EnderecoPessoaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle counterpart of mapperEndereco: the column holds JSON text parsed into one map per
     * address, and values are looked up by key name instead of position. The pessoa-sequencia
     * dedup and the getId sort follow the same rules, so both databases yield the same list for
     * the same data.
     */
    private List<EnderecoPessoaFintelSgoIntegracaoDTO> mapperEnderecoOracle(ResultSet rs) throws SQLException {
        var enderecoMapeado = new HashMap<String, EnderecoPessoaFintelSgoIntegracaoDTO>();

        for (Map<String, Object> endereco : JsonArrayUtils.parseJsonArray(rs.getString("EnderecoPessoa"))) {
            // The key is built before the duplicate check so a repeated entry is skipped without
            // mapping any of its fields.
            var id = String.format("%s-%s", JsonArrayUtils.value(endereco, "pessoa"), JsonArrayUtils.value(endereco, "sequencia"));
            if (enderecoMapeado.containsKey(id)) {
                continue;
            }
            var objectEndereco = new EnderecoPessoaFintelSgoIntegracaoDTO();
            // Key names are lowercase, with a _descr suffix for description fields, and must match
            // the attribute names the Oracle query gives each JSON object; a misspelt key simply
            // leaves that field unset.
            Optional.ofNullable(JsonArrayUtils.value(endereco, "pessoa")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setPessoa);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "sequencia")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setSequencia);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "tipoendereco")).ifPresent(objectEndereco::setTipoEndereco);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "logradouro")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setLogradouro);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "logradouro_descr")).ifPresent(objectEndereco::setLogradouroDescr);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "bairro")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setBairro);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "bairro_descr")).ifPresent(objectEndereco::setBairroDescr);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "cidade")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCidade);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "cidade_descr")).ifPresent(objectEndereco::setCidadeDescr);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "numero")).ifPresent(objectEndereco::setNumero);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "complemento")).ifPresent(objectEndereco::setComplemento);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "cep")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCep);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "unidadefederacao")).ifPresent(objectEndereco::setUnidadeFederacao);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "tipologradouro")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setTipoLogradouro);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "tipologradouro_descr")).ifPresent(objectEndereco::setTipoLogradouroDescr);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "principal")).ifPresent(objectEndereco::setPrincipal);
            Optional.ofNullable(JsonArrayUtils.value(endereco, "codigoibge")).map(ParseUtils::parseLong).ifPresent(objectEndereco::setCodigoIbge);
            enderecoMapeado.put(id, objectEndereco);
        }
        var list = new ArrayList<>(enderecoMapeado.values());
        list.sort(Comparator.comparing(EnderecoPessoaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Contact counterpart of mapperEndereco for PostgreSQL: a null column gives an empty list,
     * non-PGobject and null elements are skipped, and indexes 0 to 10 must match the field order
     * of the contact row type.
     */
    private List<ContatoPessoaFintelSgoIntegracaoDTO> mapperContato(ResultSet rs) throws SQLException {
        var contatoMapeado = new HashMap<String, ContatoPessoaFintelSgoIntegracaoDTO>();
        var contatoArray = rs.getArray("ContatoPessoa");
        if (contatoArray == null) {
            return Collections.emptyList();
        }
        var contatos = (Object[]) contatoArray.getArray();
        for (Object element : contatos) {
            if (element instanceof PGobject pgObj) {
                String tuple = pgObj.getValue();
                if (tuple != null) {
                    var contato = TupleUtils.parse(tuple);
                    // Same first-wins pessoa-sequencia key as for addresses, so a contact repeated
                    // in the array is mapped only once.
                    var id = String.format("%s-%s", contato.get(0), contato.get(1));
                    if (!contatoMapeado.containsKey(id)) {
                        var objectContato = new ContatoPessoaFintelSgoIntegracaoDTO();
                        Optional.ofNullable(contato.get(0)).map(ParseUtils::parseLong).ifPresent(objectContato::setPessoa);
                        Optional.ofNullable(contato.get(1)).map(ParseUtils::parseLong).ifPresent(objectContato::setSequencia);
                        Optional.ofNullable(contato.get(2)).ifPresent(objectContato::setNome);
                        Optional.ofNullable(contato.get(3)).ifPresent(objectContato::setTelefoneResidencial);
                        Optional.ofNullable(contato.get(4)).ifPresent(objectContato::setTelefoneComercial);
                        Optional.ofNullable(contato.get(5)).ifPresent(objectContato::setTelefoneFax);
                        Optional.ofNullable(contato.get(6)).ifPresent(objectContato::setTelefoneCelular);
                        Optional.ofNullable(contato.get(7)).ifPresent(objectContato::setEmail);
                        Optional.ofNullable(contato.get(8)).ifPresent(objectContato::setHomePage);
                        Optional.ofNullable(contato.get(9)).ifPresent(objectContato::setRepresentanteLegal);
                        Optional.ofNullable(contato.get(10)).ifPresent(objectContato::setPrincipal);
                        contatoMapeado.put(id, objectContato);
                    }
                }
            }
        }
        // Sorted by the DTO's getId value for a repeatable order, as with addresses.
        var list = new ArrayList<>(contatoMapeado.values());
        list.sort(Comparator.comparing(ContatoPessoaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Oracle contact reader: JSON text from ContatoPessoa, lowercase attribute names such as
     * telefoneresidencial, and the same dedup and sort as the PostgreSQL contact reader.
     */
    private List<ContatoPessoaFintelSgoIntegracaoDTO> mapperContatoOracle(ResultSet rs) throws SQLException {
        var contatoMapeado = new HashMap<String, ContatoPessoaFintelSgoIntegracaoDTO>();

        for (Map<String, Object> contato : JsonArrayUtils.parseJsonArray(rs.getString("ContatoPessoa"))) {
            var id = String.format("%s-%s", JsonArrayUtils.value(contato, "pessoa"), JsonArrayUtils.value(contato, "sequencia"));
            if (contatoMapeado.containsKey(id)) {
                continue;
            }
            var objectContato = new ContatoPessoaFintelSgoIntegracaoDTO();
            Optional.ofNullable(JsonArrayUtils.value(contato, "pessoa")).map(ParseUtils::parseLong).ifPresent(objectContato::setPessoa);
            Optional.ofNullable(JsonArrayUtils.value(contato, "sequencia")).map(ParseUtils::parseLong).ifPresent(objectContato::setSequencia);
            Optional.ofNullable(JsonArrayUtils.value(contato, "nome")).ifPresent(objectContato::setNome);
            Optional.ofNullable(JsonArrayUtils.value(contato, "telefoneresidencial")).ifPresent(objectContato::setTelefoneResidencial);
            Optional.ofNullable(JsonArrayUtils.value(contato, "telefonecomercial")).ifPresent(objectContato::setTelefoneComercial);
            Optional.ofNullable(JsonArrayUtils.value(contato, "telefonefax")).ifPresent(objectContato::setTelefoneFax);
            Optional.ofNullable(JsonArrayUtils.value(contato, "telefonecelular")).ifPresent(objectContato::setTelefoneCelular);
            Optional.ofNullable(JsonArrayUtils.value(contato, "email")).ifPresent(objectContato::setEmail);
            Optional.ofNullable(JsonArrayUtils.value(contato, "homepage")).ifPresent(objectContato::setHomePage);
            Optional.ofNullable(JsonArrayUtils.value(contato, "representantelegal")).ifPresent(objectContato::setRepresentanteLegal);
            Optional.ofNullable(JsonArrayUtils.value(contato, "principal")).ifPresent(objectContato::setPrincipal);
            contatoMapeado.put(id, objectContato);
        }
        var list = new ArrayList<>(contatoMapeado.values());
        list.sort(Comparator.comparing(ContatoPessoaFintelSgoIntegracaoDTO::getId));
        return list;
    }

    /**
     * Builds a WHERE clause that keeps a person when either its change date or its inclusion date
     * falls in the interval, both ends included since BETWEEN is inclusive. Both dates are
     * required; if either is null the filter is dropped entirely rather than left open-ended.
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal) {
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            var sql = "where ((p.dataalteracao between ':dataInicial' and ':dataFinal') " +
                    " or (p.datainclusao between ':dataInicial' and ':dataFinal'))";
            // String.replace swaps every occurrence, so each placeholder is filled in both BETWEEN
            // ranges; since the placeholders sit inside single quotes, the formatted dates end up
            // as quoted literals in whatever text form DateUtils.localDateToString produces.
            return sql.replace(":dataInicial", DateUtils.localDateToString(dataInicial))
                    .replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }
        // An empty string keeps the template's %s substitution valid while adding no condition.
        return "";
    }
}
