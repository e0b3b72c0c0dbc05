/*
 * Builds the SQL and the row mapper for one integration query: OperacaoFintelSgoIntegracaoDTO
 * rows, optionally filtered on tep.datareabilitacao and on a tipoCadastro/cadastroGeral pair.
 * getSql and getCountSql each read the same SQL template from the classpath, build a filter
 * fragment with getBuildFiltro and splice it in with String.format. getCountSql then wraps the
 * result in a COUNT(*) subquery. getMapper turns each result row into a DTO. The databaseType
 * argument is accepted but not used here, so every database gets the same template and mapper.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.OperacaoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoReabilitacaoEstornoPagtoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

	/**
	 * Classpath location of the single template used for every database type; the template's first
	 * format specifier receives the filter fragment.
	 */
	private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-reabilitacaoestornopag-fintel-sgo.sql";

	/**
	 * Reads the template from the classpath on every call, so getSql and getCountSql each load it
	 * again.
	 */
	private String sourceSqlFile() {
		return FileUtils.readResourceAsString(SQLPATH);
	}

	@Override
	public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		final String sql = sourceSqlFile();

		// getSql builds the filter the same way, so for the same filtro the count covers exactly
		// the rows getSql returns.
		final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());

		// String.format puts the fragment at the template's first %s. Any literal percent sign in
		// the template must be written as %% for String.format to treat it as text.
		final String sqlFinal = String.format(sql, sqlFiltro);
		// Wrapping the filtered query as a derived table named count_query makes the count cover
		// its rows whatever columns the template selects.
		return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
	}
	@Override
	public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		final String sql = sourceSqlFile();

		final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		return String.format(sql, sqlFiltro);
	}

	@Override
	public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
		// Every column is read as a string, and a SQL NULL leaves the matching DTO field unset.
		// Non-null text goes to one of four places: DateUtils.stringToLocalDate for dates,
		// ParseUtils.parseLong for codes and whole numbers, ParseUtils.parseBigDecimal for the
		// Valor amounts, or straight to the setter for text columns.
		return (ResultSet rs, int rowNum) -> {
			final OperacaoFintelSgoIntegracaoDTO operacao = new OperacaoFintelSgoIntegracaoDTO();
			Optional.ofNullable(rs.getString("DataBaixa")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataBaixa);
			Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicio);
			Optional.ofNullable(rs.getString("ExercicioReferencia")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioReferencia);
			Optional.ofNullable(rs.getString("TipoPagto")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoPagto);
			Optional.ofNullable(rs.getString("TipoOperacao")).ifPresent(operacao::setTipoOperacao);
			Optional.ofNullable(rs.getString("TipoCadastro")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoCadastro);
			Optional.ofNullable(rs.getString("CadastroGeral")).map(ParseUtils::parseLong).ifPresent(operacao::setCadastroGeral);
			Optional.ofNullable(rs.getString("GuiaRecolhimento")).map(ParseUtils::parseLong).ifPresent(operacao::setGuiaRecolhimento);
			Optional.ofNullable(rs.getString("SubDivida")).map(ParseUtils::parseLong).ifPresent(operacao::setSubDivida);
			Optional.ofNullable(rs.getString("ParcelaOriginal")).map(ParseUtils::parseLong).ifPresent(operacao::setParcelaOriginal);
			Optional.ofNullable(rs.getString("Parcela")).map(ParseUtils::parseLong).ifPresent(operacao::setParcela);
			Optional.ofNullable(rs.getString("ExercicioLote")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioLote);
			Optional.ofNullable(rs.getString("Lote")).map(ParseUtils::parseLong).ifPresent(operacao::setLote);
			Optional.ofNullable(rs.getString("SequenciaLote")).map(ParseUtils::parseLong).ifPresent(operacao::setSequenciaLote);
			Optional.ofNullable(rs.getString("DataPagamento")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataPagamento);
			Optional.ofNullable(rs.getString("DataMovimento")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataMovimento);
			Optional.ofNullable(rs.getString("SituacaoBaixa")).map(ParseUtils::parseLong).ifPresent(operacao::setSituacaoBaixa);
			Optional.ofNullable(rs.getString("ContaBancaria")).map(ParseUtils::parseLong).ifPresent(operacao::setContaBancaria);
			Optional.ofNullable(rs.getString("ContaBancariaDescr")).ifPresent(operacao::setContaBancariaDescr);
			Optional.ofNullable(rs.getString("Banco")).map(ParseUtils::parseLong).ifPresent(operacao::setBanco);
			Optional.ofNullable(rs.getString("Agencia")).ifPresent(operacao::setAgencia);
			Optional.ofNullable(rs.getString("Ocorrencia")).ifPresent(operacao::setOcorrencia);
			Optional.ofNullable(rs.getString("TipoBloqueto")).ifPresent(operacao::setTipoBloqueto);
			Optional.ofNullable(rs.getString("NossoNumero")).ifPresent(operacao::setNossoNumero);
			Optional.ofNullable(rs.getString("CodigoBarras")).ifPresent(operacao::setCodigoBarras);
			Optional.ofNullable(rs.getString("TipoDebito")).ifPresent(operacao::setTipoDebito);
			Optional.ofNullable(rs.getString("AutoInfracaoFiscal")).map(ParseUtils::parseLong).ifPresent(operacao::setAutoInfracaoFiscal);
			Optional.ofNullable(rs.getString("ExercicioAutoInfracao")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioAutoInfracao);
			Optional.ofNullable(rs.getString("TipoDocumento")).ifPresent(operacao::setTipoDocumento);
			Optional.ofNullable(rs.getString("MesReferencia")).ifPresent(operacao::setMesReferencia);
			Optional.ofNullable(rs.getString("SistemaGeracao")).ifPresent(operacao::setSistemaGeracao);
			Optional.ofNullable(rs.getString("ChavePagamentoAise")).ifPresent(operacao::setChavePagamentoAise);
			Optional.ofNullable(rs.getString("CodigoDas")).ifPresent(operacao::setCodigoDas);
			Optional.ofNullable(rs.getString("CodigoGuiaIsse")).ifPresent(operacao::setCodigoGuiaIsse);
			Optional.ofNullable(rs.getString("ValorPago")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPago);
			Optional.ofNullable(rs.getString("ValorPrincipal")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPrincipal);
			Optional.ofNullable(rs.getString("ValorMulta")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorMulta);
			Optional.ofNullable(rs.getString("ValorJuros")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorJuros);
			Optional.ofNullable(rs.getString("ValorCorrecao")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorCorrecao);
			return operacao;
		};
	}

	/**
	 * Returns an empty string when no filter applies, so the template runs unfiltered. The date
	 * range is added only when both dates are given, and a single date is ignored. The same
	 * all-or-nothing rule holds for tipoCadastro and cadastroGeral.
	 */
	private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
		String filtro = "";
		if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
			// The dates sit inside single quotes. They are put in by plain text replacement before
			// the SQL runs, in whatever text form DateUtils.localDateToString produces.
			filtro = " and tep.datareabilitacao between ':dataInicial' and ':dataFinal' ";
			filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
			filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
		}

		if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {

			// The += keeps any date condition already built. Example: tipoCadastro 3 and
			// cadastroGeral 42 with no dates gives ' and (tcg.tipocadastro = 3 and
			// tcg.cadastrogeral = 42)'.
			filtro += " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
			filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
			filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
		}
		return filtro;
	}
}
