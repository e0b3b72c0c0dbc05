/*
 * Defines the common contract for every record DTO of a SIMAM file, so a list of mixed records can
 * be handled through one type. Jackson reads the tipoRegistroSimAm property to choose the concrete
 * class when deserializing, and each implementation returns that same value from
 * getTipoRegistroSimAm. hasError lets callers check each record for a validation failure without
 * knowing its concrete class.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * With EXISTING_PROPERTY, Jackson adds no extra type field, so the value written comes only from
 * the getTipoRegistroSimAm getter.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "tipoRegistroSimAm")
@JsonSubTypes({
        // Each of the fourteen names maps a type id to its class, and a new record class needs an
        // entry here before it can be deserialized.
        @JsonSubTypes.Type(value = LancamentoCreditoMaDTO.class, name = "LANCAMENTO_CREDITO"),
        @JsonSubTypes.Type(value = EstornoLancamentoCreditoMaDTO.class, name = "ESTORNO_LANCAMENTO_CREDITO"),
        @JsonSubTypes.Type(value = AtualizacaoMonetariaCreditoMaDTO.class, name = "ATUALIZACAO_MONETARIA_CREDITO"),
        @JsonSubTypes.Type(value = EstornoAtualizacaoMonetariaCreditoMaDTO.class, name = "ESTORNO_ATUALIZACAO_MONETARIA_CREDITO"),
        @JsonSubTypes.Type(value = DeducaoCreditoMaDTO.class, name = "DEDUCAO_CREDITO"),
        @JsonSubTypes.Type(value = EstornoDeducaoCreditoMaDTO.class, name = "ESTORNO_DEDUCAO_CREDITO"),
        @JsonSubTypes.Type(value = InscricaoCreditoDividaAtivaMaDTO.class, name = "INSCRICAO_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = EstornoInscricaoCreditoDividaAtivaMaDTO.class, name = "ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class, name = "ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.class, name = "ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = DeducaoCreditoDividaAtivaMaDTO.class, name = "DEDUCAO_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = EstornoDeducaoCreditoDividaAtivaMaDTO.class, name = "ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA"),
        @JsonSubTypes.Type(value = ArrecadacaoTipoCreditoMaDTO.class, name = "ARRECADACAO_TIPO_CREDITO"),
        @JsonSubTypes.Type(value = EstornoArrecadacaoTipoCreditoMaDTO.class, name = "ESTORNO_ARRECADACAO_TIPO_CREDITO")
})
public interface BaseArquivoSimAmDTO {

    // Must return the value registered for the implementing class, for example
    // ATUALIZACAO_MONETARIA_CREDITO for AtualizacaoMonetariaCreditoMaDTO.
    TipoRegistroSimAm getTipoRegistroSimAm();

    Boolean hasError();
}
