/*
 * Holds an id, registro, versao and a date range, and copies them into a new
 * DassendaArquivoAbertura entity.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoAbertura;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok adds accessors and a builder, so instances come from builder() rather than a public
 * no-argument constructor.
 */
@Data
@Builder
public class DassendaArquivoAberturaDTO {

    private Long id;

    private String registro;

    private Long versao;

    private LocalDate dataInicial;

    private LocalDate dataFinal;

    /**
     * Each call returns a new entity, and null fields are copied as null.
     */
    public DassendaArquivoAbertura toEntity() {
        DassendaArquivoAbertura entity = new DassendaArquivoAbertura();

        entity.setId(this.id);
        entity.setRegistro(this.registro);
        entity.setVersao(this.versao);
        entity.setDataInicial(this.dataInicial);
        entity.setDataFinal(this.dataFinal);

        return entity;
    }

}
