/*
 * Handles boleto and Pix operations under /api/integracao-boleto. It generates Pix QR codes,
 * registers a boleto online and then adds its QR code, changes a due date, queries a Pix payment,
 * answers and processes Pix webhooks, and refreshes barcodes either through a batch job or for one
 * boleto. Most handlers first load the entity by id and answer 404 through RestException when it
 * is absent. They then delegate the bank-side work to the receivers and store the returned boleto
 * with BloquetoService. Only injected collaborators are held, so each request is independent.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.batch.UpdateCodigoBarrasQRCodeJobStarter;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoContext;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-boleto")
@RequiredArgsConstructor
@Slf4j
public class IntegracaoBoletoResource {

    private final IntegracaoPixReceiver integracaoPixReceiver;

    private final BloquetoService bloquetoService;

    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;

    private final ConvenioService convenioService;

    private final IntegracaoPixPagoContext integracaoPixPagoContext;

    /**
     * Used only by the bulk barcode refresh endpoint, which starts the job and does not wait on it
     * here.
     */
    private final UpdateCodigoBarrasQRCodeJobStarter updateCodigoBarrasQRCodeJobStarter;

    private final ParametroGeralService parametroGeralService;

    /**
     * Loads the boleto, lets the Pix receiver put a QR code on it, saves the result and answers
     * with only the QR text and txid.
     */
    @PostMapping("/{id}/geraqrcodepix")
    public ResponseEntity<IntegracaoPixResponseDTO> gerarQrCode(@PathVariable Long id) {

        log.debug("Iniciando requisição para gerar QR Code do boleto {}", id);

        Bloqueto bloqueto = bloquetoService
                .findById(id)
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));

        log.debug("Boleto {} encontrado", id);

        // The response fields are read from the instance that save returns, not from the one
        // loaded above, so they match what was stored.
        Bloqueto boleto = bloquetoService.save(integracaoPixReceiver.gerarQrCodePix(bloqueto));

        IntegracaoPixResponseDTO integracaoPixResponseDTO = new IntegracaoPixResponseDTO();
        integracaoPixResponseDTO.setTextoQrCode(boleto.getTextoQrCode());
        integracaoPixResponseDTO.setTxid(boleto.getTxidPix());

        log.debug("Finalizando requisição para gerar QR Code do boleto {}", id);

        return ResponseEntity.ok(integracaoPixResponseDTO);
    }

    /**
     * Only a convênio whose registraBoletoOnline is exactly TRUE passes. Null or false falls
     * through to the EloValidationException at the end. The bank's barcode data is validated, then
     * the barcode and the nosso número with its check digit are copied onto the boleto before the
     * QR step.
     */
    @PostMapping("/{id}/registrageraqrcodepix")
    public ResponseEntity<IntegracaoPixResponseDTO> registrarGerarQrCode(@PathVariable Long id) {
        Bloqueto boleto = bloquetoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));

        if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getRegistraBoletoOnline())) {
            CodigoBarrasDTO codigoBarrasDTO = integracaoBoletoRegistradoReceiver.receiveRequest(boleto);
            // Runs before any field is copied. If it throws, the boleto is neither changed nor
            // saved by this method, although receiveRequest has already been called.
            codigoBarrasDTO.validaDadosCodigoBarras();
            boleto.setCodigoBarras(codigoBarrasDTO);
            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
            boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
            IntegracaoPixResponseDTO integracaoPixResponseDTO = new IntegracaoPixResponseDTO();
            // Read before the QR attempt, so the catch block only checks an already fetched flag.
            Boolean permiteRegistroSemQrCode = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_REGISTRO_SEM_QRCODE);
            // The registration data set above is persisted by this save. If QR generation throws
            // and registration without a QR code is allowed, the catch saves it instead.
            try {
                boleto = bloquetoService.save(integracaoPixReceiver.gerarQrCodePix(boleto));
                integracaoPixResponseDTO.setTextoQrCode(boleto.getTextoQrCode());
                integracaoPixResponseDTO.setTxid(boleto.getTxidPix());
            } catch (Exception e) {
                // When allowed, the failure is logged, the boleto is saved without a QR code and the
                // caller gets 200 with an empty DTO, with no QR text and no txid.
                if (permiteRegistroSemQrCode) {
                    log.error("Erro ao gerar qrCode, porém está permitindo registrar o boleto sem qrcode", e);
                    bloquetoService.save(boleto);
                } else {
                    // When the fallback is not allowed, the original exception propagates and this
                    // method saves nothing, even though the registration call above has completed.
                    throw e;
                }
            }
            return ResponseEntity.ok(integracaoPixResponseDTO);
        }
        // The message carries the convênio id, for example "Convênio 7" for id 7.
        throw new EloValidationException(String.format("O convênio do boleto não está configurado para registro on-line: Convênio %d", boleto.getModeloBloqueto().getConvenio().getId()));
    }

    /**
     * The vencimento path segment is parsed with LocalDate.parse, so it must be in ISO yyyy-MM-dd
     * form. An unparseable value throws DateTimeParseException before the receiver or save runs.
     */
    @PutMapping("/{id}/alterarvencimento/{vencimento}")
    public ResponseEntity<String> alterarVencimento(@PathVariable Long id, @PathVariable String vencimento) {
        Bloqueto bloqueto = bloquetoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));

        bloquetoService.save(integracaoBoletoRegistradoReceiver.updateVencimentoBoleto(bloqueto, LocalDate.parse(vencimento)));
        return ResponseEntity.ok("Boleto alterado com sucesso");
    }

    /**
     * The convênio is looked up first, so an unknown id gives 404 even when all three optional
     * parameters are missing. At least one of e2eId, txid or nossoNumero is then required,
     * otherwise the answer is 400.
     */
    @GetMapping("/consultarpagamentopix/{idConvenio}")
    public ResponseEntity<ConsultaPixResponseDTO> getPagamentoPix(
            @PathVariable Long idConvenio,
            @RequestParam(required = false, name = "e2eId") Optional<String> e2eId,
            @RequestParam(required = false, name = "txid") Optional<String> txid,
            @RequestParam(required = false, name = "nossoNumero") Optional<String> nossoNumero
    ) {

        Convenio convenio = convenioService.findById(idConvenio).orElseThrow(
                () -> new RestException(HttpStatus.NOT_FOUND, String.format("Convênio não encontrado com o id %d.", idConvenio))
        );

        if (txid.isEmpty() && e2eId.isEmpty() && nossoNumero.isEmpty()) {
            throw new RestException(HttpStatus.BAD_REQUEST, "É necessário informar o e2eId, txid ou nossoNumero para consultar.");
        }

        // A RestException from the receiver becomes a 200 response carrying NAO's sigla and the
        // error message, so callers see that failure in the body, not in the status. Any other
        // exception still propagates.
        try {
            return ResponseEntity.ok(integracaoPixReceiver.getPagamentoPix(txid, e2eId, nossoNumero, convenio));
        } catch (RestException e) {
            return ResponseEntity.ok(new ConsultaPixResponseDTO(SimNao.NAO.getSigla(), e.getMessage()));
        }
    }

    /**
     * Answers 200 with an empty body after logging. The convênio id is neither looked up nor
     * checked.
     */
    @GetMapping("/{idConvenio}/webhook")
    public ResponseEntity<Void> getWebHook(@PathVariable Long idConvenio) {
        log.debug("Requisição para validar o  webhook do pix recebida. Convenio: {}", idConvenio);

        return ResponseEntity.ok().build();
    }

    /**
     * Same behaviour as the plain webhook GET, on the /pix path that the POST handler below also
     * uses.
     */
    @GetMapping("/{idConvenio}/webhook/pix")
    public ResponseEntity<Void> getWebHookPix(@PathVariable Long idConvenio) {
        log.debug("Requisição para validar o  webhook do pix recebida. Convenio: {}", idConvenio);

        return ResponseEntity.ok().build();
    }
    /**
     * POST overload of getWebHookPix on the same path as the GET. The raw JSON body is logged in
     * full with toPrettyString, then passed with the convênio id to the context, and the log
     * entity it returns is the response.
     */
    @PostMapping("/{idConvenio}/webhook/pix")
    public ResponseEntity<IntegracaoPixPagoLog> getWebHookPix(@PathVariable Long idConvenio, @RequestBody JsonNode pixPagos) {
        log.debug("Requisição para processar webhook do pix recebida. Convenio: {}. Payload: {}", idConvenio, pixPagos.toPrettyString());

        return ResponseEntity.ok(integracaoPixPagoContext.processarPixPagosWebHook(pixPagos, idConvenio));
    }


    /**
     * Exposed as GET. It starts the batch job and returns 200 as soon as startJob returns. Spring
     * Batch exceptions for invalid parameters, an execution already running, a restart failure or
     * an instance already complete are declared and reach the caller.
     */
    @GetMapping("/atualiza-codigo-barras-boleto-itau")
    public ResponseEntity<Void> updateCodigoBarrasBoleto() throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {
        this.updateCodigoBarrasQRCodeJobStarter.startJob();
        return ResponseEntity.ok().build();
    }

    @GetMapping("{idBoleto}/atualiza-codigo-barras-boleto-itau")
    public ResponseEntity<IntegracaoBoletoPixLog> updateCodigoBarrasUmBoleto(@PathVariable Long idBoleto) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {
        // The DTO from the boleto service goes straight to the Pix receiver, and the
        // IntegracaoBoletoPixLog it returns becomes the response body.
        CodigoBarrasQrCodePixItauDTO codigoBarrasQrCodePixItauDTO =  bloquetoService.findBloquetoNaoPagoAndcnab750arquivodetalhe(idBoleto);
        return ResponseEntity.ok(integracaoPixReceiver.updateCodigoBarrasBoleto(codigoBarrasQrCodePixItauDTO));
    }

}
