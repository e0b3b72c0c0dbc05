/*
 * Handles approval requests for debit cancellation: creating them with their items, searching
 * them, and approving or rejecting the ones still pending. Creation saves the request first so
 * each item DTO can point at the saved entity, then hands the items to
 * SolicitacaoAprovacaoCancelamentoItemService. criarPorFiltro builds those item DTOs from open
 * installments that match a filter and then goes through create. Approval runs the debit
 * cancellation, stores its identifier, marks the request APROVADO and notifies the creator.
 * Rejection marks it REJEITADO and notifies too. Both throw unless the request is still PENDENTE.
 */
package br.com.ralronex.tributos.service.solicitacaoaprovacao;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacao;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.AproveSolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.NewSolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.NewSolicitacaoAprovacaoPorFiltroDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoAprovacaoEnum;
import br.com.ralronex.tributos.exception.SolicitacaoAprovacaoNotFoundException;
import br.com.ralronex.tributos.repository.solicitacaoaprovacao.SolicitacaoAprovacaoRepository;
import br.com.ralronex.tributos.rsql.RsqlSpecification;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class SolicitacaoAprovacaoService extends CrudService<SolicitacaoAprovacao, Long> {
    private final SolicitacaoAprovacaoCancelamentoItemService solicitacaoAprovacaoCancelamentoItemService;
    private final CancelamentoDebitoService cancelamentoDebitoService;
    private final SolicitacaoAprovacaoRepository repository;
    private final NotificacaoService notificacaoService;
    private final ParametroGeralService parametroGeralService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;

    /**
     * The order is required: the request must be saved before createItens, because each item DTO
     * receives the saved entity as its parent. The method returns the saved request, not its
     * items.
     */
    public SolicitacaoAprovacao create(NewSolicitacaoAprovacaoDTO dto) {
        var solicitacaoAprovacao = createSolicitacaoAprovacao(dto);
        var itens = createItens(dto, solicitacaoAprovacao);
        createItensInDatabase(itens);
        return solicitacaoAprovacao;
    }

    /**
     * Each open installment that matches the filter yields one item DTO per receita id. Only
     * idDebitoParcelaTributo is filled in; the parent request is attached later by createItem.
     */
    public SolicitacaoAprovacao criarPorFiltro(NewSolicitacaoAprovacaoPorFiltroDTO dto) {
        var itens = debitoParcelaTributoService.findByDebitoAndAberto(dto.getFiltros(), Pageable.unpaged())
                .getContent().stream()
                .flatMap(parcela -> parcela.getIddebitoparcelareceitas().stream())
                .map(iddebitoparcelareceita -> {
                    var item = new SolicitacaoAprovacaoCancelamentoItemDTO();
                    item.setIdDebitoParcelaTributo(iddebitoparcelareceita);
                    return item;
                })
                .collect(Collectors.toList());

        // This check runs before anything is saved, so a filter that matches no open installment
        // leaves no empty request behind.
        if (itens.isEmpty()) {
            throw new EloValidationException("Não foram encontrados itens para a geração de solicitação");
        }

        // The caller's request data is wrapped together with the generated items so that the
        // filter path and the direct path share the same create logic.
        var newDto = new NewSolicitacaoAprovacaoDTO();
        newDto.setSolicitacaoAprovacao(dto.getSolicitacaoAprovacao());
        newDto.setItens(itens);

        return create(newDto);
    }

    private SolicitacaoAprovacao createSolicitacaoAprovacao(NewSolicitacaoAprovacaoDTO dto) {
        var solicitacaoAprovacao = SolicitacaoAprovacao.from(dto.getSolicitacaoAprovacao());
        return save(solicitacaoAprovacao, null);
    }

    private List<SolicitacaoAprovacaoCancelamentoItemDTO> createItens(NewSolicitacaoAprovacaoDTO dto,
            SolicitacaoAprovacao solicitacaoAprovacao) {
        var itensDTO = dto.getItens();
        return itensDTO.stream()
                .map(itemDTO -> createItem(itemDTO, solicitacaoAprovacao))
                .collect(Collectors.toList());
    }

    /**
     * Changes the DTO in place and returns that same instance, so the list built by createItens
     * holds the caller's own objects.
     */
    private SolicitacaoAprovacaoCancelamentoItemDTO createItem(SolicitacaoAprovacaoCancelamentoItemDTO itemDTO,
            SolicitacaoAprovacao solicitacaoAprovacao) {
        itemDTO.setSolicitacaoAprovacao(solicitacaoAprovacao);
        return itemDTO;
    }

    private void createItensInDatabase(List<SolicitacaoAprovacaoCancelamentoItemDTO> itensDTO) {
        solicitacaoAprovacaoCancelamentoItemService.create(itensDTO);
    }

    /**
     * A null, empty or blank search trims to null and falls back to the inherited findByRsql with
     * the original string. Otherwise the trimmed expression, for example "  situacao==PENDENTE "
     * becoming "situacao==PENDENTE", is turned into a specification and queried through the
     * repository.
     */
    @Override
    public Page<SolicitacaoAprovacao> findByRsql(String search, Pageable pageable) {
        final String trimmedSearch = StringUtils.trimToNull(search);
        if (Objects.isNull(trimmedSearch)) {
            return super.findByRsql(search, pageable);
        }
        return repository.findAll(distinctRsqlSpecification(trimmedSearch), pageable);
    }

    public Page<SolicitacaoAprovacao> findAll(String search, Pageable pageable) {
        return findByRsql(search, pageable);
    }

    /**
     * Package-private. It builds the criteria from the entity manager and the RSQL text, then
     * wraps them in RsqlSpecification.
     */
    Specification<SolicitacaoAprovacao> distinctRsqlSpecification(String search) {
        return new RsqlSpecification<>(RsqlUtils.createSpecFrom(getEm(), search));
    }

    /**
     * Used by both aprovar and rejeitar. An unknown id throws
     * SolicitacaoAprovacaoNotFoundException, and the message includes the id.
     */
    public SolicitacaoAprovacao buscaPorId(Long id) {
        return repository.findById(id).orElseThrow(
                () -> new SolicitacaoAprovacaoNotFoundException(
                        String.format("Não foi encontrado nenhuma Solicitação de Aprovação com o id %d", id)));
    }

    /**
     * The cancellation runs before the request is changed, and today's date from dataAprovacao
     * becomes the cancellation date. Any status other than PENDENTE reaches the throw at the end,
     * even though the request exists.
     */
    public SolicitacaoAprovacao aprovar(AproveSolicitacaoAprovacaoDTO dto) {
        var solicitacaoAprovacao = buscaPorId(dto.getSolicitacaoAprovacao().getId());
        if (solicitacaoAprovacao.getSituacao().equals(SituacaoSolicitacaoAprovacaoEnum.PENDENTE)) {
            var dataAprovacao = LocalDateTime.now();
            var cancelamentoDebito = getCancelamentoDebito(dto, dataAprovacao.toLocalDate());
            var identificador = getIdentificador(cancelamentoDebito);
            updateSolicitacaoAprovacao(solicitacaoAprovacao, dto, identificador, dataAprovacao);
            // The saved instance replaces the local one, so the notification and the return value
            // both use what the repository gave back.
            solicitacaoAprovacao = repository.save(solicitacaoAprovacao);
            sendNotification(solicitacaoAprovacao);
            return solicitacaoAprovacao;
        }
        throw new SolicitacaoAprovacaoNotFoundException("A Solicitação não esta mais pendente para ser aprovada");
    }

    /**
     * A tipoFiltro of "P" cancels by installment, and any other value cancels by tribute. The
     * cancellation date is set only when the matching form is present, but the form is passed to
     * the service either way.
     */
    private CancelamentoDebito getCancelamentoDebito(AproveSolicitacaoAprovacaoDTO dto, LocalDate dataCancelamento) {
        if (dto.getTipoFiltro().equals("P")) {
            if (nonNull(dto.getCancelamentoParcelasFormDTO()))
                dto.getCancelamentoParcelasFormDTO().setDataCancelamento(dataCancelamento);
            return cancelamentoDebitoService.cancelamentoDebitoPorParcela(dto.getCancelamentoParcelasFormDTO());
        } else {
            if (nonNull(dto.getCancelamentoTributosFormDTO()))
                dto.getCancelamentoTributosFormDTO().setDataCancelamento(dataCancelamento);
            // When the asynchronous parameter is enabled, the tribute cancellation runs with the
            // current user's security data taken now.
            if (validateParametroCancelamento()) {
                // The asynchronous cancellation yields no CancelamentoDebito, so no identificador is recorded
                cancelamentoDebitoService.cancelamentoDebitoPorTributoAsync(dto.getCancelamentoTributosFormDTO(),
                        SecurityUtils.getUserSecurityDTO());
                return null;
            }
            return cancelamentoDebitoService.cancelamentoDebitoPorTributo(dto.getCancelamentoTributosFormDTO());
        }
    }

    /**
     * Returns true only when the CANCELAMENTODEBITOASSINCRONO parameter exists for the tributary
     * module and its valor equals BooleanSimNao.SIM. A missing parameter means the synchronous
     * path is used.
     */
    private Boolean validateParametroCancelamento() {
        var parametroCancelamentoAsync = parametroGeralService.findByParametroAndModulo(
                ParametroGeralEnum.CANCELAMENTODEBITOASSINCRONO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
        return nonNull(parametroCancelamentoAsync)
                && BooleanSimNao.SIM.getValue().equals(parametroCancelamentoAsync.getValor());
    }

    /**
     * Returns null on the asynchronous path. Otherwise it joins entidade, exercicio and id with
     * slashes, so entidade 1, exercicio 7 and id 35 give "1/7/35".
     */
    private String getIdentificador(CancelamentoDebito cancelamentoDebito) {
        if (isNull(cancelamentoDebito))
            return null;
        return cancelamentoDebito.getId().getEntidade() + "/"
                + cancelamentoDebito.getId().getExercicio() + "/"
                + cancelamentoDebito.getId().getId();
    }

    /**
     * The approver comes from the security context, and motivo is read from the DTO's nested
     * request. identificador can be null when the cancellation ran asynchronously.
     */
    private void updateSolicitacaoAprovacao(SolicitacaoAprovacao solicitacaoAprovacao,
            AproveSolicitacaoAprovacaoDTO dto, String identificador, LocalDateTime dataAprovacao) {
        solicitacaoAprovacao.setUsuarioAprovacao(SecurityUtils.getUserAise());
        solicitacaoAprovacao.setDataAprovacao(dataAprovacao);
        solicitacaoAprovacao.setMotivo(dto.getSolicitacaoAprovacao().getMotivo());
        solicitacaoAprovacao.setIdentificador(identificador);
        solicitacaoAprovacao.setSituacao(SituacaoSolicitacaoAprovacaoEnum.APROVADO);
    }

    /**
     * The message is chosen by situacao alone: APROVADO sends "Solicitação Aprovada" with
     * COMPLETED, and any other status sends the rejection text with FAILED. Both go to the creator
     * with a link built from the request id.
     */
    private void sendNotification(SolicitacaoAprovacao solicitacaoAprovacao) {
        if (solicitacaoAprovacao.getSituacao().equals(SituacaoSolicitacaoAprovacaoEnum.APROVADO)) {
            notificacaoService.send("Solicitação Aprovada",
                    "Sua solicitação de " + solicitacaoAprovacao.getTipoAprovacao().getDescricao()
                            + " foi aprovada",
                    solicitacaoAprovacao.getUsuarioCriacao(),
                    Optional.empty(),
                    NotificationStatus.COMPLETED,
                    false, "/tributos/solicitacoes-aprovacao/" + solicitacaoAprovacao.getId());
        } else {
            notificacaoService.send("Solicitação Rejeitada",
                    "Sua solicitação de " + solicitacaoAprovacao.getTipoAprovacao().getDescricao()
                            + " foi rejeitada",
                    solicitacaoAprovacao.getUsuarioCriacao(),
                    Optional.empty(),
                    NotificationStatus.FAILED,
                    false, "/tributos/solicitacoes-aprovacao/" + solicitacaoAprovacao.getId());
        }
    }

    /**
     * Unlike aprovar, the notification is sent before the save here, so it goes out even if the
     * save later throws.
     */
    public SolicitacaoAprovacao rejeitar(SolicitacaoAprovacaoDTO dto) {
        var solicitacaoAprovacao = buscaPorId(dto.getId());
        if (!solicitacaoAprovacao.getSituacao().equals(SituacaoSolicitacaoAprovacaoEnum.PENDENTE)) {
            throw new SolicitacaoAprovacaoNotFoundException("A Solicitação não esta mais pendente para ser rejeitada");
        }
        // The approver fields and the date are reused for rejection, while identificador is left
        // as it was.
        solicitacaoAprovacao.setUsuarioAprovacao(SecurityUtils.getUserAise());
        solicitacaoAprovacao.setDataAprovacao(LocalDateTime.now());
        solicitacaoAprovacao.setMotivo(dto.getMotivo());
        solicitacaoAprovacao.setSituacao(SituacaoSolicitacaoAprovacaoEnum.REJEITADO);
        sendNotification(solicitacaoAprovacao);
        return repository.save(solicitacaoAprovacao);
    }
}
