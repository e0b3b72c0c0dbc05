/*
 * Turns a printing DTO into a report record by grouping its rows by legal-situation code and
 * keeping two groups, the in-year (EX) and active-debt (DA) codes of SituacaoLegal. Each group is
 * summed into its own subtotal and turned into line items, and the grand total is the sum of both
 * subtotals. Rows with any other situation code appear in neither list nor any total. Header
 * fields are copied from the DTO, and the fiscal year is wrapped in a label.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class ImplantacaoSaldoReport implements DatasetRecord {

    private String exercicio;

    private String usuarioGeracao;
    
    private String dataGeracao;

    private String dataReferencia;

    private BigDecimal valorTotal;

    private BigDecimal valorTotalEX;

    private BigDecimal valorTotalDA;

    private List<ImplantacaoSaldoTributosReport> tributosEX;

    private List<ImplantacaoSaldoTributosReport> tributosDA;


    public static ImplantacaoSaldoReport from(ImplantacaoSaldoImpressaoDTO dto) {
        final ImplantacaoSaldoReport report = new ImplantacaoSaldoReport();

        // Collectors.groupingBy throws NullPointerException if any row's getSituacaoLegal returns
        // null, so every row needs a situation code.
        final Map<Long, List<ImplantacaoSaldoContabilidadeGroupedDTO>> receitas = dto.getDados().stream()
                .collect(Collectors.groupingBy(ImplantacaoSaldoContabilidadeGroupedDTO::getSituacaoLegal));

        // The code is cast to long so the lookup key boxes to Long, matching the map's keys; an
        // int would box to Integer and never match. A missing group falls back to an empty list,
        // giving a zero subtotal and no line items.
        final List<ImplantacaoSaldoContabilidadeGroupedDTO> receitasEX = receitas.getOrDefault((long) SituacaoLegal.NO_EXERCICIO.getCodigo(), new ArrayList<>());
        final List<ImplantacaoSaldoContabilidadeGroupedDTO> receitasDA = receitas.getOrDefault((long) SituacaoLegal.DIVIDA_ATIVA.getCodigo(), new ArrayList<>());

        // Summing starts from BigDecimal.ZERO, so rows valued 10.50 and 4.50 give 15.00; a null
        // getValor would make add throw.
        report.setValorTotalEX(receitasEX.stream().map(ImplantacaoSaldoContabilidadeGroupedDTO::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add));

        report.setValorTotalDA(receitasDA.stream().map(ImplantacaoSaldoContabilidadeGroupedDTO::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add));

        // Must run after both subtotals are set, because it reads them back through the getters.
        report.setValorTotal(report.getValorTotalEX().add(report.getValorTotalDA()));

        report.setTributosEX(getDadosTributos(receitasEX));
        report.setTributosDA(getDadosTributos(receitasDA));
        report.setExercicio(String.format("Exerc\u00edcio de %s", dto.getExercicio()));

        report.setUsuarioGeracao(dto.getUsuarioGeracao());
        report.setDataGeracao(dto.getDataGeracao());
        report.setDataReferencia(dto.getDataReferencia());

        return report;
    }

    private static List<ImplantacaoSaldoTributosReport> getDadosTributos(List<ImplantacaoSaldoContabilidadeGroupedDTO> receitas) {
        return receitas.stream().map(ImplantacaoSaldoTributosReport::new).collect(Collectors.toList());
    }

}
