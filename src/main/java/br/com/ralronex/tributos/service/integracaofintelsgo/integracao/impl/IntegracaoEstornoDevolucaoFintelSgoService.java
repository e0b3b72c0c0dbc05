/*
 * Supplies the row query, the matching count query and the row mapper for the operations listed by
 * the find-estornodevolucao-fintel-sgo.sql resource. Both SQL methods load that resource text,
 * build a filter fragment from the date range and registration pair in the filter DTO, and splice
 * the fragment into the text through String.format. getCountSql then wraps the finished query in a
 * COUNT(*) subquery, so a caller can size the same row set that getSql returns. The mapper turns
 * each result row into an OperacaoFintelSgoIntegracaoDTO and keeps no state between rows or calls.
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

public class IntegracaoEstornoDevolucaoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the query template. Its text must hold a String.format placeholder for
     * the filter fragment and must define the tdc and tcg aliases that getBuildFiltro refers to.
     * Any literal percent sign in it has to be written as %% because the whole text passes through
     * String.format.
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-estornodevolucao-fintel-sgo.sql";

    /**
     * Reads the resource again on every call, so getSql and getCountSql each load it separately.
     */
    private String sourceSqlFile() {
        return FileUtils.readResourceAsString(SQLPATH);
    }

    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        String sqlFinal = String.format(sql, sqlFiltro);
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    @Override
    public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
        // Every column is read with getString and converted here, so the SQL may return numbers
        // and dates as text or as native types, as long as their string form parses.
        return (rs, rowNum) -> {
            OperacaoFintelSgoIntegracaoDTO operacao = new OperacaoFintelSgoIntegracaoDTO();
            // A null column skips the setter, so the DTO keeps its default for that field instead
            // of receiving a converted null.
            Optional.ofNullable(rs.getString("DataBaixa")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataBaixa);
            Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicio);
            Optional.ofNullable(rs.getString("ExercicioReferencia")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioReferencia);
            Optional.ofNullable(rs.getString("TipoPagto")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoPagto);
            // Text columns such as this one are copied as read, with no trimming or conversion.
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
            // Money columns go through parseBigDecimal, so their decimal digits are kept exactly
            // rather than rounded to a binary fraction.
            Optional.ofNullable(rs.getString("ValorPago")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPago);
            Optional.ofNullable(rs.getString("ValorPrincipal")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPrincipal);
            Optional.ofNullable(rs.getString("ValorMulta")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorMulta);
            Optional.ofNullable(rs.getString("ValorJuros")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorJuros);
            Optional.ofNullable(rs.getString("ValorCorrecao")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorCorrecao);
            return operacao;
        };
    }

    /**
     * The fragment starts with " and ", so the template must put the placeholder after an existing
     * WHERE condition. When neither pair of values is complete it returns the empty string.
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
        String filtro = "";

        // The date range applies only when both ends are given; a lone start or end date is
        // ignored, not treated as an open end.
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            // The tokens sit inside single quotes, so the replaced dates become SQL string
            // literals in whatever text DateUtils.localDateToString produces. BETWEEN includes
            // both end dates.
            filtro = " and tdc.data between ':dataInicial' and ':dataFinal' ";
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }

        // The registration condition likewise needs both values, and += appends it either to the
        // date fragment or to the empty string. Example: tipoCadastro 2 and cadastroGeral 15 give
        // " and (tcg.tipocadastro = 2 and tcg.cadastrogeral = 15)", with the numbers left
        // unquoted.
        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            filtro += " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }

        return filtro;
    }
}
