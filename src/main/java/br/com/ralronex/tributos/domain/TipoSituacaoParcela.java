/*
 * Enumerates the situations an installment can be in, each with a display description, a numeric
 * code used as its JSON value, and a one-letter tipo where "A" marks an open situation and "B" any
 * other. fromValue and fromDescricao resolve a constant by code or by description and throw
 * RecordNotFoundException when nothing matches. Two static code lists, open and suspended, back
 * isSuspensa and the list getters, which turn codes back into constants through fromValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public enum TipoSituacaoParcela implements EnumConverter<TipoSituacaoParcela, Long> {
    ABERTO("Aberto/Devedor", 1L, "A"),
    PAGO("Pago", 2L, "B"),
    REPARCELADO("Reparcelado", 3L, "B"),
    PRESCRITO("Prescrito", 4L, "B"),
    RESTITUIDO("Restituido", 5L, "B"),
    ISENTO("Isento", 6L, "B"),
    CANCELADO("Cancelado", 7L, "B"),
    REMIDO("Remido", 8L, "B"),
    CONTENCIOSO("Contencioso", 9L, "B"),
    IMPUGNADO("Impugnado", 10L, "B"),
    ISENTO_ORIGEM("Isento de Origem", 11L, "B"),
    SEM_MOVIMENTACAO("Sem Movimentação", 12L, "B"),
    ENGLOBADO("Englobado", 13L, "B"),
    ARQUIVADO("Arquivado", 14L, "B"),
    SUSPENSO("Suspenso", 15L, "B"),
    ANISTIADO("Anistiado", 16L, "B"),
    AGUARDANDO_REPASSE_JUDICIAL("Aguardando Repasse Judicial", 17L, "B"),
    EXCLUSAO_LOGICA("Exclusão lógica", 18L, "B"),
    CONVERSAO("Conversão", 19L, "B"),
    LEILOADO("Leiloado", 20L, "B"),
    TRANSFERIDO_CADASTRO("Transferido para outro Cadastro", 21L, "B"),
    RECURSO_ADMINISTRATIVO("Recurso Administrativo", 22L, "A"),
    SUBJUDICE("Sub-Júdice", 23L, "A"),
    DIVIDA_SUSPENSA("Divida Suspensa", 24L, "A"),
    REPARCELAMENTO_CANCELADO("Reparcelamento Cancelado", 25L, "B"),
    DACAO_EM_PAGAMENTO("Dação em Pagamento da Dívida Ativa", 26L, "B"),
    INSCRITO_DIVIDA_ATIVA("Inscrito em Dívida Ativa", 27L, "B"),
    PARCELADO("Parcelado", 28L, "B"),
    PARCELAMENTO_CANCELADO("Parcelamento Cancelado", 29L, "B"),
    REPARCELAMENTO_CANCELADO_DESFEITO("Reparcelamento Cancelado Desfeito", 30L, "B"),
    PARCELAMENTO_CANCELADO_DESFEITO("Parcelamento Cancelado Desfeito", 31L, "B"),
    ESTORNADO("Estornado", 32L, "B"),
    PAGO_TOTEM("Pago Totem", 33L, "B"),
    PAGO_POR_ESTORNO_REPARCELAMENTO("Pago por Estorno de Reparcelamento", 34L, "B"),
    PAGO_POR_PAGAMENTO_NEGOCIADO("Pago por Pagamento Negociado", 35L, "B"),
    PAGO_POR_PIX("Pago via WebHook Pix", 36L, "B"),
    DEBITO_AGRUPADO("Débito Agrupado", 37L, "B"),
    ESTORNO_DEBITO_AGRUPADO("Estorno Débito Agrupado", 38L, "B"),
    NEGOCIACAO_JUDICIAL("Em Negociação Judicial", 39L, "B");

    /**
     * Codes 1, 22, 23 and 24, the four constants whose tipo is "A", in that order; it is a
     * fixed-size Arrays.asList view returned as is by getSituacoesAbertas.
     */
    static final List<Long> SITUACOES_ABERTAS =
            Arrays.asList(ABERTO.getValue(), RECURSO_ADMINISTRATIVO.getValue(), SUBJUDICE.getValue(), DIVIDA_SUSPENSA.getValue());
    /**
     * The open codes without ABERTO, that is 22, 23 and 24.
     */
    static final List<Long> SITUACOES_SUSPENSAS =
            Arrays.asList(RECURSO_ADMINISTRATIVO.getValue(), SUBJUDICE.getValue(), DIVIDA_SUSPENSA.getValue());

    private static final String TIPO_ABERTO = "A";

    private final Long codigo;
    private final String descricao;
    /**
     * Compared against TIPO_ABERTO by isAberto and isBaixavel.
     */
    private String tipo;
    public static final EnumValues<TipoSituacaoParcela, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoSituacaoParcela.class);

    TipoSituacaoParcela(String descricao, Long codigo, String tipo) {
        this.descricao = descricao;
        this.codigo = codigo;
        this.tipo = tipo;
    }

    @JsonCreator
    public static TipoSituacaoParcela fromValue(Object codigo) {
        // The input is parsed with Long.valueOf(codigo.toString()), so 7, 7L and "7" all give
        // CANCELADO, while "abc" throws NumberFormatException and null throws NullPointerException
        // before any match; an unknown code such as 40 throws RecordNotFoundException.
        return Stream.of(values()).filter(t -> t.getValue().equals(Long.valueOf(codigo.toString()))).findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O TipoSituacaoParcela '%s' não existe.", codigo)));
    }

    public static TipoSituacaoParcela fromDescricao(String descricao) {
        // Matching ignores case but not accents, so "sub-júdice" finds SUBJUDICE while
        // "Sub-Judice" does not; a null description matches nothing and throws
        // RecordNotFoundException.
        return Stream.of(values()).filter(t -> t.getDescricao().equalsIgnoreCase(descricao)).findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O TipoSituacaoParcela com a descrição '%s' não existe.", descricao)));
    }

    public boolean isAberto() {
       return TIPO_ABERTO.equals(this.tipo);
    }

    public boolean isBaixavel() {
        // Every open-tipo situation plus PAGO_POR_PIX and NEGOCIACAO_JUDICIAL, which are tipo "B"
        // yet still count here.
        return TIPO_ABERTO.equals(this.tipo) || PAGO_POR_PIX.equals(this) || NEGOCIACAO_JUDICIAL.equals(this);
    }

    public boolean isAbertoParaContencioso() {
        // True only for ABERTO (code 1), while isAberto also accepts codes 22 to 24.
        return codigo.equals(ABERTO.getValue());
    }

   public boolean isSuspensa() {
        // True for codes 22, 23 and 24.
        return SITUACOES_SUSPENSAS.contains(this.codigo);
   }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public static List<Long> getSituacoesAbertas() {
        return SITUACOES_ABERTAS;
    }

    public static List<TipoSituacaoParcela> getTiposSituacoesAbertas() {
        // Keeps the list order, giving ABERTO, RECURSO_ADMINISTRATIVO, SUBJUDICE, DIVIDA_SUSPENSA,
        // and Stream.toList makes the result unmodifiable.
        return SITUACOES_ABERTAS.stream().map(TipoSituacaoParcela::fromValue).toList();
    }

    public static List<TipoSituacaoParcela> getTiposSituacoesSuspensas() {
        return SITUACOES_SUSPENSAS.stream().map(TipoSituacaoParcela::fromValue).toList();
    }
}
