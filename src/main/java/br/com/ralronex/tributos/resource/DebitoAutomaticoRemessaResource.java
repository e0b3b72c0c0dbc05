/*
 * Drives automatic-debit remittances under /api/debito-automatico-remessa on top of the inherited
 * CRUD endpoints. It imports uploaded files, generates a remittance from a JSON filter,
 * regenerates one by id, and downloads a remittance's file. The import and generate handlers
 * declare the Spring Batch launch exceptions, so any failure the service raises of those kinds
 * passes straight out of the handler to Spring's exception handling. The handlers return an empty
 * 200 once the service call returns, except the download, which writes the response itself.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessa;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;
import br.com.ralronex.tributos.service.DebitoAutomaticoRemessaService;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/debito-automatico-remessa")
@AllArgsConstructor
public class DebitoAutomaticoRemessaResource extends CrudResource<DebitoAutomaticoRemessa, Long> {

    private final DebitoAutomaticoRemessaService debitoAutomaticoRemessaService;

    /**
     * The whole list bound to the repeated "files" multipart parameter goes to the service in a
     * single call.
     */
    @PostMapping(value = "/importar-arquivos")
    public ResponseEntity<Void> importarArquivos(@RequestParam("files") List<MultipartFile> arquivos) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        debitoAutomaticoRemessaService.importarArquivos(arquivos);
        return ResponseEntity.ok().build();
    }

    /**
     * The filter arrives as a JSON body; JsonProcessingException is declared alongside the batch
     * exceptions, so JSON errors raised by the service also propagate.
     */
    @PostMapping(value = "/gerar-remessa")
    public ResponseEntity<Void> gerarRemessa(
            @RequestBody RemessaDebitoAutomaticoFilterDTO filtro
    ) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        debitoAutomaticoRemessaService.gerarRemessa(filtro);
        return ResponseEntity.ok().build();
    }

    /**
     * Shares the name gerarRemessa with the handler above, but Java tells them apart by parameter
     * type, and this one is mapped to /regerar-remessa and calls regerarRemessa. It declares no
     * checked exceptions.
     */
    @PostMapping(value = "/regerar-remessa")
    public ResponseEntity<Void> gerarRemessa(@RequestParam("idRemessa") Long idRemessa) {
        debitoAutomaticoRemessaService.regerarRemessa(idRemessa);
        return ResponseEntity.ok().build();
    }

    /**
     * The service's bytes go out through ResponseUtils.writePdfToResponse under a name built from
     * the id: idRemessa 7 gives remessa-debito-automatico-7.rem.
     */
    @PostMapping(value = "/gerar-arquivo")
    public void gerarArquivo(@RequestParam("idRemessa") Long idRemessa, HttpServletResponse response) throws IOException {
        byte[] arquivo = debitoAutomaticoRemessaService.gerarArquivo(idRemessa);
        ResponseUtils.writePdfToResponse(response, arquivo, String.format("remessa-debito-automatico-%d.rem", idRemessa));
    }

}
