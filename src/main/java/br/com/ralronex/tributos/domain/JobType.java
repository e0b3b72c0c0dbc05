/*
 * Enumerates the batch job kinds, each paired with a fixed lookup string held in tipo. Callers
 * resolve a job from that string with fromType, which yields null when nothing matches, or from
 * the constant name with fromName, which falls back to INVALIDO. getAllJobs lists every tipo. All
 * three methods scan values() in declaration order on each call, and matching is exact and
 * case-sensitive.
 */
package br.com.ralronex.tributos.domain;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates the constructor that stores each constant's string argument in tipo.
 */
@AllArgsConstructor
public enum JobType {

    /**
     * Declaration order sets the order of the list from getAllJobs. It also decides which constant
     * fromType returns first if two constants ever share a tipo string.
     */
    BAIXA_AUTOMATICA("baixaAutomatica"),

    CREATE_LIVRO_DIVIDA_ATIVA("createLivroDividaAtiva"),

    SIMULACAO_CALCULO("simulacaoCalculo"),

    GERACAO_DEBITO_CALCULO("geracaoDebitoCalculo"),

    CALCULO_GERACAO_CARNE("calculoGeracaoCarne"),

    CALCULO_ALTERACAO_VENCIMENTO_PARCELA("calculoAlteracaoVencimentoParcela"),

    CONSULTA_DEBITO("consultaDebito"),

    SIMAM_IMPLANTACAO_SALDO("simamImplantacaoSaldo"),

    SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO("simamLancamentoCreditoImplantacaoSaldo"),

    SIMAM_LANCAMENTO_CREDITO("simamLancamentoCredito"),

    SIMAM_ESTORNO_LANCAMENTO_CREDITO("simamEstornoLancamentoCredito"),

    SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA("simamEstornoInscricaoDividaAtiva"),

    SIMAM_ESTORNO_ATUALIZACAO_CREDITO("simamEstornoAtualizacaoCredito"),

    SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA("simamEstornoDeducaoCreditoDividaAtiva"),

    SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA("simamEstornoDeducaoCreditoNaoInscritoDA"),

    SIMAM_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA("simamEstornoAtualizacaoMonetariaCreditoDA"),

    SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA("simamDeducaoCreditoNaoInscritoDA"),

    SIMAM_ESTORNO_ARRECADACAO_CREDITO("simamEstornoArrecadacaoCredito"),

    SIMAM_ATUALIZACAO_CREDITO("simamAtualizacaoCredito"),

    SIMAM_INSCRICAO_DIVIDA_ATIVA("simamInscricaoDividaAtiva"),

    SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO("simamInscricaoDividaAtivaImplementacaoSaldo"),

    SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA("simamAtualizacaoMonetariaCreditoDA"),

    SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA("simamDeducaoCreditoDividaAtiva"),

    SIMAM_ARRECADACAO_CREDITO("simamArrecadacaoCredito"),

    SIMAM_MOVIMENTACAO_MENSAL("simamMovimentacaoMensal"),

    SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL("simamImplantacaoSaldoMovimentacaoMensal"),

    SIMAM_RETENCAO_CONTABIL("simamRetencaoContabil"),

    COMUNICADO_VALIDACAO_ENDERECOS("comunicadoValidacaoEnderecos"),

    ENVIA_LOTE_PETICAO_PROCURADORIA("enviaLotePeticaoProcuradoria"),

    /**
     * Each tipo string is written out for its constant and does not follow one rule from the
     * constant name. fromType("alteracodigobarrasqrcode") returns ALTERA_CODIGO_BARRAS_QR_CODE,
     * while fromType("alteraCodigoBarrasQrCode") returns null.
     */
    ALTERA_CODIGO_BARRAS_QR_CODE("alteracodigobarrasqrcode"),

    SIMULACAO_LOTE_CDA("simulacaoLoteCda"),

    COMUNICADO_DEBITO("comunicadoDebito"),

    COMUNICADO_LIVRO_DIVIDA_ATIVA("comunicadoLivroDa"),

    CORRECAO_CARNE_CALCULO("correcaoCarneCalculo"),

    /**
     * INVALIDO is what fromName returns for an unknown name, yet it has its own tipo. So
     * fromType("invalido") resolves to it, and getAllJobs includes "invalido" among the job
     * strings.
     */
    INVALIDO("invalido"),

    SIMAM_ATUALIZA_REFERENCIA_PARCELAMENTO_DA("simamAtualizaReferenciaParcelamentoDA"),

