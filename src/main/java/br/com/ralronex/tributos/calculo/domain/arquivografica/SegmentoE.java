package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 481, counting the fields marked unused. QUADRA_INSCRICAO_CADASTRAL and
 * LOTE_INSCRICAO_CADASTRAL must each fit both joined parts and the dash within 15 characters.
 */
@AllArgsConstructor
@Getter
public enum SegmentoE implements SegmentoArquivoGrafica {

    /**
     * Quadra e loteamento da inscrição imobiliaria contendo quadra e loteamento caso seja usado A inscrição deve ser separado com traço “QUADRA CONCATENADO COM LOTEAMENTO”  LOTEAMENTO É A PARTE QUE MUDA
     */
    QUADRA_INSCRICAO_CADASTRAL(15L),

    /**
     * Lote e subloteamento da inscricao imobiliaria contendo lote e subloteamento caso seja usado a inscrição deve ser separado com traço “LOTE CONCATENADO COM O SUBLOTEAMENTO” SUBLOTEAMENTO É A PARTE QUE MUDA.
     */
    LOTE_INSCRICAO_CADASTRAL(15L),

    /**
     * Letras identificadora da face da quadra da inscricao cadastral
     */
    FACE_QUADRA(15L),

    /**
     * Nome o logradouro referente a inscrição imobiliaria
     */
    LOGRADOURO(60L),

    /**
     * Não utilizado
     */
    NUMERO(10L),

    /**
     * Não utilizado
     */
    COMPLEMENTO(50L),

    /**
     * Nome do bairro cadastrado
     */
    BAIRRO(60L),

    /**
     * Não utilizado
     */
    OBSERVACAO_CADASTRO(150L),

    /**
     * Não utilizado
     */
    QUADRA_FISCALIZACAO(10L),

    /**
     * Não utilizado
     */
    LOTE_FISCALIZACAO(10L),

    /**
     * Não utilizado
     */
    COMPLEMENTO_LOTE(78L),

    /**
     * Codigo do CEP cadastrado para inscrição imobiliaria
     */
    CEP(8L);

    private final Long tamanho;

}
