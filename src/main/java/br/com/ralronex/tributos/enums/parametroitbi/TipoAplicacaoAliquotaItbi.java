package br.com.ralronex.tributos.enums.parametroitbi;

public enum TipoAplicacaoAliquotaItbi {
    /**
     * Formulário onde é possível definir em campos "fixos" a alíquota.
     */
    PADRAO,
    /**
     * Formulário onde é possível definir faixas de preços e alíquotas
     */
    FAIXA,
    /**
     * Formulário onde é possível definir um intervalo inicial e final no qual a alíquota deve ser aplicada <br>
     * A aplicação do intervalo é definida pela porcentagem dentro do intervalo ao qual o valor foi encontrado <br>
     * Exemplo: <br>
     * Considerando o intervalo abaixo. <br>
     * 01-50; 51-100; 101-150; 151-200 <br>
     * - Caso o valor apurado para o imposto seja 150 o mesmo estará 100% no 101-150.
     * - Caso o valor apurado para o imposto seja 200 o mesmo estará 100% no 151-200.
     */
    INTERVALO;

    /**
     * PADRAO is left out, so it is never offered as a choice. A new array is built on each call,
     * so callers may change it.
     */
    public static TipoAplicacaoAliquotaItbi[] disponiveis() {
        return new TipoAplicacaoAliquotaItbi[]{FAIXA, INTERVALO};
    }
}
