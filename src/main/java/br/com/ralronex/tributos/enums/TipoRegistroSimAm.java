/*
 * Fourteen record types with codes 1 to 14, where each even code is the ESTORNO_ reversal of the
 * odd-coded type just before it, for example 8 reverses 7.
 */
package br.com.ralronex.tributos.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoRegistroSimAm {

    LANCAMENTO_CREDITO(1L)
    ,ESTORNO_LANCAMENTO_CREDITO(2L)
    ,ATUALIZACAO_MONETARIA_CREDITO(3L)
    ,ESTORNO_ATUALIZACAO_MONETARIA_CREDITO(4L)
    ,DEDUCAO_CREDITO(5L)
    ,ESTORNO_DEDUCAO_CREDITO(6L)
    ,INSCRICAO_CREDITO_DIVIDA_ATIVA(7L)
    ,ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA(8L)
    ,ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA(9L)
    ,ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA(10L)
    ,DEDUCAO_CREDITO_DIVIDA_ATIVA(11L)
    ,ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA(12L)
    ,ARRECADACAO_TIPO_CREDITO(13L)
    ,ESTORNO_ARRECADACAO_TIPO_CREDITO(14L)
    ;

    private final Long codigo;

    public static TipoRegistroSimAm getByCodigo(Long codigo) {
        // Linear search that returns null rather than throwing when nothing matches, a null code
        // included; 7L gives INSCRICAO_CREDITO_DIVIDA_ATIVA.
        return Arrays.stream(values()).filter(tipoRegistroSimAm -> tipoRegistroSimAm.codigo.equals(codigo)).findFirst().orElse(null);
    }
}
