/*
 * Field sources, each constant paired with a display label and nothing else. No lookup from a
 * label back to a constant is provided, so callers work with the constants themselves.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OrigemCampo {
    LOGRADOURO("Logradouro"),
    BAIRRO("Bairro"),
    SITUACAO("Situação"),
    DINAMICO("Dinâmico"),
    COMPLEMENTO("Complemento"),
    NUMERO("Número"),
    FACE_QUADRA("Face Quadra"),
    MATRICULA("Matrícula"),
    DATA_MATRICULA("Data Matrícula"),
    LIVRO("Livro"),
    FOLHA("Folha"),
    CARTORIO("Cartório"),
    LOTEAMENTO("Loteamento"),
    CONDOMINIO("Condomínio"),
    IMOBILIARIA("Imobiliária"),
    AREA_LOTE("Área do Lote"),
    AREA_UTIL_LOTE("Área Útil Lote"),
    AREA_PRIVATIVA("Área Privativa"),
    AREA_COMUM("Área Comum"),
    AREA_TOTAL_CONSTRUIDA("Área Total Construída"),
    PROFUNDIDADE_MEDIA("Profundidade Média"),
    ANO_ALIQUOTA_PROGRESSIVA("Alíquota Ano Progressiva"),
    SUSPENSO_EMISSAO("Suspenso Emissão"),
    CORRESPONDENCIA_LOCAL("Correspondência Local"),
    CAUCIONADO("Caucionado"),
    IMOVEL_PROPRIO("Imóvel Próprio"),
    LIMITA_CERCA_MURO("Limita Cerca Muro"),
    PESSOA("Pessoa"),
    CEP("CEP"),
    LONGITUDE("Longitude"),
    LATITUDE("Latitude"),
    /**
     * The label reads "Código Isenção", which is not a plain rendering of the constant name.
     */
    ISENCAO("Código Isenção"),
    CADASTRO_MOBILIARIO_PROFISSIONAL("Profissional"),
    NUMERO_ALVARA("Número Alvará"),
    EXERCICIO_ALVARA("Exercício Alvará"),
    DATA_ALVARA("Data Alvará"),
    DATA_VALIDADE_ALVARA("Validade Alvará"),
    DATA_ABERTURA("Data de Abertura"),
    ID_PROCESSO_ABERTURA("Processo Abertura"),

    PROTOCOLO("Protocolo"),
    OBSERVACAO_ALVARA("Observação Alvará"),
    DATA_AUDITORIA_INICIO("Data Inicial Auditoria"),
    DATA_AUDITORIA_FIM("Data Final Auditoria"),
    DATA_HOMOLOGACAO("Data de Homologação"),
    EXERCICIO_PROCESSO_ABERTURA("Exercício Processo"),
    AREA_UTILIZADA("Área Total Utilizada"),
    AREA_CONSTRUIDA_MOBILIARIO("Área Construída Utilizada"),
    AREA_BOMBEIRO("Área Bombeiro"),
    AREA_PATIO("Área Pátio"),
    AREA_PUBLICIDADE_1("Área Publicidade Luminoso"),
    AREA_PUBLICIDADE_2("Área Publicidade Luminada"),
    QTD_FUNCIONARIO("Quantidade de Funcionários"),
    /**
     * Labels are not unique: NUMERO_MOBILIARIO repeats NUMERO's "Número", and CEP_MOBILIARIO
     * repeats CEP's "CEP". Any reverse lookup by descricao would therefore be ambiguous, so tell
     * these constants apart by the constant itself.
     */
    NUMERO_MOBILIARIO("Número"),
    CEP_MOBILIARIO("CEP");

    /**
     * This is the only accessor. With no static lookup here, turning a stored label back into a
     * constant needs code outside this enum, and that code must handle the duplicate labels noted
     * above.
     */
    @Getter
    private final String descricao;
}
