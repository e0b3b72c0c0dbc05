/*
 * Exposes REST endpoints under /api/protesto for protest records: listing and paging, generating
 * and printing documents, cancelling, submitting titles to CRA and CenprotMS and querying their
 * status, and checking debtor divergences before a remessa. Each handler only looks up entities,
 * unpacks the request body and wraps the service result in a ResponseEntity; the business logic
 * lives in the injected services and job starters. Batch work (remessa generation, CenprotMS batch
 * submission, async status queries, batch cancellation) goes to job starters or the async service.
 * Of these, only the async status query returns job details to the caller. The class keeps no
 * state of its own besides its dependencies.
 */
package br.com.ralronex.tributos.resource.documento.protesto;

import br.com.ralronex.tributos.batch.cenprotms.consultarprotesto.ConsultarProtestoCenprotMSJobStarter;
import br.com.ralronex.tributos.batch.cenprotms.gerarprotesto.GerarProtestoCenprotMSJobStarter;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.CancelarProtestosEmLoteDTO;
import br.com.ralronex.tributos.dto.DivergenciaDevedorRemessaDTO;
import br.com.ralronex.tributos.dto.ExcluirDocumentosProtestoEmLoteDTO;
import br.com.ralronex.tributos.dto.FalhaRemocaoDocumentoDTO;
import br.com.ralronex.tributos.dto.GeraDocumentoAgrupadoRequest;
import br.com.ralronex.tributos.dto.GerarProtestoRemessaDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.LoteBatchInstanceDTO;
import br.com.ralronex.tributos.dto.ProtestoDTO;
import br.com.ralronex.tributos.dto.RegistrarDecisaoDivergenciaDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.VerificarDivergenciasDevedoresDTO;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.dto.cenprot.GerarProtestoCenprotMSDTO;
import br.com.ralronex.tributos.dto.documento.GeracaoDocumentoSimplificadoRequest;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRetornoConsultaTituloDTO;
import br.com.ralronex.tributos.enums.cenprot.TipoSistemaProtesto;
import br.com.ralronex.tributos.params.FileProtestoParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ParametroProtestoService;
import br.com.ralronex.tributos.service.ProtestoAsyncService;
import br.com.ralronex.tributos.service.ProtestoRemessaDivergenciaDevedorService;
import br.com.ralronex.tributos.service.ProtestoRemessaDivergenciaHistoricoService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.batch.protesto.GerarProtestoRemessaJobStarter;
import br.com.ralronex.tributos.service.cenprotms.CenprotMSService;
import br.com.ralronex.tributos.service.documento.DocumentoProtestoService;
import br.com.ralronex.tributos.service.integracaoprotestocra.IntegracaoProtestoCraService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.EntityNotFoundException;
import javax.validation.Valid;
import javax.xml.bind.JAXBException;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates one constructor over every field, final or not, so the four non-final
 * dependencies declared below are injected through it as well; adding or reordering a field
 * changes that constructor's signature.
 */
@AllArgsConstructor
@RestController
@RequestMapping("/api/protesto")
public class ProtestoResource {

    private final ProtestoService protestoService;

    private final ProtestoAsyncService protestoAsyncService;

    private final DocumentoProtestoService documentoProtestoService;

    private final GerarProtestoRemessaJobStarter gerarProtestoRemessaJobStarter;

    private final ProtestoRemessaDivergenciaDevedorService protestoRemessaDivergenciaDevedorService;

    private final ProtestoRemessaDivergenciaHistoricoService protestoRemessaDivergenciaHistoricoService;

    private final IntegracaoProtestoCraService integracaoProtestoCraService;

    private CenprotMSService cenprotMSService;

    private GerarProtestoCenprotMSJobStarter gerarProtestoCenprotMSJobStarter;

    private ParametroProtestoService parametroProtestoService;

    private ConsultarProtestoCenprotMSJobStarter consultarProtestoCenprotMSJobStarter;

    @GetMapping("/lotes-protesto")
    public ResponseEntity<Page<LoteBatchInstanceDTO>> getTarefas(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        // search is optional here, so a missing parameter arrives as null and Optional.ofNullable
        // turns it into Optional.empty() for the service; Spring builds pageable from the page,
        // size and sort query parameters.
        return ResponseEntity.ok(protestoService.getLoteProtestos(Optional.ofNullable(search), pageable));
    }

