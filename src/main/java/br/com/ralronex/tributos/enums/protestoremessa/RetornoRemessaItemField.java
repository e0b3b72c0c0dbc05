/*
 * Maps each field of a protest return record item to a camelCase property name, read through
 * getFieldName.
 */
package br.com.ralronex.tributos.enums.protestoremessa;

public enum RetornoRemessaItemField {
    IDENTIFICACAO_REGISTRO("identificacaoRegistro"),
    CODIGO_CARTORIO("codigoCartorio"),
    NUMERO_PROTOCOLO_CARTORIO("numeroProtocoloCartorio"),
    TIPO_OCORRENCIA("tipoOcorrencia"),
    DATA_PROTOCOLO("dataProtocolo"),
    VALOR_CUSTAS_CARTORIO("valorCustasCartorio"),
    DATA_OCORRENCIA("dataOcorrencia"),
    CODIGO_IRREGULARIDADE("codigoIrregularidade"),
    VALOR_CUSTAS_DISTRIBUIDOR("valorCustasDistribuidor"),
    IRREGULARIDADE_1("irregularidade1"),
    IRREGULARIDADE_2("irregularidade2"),
    IRREGULARIDADE_3("irregularidade3"),
    IRREGULARIDADE_4("irregularidade4"),
    VALOR_DEMAIS_DESPESAS("valorDemaisDespesas"),
    NUMERO_SEQUENCIAL_REGISTRO("numeroSequencialRegistro");

    /**
     * The name follows the constant in camelCase, dropping the underscore before a digit, so
     * IRREGULARIDADE_1 becomes "irregularidade1" and VALOR_CUSTAS_CARTORIO becomes
     * "valorCustasCartorio".
     */
    private final String fieldName;

    RetornoRemessaItemField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
