/*
 * Declares a Spring Cloud OpenFeign client that turns method calls into HTTP requests to a
 * procuradoria API, for saving petition files, triggering notifications, cancelling petitions,
 * updating certificate registrations and uploading petition attachments. Each method maps to one
 * endpoint, and Void return types carry no response payload.
 */
package br.com.ralronex.procuradoria.client.feign;

import br.com.ralronex.procuradoria.dto.AtualizaCadastroCertidaoDTO;
import br.com.ralronex.procuradoria.dto.CancelarDocumentoDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaRequestDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaResponseDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;

/**
 * The base URL is the eureka-host property, falling back to localhost port 8080 when unset,
 * followed by /procuradoria-api.
 */
@FeignClient(value = "envia-peticao", url = "${eureka-host:http://localhost:8080}/procuradoria-api")
public interface EnviaPeticaoProcuradoriaFeignClient {

    @PutMapping("/api/arquivo-peticao")
    PeticaoProcuradoriaResponseDTO saveArquivoPeticaoCdaAgrupado(@RequestBody PeticaoProcuradoriaRequestDTO request);

    /**
     * Sends a POST with no body or parameters.
     */
    @PostMapping("/api/arquivo-peticao/send-notifications")
    Void sendNotifications();

    @PostMapping("/api/arquivo-peticao/cancelar")
    Void cancelarPeticao(@RequestBody CancelarDocumentoDTO cancelamento);

    @PutMapping("/api/arquivo-peticao/cadastro")
    Void atualizarCadastroCertidao(@RequestBody List<AtualizaCadastroCertidaoDTO> cadastros);

    /**
     * The file travels as the multipart part named file, tipo is a required query parameter, and
     * the two Long parameters may be null.
     */
    @PostMapping(value = "/api/peticoes/{idPeticao}/anexos", consumes = "multipart/form-data")
    Void uploadAnexoPeticao(
            @PathVariable("idPeticao") Long idPeticao,
            @RequestPart("file") Resource file,
            @RequestParam("tipo") String tipo,
            @RequestParam(value = "tipoCadastro", required = false) Long tipoCadastro,
            @RequestParam(value = "cadastroGeral", required = false) Long cadastroGeral
    );

}
