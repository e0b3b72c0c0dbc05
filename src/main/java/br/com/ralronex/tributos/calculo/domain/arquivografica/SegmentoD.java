package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 592. VERIFICACAO_CPF_CNPJ and TIPO_PESSOA are one character each, so their codes
 * must stay single characters. SegmentoJ repeats the widths 60, 1, 1, 20 and 20 for the
 * compromissário, so the two segments stay aligned only if changed together.
 */
@AllArgsConstructor
@Getter
public enum SegmentoD implements SegmentoArquivoGrafica {

    /**
     * Nome de contribuinte cadastrado para o lançamento
     */
    NOME_CONTRIBUINTE(60L),

    /**
     * Nome do logradouro principal cadastrado para o lançamento
     */
    LOGRAOUDO(100L),

    /**
     * Numero referente ao logradouro principal do cadastro pode ignorar caso nao tenha o numero
     */
    NUMERO(20L),

    /**
     * Complemento do logradouro caso exista pode ignorar caso não tenha
     */
    COMPLEMENTO(100L),

    /**
     * Código bairro cadastrado para o lançamento
     */
    BAIRRO(100L),

    /**
     * Codigo do municio cadastrado no lançamento
     */
    CIDADE(100L),

    /**
     * Codigo CEP vinculado ao lançamento
     */
    CEP(8L),

    /**
     * Nome do estado referente ao endereço
     */
    UF(2L),

    /**
     * Quem faz a compra do lançamento contrato
     */
    COMPROMISSARIO(60L),

    /**
     * Verificação do CPF CNPJ do contribuinte 1- C 2- P e 3- C/P
     */
    VERIFICACAO_CPF_CNPJ(1L),

    /**
     * O qual tipo de pessoa o contribuinte representa pode ser  P - Pessoa Fisica  E - Estrangeiro  J - Pessoa Juridica
     */
    TIPO_PESSOA(1L),

    /**
     * CPF, CNPJ ou identificação do documento
     */
    DOCUMENTO(20L),

    /**
     * Código do contribuinte cadastrado no município
     */
    CODIGO_CONTRIBUINTE(20L);

    private final Long tamanho;
}
