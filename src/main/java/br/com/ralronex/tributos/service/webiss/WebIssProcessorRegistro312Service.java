/*
 * Passes 312 records one by one, in list order, to the 312 import service with the same parameter
 * object. No exception is caught here, so a failure on one record stops the rest of the list.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class WebIssProcessorRegistro312Service {

    private final ImportacaoArquivoWebIssRegistro312Service importacaoArquivoWebIssRegistro312Service;

    public void processarRegistros312WebIss(List<Registro312DTO> registros, WebIssParametro webIssParametro) {
        registros.forEach(registro312DTO ->  processarRegistro312WebIss(registro312DTO, webIssParametro));
    }

    public void processarRegistro312WebIss(Registro312DTO registro, WebIssParametro webIssParametro) {
        importacaoArquivoWebIssRegistro312Service.processarDados(registro, webIssParametro);
    }
}
