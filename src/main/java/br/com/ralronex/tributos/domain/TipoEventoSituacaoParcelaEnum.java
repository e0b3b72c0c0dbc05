/*
 * Maps each event that can happen to a tax installment to a fixed Long code, a Portuguese display
 * label and the SituacaoParcelaEvento object that handles that event. Jackson reads a constant
 * from its Long code through fromValue and writes it as that code through getValue, so JSON
 * carries only the number. A caller that has only a code resolves the constant with fromValue and
 * then reaches the handler through getSituacaoParcelaEvento. Each constant creates its handler
 * once, when the enum class is initialized, and keeps it for the life of the class, so every
 * caller of a constant shares one handler object.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.core.utils.EnumUtils;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEvento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaAnistia;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaArrematacaoBens;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaCancelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaCompensacaoCredito;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaCreditoPequenoValor;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaDacaoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaExtincao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaInscricaoDividaAtiva;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaIsencao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaParcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaPrescricao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaRemissao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoBaixaReparcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoDebitoAgrupado;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoDesfazEstornoParcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoDesfazEstornoReparcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoDividaSuspensa;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaAnistia;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaArrematacaoBens;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaCancelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaCompensacaoCredito;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaCreditoPequenoValor;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaDacaoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaExtincao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaInscricaoDividaAtiva;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaIsencao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaParcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaPrescricao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaRemissao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoBaixaReparcelamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoDebitoAgrupado;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoDividaSuspensa;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoInscricao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoNegociacaoJudicial;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoRecursoAdministrativo;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoRestituicaoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoEstornoSubjudice;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoInscricao;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoIssCancelamentoAutoInfracaoRevisado;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoIssCancelamentoParcela;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoIssSemMovimento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoNegociacaoJudicial;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoPagamentoAcerto;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoPagamentoNegociado;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoPagamentoPix;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoReabilitacaoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoRecursoAdministrativo;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoRestituicaoPagamento;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoSubjudice;
import br.com.ralronex.tributos.service.situacaoparcelaevento.SituacaoParcelaEventoTransferenciaCadastro;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

/**
 * The Long code is what JSON carries and what fromValue matches, not the constant name or its
 * ordinal. A constant's number must therefore stay fixed once other data refers to it. A new
 * constant needs a code that no other constant uses, because fromValue returns the first match in
 * declaration order.
 */
