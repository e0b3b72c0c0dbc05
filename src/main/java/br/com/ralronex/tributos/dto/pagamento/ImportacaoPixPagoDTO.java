/*
 * Carries a reference date, a convenio and a request id, with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ImportacaoPixPagoDTO {
    
    private LocalDate dataReferencia;
    private Long convenio;
    private Long idSolicitacao;
}
