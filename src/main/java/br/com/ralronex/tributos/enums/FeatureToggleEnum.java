/*
 * Declares the feature toggles. Each toggle has a human-readable description and a default state,
 * read through getDescription and isDefaultValue.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum FeatureToggleEnum {

    GUIA_AMARELA("Habilita rotas da Guia Amarela", false),
    IMPORTA_ARQUIVO_RETORNO_OXY("Habilita a importação de arquivos de retorno nativo OXY", false),
    NEGATIVACAO("Habilita rotas da Negativação", false),
    USE_REPORT_SERVER("Habilita geração de relatórios diretamente no report-server (sem AISE WebService)", false),
    CANCELAMENTO_ITBI_OXY("Cancelamento do ITBI no Oxy", false),
    TRANSFERENCIA_ITBI_OXY("Transferência do ITBI no Oxy", false),
    BUSCA_CADASTRO_POSTGRESQL("Utiliza PostgresSQL para realizar busca de cadastro", false),
    GERA_CERTIDAO_QUITACAO_ITBI_OXY("Gera certidão de quitação no oxy", false),
    GERA_LAUDO_AVALIACAO_IMOBILIARIO_OXY("Gera Laudo de Avaliação de Imobiliário nativo Oxy", false),
    INTEGRACAO_RESTITUICAO("Habilita Integração Restituição do Tributos com a Contabilidade", false),
    GERA_CERTIDAO_DEBITO_OXY("Habilita geração de certidão nativo OXY", false),
    CIB("Habilita a exibição dos dados do CIB", false),
    /**
     * The closing semicolon sits on its own line, so a new toggle can be appended by adding one
     * line.
     */
    BRANEF_WEBHOOK_NOTIFICACAO("Habilita notificação de pagamento via webhook para a BRANEF", false)
    ;

    private final String description;
    /**
     * Every constant declares false here, so each feature defaults to off.
     */
    private final boolean defaultValue;
}
