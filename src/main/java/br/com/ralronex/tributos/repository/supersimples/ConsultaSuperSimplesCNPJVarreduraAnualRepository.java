/*
 * Runs native SQL scripts read from the classpath through a NamedParameterJdbcTemplate and maps
 * each row into a DTO by bean property. loadCadastros picks one of two scripts by a flag and binds
 * a single cnpj. The batch variant binds a whole list of cnpjs. loadOcorrencia builds its SQL in
 * two String.format passes: it first fills the script's placeholder with an optional filter, then
 * wraps the result in a dialect-specific string aggregate. The dialect is chosen by reading the
 * data source metadata on every call.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCadastroDTO;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoOcorrenciaDTO;
import br.com.ralronex.tributos.exception.PaginationException;

import java.sql.Types;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class ConsultaSuperSimplesCNPJVarreduraAnualRepository {
    
    /**
     * Classpath locations passed to FileUtils.readResourceAsString, which rereads the resource on
     * each call.
     */
    private static final String LOAD_CADASTROS_MOBILIARIO =
            "br/com/ralronex/tributos/repository/supersimples/load-cadastros-mobiliario-super-simples.sql";

    private static final String LOAD_CADASTROS_MOBILIARIO_EM_LOTE =
            "br/com/ralronex/tributos/repository/supersimples/load-cadastros-mobiliario-super-simples-em-lote.sql";

    private static final String LOAD_CADASTROS =
            "br/com/ralronex/tributos/repository/supersimples/load-cadastros-super-simples.sql";

    private static final String LOAD_OCORRENCIA =
            "br/com/ralronex/tributos/repository/supersimples/load-ocorrencia-super-simples.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;


    public ConsultaSuperSimplesCNPJVarreduraAnualRepository(
            NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
	this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }


    public List<SuperSimplesSolicitacaoCadastroDTO> loadCadastros(
            SuperSimplesSolicitacaoCnpj superSimplesSolicitacaoCnpj, Boolean isLoadMobiliario) {

	// Boolean.TRUE.equals treats a null flag as false, which selects the general script.
	String sql = FileUtils.readResourceAsString(
	        Boolean.TRUE.equals(isLoadMobiliario) ? LOAD_CADASTROS_MOBILIARIO : LOAD_CADASTROS);

	MapSqlParameterSource parameters = new MapSqlParameterSource();
	// Declares the SQL type explicitly, which JDBC needs in order to bind a null cnpj.
	parameters.addValue("cnpj", superSimplesSolicitacaoCnpj.getCnpj(), Types.VARCHAR);

	return namedParameterJdbcTemplate.query(sql, parameters,
	        new RalronexBeanPropertyRowMapper<>(SuperSimplesSolicitacaoCadastroDTO.class));
    }

    public List<SuperSimplesSolicitacaoCadastroDTO> loadCadastrosMobiliariosEmLote(List<String> cnpjs) {
        String sql = FileUtils.readResourceAsString(LOAD_CADASTROS_MOBILIARIO_EM_LOTE);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // NamedParameterJdbcTemplate expands a collection value into a comma-separated list of
        // placeholders, so the script can use it inside in (:cnpjs).
        parameters.addValue("cnpjs", cnpjs);

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(SuperSimplesSolicitacaoCadastroDTO.class));
    }

    public String loadOcorrencia(Long entidade, Long tipoCadastro, Long cadastroGeral, LocalDate dataVencimento,
            Boolean isValidaTodosCadastros) {

	String sqlTemplate = FileUtils.readResourceAsString(LOAD_OCORRENCIA);

	// A null or false flag adds the supersimples = 'S' filter, and only TRUE drops it. Because the
	// script goes through String.format, it must contain exactly one %s for this filter, and any
	// literal % in it must be written as %%.
	String condition = Boolean.TRUE.equals(isValidaTodosCadastros) ? "" : "and guia.supersimples = 'S' ";
	String sql = String.format(sqlTemplate, condition);

	// The filled query becomes the subquery of the aggregate. For example, inner rows "A", "B",
	// "A" give "A - B", because distinct removes the repeat.
	sql = String.format(getSelectOcorrenciaByDbType(), sql);

	MapSqlParameterSource parameters = new MapSqlParameterSource();
	parameters.addValue("entidade", entidade);
	parameters.addValue("tipoCadastro", tipoCadastro);
	parameters.addValue("cadastroGeral", cadastroGeral);
	parameters.addValue("dataVencimento", dataVencimento);

	List<SuperSimplesSolicitacaoOcorrenciaDTO> ocorrencias =
	        namedParameterJdbcTemplate.query(sql, parameters,
	                new RalronexBeanPropertyRowMapper<>(SuperSimplesSolicitacaoOcorrenciaDTO.class));
	// The aggregate yields at most one row. When it is null, the mapper returns null, the Optional
	// becomes empty and the method returns an empty string.
	return ocorrencias.stream().findFirst().map(SuperSimplesSolicitacaoOcorrenciaDTO::getOcorrencia).orElse("");
    }

    private String getSelectOcorrenciaByDbType() {
	// Only Postgres gets string_agg. Oracle and H2 both take the listagg branch.
	if (DatabaseType.POSTGRES.equals(getDatabaseType())) {
	    return " SELECT string_agg(distinct resultado, ' - ') AS ocorrencia FROM (%s) resultado";
	}

	return " SELECT listagg(distinct resultado, ' - ') AS ocorrencia FROM (%s) resultado";
    }


    private DatabaseType getDatabaseType() {

	DatabaseType databaseType;

	try {
	    // Throws NullPointerException if the template has no data source, before any metadata is
	    // read.
	    databaseType = DatabaseType.fromMetaData(Objects.requireNonNull(namedParameterJdbcTemplate.getJdbcTemplate()
	            .getDataSource()));
	} catch (MetaDataAccessException e) {
	    // A metadata failure is rethrown wrapped in PaginationException, keeping the cause.
	    throw new PaginationException("Erro ao extrair os metadados do banco", e);
	}

	// Any database other than Oracle, Postgres or H2 is rejected here, so no SQL is built for it.
	if (!Arrays.asList(DatabaseType.ORACLE, DatabaseType.POSTGRES, DatabaseType.H2).contains(databaseType)) {
	    throw new EloValidationException(
	            "Geração do arquivo super simples não implementado para este tipo de banco de dados.");
	}

	return databaseType;
    }

}
