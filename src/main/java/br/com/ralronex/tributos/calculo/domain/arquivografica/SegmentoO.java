package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 566, of which TEXTO_PIX alone takes 255. TIPO_PAGAMENTO holds one letter: P, C or
 * X. DATA_VENCIMENTO is 8 wide, exactly the length of ddmmyyyy. CODIGO_BARRAS and LINHA_DIGITAVEL
 * share the width 48. NOSSO_NUMERO is 20 wide, the maximum its comment allows. CODIGO_RECEITA
 * through APELIDO_RECEITA use the same widths as SegmentoN (5, 15, 50, 15).
 */
@AllArgsConstructor
@Getter
public enum SegmentoO implements SegmentoArquivoGrafica {

    /**
     * Codigo referente para mostrar se é um pix ou um código de barras ('P' para pix, 'C' para código de barras ou 'X' caso possua pix e código de barras)
     */
    TIPO_PAGAMENTO(1L),

    /**
     * Numero interno de controle para a parcela, deverá devolver o valor no arquivo de retorno sem particularidades
     */
    IDENTIFICADOR(10L),

    /**
     * Exemplo: ddmmyyyy
     */
    DATA_VENCIMENTO(8L),

    /**
     * Não utilizado
     */
    INFORMACAO_VALOR_RECEITA(1L),

    /**
     * Valor original cobrado da parcela Obs este valor deve estar em mil e centavos
     */
    VALOR_ORIGINAL(15L),

    /**
     * Quando houver pagamento de uma parcela querendo abater o valor do encargo, a somatoria deste valor e das parcelas menos os encargos contidos no valor bruto não podera dar um valor menor a Zero
     */
    VALOR_LIQUIDO(15L),

    /**
     * Codigo de barras do boleto com apenas numeros
     */
    CODIGO_BARRAS(48L),

    /**
     * Número utilizado contendo dados do contribuinte e parcela para efeito de identificação do retorno do pagamento, coma formato de até 20 caracteres e identificado como “nosso numero” do banco com quantidades criadas e controladas por banco
     */
    NOSSO_NUMERO(20L),

    /**
     * Valor referente ao digito verificador do “nosso numero”
     */
    DV_NOSSO_NUMEO(1L),

    /**
     * TAMANHO 23 Término da montagem do boleto sem nenhum espaço nem parenteses
     */
    CARNE(23L),

    /**
     * código do banco utilizado
     */
    BANCO(3L),

    /**
     * é a agencia


     * bancaria utilizada em número de banco acrescida do digito verificador

     * em se tratando de agencia bancaria com apenas uma casa verificadora

     * deve ser acrescido de um traço( ) entre o número da agencia e o digito

     * ou cobre–lhe o espaço com Zeros à esquerda.
     */
    AGENCIA(15L),

    /**
     * Numero do cedente ou convênio referente ao banco e gerado de acordo com o padrão do banco
     */
    CODIGO_CEDENTE(15L),

    /**
     * Indica de quem é a conta, a agencia e o número do banco
     */
    FORMA_PAGAMENTO(3L),

    /**
     * Exemplo de preenchimento 0000000000 00000 00000 000000 00000 0 000000000000 Primeira e segunda linha Campo padrão (43698…) com o “nosso número” , terceira linha Nosso numero, digito verificador nosso numero, e ano da cobrança
     */
    LINHA_DIGITAVEL(48L),

    /**
     * Código da receita cadastrada



     * na tabela de receita
     */
    CODIGO_RECEITA(5L),

    /**
     * Valor da receita, obs

     * O total das receitas deve

     * bater com o valor bruto da

     * parcela caso seja uma receita writeoff deverá enviada
     */
    VALOR_RECEITA(15L),

    /**
     * Descrição da receita cadastrada na tabela de receita

     * obrigatório se não houver o apelido vinculado a receita
     */
    DESCRICAO_RECEITA(50L),

    /**
     * Apelido da receita cadastrado
     */
    APELIDO_RECEITA(15L),

    /**
     *  Caso o campo: TIPO_PAGAMENTO seja "P" ou "X"
     */
    TEXTO_PIX(255L);

    /**
     * Set once per constant. Lombok generates only a getter here, so there is no setter.
     */
    private final Long tamanho;

}
