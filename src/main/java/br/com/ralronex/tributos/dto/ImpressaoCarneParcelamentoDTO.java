/*
 * Carries either a booklet print request, made of the booklet plus an inclusive first and last
 * installment, or the status of an asynchronous task. Each factory fills only its own fields and
 * leaves the rest null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ParcelamentoCarne;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ImpressaoCarneParcelamentoDTO {

    ParcelamentoCarne parcelamentoCarne;
    /**
     * Defaults to false, so the booklet-based factory yields a not-processing state.
     */
    Boolean tarefaEmProcessamento = false;
    Long idTarefaAssincrona;
    Long parcelaInicial;
    Long parcelaFinal;

    public static ImpressaoCarneParcelamentoDTO from(ParcelamentoCarne parcelamentoCarne, Long parcelaInicial, Long parcelaFinal) {
        final ImpressaoCarneParcelamentoDTO impressao = new ImpressaoCarneParcelamentoDTO();
        impressao.setParcelamentoCarne(parcelamentoCarne);
        impressao.setParcelaInicial(parcelaInicial);
        impressao.setParcelaFinal(parcelaFinal);

        return impressao;
    }

    public static ImpressaoCarneParcelamentoDTO from(Boolean tarefaEmProcessamento, Long idTarefaAssincrona) {
        final ImpressaoCarneParcelamentoDTO impressao = new ImpressaoCarneParcelamentoDTO();
        impressao.setTarefaEmProcessamento(tarefaEmProcessamento);
        impressao.setIdTarefaAssincrona(idTarefaAssincrona);

        return impressao;
    }

    public @JsonIgnore Integer getQuantidadeParcelas() {
        return parcelaFinal.intValue() - parcelaInicial.intValue() + 1;
    }
}