public enum TipoEventoSituacaoParcelaEnum implements EnumConverter<TipoEventoSituacaoParcelaEnum, Long> {
    /**
     * The arguments run description, code, handler, the reverse of the code-first order used by
     * TipoFormaPagamento and TipoImovel. Many events are followed by a reversal ("Estorno") event
     * whose code is one higher, e.g. BAIXA_ANISTIA is 10 and ESTORNO_BAIXA_ANISTIA is 11.
     */
    INSCRICAO("Inscrição", 1L, new SituacaoParcelaEventoInscricao()),
    ESTORNO_INSCRICAO("Estorno de Inscrição", 2L, new SituacaoParcelaEventoEstornoInscricao()),
    PAGAMENTO("Pagamento", 3L, new SituacaoParcelaEventoPagamento()),
    ESTORNO_PAGAMENTO("Estorno de Pagamento", 4L, new SituacaoParcelaEventoEstornoPagamento()),
    REABILITACAO_PAGAMENTO("Reabilitação de Pagamento", 5L, new SituacaoParcelaEventoReabilitacaoPagamento()),
    BAIXA_REPARCELAMENTO("Baixa por Reparcelamento", 6L, new SituacaoParcelaEventoBaixaReparcelamento()),
    ESTORNO_BAIXA_REPARCELAMENTO("Estorno de Baixa por Reparcelamento", 7L, new SituacaoParcelaEventoEstornoBaixaReparcelamento()),
    BAIXA_INSCRICAO_DIVIDA_ATIVA("Baixa por Inscrição em D.A.", 8L, new SituacaoParcelaEventoBaixaInscricaoDividaAtiva()),
    ESTORNO_BAIXA_INSCRICAO_DIVIDA_ATIVA("Estorno Baixa por Inscrição em D.A.", 9L, new SituacaoParcelaEventoEstornoBaixaInscricaoDividaAtiva()),
    BAIXA_ANISTIA("Baixa por Anistia", 10L, new SituacaoParcelaEventoBaixaAnistia()),
    ESTORNO_BAIXA_ANISTIA("Estorno de Baixa por Anistia", 11L, new SituacaoParcelaEventoEstornoBaixaAnistia()),
    BAIXA_CANCELAMENTO("Baixa por Cancelamento", 12L, new SituacaoParcelaEventoBaixaCancelamento()),
    ESTORNO_BAIXA_CANCELAMENTO("Estorno de Baixa por Cancelamento", 13L, new SituacaoParcelaEventoEstornoBaixaCancelamento()),
    BAIXA_ISENCAO("Baixa por Isenção", 14L, new SituacaoParcelaEventoBaixaIsencao()),
    ESTORNO_BAIXA_ISENCAO("Estorno de Baixa por Isenção", 15L, new SituacaoParcelaEventoEstornoBaixaIsencao()),
    BAIXA_PRESCRICAO("Baixa por Prescrição", 16L, new SituacaoParcelaEventoBaixaPrescricao()),
    ESTORNO_BAIXA_PRESCRICAO("Estorno de Baixa por Prescrição", 17L, new SituacaoParcelaEventoEstornoBaixaPrescricao()),
    BAIXA_REMISSAO("Baixa por Remissão", 18L, new SituacaoParcelaEventoBaixaRemissao()),
    ESTORNO_BAIXA_REMISSAO("Estorno de Baixa por Remissão", 19L, new SituacaoParcelaEventoEstornoBaixaRemissao()),
    BAIXA_DACAO_PAGAMENTO("Baixa por Dação em Pagamento", 20L, new SituacaoParcelaEventoBaixaDacaoPagamento()),
    ESTORNO_BAIXA_DACAO_PAGAMENTO("Estorno de Baixa por Dação em Pagamento", 21L, new SituacaoParcelaEventoEstornoBaixaDacaoPagamento()),
    BAIXA_EXTINCAO("Baixa por Extinção", 22L, new SituacaoParcelaEventoBaixaExtincao()),
    ESTORNO_BAIXA_EXTINCAO("Estorno de Baixa por Extinção", 23L, new SituacaoParcelaEventoEstornoBaixaExtincao()),
    BAIXA_ARREMATACAO_BENS("Baixa por Arrematação de Bens", 24L, new SituacaoParcelaEventoBaixaArrematacaoBens()),
    ESTORNO_BAIXA_ARREMATACAO_BENS("Estorno de Baixa por Arrematação de Bens", 25L, new SituacaoParcelaEventoEstornoBaixaArrematacaoBens()),
    BAIXA_COMPENSACAO_CREDITO("Baixa Compensação Crédito", 26L, new SituacaoParcelaEventoBaixaCompensacaoCredito()),
    ESTORNO_BAIXA_COMPENSACAO_CREDITO("Estorno de Baixa Compensação Crédito", 27L, new SituacaoParcelaEventoEstornoBaixaCompensacaoCredito()),
    BAIXA_CREDITO_PEQUENO_VALOR("Baixa Crédito Pequeno Valor", 28L, new SituacaoParcelaEventoBaixaCreditoPequenoValor()),
    ESTORNO_BAIXA_CREDITO_PEQUENO_VALOR("Estorno de Baixa Crédito Pequeno Valor", 29L, new SituacaoParcelaEventoEstornoBaixaCreditoPequenoValor()),
    RESTITUICAO_PAGAMENTO("Restituição de Pagamento", 30L, new SituacaoParcelaEventoRestituicaoPagamento()),
    ESTORNO_RESTITUICAO_PAGAMENTO("Estorno Restituição de Pagamento", 31L, new SituacaoParcelaEventoEstornoRestituicaoPagamento()),
    SUBJUDICE("Sub-Judice", 32L, new SituacaoParcelaEventoSubjudice()),
    ESTORNO_SUBJUDICE("Estorno Sub-Judice", 33L, new SituacaoParcelaEventoEstornoSubjudice()),
    RECURSO_ADMINISTRATIVO("Recurso Administrativo", 34L, new SituacaoParcelaEventoRecursoAdministrativo()),
    ESTORNO_RECURSO_ADMINISTRATIVO("Estorno Recurso Administrativo", 35L, new SituacaoParcelaEventoEstornoRecursoAdministrativo()),
    DIVIDA_SUSPENSA("Divida Suspensa", 36L, new SituacaoParcelaEventoDividaSuspensa()),
    ESTORNO_DIVIDA_SUSPENSA("Estorno Divida Suspensa", 37L, new SituacaoParcelaEventoEstornoDividaSuspensa()),
    BAIXA_PARCELAMENTO("Baixa por Parcelamento", 38L, new SituacaoParcelaEventoBaixaParcelamento()),
    ESTORNO_BAIXA_PARCELAMENTO("Estorno de Baixa por Parcelamento", 39L, new SituacaoParcelaEventoEstornoBaixaParcelamento()),
    ISS_SEM_MOVIMENTO("ISS Sem Movimento", 40L, new SituacaoParcelaEventoIssSemMovimento()),
    TRANSFERENCIA_CADASTRO("Transferência de Cadastro", 41L, new SituacaoParcelaEventoTransferenciaCadastro()),
    /**
     * The two DESFAZ_ events have no reversal constant of their own, unlike most of the BAIXA_
     * events above.
     */
    DESFAZ_ESTORNO_REPARCELAMENTO("Desfaz Estorno Reparcelamento", 42L, new SituacaoParcelaEventoDesfazEstornoReparcelamento()),
    DESFAZ_ESTORNO_PARCELAMENTO("Desfaz Estorno Parcelamento", 43L, new SituacaoParcelaEventoDesfazEstornoParcelamento()),
    PAGAMENTO_ACERTO("Acerto de Pagamento", 44L, new SituacaoParcelaEventoPagamentoAcerto()),
    ISS_CANCELAMENTO_PARCELA("ISS Cancelamento de Parcela", 45L, new SituacaoParcelaEventoIssCancelamentoParcela()),
    ISS_CANCELAMENTO_AUTO_INFRACAO_REVISADO("ISS Cancelamento de Auto de Infração Revisado", 46L, new SituacaoParcelaEventoIssCancelamentoAutoInfracaoRevisado()),
    /**
     * The numbering jumps from 46 to 51. No constant has a code from 47 to 50, so fromValue(47L)
     * through fromValue(50L) throw RecordNotFoundException.
     */
    PAGO_POR_PAGAMENTO_NEGOCIADO("Pago por Pagamento Negociado", 51L, new SituacaoParcelaEventoPagamentoNegociado()),
    PAGO_POR_PIX("Pago via WebHook Pix", 52L, new SituacaoParcelaEventoPagamentoPix()),
    DEBITO_AGRUPADO("Débito Agrupado", 53L, new SituacaoParcelaEventoDebitoAgrupado()),
    ESTORNO_DEBITO_AGRUPADO("Estorno Débito Agrupado", 54L, new SituacaoParcelaEventoEstornoDebitoAgrupado()),
    NEGOCIACAO_JUDICIAL("Em Negociação Judicial", 55L, new SituacaoParcelaEventoNegociacaoJudicial()),
    ESTORNO_NEGOCIACAO_JUDICIAL("Estorno de Negociação Judicial", 56L, new SituacaoParcelaEventoEstornoNegociacaoJudicial());

