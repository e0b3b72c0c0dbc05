/*
 * Flat view of an imported file record, built by copying fields from a WebIssArquivo through the
 * Lombok builder.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class WebIssArquivoDTO {

    Long id;
    LocalDate dataImportacao;
    String horaImportacao;

    LocalDate dataInicio;
    LocalDate dataFinal;
    Long quantidadeRegistros;

    String tipoRegistro;

    /**
     * Copies each field one to one, renaming the query start and end dates to dataInicio and
     * dataFinal. A null argument throws NullPointerException at the first getter.
     */
    public static WebIssArquivoDTO from(WebIssArquivo webIssArquivo) {
        return WebIssArquivoDTO.builder()
                .id(webIssArquivo.getId())
                .dataImportacao(webIssArquivo.getDataImportacao())
                .horaImportacao(webIssArquivo.getHoraImportacao())

                .dataInicio(webIssArquivo.getDataInicioConsulta())
                .dataFinal(webIssArquivo.getDataFinalConsulta())
                .quantidadeRegistros(webIssArquivo.getQuantidadeRegistros())
                .tipoRegistro(webIssArquivo.getTipoRegistro())

                .build();
    }
}
