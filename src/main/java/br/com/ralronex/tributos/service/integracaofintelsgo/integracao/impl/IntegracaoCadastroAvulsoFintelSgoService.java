/*
 * Supplies the queries for the cadastro avulso integration. The list SQL and the count SQL both
 * come from one classpath SQL file used as a String.format template. Its single %s receives a
 * filter clause built from the DTO's date range and its tipo cadastro and cadastro geral pair. The
 * count version wraps the finished query in SELECT COUNT(*) over a derived table. The row mapper
 * copies each column into a DTO field, parsing numeric and date columns and leaving a field unset
 * when its column is null.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.CadastroAvulsoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoCadastroAvulsoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<CadastroAvulsoFintelSgoIntegracaoDTO>{

	private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-cadastroavulso-fintel-sgo.sql";
	
	/**
	 * The template must hold exactly one %s for the filter, and any literal percent sign must be
	 * written as %%, or String.format below throws or misplaces the clause.
	 */
	private String sourceSqlFile() {
		return FileUtils.readResourceAsString(SQLPATH);
	}
	
	@Override
	public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		String sql = sourceSqlFile();

		String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		String sqlFinal = String.format(sql, sqlFiltro);

		// Counting over the whole filtered query as an aliased subquery keeps the total in line
		// with the rows getSql returns.
		return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
	}

	@Override
	public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        
		String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		
		// With no filters the clause is empty, so only the template's own conditions apply.
		return String.format(sql, sqlFiltro);
	}

	@Override
	public RowMapper<CadastroAvulsoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
	        // rowNum is ignored; each row is mapped on its own.
	        return (rs, rowNum) -> mapperCadastroAvulso(rs);
	}

	
	/**
	 * Every column is read as a string and converted here, so the mapping does not depend on the
	 * SQL types the database reports. A null column never reaches the parsers and leaves the DTO
	 * field at its default.
	 */
	private CadastroAvulsoFintelSgoIntegracaoDTO mapperCadastroAvulso(ResultSet rs) throws SQLException {
		  CadastroAvulsoFintelSgoIntegracaoDTO cadastroAvulso = new CadastroAvulsoFintelSgoIntegracaoDTO();
		
	        Optional.ofNullable(rs.getString("TipoCadastro")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setTipoCadastro);
	        Optional.ofNullable(rs.getString("TipoCadastro_Descr")).ifPresent(cadastroAvulso::setTipoCadastroDescr);
	        Optional.ofNullable(rs.getString("Pessoa")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setPessoa);
	        Optional.ofNullable(rs.getString("CadastroGeral")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setCadastroGeral);
	        Optional.ofNullable(rs.getString("Proprietario_Descr")).ifPresent(cadastroAvulso::setProprietarioDescr);
	        Optional.ofNullable(rs.getString("CNPJ_CPF")).ifPresent(cadastroAvulso::setCnpjCpf);
	        Optional.ofNullable(rs.getString("Logradouro")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setLogradouro);
	        Optional.ofNullable(rs.getString("Sigla")).ifPresent(cadastroAvulso::setSigla);
	        Optional.ofNullable(rs.getString("Logradouro_Descr")).ifPresent(cadastroAvulso::setLogradouroDescr);
	        Optional.ofNullable(rs.getString("Numero")).ifPresent(cadastroAvulso::setNumero);
	        Optional.ofNullable(rs.getString("Complemento")).ifPresent(cadastroAvulso::setComplemento);
	        Optional.ofNullable(rs.getString("Bairro")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setBairro);
	        Optional.ofNullable(rs.getString("Bairro_Descr")).ifPresent(cadastroAvulso::setBairroDescr);
	        Optional.ofNullable(rs.getString("Cidade")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setCidade);
	        Optional.ofNullable(rs.getString("Cidade_Descr")).ifPresent(cadastroAvulso::setCidadeDescr);
	        Optional.ofNullable(rs.getString("UnidadeFederacao")).ifPresent(cadastroAvulso::setUnidadeFederacao);
	        Optional.ofNullable(rs.getString("UF_Descr")).ifPresent(cadastroAvulso::setUfDescr);
	        Optional.ofNullable(rs.getString("ExclusaoLogica")).ifPresent(cadastroAvulso::setExclusaoLogica);
	        Optional.ofNullable(rs.getString("Usuario")).ifPresent(cadastroAvulso::setUsuario);
	        // Dates arrive as text, so the column value must match the format
	        // DateUtils.stringToLocalDate expects.
	        Optional.ofNullable(rs.getString("DataInclusao")).map(DateUtils::stringToLocalDate).ifPresent(cadastroAvulso::setDataInclusao);
	        Optional.ofNullable(rs.getString("DataAlteracao")).map(DateUtils::stringToLocalDate).ifPresent(cadastroAvulso::setDataAlteracao);
	        Optional.ofNullable(rs.getString("email")).ifPresent(cadastroAvulso::setEmail);
	        Optional.ofNullable(rs.getString("telefoneresidencial")).ifPresent(cadastroAvulso::setTelefoneResidencial);
	        Optional.ofNullable(rs.getString("cep")).map(ParseUtils::parseLong).ifPresent(cadastroAvulso::setCep);
	        Optional.ofNullable(rs.getString("tipopessoa")).ifPresent(cadastroAvulso::setTipoPessoa);

	        return cadastroAvulso;
	}

	
	 /**
	  * Builds the text appended after the template's WHERE conditions, each part starting with "
	  * and " and referring to the alias tcg, which the template must define. Each pair applies
	  * only when both of its values are present; a lone value is ignored. Example: with no dates,
	  * tipoCadastro 3 and cadastroGeral 42 give " and (tcg.tipocadastro = 3 and tcg.cadastrogeral
	  * = 42) ".
	  */
	 private String getBuildFiltro(
		      LocalDate dataInicial,
		      LocalDate dataFinal,
		      Long tipoCadastro,
		      Long cadastroGeral
		    ) {
		      String filtro = "";

		      if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
		        // The dates become quoted literals in the text form from
		        // DateUtils.localDateToString; BETWEEN includes both ends of the range.
		        filtro = " and (tcg.dataalteracao between ':dataInicial' and ':dataFinal')";
		        filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
		        filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
		      }

		      if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
		        // Appending keeps the date condition in front when both pairs are set.
		        filtro +=
		          " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral) ";
		        // The numbers are inlined unquoted, and the date part already filled in holds
		        // neither token.
		        filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
		        filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
		      }

		      return filtro;
		    }


}
