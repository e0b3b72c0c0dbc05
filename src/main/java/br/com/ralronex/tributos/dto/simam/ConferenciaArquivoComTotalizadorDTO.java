/*
 * Wraps per-file reconciliation rows with totals that from computes once; setters generated by
 * Lombok never recompute them, so replacing dadosArquivos afterwards leaves the totals stale.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConferenciaArquivoComTotalizadorDTO {

    private List<ConferenciaArquivoDTO> dadosArquivos = new ArrayList<>();
    private BigDecimal totalArquivos = BigDecimal.ZERO;
    private BigDecimal totalIntegrado = BigDecimal.ZERO;
    private BigDecimal saldoArquivos = BigDecimal.ZERO;
    private BigDecimal saldoIntegrado = BigDecimal.ZERO;
    private BigDecimal totalDiferencas = BigDecimal.ZERO;
    private BigDecimal saldoRetencao = BigDecimal.ZERO;

    /**
     * The given list is stored as is, so later edits to it show in dadosArquivos but not in the
     * totals. An empty list leaves every total at zero, while a null list throws on forEach.
     */
    public static ConferenciaArquivoComTotalizadorDTO from(List<ConferenciaArquivoDTO> dados) {
        ConferenciaArquivoComTotalizadorDTO dto = new ConferenciaArquivoComTotalizadorDTO();
        dto.setDadosArquivos(dados);

        // Raw totals add amounts unsigned while saldo fields use the signed getters, so a debit
        // row of 50 with nothing retained adds 50 to totalArquivos but -50 to saldoArquivos.
        dados.forEach(dado -> {
            dto.totalArquivos = dto.totalArquivos.add(dado.getValorArquivo());
            dto.totalIntegrado = dto.totalIntegrado.add(dado.getValorIntegrado());
            dto.totalDiferencas = dto.totalDiferencas.add(dado.getDiferenca());
            dto.saldoArquivos = dto.saldoArquivos.add(dado.getSaldoArquivo());
            dto.saldoIntegrado = dto.saldoIntegrado.add(dado.getSaldoIntegrado());
            dto.saldoRetencao = dto.saldoRetencao.add(dado.getSaldoRetencao());
        });

        return dto;
    }

}
