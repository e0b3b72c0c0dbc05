/*
 * Lists the reasons a property registration is held back from CIB submission. They range from
 * missing address data to rules that tie construction year and architectural type to predial or
 * territorial property. The converter value is the constant name, so there is no separate code
 * field.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum MotivoPendenciaCib implements EnumConverter<MotivoPendenciaCib, String> {

    SEGMENTO_PRINCIPAL_AUSENTE("Nenhum segmento marcado como principal"),
    TIPO_LOGRADOURO_AUSENTE("Tipo de logradouro não informado"),
    TIPO_LOGRADOURO_SEM_MAPEAMENTO_CIB("Tipo de logradouro sem mapeamento para o domínio do CIB"),
    NOME_LOGRADOURO_AUSENTE("Nome do logradouro não informado"),
    BAIRRO_AUSENTE("Bairro não informado"),
    CEP_AUSENTE("CEP não informado"),
    INSCRICAO_IMOBILIARIA_AUSENTE("Inscrição imobiliária não informada"),
    TIPO_IMOVEL_AUSENTE("Tipo de imóvel não informado"),
    ANO_CONSTRUTIVO_NAO_PERMITIDO("Ano construtivo não deve ser informado para imóvel territorial"),
    ANO_CONSTRUTIVO_OBRIGATORIO("Ano construtivo é obrigatório para imóvel predial"),
    TP_ARQUITETONICO_NAO_PERMITIDO("Tipo arquitetônico não deve ser informado para imóvel territorial"),
    TP_ARQUITETONICO_OBRIGATORIO("Tipo arquitetônico é obrigatório para imóvel predial"),
    NAO_ENVIAR_CIB("Cadastro marcado para não enviar ao CIB");

    private final String descricao;

    /**
     * Filled by EnumUtils when the class loads. No fromValue is declared here, so any lookup goes
     * through this map directly.
     */
    public static final EnumValues<MotivoPendenciaCib, String> ENUM_VALUES =
            EnumUtils.getEnumValuesMap(MotivoPendenciaCib.class);

    MotivoPendenciaCib(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        // Returns name(), so renaming a constant changes the value other code sees. For example,
        // CEP_AUSENTE currently yields "CEP_AUSENTE".
        return this.name();
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
