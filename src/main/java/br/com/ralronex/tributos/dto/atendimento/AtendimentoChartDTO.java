/*
 * Holds one chart point, a count of service records for a single day given as separate day, month
 * and year numbers.
 */
package br.com.ralronex.tributos.dto.atendimento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AtendimentoChartDTO {
    private int dia;
    private int mes;
    private int ano;
    private Long quantidadeAtendimentos;

    public AtendimentoChartDTO() {
    }

    public AtendimentoChartDTO(int dia, int mes, int ano, Long quantidade) {
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
        this.quantidadeAtendimentos = quantidade;
    }

    /**
     * LocalDate.of throws DateTimeException for an impossible date, including the zero fields left
     * by the no-argument constructor.
     */
    public LocalDate getData() {
        return LocalDate.of(getAno(), getMes(), getDia());
    }
}
