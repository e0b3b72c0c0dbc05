/*
 * Issues a new cota única boleto for a debit and lists the cota única payment options for a
 * filter. geraBoleto loads the debit and rejects it if it is parcelado or reparcelado. It then
 * converts every parcel to a DTO and builds a GeraBoletoDTO. It hands that to GeraBoletoService,
 * takes the first generated boleto and adds a print URL from AisePdfService before returning it.
 * Because of the class-level @Transactional, each public method runs in one transaction, so the
 * lookup and the generation share that transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.FiltroFormaPagamentoRequestDTO;
import br.com.ralronex.tributos.dto.FormaPagamentoResponseDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.rest.dto.GeraCotaUnicaRequestDTO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional
public class CotaUnicaVencidaService {

    private final DebitoRepository debitoRepository;
    private final GeraBoletoService geraBoletoService;
    private final AisePdfService aisePdfService;
    private final ModeloBoletoService modeloBoletoService;

    /**
     * The payment type is fixed to COTA_UNICA; the other query arguments come straight from the
     * filter fields.
     */
    public List<FormaPagamentoResponseDTO> findFormasPagamentoFromDebito(FiltroFormaPagamentoRequestDTO filtro) {
        return debitoRepository.findFormasPagamentoPorTipo(TipoFormaPagamento.COTA_UNICA, filtro.getEntidade(), filtro.getExercicio(), filtro.getTipoCadastro(), filtro.getCadastroGeral(), filtro.getDivida(), filtro.getSubdivida());
    }

    /**
     * Throws EloValidationException when the debit id is not found, the debit is parcelado or
     * reparcelado, or generation returns nothing.
     */
    public BloquetoDTO geraBoleto(GeraCotaUnicaRequestDTO geraCotaUnicaRequestDTO) {
        Debito debito = debitoRepository.findById(geraCotaUnicaRequestDTO.getIdDebito())
                .orElseThrow(() -> new EloValidationException("Debito não encontrado"));
        // Either flag being true blocks generation.
        if (debito.getParcelado().equals(true) || debito.getReparcelado().equals(true)) {
            throw new EloValidationException("Não é possivel gerar cota única vencida, pois o débito já foi parcelado.");
        }
        // Every parcel of the debit is included, and each DTO is tagged with the debit id from the
        // request.
        List<DebitoParcelaDTO> debitoParcelaDTOS = debito.getParcelas().stream()
                .map(debitoParcela -> DebitoParcelaDTO.convertBoleto(debitoParcela, geraCotaUnicaRequestDTO.getIdDebito()))
                .collect(Collectors.toList());

        GeraBoletoDTO geraBoletoDTO = getGeraBoletoDTO(geraCotaUnicaRequestDTO, debito, debitoParcelaDTOS);
        List<Bloqueto> listBloqueto = geraBoletoService.geraBoleto(geraBoletoDTO, geraCotaUnicaRequestDTO.getIdFormaPagamento(), Boolean.TRUE);
        // A null list and an empty list are both treated as a generation failure.
        if (Objects.isNull(listBloqueto) || listBloqueto.isEmpty()) {
            throw new EloValidationException("Erro ao tentar gerar o boleto de cota única.");
        }
        // findFirst makes the lazy map run for the first boleto only. The PDF URL is therefore
        // fetched once, and any other generated boletos are neither converted nor returned.
        return listBloqueto.stream().map(
                boleto -> {
                    BloquetoDTO boletoDTO = boleto.toBloquetoDTO();
                    boletoDTO.setUrlImpressao(aisePdfService.fetchBloquetoByExercicio(boletoDTO.getBloqueto(), boletoDTO.getExercicioBloqueto()));
                    return boletoDTO;
                })
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Erro ao tentar gerar url de impressão do boleto."));
    }

    /**
     * Exercise and user come from the debit, while due date, observation and process year and
     * number come from the request. The boleto model comes from the sequence configuration in
     * ModeloBoletoService.
     */
    private GeraBoletoDTO getGeraBoletoDTO(GeraCotaUnicaRequestDTO geraCotaUnicaRequestDTO, Debito debito, List<DebitoParcelaDTO> debitoParcelaDTOS) {
        ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.COTA_UNICA);
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setExercicio(debito.getExercicio());
        geraBoletoDTO.setDataVencimento(geraCotaUnicaRequestDTO.getDataVencimento());
        geraBoletoDTO.setUsuario(debito.getUsuario());
        geraBoletoDTO.setDebitos(debitoParcelaDTOS);
        geraBoletoDTO.setObservacao(geraCotaUnicaRequestDTO.getObservacao());
        geraBoletoDTO.setAnoProcesso(geraCotaUnicaRequestDTO.getAnoProcesso());
        geraBoletoDTO.setNumeroProcesso(geraCotaUnicaRequestDTO.getNumeroProcesso());
        // Marks the request as a regeneration of a cota única.
        geraBoletoDTO.setRegerarCotaUnicaVencida(Boolean.TRUE);
        geraBoletoDTO.setModeloBoleto(modeloBoleto);
        return geraBoletoDTO;
    }

}