    SIMAM_ATUALIZA_REFERENCIA_PARCELAMENTO("simamAtualizaReferenciaParcelamento"),

    IMPORTACAO_ARQUIVO_BAIXA_SANEPAR("importacaoArquivoBaixaSanepar"),

    GERACAO_PROTESTO_LOTE_CDA("geracaoProtestoLoteCda"),

    GERAR_PROTESTO_REMESSA("gerarProtestoRemessa"),

    ENVIO_PROTESTO_REMESSA("envioProtestoRemessa"),

    PROCESSAMENTO_ARQUIVO_BAIXA_SANEPAR("processamentoArquivoBaixaSanepar"),

    VERIFICACAO_ARQUIVO_BAIXA_SANEPAR("verificacaoArquivoBaixaSanepar"),

    COMUNICADO_GERACAO_CDA("comunicadoGeracaoCDA"),

    COMUNICADO_SIMULACAO_CALCULO("comunicadoSimulacaoCalculo"),

    CONCEDER_DESCONTO_BAIXA_AUTOMATICA("concederDescontoBaixaAutomatica"),

    VALIDA_REGRAS_IMPORTACAO_SIMAM("validaRegrasImportacaoSimam"),

    VALIDA_REGRAS_LANCAMENTO_CREDITO("validaRegrasLancamentoCredito"),

    VALIDA_REGRAS_ESTORNO_LANCAMENTO_CREDITO("validaRegrasEstornoLancamentoCredito"),

    VALIDA_REGRAS_ATUALIZACAO_MONETARIA_DA("validaRegrasAtualizacaoMonetariaDA"),

    VALIDA_REGRAS_ATUALIZACAO_MONETARIA_DA_EST("validaRegrasAtualizacaoMonetariaDAEst"),

    VALIDA_REGRAS_DEDUCAO_CREDITO("validaRegrasDeducaoCredito"),

    VALIDA_REGRAS_ESTORNO_DEDUCAO_CREDITO("validaRegrasEstornoDeducaoCredito"),

    VALIDA_REGRAS_DEDUCAO_CREDITO_DA("validaRegrasDeducaoCreditoDA"),

    VALIDA_REGRAS_ESTORNO_DEDUCAO_CREDITO_DA("validaRegrasEstornoDeducaoCreditoDA"),

    VALIDA_REGRAS_ATUALIZACAO_MONETARIA_CREDITO("validaRegrasAtualizacaoMonetariaCredito"),

    VALIDA_REGRAS_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO("validaRegrasEstornoAtualizacaoMonetariaCredito"),

    VALIDA_REGRAS_INSCRICAO_DIVIDA_ATIVA("validaRegrasInscricaoDividaAtiva"),

    VALIDA_REGRAS_ESTORNO_INSCRICAO_DIVIDA_ATIVA("validaRegrasEstornoInscricaoDividaAtiva"),

    VALIDA_REGRAS_ARRECADACAO_CREDITO("validaRegrasArrecadacaoCredito"),

    VALIDA_REGRAS_ESTORNO_ARRECADACAO_CREDITO("validaRegrasEstornoArrecadacaoCredito"),

    COMUNICADO_GERACAO_MANUAL("comunicadoGeracaoManual"),

    EDICAO_EM_MASSA("edicaoEmMassa"),

    IMPORTACAO_ARQUIVO_SUPER_SIMPLES("importacaoArquivoSuperSimples"),

    PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES("processamentoArquivoSuperSimples"),

    ATRIBUIR_NRCREDITO_NRDIVIDA_ARQUIVOS_SIMAM("atribuirNrCreditoNrDividaAquivosSimAM"),

    IMPORTACAO_ARQUIVO_RETORNO_REMESSA("importacaoArquivoRetornoRemessa"),

    IMPORTACAO_ARQUIVO_PGFN("importacaoArquivoPgfn"),

    VERIFICACAO_ARQUIVO_PGFN("varificacaoArquivoPgfn"),

    PROCESSAMENTO_ARQUIVO_PGFN("processamentoArquivoPgfn"),

    IMPORTACAO_ARQUIVO_DASSENDA("importacaoArquivoDassenda"),

    VERIFICACAO_ARQUIVO_DASSENDA("verificacaoArquivoDassenda"),

    IMPORTACAO_ARQUIVO_SUPER_SIMPLES_EVENTO("importacaoArquivoSuperSimplesEvento"),

