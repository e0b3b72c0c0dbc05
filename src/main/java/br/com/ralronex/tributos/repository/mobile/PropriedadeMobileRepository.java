/*
 * Loads the registrations linked to a CPF/CNPJ and their open debts for the mobile DTOs, running
 * SQL text read from classpath resources on every call. Each public method reads its query,
 * sometimes extends it with extra conditions, binds parameters and maps rows through one of two
 * shared row mappers. The paged search builds extra WHERE conditions from an optional RSQL string,
 * counts the full result, and then runs a paginated version of the same SQL. For mobiliário
 * registrations, the property mapper also calls RegimeFiscalPeriodoService once per row to fill in
 * the fiscal regime description.
 */
package br.com.ralronex.tributos.repository.mobile;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.dto.mobile.EnderecoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.PropriedadeMobileDTO;
import br.com.ralronex.tributos.dto.mobile.TipoCadastroMobileDTO;
import br.com.ralronex.tributos.service.RegimeFiscalPeriodoService;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PropriedadeMobileRepository {

	/**
	 * Column labels read from the result sets; each must match a column alias produced by the SQL
	 * resource files, or the JDBC getter throws SQLException.
	 */
	private static final String COLUMN_DATAVENCIMENTO = "datavencimento";

	private static final String COLUMN_DESCRICAO = "descricao";

	private static final String COLUMN_VALOR = "valor";

	private static final String COLUMN_PARCELA = "parcela";

	private static final String COLUMN_ID_DEBITO = "idDebito";

	private static final String COLUMN_ESTADO = "estado";

	private static final String COLUMN_CEP = "cep";

	private static final String COLUMN_COMPLEMENTO = "complemento";

	private static final String COLUMN_NUMERO = "numero";

	private static final String COLUMN_RUA = "rua";

	private static final String COLUMN_CIDADE = "cidade";

	private static final String COLUMN_NOME = "nome";

	private static final String COLUMN_CPF_CNPJ = "cpfCnpj";

	private static final String COLUMN_CADASTROGERAL = "cadastrogeral";

	private static final String COLUMN_TIPOCADASTRO = "tipocadastro";

	private static final String COLUMN_POSSUI_COTA_UNICA = "possuiCotaUnica";
	
	private static final String COLUMN_CADASTROGERALISS = "idCadastroGeralIss";
	
	private static final String COLUMN_SITUACAO= "situacao";
	private static final String COLUMN_DESCSITUACAO= "descSituacao";
	private static final String COLUMN_NUMEROALVARA= "numeroAlvara";
	private static final String COLUMN_EXERCICIOLVARA= "exercicioAlvara";
	private static final String COLUMN_ATIVIDADEPRINCIPAL= "atividadePrincipal";
	private static final String COLUMN_OBSERVACAOALVARA= "observacaoAlvara";
	private static final String COLUMN_DATAABERTURA= "dataAbertura";
	private static final String COLUMN_DATAVALIDADEALVARA= "dataValidadeAlvara";
	private static final String COLUMN_DATAENCERRAMENTO= "dataEncerramento";
	private static final String COLUMN_DATAULTIMAFISCALIZACAO= "dataUltimaFiscalizacao";
	private static final String COLUMN_REPRESENTANTELEGAL = "representanteLegal";

	/**
	 * Extra columns read only by the paged search, so only its SQL resource has to select them.
	 */
	private static final String EMPRESA_NOME = "empresaNome";
	private static final String EMPRESA_CNPJ = "empresaCnpj";


	/**
	 * The plain template binds positional ? placeholders and is used by the queries whose text is
	 * extended with appended ? conditions.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * The named template binds :name placeholders, which are needed wherever the RSQL conditions
	 * insert their own named parameters.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;
	
	@Autowired
	private RegimeFiscalPeriodoService regimeFiscalPeriodoService;

	/**
	 * Classpath resource paths; the text is re-read through FileUtils on every method call rather
	 * than cached.
	 */
	private static final String SQL_DEBITO_ABERTO = "br/com/ralronex/tributos/repository/mobile/findPropriedadesComDebitoEmAberto.sql";
	private static final String SQL_PROPRIEDADE_BY_TIPO_AND_CODIGO =
			"br/com/ralronex/tributos/repository/mobile/findPropriedadeByTipoAndCodigo.sql";
	private static final String SQL_TIPOCADASTRO_CPFCNPJ =
			"br/com/ralronex/tributos/repository/mobile/findTipoCadastroByCpfCnpj.sql";
	private static final String SQL_PROPRIEDADES_CPFCNPJ =
			"br/com/ralronex/tributos/repository/mobile/findPropriedadesByCpfCnpj.sql";
	private static final String SQL_DEBITO_ABERTO_PERIODO =
			"br/com/ralronex/tributos/repository/mobile/findPropriedadeComDebitoEmAbertoPorPeriodo.sql";

	private static final String SQL_PROPRIEDADES_CPFCNPJ_AND_FILTRES = "br/com/ralronex/tributos/repository/mobile/findPropriedadesByCpfCnpjAndFilters.sql";
	/**
	 * Retorna propriedades lançadas na prefeitura que tenham débitos em aberto
	 * De acordo com as parcelas em aberto da entidade informada
	 */

	public List<PropriedadeMobileDTO> findPropriedadesDebitoEmAberto(String cpfCnpj, Long entidade, Long exercicio,
			LocalDate dataVencimento) {
		// Binds four named parameters, and the SQL resource has to use exactly these names.
		String sql = FileUtils.readResourceAsString(SQL_DEBITO_ABERTO);

		MapSqlParameterSource parameter = new MapSqlParameterSource();
		parameter.addValue("entidade", entidade);
		parameter.addValue("exercicio", exercicio);
		// Date.valueOf throws a NullPointerException for a null LocalDate, so dataVencimento is
		// required.
		parameter.addValue("dataVencimento", java.sql.Date.valueOf(dataVencimento));
		parameter.addValue("cnpjcpf", cpfCnpj);
		
		return namedJdbcTemplate.query(sql, parameter, (rs, rowNum) -> {

			PropriedadeMobileDTO propriedadeMobileDTO = this.setPropriedadeMobileDTO(rs);
			// The shared mapper always sets possuiCotaUnica to false, and only this query
			// overrides it from its own column.
			propriedadeMobileDTO.setPossuiCotaUnica(rs.getBoolean(COLUMN_POSSUI_COTA_UNICA));
			
			return propriedadeMobileDTO;
		});

	}

	/**
	 * Retorna a propriedade do tipo de cadastro e cadastro geral informados
	 */

	public PropriedadeMobileDTO findPropriedadeByTipoAndCodigo(Integer tipoCadastro, Long cadastroGeral) {
		String sql = FileUtils.readResourceAsString(SQL_PROPRIEDADE_BY_TIPO_AND_CODIGO);

		// queryForObject requires exactly one row; zero or several rows raise a Spring data-access
		// exception instead of returning null.
		return jdbcTemplate.queryForObject(sql, new Object[]{tipoCadastro, cadastroGeral}, (rs, rowNum) -> {

			return this.setPropriedadeMobileDTO(rs);

		});

	}

	/**
	 * Retorna os tipos de cadastro relacionados ao cpf/cnpj informado
	 */
	public List<TipoCadastroMobileDTO> findTipoCadastroByCpfCnpj(String cpfCnpj) {
		String sql = FileUtils.readResourceAsString(SQL_TIPOCADASTRO_CPFCNPJ);

		return jdbcTemplate.query(sql, new Object[]{cpfCnpj}, (rs, rowNum) -> {

			// Only the type code is read; the description comes from the TipoCadastro enum, not
			// from the database.
			TipoCadastro tipoCadastro = TipoCadastro.fromValue(rs.getLong(COLUMN_TIPOCADASTRO));
			return new TipoCadastroMobileDTO(tipoCadastro.getValue(), tipoCadastro.getDescricao());

		});

	}

	/**
	 * Retorna as propriedades pertencentes ao cpfcnpj informado e do tipo de cadastro
	 */
	public List<PropriedadeMobileDTO> findPropriedadesByCpfCnpjAndTipoCadastro(String cpfCnpj, Long tipoCadastro) {
		// The appended condition needs the resource query to end inside a WHERE clause using the
		// alias ger. Its ? is bound after cpfCnpj, in the order of the array.
		return jdbcTemplate.query(FileUtils.readResourceAsString(SQL_PROPRIEDADES_CPFCNPJ) + " AND ger.tipocadastro = ? ",
				new Object[]{cpfCnpj, tipoCadastro}, (rs, rowNum) -> {

					return setPropriedadeMobileDTO(rs);

				});
	}

	/**
	 * Retorna as propriedades pertencentes ao cpfcnpj informado
	 */
	public List<PropriedadeMobileDTO> findPropriedadesByCpfCnpj(String cpfCnpj) {
		String sql = FileUtils.readResourceAsString(SQL_PROPRIEDADES_CPFCNPJ);

		return jdbcTemplate.query(sql, new Object[]{cpfCnpj}, (rs, rowNum) -> {

			return setPropriedadeMobileDTO(rs);

		});

	}

	/**
	 * Returns one page of the registrations of cpfCnpj, optionally narrowed by an RSQL search on
	 * PropriedadeMobileDTO fields. The conditions replace the $[FILTROS] marker in the resource
	 * SQL.
	 */
	public Page<PropriedadeMobileDTO> findPropriedadesByCpfCnpjAndTipoAndCodigo(String cpfCnpj, Optional<String> search, Pageable pageable) {
		String sql = FileUtils.readResourceAsString(SQL_PROPRIEDADES_CPFCNPJ_AND_FILTRES);
		String finalSql = sql.replace("$[FILTROS]", addFilterCadastros(cpfCnpj, search));

		MapSqlParameterSource parameters = new MapSqlParameterSource();

		// The search is parsed a second time here to get the parameter values. This only lines up
		// if RsqlUtils gives the same parameter names each time it parses the same string.
		Optional<SqlWhere> sqlWhere = this.createNewConditions(search.orElse(""));
		if (sqlWhere.isPresent()) {
			// The parameters start from the RSQL values, and cpfCnpj is added afterwards so the
			// condition that is always appended can bind.
			parameters = new MapSqlParameterSource(sqlWhere.get().getParams());
		}
		parameters.addValue("cpfCnpj", cpfCnpj);

		// The count wraps the unpaginated SQL as a subquery, so totalElements covers every
		// matching row and not just the current page.
		Long totalElements = namedJdbcTemplate.queryForObject(String.format("select count(*) as total from (%s) count_query", finalSql),
				parameters, Long.class);

		// Pagination is applied to the text according to the DataSource, so the page and sort
		// syntax depend on the database in use.
		String sqlComPaginacao = SqlUtils.withPagination(
				finalSql, pageable, namedJdbcTemplate.getJdbcTemplate().getDataSource());

		List<PropriedadeMobileDTO> lista = namedJdbcTemplate.query(sqlComPaginacao, parameters, (rs, rowNum) -> {

			PropriedadeMobileDTO prop = setPropriedadeMobileDTO(rs);
			prop.setEmpresaNome(rs.getString(EMPRESA_NOME));
			prop.setEmpresaCnpj(rs.getString(EMPRESA_CNPJ));


			return prop;

		});

		// PageImpl combines the page content with the separate total count to work out the number
		// of pages.
		return new PageImpl<>(lista, pageable, totalElements);
	}

	/**
	 * Builds the text that replaces $[FILTROS]. With no search, or a blank one, it holds only the
	 * owner condition, so the query is never left unfiltered by owner.
	 */
	private StringBuilder addFilterCadastros(String cpfCnpj, Optional<String> search) {
		StringBuilder stringBuilder = new StringBuilder();
		if (search.isPresent()) {
			String filtro = search.get();
			Optional<SqlWhere> filtros = createNewConditions(filtro);
			// The RSQL field names are rewritten to aliased columns. Only occurrences followed by
			// a space are replaced, because of the trailing space in each pattern.
			filtros.ifPresent(sqlWhere -> stringBuilder.append(
					String.format(" and %s ", sqlWhere.getWhere())
							.replace("tipoCadastro ", "ger.tipocadastro ")
							.replace("cadastroGeral ", "ger.cadastrogeral ")));
		}
		stringBuilder.append(" and pes.cnpj_cpf = :cpfCnpj ");



		return stringBuilder;
	}

	/**
	 * Blank or whitespace-only input returns empty, so an empty search adds no conditions and no
	 * parameters.
	 */
	private static Optional<SqlWhere> createNewConditions(String filtro) {
		return StringUtils.isNotBlank(filtro) ? Optional.of(RsqlUtils.transformToSql(filtro, PropriedadeMobileDTO.class)) : Optional.empty();
	}

	/**
	 * Maps the columns common to the property queries. The mobiliário fields are read only when
	 * the type matches, so other queries need not select those columns.
	 */
	private PropriedadeMobileDTO setPropriedadeMobileDTO(ResultSet rs) throws SQLException {
		  
		// getInt returns 0 for SQL NULL, which never equals the mobiliário value, so the
		// type-specific block is skipped.
		Integer tipoCadastro = rs.getInt("tipocadastro");
		
		PropriedadeMobileDTO prop = new PropriedadeMobileDTO();
		prop.setTipoCadastro(tipoCadastro);
		prop.setCadastroGeral(rs.getLong(COLUMN_CADASTROGERAL));
		prop.setCpfCnpj(rs.getString(COLUMN_CPF_CNPJ));
		prop.setNome(rs.getString(COLUMN_NOME));
		prop.setPossuiCotaUnica(false);
		// ENDERECOS
		EnderecoMobileDTO endereco = new EnderecoMobileDTO();
		endereco.setCidade(rs.getString(COLUMN_CIDADE));
		endereco.setRua(rs.getString(COLUMN_RUA));
		endereco.setNumero(rs.getString(COLUMN_NUMERO));
		endereco.setComplemento(rs.getString(COLUMN_COMPLEMENTO));
		endereco.setCep(rs.getString(COLUMN_CEP));
		endereco.setEstado(rs.getString(COLUMN_ESTADO));

		// The mailing address is filled from the same columns as the main address, giving two
		// separate objects with equal values.
		EnderecoMobileDTO enderecoEntrega = new EnderecoMobileDTO();
		enderecoEntrega.setCidade(rs.getString(COLUMN_CIDADE));
		enderecoEntrega.setRua(rs.getString(COLUMN_RUA));
		enderecoEntrega.setNumero(rs.getString(COLUMN_NUMERO));
		enderecoEntrega.setComplemento(rs.getString(COLUMN_COMPLEMENTO));
		enderecoEntrega.setCep(rs.getString(COLUMN_CEP));
		enderecoEntrega.setEstado(rs.getString(COLUMN_ESTADO));

		prop.setEndereco(endereco);
		prop.setEnderecoCorrespondencia(enderecoEntrega);
		prop.setSituacao(rs.getLong(COLUMN_SITUACAO));
		prop.setDescSituacao(rs.getString(COLUMN_DESCSITUACAO));
		// Only the exact string "S" gives true; null or any other value gives false.
		prop.setRepresentanteLegal("S".equals(rs.getString(COLUMN_REPRESENTANTELEGAL)));

		if (Objects.equals(TipoCadastro.MOBILIARIO.getValue().intValue(), tipoCadastro)) {
			RegimeFiscal regimeFiscal = null;
			
			// getLong returns 0 for SQL NULL, so the > 0 check also skips the service call when
			// there is no ISS registration.
			Long idCadastroGeralISS = rs.getLong(COLUMN_CADASTROGERALISS);
			
			if(Objects.nonNull(idCadastroGeralISS) && idCadastroGeralISS > 0)
				regimeFiscal = regimeFiscalPeriodoService.findRegimeFiscal(idCadastroGeralISS);
			
			// If the service returns no regime, regimeFiscal keeps the value the DTO starts with.
			if(Objects.nonNull(regimeFiscal))
				prop.setRegimeFiscal(regimeFiscal.getDescricao());
			
			prop.setNumeroAlvara(rs.getLong(COLUMN_NUMEROALVARA));
			prop.setExercicioAlvara(rs.getLong(COLUMN_EXERCICIOLVARA));
			prop.setAtividadePrincipal(rs.getString(COLUMN_ATIVIDADEPRINCIPAL));
			prop.setObservacaoAlvara(rs.getString(COLUMN_OBSERVACAOALVARA));
			
			// Each date is converted only when it is not NULL, so a missing date leaves the DTO
			// field as it was.
			Optional.ofNullable(rs.getDate(COLUMN_DATAABERTURA)).ifPresent(data -> prop.setDataAbertura(data.toLocalDate()));
			Optional.ofNullable(rs.getDate(COLUMN_DATAENCERRAMENTO)).ifPresent(data -> prop.setDataEncerramento(data.toLocalDate()));
			Optional.ofNullable(rs.getDate(COLUMN_DATAVALIDADEALVARA)).ifPresent(data -> prop.setDataValidadeAlvara(data.toLocalDate()));
			Optional.ofNullable(rs.getDate(COLUMN_DATAULTIMAFISCALIZACAO)).ifPresent(data -> prop.setDataUltimaFiscalizacao(data.toLocalDate()));
		}

		return prop;
	}

	/**
	 * Retorna propriedades lançadas na prefeitura que tenham débitos em aberto
	 * De acordo com as datas de vencimento das parcelas em aberto informada
	 */
	public List<PropriedadeMobileDTO> findPropriedadesDebitoEmAbertoByCpfCnpjAndDataVencimento(String cpfCnpj,
			Date... vencimentos) {
		// For two dates the appended text is " and ( par.datavencimento = ? or par.datavencimento
		// = ? ) ". At least one date is needed, or the parentheses are left empty.
		String sql = FileUtils.readResourceAsString(SQL_DEBITO_ABERTO_PERIODO)
				+ " and ( " + getFiltroVencimento(vencimentos) + " ) ";

		// The parameter order must match the placeholders: the CPF/CNPJ in the resource SQL first,
		// then one date for each appended ?.
		Object parameters[] = getParametersFindByCpfCnpjAndDataVencimento(cpfCnpj, vencimentos);

		return jdbcTemplate.query(sql, parameters, (rs, rowNum) -> {

			return this.setPropriedadeDebitoMobileDTO(rs);

		});

	}

	private Object[] getParametersFindByCpfCnpjAndDataVencimento(String cpfCnpj, Date... vencimentos) {
		// For two dates this gives an array of 3: cpfCnpj at index 0 and the dates at 1 and 2.
		Integer quantidadeParametros = vencimentos.length + 1;
		Object parameters[] = new Object[quantidadeParametros];
		parameters[0] = cpfCnpj;

		System.arraycopy(vencimentos, 0, parameters, 1, vencimentos.length);

		return parameters;
	}

	private String getFiltroVencimento(Date... vencimentos) {

		StringBuilder filtro = new StringBuilder();
		for (int i = 0; i < vencimentos.length; i++) {

			// The first condition has no leading "or", and every later one adds "or", so the
			// placeholder count equals vencimentos.length.
			if (filtro.length() == 0) {
				filtro.append(" par.datavencimento = ? ");
			} else {
				filtro.append(" or par.datavencimento = ? ");
			}
		}

		return filtro.toString();

	}

	/**
	 * Each row becomes its own property holding one debt with one installment. Rows for the same
	 * registration are not merged here.
	 */
	private PropriedadeMobileDTO setPropriedadeDebitoMobileDTO(ResultSet rs) throws SQLException {

		PropriedadeMobileDTO prop = new PropriedadeMobileDTO();
		prop.setTipoCadastro(rs.getInt(COLUMN_TIPOCADASTRO));
		prop.setCadastroGeral(rs.getLong(COLUMN_CADASTROGERAL));
		prop.setCpfCnpj(rs.getString(COLUMN_CPF_CNPJ));
		prop.setNome(rs.getString(COLUMN_NOME));

		DebitoMobileDTO debito = new DebitoMobileDTO();
		debito.setIdDebito(rs.getLong(COLUMN_ID_DEBITO));
		debito.setDescricaoVisualizacao(rs.getString(COLUMN_DESCRICAO));

		DebitoParcelaMobileDTO parcela = new DebitoParcelaMobileDTO();
		// The installment and its parent debt both take idDebito from the same column, so they
		// always match.
		parcela.setIdDebito(rs.getLong(COLUMN_ID_DEBITO));
		parcela.setParcela(rs.getInt(COLUMN_PARCELA));
		parcela.setValor(rs.getBigDecimal(COLUMN_VALOR));
		Optional.ofNullable(rs.getDate(COLUMN_DATAVENCIMENTO)).ifPresent(data -> parcela.setVencimento(data.toLocalDate()));

		// The immutable List.of is copied into an ArrayList so callers can add installments or
		// debts to these lists later.
		debito.setParcelas(new ArrayList<>(List.of(parcela)));
		prop.setDebitos(new ArrayList<>(List.of(debito)));

		return prop;
	}
}
