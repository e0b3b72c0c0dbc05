package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Envelope of debts exchanged with the AISE web service, with the user and reference date of the request.
 */
@Data
@NoArgsConstructor
public class DebitoTransportDTO {

    private DebitoTransportListDTO list;

    private String usuario;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataReferencia;

}
