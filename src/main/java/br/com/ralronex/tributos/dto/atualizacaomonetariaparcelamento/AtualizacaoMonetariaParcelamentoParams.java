/*
 * Carries the inputs of a monetary update run over installment agreements. Entity, fiscal year and
 * month are required, and the id lists, type, note and monthly-update flag are optional, with the
 * lists starting empty and the flag FALSE. calcularDatas derives all five date fields from
 * exercicio and mes, so both must be set before it runs.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AtualizacaoMonetariaParcelamentoParams {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    @Min(1)
    @Max(12)
    private Long mes;

    private List<Long> idsParcelamento = new ArrayList<>();

    private List<Long> idsParamParcelamento = new ArrayList<>();

    private LocalDate dataLancamento;

    private LocalDate dataVencimento;

    private LocalDate dataReajuste;

    private LocalDate dataCorrecao;

    private LocalDateTime dataMovimentacao;

    private TipoAtualizacaoMonetaria tipo;

    private String observacao;

    private Boolean permiteAtualizacaoMensal = Boolean.FALSE;

    public void calcularDatas() {
        // With exercicio 2024 and mes 3, this gives launch 2023-04-01, due 2024-01-01 and
        // adjustment 2024-03-01, while mes 12 gives launch 2024-01-01. A null exercicio or mes
        // throws NullPointerException, and a month outside 1-12 makes LocalDate.of throw.
        var dataLancamento = LocalDate.of(this.getExercicio().intValue(),
                this.getMes().intValue(), 1).plusMonths(1).minusYears(1);
        this.setDataLancamento(dataLancamento);
        this.setDataVencimento(LocalDate.of(this.getExercicio().intValue(), 1, 1));
        this.setDataReajuste(LocalDate.of(this.getExercicio().intValue(),
                this.getMes().intValue(), 1));

        this.setDataCorrecao(DateUtils.getLocalDateComUltimoDiaDoMes(LocalDate.of(this.getExercicio().intValue(),
                this.getMes().intValue(), 1)));

        this.setDataMovimentacao(LocalDateTime.now());
    }

}
