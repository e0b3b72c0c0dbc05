/*
 * Defines the per-exercise parameter codes with their descriptions and resolves a code back to its
 * constant through a linear search.
 */
package br.com.ralronex.tributos.domain;

import java.util.Arrays;

/**
 * This enum does not use Jackson or EnumConverter, so getByParametro is the only reverse lookup it
 * offers.
 */
public enum ParametroEntidadeExercicioEnum {
    FORMA_PAGAMENTO_PADRAO("FORMAPAGTOPADRAO", "Forma de Pagamento Padrão"),
    FORMA_PAGAMENTO_PADRAO_NEGOCIADO("FORMAPAGTOPADRAONEGOCIADO", "Forma de Pagamento Padrão para Pagamentos Negociados"),
    FORMA_CORRECAO_PADRAO("FORMACORRECAOPADRAO", "Forma de Correção Padrão"),
    NUMERO_REGISTRO_FOLHA("NUMEROREGISTROFOLHA", "Registros por Folha do Livro de Dívida Ativa"),
    ENGLOBA_DEBITO_DIVIDA_ATIVA("ENGLOBADEBITODA", "Engloba Débitos na Inscrição em Dívida Ativa"),
    BUSCA_AVULSO_SIAFI("BUSCAAVULSOSIAFI", "Busca cadastros avulsos na baixa do SIAFI"),
    /**
     * A stored code does not always repeat the constant name. DIVIDA_BAIXA_SIAFI stores
     * "GUIABAIXASIAFI", and MOTIVO_DEDUCAO_PAGO_MENOR stores "MOTIVODESCONTOPAGOMENOR", so lookups
     * must compare codes rather than names.
     */
    DIVIDA_BAIXA_SIAFI("GUIABAIXASIAFI", "Código da dívida utilizada para baixa dos registros do SIAFI"),
    /**
     * At 29 characters, this is the longest code here, and it fits within the 30-character
     * parametro limit of ParametroEntidadeExercicio and ParametroGeral.
     */
    UTILIZA_VENCIMENTO_ARQUIVO_SIAFI("UTILIZAVENCIMENTOARQUIVOSIAFI", "Utiliza data de vencimento que vem no arquivo DAF607 dos SIAFI"),
    MOTIVO_DEDUCAO_PAGO_MENOR("MOTIVODESCONTOPAGOMENOR", "Motivo da dedução padrão a ser utilizado no pagamento a menor da baixa automática"),
    ISENCAO_VALORMINIMO_DEBITO("ISENCAOVALORMINIMODEBITO", "Isenção para valor mínimo de débito"),
    ISENCAO_VALORMAXIMO_REDUCAO("ISENCAOVALORMAXREDUCAO", "Percentual máximo de redução de isenções no cálculo"),
    DIVIDA_BAIXA_ISS_HOMOLOGADO("GUIAISSHOMOLOGADO", "Código da dívida utilizada para baixa dos registros do ISS homologado"),
    DIVIDA_BAIXA_ISS_ESTIMADO("GUIAISSESTIMADO", "Código da dívida utilizada para baixa dos registros do ISS estimado"),
    DIVIDA_BAIXA_ISS_SOCIEDADECIVIL("GUIAISSSOCIEDADECIVIL", "Código da dívida utilizada para baixa dos registros do ISS sociedade civil"),
    RELATORIO_BLOQUETO_CARNE("RELATORIOBLOQUETOCARNE", "Relatório do Bloqueto Carnê");

    private final String parametro;
    private final String descricao;

    ParametroEntidadeExercicioEnum(String parametro, String descricao) {
        this.parametro = parametro;
        this.descricao = descricao;
    }

    public String getValue() {
        return parametro;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * The method checks every constant in declaration order and compares its code with the
     * argument using a case-sensitive equals. Every code is distinct, so at most one constant can
     * match. A null or unknown argument, such as "formapagtopadrao", matches nothing and throws
     * IllegalArgumentException, whose message contains the argument.
     */
    public static ParametroEntidadeExercicioEnum getByParametro(String parametro) {
        return Arrays.stream(ParametroEntidadeExercicioEnum.values())
                .filter(paramEnum -> paramEnum.getValue().equals(parametro))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format("Parametro %s não encontrado", parametro)));
    }
}
