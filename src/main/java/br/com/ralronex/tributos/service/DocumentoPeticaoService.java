/*
 * Handles debt-collection petitions stored as documents. It reads a petition together with its CDA
 * items, cancels petitions one at a time or in batches, builds the print request, and reverts a
 * petition's sent-to-procuradoria state. Every cancel path runs the same local steps:
 * documentoService.cancelarDocumento, then a legal-situation update for each debit parcel linked
 * to the petition. Only cancelarPeticao also notifies the procuradoria, through the optional Feign
 * client. The batch-cancel and revert operations record a problem for each item and carry on
 * instead of stopping at the first failure.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.procuradoria.client.feign.EnviaPeticaoProcuradoriaFeignClient;
import br.com.ralronex.procuradoria.dto.CancelarDocumentoDTO;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.CancelarMultiPeticoesDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoItemPeticaoDTO;
import br.com.ralronex.tributos.dto.ErroCancelarPeticaoDTO;
import br.com.ralronex.tributos.dto.ExtinguirProcessoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.PeticaoProcuradoriaDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.exception.PeticaoNotFoundException;
import br.com.ralronex.tributos.report.loader.PeticaoDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.DocumentoPeticaoRepository;
import br.com.ralronex.tributos.repository.SituacaoDocumentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class DocumentoPeticaoService {

    private final DocumentoPeticaoRepository documentoPeticaoRepository;
    private final DocumentoService documentoService;
    private final DebitoParcelaService debitoParcelaService;
    private final PeticaoDividaAtivaParamLoader peticaoDividaAtivaParamLoader;
    private final SituacaoDocumentoRepository situacaoDocumentoRepository;
    /**
     * Wrapped in Optional so the service can be built without a procuradoria client bean. Only the
     * remote-cancel path needs the client, and it gets it through getProcuradoriaFeignClient.
     */
    private final Optional<EnviaPeticaoProcuradoriaFeignClient> procuradoriaFeignClient;

    private static final Logger log = LoggerFactory.getLogger(DocumentoPeticaoService.class);

    /**
     * Appends every CDA item linked to the petition, cancelled ones included, to the DTO built
     * from the document. An unknown id becomes a validation error.
     */
    public DocumentoDTO findPeticaoDividaAtiva(Long id) {
        Documento documento = documentoService.findOne(id);

        if (Objects.isNull(documento)) throw new EloValidationException("Petição não encontrado");

        DocumentoDTO documentoDTO = DocumentoDTO.from(documento);
        documentoDTO.getDocumentosItensPeticaoDTO().addAll(documentoPeticaoRepository.findAllDocumentoPeticaoCdaByPeticao(documento.getId()));

        return documentoDTO;
    }

    /**
     * Keeps only the items whose certificate is not cancelled. Unlike findPeticaoDividaAtiva, an
     * unknown id raises PeticaoNotFoundException rather than EloValidationException.
     */
    public List<DocumentoItemPeticaoDTO> findDividaAtivaPorPeticao(Long id) {
        Documento documento = documentoService
            .findById(id)
            .orElseThrow(
                () -> new PeticaoNotFoundException("Petição não encontrada"));
        return documentoPeticaoRepository
            .findAllDocumentoPeticaoCdaByPeticao(documento.getId())
            .stream()
            .filter(item -> item.getCanceladoCertidao().equals(Boolean.FALSE))
            .collect(Collectors.toList());
    }

    /**
     * Runs in this order: the document is cancelled, each linked debit parcel has its legal
     * situation updated, and only then is the procuradoria notified.
     */
    public DocumentoDTO cancelarPeticao(Long id, SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        DocumentoDTO peticaoDTO = DocumentoDTO.from(documentoService.cancelarDocumento(id, cancelamentoDocumentoDTO));

        List<DebitoParcelaDTO> listaDebitoParcelaDTO = documentoPeticaoRepository.findDebitoParcelasPorPeticao(id);
        listaDebitoParcelaDTO.forEach(debitoParcelaService::updateSituacaoLegalParcela);

        // Boolean.TRUE.equals also treats a null flag as not sent, so the remote call happens only
        // when the flag is true. A remote failure surfaces after the local steps above have
        // already run.
        if (Boolean.TRUE.equals(peticaoDTO.getEnviadoProcuradoria())) cancelaPeticaoProcuradoria(peticaoDTO);

        return peticaoDTO;
    }

    /**
     * Runs the same local steps as cancelarPeticao but never calls the procuradoria. The batch and
     * process-extinction flows use it because the cancel request comes from the procuradoria side.
     */
    public DocumentoDTO cancelarPeticaoProvindaDoProcuradoria(Long id, SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        DocumentoDTO peticaoDTO = DocumentoDTO.from(documentoService.cancelarDocumento(id, cancelamentoDocumentoDTO));

        List<DebitoParcelaDTO> listaDebitoParcelaDTO = documentoPeticaoRepository.findDebitoParcelasPorPeticao(id);
        listaDebitoParcelaDTO.forEach(debitoParcelaService::updateSituacaoLegalParcela);

        return peticaoDTO;
    }

    /**
     * For example, exercicio 5 and documento 12 give the filter " td.Exercicio = 5 and
     * td.Documento = 12". Both sub-reports reuse that same filter.
     */
    public ImprimirRelatorioDTO buildImpressaoPeticaoDTO(Long id) {
        DocumentoDTO documento = findPeticaoDividaAtiva(id);

        // Checked before intValue is called below, so a petition without a configured report fails
        // with a clear message.
        if (Objects.isNull(documento.getRelatorio()))
            throw new EloValidationException("Relatório não encontrado ou não configurado na petição de dívida ativa");

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(documento.getRelatorio().intValue());
        dto.setModulo(documento.getModulo());
        dto.setTipoRelatorio(TipoRelatorio.fromValue(documento.getTipoRelatorio()));
        dto.setFiltro(String.format(" td.Exercicio = %d and td.Documento = %d", documento.getExercicio(), documento.getDocumento()));
        dto.setListParametros(peticaoDividaAtivaParamLoader.load(documento.getExercicio()));
        dto.setSubReports(createSubReportImprimirPeticao(dto.getFiltro()));

        return dto;
    }

    /**
     * Both sub-reports get the main report's filter, so they print data for the same petition.
     * They are held in a hash set, so their order is not kept.
     */
    private SubReportDTO createSubReportImprimirPeticao(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
            new SubReportItemDTO("Certidao", filtro),
            new SubReportItemDTO("CertidaoProprietario", filtro)
        ));
        return subReportDTO;
    }

    /**
     * The id here belongs to a CDA. Its entidade, exercicio and documento are the key used to find
     * the petitions that include it.
     */
    public List<DocumentoItemPeticaoDTO> findPeticoesVinculadasComCDA(Long id) {
        Documento documento = documentoService.findOne(id);

        if (Objects.isNull(documento)) throw new EloValidationException("Certidão de dívida ativa não encontrado");

        return documentoPeticaoRepository.findPeticaoVinculadaComCDA(documento.getEntidade(), documento.getExercicio(), documento.getDocumento());
    }

    /**
     * Built once per batch and shared by every petition in it. The situation is read by id 2, the
     * motivo becomes the observation, and the requesting user is recorded.
     */
    private SituacaoDocumentoDTO gerarCancelamentoDocumentoDTO(CancelarMultiPeticoesDTO cancelarPeticaoEmLoteProcuradoria) {
        var cancelamentoDocumentoDTO = new SituacaoDocumentoDTO();
        cancelamentoDocumentoDTO.setSituacao(situacaoDocumentoRepository.findOne(2L));
        cancelamentoDocumentoDTO.setObservacao(cancelarPeticaoEmLoteProcuradoria.getMotivo());
        cancelamentoDocumentoDTO.setUsuario(cancelarPeticaoEmLoteProcuradoria.getUsuario());
        return cancelamentoDocumentoDTO;
    }

    /**
     * Checks only that the list is non-null and the motivo is not blank. An empty list passes and
     * produces no errors.
     */
    private void validarCancelamentoDePeticao(CancelarMultiPeticoesDTO cancelarPeticaoEmLote) {
        if(Objects.isNull(cancelarPeticaoEmLote.getPeticoes()))
            throw new EloValidationException("Não foram encontrados os documentos ou exercícios correspondentes");
        if(StringUtils.isBlank(cancelarPeticaoEmLote.getMotivo()))
            throw new EloValidationException("Não foi encontrado o motivo do cancelamento das petições");
    }

    private void adicionarErro(List<ErroCancelarPeticaoDTO> errosCancelarPeticaoDto, PeticaoProcuradoriaDTO peticao,
            String erro) {
        errosCancelarPeticaoDto.add(new ErroCancelarPeticaoDTO(peticao.getNumero(), peticao.getExercicio(), erro));
    }

    /**
     * Any failure, including a missing client, is logged with its stack trace and rethrown as
     * EloValidationException with the same message.
     */
    private void cancelaPeticaoProcuradoria(DocumentoDTO peticaoDTO) {
        try {
            EnviaPeticaoProcuradoriaFeignClient client = getProcuradoriaFeignClient();
            log.debug(String.format("Enviando a petição %s/%s ao procuradoria", peticaoDTO.getDocumento(), peticaoDTO.getExercicio()));
            client.cancelarPeticao(createCancelamentoDTO(peticaoDTO));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new EloValidationException(e.getMessage());
        }
    }

    private CancelarDocumentoDTO createCancelamentoDTO(DocumentoDTO peticaoDTO) {
        CancelarDocumentoDTO cancelamentoDTO = new CancelarDocumentoDTO();
        cancelamentoDTO.setDocumento(peticaoDTO.getDocumento());
        cancelamentoDTO.setExercicio(peticaoDTO.getExercicio());
        cancelamentoDTO.setObservacaoCancelamento(peticaoDTO.getObservacaoCancelamento());
        // The cancelling user comes from SecurityUtils for the current request, not from the
        // petition DTO.
        cancelamentoDTO.setUsuarioCancelamento(SecurityUtils.getUserAise());
        return cancelamentoDTO;
    }

    private EnviaPeticaoProcuradoriaFeignClient getProcuradoriaFeignClient() {
        return procuradoriaFeignClient.orElseThrow(() -> new EloValidationException("Client da procuradoria não esta disponível"));
    }

    /**
     * Looks up and cancels each petition by number and exercise on its own. A failed cancel or a
     * missing document adds an ErroCancelarPeticaoDTO, and the loop moves on to the next petition.
     * An empty result means every petition was cancelled.
     */
    public List<ErroCancelarPeticaoDTO> cancelarPeticaoEmLote(CancelarMultiPeticoesDTO cancelarPeticaoEmLote) {
        this.validarCancelamentoDePeticao(cancelarPeticaoEmLote);
        List<ErroCancelarPeticaoDTO> errosCancelarPeticaoDto = new ArrayList<>();
        SituacaoDocumentoDTO cancelamentoDocumentoDTO = this.gerarCancelamentoDocumentoDTO(cancelarPeticaoEmLote);
        cancelarPeticaoEmLote.getPeticoes().forEach(peticao ->
                documentoService.findDocumentoByNumeroDocumentoExercicioTipo(peticao.getNumero(),
                        peticao.getExercicio()).ifPresentOrElse(documento -> {
                            try {
                                log.debug(String.format(String.format("Iniciando cancelamento do documento %d, peticao %d, exercicio %d e " +
                                                "idPeticao %d", documento.getDocumento(), peticao.getNumero(),
                                        peticao.getExercicio(), peticao.getId())));
                                // Uses the local-only cancel, so the procuradoria that requested
                                // the batch is not called back.
                                this.cancelarPeticaoProvindaDoProcuradoria(documento.getId(), cancelamentoDocumentoDTO);
                            } catch (Exception e) {
                                adicionarErro(errosCancelarPeticaoDto, peticao, "Erro ao cancelar petição: " + e.getMessage());
                            }
                        }, () -> adicionarErro(errosCancelarPeticaoDto, peticao, String.format("Erro ao cancelar petição. Documento" +
                                " não encontrado para número de documento %s e exercício %s", peticao.getNumero(),
                                peticao.getExercicio()))));
         return errosCancelarPeticaoDto;
    }

    /**
     * Cancels the petition found by number and exercise, using a fixed observation and the user
     * from the request. No notice is sent to the procuradoria, and an unknown petition raises a
     * validation error.
     */
    public void cancelarPeticaoProcessoExtinto(ExtinguirProcessoDTO dto) {
        Documento peticao = documentoService.findDocumentoByNumeroDocumentoExercicioTipo(
                dto.getNumeroPeticao(), dto.getExercicio()).orElseThrow(
                        () -> new EloValidationException("Petição não encontrada"));
        SituacaoDocumentoDTO cancelamento = new SituacaoDocumentoDTO();
        cancelamento.setSituacao(situacaoDocumentoRepository.findOne(2L));
        cancelamento.setObservacao("Cancelada por extinção do processo judicial");
        cancelamento.setUsuario(dto.getUsuario());
        cancelarPeticaoProvindaDoProcuradoria(peticao.getId(), cancelamento);
    }

    /**
     * Updates the passed DTOs in place, setting mensagemErro on each one that could not be
     * reverted, and returns that same list. It throws only when every entry carries a message.
     * Because allMatch is true on an empty stream, an empty list also throws, and messages already
     * present on the input count as well.
     */
    public List<PeticaoProcuradoriaDTO> revertEnvioPeticoes(List<PeticaoProcuradoriaDTO> peticoesDTO) {

        peticoesDTO.forEach(peticaoDTO -> this.documentoService.findDocumentoByNumeroDocumentoExercicioTipo(peticaoDTO
                                .getNumero(), peticaoDTO.getExercicio())
                        .ifPresentOrElse((found) -> peticaoToRevert(peticaoDTO, found), () -> peticaoNotReverted(peticaoDTO)));

        if (peticoesDTO.stream().allMatch(p -> StringUtils.isNotBlank(p.getMensagemErro()))) {
            throw new EloValidationException("Não foi possível salvar nenhuma das petições informadas pelo procuradoria " +
                            "no sistema do tributos. Verifique se elas existem ou se possuem alguma inconsistência");
        }

        return peticoesDTO;
    }

    private void peticaoNotReverted(PeticaoProcuradoriaDTO peticaoDTO) {
        String msg = String.format("Não foi possível encontrar a petição %d/%d no tributos para realizar a reversão " +
                "da petição enviada ao procuradoria", peticaoDTO.getNumero(), peticaoDTO.getExercicio());
        peticaoDTO.setMensagemErro(msg);
        log.error(msg);
    }

    /**
     * Clears the sent flag and the send date, then saves. A failure is written to this DTO rather
     * than thrown, so the remaining petitions are still processed.
     */
    private void peticaoToRevert(PeticaoProcuradoriaDTO peticaoDTO, Documento peticao) {
        try {
            peticao.setEnviadoProcuradoria(Boolean.FALSE);
            peticao.setDataEnvioProcuradoria(null);
            this.documentoService.save(peticao, null);
        } catch (Exception e) {
            String msg = String.format("Erro ao reverter a petição enviada ao procuradoria: %s", e.getMessage());
            peticaoDTO.setMensagemErro(msg);
            log.error(msg);
        }
    }
}
