/*
 * Reverses a recorded debt cancellation, either per installment or per tax item. Both public
 * methods load the cancellation through getCancelamentoDebito and pass it to estornar. estornar
 * refuses cancellations that touch logically deleted records, validates today's date for the
 * entity, and runs any state-specific validator. It then marks the matching items as reversed and
 * either restores values and status (tax mode) or only reopens the installment status (installment
 * mode). Finally it saves the cancellation and writes one observation per affected debt. State
 * validators arrive as an injected list, and the first one accepting the main entity's federation
 * unit is used.
 */
package br.com.ralronex.tributos.service.cancelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.repository.cancelamento.CancelamentoDebitoRepository;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.ValidaCancelamentoPorEstado;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EstornoCancelamentoDebitoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoCancelamentoDebitoService.class);

    /**
     * Observation text longer than this is cut by StringUtils.abbreviate to this length, ending
     * with "...".
     */
    private static final Integer MAX_WIDTH_OBSERVACAO = 1000;

    private final CancelamentoDebitoRepository cancelamentoDebitoRepository;
    private final DebitoTributoService debitoTributoService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final EntidadeServiceImpl entidadeService;
    /**
     * Spring fills this with every ValidaCancelamentoPorEstado bean, and
     * getValidadorEstornoPorEstado picks from it in list order.
     */
    private final List<ValidaCancelamentoPorEstado> validadoresEstornoPorEstado;

    /**
     * Installment mode expands each requested installment into every cancellation item it matches
     * (one per tax) and copies the installment's reason, process and date into each entry. An
     * installment that matches no item adds nothing. porTributo is false, so estornar only reopens
     * status and leaves values unchanged.
     */
    public CancelamentoDebitoDTO estornarPorParcela(CancelamentoDebitoPk cancelamentoDebitoPk,
                                                    List<CancelamentoDebitoParcelaDTO> parcelas) {
        CancelamentoDebito cancelamentoDebito = getCancelamentoDebito(cancelamentoDebitoPk);

        List<CancelamentoDebitoTributoDTO> tributos = new ArrayList<>();
        parcelas.forEach(parcela -> cancelamentoDebito.getItens().stream()
                .filter(parcela::equalsCancelamentoDebitoItem)
                .forEach(cancelamentoDebitoItem -> {
                    CancelamentoDebitoTributoDTO tributo = CancelamentoDebitoTributoDTO.from(cancelamentoDebitoItem);
                    tributo.setObservacao(parcela.getObservacao());
                    tributo.setIdProcesso(parcela.getIdProcesso());
                    tributo.setExercicioProcesso(parcela.getExercicioProcesso());
                    tributo.setDataEstorno(parcela.getDataEstorno());
                    tributos.add(tributo);
                }));

        return estornar(cancelamentoDebito, tributos, Boolean.FALSE);
    }

    /**
     * Tax mode uses the caller's entries as given, and porTributo true makes estornar also add
     * values back.
     */
    public CancelamentoDebitoDTO estornarPorTributo(CancelamentoDebitoPk cancelamentoDebitoPk,
                                                 List<CancelamentoDebitoTributoDTO> tributos) {
        CancelamentoDebito cancelamentoDebito = getCancelamentoDebito(cancelamentoDebitoPk);
        return estornar(cancelamentoDebito, tributos, Boolean.TRUE);
    }

    private CancelamentoDebitoDTO estornar(CancelamentoDebito cancelamentoDebito,
                               List<CancelamentoDebitoTributoDTO> tributos, Boolean porTributo) {
        // The whole operation is refused before any change when the repository reports logically
        // deleted records for this cancellation.
        if (this.cancelamentoDebitoRepository.possuiCadastroComExclusaoLogica(
                cancelamentoDebito.getId().getEntidade(),cancelamentoDebito.getId().getExercicio(),
                cancelamentoDebito.getId().getId())) {
            throw new EloValidationException("Este cancelamento não pode ser estornado por possuir débito(s) de " +
                    "cadastro(s) em Exclusão Lógica");
        }

        // Date and state checks run before any item is modified, so a rejection leaves everything
        // untouched.
        validaDataMovimentacaoService.validaMesEDia(cancelamentoDebito.getId().getEntidade(), LocalDate.now());
        validaRegrasEstornoPorEstado(cancelamentoDebito, tributos);

        // The user is read once, so every reversed item records the same user.
        String usuario = UsuarioUtils.getUsuarioAise();
        // For each requested entry only the first matching item is updated, and entries that match
        // nothing are skipped without error. A blank reason throws 400 in the middle of the loop,
        // after earlier items were changed in memory but before the save at the end.
        tributos.forEach(tributo -> cancelamentoDebito.getItens().stream()
                .filter(tributo::equalsCancelamentoDebitoItem)
                .findFirst()
                .ifPresent(cancelamentoDebitoItem -> {
                    if (Strings.isBlank(tributo.getObservacao()))
                        throw new RestException(HttpStatus.BAD_REQUEST,"O motivo do estorno do cancelamento é obrigatório.");

                    cancelamentoDebitoItem.setEstornado(Boolean.TRUE);
                    cancelamentoDebitoItem.setUsuarioEstorno(usuario);
                    // If no reversal date was sent, today's date is used.
                    cancelamentoDebitoItem.setDataEstorno(Objects.requireNonNullElseGet(tributo.getDataEstorno(), LocalDate::now));
                    cancelamentoDebitoItem.setProgramaEstorno("Oxy-Tributos");
                    // abbreviate keeps short text as is and trims longer text to
                    // MAX_WIDTH_OBSERVACAO characters.
                    cancelamentoDebitoItem.setObservacao(StringUtils.abbreviate(tributo.getObservacao(), MAX_WIDTH_OBSERVACAO));
                    cancelamentoDebitoItem.setIdProcesso(tributo.getIdProcesso());
                    cancelamentoDebitoItem.setExercicioProcesso(tributo.getExercicioProcesso());

                    if(porTributo) {
                        updateValoresDebito(cancelamentoDebitoItem);
                    } else {
                        DebitoParcela debitoParcela = cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getDebitoParcela();
                        // Only an installment that is not open gets a new status, computed from
                        // the INSCRICAO event and its current status; an open one is left as is.
                        if(!debitoParcela.getSituacaoDebito().isAberto()) {
                            debitoParcela
                                    .setSituacaoDebito(this.situacaoParcelaService.getNovaSituacaoParcela(
                                            TipoEventoSituacaoParcelaEnum.INSCRICAO,
                                            debitoParcela.getSituacaoDebito()));
                        }
                    }
                }));

        // The cancellation is saved once after the loop; DebitoTributo changes are saved earlier,
        // inside the loop, by updateDebitoTributo.
        cancelamentoDebitoRepository.save(cancelamentoDebito);

        // Observations are built from the requested entries, not from the matched items.
        addObservacaoCancelamento(cancelamentoDebito, tributos);
        return CancelamentoDebitoDTO.from(cancelamentoDebito);
    }

    /**
     * Both a missing cancellation and one with a null porTributo flag are reported as 404
     * NOT_FOUND, the first naming the key values.
     */
    private CancelamentoDebito getCancelamentoDebito(CancelamentoDebitoPk cancelamentoDebitoPk) {

        CancelamentoDebito cancelamentoDebito = cancelamentoDebitoRepository.findById(cancelamentoDebitoPk)
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND,String.format("Cancelamento de débito não encontrado. Entidade: %d, Exercício: %d, IdCancelamento: %d.",
                        cancelamentoDebitoPk.getEntidade(),cancelamentoDebitoPk.getExercicio(), cancelamentoDebitoPk.getId())));

        if(Objects.isNull(cancelamentoDebito.getPorTributo())){
            throw new RestException(HttpStatus.NOT_FOUND,"Não é possível concluir a operação por falta de dados.");
        }
        return cancelamentoDebito;

    }

    private void updateValoresDebito(CancelamentoDebitoItem cancelamentoDebitoItem) {

        updateDebitoTributo(cancelamentoDebitoItem);
        updateDebitoParcelaTributo(cancelamentoDebitoItem);

    }

    /**
     * Lowers the debt's waived amount by the reversed item value, e.g. 150.00 waived minus a 50.00
     * item leaves 100.00, then saves it with a null authentication.
     */
    private void updateDebitoTributo(CancelamentoDebitoItem cancelamentoDebitoItem) {
        DebitoParcelaTributo debitoParcelaTributo = cancelamentoDebitoItem.getId().getDebitoParcelaTributo();
        DebitoTributo debitoTributo = debitoTributoService.findOne(DebitoTributoId.of(debitoParcelaTributo));

        debitoTributo.setValorRenuncia(debitoTributo.getValorRenuncia().subtract(cancelamentoDebitoItem.getValor()));

        debitoTributoService.save(debitoTributo, null);
        LOGGER.info("Estornado valor renúncia do débito tributo. {}",debitoTributo);
    }

    /**
     * Adds the item value back to the installment tax, e.g. 200.00 plus 50.00 gives 250.00, and
     * reopens a non-open installment through the INSCRICAO event, as installment mode does. No
     * save is called here.
     */
    private void updateDebitoParcelaTributo(CancelamentoDebitoItem cancelamentoDebitoItem) {
        DebitoParcelaTributo debitoParcelaTributo = cancelamentoDebitoItem.getId().getDebitoParcelaTributo();
        debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().add(cancelamentoDebitoItem.getValor()));
        if(!debitoParcelaTributo.getDebitoParcela().getSituacaoDebito().isAberto()){
            debitoParcelaTributo.getDebitoParcela()
                    .setSituacaoDebito(this.situacaoParcelaService.getNovaSituacaoParcela(
                            TipoEventoSituacaoParcelaEnum.INSCRICAO,
                            debitoParcelaTributo.getDebitoParcela().getSituacaoDebito()));
        }
        LOGGER.info("Débito parcela com situação Aberto salvo. {}",debitoParcelaTributo);
    }

    /**
     * Groups the entries by debt and writes one observation per debt. The installment numbers are
     * made distinct, sorted and joined with commas, so 3, 1, 3 becomes "1,3". The message gives
     * the cancellation as id/exercise and adds ". " plus the cancellation reason when one exists,
     * or just "." otherwise.
     */
    private void addObservacaoCancelamento(CancelamentoDebito cancelamentoDebito, List<CancelamentoDebitoTributoDTO> tributos) {
        String motivo = cancelamentoDebito.getMotivo();
        Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> debitos = CancelamentoDebitoTributoDTO.getItensCanceladosByDebitos(tributos);
        debitos.forEach((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
            String parcelas = listaCancelamentoDebitoTributoDTO.stream()
                    .map(CancelamentoDebitoTributoDTO::getParcela)
                    .distinct()
                    .sorted()
                    .map(Object::toString)
                    .collect(Collectors.joining(","));
            debitoObservacaoService.save(debitoIdDTO,String.format("Estorno de cancelamento de débito número %d/%d. Parcela(s) %s%s",
                    cancelamentoDebito.getId().getId(),
                    cancelamentoDebito.getId().getExercicio(),
                    parcelas,
                    StringUtils.isBlank(motivo)? ".":". "+motivo));
        });
    }

    /**
     * If there is no main entity or no validator accepts its state, no state rule runs; a
     * validator stops the reversal by throwing.
     */
    private void validaRegrasEstornoPorEstado(CancelamentoDebito cancelamentoDebito,
                                              List<CancelamentoDebitoTributoDTO> tributos) {

        Optional<EntidadeDTO> entidade = this.entidadeService.getInfoEntidadePrincipal();
        entidade.flatMap(e -> getValidadorEstornoPorEstado(e.getUnidadeFederacao()))
                .ifPresent(validador -> validador.validateEstorno(cancelamentoDebito, tributos));

    }

    /**
     * A null state or a null validator list yields empty. Otherwise the first validator that
     * accepts the state wins, so list order decides when several accept.
     */
    private Optional<ValidaCancelamentoPorEstado> getValidadorEstornoPorEstado(String estado) {

        if(Objects.isNull(estado) || Objects.isNull(this.validadoresEstornoPorEstado))
            return Optional.empty();

        return this.validadoresEstornoPorEstado.stream()
                .filter(service -> service.accept(estado))
                .findFirst();
    }
}