    @GetMapping("/search")
    public ResponseEntity<Page<ProtestoDTO>> findAllProtestos(@RequestParam Optional<String> search, Pageable pageable) {
        // Unlike the lot listing above, Spring binds the parameter directly as Optional<String>,
        // so an absent search already arrives as Optional.empty().
        return ResponseEntity.ok(protestoService.getProtestos(search, pageable));
    }

    @GetMapping("/lote-protesto/{idLote}")
    public ResponseEntity<LoteBatchInstanceDTO> findLoteProtestosByIdJob(@PathVariable Long idLote) {
        return ResponseEntity.ok(protestoService.findLoteProtestosByIdJob(idLote));
    }

    @GetMapping("/protestos-lote/{idLote}")
    public ResponseEntity<Page<ProtestoDTO>> findProtestosByLote(@PathVariable Long idLote, Pageable pageable) {
        return ResponseEntity.ok(protestoService.findProtestosByLote(idLote, pageable));
    }

    @PostMapping("/gerar-documentos-agrupados")
    public ResponseEntity<Void> agruparDocumentosProtesto(@RequestBody GeraDocumentoAgrupadoRequest request) {
        documentoProtestoService.agruparDocumentoEnvioCRA(request);
        // Returns an empty 200 once the grouping call returns; any failure reaches the caller only
        // as an exception from the service.
        return ResponseEntity.ok().build();
    }

    @PostMapping("/gerar-certidao-protesto")
    public ResponseEntity<Void> geraCertidaoProtesto(@RequestBody List<Long> protestos) throws IOException {
        // The body is a plain JSON array of protest ids, for example [10, 11]; an IOException from
        // the service propagates out of the handler.
        documentoProtestoService.gerarCertidaoProtesto(protestos);
        return ResponseEntity.ok().build();
    }


    @PostMapping("/gerar-termo-protesto")
    public ResponseEntity<UUID> gerarTermoProtesto(@Valid @RequestBody FileProtestoParams params) throws IOException {
        // @Valid makes Spring reject a params body that breaks its constraints before the service
        // runs; only the protest id and reference date are passed on, and the UUID the service
        // returns is sent back as the body.
        return ResponseEntity.ok(documentoProtestoService.gerarTermoProtesto(params.getIdProtesto(), params.getDataReferencia()));
    }

    @PostMapping("/gerar-remessa")
    public ResponseEntity<Void> gerarRemessa(@RequestBody GerarProtestoRemessaDTO gerarProtestoRemessaDTO) {
        // Only starts the remessa job; the 200 response carries no job id, so this response gives
        // the caller nothing to track the run with.
        gerarProtestoRemessaJobStarter.startJob(gerarProtestoRemessaDTO);
        return ResponseEntity.ok().build();
    }

    /**
     * Overloaded with the method of the same name below: this one takes a UUID path variable and
     * the other a Long, and their different routes keep Spring's mappings apart.
     */
    @GetMapping("/print-protesto-by-id-termo-s3/{idTermoProtestoS3}")
    public ResponseEntity<String> printDocumentoAgrupadoProtesto(@PathVariable UUID idTermoProtestoS3) {
        return ResponseEntity.ok(documentoProtestoService.getUrlAssinada(idTermoProtestoS3));
    }

    @GetMapping("/print-certidao-protesto/{idProtesto}")
    public ResponseEntity<String> printCertidaoProtesto(@PathVariable Long idProtesto) {
        return ResponseEntity.ok(documentoProtestoService.getUrlCertidaoProtesto(idProtesto));
    }

    @GetMapping("/print-protesto/{idProtesto}")
    public ResponseEntity<String> printDocumentoAgrupadoProtesto(@PathVariable Long idProtesto) {
        return ResponseEntity.ok(protestoService.getUrlArquivoAgrupadoProtesto(idProtesto));
    }

