/*
 * Holds the validated input of a calculation simulation and turns it into a new Calculo. Bean
 * Validation checks the annotated fields before use, and Lombok's @Data supplies the accessors.
 * The debts arrive as ids, so the caller must load the matching Divida entities and pass them to
 * toEntity.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class SimulacaoCalculoDTO {
    @NotNull
    private Long ano;

    @NotNull
    private TipoCalculo tipo;

    @NotEmpty
    private List<Long> dividas;

    /**
     * Null is rejected, and any non-null string of up to 400 characters passes.
     */
    @NotNull
    @Size(max = 400)
    private String cadastros;

    @NotNull
    private LocalDate dataLancamento;

    @NotNull
    private TipoDivida tipoDivida;

    private String observacao;

    private List<CalculoVencimentoParcelaDTO> vencimentosParcelas = new ArrayList<>();

    /**
     * Copies the scalar fields onto a fresh Calculo, mapping ano to exercicio and cadastros to
     * filtroCadastro, and sets the list it is given as the debts instead of the id list.
     */
    public Calculo toEntity(List<Divida> dividas) {
        final Calculo calculo = new Calculo();

        calculo.setTipo(tipo);
        calculo.setExercicio(ano);
        calculo.setDividas(dividas);
        calculo.setTipoDivida(tipoDivida);
        calculo.setFiltroCadastro(cadastros);
        calculo.setDataLancamento(dataLancamento);
        calculo.setObservacao(observacao);

        return calculo;
    }
}
