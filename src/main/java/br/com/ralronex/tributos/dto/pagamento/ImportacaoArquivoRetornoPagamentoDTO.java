/*
 * Holds a return-file name and three dates; Lombok @Data generates the accessors, and Spring binds
 * each date from an ISO yyyy-MM-dd string.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class ImportacaoArquivoRetornoPagamentoDTO {

	private String nomeArquivoRetorno;
  
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)  
    private LocalDate dataMovimento;
    
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)  
    private LocalDate dataLote;
    
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)  
    private LocalDate dataCredito;
}
