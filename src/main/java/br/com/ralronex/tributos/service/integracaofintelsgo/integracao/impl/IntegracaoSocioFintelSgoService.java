/*
 * Builds the SQL and row mapper for a cadastro record together with its socios, with a separate
 * template and socios decoding for Oracle and for every other database type. getSql and
 * getCountSql pick the template by database type, build a filter on tcg.dataalteracao and the
 * tipoCadastro/cadastroGeral pair, and splice it in with String.format; the count query wraps the
 * result in a COUNT(*) subquery. The mapper reads the two cadastro fields, then decodes the socios
 * column. On Oracle that column is read as a JSON array string, and otherwise as a PostgreSQL
 * array of composite values. Both decoders drop duplicate socios by a type-cadastro-name key and
 * sort the rest by getId.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.CadastroSocioFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.SocioFintelSgoIntegracaoDTO;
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

public class IntegracaoSocioFintelSgoService implements ClassificacaoIntegracaoFintelSgo<CadastroSocioFintelSgoIntegracaoDTO> {

	/**
	 * Two templates are kept because the socios column is decoded differently per database. The
	 * mapper must follow the same choice.
	 */
	private static final String SQLPATH_POSTGRES = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-socio-fintel-sgo_postgres.sql";
	private static final String SQLPATH_ORACLE = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-socio-fintel-sgo_oracle.sql";

	private String sourceSqlFile(DatabaseType databaseType) {
		// Anything other than ORACLE, null included, falls back to the PostgreSQL template.
		final String path = DatabaseType.ORACLE.equals(databaseType) ? SQLPATH_ORACLE : SQLPATH_POSTGRES;
		return FileUtils.readResourceAsString(path);
	}

	@Override
	public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		final String sql = sourceSqlFile(databaseType);

		final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());

		// The filter goes into the template's first %s. Literal percent signs in the template must
		// be written as %%.
		final String sqlFinal = String.format(sql, sqlFiltro);
		return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
	}

	@Override
	public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		final String sql = sourceSqlFile(databaseType);

		final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		return String.format(sql, sqlFiltro);
	}

	@Override
	public RowMapper<CadastroSocioFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
		// Decided once when the mapper is built rather than per row. It must agree with the
		// template chosen in sourceSqlFile for the same databaseType, since each decoder expects
		// its own socios format.
		final boolean oracle = DatabaseType.ORACLE.equals(databaseType);
		return (ResultSet rs, int rowNum) -> {
			// Each result row yields one cadastro with all its socios attached.
			final CadastroSocioFintelSgoIntegracaoDTO cadastro = mapperCadastro(rs);

			cadastro.setSocios( oracle ? mapperSocioOracle(rs) : mapperSocio(rs));

			return cadastro;
		};
	}

	/**
	 * Only the two key fields are read; a NULL column leaves the field unset.
	 */
	private CadastroSocioFintelSgoIntegracaoDTO mapperCadastro(ResultSet rs) throws SQLException {
		final CadastroSocioFintelSgoIntegracaoDTO cadastro = new CadastroSocioFintelSgoIntegracaoDTO();
		Optional.ofNullable(rs.getString("TipoCadastro")).map(ParseUtils::parseLong).ifPresent(cadastro::setTipoCadastro);
		Optional.ofNullable(rs.getString("CadastroGeral")).map(ParseUtils::parseLong).ifPresent(cadastro::setCadastroGeral);
		return cadastro;
	}

	private List<SocioFintelSgoIntegracaoDTO> mapperSocio(ResultSet rs) throws SQLException {
		final HashMap<String, SocioFintelSgoIntegracaoDTO> socioMapeado = new HashMap<>();

		// A NULL column returns an immutable empty list. An empty array instead reaches the end
		// and returns a new, empty ArrayList.
		Array socioArray = rs.getArray("socios");

		if (socioArray == null) return Collections.emptyList();

		Object[] socios = (Object[]) socioArray.getArray();

		for(Object element : socios){
			// Elements that are not PGobject, and PGobjects with a null value, are skipped without
			// error.
			if(element instanceof PGobject pgObj) {
				String tuple = pgObj.getValue();

				if(tuple != null) {
					// TupleUtils.parse splits the composite value's text into fields by position.
					// The list must have at least 24 entries: indices 0 to 23 are read, and
					// List.get throws past its size.
					List<String> socio = TupleUtils.parse(tuple);

					// The key joins type, cadastro and name, and a null field prints as 'null'.
					// Example: fields 1, 42 and X give '1-42-X'. A later element with the same
					// three values is dropped even if its other fields differ, so the first one
					// seen wins.
					String id = String.format("%s-%s-%s",  socio.get(0), socio.get(1), socio.get(2));
					if(!socioMapeado.containsKey(id)) {
						SocioFintelSgoIntegracaoDTO objectSocio = new SocioFintelSgoIntegracaoDTO();

						Optional.ofNullable(socio.get(0)).map(ParseUtils::parseLong).ifPresent(objectSocio::setTipoCadastro);
						Optional.ofNullable(socio.get(1)).map(ParseUtils::parseLong).ifPresent(objectSocio::setCadastroGeral);
						Optional.ofNullable(socio.get(2)).ifPresent(objectSocio::setNome);
						Optional.ofNullable(socio.get(3)).map(ParseUtils::parseLong).ifPresent(objectSocio::setVinculo);
						Optional.ofNullable(socio.get(4)).ifPresent(objectSocio::setPrincipal);
						Optional.ofNullable(socio.get(5)).ifPresent(objectSocio::setDescVinculo);
						Optional.ofNullable(socio.get(6)).map(ParseUtils::parseBigDecimal).ifPresent(objectSocio::setPercentual);
						Optional.ofNullable(socio.get(7)).ifPresent(objectSocio::setSigla);
						Optional.ofNullable(socio.get(8)).ifPresent(objectSocio::setLogradouro);
						Optional.ofNullable(socio.get(9)).ifPresent(objectSocio::setNumero);
						Optional.ofNullable(socio.get(10)).ifPresent(objectSocio::setBairro);
						Optional.ofNullable(socio.get(11)).ifPresent(objectSocio::setCidade);
						Optional.ofNullable(socio.get(12)).ifPresent(objectSocio::setUf);
						Optional.ofNullable(socio.get(13)).ifPresent(objectSocio::setCnpjCpf);
						Optional.ofNullable(socio.get(14)).ifPresent(objectSocio::setRg);
						Optional.ofNullable(socio.get(15)).ifPresent(objectSocio::setOrgaoEmissor);
						Optional.ofNullable(socio.get(16)).ifPresent(objectSocio::setTelefoneResidencial);
						Optional.ofNullable(socio.get(17)).ifPresent(objectSocio::setTelefoneComercial);
						Optional.ofNullable(socio.get(18)).ifPresent(objectSocio::setTelefoneCelular);
						Optional.ofNullable(socio.get(19)).ifPresent(objectSocio::setEmail);
						Optional.ofNullable(socio.get(20)).ifPresent(objectSocio::setTipoPessoa);
						Optional.ofNullable(socio.get(21)).ifPresent(objectSocio::setComplementoEndereco);
						Optional.ofNullable(socio.get(22)).map(ParseUtils::parseLong).ifPresent(objectSocio::setCep);
						Optional.ofNullable(socio.get(23)).map(ParseUtils::parseLong).ifPresent(objectSocio::setPessoa);

						socioMapeado.put(id, objectSocio);
					}
				}
			}
		}

		// HashMap values come out in no fixed order, so the sort gives a stable socio order. getId
		// must be non-null for every socio, since Comparator.comparing calls compareTo on it.
		final List<SocioFintelSgoIntegracaoDTO> list = new ArrayList<>(socioMapeado.values());
		list.sort(Comparator.comparing(SocioFintelSgoIntegracaoDTO::getId));

		return list;
	}

	private List<SocioFintelSgoIntegracaoDTO> mapperSocioOracle(ResultSet rs) throws SQLException {
		final HashMap<String, SocioFintelSgoIntegracaoDTO> socioMapeado = new HashMap<>();

		// Here the socios column arrives as JSON text. Each array element is a map read by
		// lowercase keys; cnpj_cpf is the one key with an underscore.
		for(Map<String, Object> socio : JsonArrayUtils.parseJsonArray(rs.getString("socios")) ){

				// This is the same deduplication key as the PostgreSQL path, so both databases
				// keep the first socio per type, cadastro and name.
				String id = String.format("%s-%s-%s",  JsonArrayUtils.value(socio, "tipocadastro"), JsonArrayUtils.value(socio, "cadastrogeral"), JsonArrayUtils.value(socio, "nome"));

				if(socioMapeado.containsKey(id)) continue;

				SocioFintelSgoIntegracaoDTO objectSocio = new SocioFintelSgoIntegracaoDTO();
				Optional.ofNullable(JsonArrayUtils.value(socio, "tipocadastro")).map(ParseUtils::parseLong).ifPresent(objectSocio::setTipoCadastro);
				Optional.ofNullable(JsonArrayUtils.value(socio, "cadastrogeral")).map(ParseUtils::parseLong).ifPresent(objectSocio::setCadastroGeral);
				Optional.ofNullable(JsonArrayUtils.value(socio, "nome")).ifPresent(objectSocio::setNome);
				Optional.ofNullable(JsonArrayUtils.value(socio, "vinculo")).map(ParseUtils::parseLong).ifPresent(objectSocio::setVinculo);
				Optional.ofNullable(JsonArrayUtils.value(socio, "principal")).ifPresent(objectSocio::setPrincipal);
				Optional.ofNullable(JsonArrayUtils.value(socio, "descvinculo")).ifPresent(objectSocio::setDescVinculo);
				Optional.ofNullable(JsonArrayUtils.value(socio, "percentual")).map(ParseUtils::parseBigDecimal).ifPresent(objectSocio::setPercentual);
				Optional.ofNullable(JsonArrayUtils.value(socio, "sigla")).ifPresent(objectSocio::setSigla);
				Optional.ofNullable(JsonArrayUtils.value(socio, "logradouro")).ifPresent(objectSocio::setLogradouro);
				Optional.ofNullable(JsonArrayUtils.value(socio, "numero")).ifPresent(objectSocio::setNumero);
				Optional.ofNullable(JsonArrayUtils.value(socio, "bairro")).ifPresent(objectSocio::setBairro);
				Optional.ofNullable(JsonArrayUtils.value(socio, "cidade")).ifPresent(objectSocio::setCidade);
				Optional.ofNullable(JsonArrayUtils.value(socio, "uf")).ifPresent(objectSocio::setUf);
				Optional.ofNullable(JsonArrayUtils.value(socio, "cnpj_cpf")).ifPresent(objectSocio::setCnpjCpf);
				Optional.ofNullable(JsonArrayUtils.value(socio, "rg")).ifPresent(objectSocio::setRg);
				Optional.ofNullable(JsonArrayUtils.value(socio, "orgaoemissor")).ifPresent(objectSocio::setOrgaoEmissor);
				Optional.ofNullable(JsonArrayUtils.value(socio, "telefoneresidencial")).ifPresent(objectSocio::setTelefoneResidencial);
				Optional.ofNullable(JsonArrayUtils.value(socio, "telefonecomercial")).ifPresent(objectSocio::setTelefoneComercial);
				Optional.ofNullable(JsonArrayUtils.value(socio, "telefonecelular")).ifPresent(objectSocio::setTelefoneCelular);
				Optional.ofNullable(JsonArrayUtils.value(socio, "email")).ifPresent(objectSocio::setEmail);
				Optional.ofNullable(JsonArrayUtils.value(socio, "tipopessoa")).ifPresent(objectSocio::setTipoPessoa);
				Optional.ofNullable(JsonArrayUtils.value(socio, "complementoendereco")).ifPresent(objectSocio::setComplementoEndereco);
				Optional.ofNullable(JsonArrayUtils.value(socio, "cep")).map(ParseUtils::parseLong).ifPresent(objectSocio::setCep);
				Optional.ofNullable(JsonArrayUtils.value(socio, "pessoa")).map(ParseUtils::parseLong).ifPresent(objectSocio::setPessoa);

				socioMapeado.put(id, objectSocio);
		}

		// Sorted for the same reason as in mapperSocio, since HashMap order is arbitrary.
		final List<SocioFintelSgoIntegracaoDTO> list = new ArrayList<>(socioMapeado.values());
		list.sort(Comparator.comparing(SocioFintelSgoIntegracaoDTO::getId));

		return list;
	}

	/**
	 * Follows the same all-or-nothing rule: both dates or neither, and both cadastro values or
	 * neither. With nothing set it returns an empty string and the template runs unfiltered.
	 */
	private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
		String filtro = "";
		if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)){
			// The date range applies to tcg.dataalteracao. The values are quoted and put in by
			// text replacement, in the form DateUtils.localDateToString yields.
			filtro = " and tcg.dataalteracao between ':dataInicial' and ':dataFinal'";
			filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
			filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
		}

		if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)){

			// The leading space matters because the date fragment has no trailing one. Example:
			// with both dates plus tipoCadastro 2 and cadastroGeral 7, the result ends in 'and
			// (tcg.tipocadastro = 2 and tcg.cadastrogeral = 7)'.
			filtro += " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
			filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
			filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
		}
		
		return filtro;
	}
}