    /**
     * The code is a boxed Long that fromValue compares with equals. Because of that, a large code
     * still matches an equal Long held in a different object, where == would fail.
     */
    private final Long codigo;
    private final String descricao;
    /**
     * This is the handler instance created in the constant's initializer. There is one per
     * constant, shared by everyone who calls getSituacaoParcelaEvento.
     */
    private final SituacaoParcelaEvento situacaoParcelaEvento;

    /**
     * The map is public and final but is assigned in the static block below rather than inline.
     * fromValue in this enum does not consult it.
     */
    public static final EnumValues<TipoEventoSituacaoParcelaEnum, Long> ENUM_VALUES;

    static {
        // Java creates every enum constant before this block runs, so each constant, with its code
        // and handler, already exists when the map is built from the class.
        ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoEventoSituacaoParcelaEnum.class);
    }

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances. No
     * argument is checked for null.
     */
    TipoEventoSituacaoParcelaEnum(String descricao, Long codigo, SituacaoParcelaEvento situacaoParcelaEvento) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.situacaoParcelaEvento = situacaoParcelaEvento;
    }

    /**
     * Resolves a code by a linear scan of values() in declaration order and returns the first
     * constant whose code equals the argument. An unmatched code ends in RecordNotFoundException
     * with the code in the message. A null argument also throws, because no code equals null, and
     * String.format renders it as "null". Example: fromValue(11L) returns ESTORNO_BAIXA_ANISTIA,
     * and fromValue(48L) throws.
     */
    @JsonCreator
    public static TipoEventoSituacaoParcelaEnum fromValue(Long codigo) {
        return Stream.of(TipoEventoSituacaoParcelaEnum.values())
                .filter(t -> t.getValue().equals(codigo))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O evento '%d' não foi configurado.", codigo)));
    }

    @JsonValue
    @Override
    public Long getValue() {
        return this.codigo;
    }

    /**
     * The label is for display only. Neither JSON nor fromValue uses it, so changing its text does
     * not change how stored codes resolve.
     */
    @Override
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Returns the handler stored at class initialization, never a new one, so any state the
     * handler keeps is shared by all uses of the constant.
     */
    public SituacaoParcelaEvento getSituacaoParcelaEvento() {
        return situacaoParcelaEvento;
    }
}
