/*
 * Reverses installment agreements in a batch. The filter comes from the schedule's parameters with
 * the end date forced to today; matching agreements are read in a single page, each becomes a
 * reversal request carrying the filter's origin flag and reason, and each is sent to the reversal
 * web service in turn. The list of results, successful or not, is then passed to the notifier that
 * accepts the routine. Everything runs synchronously on the caller's thread.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.ws.AiseEstornoParcelamentoService;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class EstornoParcelamentoExecutor extends AgendamentoRotinaExecutorImpl {

    private final ParcelamentoService parcelamentoService;
    private final AiseEstornoParcelamentoService aiseEstornoParcelamentoService;
    private final List<AgendamentoRotinaNotifier> notifiers;

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.ESTORNO_PARCELAMENTO.equals(agendamentoRotina.getRotina());
    }

    @Override
    public void execute(AgendamentoRotina agendamentoRotina) {
        FiltroEstornoParcelamentoEmLoteDTO filtro = (FiltroEstornoParcelamentoEmLoteDTO) this.parseFilter(agendamentoRotina.getParametros());
        // Only page 0 with up to 999 agreements is read; any further matches are not reversed in
        // this run.
        List<AiseEstornoParcelamentoDTO> estornos = parcelamentoService.filtroEstornoParcelamentoEmLote(filtro, PageRequest.of(0, 999))
                .map(estorno -> buildAiseEstornoParcelamentoDTO(estorno, filtro)).getContent();
        // The returned list has the same size and order as the input, with failed entries left as
        // built.
        estornos = estornarParcelamentoEmLote(estornos);
        // getNotifier throws RestException when no notifier accepts the routine, and by then the
        // reversals have already been sent.
        getNotifier(agendamentoRotina).notify(agendamentoRotina, estornos);
    }

    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        return this.notifiers;
    }

    @Override
    protected Object parseFilter(Map<String, String> param) {
        FiltroEstornoParcelamentoEmLoteDTO filtros = new FiltroEstornoParcelamentoEmLoteDTO();
        param.forEach((key,value) -> this.setField(filtros,key,value));
        // Set after the parameters are applied, so any end date supplied by the schedule is
        // replaced with today's date.
        filtros.setDataDoFimDoParcelamento(LocalDate.now());
        return filtros;
    }

    private AiseEstornoParcelamentoDTO buildAiseEstornoParcelamentoDTO(EstornoParcelamentoEmLoteDTO estorno, FiltroEstornoParcelamentoEmLoteDTO filtro) {
        AiseEstornoParcelamentoDTO dto = new AiseEstornoParcelamentoDTO();
        dto.setIdParcelamento(estorno.getIdParcelamento());
        // The filter's estornaOrigem value is copied into the request's retornaOrigem field.
        dto.setRetornaOrigem(filtro.getEstornaOrigem());
        dto.setMotivo(filtro.getMotivo());
        return dto;
    }

    /**
     * Each request is sent one at a time. On success the service's response replaces the entry; on
     * any exception the error is logged and the original request is kept, so one failure does not
     * stop the rest.
     */
    public List<AiseEstornoParcelamentoDTO> estornarParcelamentoEmLote(List<AiseEstornoParcelamentoDTO> estornos) {
        return estornos.stream().map(estorno -> {
            try{
                estorno = aiseEstornoParcelamentoService.estornarParcelamento(estorno);
            } catch(Exception e){
                log.error("Não foi possível estornar o contrato {}. Retorno do WebService: {}", estorno.getIdParcelamento(), e.getMessage(), e);
            }
            return estorno;
        }).collect(Collectors.toList());
    }

}
