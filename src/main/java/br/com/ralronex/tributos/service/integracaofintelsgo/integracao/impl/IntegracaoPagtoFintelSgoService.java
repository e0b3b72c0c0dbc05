/*
 * Builds the SQL that selects payment records for the Fintel SGO integration and turns each result
 * row into an OperacaoFintelSgoIntegracaoDTO. getSql and getCountSql load the same classpath SQL
 * template, build a filter fragment from the FiltroIntegracaoFintelSgoDTO through getBuildFiltro,
 * and insert it into the template with String.format. The count variant then wraps that query in a
 * SELECT COUNT(*). getMapper supplies the row mapper for the columns that query selects. The only
 * field is a constant, so the methods keep no state between calls.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.OperacaoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoPagtoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the query template. It needs one %s where the filter fragment goes,
     * and any literal percent sign in it must be written as %%, because the text is passed through
     * String.format.
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-pagtos-fintel-sgo.sql";

    /**
     * The resource is read again on every call, since nothing here caches the template text.
     */
    private String sourceSqlFile() {
        return FileUtils.readResourceAsString(SQLPATH);
    }

    @Override
    public String getCountSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        String sql = sourceSqlFile();
        // The filter is built the same way as in getSql, so the count covers the same rows that
        // getSql would return for the same filter.
        final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        final String sqlFinal = String.format(sql, sqlFiltro);
        // The filtered query becomes a derived table aliased count_query, so COUNT(*) counts its
        // result rows rather than rows of any single table.
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    @Override
    public String getSql(final FiltroIntegracaoFintelSgoDTO filtro, final DatabaseType databaseType) {
        final String sql = sourceSqlFile();
        final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(final DatabaseType databaseType) {
        // Every column is read with getString, whatever its SQL type, and converted here. A NULL
        // column makes ifPresent skip the setter, so that DTO field keeps its initial value.
        // Column labels must match the aliases selected in the SQL file.
        return (rs, rowNum) -> {
            final OperacaoFintelSgoIntegracaoDTO operacao = new OperacaoFintelSgoIntegracaoDTO();

            // Date columns go through DateUtils.stringToLocalDate, so the text the driver returns
            // for them must be in a form that method accepts.
            Optional.ofNullable(rs.getString("DataBaixa")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataBaixa);
            Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicio);
            Optional.ofNullable(rs.getString("ExercicioReferencia")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioReferencia);
            Optional.ofNullable(rs.getString("TipoPagto")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoPagto);
            // Text columns such as TipoOperacao are copied unchanged, with no parsing step.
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
            // Monetary columns are parsed from their string form with ParseUtils.parseBigDecimal
            // instead of being read with getBigDecimal.
            Optional.ofNullable(rs.getString("ValorPago")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPago);
            Optional.ofNullable(rs.getString("ValorPrincipal")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPrincipal);
            Optional.ofNullable(rs.getString("ValorMulta")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorMulta);
            Optional.ofNullable(rs.getString("ValorJuros")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorJuros);
            Optional.ofNullable(rs.getString("ValorCorrecao")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorCorrecao);

            return operacao;
        };
    }

    /**
     * Returns a fragment that starts with " and" or is empty, so the template must already have a
     * WHERE condition before its %s.
     */
    private String getBuildFiltro(final LocalDate dataInicial, final LocalDate dataFinal, final Long tipoCadastro, final Long cadastroGeral) {
        String filtro = "";
        // The date range is applied only when both ends are given. If either is null, no date
        // condition is added.
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            // Dates are inserted as quoted literals, using the text that
            // DateUtils.localDateToString produces. The ':dataInicial' placeholder is replaced
            // before ':dataFinal', and neither name contains the other.
            filtro = " and tp.databaixa between ':dataInicial' and ':dataFinal' ";

            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal",   DateUtils.localDateToString(dataFinal));
        }
        // The record condition also needs both values. For example, tipoCadastro 1 and
        // cadastroGeral 25 append " and (tcg.tipocadastro = 1 and tcg.cadastrogeral = 25)".
        if(Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            filtro += " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            // The Long values are written into the text as plain numbers through String.valueOf,
            // without quotes.
            filtro = filtro.replace(":tipoCadastro",  String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral",  String.valueOf(cadastroGeral));
        }
        // With neither pair complete, the result is the empty string, and the template runs with
        // no added conditions.
        return filtro;
    }
}
