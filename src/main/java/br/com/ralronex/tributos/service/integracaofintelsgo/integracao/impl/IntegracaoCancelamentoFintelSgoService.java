/*
 * Builds the SQL and the row mapping for the cancellation side of the Fintel SGO integration.
 * getSql and getCountSql each load the SQL template at SQLPATH and ask getBuildFiltro for an extra
 * condition fragment, made from the filter's date range and registration pair. They splice that
 * fragment into the template's %s with String.format, and getCountSql then nests the same query
 * inside a COUNT(*) so the total matches the rows getSql yields. getMapper turns each result row
 * into an OperacaoFintelSgoIntegracaoDTO, and the class keeps no mutable state, so its methods can
 * be called in any order.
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

/**
 * Classe que gera uma consulta de toda a parte de cancelamento
 * para a integração com o sistema sgo
 */
public class IntegracaoCancelamentoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

    /**
     * Path do arquivo sql para a classificação de cancelamento
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-cancelamento-fintel-sgo.sql";

    /**
     * @return conteúdo do arquivo de sql
     */
    private String sourceSqlFile() {
        // Called afresh on every getSql and getCountSql call; this class caches nothing, so each
        // query is built from the text returned at that moment.
        return FileUtils.readResourceAsString(SQLPATH);
    }

    /**
     * Counts the rows of exactly the query getSql builds by turning the filled template into a
     * derived table named count_query, so any change to the filter steps here must be mirrored in
     * getSql.
     */
    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        // filtro is dereferenced without a check, so a null filter object throws
        // NullPointerException before any SQL is built.
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(),
                                          filtro.getDataFinal(),
                                          filtro.getTipoCadastro(),
                                          filtro.getCadastroGeral());
        // String.format puts the fragment where the template has %s. A template with no %s
        // silently drops the filter, and one with two or more throws
        // MissingFormatArgumentException. Any literal percent sign in the SQL, as in a LIKE
        // pattern, must be written %% or formatting fails.
        final String sqlFinal = String.format(sql, sqlFiltro);
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    @Override
    public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(),
                                          filtro.getDataFinal(),
                                          filtro.getTipoCadastro(),
                                          filtro.getCadastroGeral());
        // When the filter has neither a full date range nor a full registration pair, the fragment
        // is empty and the template runs unfiltered.
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {

        // A fresh DTO is built for each row, so nothing carries over between rows.
        return (rs, rowNum) -> {
            var operacao = new OperacaoFintelSgoIntegracaoDTO();

            // Each column is read as text and wrapped in Optional, so a SQL NULL skips the setter
            // and the field keeps its default. Non-null text goes through DateUtils or ParseUtils
            // when the DTO field is a date, a number or an amount, while columns such as
            // TipoOperacao or NossoNumero are copied as they are. Every label must match an alias
            // the SQL file returns, because JDBC getString throws SQLException for an unknown
            // column.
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
     * Returns a fragment of extra conditions, each starting with " and ", so the template's WHERE
     * clause needs a condition ahead of %s. The cancellation-date range uses BETWEEN, which
     * includes both ends, and is added only when both dates are set; a lone start or end date is
     * ignored. The registration pair likewise needs both values, and tipoCadastro 1 with
     * cadastroGeral 25 gives " and (tcg.tipocadastro = 1 and tcg.cadastrogeral = 25)".
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
        String filtro = "";
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            filtro = " and tcd.datacancelamento between ':dataInicial' and ':dataFinal' ";
            // The named markers are swapped in by plain text replacement. The dates land inside
            // the quotes already in the string, so the SQL compares against literals in the format
            // DateUtils.localDateToString returns.
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }

        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            // Appending keeps any date condition already built, so both filters join with AND.
            filtro = filtro + " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }

        return filtro;
    }
}
