/*
 * Internal report kinds as plain constants with no code or description. The constant name is the
 * only identity, so renaming one changes what name() and valueOf() return.
 */
package br.com.ralronex.tributos.enums.report;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoRelatorioInterno {
    DEMONSTRATIVO_ARRECADACAO,
    LANCAMENTO_X_ARRECADACAO,
    ACOMPANHAMENTO_ARRECADACAO_MENSAL,
    ACOMPANHAMENTO_ARRECADACAO_DIARIO,
    ARRECADACAO_MENSAL_ISS,
    RESUMO_ATUALIZACAO_MONETARIA,
    LANCAMENTO_PROJETO_POR_CADASTRO,
    PARECER_RESTITUICAO,
    CONSULTA_PAGAMENTO_PIX_WEBHOOK,
    GUIA_AMARELA_FOZ,
    ESPELHO_CADASTRO_RURAL
}
