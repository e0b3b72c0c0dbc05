/*
 * Handles the reply to a title lookup. A null or empty list yields an error result; otherwise only
 * the first entry's status builds the result. On success it reloads the protest, appends
 * occurrences not yet recorded, maps the returned status code to a local situation, and moves the
 * protest there when the mapper allows. The protest is saved only when one of these steps changed
 * it.
 */
package br.com.ralronex.tributos.service.cenprotms.processor;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoOcorrenciaCenprot;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;
import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloResponseData;
import br.com.ralronex.tributos.integration.cenprotms.generated.OcorrenciaConsultar;
import br.com.ralronex.tributos.integration.cenprotms.generated.StatusResponse;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.cenprotms.CenprotMSStatusMapper;
import br.com.ralronex.tributos.service.cenprotms.builder.CenprotMSRetornoBuilder;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class ConsultaResponseProcessor implements CenprotMSResponseProcessor<List<ConsultarTituloResponseData>> {

    /**
     * Static instances, built directly rather than injected, shared by every instance of this
     * processor.
     */
    private static final CenprotMSStatusMapper statusMapper = new CenprotMSStatusMapper();
    private static final CenprotMSRetornoBuilder retornoBuilder = new CenprotMSRetornoBuilder();

    private final ProtestoService protestoService;

    @Override
    public CenprotMSRetornoDTO processar(Protesto protesto, List<ConsultarTituloResponseData> responseList) {
        if (!isResponseListValida(responseList)) {
            // This error result carries neither status nor response data.
            return retornoBuilder.criarRetornoErro(protesto, "Título não encontrado no CENPROTMS");
        }

        // Entries after the first are ignored.
        ConsultarTituloResponseData response = responseList.getFirst();
        StatusResponse status = response.getResposta();

        CenprotMSRetornoDTO retorno = retornoBuilder.criarRetornoComStatus(protesto, status, response);

        // On failure or a null status the builder's message is returned unchanged and the protest
        // is not touched.
        if (status != null && status.isStatus()) {
            processarConsultaSucesso(protesto, response, retorno);
        }

        return retorno;
    }

    @Override
    public ProcessorType getTipo() {
        return ProcessorType.CONSULTA_TITULO;
    }

    private void processarConsultaSucesso(Protesto protesto,
                                          ConsultarTituloResponseData response,
                                          CenprotMSRetornoDTO retorno) {
        // Set before the situation step, so a change description is appended to this text, e.g.
        // "Consulta realizada com sucesso - <description>".
        retorno.setMensagem("Consulta realizada com sucesso");

        // When the id is not found, the object passed in is used instead, so the changes and the
        // save apply to that instance.
        Protesto protestoManaged = protestoService.findById(protesto.getId())
                                                  .orElse(protesto);

        boolean ocorrenciasAdicionadas = atualizarOcorrencias(protestoManaged, response.getOcorrencia());
        String statusCenprotMS = extrairStatusDaResposta(response);

        boolean situacaoAtualizada = false;
        // A null status code skips the situation step entirely.
        if (statusCenprotMS != null) {
            situacaoAtualizada = prepararAtualizacaoSituacao(protestoManaged, statusCenprotMS, retorno);
        }

        // The save is skipped when the occurrence step and the situation step both made no change.
        if (ocorrenciasAdicionadas || situacaoAtualizada) {
            protestoService.save(protestoManaged, null);
        }
    }

    private boolean prepararAtualizacaoSituacao(Protesto protesto,
                                                String statusCenprotMS,
                                                CenprotMSRetornoDTO retorno) {
        SituacaoProtestoCenprotMS situacaoAtual = protesto.getSituacaoCenprotMS();
        SituacaoProtestoCenprotMS novaSituacao = statusMapper.mapearStatusCenprotMS(statusCenprotMS);

        if (statusMapper.deveAtualizarSituacao(situacaoAtual, novaSituacao)) {
            protesto.setSituacaoCenprotMS(novaSituacao);
            String descricaoMudanca = statusMapper.obterDescricaoMudanca(situacaoAtual, novaSituacao);
            retorno.setMensagem(retorno.getMensagem() + " - " + descricaoMudanca);
            return true;
        }

        return false;
    }

    private boolean atualizarOcorrencias(Protesto protesto, List<OcorrenciaConsultar> ocorrenciasConsulta) {
        // Null or empty occurrence data counts as no change.
        if (ocorrenciasConsulta == null || ocorrenciasConsulta.isEmpty()) {
            return false;
        }

        List<ProtestoOcorrenciaCenprot> existentes = protesto.getOcorrenciasCenprot();
        boolean adicionou = false;

        for (OcorrenciaConsultar ocorrencia : ocorrenciasConsulta) {
            // The service's date text must match the Brazilian slash date-time format; otherwise
            // DateTimeParseException propagates out of processar.
            LocalDateTime dataHoraParsed = LocalDateTime.parse(ocorrencia.getDataHora(),
                    DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS_COMPLETO);

            // An occurrence counts as recorded when both its timestamp and its status code match
            // an existing entry, so repeated lookups do not duplicate entries. Existing entries
            // need a non-null date and status for this comparison.
            boolean jaExiste = existentes.stream()
                    .anyMatch(e -> e.getDataHora().equals(dataHoraParsed) &&
                            e.getStatus().getStatusCenprotMS().equals(ocorrencia.getStatus()));

            if (!jaExiste) {
                // Adds to the list returned by getOcorrenciasCenprot, passing the raw date text
                // rather than the parsed value.
                existentes.add(ProtestoOcorrenciaCenprot.from(
                        protesto,
                        ocorrencia.getDataHora(),
                        ocorrencia.getStatus(),
                        ocorrencia.getIrregularidade(),
                        ocorrencia.getMensagem()
                ));
                adicionou = true;
            }
        }

        return adicionou;
    }

    private String extrairStatusDaResposta(ConsultarTituloResponseData response) {
        if (response == null) {
            return null;
        }
        // Reached only after processar confirmed a non-null status, so getResposta is not null
        // here; the code itself may be null.
        return response.getResposta().getCodigo();
    }

    /**
     * Public and static, so callers can run the same check before calling processar.
     */
    public static boolean isResponseListValida(List<ConsultarTituloResponseData> responseList) {
        return responseList != null && !responseList.isEmpty();
    }
}
