/*
 * Combines identifiers, title, access link, date, type, a subject list and a nested AndamentoDTO;
 * Lombok supplies builder, accessors and equality.
 */
package br.com.ralronex.gatewayprocessos.client.dto;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class ProcessoDTO {
    private String idProcesso;
    private String numeroProcesso;
    private String titulo;
    private String linkAcesso;
    private LocalDate data;
    private TipoProcessoDTO tipo;
    /**
     * Left null when the builder doesn't set it; equality compares elements in order.
     */
    private List<AssuntoDTO> assuntos;
    private AndamentoDTO ultimoAndamento;
}
