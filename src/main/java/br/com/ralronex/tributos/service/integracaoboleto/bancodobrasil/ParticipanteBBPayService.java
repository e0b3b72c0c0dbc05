/*
 * Creates and updates participants in the BBPay API for a convenio. Both public methods first load
 * the Banco do Brasil certificate and the convenio. They then build a ParticipanteBBPayRequestDTO
 * from the input and the convenio, build the participants URL, and send the request through
 * BbUtilsService with the BOLETO_HIBRIDO token operation. BBPay errors are converted to text by
 * tratarErrosBBPay and rethrown with the original status; any other exception becomes a 500.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CertificadoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ParticipanteBBPayDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ParticipanteBBPayRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ParticipanteResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class ParticipanteBBPayService {

    private final ObjectMapper mapper;
    private final BbUtilsService bbUtilsService;
    /**
     * Relative path handed to montarUrlBbPay, optionally followed by a participant id.
     */
    private static final String URL_BBPAY_PARTICIPANTES = "participantes";

    public ParticipanteResponseDTO criarParticipante(ParticipanteBBPayDTO participanteBBPayDTO) {
        // Loaded before the try, so failures here propagate without the BBPay error wrapping.
        CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();
        Convenio convenio = bbUtilsService.getConvenio(participanteBBPayDTO.getIdConvenio());
        try {
            log.info("Iniciando processo de criação do participante: {}", participanteBBPayDTO.getNomeParticipante());
            ParticipanteBBPayRequestDTO participanteDTO = ParticipanteBBPayRequestDTO.from(participanteBBPayDTO, convenio);

            // If the input already has a participant id, the URL targets that participant and
            // carries numeroConvenio; otherwise it is the bare collection path.
            String urlParticipantes = montarUrlParticipantes(participanteBBPayDTO, convenio.getNumeroConvenio());

            JsonNode responseParticipante = bbUtilsService.executarRequisicaoBB(
                    HttpMethod.POST,
                    urlParticipantes,
                    participanteDTO,
                    certificadoBBDTO,
                    IntegracaoTokenOperation.BOLETO_HIBRIDO);
            log.info("Participante criado com sucesso: {}", participanteBBPayDTO.getNomeParticipante());
            // The success message is logged before mapping, so a mapping failure after it still
            // ends as a 500 from the generic handler.
            return mapper.treeToValue(responseParticipante, ParticipanteResponseDTO.class);
        } catch (RestException e) {
            // The new RestException keeps the bank's status and nests the original as its cause.
            String descricaoErros = bbUtilsService.tratarErrosBBPay(e);
            log.error("Erro ao tentar criar participante na API do BBPAY: {}", descricaoErros);
            throw new RestException(
                    e.getStatus(),
                    "Erro ao processar participante na API do BBPAY. Detalhes: " + descricaoErros,
                    e
            );
        } catch (Exception e) {
            log.error("Erro inesperado ao processar participante BBPay: {}", participanteBBPayDTO.getNomeParticipante(), e);
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Returns 204 with no body; the PUT response is not read.
     */
    public ResponseEntity atualizarParticipante(ParticipanteBBPayDTO participanteBBPayDTO) {
        CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();
        Convenio convenio = bbUtilsService.getConvenio(participanteBBPayDTO.getIdConvenio());
        try {
            ParticipanteBBPayRequestDTO participanteDTO = ParticipanteBBPayRequestDTO.from(participanteBBPayDTO, convenio);
            // A missing id is raised as a RestException inside the try. It is therefore caught by
            // the RestException handler below, passed through tratarErrosBBPay and rethrown with
            // status 500. The request DTO has already been built at this point.
            if (!Objects.nonNull(participanteBBPayDTO.getIdParticipante())) {
                throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                        "Parametro Id do participante não informado.");
            }

            // Because the id is present here, this yields participantes/{id} with numeroConvenio
            // in the query.
            String urlParticipantes = montarUrlParticipantes(participanteBBPayDTO, convenio.getNumeroConvenio());
            log.info("Iniciando a atualização do participante: {}", participanteBBPayDTO.getNomeParticipante());
            bbUtilsService.executarRequisicaoBB(
                    HttpMethod.PUT,
                    urlParticipantes,
                    participanteDTO,
                    certificadoBBDTO,
                    IntegracaoTokenOperation.BOLETO_HIBRIDO
            );
            log.info("Participante atualizado com sucesso: {}", participanteBBPayDTO.getNomeParticipante());
            return ResponseEntity.noContent().build();
        } catch (RestException e) {
            String descricaoErros = bbUtilsService.tratarErrosBBPay(e);
            log.error("Erro ao tentar atualizar o participante na API do BBPAY: {} Detalhes: {}", participanteBBPayDTO.getIdParticipante(), descricaoErros);
            throw new RestException(
                    e.getStatus(),
                    "Erro ao processar participante na API do BBPAY. Detalhes: " + descricaoErros,
                    e
            );
        } catch (Exception e) {
            log.error("Erro inesperado ao atualizar o participante BBPay: {}", participanteBBPayDTO.getNomeParticipante(), e);
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Example: id 15 and convenio 123 give the path participantes/15 with query
     * numeroConvenio=123. A null id gives participantes with an empty query map, so no convenio
     * number is sent.
     */
    private String montarUrlParticipantes(ParticipanteBBPayDTO participanteBBPayDTO, String numeroConvenio) {
        Map<String, Object> queryMap = new HashMap<>();
        if (participanteBBPayDTO.getIdParticipante() != null) {
            queryMap.put("numeroConvenio", numeroConvenio);
            return bbUtilsService.montarUrlBbPay(URL_BBPAY_PARTICIPANTES + "/" + participanteBBPayDTO.getIdParticipante(), queryMap);
        } else {
            return bbUtilsService.montarUrlBbPay(URL_BBPAY_PARTICIPANTES, queryMap);
        }
    }

}