    @GetMapping("/{idProtesto}/status-cra")
    public ResponseEntity<CraRetornoConsultaTituloDTO> consultarProtestoCra(@PathVariable Long idProtesto) throws MalformedURLException, JAXBException, RemoteException {
        // orElseThrow() with no supplier throws NoSuchElementException for an unknown id, unlike
        // the CenprotMS submission endpoint, which throws EntityNotFoundException with a message.
        Protesto protesto = protestoService.findById(idProtesto).orElseThrow();
        CraRetornoConsultaTituloDTO craRetornoConsultaTituloDTO = integracaoProtestoCraService.consultarRemessa(protesto);
        return ResponseEntity.ok(craRetornoConsultaTituloDTO);
    }

    @PatchMapping("/cancelar/{idProtesto}")
    public ResponseEntity<String> cancelarProtesto(@PathVariable("idProtesto") Long idProtesto) {
        return ResponseEntity.ok(protestoService.cancelarProtesto(idProtesto));
    }

    @PostMapping("/cancelar-em-lote")
    public ResponseEntity<Void> cancelarProtestosEmLote(@RequestBody @Valid CancelarProtestosEmLoteDTO dto) {
        // The current user is read on the request thread and passed with the DTO, so the
        // cancellation service receives the user explicitly instead of reading the security
        // context itself.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        protestoAsyncService.cancelarProtestosEmLote(dto, user);
        // Answers 202 Accepted with no body as soon as the service call returns.
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/excluir-documentos-em-lote")
    public ResponseEntity<List<FalhaRemocaoDocumentoDTO>> excluirDocumentosGeradosEmLote(@RequestBody @Valid ExcluirDocumentosProtestoEmLoteDTO dto) {
        // Failures the service reports come back as list entries in a 200 response, not as an
        // error status, so callers must inspect the body.
        return ResponseEntity.ok(documentoProtestoService.excluirDocumentosGeradosEmLote(dto.idsProtesto()));
    }

    @GetMapping("/verifica-debitos-baixados/{idProtesto}")
    public ResponseEntity<Void> verificaDebitosBaixados(@PathVariable("idProtesto") Long idProtesto) {
        // Returns an empty 200; the result of the check reaches the caller only if the service
        // throws.
        protestoService.verificaDebitosBaixados(idProtesto);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/imprimir-documento-anuencia")
    public ResponseEntity<ImpressaoDTO> imprimirDocumentoAnuencia(@RequestBody @Valid GeracaoDocumentoSimplificadoRequest request) {
        return ResponseEntity.ok(protestoService.imprimeDocumentoAnuencia(request));
    }

    /**
     * Endpoint para envio individual de título ao CenprotMS
     * @param idProtesto ID do protesto para envio
     * @return Resultado do envio
     */
    @PostMapping("/enviar-cenprotms/{idProtesto}")
    public ResponseEntity<CenprotMSRetornoDTO> enviarProtestoCenprotMS(@PathVariable Long idProtesto) {
        // A missing id raises EntityNotFoundException with the id in its message, for example
        // "Protesto com id 42 não encontrado para envio ao CenprotMS".
        Protesto protesto = protestoService.findById(idProtesto)
                .orElseThrow(() -> new EntityNotFoundException(
                    String.format("Protesto com id %d não encontrado para envio ao CenprotMS", idProtesto)));

        CenprotMSRetornoDTO retorno = cenprotMSService.enviarTitulo(protesto);
        return ResponseEntity.ok(retorno);
    }

    /**
     * Endpoint para envio de lote de títulos ao CenprotMS
     * @param dto Dados para geração do lote
     * @return Confirmação de início do processamento
     */
    @PostMapping("/enviar-lote-cenprotms")
    public ResponseEntity<Void> enviarLoteCenprotMS(@RequestBody @Valid GerarProtestoCenprotMSDTO dto) {
        // Like the remessa endpoint, this only starts the job and returns 200 without job
        // information.
        gerarProtestoCenprotMSJobStarter.startJob(dto);
        return ResponseEntity.ok().build();
    }

    /**
     * Endpoint para consultar status de um título no CenprotMS
     * @param idProtesto ID do protesto
     * @return Status atual do título no CenprotMS
     */
    @GetMapping("/{idProtesto}/status-cenprotms")
    public ResponseEntity<CenprotMSRetornoDTO> consultarProtestoCenprotMS(@PathVariable Long idProtesto) {
        // Same lookup as the CRA status query: an unknown id throws NoSuchElementException before
        // CenprotMS is contacted.
        Protesto protesto = protestoService.findById(idProtesto).orElseThrow();
        CenprotMSRetornoDTO retorno = cenprotMSService.consultarTitulo(protesto);
        return ResponseEntity.ok(retorno);
    }

    /**
     * Endpoint para consulta em lote do status de títulos no CenprotMS (processamento síncrono)
     * @param request Map contendo a lista de IDs dos protestos
     * @return Status atual dos títulos no CenprotMS
     */
    @PostMapping("/consultar-lote-status")
    public ResponseEntity<List<CenprotMSRetornoDTO>> consultarLoteStatus(@RequestBody Map<String, List<Long>> request) {
        // The body is an untyped map, so only the "idsProtesto" key is read and others are
        // ignored; for a body such as {"idsProtesto": [5, 7]} the list [5, 7] is used, and a body
        // without the key yields null here.
        List<Long> idsProtesto = request.get("idsProtesto");

        // All protests are loaded before any CenprotMS query, so a loading failure ends the
        // request before any remote call is made.
        List<Protesto> protestos = protestoService.findAllOrThrow(idsProtesto);

        // The request waits until the service has queried every title in the list.
        List<CenprotMSRetornoDTO> resultados = cenprotMSService.consultarTitulos(protestos);

        return ResponseEntity.ok(resultados);
    }

    /**
     * Endpoint para consulta em lote do status de títulos no CenprotMS (processamento assíncrono)
     * @param request Map contendo a lista de IDs dos protestos
     * @return Informações do job criado
     */
    @PostMapping("/consultar-lote-status-async")
    public ResponseEntity<Map<String, Object>> consultarLoteStatusAsync(@RequestBody Map<String, List<Long>> request) {
        // Same body contract as the synchronous query, but the ids go straight to the job starter
        // without being loaded here, so ids are not checked against existing protests at this
        // point.
        List<Long> idsProtesto = request.get("idsProtesto");

        JobExecution jobExecution = consultarProtestoCenprotMSJobStarter.startConsultaJob(idsProtesto);

        Map<String, Object> response = new HashMap<>();
        // The response has three keys: jobId, status as the Spring Batch status name at the time
        // the starter returned (for example STARTING or COMPLETED), and a fixed message text.
        response.put("jobId", jobExecution.getId());
        response.put("status", jobExecution.getStatus().toString());
        response.put("message", "Consulta iniciada em background. Você será notificado quando concluída.");

        return ResponseEntity.ok(response);
    }

    /**
     * Endpoint para obter qual sistema de protesto está ativo
     * @return Sistema de protesto ativo
     */
    @GetMapping("/sistema-ativo")
    public ResponseEntity<TipoSistemaProtesto> getSistemaProtestoAtivo() {
        // Returns whichever protest system the parameter service reports as active, as a
        // TipoSistemaProtesto value.
        return ResponseEntity.ok(parametroProtestoService.getSistemaProtestoAtivo());
    }

    /**
     * Endpoint para verificar se o CenprotMS está disponível
     * @return true se o CenprotMS está disponível
     */
    @GetMapping("/cenprotms-disponivel")
    public ResponseEntity<Boolean> isCenprotMSDisponivel() {
        // The Boolean answer comes from the CenprotMS service and is returned as the body with
        // status 200.
        return ResponseEntity.ok(cenprotMSService.isCenprotMSDisponivel());
    }

    @PostMapping("/verificar-divergencias-devedores")
    public ResponseEntity<List<DivergenciaDevedorRemessaDTO>> verificarDivergenciasDevedores(
            @RequestBody VerificarDivergenciasDevedoresDTO dto) {
        // Unlike the decision endpoint below, this body has no @Valid, so the DTO is not
        // bean-validated before its ids reach the service.
        return ResponseEntity.ok(protestoRemessaDivergenciaDevedorService.verificarDivergencias(dto.getIdsProtesto()));
    }

    @PostMapping("/registrar-decisao-divergencia")
    public ResponseEntity<Void> registrarDecisaoDivergencia(@RequestBody @Valid RegistrarDecisaoDivergenciaDTO dto) {
        // One decision value is passed together with the whole list of divergences from the same
        // request.
        protestoRemessaDivergenciaHistoricoService.registrarDecisao(dto.getDivergencias(), dto.getDecisao());
        return ResponseEntity.ok().build();
    }

}
