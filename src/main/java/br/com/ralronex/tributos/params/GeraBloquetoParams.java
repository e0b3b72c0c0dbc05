/*
 * Carries the debts, reference date and payment form used to generate a bloqueto, through plain
 * accessors over three fields.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.dto.DebitoDTO;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;
import java.util.List;

public class GeraBloquetoParams {

    /**
     * The getter returns and the setter stores this same list, so later changes by the caller show
     * through.
     */
    private List<DebitoDTO> debitos;

    /**
     * Jackson reads and writes this date as a yyyy-MM-dd string rather than an array or timestamp.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dataReferencia;

    private Long formaPagamento;

    public List<DebitoDTO> getDebitos() {
        return debitos;
    }

    public void setDebitos(List<DebitoDTO> debitos) {
        this.debitos = debitos;
    }

    public LocalDate getDataReferencia() {
        return dataReferencia;
    }

    public void setDataReferencia(LocalDate dataReferencia) {
        this.dataReferencia = dataReferencia;
    }

    public Long getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(Long formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

}