    REAJUSTE_PARCELAMENTO_EM_LOTE("reajusteParcelamentoLote"),

    IMPORTACAO_ARQUIVO_DEBITO_AUTOMATICO("importacaoArquivoDebitoAutomatico"),

    REMESSA_ARQUIVO_DEBITO_AUTOMATICO("remessaArquivoDebitoAutomatico"),

    ACOMPANHAMENTO_PERIODO_ARRECADACAO("acompanhamentoPeriodoArrecadacao"),

    LANCAMENTO_ARRECADACAO("lancamentoArrecadacao"),

    LANCAMENTO_ARRECADACAO_ISS("lancamentoArrecadacaoISS"),

    ATUALIZACAO_MONETARIA_PARCELAMENTO("atualizacaoMonetariaParcelamento"),

    ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO("estornoAtualizacaoMonetariaParcelamento"),

    CONTENCIOSO_RECALCULO("contenciosoRecalculo"),

    CONTENCIOSO_RECALCULO_BOLETO("contenciosoRecalculoBoleto"),

    EXPORTACAO_CONSULTA_CSV("exportacaoConsultaCsv"),

    GERAR_PROTESTO_CENPROTMS("gerarProtestoCenprotMS"),

    CONSULTAR_PROTESTO_CENPROTMS("consultarProtestoCenprotMS"),

    BOLETO_REGISTRADO("boletoRegistrado"),

    BONIFICACAO_COTA_UNICA("bonificacaoCotaUnica"),

    SIMULACAO_LOTE_NEGATIVACAO("simulacaoLoteNegativacao"),

    GERACAO_NEGATIVACAO("geracaoNegativacao"),

    INTEGRACAO_NEGATIVACAO("integracaoNegativacao"),

    EXCLUSAO_AUTOMATICA_NEGATIVACAO("exclusaoAutomaticaNegativacao"),

    GERACAO_BOLETO_EM_LOTE("geracaoBoletoEmLote"),

    ESTORNO_PARCELAMENTO_EM_LOTE("estornoParcelamentoEmLote"),

    CANCELAMENTO_CDA_EM_LOTE("cancelamentoCdaEmLote"),

    ATUALIZA_ITENS_PARCELAS_CDA("atualizaItensParcelasCda"),

    CANCELAMENTO_PETICAO_EM_LOTE("cancelamentoPeticaoEmLote"),
    
    ENVIO_SISOBRA_ALVARA("envioSisobraAlvara"),
    
    ENVIO_SISOBRA_HABITESE("envioSisobraHabitese"),
    
    CANCELAMENTO_BOLETO_EM_LOTE("cancelamentoBoletoEmLote"),
    
    SIMULACAO_LOTE_CIB("simulacaoLoteCib"),
    
    ENVIO_LOTE_CIB("envioLoteCib"),
    
    /**
     * The semicolon ends the constant list, so new constants go before it. Each needs a tipo that
     * no other constant uses, so that fromType stays unambiguous.
     */
    INTEGRACAO_CONFIRMACAO_RETORNO_CRA("integracaoConfirmacaoRetornoCra");

    /**
     * This is the key compared by fromType and returned by getAllJobs. It is distinct from name(),
     * which fromName compares instead.
     */
    @Getter
    private final String tipo;

    /**
     * Tests each tipo with equals against the argument, so a null or unmatched string gives null
     * rather than an exception, and callers have to check the result. For example,
     * fromType("consultaDebito") gives CONSULTA_DEBITO, while fromType("CONSULTA_DEBITO") gives
     * null because that is a name, not a tipo.
     */
    public static JobType fromType(String type) {
        return Stream.of(JobType.values())
                .filter(jobType -> jobType.tipo.equals(type))
                .findFirst()
                .orElse(null);
    }

    /**
     * Compares against the constant name and never returns null. fromName("CONSULTA_DEBITO") gives
     * CONSULTA_DEBITO, while fromName("consultaDebito"), a null argument or any other unmatched
     * text gives INVALIDO.
     */
    public static JobType fromName(String type) {
        return Stream.of(JobType.values())
                .filter(jobType -> jobType.name().equals(type))
                .findFirst()
                .orElse(INVALIDO);
    }

    /**
     * Builds a new list on each call with one tipo per constant in declaration order, INVALIDO's
     * included.
     */
    public static List<String> getAllJobs() {
        return Stream.of(JobType.values())
                .map(JobType::getTipo)
                .collect(Collectors.toList());
    }

}
